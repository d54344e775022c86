/*
 * A list adapter over ListItem rows that hands view creation and binding to each row and passes
 * row events to listeners set by the host. setData swaps in a whole new list and refreshes.
 * getView marks a row's news read through the session when it belongs to the current channel,
 * tells the shown listener, then binds the row. onItemClick shifts the position by one and filters
 * some rows out before calling the click listener. setSession must be called before any row with
 * news is displayed, because getView calls the session directly.
 */
package com.news.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.google.android.collect.Lists;
import com.drarivik.util.log.Logger;
import com.news.news.NewsItem;
import com.news.news.NewsChannel;
import com.news.session.INewsSession;
import com.news.ui.item.ListItem;

import java.util.List;

public class NewsAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;

    private INewsSession session;

    private NewsChannel newsType;

    /**
     * Starts empty, so getCount is 0 until setData is called.
     */
    private List<ListItem> dataList = Lists.newArrayList();

    private OnNewsShownListener shownListener;
    private OnNewsClickListener clickListener;
    private OnNewsAppraiseClickListener appraiseClickListener;
    private OnNewsSubClickListener subClickListener;

    public void setNewsType(NewsChannel newsType) {
        this.newsType = newsType;
    }

    public void setSession(INewsSession session) {
        this.session = session;
    }

    public void setOnNewsAppraiseClickListener(OnNewsAppraiseClickListener listener) {
        appraiseClickListener = listener;
    }

    public void setOnNewsClickListener(OnNewsClickListener listener) {
        clickListener = listener;
    }

    public void setOnNewsShownListener(OnNewsShownListener listener) {
        shownListener = listener;
    }

    public void setOnNewsSubClickListener(OnNewsSubClickListener listener) {
        this.subClickListener = listener;
    }

    public NewsAdapter(Context context) {
        super();
        this.context = context;
    }

    public void setData(List<ListItem> dataList) {
        Logger.debug("NewsAdapter", "NewsAdapter::setData");
        // The caller's list is kept by reference, not copied, so later changes to it appear on the
        // next refresh.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        ListItem item = null;
        // An index out of range gives null instead of throwing; for example -1 or size both return
        // null.
        if (i < dataList.size() && i > -1) {
            item = dataList.get(i);
        }
        return item;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = (ListItem) getItem(position);
        // The enum ordinal runs from 0 to values().length - 1, which matches getViewTypeCount, so
        // recycled views only go back to rows of the same type.
        return item.getType().ordinal();
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        ListItem item = (ListItem) getItem(pos);

        NewsItem news = item.getNews();
        if (news != null && news.getTitle() != null) {
            Logger.verbose("NewsAdapter", news.getTitle());

            NewsChannel interestGroup = session.getCurrentChannel();
            if (interestGroup != null) {
                // A channel with id 0 matches every news item; otherwise the item's type id must
                // equal the channel id. In night mode the item is marked read only when the user
                // is logged in.
                if (interestGroup.getId() == 0 ||
                        news.getNewsTypeId() == interestGroup.getId()) {

                    if (session.isNightMode()) {
                        if (session.isLoggedIn()) {
                            session.markNewsRead(news);
                        }
                    } else {
                        session.markNewsRead(news);
                    }

                }

                // The shown listener is notified whenever a current channel exists, even when the
                // item's type did not match.
                if (shownListener != null) {
                    item.notifyShown(shownListener);
                }
            }
        }


        // The sub-click listener is attached only when a new view is created, while the appraise
        // listener is set again on every bind.
        if (view == null) {
            view = item.createView(context);
            item.setOnNewsSubClickListener(subClickListener);
        }

        item.setOnNewsAppraiseClickListener(appraiseClickListener);
        item.bindView(view);

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return ListItem.ItemType.values().length;
    }

    @Override
    public boolean isEnabled(int i) {
        // Missing rows and the header and divider types TimeAndTitle, Title, BottomLine and
        // Separate are disabled, so they cannot be clicked.
        boolean enable = false;
        ListItem item = (ListItem) getItem(i);
        if (item != null) {
            ListItem.ItemType type = item.getType();
            enable = type != ListItem.ItemType.TimeAndTitle
                    && type != ListItem.ItemType.Title
                    && type != ListItem.ItemType.BottomLine
                    && type != ListItem.ItemType.Separate;
        }
        return enable;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Subtracts one header row, so list position 3 maps to item 2; position 0 maps to -1,
        // which returns null and is ignored.
        ListItem item = (ListItem) getItem(position - 1);
        if (item != null
                && item.getNews() != null && item.getNews().getDisplayStyle() != 1) {
            // Rows with display style 1, or shown while the channel id is 27, never reach the
            // click listener.
            if (clickListener != null
                    && newsType != null && newsType.getId() != 27) {
                item.performClick(clickListener);
            }
        }
    }

    public interface OnNewsClickListener {

        void onNewsClick(NewsItem n, List<NewsItem> dataList, int pos);
    }

    public interface OnNewsShownListener {

        void onNewsShown(NewsItem n, List<NewsItem> dataList, int index);
    }

    public interface OnNewsSubClickListener {

    }

    public interface OnNewsAppraiseClickListener {

        void onNewsAppraiseClick(NewsItem n, List<NewsItem> dataList, int pos);
    }
}
