/*
 * Supplies home-page cards for data event type 4 only through loadDefault, which fetches cards
 * from ModelHelper, wraps them in a HomeDataCache and posts it as message 2048 through
 * BrowserEngine. Loading from content, saving, caching and reset do nothing here.
 */
package com.drarivik.browser.data_manage.provider.home;

import android.content.Context;
import android.os.Message;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.model.impl.ModelHelper;

public class HomeDataProvider implements IDataEvent {

    /**
     * Takes a pooled Message, fills in the id and payload, and hands it to the shared
     * BrowserEngine instance for delivery.
     */
    private void sendMessage(int messageId, Object obj) {
        Message msg = Message.obtain();
        msg.what = messageId;
        msg.obj = obj;
        BrowserEngine.getInstance().sendMessage(msg);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public void load(String content, IDataUpdateComplete complete) {
    }


    @Override
    public boolean saveData(String str) {
        return false;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public void loadDefault() {
        Context context = BrowserEngine.getAppContext();
        // Without an application context, no cards are fetched and no message is sent.
        if (context == null) {
            return;
        }
        HomeDataCache bundle = new HomeDataCache();
        bundle.setCards(ModelHelper.getData(context, 6));
        sendMessage(2048, bundle);
    }

}
