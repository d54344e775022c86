package com.drarivik.browser.data_manage.provider.hotsite;

import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.entity.UrlData;

/**
 * Provider for data type 14 that keeps no local state. Updates go through UrlData under the
 * "hotsites" key.
 */
public class HotsitesDataProvider implements IDataEvent {
    public HotsitesDataProvider() {
    }

    @Override
    public int getType() {
        return 14;
    }

    @Override
    public void startUpdate(String currentVersion,
                            IDataUpdateComplete callback) {
        boolean result = UrlData.updateData("hotsites", currentVersion);

        // A failed update is passed on to the callback as false.
        callback.onUpdateResult(getType(), result);
    }

    @Override
    public boolean processFile(String path) {

        // Processes no stored file itself; updates go through startUpdate.
        return false;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public void applyData() {

    }

    @Override
    public void onDataCleared() {
    }
}
