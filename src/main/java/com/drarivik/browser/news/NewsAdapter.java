/*
 * Supplies list rows for a news list from a list of item wrappers, and also acts as the list's
 * scroll and item click listener. getView asks each item for its row view, marks its data as read,
 * reports it once per key through exposure tracking, dims or enables the row and sets the
 * separator by looking at the next item. Scroll events feed a speed estimate and are forwarded to
 * an optional listener, while scroll state changes trigger the sub-scroll and touch-scroll
 * callbacks. Item clicks are mapped back to items with a fixed position offset and reported as an
 * event.
 */
package com.drarivik.browser.news;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.cmcm.onews.model.ONews;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.news.sdk.SDKNewsManager;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.chromium.base.ApiCompatibilityUtils;

public class NewsAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    public static interface OnNewsAppraiseClickListener {

    }

    public static interface OnNewsClickListener {
        public void onNewsClick(NewsData news,
                List<NewsData> relativeNewsDataList, int position);
    }

    public static interface OnNewsSdkReportListener {
        public void onSdkReport(SDKNewsManager.NewsAction action, ONews news);
    }

    public static interface OnNewsListScrollListener {
        public void onScrolled(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount);
    }

    public static interface OnNewsSubClickListener {

    }

    public static interface OnNewsSubScrolledListener {
        public void onSubScrolled();
    }

    public static interface OnNewsTouchScrollListener {
        public void onTouchScroll();
    }

    public static abstract class ListNewsItem extends NewsItem {
        private OnNewsSubClickListener subClickListener;
        private OnNewsAppraiseClickListener appraiseClickListener;

        public void setAppraiseListener(OnNewsAppraiseClickListener listener) {
            appraiseClickListener = listener;
        }

        public void setSubClickListener(OnNewsSubClickListener listener) {
            subClickListener = listener;
        }
    }

    private int lastFirstVisible;
    /**
     * Row order: each position maps to one item, and its view type comes from the item type's
     * ordinal.
     */
    private List<ListNewsItem> items = new ArrayList<ListNewsItem>();
    private boolean dimmed;
    private Context context;
    private long lastScrollTime;
    private double scrollSpeed;
    private ExposureTracker exposureTracker;
    /**
     * Keys already reported as shown; once a key is in the map it is not reported again.
     */
    private HashMap<String, String> exposedIds;
    public ArrayList<NewsData> pendingItems;
    private OnNewsListScrollListener scrollListener;
    private OnNewsSubScrolledListener subScrolledListener;
    private OnNewsTouchScrollListener touchScrollListener;
    private OnNewsSubClickListener subClickListener;
    private OnNewsAppraiseClickListener appraiseClickListener;
    private OnNewsClickListener clickListener;
    private FrameLayout listContainer;
    private OnNewsSdkReportListener sdkReportListener;

    /**
     * Reports a SHOWNEWS action only the first time a key is seen; null data, a null map or a
     * repeated key report nothing.
     */
    private void reportExposure(NewsData data, NewsItem.NewsItemType type) {
        if (data == null)
            return;
        String id = data.getKey();
        if (exposedIds != null && exposedIds.get(id) == null) {
            exposedIds.put(id, "exists");
            if (sdkReportListener != null) {
                sdkReportListener.onSdkReport(SDKNewsManager.NewsAction.SHOWNEWS,
                        data.getNews());
            }
        }

    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for any position outside 0 to size - 1, which isEnabled relies on.
     */
    public Object getItem(int position) {
        if (position >= items.size() || position <= -1)
            return null;
        return items.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * View types are item type ordinals, which stay below getViewTypeCount because that returns
     * the number of item types.
     */
    public int getItemViewType(int position) {
        return ((ListNewsItem) getItem(position)).getItemType().ordinal();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ListNewsItem listItem = (ListNewsItem) getItem(position);
        NewsData data = listItem.getData();
        if (data != null) {
            String source = "listpage";
            // Card rows are reported with source "subject" and all others with "listpage"; special
            // items and ads are not reported here.
            if (data.kind == NewsData.Kind.CARD) {
                source = "subject";
            }
            if (!(data instanceof SpecialNewsItem)) {
                if (data.getAdType() == NewsData.AdType.NOAD) {
                    NewsReportManager.getInstance().reportNews(data, source);
                }
            }
            // Setting the read flag first keeps this block from running again for the same data
            // when the row is bound again after scrolling.
            if (!data.isRead()) {
                data.setRead(true);
                if (data.getSeqId() == 27) {
                }
                if (!(data instanceof SpecialNewsItem)) {
                    if (data.getAdType() == NewsData.AdType.NOAD) {
                        // Data that is first bound while the list container is not visible is
                        // queued in pendingItems.
                        if (((NewsListView) listContainer).getMyVisibility() != View.VISIBLE) {
                            pendingItems.add(data);
                        }
                    }

                    boolean success = exposureTracker != null
                            && exposureTracker.isEnabled();
                    if (success) {
                        NewsReportManager.getInstance().reportNewsPosition(
                                position, data);
                    }
                }
            }
        }

        listItem.setContext(context);
        reportExposure(data, listItem.getItemType());
        listItem.setSubClickListener(subClickListener);
        listItem.setAppraiseListener(appraiseClickListener);

        convertView = listItem.getItemView(convertView);

        // Dimmed rows are half transparent and disabled, and all others are fully opaque and
        // enabled; both are set every time, so recycled views are reset.
        convertView.setAlpha(dimmed ? 0.5f : 1.0f);
        convertView.setEnabled(!dimmed);

        int ji = position + 1;
        View separator = convertView.findViewById(R.id.jc); // 分隔线

        // The separator is hidden when the next row is the last-screen tip, and otherwise shown
        // with the background for the current night mode. The last row's separator is left
        // untouched.
        if (ji < getCount() && separator != null) {
            NewsData data1;
            ListNewsItem nextItem;
            nextItem = (ListNewsItem) getItem(ji);
            data1 = nextItem.getData();
            if (data1 != null
                    && data1.getScreenType().equals(
                            NewsData.ScreenType.LAST_SCREEN_TIP)) {
                separator.setVisibility(View.GONE);
            } else {
                separator.setVisibility(View.VISIBLE);
                ApiCompatibilityUtils.setBackgroundForView(separator,
                        context.getResources().getDrawable(
                                NewsBackgroundRes.getResId(
                                        NewsListView.getNightMode(), 8)));
            }
        }
        // Stores the item on the row so it can be recovered from the view.
        convertView.setTag(R.id.a2t, listItem);

        if (!SettingsModel.getInstance().isNightMode()) {
        }
        return (convertView);
    }

    public int getViewTypeCount() {
        return NewsItem.NewsItemType.values().length;
    }

    public boolean isEnabled(int position) {
        ListNewsItem item = (ListNewsItem) getItem(position);

        if (item == null) {
            return (false);
        }

        NewsItem.NewsItemType type = item.getItemType();

        // Time-and-title, title, bottom-line and separator rows are not clickable; a position with
        // no item is also disabled.
        return (type != NewsItem.NewsItemType.TimeAndTitle
                && type != NewsItem.NewsItemType.Title
                && type != NewsItem.NewsItemType.BottomLine && type != NewsItem.NewsItemType.Separate);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The item is found by shifting the list position by 3, while the reported click position
        // is shifted by 2. For list position 5, the item at index 2 is used and "3" is reported.
        ListNewsItem item = (ListNewsItem) this.getItem(position - 3);
        if (item != null && item.getData() != null) {
            if (clickListener != null) {
                item.setClickListener(clickListener);
                // Nothing is recorded unless a click listener is set; when one is, the click time
                // is saved and the event is reported.
                SettingsModel.getInstance().setLastNewsTime(
                        System.currentTimeMillis());
                HashMap<String, String> statMap = new HashMap<String, String>();
                statMap.put("action", "4");
                statMap.put("browsing_time", "0");
                statMap.put("news_num", "0");
                statMap.put("source", item.getData().getSourceId() + "");
                statMap.put("click_position", (position - 2) + "");
                statMap.put("tab", "0");
                ReportHelper.reportEvent("cmbrowser_news", statMap);
            }
        }

    }

    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        // Speed is measured only when the first visible row changes, as one row over the time
        // since the previous change; 250 ms gives 4 elements/second. Since this is a double
        // division, zero elapsed time yields Infinity instead of an exception. The first change is
        // measured against time 0, so its value is close to zero.
        if (lastFirstVisible != firstVisibleItem) {
            long now = System.currentTimeMillis();
            scrollSpeed = 1.0 / (now - lastScrollTime) * 1000.0;
            lastFirstVisible = firstVisibleItem;
            lastScrollTime = now;
            DebugLog.print("DBG", "Speed: " + scrollSpeed + " elements/second");
        }
        // scrollListener is called only when it has been set.
        if (scrollListener != null) {
            scrollListener.onScrolled(view, firstVisibleItem, visibleItemCount,
                    totalItemCount);
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // Reaching idle triggers the sub-scroll callback and starting a touch drag triggers the
        // touch-scroll callback; flings do nothing.
        case SCROLL_STATE_IDLE:
            if (subScrolledListener != null) {
                subScrolledListener.onSubScrolled();
            }
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            if (touchScrollListener != null)
                touchScrollListener.onTouchScroll();
            break;
        case SCROLL_STATE_FLING:
        default:
            break;
        }
    }

}
