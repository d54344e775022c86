/*
 * Update handler for data type 14 that reports itself always ready and does no file processing or
 * apply work. startUpdate passes the given path to UrlData under the id "hotsites" and reports
 * that call's boolean result to the callback.
 */
package com.drarivik.browser.data_manage.provider.hotsites;

import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.entity.UrlData;

/**
 * 热门网站数据管理类
 */
public class HotSitesProvider implements IDataEvent {

    @Override
    public int getType() {
        return 14;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean processFile(String filename) {
        return false;
    }

    @Override
    public void applyData() {

    }

    @Override
    public void onDataCleared() {

    }

    @Override
    public void startUpdate(String path, IDataUpdateComplete callback) {
        String fileid = "hotsites";
        boolean result = UrlData.updateData(fileid, path);
        callback.onUpdateResult(getType(), result);
    }


}
