/*
 * Persists browser settings, counters and timestamps in one private SharedPreferences file through
 * a lazily created process-wide instance. Typed get and put wrappers sit under many per-feature
 * accessors, each binding a fixed key and default. For the rating and Facebook dialogs, a Scene
 * value is routed through switch statements to per-scene usage counters, show counts and show
 * times, and shouldShowScene weighs these against thresholds from BrowserConfig. A few methods
 * keep their own time windows or throttles. The new-extension flag lives in BrowserPrefs, not in
 * this file.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.ui.smart.widget.SmartDialogFactory;
import com.drarivik.browser.ui.smart.widget.SmartDialogFactory.Scene;

import java.util.Arrays;
import java.util.List;

/**
 * Key-value store over the "common_pref" SharedPreferences file, shared as one instance for the
 * whole process. Every getter returns the given default when its key is absent. Setters that go
 * through putInt, putBoolean, putLong or putString write with apply(), so later reads in this
 * process see the new value at once while the disk write finishes later. The setters that call
 * commit() directly write on the calling thread.
 */
public class CommonPrefs {
	/**
	 * Opened once in the constructor from the application context, so it outlives any Activity
	 * that asks for the instance.
	 */
	private final SharedPreferences prefs;
	/**
	 * Created on the first getInstance call; because that method is synchronized, two threads
	 * cannot build two wrappers.
	 */
	private static CommonPrefs instance;

	private CommonPrefs(Context cotext) {

		// The file is opened from KApplication's application context whatever context is passed
		// in, so the wrapper keeps no reference to a caller's Activity.
		prefs = KApplication.getInstance().getApplicationContext()
				.getSharedPreferences("common_pref", Context.MODE_PRIVATE);
	}

	/**
	 * Lazy, synchronized singleton access: the first call creates the wrapper and every later call
	 * returns the same one.
	 */
	public static synchronized CommonPrefs getInstance(Context cotext) {
		if (instance == null) {
			instance = new CommonPrefs(KApplication.getInstance());
		}
		return instance;
	}

	public void putInt(final String key, final int value) {
		// apply() updates the in-memory map at once and writes to disk in the background, so a get
		// right after this put already sees the new value.
		prefs.edit().putInt(key, value).apply();
	}

	/**
	 * Reading a key that was stored under another type throws ClassCastException from
	 * SharedPreferences rather than returning the default.
	 */
	public int getInt(final String key, final int defValue) {
		return prefs.getInt(key, defValue);
	}

