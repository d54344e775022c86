package com.news.ui;

import android.os.Bundle;

/**
 * How long the news list was shown.
 */
public class ListReport extends ReportStatus {

    public ListReport() {
        super("news_list_time");
    }

    @Override
    protected Bundle values() {
        return new Bundle();
    }
}
