/*
 * Lazily builds one record of whether the app was upgraded, by comparing the installed versionCode
 * with a version stored in SettingsModel. The instance may only be created in the process whose
 * type is 0; any other process gets a RuntimeException. Version data is loaded inside the
 * synchronized block before the instance is returned, so upgradeFlag is settled before any caller
 * reads it.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.ProcessTypeUtils;
import com.drarivik.browser.model.impl.SettingsModel;

/**
 * the manager to record app upgrade info
 */
public class AppUpgradeManager {
    private static AppUpgradeManager instance = null;

    // >0: 上一次版本号
    // -1: 未安装文件版本号, -2: 安装前一次 ShortcutVersion 与当前 ShortcutVersion 相同!!!
    private int lastVersionState = -1;

    // 是否有升级  true有 false没有
    private boolean upgradeFlag = true;

    private AppUpgradeManager(){}

    public static AppUpgradeManager getInstance(){
        if(instance == null){
            synchronized (AppUpgradeManager.class){
                if(instance == null){
                    Context context = KApplication.getInstance().getApplicationContext();
                    // 0: main process
                    if (ProcessTypeUtils.getProcessType(CommonUtils.getProcessName()) == 0) {
                        instance = new AppUpgradeManager();
                        instance.loadVersionInfo(context);
                    } else {
                        throw new RuntimeException("AppUpgradeManager.getInstance() must be called on main process");
                    }
                }
            }
        }

        return instance;
    }

    private void loadVersionInfo(Context context) {
        PackageInfo versionInfo = null;
        try {
            versionInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            BrowserLog.warn("AppUpgradeManager", "NameNotFoundException when get getPackageInfo info", e);
        } catch (Exception e) {
            BrowserLog.warn("AppUpgradeManager", "Exception when get getPackageInfo info", e);
        }
        // If package info can't be read, upgradeFlag keeps its initial true and the state falls
        // back to -1.
        if (versionInfo == null) {
            lastVersionState = -1;
        } else {
            int curVersion_ = versionInfo.versionCode;
            int lastVersion_ = SettingsModel.getInstance().getShortcutVersion(0);
            // A stored version of 0 counts as no earlier record, so it is not treated as an
            // upgrade. Example: stored 100 and current 101 sets hasUpgrade and leaves upgradeFlag
            // true; stored 0 or 101 clears the flag.
            if (lastVersion_ != curVersion_ && lastVersion_ != 0) {
                SettingsModel.getInstance().setHasUpgrade(true);
            } else {
                upgradeFlag = false;
            }
            // An equal version maps to -2; otherwise the stored value itself is kept, which is 0
            // when nothing was stored.
            if (lastVersion_ == curVersion_) {
                lastVersionState = -2;
            } else {
                lastVersionState = lastVersion_;
            }
        }
    }

    /**
     * upgrade_flag true有升级 false没有升级
    */
    public boolean getUpgradeFlag(){
        return upgradeFlag;
    }
}
