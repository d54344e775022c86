package com.news.ui.items;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.news.news.NewsItem;
import com.news.ui.AsyncImageView;
import com.news.ui.item.ListItem;
import com.telbenex.cc.R;

import java.util.List;

/**
 * A news row: the title with its type and time under it, and the first image at the right when
 * the news has one. Read news shows its title in grey.
 */
public class NewsListItem extends ListItem {
    private static final int UNREAD_COLOR = 0xFF212121;
    private static final int READ_COLOR = 0xFF9E9E9E;

    private final NewsItem news;
    private final List<NewsItem> newsList;
    private final int index;

    NewsListItem(NewsItem news, List<NewsItem> newsList, int index) {
        super(news.getImages().isEmpty() ? ItemType.News : ItemType.NewsWithImage);
        this.news = news;
        this.newsList = newsList;
        this.index = index;
    }

    @Override
    public NewsItem getNews() {
        return news;
    }

    @Override
    protected List<NewsItem> getNewsList() {
        return newsList;
    }

    @Override
    protected int getNewsIndex() {
        return index;
    }

    @Override
    public View createView(Context context) {
        int pad = dp(context, 12);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(pad, pad, pad, pad);

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setMaxLines(3);
        title.setEllipsize(TextUtils.TruncateAt.END);
        TextView info = new TextView(context);
        info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        info.setTextColor(Color.GRAY);
        texts.addView(title);
        texts.addView(info);
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        if (getType() == ItemType.NewsWithImage) {
            AsyncImageView image = new AsyncImageView(context);
            image.setScaleType(AsyncImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(context, 96), dp(context, 64));
            params.leftMargin = pad;
            row.addView(image, params);
        }
        row.setTag(new Holder(title, info, row.getChildCount() > 1 ? (AsyncImageView) row.getChildAt(1) : null));
        return row;
    }

    @Override
    public void bindView(View view) {
        Holder holder = (Holder) view.getTag();
        holder.title.setText(news.getTitle());
        holder.title.setTextColor(news.isRead() ? READ_COLOR : UNREAD_COLOR);
        StringBuilder info = new StringBuilder();
        if (!TextUtils.isEmpty(news.getNewsType())) {
            info.append(news.getNewsType()).append("  ");
        }
        if (news.getPublishTime() > 0) {
            info.append(DateUtils.getRelativeTimeSpanString(news.getPublishTime() * 1000L));
        }
        holder.info.setText(info);
        if (holder.image != null && !news.getImages().isEmpty()) {
            holder.image.setImageURL(news.getImages().get(0), R.drawable.az);
        }
    }

    private static int dp(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static class Holder {
        final TextView title;
        final TextView info;
        final AsyncImageView image;

        Holder(TextView title, TextView info, AsyncImageView image) {
            this.title = title;
            this.info = info;
            this.image = image;
        }
    }
}
