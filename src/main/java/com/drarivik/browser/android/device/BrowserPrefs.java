/*
 * Stores browser settings under string keys. In the browser process it uses a private
 * SharedPreferences file named after the package, and in any other process it goes through
 * ConfigProvider. One instance is created lazily through Holder from the application context
 * captured by the getInstance call that first reaches it. Typed get and put helpers choose the
 * store on each call, and named accessors wrap them with fixed keys and defaults. Video name lists
 * are stored as JSON array strings, parsed into a list and rewritten in full on each change.
 */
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

public class BrowserPrefs
{
  /**
   * Reassigned by every getInstance call, and read by Holder and by removeFiveStarVideoName.
   */
  static Context appContext = null;
  private SharedPreferences prefs = null;
  private String prefsName = null;
  
  BrowserPrefs(Context context)
  {
    // Outside the browser process prefs stays null, and every accessor then goes through
    // ConfigProvider instead of getPrefs.
    if (ProcessUtil.isBrowserProcess())
    {
      // For example, a package named a.b gives the file name a.b_preferences.
      this.prefsName = (context.getPackageName() + "_preferences");
      // Context order is: the application, then the given context, then the service. The first
      // non-null one is used, in private mode.
      if (KApplication.getInstance() != null)
      {
        this.prefs = KApplication.getInstance().getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        return;
      }
      if (context != null)
      {
        this.prefs = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
        return;
      }
      // When all three contexts are null, prefs stays null.
      if (KBrowserService.getInstance() != null) {
        this.prefs = KBrowserService.getInstance().getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);
      }
    }
  }
  
  private SharedPreferences getPrefs()
  {
    ProcessUtil.checkServiceProcess();
    return this.prefs;
  }
  
  public static BrowserPrefs getInstance(Context context)
  {
    // A null context falls back to KApplication's instance, and only the application context is
    // kept.
    appContext = (context == null ? KApplication.getInstance() : context).getApplicationContext();
    return Holder.instance;
  }
  
  public void addCmFamilySplashH5Promoted(String name)
  {
    // Appends a comma and the name with no duplicate check. From the empty default, adding a and
    // then b stores ",a,b", so the value starts with a comma.
    putString("cm_family_splash_h5_promoted_list", getCmFamilySplashH5PromotedList() + "," + name);
  }
  
  public void addFiveStarVideoName(String name)
  {
    // A null name is ignored. Duplicates are kept, unlike addVideoDownloadName.
    if (name != null)
    {
      List<String> names = getFiveStarVideoNameList();
      names.add(name);
      setFiveStarVideoNameList(new JSONArray(names).toString());
    }
  }
  
  public void addVideoDownloadName(String name)
  {
    if (name != null)
    {
      List<String> names = getVideoDownloadNames();
      // Skips names already in the list, so the stored array never gains a duplicate through this
      // method.
      if (!names.contains(name))
      {
        names.add(name);
        setVideoDownloadNameList(new JSONArray(names).toString());
      }
    }
  }
  
  /**
   * The typed getters check the process on each call, so the same key is read from
   * SharedPreferences or ConfigProvider depending on the caller's process.
   */
  public boolean getBoolean(String key, boolean def)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getBoolean(key, def) : ConfigProvider.getBoolean(key, def);
  }
  
  public String getCmFamilySplashH5PromotedList()
  {
    return getString("cm_family_splash_h5_promoted_list", "");
  }
  
  public long getLong(String key, long def)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getLong(key, def) : ConfigProvider.getLong(key, def);
  }
  
  public int getFiveStarDialogClickButton()
  {
    return getInt("five_star_dialog_click_button", 0);
  }
  
  public List<String> getFiveStarVideoNameList()
  {
    // An empty stored value gives an empty list. A malformed string throws before any name is
    // added, so it is printed and an empty list is returned.
    List<String> names = new ArrayList<>();
    String json = getString("five_star_address_bar_video_download_name_list", "");
    try
    {
      if (!json.isEmpty())
      {
        JSONArray array = new JSONArray(json);
        int i = 0;
        while (i < array.length())
        {
          names.add(array.getString(i));
          i += 1;
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return names;
  }
  
  public int getFiveStarVideoDownloadTimes()
  {
    return getInt("five_star_address_bar_video_download_times", 0);
  }
  
  /**
   * Same value as getDownloadFilePath, and empty when unset.
   */
  public String getDownloadPath()
  {
    return getDownloadFilePath();
  }
  
  public String getDownloadFilePath()
  {
    return getString("download_file_path", "");
  }
  
  public int getDownloadTaskThreadNumber()
  {
    // Defaults to 3 when unset.
    return getInt("download_task_thread_number", 3);
  }
  
  public int getCopyToOpenDuration()
  {
    return getInt("copy_to_open_duration", 5000);
  }
  
  public float getFloat(String key, float def)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getFloat(key, def) : ConfigProvider.getFloat(key, def);
  }
  
  public int getInt(String key, int def)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getInt(key, def) : ConfigProvider.getInt(key, def);
  }
  
  public int getPolicyGdprEnableCount()
  {
    return getInt("policy_gdpr_enable_count", 0);
  }
  
  public String getString(String key)
  {
    return getString(key, "");
  }
  
  public String getString(String key, String def)
  {
    return ProcessUtil.isBrowserProcess() ? getPrefs().getString(key, def) : ConfigProvider.getString(key, def);
  }
  
  public int getWatchdogVersion()
  {
    return getInt("watchdog_version", 0);
  }
  
  public String getVideoDownloadNameList()
  {
    return getString("video_download_name_list", "");
  }
  
  public List<String> getVideoDownloadNames()
  {
    List<String> names = new ArrayList<>();
    String json = getVideoDownloadNameList();
    try
    {
      if (!json.isEmpty())
      {
        JSONArray array = new JSONArray(json);
        int i = 0;
        while (i < array.length())
        {
          names.add(array.getString(i));
          i += 1;
        }
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return names;
  }
  
  public void incrementPolicyGdprEnableCount()
  {
    // An unset count reads as 0, so the first call stores 1.
    putInt("policy_gdpr_enable_count", getPolicyGdprEnableCount() + 1);
  }
  
  public boolean isAdvSettingLocal()
  {
    return getBoolean("adv_setting_local", true);
  }
  
  public boolean isAppNormalExit()
  {
    return getBoolean("app_normal_exit", true);
  }
  
  public boolean isAppQuit()
  {
    return getBoolean(LockPatternSettings.prefixKey("is_app_quit"), false);
  }
  
  public boolean isCopyToOpen()
  {
    return getBoolean("copy_to_open", true);
  }
  
  public boolean isDownloadsProtection()
  {
    return getBoolean("downloads_protection", true);
  }
  
  /**
   * The key is "ext_" plus the id, so id abc reads ext_abc, which counts as disabled when unset.
   */
  public boolean isExtEnabled(String id)
  {
    return getBoolean("ext_" + id, false);
  }
  
  public boolean isFiveStarVideoDownload()
  {
    return getBoolean("five_star_is_address_bar_video_download", false);
  }
  
  public boolean isHideAdSwitchInHomePage()
  {
    return getBoolean("hide_ad_switch_in_home_page_setting_since_52200", false);
  }
  
  public boolean isLocked(boolean prefixed)
  {
    // The prefixed flag chooses between the key built by LockPatternSettings.prefixKey and the
    // plain is_locked key.
    return prefixed ? getBoolean(LockPatternSettings.prefixKey("is_locked"), false) : getBoolean("is_locked", false);
  }
  
  public boolean isLockPattern()
  {
    return getBoolean("lock_pattern", false);
  }
  
  public boolean isPolicyGdprEnable()
  {
    return getBoolean("policy_gdpr_enable", false);
  }
  
  public boolean isPolicyGdprRequired()
  {
    return getBoolean("policy_gdpr_required", false);
  }
  
  public boolean isScreenOff()
  {
    return getBoolean(LockPatternSettings.prefixKey("is_screen_off"), false);
  }
  
  public boolean isToolbarMenuHasRemind()
  {
    return getBoolean("toolbar_menu_has_remind", false);
  }
  
  public boolean isWifiDownloadOnly()
  {
    // Defaults to on when unset, like copy_to_open and downloads_protection.
    return getBoolean("wifi_download_only", true);
  }
  
  public boolean removeVideoDownloadName(String name)
  {
    // Returns true only when this removal left the list empty. An absent name, or a list with
    // other names left, returns false. Removing a from [a] returns true, and from [a, b] returns
    // false.
    boolean removedLast = false;
    List<String> names = getVideoDownloadNames();
    // List.remove drops only the first match, and nothing is written when the name is absent.
    if (names.remove(name))
    {
      setVideoDownloadNameList(new JSONArray(names).toString());
      if (names.isEmpty()) {
        removedLast = true;
      }
    }
    return removedLast;
  }
  
  // Lazily creates the instance from the context set by getInstance.
  private static class Holder
  {
    /**
     * Created once, when the holder class is first used, so later changes to appContext never
     * reach the instance's stored preferences.
     */
    static final BrowserPrefs instance = new BrowserPrefs(BrowserPrefs.appContext);
  }
  
  /**
   * The put helpers edit and apply through PrefsCompat.EditorCompat in the browser process, and
   * write through ConfigProvider elsewhere.
   */
  public void putBoolean(String key, boolean value)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putBoolean(key, value);
      PrefsCompat.EditorCompat.apply(editor);
      return;
    }
    ConfigProvider.putBoolean(key, value);
  }
  
  public void putFloat(String key, float value)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putFloat(key, value);
      PrefsCompat.EditorCompat.apply(editor);
      return;
    }
    ConfigProvider.putFloat(key, value);
  }
  
  public void putInt(String key, int value)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putInt(key, value);
      PrefsCompat.EditorCompat.apply(editor);
      return;
    }
    ConfigProvider.putInt(key, value);
  }
  
  public void putLong(String key, long value)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putLong(key, value);
      PrefsCompat.EditorCompat.apply(editor);
      return;
    }
    ConfigProvider.putLong(key, value);
  }
  
  public void putString(String key, String value)
  {
    if (ProcessUtil.isBrowserProcess())
    {
      SharedPreferences.Editor editor = getPrefs().edit();
      editor.putString(key, value);
      PrefsCompat.EditorCompat.apply(editor);
      return;
    }
    ConfigProvider.putString(key, value);
  }
  
  public void replaceFiveStarVideoName(String oldName, String newName)
  {
    if ((oldName != null) && (newName != null))
    {
      List<String> names = getFiveStarVideoNameList();
      // The new name goes to the end of the list, not to the old position: replacing a with c in
      // [a, b] stores [b, c]. Nothing is written when the old name is absent.
      if (names.remove(oldName))
      {
        names.add(newName);
        setFiveStarVideoNameList(new JSONArray(names).toString());
      }
    }
  }
  
  public void removeFiveStarVideoName(String name)
  {
    // Removal only happens while CommonPrefs reports that a download prompt is needed.
    if ((name != null) && (CommonPrefs.getInstance(appContext).isDownloadPromptNeeded()))
    {
      List<String> names = getFiveStarVideoNameList();
      if (names.remove(name))
      {
        // Each successful removal adds one to the download counter, which is written before the
        // shortened list.
        setFiveStarVideoDownloadTimes(getFiveStarVideoDownloadTimes() + 1);
        setFiveStarVideoNameList(new JSONArray(names).toString());
      }
    }
  }
  
  public void setAdvSettingLocal(boolean value)
  {
    putBoolean("adv_setting_local", value);
  }
  
  public void setAppNormalExit(boolean value)
  {
    putBoolean("app_normal_exit", value);
  }
  
  public void setAppQuit(boolean quit, boolean prefixed)
  {
    // The prefixed flag chooses the LockPatternSettings key or the plain is_app_quit key.
    if (prefixed)
    {
      putBoolean(LockPatternSettings.prefixKey("is_app_quit"), quit);
      return;
    }
    putBoolean("is_app_quit", quit);
  }
  
  public void setCopyToOpen(boolean value)
  {
    putBoolean("copy_to_open", value);
  }
  
  public void setDownloadFilePath(String path)
  {
    putString("download_file_path", path);
  }
  
  public void setDownloadTaskThreadNumber(int count)
  {
    putInt("download_task_thread_number", count);
  }
  
  public void setDownloadsProtection(boolean value)
  {
    putBoolean("downloads_protection", value);
  }
  
  public void setExtDisabled(String id)
  {
    // Stores false rather than removing the key, which reads the same as unset because
    // isExtEnabled defaults to false.
    putBoolean("ext_" + id, false);
  }
  
  public void setExtEnabled(String id)
  {
    putBoolean("ext_" + id, true);
  }
  
  public void setFiveStarVideoDownload(boolean value)
  {
    putBoolean("five_star_is_address_bar_video_download", value);
  }
  
  public void setFiveStarVideoDownloadTimes(int times)
  {
    putInt("five_star_address_bar_video_download_times", times);
  }
  
  public void setFiveStarVideoNameList(String json)
  {
    putString("five_star_address_bar_video_download_name_list", json);
  }
  
  public void setHideAdSwitchInHomePage(boolean value)
  {
    putBoolean("hide_ad_switch_in_home_page_setting_since_52200", value);
  }
  
  public void setLocked(boolean value)
  {
    putBoolean(LockPatternSettings.prefixKey("is_locked"), value);
  }
  
  public void setLockPattern(boolean value)
  {
    putBoolean("lock_pattern", value);
  }
  
  public void setPolicyGdprEnable(boolean value)
  {
    putBoolean("policy_gdpr_enable", value);
  }
  
  public void setPolicyGdprRequired(boolean value)
  {
    putBoolean("policy_gdpr_required", value);
  }
  
  public void setScreenOff(boolean screenOff, boolean prefixed)
  {
    // Like setAppQuit, the flag chooses between the prefixed and the plain is_screen_off key.
    if (prefixed)
    {
      putBoolean(LockPatternSettings.prefixKey("is_screen_off"), screenOff);
      return;
    }
    putBoolean("is_screen_off", screenOff);
  }
  
  public void setString(String key, String value)
  {
    // Same as putString, including the per-process choice of store.
    putString(key, value);
  }
  
  public void setToolbarMenuHasRemind(boolean value)
  {
    putBoolean("toolbar_menu_has_remind", value);
  }
  
  /**
   * Stores the string as given. The list readers turn a malformed value into an empty list.
   */
  public void setVideoDownloadNameList(String json)
  {
    putString("video_download_name_list", json);
  }
  
  public void setWatchdogVersion(int version)
  {
    putInt("watchdog_version", version);
  }
  
  public void setWifiDownloadOnly(boolean value)
  {
    putBoolean("wifi_download_only", value);
  }

  public boolean isLowDataMode()
  {
    // Defaults to off when unset.
    return getBoolean("low_data_mode", false);
  }

  public void setLowDataMode(boolean value)
  {
    putBoolean("low_data_mode", value);
  }
}
