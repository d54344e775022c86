/*
 * Decides whether a saved tab session may be restored, and restores it through the main
 * controller. Both restore checks go through isNotRecentlyUsed, which may reset the exit counter
 * in AppEnvironment, so calling them has side effects. loadTabSnapshot clears the saved history
 * index first, so canRestoreSession answers false after any attempt until a new save sets the
 * index again. detachController drops the controller, and the synchronized methods keep a load
 * from interleaving with a detach.
 */
package com.drarivik.browser.core.glue;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.webdata.PageHistoryData;

/**
 * 会话保护管理器
 */
public class SessionGuard {

    private MainController mainController;

    public SessionGuard(MainController controller) {
        mainController = controller;
    }

    /**
     * 解除主控的绑定 防止内存泄露
     */
    public synchronized void detachController() {

        mainController = null;
    }

    /**
     * 利用会话镜像恢复一个标签
     *
     * @param pageHistory 标签的会话镜像
     */
    public synchronized boolean loadTabSnapshot(PageHistoryData pageHistory) {

        boolean ret = false;
        // Reset before any check, so each attempt uses up the saved index whether or not the
        // restore succeeds.
        AppEnvironment.setSavedHistoryIndex(0);

        if (pageHistory != null && isNotRecentlyUsed(AppEnvironment.getLastLoadClosedTime())) {
            if (mainController != null) {
                KTabController tabController = mainController.getTabController();
                if (tabController != null) {
                    ret = tabController.restoreState(pageHistory);
                    // After a successful restore, loading is stopped unless the home page is
                    // showing.
                    if (ret && (!mainController.isCurrentHomePage())) {
                        mainController.stopLoading();
                    }
                }
            }
        } else {
            // A null or rejected snapshot also clears the last-load-closed time.
            AppEnvironment.setLastLoadClosedTime(0L);
        }
        return ret;
    }

    /**
     * 是否最近使用过浏览器
     */
    public static boolean isNotRecentlyUsed(long lastUpdateTime) {
        boolean ret = false;
        long now = System.currentTimeMillis();
        int launches = AppEnvironment.getExitCount();
        // Example: last update 30 s ago with 3 exits resets the counter and returns false; 5 exits
        // gives false at any time; 2 exits gives true.
        if ((now - lastUpdateTime <= 1 * 60 * 1000 && launches > 2) || launches > 3) {
            AppEnvironment.setExitCount(0);
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * 能否恢复之前的会话
     * @param bFromChoice 是否主动触发恢复
     */
    public static boolean canRestoreSession(boolean bFromChoice) {
        boolean ret = false;
        if (AppEnvironment.hasSavedSession() && AppEnvironment.getSavedHistoryIndex() > 0 && isNotRecentlyUsed(AppEnvironment.getLastLoadClosedTime())) {
            int sessionType = AppEnvironment.getStopFlag();

            // An automatic restore after stop flag 0x02 or 0x04 is refused unless restore-on-start
            // is enabled, and the flag is cleared so the case is not weighed again.
            if (!bFromChoice && (sessionType == 0x02 || sessionType == 0x04) && !SettingsModel.getInstance().isRestoreTabOnStart()) {
                AppEnvironment.setStopFlag(0);
            } else {
                ret = true;
            }
        }
        return ret;
    }

}
