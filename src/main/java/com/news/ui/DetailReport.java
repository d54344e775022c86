package com.news.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cmcm.onews.util.NetworkUtil;
import com.news.news.NewsItem;

/**
 * How long one news detail was read. start takes the view the page shows in and the report's
 * values as the intent's extras; the clock runs from resume. The network type of the view's
 * context goes with them (under "net").
 */
public class DetailReport extends ReportStatus {
    private View contentView;
    private Bundle extras;

    public DetailReport() {
        super("news_detail_time");
    }

    public void start(View contentView, NewsItem news, Intent intent) {
        this.contentView = contentView;
        this.extras = intent.getExtras();
    }

    @Override
    protected Bundle values() {
        Bundle row = new Bundle(extras);
        row.putShort("net", NetworkUtil.getNetworkType(contentView.getContext()));
        return row;
    }
}
