/*
 * Starts asynchronous loads of one article's detail and of its related articles, and reports each
 * outcome to the listener given at construction. Each load method first calls the listener's
 * onLoadStart, builds loader parameters, then overrides the loader's onLoadResultInBackground to
 * turn the raw result into a LoadStatus plus data. A load is skipped entirely when its listener is
 * null, and results are delivered from inside those overrides rather than from the calling method.
 */
package com.cmcm.onews.ui.detailpage;

import android.util.Log;

import com.cmcm.onews.loader.NewsLoadParams;
import com.cmcm.onews.loader.RelatedLoadResult;
import com.cmcm.onews.loader.LoadResult;
import com.cmcm.onews.loader.RelatedParamsBuilder;
import com.cmcm.onews.loader.DetailLoader;
import com.cmcm.onews.loader.RelatedNewsLoader;
import com.cmcm.onews.loader.RelatedLoadParams;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.SdkLogger;

import java.util.List;

public class DetailModel {
	private OnLoadDetailListener detailListener;
	private OnLoadRelatedNewsListener relatedNewsListener;
	
	public DetailModel(OnLoadDetailListener detailListener, OnLoadRelatedNewsListener relatedNewsListener) {
		this.detailListener = detailListener;
		this.relatedNewsListener = relatedNewsListener;
	}
	
	interface OnLoadDetailListener{
		public void onLoadStart();
		public void onDetailLoaded(ONews news, LoadStatus status, LoadResult loadResult);
		
	}
	
	interface OnLoadRelatedNewsListener{
		public void onLoadStart();
		public void onRelatedNewsLoaded(ONews news, List<ONews> newsList, LoadStatus status, 
				RelatedLoadResult loadResult);
	}
	
	
	
	/**
	 * SUCCESS comes with data; ERROR_NO_NETWORK is produced only by detail loads whose result
	 * reports no network; ERROR_UNKNOWN covers every other failure.
	 */
	enum LoadStatus{
		SUCCESS, ERROR_NO_NETWORK, ERROR_UNKNOWN;
	}
	
	public void loadRelatedNews(final ONews news, ONewsScenario scenario) {
		SdkLogger.log("jdoe", "loadRelatedNews");
		if (relatedNewsListener != null) {
			relatedNewsListener.onLoadStart();
			
			// The request uses a slot scenario at the same level, and the original tag is copied
			// onto it only when the scenario is online.
			ONewsScenario slotScenario = ONewsScenario.ofSlot(scenario.getLevel());
			if (scenario.isOnline()) {
				slotScenario.setTag(scenario.getTag());
			}
			
			RelatedParamsBuilder loadParams = new RelatedParamsBuilder(slotScenario);
			new RelatedNewsLoader() {
				@Override
				protected void onLoadResultInBackground(RelatedLoadParams loadParams,
						RelatedLoadResult jsonDataloadResult) {
					super.onLoadResultInBackground(loadParams, jsonDataloadResult);
					
					List<ONews> newsList = jsonDataloadResult.getRelatedNews();
					// Success normally needs a non-empty list, but when
					// DetailPageUtil.allowsEmptyRelated accepts the article, a null or empty list
					// is still passed on as SUCCESS; otherwise the listener gets a null list with
					// ERROR_UNKNOWN.
					if ((newsList != null && newsList.size()>0) || DetailPageUtil.allowsEmptyRelated(news)) {
						relatedNewsListener.onRelatedNewsLoaded(news, newsList, LoadStatus.SUCCESS, jsonDataloadResult);
					}else {
						SdkLogger.log("jdoe", "load relatedNews fail!");
						relatedNewsListener.onRelatedNewsLoaded(news, null, LoadStatus.ERROR_UNKNOWN, jsonDataloadResult);
					}
				}
				
			}.load(loadParams.build(news.getContentId(), scenario.getLevel()));
		}
	}
	
	public void loadDetail(String contendId, ONewsScenario scenario) {
		Log.d("jdoe", "loadDetail contentId = " + contendId);
		if (detailListener != null) {
			detailListener.onLoadStart();
			
			// Parameters carry exactly one content id, so the response list is expected to hold
			// the requested article first.
			NewsLoadParams loadParams = new NewsLoadParams(scenario);
			loadParams.getContentIds().add(contendId);
			
			new DetailLoader(){
                @Override
                protected void onLoadResultInBackground(LoadResult jsonDataloadResult) {
                    super.onLoadResultInBackground(jsonDataloadResult);
                   try {
					if (jsonDataloadResult.isNoNetwork()) {
						detailListener.onDetailLoaded(null, LoadStatus.ERROR_NO_NETWORK, jsonDataloadResult);
					} else {
						SdkLogger.log("[loadDetail onLoadResultInBackground] : " + jsonDataloadResult.response.getNewsList().toString());
						// Only the first item is used; an empty list or a missing response throws
						// here and ends in the catch below with a null article.
						ONews news = jsonDataloadResult.response.getNewsList().get(0);
						detailListener.onDetailLoaded(news, LoadStatus.SUCCESS, jsonDataloadResult);
					}
				} catch (Exception e) {
					// Any exception in the try block leads here, including one thrown by the
					// listener's own SUCCESS callback, which then receives a second callback with
					// ERROR_UNKNOWN.
					detailListener.onDetailLoaded(null, LoadStatus.ERROR_UNKNOWN, jsonDataloadResult);
					e.printStackTrace();
				}
                }
            }.load(loadParams);
		}
	}
}