	public void putBoolean(final String key, final boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	public boolean getBoolean(final String key, final boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putLong(final String key, final long value) {
		prefs.edit().putLong(key, value).apply();
	}

	public long getLong(final String key, final long defValue) {
		return prefs.getLong(key, defValue);
	}

	public void putString(String key, String value) {
		// Passing null as the value makes SharedPreferences remove the key, so getString then
		// returns its default.
		prefs.edit().putString(key, value).apply();
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/**
	 * Compares the version saved under update_data_clear with the running version from EnvInfo.
	 * After an upgrade it returns false until markUpdateDataCleared saves the new version.
	 */
	public boolean isUpdateDataCleared() {
		return matchesCurrentVersion("update_data_clear");
	}

	public void markUpdateDataCleared() {
		saveCurrentVersion("update_data_clear");
	}

	private boolean matchesCurrentVersion(String key) {
		// An empty key has nothing to compare, so it counts as a match.
		if (TextUtils.isEmpty(key)) {
			return true;
		}

		final String savedVersion = prefs.getString(key, "");
		return EnvInfo.getVersion().equals(savedVersion);
	}

	private void saveCurrentVersion(String key) {
		if (TextUtils.isEmpty(key) || prefs == null) {
			return;
		}
		// commit() writes synchronously on the caller's thread, unlike the apply()-based putters,
		// so the mark is on disk before this returns.
		prefs.edit().putString(key, EnvInfo.getVersion()).commit();
	}
	

	public void setAskAgainCheck(boolean isChecked) {
		// Goes straight to an editor and commits, so the call blocks until the value is written.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("ask_again_check", isChecked);
		editor.commit();
	}

	/** Whether the reminders of frequently visited sites are on. */
	public boolean isReminderEnabled() {
		// Defaults to true, so reminders stay on until false is stored.
		return prefs.getBoolean("reminder_enabled", true);
	}

	public boolean isAskAgainCheck() {
		return prefs.getBoolean("ask_again_check", false);
	}

	public boolean isCmsPromotionAdded() {
		return prefs.getBoolean("has_added_cms_promotion_in_quickaccess",
				false);
	}

	public void setCmsPromotionAdded(boolean isAdded) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("has_added_cms_promotion_in_quickaccess", isAdded);
		editor.commit();
	}

	public void setNavAppPromotionJsonVer(int ver) {
		putInt("homepage_nav_app_promotion_cloud_json_ver", ver);
	}
	
	public int getNavAppPromotionJsonVer() {
		// Returns -1 until a version has been stored.
		return getInt("homepage_nav_app_promotion_cloud_json_ver",-1);
	}
	
	public void setNavAppPromotionVer(String flag,int ver) {
		// The flag is spliced into the key, so each flag value gets its own version slot and its
		// own -1 default.
		putInt("homepage_nav_app_promotion_cloud_"+flag+"_ver",ver);
	}
	
	public int getNavAppPromotionVer(String flag) {
		return getInt("homepage_nav_app_promotion_cloud_"+flag+"_ver",-1);
	}
	
	public boolean isDownloadDefaultPathInService() {
		return getBoolean("download_default_path_in_service", false);
	}

	public void setDownloadDefaultPathInService() {
		// Only ever sets true; nothing in this class clears this flag.
		putBoolean("download_default_path_in_service", true);
	}
	
	public boolean isCopyToOpenInService() {
		return getBoolean("copy_to_open_in_service", false);
	}

	public void enableCopyToOpenInService() {
		putBoolean("copy_to_open_in_service", true);
	}
	
	public void enableDownloadsProtectionService() {
		putBoolean("downloads_protection_service", true);
	}
	
	public boolean isDownloadsProtectionService() {
		return getBoolean("downloads_protection_service", false);
	}

	/**
	 * Clears the three red-point flags kept here and the new-extension flag kept in BrowserPrefs,
	 * so one reset writes to two preference files.
	 */
	public void resetRedPointState() {
		setNewCmbExtensionArrived(false);
		setRedPointMainMenuClicked(false);
		setRedPointMenuAddExtAppClicked(false);
		
		setRedPointMainMenuReady(false);
	}
	
	public void setFakeDragShownOnce(boolean flag) {
		putBoolean("fake_drag_shown_once", flag);
	}
	
	public boolean isFakeDragShownOnce() {
		return getBoolean("fake_drag_shown_once", false);
	}
	
	public void setRedPointMainMenuReady(boolean flag) {
		putBoolean("red_point_main_menu_ready", flag);
	}
	
	public boolean isRedPointMainMenuReady() {
		return getBoolean("red_point_main_menu_ready", false);
	}
	
	public void setRedPointMainMenuClicked(boolean flag) {
		putBoolean("red_point_main_menu_clicked", flag);
	}
	
	public boolean isRedPointMainMenuClicked() {
		return getBoolean("red_point_main_menu_clicked", false);
	}
	
	public void setRedPointMenuAddExtAppClicked(boolean flag) {
		putBoolean("red_point_menu_add_ext_app_clicked", flag);
	}
	
	public boolean isRedPointMenuAddExtAppClicked() {
		return getBoolean("red_point_menu_add_ext_app_clicked", false);
	}

	public void enableWifiDownloadOnlyService() {
		putBoolean("wifi_download_only_service", true);
	}

	public boolean isWifiDownloadOnlyService() {
		return getBoolean("wifi_download_only_service", false);
	}
	
	public void enableShowHomePageAdOnlyService() {
		putBoolean("show_home_page_ad_only_service", true);
	}

	public boolean isShowHomePageAdOnlyService() {
		return getBoolean("show_home_page_ad_only_service", false);
	}

	public int getFiveStarAdBlockNum() {
		return getInt("five_star_ad_block_num", 0);
	}

	/**
	 * A num of 0 resets the counter, and any other value is added to the stored count. For
	 * example, stored 4 with num 3 gives 7, and a negative num lowers it.
	 */
	public void updateFiveStarAdBlockNum(int num) {
		if (num == 0) {
			putInt("five_star_ad_block_num", num);
		} else {
			putInt("five_star_ad_block_num", getFiveStarAdBlockNum()
					+ num);
		}
	}

	public int getFiveStarPornAdBlockNum() {
		return getInt("five_star_porn_ad_block_num", 0);
	}

	/**
	 * Same reset-or-add rule as the ad-block counter, applied to a separate key.
	 */
	public void updateFiveStarPornAdBlockNum(int num) {
		if (num == 0) {
			putInt("five_star_porn_ad_block_num", num);
		} else {
			putInt("five_star_porn_ad_block_num", getFiveStarPornAdBlockNum()
					+ num);
		}
	}

	public int getFiveStarQuickNavigationUsedNum() {
		return getInt("five_star_quick_navigation_used_num", 0);
	}

	public void incrementFiveStarQuickNavigationUsedNum() {
		putInt("five_star_quick_navigation_used_num", getFiveStarQuickNavigationUsedNum() + 1);
	}

	public int getFiveStarSearchUsedNum() {
		return getInt("five_star_search_used_num", 0);
	}

	/**
	 * Kept only in memory and static, so the 30-second throttle restarts in each new process and
	 * the first search after launch always counts.
	 */
	private static long lastSearchUseTime = 0;

	public void incrementFiveStarSearchUsedNum() {
		long currentTime = System.currentTimeMillis();
		//为避免快速连续使用，两次使用间隔为30s
		if(currentTime -lastSearchUseTime > 30000L){
			putInt("five_star_search_used_num", getFiveStarSearchUsedNum() + 1);
			lastSearchUseTime = System.currentTimeMillis();
		}
	}

	/**
	 * Maps a scene to the usage counter its threshold is checked against. Both ad-block scenes
	 * share one counter. Unlisted scenes, including both download scenes and the group values,
	 * give 0.
	 */
	public int getSceneCount(Scene scene) {
		int count = 0;
		switch (scene) {
			case RATE_TYPE_ADBLOCK:
			case FB_TYPE_ADBLOCK:
				count = getFiveStarAdBlockNum();
				break;
			case RATE_TYPE_PORN_ADBLOCK:
				count = getFiveStarPornAdBlockNum();
				break;
			case RATE_TYPE_QUICK_NAVIGATION:
				count = getFiveStarQuickNavigationUsedNum();
				break;
			case RATE_TYPE_SEARCH:
				count = getFiveStarSearchUsedNum();
				break;
			default:
				break;
		}
		return count;
	}

	/**
	 * Stamps the scene's own show time, then always stamps the shared last-dialog time, even for
	 * scenes the switch does not list.
	 */
	public void recordSceneShown(Scene scene) {
		switch (scene) {
			case RATE_TYPE_ADBLOCK:
				setRateAdBlockShowTime();
				break;
			case FB_TYPE_ADBLOCK:
				setFbAdBlockShowTime();
				break;
			case RATE_TYPE_PORN_ADBLOCK:
				setRatePornShowTime();
				break;
			case RATE_TYPE_QUICK_NAVIGATION:
				setRateQuickShowTime();
				break;
			case RATE_TYPE_SEARCH:
				setRateSearchShowTime();
				break;
			case RATE_TYPE_DOWNLOAD:
				setRateDownloadShowTime();
				break;
			case FB_TYPE_DOWNLOAD:
				setFbDownloadShowTime();
				break;
			default:
				break;
		}
		setLastRateOrFbDialogTime();
	}

	/**
	 * Returns 0 when the scene has never been shown or is not listed in the switch, including the
	 * group values.
	 */
	public long getSceneLastShowTime(Scene scene) {
		long time = 0;
		switch (scene) {
			case RATE_TYPE_ADBLOCK:
				time = getRateAdBlockShowTime();
				break;
			case FB_TYPE_ADBLOCK:
				time = getFbAdBlockShowTime();
				break;
			case RATE_TYPE_PORN_ADBLOCK:
				time = getRatePornShowTime();
				break;
			case RATE_TYPE_QUICK_NAVIGATION:
				time = getRateQuickShowTime();
				break;
			case RATE_TYPE_SEARCH:
				time = getRateSearchShowTime();
				break;
			case RATE_TYPE_DOWNLOAD:
				time = getRateDownloadShowTime();
				break;
			case FB_TYPE_DOWNLOAD:
				time = getFbDownloadShowTime();
				break;
			default:
				break;
		}
		return time;
	}

	/**
	 * Each group value fans the count out to every member scene of its kind. For example,
	 * ALL_FB_SCENES with 0 clears both Facebook show counts.
	 */
	public void setSceneShowCount(int count, Scene scene) {
		switch (scene) {
			case RATE_TYPE_ADBLOCK:
				setRateAdBlockShowCount(count);
				break;
			case FB_TYPE_ADBLOCK:
				setFbAdBlockShowCount(count);
				break;
			case RATE_TYPE_PORN_ADBLOCK:
				setRatePornShowCount(count);
				break;
			case RATE_TYPE_QUICK_NAVIGATION:
				setRateQuickShowCount(count);
				break;
			case RATE_TYPE_SEARCH:
				setRateSearchShowCount(count);
				break;
			case RATE_TYPE_DOWNLOAD:
				setRateDownloadShowCount(count);
				break;
			case FB_TYPE_DOWNLOAD:
				setFbDownloadShowCount(count);
				break;
			case ALL_RATE_SCENES:
				setRateDownloadShowCount(count);
				setRateAdBlockShowCount(count);
				setRatePornShowCount(count);
				setRateQuickShowCount(count);
				setRateSearchShowCount(count);
				break;
			case ALL_FB_SCENES:
				setFbDownloadShowCount(count);
				setFbAdBlockShowCount(count);
				break;
			default:
				break;
		}
	}

	/**
	 * Group values fall to the default branch and read as 0.
	 */
	public int getSceneShowCount(Scene scene) {
		int time = 0;
		switch (scene) {
			case RATE_TYPE_ADBLOCK:
				time = getRateAdBlockShowCount();
				break;
			case FB_TYPE_ADBLOCK:
				time = getFbAdBlockShowCount();
				break;
			case RATE_TYPE_PORN_ADBLOCK:
				time = getRatePornShowCount();
				break;
			case RATE_TYPE_QUICK_NAVIGATION:
				time = getRateQuickShowCount();
				break;
			case RATE_TYPE_SEARCH:
				time = getRateSearchShowCount();
				break;
			case RATE_TYPE_DOWNLOAD:
				time = getRateDownloadShowCount();
				break;
			case FB_TYPE_DOWNLOAD:
				time = getFbDownloadShowCount();
				break;
			default:
				break;
		}
		return time;
	}

	public void setRateDownloadShowTime() {
		// Show times are wall-clock milliseconds taken at the call, and every per-scene time
		// getter returns 0 until the first show.
		putLong("five_star_dialog_show_time_download", System.currentTimeMillis());
	}

	public long getRateDownloadShowTime() {
		return getLong("five_star_dialog_show_time_download", 0);
	}

	public void setRateDownloadShowCount(int count) {
		putInt("five_star_dialog_show_times_download", count);
	}

	public int getRateDownloadShowCount() {
		return getInt("five_star_dialog_show_times_download", 0);
	}

	public void setRateAdBlockShowTime() {
		putLong("five_star_dialog_show_time_ad_block", System.currentTimeMillis());
	}

	public long getRateAdBlockShowTime() {
		return getLong("five_star_dialog_show_time_ad_block", 0);
	}

	public void setRateAdBlockShowCount(int count) {
		putInt("five_star_dialog_show_times_ad_block", count);
	}

	public int getRateAdBlockShowCount() {
		return getInt("five_star_dialog_show_times_ad_block", 0);
	}

	public void setRatePornShowTime() {
		putLong("five_star_dialog_show_time_porn", System.currentTimeMillis());
	}

	public long getRatePornShowTime() {
		return getLong("five_star_dialog_show_time_porn", 0);
	}

	public void setRatePornShowCount(int count) {
		putInt("five_star_dialog_show_times_porn", count);
	}

	public int getRatePornShowCount() {
		return getInt("five_star_dialog_show_times_porn", 0);
	}

	public void setRateQuickShowTime() {
		putLong("five_star_dialog_show_time_quick", System.currentTimeMillis());
	}

	public long getRateQuickShowTime() {
		return getLong("five_star_dialog_show_time_quick", 0);
	}

	public void setRateQuickShowCount(int count) {
		putInt("five_star_dialog_show_times_quick", count);
	}

	public int getRateQuickShowCount() {
		return getInt("five_star_dialog_show_times_quick", 0);
	}

	public void setRateSearchShowTime() {
		putLong("five_star_dialog_show_time_search", System.currentTimeMillis());
	}

	public long getRateSearchShowTime() {
		return getLong("five_star_dialog_show_time_search", 0);
	}

	public void setRateSearchShowCount(int count) {
		putInt("five_star_dialog_show_times_search", count);
	}

	public int getRateSearchShowCount() {
		return getInt("five_star_dialog_show_times_search", 0);
	}

	// FB 或 Rate 弹窗最近一次显示时间
	public void setLastRateOrFbDialogTime() {
		putLong("five_star_or_fb_dialog_last_time", System.currentTimeMillis());
	}

	public long getLastRateOrFbDialogTime() {
		return getLong("five_star_or_fb_dialog_last_time", 0);
	}

	/**
	 * Reads the count, adds one and writes it back through the per-scene switches, then records
	 * the show time. For a group value the count read is 0, so every member scene's count becomes
	 * 1.
	 */
	public void incrementSceneShowCount(Scene scene) {
		setSceneShowCount(getSceneShowCount(scene) + 1, scene);
		recordSceneShown(scene);
	}

	/**
	 * Click counts have no getters in this class. Each listed scene writes its own key, and group
	 * values write nothing.
	 */
	public void setSceneClickCount(int count, Scene scene) {
		switch (scene) {
			case RATE_TYPE_ADBLOCK:
				putInt("five_star_dialog_click_button_ad_block", count);
				break;
			case FB_TYPE_ADBLOCK:
				putInt("facebook_dialog_click_button_ad_block", count);
				break;
			case RATE_TYPE_PORN_ADBLOCK:
				putInt("five_star_dialog_click_button_porn", count);
				break;
			case RATE_TYPE_QUICK_NAVIGATION:
				putInt("five_star_dialog_click_button_quick", count);
				break;
			case RATE_TYPE_SEARCH:
				putInt("five_star_dialog_click_button_search", count);
				break;
			case RATE_TYPE_DOWNLOAD:
				putInt("five_star_dialog_click_button_download", count);
				break;
			case FB_TYPE_DOWNLOAD:
				putInt("facebook_dialog_click_button_download", count);
				break;
			default:
				break;
		}
	}

	/**
	 * Chooses the rate or Facebook threshold from BrowserConfig and returns true only when usage
	 * has reached threshold × (shows so far + 1). For example, a threshold of 10 with one earlier
	 * show needs a usage count of at least 20. A threshold of 0 or less always gives false.
	 */
	public boolean shouldShowScene(Scene scene) {
		BrowserConfig browserconfig = BrowserConfig.getInstance();
		int threshold = 0;
		if (SmartDialogFactory.isRateScene(scene)) {
			threshold = browserconfig.getRateThreshold(scene);
		} else {
			threshold = browserconfig.getFbThreshold(scene);
		}
		final int showCount = getSceneShowCount(scene);
		if (threshold > 0) {
			final int count = getSceneCount(scene);
			if (count >= threshold * (showCount + 1)) {
				return true;
			}
		}
		return false;
	}

	public int getCloseDownloadVideoTipTimes() {
		return getInt("click_close_download_video_tip_times", 0);
	}

	public void setCloseDownloadVideoTipTimes(int times) {
		putInt("click_close_download_video_tip_times", times);
	}
	
	public boolean isNewUserAfterMenuChange() {
		return getBoolean("new_user_after_menu_change", false);
	}
	
	public void setNewUserAfterMenuChange(boolean newUser) {
		putBoolean("new_user_after_menu_change", newUser);
	}

	// FB 弹窗接口调用记录 BEGIN
	public void setFbDownloadShowTime() {
		putLong("facebook_dialog_show_time_download", System.currentTimeMillis());
	}

	public long getFbDownloadShowTime() {
		return getLong("facebook_dialog_show_time_download", 0);
	}

	public void setFbDownloadShowCount(int count) {
		putInt("facebook_dialog_show_times_download", count);
	}

	public int getFbDownloadShowCount() {
		return getInt("facebook_dialog_show_times_download", 0);
	}

	public void setFbAdBlockShowTime() {
		putLong("facebook_dialog_show_time_ad_block", System.currentTimeMillis());
	}

	public long getFbAdBlockShowTime() {
		return getLong("facebook_dialog_show_time_ad_block", 0);
	}

	public void setFbAdBlockShowCount(int count) {
		putInt("facebook_dialog_show_times_ad_block", count);
	}

	public int getFbAdBlockShowCount() {
		return getInt("facebook_dialog_show_times_ad_block", 0);
	}
	
	/**
	 * 判断下载相关弹窗是否到达阈值并且需要引导
	 */
	public boolean isDownloadPromptNeeded() {
		// True while either dialog kind has a positive threshold and has been shown fewer than 2
		// times. For example, a rate threshold of 5 with 2 rate shows still gives true when the
		// Facebook threshold is positive and fbShow is 0 or 1.
		BrowserConfig config = BrowserConfig.getInstance();
		int rateShow = getRateDownloadShowCount();
		int fbShow = getFbDownloadShowCount();
		int rateThreshold = config.getRateThreshold(Scene.RATE_TYPE_DOWNLOAD);
        int fbThreshold = config.getFbThreshold(Scene.FB_TYPE_DOWNLOAD);

        return ((rateThreshold > 0 && rateShow < 2)
                || (fbThreshold > 0 && fbShow < 2));
	}

	// FB 弹窗接口调用记录 END

	// Avazu 数据是否已插入数据库
	public void setAvazuInsertedToDb(boolean insert) {
		putBoolean("IS_INSERT_AVAZU_TO_DB", insert);
	}

	public boolean isAvazuInsertedToDb() {
		return getBoolean("IS_INSERT_AVAZU_TO_DB", false);
	}

	public void setAvazuIconUrl(String url) {
		putString("avazu_icon_url", url);
	}

	public String getAvazuIconUrl() {
		// Falls back to a built-in icon address until one has been stored.
		return getString("avazu_icon_url", "http://dl.cm.telbenex.com/static/res/8a/be/icon_giftbox.png");
	}

	public void setAvazuBgColor(String bgColorStr) {
		putString("avazu_bg_color", bgColorStr);
	}

	public String getAvazuBgColor() {
		// The default is an ARGB hex string; stored values are returned as given and are not
		// parsed here.
		return getString("avazu_bg_color", "#FFFF8000");
	}

	// 删除了Avazu的标记
	public void setAvazuDeleted(boolean deleted) {
		putBoolean("is_deleted_avazu", deleted);
	}

	public boolean isAvazuDeleted() {
		return getBoolean("is_deleted_avazu", false);
	}

	// 当前tab ad移除的次数
	public void updateTabAdRemovedTimes(int times) {
		putInt("tab_ad_removed_times", times);
	}

	public int getTabAdRemovedTimes() {
		return getInt("tab_ad_removed_times", 0);
	}

	public void setDefaultBrowser(boolean b) {
		putBoolean("Default_browser", b);
	}

	public boolean isDefaultBrowser() {
		// Defaults to true, so the flag reads as set until false is stored.
		return getBoolean("Default_browser", true);
	}

	// 历史cms推荐
	public void setHistoryCmsShowTime() {
		putLong("history_cms_show_time", System.currentTimeMillis());
	}

	/**
	 * True when at least 259 200 000 ms (72 hours) have passed since the last recorded show and
	 * fewer than 2 clicks were counted. With no show recorded, the stored time is 0, so the time
	 * test passes and only the click limit matters.
	 */
	public boolean shouldShowHistoryCms() {
		if (System.currentTimeMillis()
				- getLong("history_cms_show_time", 0) >= 259200000L
				&& getHistoryCmsClickTime() < 2) {
			return true;
		}
		return false;
	}

	public void incrementHistoryCmsShowCount() {
		putInt("history_cms_show_count", getHistoryCmsShowCount() + 1);
	}

	public int getHistoryCmsShowCount() {
		return getInt("history_cms_show_count", 0);
	}

	public void incrementHistoryCmsClickTime() {
		putInt("history_cms_click_time", getHistoryCmsClickTime() + 1);
	}

	/**
	 * Private, so the click count is only read by shouldShowHistoryCms and by the increment above
	 * it.
	 */
	private int getHistoryCmsClickTime() {
		return getInt("history_cms_click_time", 0);
	}

	// 设置安全问题
	public boolean isAppLockSafeQuestionSet() {
		return getBoolean("applock_safe_question_set", false);
	}

	public void setAppLockSafeQuestionSet(boolean isSet) {
		putBoolean("applock_safe_question_set", isSet);
	}

	public void setAppLockSafeQuestionId(String questionId) {
		putString("applock_safe_question_id", questionId);
	}

	public String getAppLockSafeQuestionId() {
		return getString("applock_safe_question_id", "");
	}

	public void setAppLockQuestion(String question) {
		putString("app_lock_question", question);
	}

	public String getAppLockQuestion() {
		return getString("app_lock_question", "");
	}

	public void setAppLockAnswer(String answer) {
		putString("app_lock_answer", answer);
	}

	public String getAppLockAnswer() {
		return getString("app_lock_answer", "");
	}

	public String getLockPattern() {
		return getString("lock_pattern", "");
	}

	public void setLockPattern(String pattern) {
		putString("lock_pattern", pattern);
	}

	public void setLockTiming(int selectedTiming) {
		putInt("lock_timing", selectedTiming);
	}

	public int getLockTiming() {
		return getInt("lock_timing", 0);
	}

	public boolean shouldSkipLaunchRecord() {
		return false;
	}

	// 首次启动时间
	public void recordFirstLaunchTime() {
		putLong("first_launch_time", System.currentTimeMillis());
	}

	public void setFirstLaunchTimeRecordEnabled(boolean isFirstLaunch) {
		putBoolean("is_record_first_launch_time", isFirstLaunch);
	}

	public boolean isFirstLaunchTimeRecordEnabled() {
		// Defaults to true, so first-launch recording stays enabled until false is stored.
		return getBoolean("is_record_first_launch_time", true);
	}

	// 是否征求过用户同意

	public void setFirstTimeAsk(final String value, final boolean isFirstTime) {
		// The value is appended to a fixed prefix, so each value has its own flag, and
		// isFirstTimeAsk reads true until that value's flag is set to false.
		putBoolean("first_time_ask_" + value, isFirstTime);
	}

	public boolean isFirstTimeAsk(final String value) {
		return getBoolean("first_time_ask_" + value, true);
	}

	// 是否已授权使用地理位置
	public void setLocationPermissionGranted(boolean isPermissionGranted) {
		putBoolean("location_permission_granted", isPermissionGranted);
	}

	public boolean isLocationPermissionGranted() {
		return getBoolean("location_permission_granted", false);
	}

	// 夜间模式提示条相关
	public int  getNightModeInfobarShowTimes() {
		return getInt("night_mode_infobar_show_times", 0);
	}

	public void setNightModeInfobarShowTimes(int times) {
		putInt("night_mode_infobar_show_times", times);
	}

	public int  getNightModeInfobarShowedDay() {
		return getInt("night_mode_infobar_showed_day", 0);
	}

	public void setNightModeInfobarShowedDay(int date) {
		putInt("night_mode_infobar_showed_day", date);
	}

	public int getFirstSplashTime() {
		return getInt("first_splash_time",0);
	}

	public void setFirstSplashTime(int time) {
		putInt("first_splash_time",time);
	}

	public int getLastSplashTime() {
		return getInt("last_splash_time",0);
	}

	public void setLastSplashTime(int time) {
		putInt("last_splash_time",time);
	}

	public int getSplashShowTimesToday() {
		return getInt("splash_show_times_today",0);
	}

	public void setSplashShowTimesToday(int times) {
		putInt("splash_show_times_today",times);
	}

	public int getWhichSplash() {
		// Defaults to 1 when nothing has been stored, as does getStartGroup below.
		return getInt("which_splash",1);
	}

	public void setWhichSplash(int which) {
		putInt("which_splash",which);
	}

	public void setStartGroup(int group) {
		putInt("start_group", group);
	}

	public int getStartGroup() {
		return getInt("start_group",1);
	}

	public void setRetryCount(int count) {
		putInt("retry_count", count);
	}

	public int getRetryCount() {
		return getInt("retry_count",0);
	}

	private void setHomePageFirstShowAdviewTime() {
		putLong("home_page_first_show_adview_time", System.currentTimeMillis());
	}

	public void recordHomePageAdviewShow() {
		int count = 0;
		// Counts home-page ad views in a 24-hour window. Inside the window, the stored count grows
		// by one. Once 86 400 000 ms have passed since the window start, which reads as 0 if none
		// was stored, the window restarts now and the count becomes 1.
		if (System.currentTimeMillis() - getLong("home_page_first_show_adview_time", 0) < 24 * 60 * 60 * 1000) {
			count = getHomePageShowAdviewCount();
		} else {
			setHomePageFirstShowAdviewTime();
		}
		count++;
		putInt("home_page_show_adview_count", count);
	}

	public int getHomePageShowAdviewCount() {
		return getInt("home_page_show_adview_count",0);
	}

	public void setSpAdSwitch(boolean on) {
		putBoolean("sp_ad_switch", on);
	}

	public boolean isSpAdSwitch() {
		return getBoolean("sp_ad_switch", false);
	}

	public void setSpShowLimit(int limit) {
		putInt("sp_show_limit", limit);
	}

	public int getSpShowLimit(){
			return getInt("sp_show_limit",1);
	}

	public void setSpShowWhichStartup(int num) {
		putInt("sp_show_which_startup", num);
	}

	public int getSpShowWhichStartup() {
		return getInt("sp_show_which_startup",2);
	}

	public void setSpLoadRetryCount(int count) {
		putInt("sp_load_retry_count", count);
	}

	public int getSpLoadRetryCount() {
		return getInt("sp_load_retry_count",1);
	}

	public void setSpLoadTimeoutMs(int ms) {
		putInt("sp_load_timeout_ms", ms);
	}

	public int getSpLoadTimeoutMs() {
		// A default of 2 000 ms applies until a timeout is stored.
		return getInt("sp_load_timeout_ms",2*1000);
	}

	public void setStartBrowserTime(long time) {
		putLong("start_browser_time", time);
	}

	public long getStartBrowserTime() {
		return getLong("start_browser_time",0);
	}

	public long getTabAdStartTimeByDay() {
		// An absent key yields the time of this call rather than 0, so a start that was never set
		// reads as starting now.
		return getLong("tab_ad_start_time_by_day",System.currentTimeMillis());
	}

	public void setTabAdStartTimeByDay(long time) {
		putLong("tab_ad_start_time_by_day",time);
	}

	public int getTabAdShowCountByDay() {
		return getInt("tab_ad_show_count_by_day",0);
	}

	public void setTabAdShowCountByDay(int count) {
		putInt("tab_ad_show_count_by_day",count);
	}

	public long getListPageAdStartTimeByDay(){
		// Same rule as the tab-ad start: with nothing stored, the current time is returned.
		return getLong("list_page_ad_start_time_by_day",System.currentTimeMillis());
	}

	public void setListPageAdStartTimeByDay(long time){
		putLong("list_page_ad_start_time_by_day",time);
	}

	public int getListPageAdShowCountByDay() {
		return getInt("list_page_ad_show_count_by_day",0);
	}

	public void setListPageAdShowCountByDay(int count) {
		putInt("list_page_ad_show_count_by_day",count);
	}

	public long getAdTabShowAdTime() {
		return getLong("ad_tab_show_ad_time", 0);
	}

	public void setAdTabShowAdTime(long time) {
		putLong("ad_tab_show_ad_time", time);
	}
	/**
	 * 设置扩展列表同步时刻
	 */
	public void setExtListSyncTime(long time) {
		putLong("ext_list_sync_time", time);
	}

	public long getExtListSyncTime() {
		long val = getLong("ext_list_sync_time",
				0);
		return val;
	}

	/**
	 * 设置扩展状态提交时刻
	 */
	public void setExtStatusReportTime(long time) {
		putLong("ext_status_report_time", time);
	}

	public long getExtStatusReportTime() {
		long val = getLong("ext_status_report_time", 0);
		return val;
	}

	/**
	 * 设置新扩展到达
	 */
	public void setNewCmbExtensionArrived(boolean arrived) {
		// Stored in BrowserPrefs rather than common_pref, so it has to be read through
		// isNewCmbExtensionArrived and not through getBoolean here.
		BrowserPrefs.getInstance(KApplication.getInstance()).putBoolean("ext_new_ext_arrived", arrived);
	}

	/**
	 * 是否有新扩展
	 */
	public boolean isNewCmbExtensionArrived() {
		// Reads the flag once for the debug log and again for the return value.
		BrowserLog.debug("CommonPerf", "isNewCMBExtensionArrived="+
				BrowserPrefs.getInstance(KApplication
						.getInstance()).getBoolean("ext_new_ext_arrived",
						false));
		return BrowserPrefs.getInstance(KApplication
				.getInstance()).getBoolean("ext_new_ext_arrived",
				false);
	}

	/**
	 * 获取扩展自升级版本
	 */
	public String getExtSelfUpgradeVersion() {
		return getString("ext_self_upgrade_version", "");
	}

	/**
	 * 设置扩展自升级版本
	 */
	public void setExtSelfUpgradeVersion(String version) {
		putString("ext_self_upgrade_version", version);
	}

	/**
	 * 存储扫描后进入history 状态
	 */
	public boolean isHistoryFromQrcode() {
		return getBoolean("history_from_qrcode", false);
	}

	public void setHistoryFromQrcode(boolean history) {
		putBoolean("history_from_qrcode", history);
	}

	/**
	 * 追加一个扩展相关的PushId，以逗号分隔保存
	 */
	public void addExtGcmPushId(String pushId) {
		// Each id is appended after a comma, starting from an empty string, so adding a and then b
		// stores ,a,b.
		String ids = getString("ext_gcm_push_ids", "");
		ids = ids + "," + pushId;

		putString("ext_gcm_push_ids", ids);
	}

	public List<String> getExtGcmPushIds() {
		// Splits on commas, so ,a,b yields an empty first entry followed by a and b. With nothing
		// stored, the list holds one empty string. Arrays.asList returns a fixed-size list, so
		// callers cannot add or remove entries.
		return Arrays.asList(getString("ext_gcm_push_ids", "").split(","));
	}

	/**
	 * 最近一次获取GcmToken时的浏览器状态
	 */
	public void setNewGcmInfo(String info) {
		putString("new_gcm_info", info);
	}

	public String getNewGcmInfo() {
		return getString("new_gcm_info", "");
	}

	public boolean isExtDownloadTipShown() {
		return getBoolean("ext_download_tip_show", false);
	}

	public void markExtDownloadTipShown() {
		putBoolean("ext_download_tip_show", true);
	}


	public void setApplockAskAgainCheck(boolean isChecked) {
		// Commits synchronously, like setAskAgainCheck, so the call blocks until the value is
		// written.
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("applock_ask_again_check", isChecked);
		editor.commit();
	}

	public boolean isApplockAskAgainCheck() {
		return prefs.getBoolean("applock_ask_again_check", false);
	}

	// FbDownloader 接口调用记录 BEGIN
	public void incrementFbDownloaderShowCount() {
		putInt("fb_downloader_show_count", getFbDownloaderShowCount() + 1);
	}

	public int getFbDownloaderShowCount() {
		return getInt("fb_downloader_show_count", 0);
	}

	public boolean isFbDownloaderFirstLaunch() {
		return getBoolean("fb_downloader_first_launch", false);
	}

	public void setFbDownloaderFirstLaunch(boolean value) {
		putBoolean("fb_downloader_first_launch", value);
	}
	// FbDownloader 接口调用记录 END

	public long getTrackLastTime() {
		return getLong("track_last_time", 0);
	}

	public void setTrackLastTime(long time) {
		putLong("track_last_time", time);
	}


	/**
	 * 设置上次Toast弹出的产品
	 */
	public void setLastToastFunc(int func) {
		putInt("last_toast_func", func);
	}

	public int getLastToastFunc() {
		return getInt("last_toast_func", 0);
	}

	/**
	 * 设置上次Toast弹出的URL
	 */
	public void setLastToastUrl(String url) {
		putString("last_toast_url", url);
	}

	public String getLastToastUrl() {
		return getString("last_toast_url", "");
	}

	/**
	 * 设置或获取当前page下累计的被阻止的图片数量
	 */
	public void setBlockedImageCount(int count) {
		putInt("blocked_image_count", count);
	}

	public int getBlockedImageCount() {
		return getInt("blocked_image_count", 0);
	}

	/**
	 * 设置或获取被阻止的图片显示Toast时的页面间隔值
	 */
	public void setBlockedImagePageInterval(int interval) {
		putInt("blocked_image_page_interval", interval);
	}

	public int getBlockedImagePageInterval() {
		return getInt("blocked_image_page_interval", 0);
	}

	public long getHoroscopeLoadingTime() {
		return getLong("horoscope_loading_time", 0);
	}

	public void setHoroscopeLoadingTime(long time) {
		putLong("horoscope_loading_time", time);
	}

	public boolean isHoroscopeIconLoaded() {
		return getBoolean("horoscope_icon_loaded", false);
	}

	public void setHoroscopeIconLoaded(boolean isLoad) {
		putBoolean("horoscope_icon_loaded", isLoad);
	}

	public int getHoroPromoteSmallCardId() {
		// The stored id is reduced modulo 12, so a stored 14 reads as 2. A negative stored id
		// gives a result from -11 to 0, because Java's % keeps the sign of the dividend.
		return getInt("horo_promote_small_card_id", 0) % 12;
	}

	public void setHoroPromoteSmallCardId(int id) {
		putInt("horo_promote_small_card_id", id);
	}

	public boolean isMarketDeleted() {
		return getBoolean("market_deleted", false);
	}

	public void setMarketDeleted(boolean deleted) {
		putBoolean("market_deleted", deleted);
	}

	public void markSuggestionUsed() {
		// Only writes the flag; this class has no method that reads it back.
		putBoolean("suggestion_used", true);
	}

	public boolean isMenuGuideShown() {
		return getBoolean("menu_guide_shown", false);
	}

	public boolean isScrollHintShown() {
		return getBoolean("menu_scroll_hint_shown", false);
	}

	public void setScrollHintShown(boolean shown) {
		putBoolean("menu_scroll_hint_shown", shown);
	}
}
