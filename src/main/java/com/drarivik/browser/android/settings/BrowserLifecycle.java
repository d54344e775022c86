/*
 * Stores browser settings as typed key/value pairs. In the main process it reads and writes a
 * private SharedPreferences file; in every other process it goes through ConfigProvider. One
 * shared instance is built lazily on the first getInstance call. Each generic get and put checks
 * AntivirusState.isMainProcess on every call to pick the backend, and the many named accessors
 * below only fix a key and a default. List-valued settings are kept as JSON array strings and
 * rebuilt on each read, so every add or remove is a read, a change and a full rewrite.
 */
package com.drarivik.browser.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.support.PrefsCompat;
import com.drarivik.app_lock.lockpattern.KeyEncoder;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.android.provider.ConfigProvider;
import com.drarivik.browser.utils.CommonPrefs;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.common.util.AntivirusState;

import org.json.JSONArray;
import org.json.JSONException;

public class BrowserLifecycle {

    /**
     * Written by every getInstance call, but the Holder reads it only once, when the shared
     * instance is first built; removeAddressBarVideoName also reads it.
     */
    static Context appContext = null;

    private String prefsName = null;
    private SharedPreferences prefs = null;

    /**
     * The holder class loads on the first getInstance, so the constructor runs once and later
     * appContext values do not replace the instance.
     */
    private static class Holder {
        static final BrowserLifecycle instance = new BrowserLifecycle(appContext);
    }

    /**
     * Outside the main process prefs stays null, which is why every accessor there routes through
     * ConfigProvider instead of getPrefs.
     */
    BrowserLifecycle(Context context) {
        if (AntivirusState.isMainProcess()) {
            // The file name is the package name plus "_preferences", the same name Android's
            // default shared preferences use.
            prefsName = context.getPackageName() + "_preferences";
            Context con = null;
            // The file is opened through the application instance when it exists, else the given
            // context, else the service instance; if all three are null, prefs stays null.
            if (KApplication.getInstance() != null) {
                con = KApplication.getInstance();
            } else if (context != null) {
                con = context;
            } else {
                Context appContext = KBrowserService.getInstance();
                if (appContext != null) {
                    con = appContext;
                }
            }
            if (con != null) {
                prefs = con.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            }
        }
    }

    public static BrowserLifecycle getInstance(Context appContext) {
        // A null argument falls back to the application instance. The parameter shadows the static
        // field, so the static is set explicitly, to the application context.
        appContext = appContext == null ? KApplication.getInstance() : appContext;
        BrowserLifecycle.appContext = appContext.getApplicationContext();
        return Holder.instance;
    }


    /**
     * Only called on main-process branches, where the constructor has opened prefs.
     */
    private SharedPreferences getPrefs() {
        AntivirusState.checkMainProcess();
        return prefs;
    }

    /**
     * Each getter decides per call, so the same instance serves both kinds of process; the given
     * default comes back when the key is absent.
     */
    public float getFloat(String key, float value) {
        if (AntivirusState.isMainProcess()) {
            return getPrefs().getFloat(key, value);
        }
        return ConfigProvider.getFloat(key, value);
    }

    public int getInt(String key, int value) {
        if (AntivirusState.isMainProcess()) {
            return getPrefs().getInt(key, value);
        }
        return ConfigProvider.getInt(key, value);
    }

    public long getLong(String key, long value) {
        if (AntivirusState.isMainProcess()) {
            return getPrefs().getLong(key, value);
        }
        return ConfigProvider.getLong(key, value);
    }

    /**
     * Absent keys read as an empty string, not null.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String value) {
        if (AntivirusState.isMainProcess()) {
            return getPrefs().getString(key, value);
        }
        return ConfigProvider.getString(key, value);
    }

    public boolean getBoolean(String key, boolean value) {
        if (AntivirusState.isMainProcess()) {
            return getPrefs().getBoolean(key, value);
        }
        return ConfigProvider.getBoolean(key, value);
    }

    /**
     * Main-process writes go through PrefsCompat.EditorCompat.apply; other processes hand the
     * write to ConfigProvider. The put methods below follow the same split.
     */
    public void putFloat(String key, float value) {
        if (AntivirusState.isMainProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putFloat(key, value);
            PrefsCompat.EditorCompat.apply(editor);
        } else {
            ConfigProvider.putFloat(key, value);
        }
    }

