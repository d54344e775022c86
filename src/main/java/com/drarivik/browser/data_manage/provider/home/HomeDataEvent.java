/*
 * Builds the home page's top-sites data on demand. applyData reads the six most visited URLs
 * through UrlSuggestionQuery into a HomeDataCache and hands it to BrowserEngine as an engine
 * message with what 2048. There is no file to parse or update here, so processFile, startUpdate
 * and onDataCleared do nothing, and isReady reports false.
 */
package com.drarivik.browser.data_manage.provider.home;

import android.content.Context;
import android.os.Message;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.model.impl.UrlSuggestionQuery;

public class HomeDataEvent implements IDataEvent {

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean processFile(String filePath) {
        return false;
    }

    @Override
    public void applyData() {
        Context ctx = BrowserEngine.getAppContext();
        // Without an application context nothing is queried and no message is sent.
        if (ctx != null) {
            HomeDataCache homeDataCache = new HomeDataCache();
            homeDataCache.setCards(UrlSuggestionQuery.getTopVisitedUrls(ctx, 6));
            sendMessage(2048, homeDataCache);
        }
    }

    @Override
    public void startUpdate(String filePath, IDataUpdateComplete updateListener) {

    }

    @Override
    public void onDataCleared() {

    }

    private void sendMessage(int what, Object data) {
        // Message.obtain reuses a pooled message, and the cache travels in obj for the engine's
        // handler to pick up.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        BrowserEngine.getInstance().sendEngineMessage(msg);
    }
}
