package com.news.ui.items;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.news.news.NewsItem;
import com.news.ui.item.ListItem;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a news list into list rows: one row per news, and after the news newer than the given
 * time (seconds; 0 for none), a row that marks where the earlier news begins.
 */
public class NewsItemsBuilder {
    private final Context context;

    public NewsItemsBuilder(Context context) {
        this.context = context;
    }

    public List<ListItem> build(List<NewsItem> newsList, NewsItem.ItemSource source, long timestamp) {
        List<ListItem> items = new ArrayList<ListItem>(newsList.size() + 1);
        boolean marked = false;
        for (int i = 0; i < newsList.size(); i++) {
            NewsItem news = newsList.get(i);
            if (!marked && timestamp > 0 && i > 0 && news.getPublishTime() < timestamp) {
                items.add(new SeparateItem(context.getString(R.string.news_seen_before)));
                marked = true;
            }
            if (news.getSource() == null) {
                news.setSource(source);
            }
            items.add(new NewsListItem(news, newsList, i));
        }
        return items;
    }

    /** A row of small text between groups of news. */
    static class SeparateItem extends ListItem {
        private final String text;

        SeparateItem(String text) {
            super(ItemType.Separate);
            this.text = text;
        }

        @Override
        public View createView(Context context) {
            TextView view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextColor(Color.GRAY);
            int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
            view.setPadding(pad, pad, pad, pad);
            return view;
        }

        @Override
        public void bindView(View view) {
            ((TextView) view).setText(text);
        }
    }
}
