/*
 * Writes a snapshot of the tab controller's state to the disk cache, either at once or posted to
 * the front of the startup manager's queue. It also runs a periodic autosave on the UI thread.
 * setRunning(true) posts runScheduledSave after retryDelayMs. Each run saves and resets the delay
 * when the controller is dirty, otherwise doubles the delay, then reposts itself. paused and
 * retryDelayMs are shared between posting and running.
 */
package com.drarivik.browser.core.glue;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.StartupManager;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.cache.DiskCacheManager;
import com.drarivik.browser.webdata.PageHistoryData;

import org.chromium.base.ThreadUtils;

/**
 * 会话保存延时调度器
 */
public class TabCacheScheduler {

    /**
     * Starts at two minutes, then grows by doubling: 2, 4, 8, 16 minutes, and stays at 16.
     */
    private long retryDelayMs = 120 * 1000; // 会话保存延时时间
    private boolean paused = false; // 是否暂停会话保存
    private KTabController tabController = null;

    public TabCacheScheduler(KTabController controller) {
        tabController = controller;
    }

    /**
     * 运行计划调度的保存任务
     */
    private void runScheduledSave() {

        // setRunning(false) ends the chain at the next tick.
        if (paused) {
            return;
        }
        if (tabController != null && tabController.isDirty()) {
            tabController.clearDirty();
            // A fresh scheduler does the synchronous type-4 save, so this instance's delay and
            // paused state are left untouched.
            new TabCacheScheduler(tabController).save(4, false);
            retryDelayMs = 120 * 1000;
        } else {
            increaseRetryDelay();
        }
        this.setRunning(true); // 计划下一次保存任务
    }

    /**
     * 投递异步的标签存储任务
     *
     * @param pageHistory 会话镜像
     * @param type 启动类型
     */
    private void postSave(final PageHistoryData pageHistory, final int type) {
        // Cleared when posting as well as in saveTab, so the flag stays zero until a write
        // actually succeeds.
        AppEnvironment.setStopFlag(0);
        StartupManager startupManager = BrowserEngine.getInstance().getInitializer();
        // Without a startup manager the snapshot is dropped silently.
        if (startupManager != null) {
            startupManager.postAtFront(new Runnable() {

                @Override
                public void run() {
                    saveTab(pageHistory, type);
                }
            });
        }
    }

    /**
     * 指数退避式增加重试的延时
     */
    private void increaseRetryDelay() {
        // The check runs before doubling, so 16 minutes fails the test and the delay stops growing
        // there.
        if (retryDelayMs < 16 * 60 * 1000) {
            retryDelayMs = retryDelayMs << 1; // 两倍递增
        }
    }

    /**
     * 存储一个标签
     *
     * @param pageHistory 会话镜像
     * @param type 启动类型
     */
    private void saveTab(PageHistoryData pageHistory, int type) {
        AppEnvironment.setStopFlag(0);

        if (pageHistory == null) {
            return;
        }
        // Snapshots at index 0 are not written. The index and type are recorded only after put
        // succeeds, and that index is what canRestoreSession requires to be above zero.
        if (pageHistory.getCurrentIndex() > 0) {
            if (DiskCacheManager.getInstance().put("disk_cache_for_tabs", pageHistory)) {
                AppEnvironment.setSavedHistoryIndex(pageHistory.getCurrentIndex());
                AppEnvironment.setStopFlag(type);
            }
        }
    }

    /**
     * 保存标签的会话镜像
     *
     * @param type  启动类型
     * @param async 是否异步存储标签
     */
    public void save(int type, boolean async) {
        // Before ICS nothing is captured or written.
        if (tabController != null && PageHistoryData.isIcsOrLater()) {
            PageHistoryData item = new PageHistoryData();
            tabController.saveState(item);

            if (async) {
                postSave(item, type);
            } else {
                saveTab(item, type);
            }
        }
    }

    /**
     * 暂停或启动会话保存
     *
     * @param running 是否启动会话保存
     */
    public void setRunning(boolean running) {
        paused = !running;
        // The delay is read when the tick is posted, so changes made after posting apply only to
        // the next tick.
        if (running && PageHistoryData.isIcsOrLater()) {
            ThreadUtils.postOnUiThreadDelayed(new Runnable() {

                @Override
                public void run() {

                    runScheduledSave();
                }
            }, retryDelayMs);
        }
    }
}
