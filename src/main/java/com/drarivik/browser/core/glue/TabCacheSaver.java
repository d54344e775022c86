/*
 * Saves the tab controller's page history to the file cache under "disk_cache_for_tabs", either
 * immediately or as a task posted to the front of the startup manager's queue. A stop flag in
 * AppEnvironment is reset to 0 before each write. It is set to the caller's value, together with
 * the saved history index, only after a successful write. setRetryEnabled(true) starts a UI-thread
 * loop that resaves dirty tabs with flag 4 and backs off while nothing changes.
 */
package com.drarivik.browser.core.glue;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.StartupManager;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.cache.FileCacheManager;
import com.drarivik.browser.webdata.PageHistoryData;

import org.chromium.base.ThreadUtils;

/**
 * 负责标签页保存到文件缓存
 *
 */
public class TabCacheSaver {
    /**
     * Delay between retry checks. It starts at 120 s, doubles while below 960 s, and returns to
     * 120 s after a save.
     */
    private long retryDelayMs = 120 * 1000;
    private boolean retryDisabled = false;

    private KTabController tabController = null;

    public TabCacheSaver(KTabController controller) {
        tabController = controller;
    }

    public void saveTab(int stopFlag, boolean sync) {
        // Nothing is saved without a controller or when isIcsOrLater is false.
        if ((tabController != null) && PageHistoryData.isIcsOrLater()) {
            final PageHistoryData pageHistory = new PageHistoryData();
            tabController.saveState(pageHistory);
            if (sync) {
                saveTabToDisk(pageHistory, stopFlag);
            } else {
                saveTabAsync(pageHistory, stopFlag);
            }
        }
    }

    private void saveTabAsync(final PageHistoryData history, final int stopFlag) {
        // The flag is cleared now, so it stays 0 until the posted write succeeds. With no startup
        // manager, nothing is saved and it stays 0.
        AppEnvironment.setStopFlag(0);
        StartupManager mgr = BrowserEngine.getInstance().getInitializer();
        if (mgr != null) {
            mgr.postAtFront(new Runnable() {
                @Override
                public void run() {
                    saveTabToDisk(history, stopFlag);
                }
            });
        }
    }

    private void saveTabToDisk(PageHistoryData pageHistory, int stopFlag) {
        AppEnvironment.setStopFlag(0);
        // A history whose current index is 0 or less is not written, and the flag stays 0.
        if (pageHistory != null && pageHistory.getCurrentIndex() > 0) {
            FileCacheManager cache = FileCacheManager.getInstance();

            if (cache.put("disk_cache_for_tabs", pageHistory)) {
                AppEnvironment.setSavedHistoryIndex(pageHistory.getCurrentIndex());
                AppEnvironment.setStopFlag(stopFlag);
            }
        }
    }

    public void setRetryEnabled(boolean enabled) {
        // Disabling only sets the flag; an already posted run sees it and ends the loop.
        retryDisabled = !enabled;
        if (enabled && PageHistoryData.isIcsOrLater()) {
            Runnable retryRunnable = new Runnable() {
                @Override
                public void run() {
                    retrySave();
                }
            };
            // Each call with true posts one more delayed run.
            ThreadUtils.postOnUiThreadDelayed(retryRunnable, retryDelayMs);
        }
    }

    private void retrySave() {
        if (!retryDisabled) {
            if ((tabController != null) && tabController.isDirty()) {
                // The dirty mark is cleared before the async save with stop flag 4, and the delay
                // returns to its base.
                tabController.clearDirty();
                new TabCacheSaver(tabController).saveTab(4, false);
                retryDelayMs = 120 * 1000;
            } else {
                doubleRetryDelay();
            }
            setRetryEnabled(true);
        }
    }

    private void doubleRetryDelay() {
        // Example: 120 → 240 → 480 → 960 s. At 960 the test fails, so the delay stays capped
        // there.
        if (retryDelayMs < 960 * 1000) {
            retryDelayMs = retryDelayMs << 1;
        }
    }
}
