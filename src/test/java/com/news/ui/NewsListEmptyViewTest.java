package com.news.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsListEmptyViewTest {
    private int retries;

    @Test
    public void emptyTextHidesTheMessageAndRetryWhichOtherwiseRetries() {
        NewsListEmptyView view = (NewsListEmptyView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.e2, null);
        view.setOnRetryListener(new NewsListEmptyView.OnRetryListener() {
            @Override
            public void onRetry() {
                retries++;
            }
        });
        TextView title = (TextView) view.findViewById(R.id.u0);
        View retry = view.findViewById(R.id.uv);

        view.setEmptyDataTextViewContent("No news yet");
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals("No news yet", title.getText().toString());
        retry.performClick();
        assertEquals(1, retries);

        view.setEmptyDataTextViewContent("");
        assertEquals(View.GONE, title.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
    }
}
