/*
 * Collects reading data for the shown article (position indices, a duration tracker, and related
 * and recommended lists) and sends it through ContentRecorder. startReporting resets state, sets
 * currentNews and enables reporting; callers then fill pendingData and trackerState;
 * reportAndClear or reportFor send the data and reset; stopReporting disables further sends. A
 * send happens only when reporting is enabled, the listener does not veto it, and both indices
 * have left their -1 default.
 */
package com.cmcm.onews.ui.detailpage;

import android.support.annotation.NonNull;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.ui.report.ContentRecorder;
import com.cmcm.onews.util.SessionTracker;

import java.util.ArrayList;
import java.util.List;

/*  列表队列数据上报
 */
public class DetailPageAlgorithmReporter {
    private ONewsScenario scenario;
    private int scenarioType;
    
	public String contentKey;
	public String channelId;
	public ONews referrerNews;
	public ONews currentNews;
    public ReportCache pendingData;
	public SessionTracker trackerState;
	
	private OnAlgorithmReportListener reportListener;
	
	/*  是否能可以上报数据
	 */
	private boolean reportEnabled;
	
	public DetailPageAlgorithmReporter(ONewsScenario scenario, int scenarioType) {
        pendingData = new ReportCache();
        trackerState = new SessionTracker();

        this.scenario = scenario;
        this.scenarioType = scenarioType;
    }
	
	/**
	 * Non-related articles report reading duration, keyed by contentKey when scenarioType is 4;
	 * related articles report duration against the referring article and channel, and send nothing
	 * when referrerNews is null.
	 */
	private void reportRelated() {
		if (!DetailPageUtil.isRelatedNews(currentNews)) {
			if (scenarioType == 4) {
				ContentRecorder.reportDurationByKey(currentNews, trackerState.getDuration(), contentKey);
			} else {
			    ContentRecorder.reportDuration(currentNews, scenario, trackerState.getDuration());
			}
		} else if (referrerNews != null) {
			ContentRecorder.reportRelatedDuration(currentNews, scenario, trackerState.getDuration(), referrerNews.getContentId(), channelId);
		}
		
	}
	
	private void reportAlgorithmLists() {
		// Copies are passed on so that the later resetState, which clears the pendingData lists in
		// place, does not empty the lists already handed over.
		List<ONews> relatedList = new ArrayList<ONews>();
		List<ONews> recommendList = new ArrayList<ONews>();
		relatedList.addAll(pendingData.relatedList);
		recommendList.addAll(pendingData.recommendList);
		ContentRecorder.reportNewsLists(scenario, relatedList, recommendList, channelId, currentNews.getContentId());
		
	}
	
	/**
	 * Same branching as reportRelated, but it reports pendingData.currentIndex as the article's
	 * position instead of a duration.
	 */
	private void reportCurrent() {
        if(!DetailPageUtil.isRelatedNews(currentNews)) {
            if(scenarioType == 4) {
                ContentRecorder.reportPositionByKey(currentNews, pendingData.currentIndex, contentKey);
            } else {
                ContentRecorder.reportPosition(scenario, currentNews, pendingData.currentIndex);
            }
        } else {
        	if (referrerNews != null) {
        		ContentRecorder.reportRelatedPosition(scenario, currentNews, pendingData.currentIndex, referrerNews.getContentId(), channelId);
        	}
        }
	}
	
	/* 上报数据
	 * 并重置缓存数据
	 */

	public void reportAndClear() {
		reportIfChanged(null);
		resetState();
	}
	
	/* 当前显示的News更新，非之前那个就上报
	 * 其他情况不用上报数据
	 */
	
	public void onNewsChanged(ONews news) {
		// Reports when a different article replaces a non-null current one, but it neither resets
		// the cache nor updates currentNews; startReporting is needed for the new article.
		if (currentNews != null && news != currentNews) {
			reportIfChanged(null);
		}
	}
	
	
	public void setReportListener(OnAlgorithmReportListener listener) {
		reportListener = listener;
	}
	
	/**
	 * The actionId reaches the listener's shouldSkipReport, so it can veto reports for particular
	 * actions.
	 */
	public void reportFor(String actionId) {
		reportIfChanged(actionId);
		resetState();
	}
	
	public void stopReporting() {
		reportEnabled = false;
	}
	
	public void startReporting(@NonNull ONews news) {
		// Resetting first keeps indices and lists left over from the previous article from being
		// reported against the new one.
		resetState();
		currentNews = news;
		
		reportEnabled = true;
	}
	
	
	// report only when enabled, not skipped by the listener and both indices are set
	private void reportIfChanged(String actionId) {
		if (!reportEnabled 
				|| (reportListener != null && reportListener.shouldSkipReport(currentNews, actionId))) {
			return;
		}
		
		// -1 is the unset value from ReportCache; for example, previousIndex 3 with currentIndex
		// still -1 sends nothing at all.
		if (pendingData.previousIndex == -1 || pendingData.currentIndex == -1) {
			return;
		}
		
		reportCurrent();
		
		reportRelated();
		
		reportAlgorithmLists();
	}
	
	public void resetState() {
		// The tracker is stopped before being reset so no running time carries into the next
		// session.
		trackerState.stop();
		trackerState.reset();
		pendingData.reset();
	}
	
	/**
	 * Mutable holder of pending report values; the lists are cleared and reused rather than
	 * replaced, and both indices use -1 to mean unset.
	 */
	public class ReportCache {
		public int previousIndex;
		
		public int currentIndex;
		
		public List<ONews> relatedList;
		
		public List<ONews> recommendList;
		
		public ReportCache() {
			previousIndex = -1;
			currentIndex = -1;
			relatedList = new ArrayList<ONews>();
			recommendList = new ArrayList<ONews>();
		}
		
		public void reset() {
			previousIndex = -1;
			currentIndex = -1;
			relatedList.clear();
			recommendList.clear();
		}
	}
	
	public interface OnAlgorithmReportListener {
		/* 回调方法，是否忽略数据上报   @return  shouldSkip:false, 需要正常上报数据  shouldSkip:true,不需要上报数据*/
		public boolean shouldSkipReport(ONews currentNews, String actionId);
	}
}
