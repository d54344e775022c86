/*
 * Hands out one shared adapter and opens news details in the browser's current tab.
 */
package com.news.demo;

import android.content.Context;

import com.drarivik.browser.MainController;
import com.drarivik.browser.screen.BrowserActivity;
import com.news.news.NewsItem;
import com.news.session.NewsUIAdapter;

public class DemoUIAdapter extends NewsUIAdapter {
    /**
     * Double-checked creation: the unlocked check skips locking once the instance exists, and the
     * recheck under the lock stops two threads from each creating one.
     */
    public static NewsUIAdapter makeUIAdapter() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new DemoUIAdapter();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void startNewsListPage(Context context) {

    }

    @Override
    public void startNewsDetailPage(Context context, NewsItem item, short tab) {
        MainController controller = BrowserActivity.getInstance().getController();
        controller.getHomeNewsController().openNewsDetail(controller.getCurrentTab(), item);
    }
}