    public void putInt(String key, int value) {
        if (AntivirusState.isMainProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putInt(key, value);
            PrefsCompat.EditorCompat.apply(editor);
        } else {
            ConfigProvider.putInt(key, value);
        }
    }

    public void putLong(String key, long value) {
        if (AntivirusState.isMainProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putLong(key, value);
            PrefsCompat.EditorCompat.apply(editor);
        } else {
            ConfigProvider.putLong(key, value);
        }
    }

    public void putString(String key, String value) {
        if (AntivirusState.isMainProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putString(key, value);
            PrefsCompat.EditorCompat.apply(editor);
        } else {
            ConfigProvider.putString(key, value);
        }
    }

    public void putBoolean(String name, boolean value) {
        if (AntivirusState.isMainProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.putBoolean(name, value);
            PrefsCompat.EditorCompat.apply(editor);
        } else {
            ConfigProvider.putBoolean(name, value);
        }
    }

    /**
     * Drops the entry. ConfigProvider only reads and writes, so other processes empty it instead.
     */
    public void remove(String key) {
        if (AntivirusState.isMainProcess()) {
            SharedPreferences.Editor editor = getPrefs().edit();
            editor.remove(key);
            PrefsCompat.EditorCompat.apply(editor);
        } else {
            ConfigProvider.putString(key, "");
        }
    }

    /**
     * Keeps the entry but empties its value.
     */
    public void clear(String key) {
        putString(key, "");
    }

    /**
     * In other processes a key counts as present when a string lookup with a null default returns
     * a non-null value.
     */
    public boolean contains(String key) {
        if (AntivirusState.isMainProcess()) {
            return getPrefs().contains(key);
        }
        return ConfigProvider.getString(key, null) != null;
    }

    public void setLockPattern(boolean lock) {
        putBoolean("lock_pattern", lock);
    }

    public boolean isLockPattern() {
        return getBoolean("lock_pattern", false);
    }

    /**
     * isEncode picks between the KeyEncoder form of the key and the plain key; isScreenOff reads
     * only the encoded form, so a value written with isEncode false is not seen there.
     */
    public void setScreenOff(boolean screenOff, boolean isEncode) {
        if (isEncode) {
            putBoolean(KeyEncoder.encode("is_screen_off"), screenOff);
            return;
        } else {
            putBoolean("is_screen_off", screenOff);
        }
    }

    public boolean isScreenOff() {
        return getBoolean(KeyEncoder.encode("is_screen_off"), false);
    }

    // 是否曾经点击退出了程序
    public void setAppQuit(boolean quit, boolean isEncode) {
        // Same encoded-or-plain key choice as setScreenOff; isAppQuit reads only the encoded key.
        if (isEncode) {
            putBoolean(KeyEncoder.encode("is_app_quit"), quit);
            return;
        } else {
            putBoolean("is_app_quit", quit);
        }
    }

    public boolean isAppQuit() {
        return getBoolean(KeyEncoder.encode("is_app_quit"), false);
    }

    public void setString(String key, String value) {
        putString(key, value);
    }

    /**
     * Writes only the encoded key; isLocked(false) reads the plain key, which this method does not
     * set.
     */
    public void setLocked(boolean locked) {
        putBoolean(KeyEncoder.encode("is_locked"), locked);
    }

    public boolean isLocked(boolean isEncode) {
        if (isEncode) {
            return getBoolean(KeyEncoder.encode("is_locked"), false);
        }
        return getBoolean("is_locked", false);
    }

    /**
     * Each extension id gets its own boolean under "ext_" plus the id, so id "abc" is stored as
     * "ext_abc"; ids never set read as disabled.
     */
    public void setExtEnabled(String id) {
        putBoolean("ext_" + id, true);
    }

    public void setExtDisabled(String id) {
        putBoolean("ext_" + id, false);
    }

    public boolean isExtEnabled(String id) {
        return getBoolean("ext_" + id, false);
    }

    // Let user select the download directory.
    public void setDownloadFilePath(String value) {
        putString("download_file_path", value);
    }

    public String getDownloadFilePath() {
        return getString("download_file_path", "");
    }

