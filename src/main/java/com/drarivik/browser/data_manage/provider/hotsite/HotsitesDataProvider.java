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
    public int getDataType() {
        return 14;
    }

    @Override
    public void startUpdate(String currentVersion,
                            IDataUpdateComplete callback) {
        boolean result = UrlData.updateData("hotsites", currentVersion);

        // A failed update is passed on to the callback as false.
        callback.onUpdateComplete(getDataType(), result);
    }

    @Override
    public boolean needsUpdate(String currentVersion) {

        // Never asks for an update itself and relies on file sync.
        return false;
    }

    @Override
    public boolean supportsFileSync() {
        return true;
    }

    @Override
    public void init() {

    }

    @Override
    public void release() {
    }
}
