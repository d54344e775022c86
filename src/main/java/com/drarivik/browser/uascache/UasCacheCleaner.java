/*
 * Registers an updater under the "uas" key that, on update, deletes the uas folder inside the app
 * data directory and then clears the stored version for that key.
 */
package com.drarivik.browser.uascache;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.model.impl.manager.UpdateManagerNew;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonUtils;

import java.io.File;

public final class UasCacheCleaner {
    public static void register() {
        UpdateManagerNew.registerUpdater("uas", new UpdateManagerNew.IUpdater() {
            @Override
            public void onUpdate(String version) {
                File dir = BrowserUtils.getDataDirectory(BrowserEngine.getAppContext());
                if (null != dir) {
                    CommonUtils.deleteFileOrDir(dir.getAbsolutePath() + "/uas");
                }
                // The version is cleared even when the data directory is null and nothing was
                // deleted.
                UpdateManagerNew.clearVersion("uas");
            }
        });
    }
}
