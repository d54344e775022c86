/*
 * Keeps a per-package extension flag and an attached string value in BrowserPrefs. isAllowed is
 * true only outside the main process, so setTag and clearTag write only in the main process.
 * hasTag, putTagValue and getTagValue act in any process.
 */
package com.drarivik.browser.ext;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import ks.cm.antivirus.async.util.ProcessUtil;

public class ExtTagUtil {
    public static boolean isAllowed() {
        // The name reads inverted: callers below act when this returns false, which is in the main
        // process.
        return !ProcessUtil.isMainProcess();
    }

    /** 标记插件安装成功 */
    public static void setTag(String pkgName) {
        if (!isAllowed()) {
            BrowserPrefs.getInstance(KApplication.getInstance()).setExtEnabled(pkgName);
        }
    }

    /** 清除插件标记及其附带的值 */
    public static void clearTag(String pkgName) {
        if (!isAllowed()) {
            BrowserPrefs.getInstance(KApplication.getInstance()).setExtDisabled(pkgName);
            // Blanks the attached value as well as turning the flag off.
            putTagValue(pkgName, "");
        }
    }

    /** 检查插件是否安装成功 */
    public static boolean hasTag(String pkgName) {
        return BrowserPrefs.getInstance(KApplication.getInstance()).isExtEnabled(pkgName);
    }

    /** 记录插件标记附带的值 */
    public static void putTagValue(String pkgName, String value) {
        // The key is the package name with a suffix appended, e.g. "cmbrowser.ext.qrcode" gives
        // "cmbrowser.ext.qrcodeextra_tag_attached".
        BrowserPrefs.getInstance(KApplication.getInstance()).setString(pkgName + "extra_tag_attached", value);
    }

    /** 返回插件标记附带的值 */
    public static String getTagValue(String pkgName) {
        return BrowserPrefs.getInstance(KApplication.getInstance()).getString(pkgName + "extra_tag_attached");
    }
}