    public void setDownloadTaskThreadNumber(int value) {
        putInt("download_task_thread_number", value);
    }

    public int getDownloadTaskThreadNumber() {
        return getInt("download_task_thread_number", 3);
    }

    public void setDownloadsProtection(boolean checked) {
        putBoolean("downloads_protection", checked);
    }

    /**
     * Defaults to true, so protection stays on until false is stored.
     */
    public boolean isDownloadsProtection() {
        return getBoolean("downloads_protection", true);
    }

    // Features: Copy to open.
    public void setCopyToOpen(boolean value) {
        putBoolean("copy_to_open", value);
    }

    public boolean isCopyToOpen() {
        return getBoolean("copy_to_open", true);
    }

    public int getCopyToOpenDuration() {
        // 5 seconds.
        return getInt("copy_to_open_duration", 5000);
    }

    //存放下载视频名称json格式
    public void setVideoDownloadNameList(String value) {
        putString("video_download_name_list",value);
    }

    public String getVideoDownloadNameList() {
        return getString("video_download_name_list");
    }

    /**
     * Rebuilds the list from the stored JSON array string. An unset key gives an empty list, and a
     * string that is not a JSON array is logged and also gives an empty list.
     */
    public List<String> getVideoDownloadNames() {
        List<String> names = new ArrayList<String>();
        String name = getVideoDownloadNameList();
        try {
            if (!name.isEmpty()) {
                JSONArray array = new JSONArray(name);
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return names;
    }

    /**
     * Null names are ignored and duplicates are not added, so the stored array holds each name
     * once: ["a"] plus "a" stays ["a"], and plus "b" becomes ["a","b"].
     */
    public void addVideoDownloadName(String name) {
        if (name != null) {
            List<String> names = getVideoDownloadNames();
            if (!names.contains(name)) {
                names.add(name);
                setVideoDownloadNameList(new JSONArray(names).toString());
            }
        }
    }

    //返回是否为删除最后一个
    public boolean removeVideoDownloadName(String name) {
        boolean removecomplete = false;
        List<String> names = getVideoDownloadNames();
        // True only when the name was found and its removal left the list empty: ["a"] minus "a"
        // gives true, ["a","b"] minus "a" gives false, and an unknown name writes nothing and
        // gives false.
        if (names.remove(name)) {
            setVideoDownloadNameList(new JSONArray(names).toString());
            if (names.isEmpty()) {
                removecomplete = true;
            }
        }
        return removecomplete;
    }

    // Features: Wifi download only.
    public void setWifiDownloadOnly(boolean value) {
        putBoolean("wifi_download_only", value);
    }

    /**
     * Like copy-to-open, wifi-only downloading is on until false is stored.
     */
    public boolean isWifiDownloadOnly() {
        return getBoolean("wifi_download_only", true);
    }

    public void setToolbarMenuHasRemind(boolean value) {
        putBoolean("toolbar_menu_has_remind", value);
    }

    public boolean isToolbarMenuHasRemind() {
        return getBoolean("toolbar_menu_has_remind", false);
    }

    //用来记录之前的下载任务
    public void setAddressBarVideoDownloadNameList(String value) {
        putString("five_star_address_bar_video_download_name_list", value);
    }

    /**
     * Parsed the same way as getVideoDownloadNames, but from its own key.
     */
    public List<String> getAddressBarVideoNameList() {
        List<String> names = new ArrayList<String>();
        String name = getString("five_star_address_bar_video_download_name_list", "");
        try {
            if (!name.isEmpty()) {
                JSONArray array = new JSONArray(name);
                for (int i = 0; i < array.length(); i++) {
                    names.add(array.getString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return names;
    }

    //用来记录添加的本次视频下载名字
    public void addAddressBarVideoName(String name) {
        if (name != null) {
            List<String> nameList = getAddressBarVideoNameList();
            // Unlike addVideoDownloadName, duplicates are appended again, so the same name can be
            // tracked twice.
            nameList.add(name);
            setAddressBarVideoDownloadNameList(new JSONArray(nameList).toString());
        }
    }

    //用来记录视频下载用户点击的那几个按钮
    public int getFiveStarDialogClickButton() {
        return getInt("five_star_dialog_click_button", 0);
    }

    //用来记录是否有视频下载
    public void setAddressBarVideoDownload(boolean value) {
        putBoolean("five_star_is_address_bar_video_download", value);
    }

    public boolean isAddressBarVideoDownload() {
        return getBoolean("five_star_is_address_bar_video_download", false);
    }

    public void setAddressBarVideoDownloadTimes(int value) {
        putInt("five_star_address_bar_video_download_times", value);
    }

    public int getAddressBarVideoDownloadTimes() {
        return getInt("five_star_address_bar_video_download_times",0);
    }

    /**
     * Only replaces when oldName is tracked. The first match is removed and newName goes to the
     * end, so ["a","b"] with "a" replaced by "c" becomes ["b","c"].
     */
    public void replaceAddressBarVideoName(String oldName, String newName) {
        if (oldName != null && newName != null) {
            List<String> nameList = getAddressBarVideoNameList();
            if (nameList.remove(oldName)) {
                nameList.add(newName);
                setAddressBarVideoDownloadNameList(new JSONArray(nameList).toString());
            }
        }
    }

    // Counts the download as finished when the name was still tracked.
    public void removeAddressBarVideoName(String name) {
        // Nothing changes unless CommonPrefs says a download prompt is needed; CommonPrefs gets
        // the static appContext set by getInstance.
        if (name != null && CommonPrefs.getInstance(appContext).isDownloadPromptNeeded()) {
            List<String> nameList = getAddressBarVideoNameList();
            if (nameList.remove(name)) {
                // Only a name actually removed bumps the counter, so removing an untracked or
                // already removed name leaves the count alone.
                setAddressBarVideoDownloadTimes(getAddressBarVideoDownloadTimes() + 1);
                setAddressBarVideoDownloadNameList(new JSONArray(nameList).toString());
            }
        }
    }

    public boolean isAdvSettingLocal() {
        return getBoolean("adv_setting_local", true);
    }

    public void setAdvSettingLocal(boolean value) {
        putBoolean("adv_setting_local", value);
    }

    public boolean isHideAdSwitchInHomePage() {
        return getBoolean("hide_ad_switch_in_home_page_setting_since_52200", false);
    }

    public void setHideAdSwitchInHomePage(boolean value) {
        putBoolean("hide_ad_switch_in_home_page_setting_since_52200", value);
    }

    /**
     * store and get splash_H5_promoted list
     */
    public String getSplashH5Promoted() {
        return getString("cm_family_splash_h5_promoted_list");
    }

    /**
     * Appends with a leading comma even on the first call, because an unset list reads as an empty
     * string: "a" then "b" gives ",a,b". Duplicates are not checked.
     */
    public void appendSplashH5Promoted(String name) {
        putString("cm_family_splash_h5_promoted_list", getSplashH5Promoted() + "," + name);
    }

    public void setPolicyGdprEnable(boolean value) {
        putBoolean("policy_gdpr_enable", value);
    }

    public boolean isPolicyGdprEnable() {
        return getBoolean("policy_gdpr_enable", false);
    }

    public void setPolicyGdprRequired(boolean required) {
        putBoolean("policy_gdpr_required", required);
    }

    public boolean isPolicyGdprRequired() {
        return getBoolean("policy_gdpr_required", false);
    }

    /**
     * Reads the stored count, which defaults to 0, and writes it back plus one, so the first call
     * stores 1.
     */
    public void incrementPolicyGdprEnableCount() {
        int count = getPolicyGdprEnableCount() + 1;
        putInt("policy_gdpr_enable_count", count);
    }

    public int getPolicyGdprEnableCount() {
        return getInt("policy_gdpr_enable_count", 0);
    }

    /**
     * 如果上次是正常退出的，这一项设为true，否则设为false
     */
    public void setAppNormalExit(boolean normalExit) {
        putBoolean("app_normal_exit", normalExit);
    }

    /**
     * 如果上次是正常退出的，这一项为true，否则false。默认为正常退出
     */
    public boolean isAppNormalExit() {
        return getBoolean("app_normal_exit", true);
    }

    public void setWatchdogVersion(int version) {
        putInt("watchdog_version", version);
    }

    public int getWatchdogVersion (){
        return getInt("watchdog_version", 0);
    }

}
