/*
 * Decides whether a saved tab session may be restored and performs the restore through the main
 * controller's tab controller. The decisions read values in AppEnvironment: the saved session and
 * history index, the stop flag, the exit count and the time of the last closed load.
 * allowRestoreAttempt throttles repeated exits and resets the exit count when it refuses, so the
 * next check passes.
 */
package com.drarivik.browser.core.glue;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.webdata.PageHistoryData;

/**
 * 标签历史记录恢复帮助类
 *
 */
public class TabRestoreHelper {
    private MainController mainController;

    public TabRestoreHelper(MainController controller) {
        mainController = controller;
    }

    /**
     * 释放对mainController的引用。
     */
    public synchronized void detach() {
        mainController = null;
    }

    /**
     * Synchronized with detach, so mainController cannot be cleared between its null check and its
     * use.
     */
    public synchronized boolean restoreTab(PageHistoryData pageHistory) {
        boolean result = false;

        // The saved index is zeroed before any check, so shouldRestoreSession stays false until
        // another save succeeds.
        AppEnvironment.setSavedHistoryIndex(0);
        if (pageHistory != null && allowRestoreAttempt(AppEnvironment.getLastLoadClosedTime())) {

            if (mainController != null) {
                KTabController tabController = mainController.getTabController();
                if (tabController != null) {
                    result = tabController.restoreState(pageHistory);
                    // 恢复成功且当前不在主页时，重新加载当前页面
                    if (result && !mainController.isCurrentHomePage()) {
                        mainController.reloadCurrentPage();
                    }
                }
            }
        } else {
            // A null history or a refused attempt clears the last closed time; a time of 0 later
            // counts as long ago in allowRestoreAttempt.
            AppEnvironment.setLastLoadClosedTime(0L);
        }
        return result;
    }

    public static boolean shouldRestoreSession(boolean forceReload) {
        boolean result = false;

        if (AppEnvironment.hasSavedSession() && AppEnvironment.getSavedHistoryIndex() > 0 && allowRestoreAttempt(AppEnvironment.getLastLoadClosedTime())) {

            int stopFlag = AppEnvironment.getStopFlag();
            // stopFlag为2或4时，判断是否开启恢复标签页
            if (!forceReload && (stopFlag == 2 || stopFlag == 4)) {
                if (SettingsModel.getInstance().isRestoreTabOnStart()) {
                    result = true;
                } else {
                    // With restore-on-start off, the stop flag is cleared and false is returned.
                    AppEnvironment.setStopFlag(0);
                }
            } else {
                // forceReload, or any other stop flag, restores whenever the earlier checks pass.
                result = true;
            }
        }
        return result;
    }

    /**
     * @return 是否允许再次尝试恢复
     */
    public static boolean allowRestoreAttempt(long lastLoadClosedTime) {
        boolean result = false;

        // Example: exitCount 3 with the last close 30 s ago is refused; exitCount 3 at 90 s is
        // allowed; exitCount 4 is refused at any age.
        long currentTime = System.currentTimeMillis();
        int exitCount = AppEnvironment.getExitCount();

        // 60秒内退出次数超过2次，或退出次数超过3次，则不恢复。
        if (((currentTime - lastLoadClosedTime) > 60 * 1000 && exitCount <= 3) || exitCount <= 2) {
            result = true;
        } else {
            // Resetting the count means the following attempt is allowed.
            AppEnvironment.setExitCount(0);
        }
        return result;
    }
}
