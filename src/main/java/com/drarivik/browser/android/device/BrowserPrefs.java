package com.drarivik.browser.android.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.support.PrefsCompat;
import com.drarivik.app_lock.lockpattern.LockPatternSettings;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.android.provider.ConfigProvider;
import com.drarivik.browser.utils.CommonPrefs;

import java.util.ArrayList;
import java.util.List;

import ks.cm.antivirus.async.util.ProcessUtil;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Preference access that works in any process. In the browser process it reads and writes
 * SharedPreferences directly; elsewhere every call goes to ConfigProvider.
 */
public class BrowserPrefs
{
  static Context appContext = null;
  private SharedPreferences prefs = null;
  private String prefsName = null;
  
  /**
   * Only in the browser process is prefs set; in any other process it stays null, and getPrefs is
   * used only on browser-process paths.
   */
  BrowserPrefs(Context paramContext)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      // The file name is the package name plus "_preferences", e.g. "com.example_preferences".
      this.prefsName = (paramContext.getPackageName() + "_preferences");
      // Context order is: the application, then the given context, then the service. The first
      // non-null one is used, in private mode (0).
      if (KApplication.getInstance() != null)
      {
        this.prefs = KApplication.getInstance().getSharedPreferences(this.prefsName, 0);
        return;
      }
      if (paramContext != null)
      {
        this.prefs = paramContext.getSharedPreferences(this.prefsName, 0);
        return;
      }
      if (KBrowserService.getInstance() != null) {
        this.prefs = KBrowserService.getInstance().getSharedPreferences(this.prefsName, 0);
      }
    }
  }
  
  private SharedPreferences getPrefs()
  {
    // Guards against reading the field, which may be null, from another process.
    ProcessUtil.checkServiceProcess();
    return this.prefs;
  }
  
  /**
   * appContext is reset on every call, but Holder builds the instance only once, so only the
   * context from the first call takes effect. A null argument falls back to the application.
   */
  public static BrowserPrefs getInstance(Context paramContext)
  {
    appContext = (paramContext == null ? KApplication.getInstance() : paramContext).getApplicationContext();
    return Holder.instance;
  }
  
  public void addCmFamilySplashH5Promoted(String paramString)
  {
    // Appends without a duplicate check. Starting from "", adding "a" then "b" stores ",a,b".
    putString("cm_family_splash_h5_promoted_list", getCmFamilySplashH5PromotedList() + "," + paramString);
  }
  
  public void addFiveStarVideoName(String paramString)
  {
    // A null name is ignored. Duplicates are kept, unlike addVideoDownloadName.
    if (paramString != null)
    {
      List<String> localList = getFiveStarVideoNameList();
      localList.add(paramString);
      setFiveStarVideoNameList(new JSONArray(localList).toString());
    }
  }
  
  public void addVideoDownloadName(String paramString)
  {
    if (paramString != null)
    {
      List<String> localList = getVideoDownloadNames();
      // Stores each name at most once.
      if (!localList.contains(paramString))
      {
        localList.add(paramString);
        setVideoDownloadNameList(new JSONArray(localList).toString());
      }
    }
  }
  
  public boolean getBoolean2(String paramString, boolean paramBoolean)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getBoolean(paramString, paramBoolean) : ConfigProvider.getBoolean(paramString, paramBoolean);
  }
  
  public String getCmFamilySplashH5PromotedList()
  {
    return getString3("cm_family_splash_h5_promoted_list", "");
  }
  
  public long getLong2(String paramString, long paramLong)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getLong(paramString, paramLong) : ConfigProvider.getLong(paramString, paramLong);
  }
  
  public int getFiveStarDialogClickButton()
  {
    return getInt2("five_star_dialog_click_button", 0);
  }
  
  /**
   * Stored under the address-bar download key. Returns a new list, empty when nothing is stored.
   */
  public List<String> getFiveStarVideoNameList()
  {
    List<String> localArrayList = new ArrayList<>();
    String str = getString3("five_star_address_bar_video_download_name_list", "");
    try
    {
      if (!str.isEmpty())
      {
        JSONArray localJSONArray = new JSONArray(str);
        int i = 0;
        while (i < localJSONArray.length())
        {
          localArrayList.add(localJSONArray.getString(i));
          i += 1;
        }
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return localArrayList;
  }
  
  public int getFiveStarVideoDownloadTimes()
  {
    return getInt2("five_star_address_bar_video_download_times", 0);
  }
  
  public String getDownloadPath()
  {
    return getDownloadFilePath();
  }
  
  public String getDownloadFilePath()
  {
    return getString3("download_file_path", "");
  }
  
  public int getDownloadTaskThreadNumber()
  {
    return getInt2("download_task_thread_number", 3);
  }
  
  public int getCopyToOpenDuration()
  {
    return getInt2("copy_to_open_duration", 5000);
  }
  
  public float getFloat2(String paramString, float paramFloat)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getFloat(paramString, paramFloat) : ConfigProvider.getFloat(paramString, paramFloat);
  }
  
  public int getInt2(String paramString, int paramInt)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getInt(paramString, paramInt) : ConfigProvider.getInt(paramString, paramInt);
  }
  
  public int getPolicyGdprEnableCount()
  {
    return getInt2("policy_gdpr_enable_count", 0);
  }
  
  public String getString2(String paramString)
  {
    return getString3(paramString, "");
  }
  
  public String getString3(String paramString1, String paramString2)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getString(paramString1, paramString2) : ConfigProvider.getString(paramString1, paramString2);
  }
  
  public int getWatchdogVersion()
  {
    return getInt2("watchdog_version", 0);
  }
  
  public String getVideoDownloadNameList()
  {
    return getString3("video_download_name_list", "");
  }
  
  /**
   * Returns a new list that callers may change; changes are saved only through
   * setVideoDownloadNameList.
   */
  public List<String> getVideoDownloadNames()
  {
    List<String> localArrayList = new ArrayList<>();
    String str = getVideoDownloadNameList();
    try
    {
      if (!str.isEmpty())
      {
        JSONArray localJSONArray = new JSONArray(str);
        int i = 0;
        while (i < localJSONArray.length())
        {
          localArrayList.add(localJSONArray.getString(i));
          i += 1;
        }
      }
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
    return localArrayList;
  }
  
  public void incrementPolicyGdprEnableCount()
  {
    // Read then write; the count starts from a default of 0.
    putInt("policy_gdpr_enable_count", getPolicyGdprEnableCount() + 1);
  }
  
  public boolean isAdvSettingLocal()
  {
    return getBoolean2("adv_setting_local", true);
  }
  
  public boolean isAppNormalExit()
  {
    return getBoolean2("app_normal_exit", true);
  }
  
  public boolean isAppQuit()
  {
    return getBoolean2(LockPatternSettings.prefixKey("is_app_quit"), false);
  }
  
  public boolean isCopyToOpen()
  {
    return getBoolean2("copy_to_open", true);
  }
  
  public boolean isDownloadsProtection()
  {
    return getBoolean2("downloads_protection", true);
  }
  
  public boolean isExtEnabled(String paramString)
  {
    // Every extension flag is stored under "ext_" plus its name, e.g. "ext_foo", and defaults to
    // off.
    return getBoolean2("ext_" + paramString, false);
  }
  
  public boolean isFiveStarVideoDownload()
  {
    return getBoolean2("five_star_is_address_bar_video_download", false);
  }
  
  public boolean isHideAdSwitchInHomePage()
  {
    return getBoolean2("hide_ad_switch_in_home_page_setting_since_52200", false);
  }
  
  /**
   * true reads the key with LockPatternSettings.prefixKey applied; false reads the plain
   * "is_locked" key.
   */
  public boolean isLocked(boolean paramBoolean)
  {
    return paramBoolean ? getBoolean2(LockPatternSettings.prefixKey("is_locked"), false) : getBoolean2("is_locked", false);
  }
  
  public boolean isLockPattern()
  {
    return getBoolean2("lock_pattern", false);
  }
  
  public boolean isPolicyGdprEnable()
  {
    return getBoolean2("policy_gdpr_enable", false);
  }
  
  public boolean isPolicyGdprRequired()
  {
    return getBoolean2("policy_gdpr_required", false);
  }
  
  public boolean isScreenOff()
  {
    return getBoolean2(LockPatternSettings.prefixKey("is_screen_off"), false);
  }
  
  public boolean isToolbarMenuHasRemind()
  {
    return getBoolean2("toolbar_menu_has_remind", false);
  }
  
  public boolean isWifiDownloadOnly()
  {
    return getBoolean2("wifi_download_only", true);
  }
  
  /**
   * Returns true only when the name was present and its removal left the list empty; otherwise
   * false.
   */
  public boolean removeVideoDownloadName(String paramString)
  {
    boolean bool = false;
    List<String> localList = getVideoDownloadNames();
    // The list is saved only if something was removed.
    if (localList.remove(paramString))
    {
      setVideoDownloadNameList(new JSONArray(localList).toString());
      if (localList.isEmpty()) {
        bool = true;
      }
    }
    return bool;
  }
  
  // Lazily creates the instance from the context set by getInstance.
  private static class Holder
  {
    static final BrowserPrefs instance = new BrowserPrefs(BrowserPrefs.appContext);
  }
  
  /**
   * In the browser process the edit is committed through PrefsCompat; otherwise it is sent to
   * ConfigProvider.
   */
  public void putBoolean(String paramString, boolean paramBoolean)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor localEditor = getPrefs().edit();
      localEditor.putBoolean(paramString, paramBoolean);
      PrefsCompat.EditorCompat.apply(localEditor);
      return;
    }
    ConfigProvider.putBoolean(paramString, paramBoolean);
  }
  
  public void putFloat(String paramString, float paramFloat)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor localEditor = getPrefs().edit();
      localEditor.putFloat(paramString, paramFloat);
      PrefsCompat.EditorCompat.apply(localEditor);
      return;
    }
    ConfigProvider.putFloat(paramString, paramFloat);
  }
  
  public void putInt(String paramString, int paramInt)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor localEditor = getPrefs().edit();
      localEditor.putInt(paramString, paramInt);
      PrefsCompat.EditorCompat.apply(localEditor);
      return;
    }
    ConfigProvider.putInt(paramString, paramInt);
  }
  
  public void putLong(String paramString, long paramLong)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor localEditor = getPrefs().edit();
      localEditor.putLong(paramString, paramLong);
      PrefsCompat.EditorCompat.apply(localEditor);
      return;
    }
    ConfigProvider.putLong(paramString, paramLong);
  }
  
  public void putString(String paramString1, String paramString2)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor localEditor = getPrefs().edit();
      localEditor.putString(paramString1, paramString2);
      PrefsCompat.EditorCompat.apply(localEditor);
      return;
    }
    ConfigProvider.putString(paramString1, paramString2);
  }
  
  /**
   * Works only when both names are non-null and the old one is present. The new name goes at the
   * end of the list, not into the old name's place.
   */
  public void replaceFiveStarVideoName(String paramString1, String paramString2)
  {
    if ((paramString1 != null) && (paramString2 != null))
    {
      List<String> localList = getFiveStarVideoNameList();
      if (localList.remove(paramString1))
      {
        localList.add(paramString2);
        setFiveStarVideoNameList(new JSONArray(localList).toString());
      }
    }
  }
  
  /**
   * Acts only while CommonPrefs says a download prompt is needed. Each successful removal adds one
   * to the download-times counter.
   */
  public void removeFiveStarVideoName(String paramString)
  {
    if ((paramString != null) && (CommonPrefs.getInstance(appContext).isDownloadPromptNeeded()))
    {
      List<String> localList = getFiveStarVideoNameList();
      if (localList.remove(paramString))
      {
        setFiveStarVideoDownloadTimes(getFiveStarVideoDownloadTimes() + 1);
        setFiveStarVideoNameList(new JSONArray(localList).toString());
      }
    }
  }
  
  public void setAdvSettingLocal(boolean paramBoolean)
  {
    putBoolean("adv_setting_local", paramBoolean);
  }
  
  public void setAppNormalExit(boolean paramBoolean)
  {
    putBoolean("app_normal_exit", paramBoolean);
  }
  
  /**
   * The second flag picks the prefixed key (true) or the plain "is_app_quit" key (false).
   * isAppQuit reads only the prefixed key.
   */
  public void setAppQuit(boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramBoolean2)
    {
      putBoolean(LockPatternSettings.prefixKey("is_app_quit"), paramBoolean1);
      return;
    }
    putBoolean("is_app_quit", paramBoolean1);
  }
  
  public void setCopyToOpen(boolean paramBoolean)
  {
    putBoolean("copy_to_open", paramBoolean);
  }
  
  public void setDownloadFilePath(String paramString)
  {
    putString("download_file_path", paramString);
  }
  
  public void setDownloadTaskThreadNumber(int paramInt)
  {
    putInt("download_task_thread_number", paramInt);
  }
  
  public void setDownloadsProtection(boolean paramBoolean)
  {
    putBoolean("downloads_protection", paramBoolean);
  }
  
  public void setExtDisabled(String paramString)
  {
    putBoolean("ext_" + paramString, false);
  }
  
  public void setExtEnabled(String paramString)
  {
    putBoolean("ext_" + paramString, true);
  }
  
  public void setFiveStarVideoDownload(boolean paramBoolean)
  {
    putBoolean("five_star_is_address_bar_video_download", paramBoolean);
  }
  
  public void setFiveStarVideoDownloadTimes(int paramInt)
  {
    putInt("five_star_address_bar_video_download_times", paramInt);
  }
  
  public void setFiveStarVideoNameList(String paramString)
  {
    putString("five_star_address_bar_video_download_name_list", paramString);
  }
  
  public void setHideAdSwitchInHomePage(boolean paramBoolean)
  {
    putBoolean("hide_ad_switch_in_home_page_setting_since_52200", paramBoolean);
  }
  
  /**
   * Writes only the prefixed key; isLocked(false) reads the plain key, which this method never
   * sets.
   */
  public void setLocked(boolean paramBoolean)
  {
    putBoolean(LockPatternSettings.prefixKey("is_locked"), paramBoolean);
  }
  
  public void setLockPattern(boolean paramBoolean)
  {
    putBoolean("lock_pattern", paramBoolean);
  }
  
  public void setPolicyGdprEnable(boolean paramBoolean)
  {
    putBoolean("policy_gdpr_enable", paramBoolean);
  }
  
  public void setPolicyGdprRequired(boolean paramBoolean)
  {
    putBoolean("policy_gdpr_required", paramBoolean);
  }
  
  /**
   * Same key choice as setAppQuit; isScreenOff reads only the prefixed key.
   */
  public void setScreenOff(boolean paramBoolean1, boolean paramBoolean2)
  {
    if (paramBoolean2)
    {
      putBoolean(LockPatternSettings.prefixKey("is_screen_off"), paramBoolean1);
      return;
    }
    putBoolean("is_screen_off", paramBoolean1);
  }
  
  public void setString(String paramString1, String paramString2)
  {
    putString(paramString1, paramString2);
  }
  
  public void setToolbarMenuHasRemind(boolean paramBoolean)
  {
    putBoolean("toolbar_menu_has_remind", paramBoolean);
  }
  
  public void setVideoDownloadNameList(String paramString)
  {
    putString("video_download_name_list", paramString);
  }
  
  public void setWatchdogVersion(int paramInt)
  {
    putInt("watchdog_version", paramInt);
  }
  
  public void setWifiDownloadOnly(boolean paramBoolean)
  {
    putBoolean("wifi_download_only", paramBoolean);
  }

  public boolean isLowDataMode()
  {
    return getBoolean2("low_data_mode", false);
  }

  public void setLowDataMode(boolean paramBoolean)
  {
    putBoolean("low_data_mode", paramBoolean);
  }
}
