/*
 * Keeps the browser's user settings and counters in one process-wide object backed by the private
 * SharedPreferences file setting_pref, with typed getters and setters for each key. init(Context)
 * must run before getInstance returns anything but null. Most writes go through the set*Pref
 * helpers, which save with apply() and then post the key and its new value on the tertiary
 * NotificationService channel. Settings objects passed to registerWebSettings get storage and
 * display settings at once and are held weakly, so refreshWebSettings can later re-apply the
 * display part to those still alive. The clear* and closeAllTabs methods reach the web engine
 * through BrowserEngine and the optional MainController.
 */
package com.drarivik.browser.model.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.cmcm.agent.DeviceInfo;
import com.drarivik.app_lock.lockpattern.LockPatternSettings;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.base.IObserver;
import com.drarivik.browser.base.ObserverRegistry;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.core.apis.IKCookieManager;
import com.drarivik.browser.core.apis.IKWebSettings;
import com.drarivik.browser.core.apis.IKWebViewDataClear;
import com.drarivik.browser.core.kandroidwebview.WebViewRefCacher;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.env.AppEnv;
import com.drarivik.browser.home.SearchHistoryTable;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.model.ISettingsModel;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import ks.cm.antivirus.async.util.ProcessUtil;
import ks.cm.antivirus.privatebrowsing.login.JsEngine;
import ks.cm.antivirus.privatebrowsing.password.DeleteAllUsernamePasswordTask;

import org.json.JSONArray;
import org.json.JSONException;

public class SettingsModel implements ISettingsModel {
    private final static String LOGTAG = "SettingsModel";

    /**
     * Stays null until init runs, so every caller of getInstance depends on init having been
     * called first in this process.
     */
    private static SettingsModel instance = null;

    /**
     * Nothing in this class changes these four sizes, so applyDisplaySettings gives every
     * registered settings object a minimum of 8, a logical minimum of 8, a default of 16 and a
     * fixed-width default of 13.
     */
    private static int minimumFontSize = 8;
    private static int minimumLogicalFontSize = 8;
    private static int defaultFontSize = 16;
    private static int defaultFixedFontSize = 13;

    private static boolean unusedFlag = false;

    /**
     * Optional link to the UI controller. clearCache, clearFormData and closeAllTabs check it for
     * null and skip the controller step when no controller is set.
     */
    private MainController mainController;
    /**
     * Holds the application context taken in the constructor, so the long-lived singleton does not
     * keep whatever object passed in the original context alive.
     */
    Context context;
    /**
     * These three paths start null and are filled on first use by their getters, then reused for
     * the life of the instance.
     */
    private String databasesPath;
    private String geolocationPath;
    private String appCachePath;
    
    /**
     * Written back by applyDefaultSettings through setAdvSettingSearchEngineBg when settings are
     * reset.
     */
    private boolean advSearchEngineBgDefault = false;

    private boolean initialized = false;

    /**
     * 10 * 60 * 1000 is 600000 milliseconds, ten minutes.
     */
    private long adblockCacheDuration = 10 * 60 * 1000;
    /**
     * Opened once in the constructor. All typed get and set helpers use this handle, except
     * getBooleanPrefCompat, which opens the same file again with multi-process mode.
     */
    private final SharedPreferences prefs;
    
    private boolean trueDefault = true;
    /**
     * The same value serves as the reset value written to BrowserPrefs in applyDefaultSettings and
     * as the default for isAdvSettingLocal, which reads this class's own file.
     */
    private boolean advSettingLocalDefault = true;
    private boolean enabledDefault = true;
    private int defaultCount = 3;
    /**
     * 2000 milliseconds, two seconds.
     */
    private long shortIntervalMillis = 2000L;
    /**
     * 86400000 milliseconds is 24 × 60 × 60 × 1000, one day.
     */
    private long dayIntervalMillis = 86400000L;
    int[] intValues = null;

    /**
     * Get an instance of the singleton
     */
    public static SettingsModel getInstance() {
        // Returns null until init has run.
        return instance;
    }

    /**
     * Not synchronized: the first call creates the instance and any later call, even with a
     * different context, is ignored.
     */
    public static void init(Context context) {
        if (instance == null) {
            instance = new SettingsModel(context);
        }
    }

    private SettingsModel(Context context) {
        this.context = context.getApplicationContext();
        // MODE_PRIVATE keeps the file readable only by this app. Every key in this class except
        // those in BrowserPrefs lives in this one file.
        prefs = this.context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE);
    }

    /**
     * On first run it turns the new-feature tips off and stores clear-history-on-exit as false. On
     * later runs it turns the address bar new-function tip back on. In both cases it then seeds
     * the three derived adblock statistics from the stored block total, each only while that
     * statistic is still 0.
     */
    public void initDefaults() {
        if(AppEnv.isFirstRun()){
            hideAllTips();

            setClearHistoryExit(false);

        }else{
            setAddressbarNewFuncTip(true);
        }

        // With no ads blocked yet the total is 0 and no statistic is seeded, so a later call after
        // ads have been blocked can still seed them.
        int adblockTotal = getAdblockTotal();
        if (adblockTotal != 0){
            if (getAdblockSavedData() == 0) {
                // addAdblockSavedData adds to the stored value instead of replacing it. The == 0
                // check is what makes this a one-time seed. The weights work out to 17.9 per
                // blocked ad, so a total of 100 seeds 1790.
                addAdblockSavedData(
                        (int) (adblockTotal * 0.6 * 21
                                + adblockTotal * 0.3
                                * 17 + adblockTotal * 0.1 * 2));
            }

            // The reduced-time statistic is seeded with the total itself: a total of 100 adds 100.
            if (getAdblockReducedTime() == 0) {
                addAdblockReducedTime(adblockTotal);
            }

            // Integer division rounds down. A total of 100 seeds 33 pages, and a total of 2 seeds
            // 0, which leaves the value at 0 so the next initDefaults tries again.
            if (getAdblockFilteredPages() == 0) {
                addAdblockFilteredPages(adblockTotal / 3);
            }
        }
    }
    
    // ---------------------------------------------
    private IKWebSettings.LayoutAlgorithm layoutAlgorithm = IKWebSettings.LayoutAlgorithm.NARROW_COLUMNS;
    /**
     * Weak references let a settings object be collected once its owner is gone without first
     * being unregistered. The list is also the lock object for every traversal, and cleared
     * references are pruned whenever unregisterWebSettings or applyToAllWebSettings walks past
     * them.
     */
    private LinkedList<WeakReference<IKWebSettings>> webSettingsRefs = new LinkedList<WeakReference<IKWebSettings>>();
    /**
     * A plain flag that only changes through setInitialized. It is separate from the initialized
     * field above.
     */
    private boolean settingsInitialized;

    public void setMainController(MainController controller) {
        this.mainController = controller;
    }

    /**
     * Clears the link only when the caller is the controller currently stored, so an older
     * controller being torn down after a newer one has registered does not remove the newer one.
     */
    public void clearMainController(MainController controller) {
        if (mainController == controller) {
            mainController = null;
        }
    }

    public boolean isInitialized() {
        return settingsInitialized;
    }

    public void setInitialized(boolean initialized) {
        this.settingsInitialized = initialized;
    }

    /**
     * Applies storage settings, then display settings, inside the lock, and only then starts
     * tracking the object. Registering the same object twice adds two references, and each refresh
     * then applies settings to it twice. The return value is null on every call.
     */
    public IObserver registerWebSettings(IKWebSettings settings) {
        synchronized (webSettingsRefs) {
            applyStorageSettings(settings);
            applyDisplaySettings(settings);
            webSettingsRefs.add(new WeakReference<IKWebSettings>(settings));
            return null;
        }
    }

    /**
     * Walks the list from the front, drops any cleared references it passes, and stops after
     * removing the first reference to this object. If the object was registered twice, one
     * reference remains. Cleared entries after the match are left for a later pass.
     */
    public void unregisterWebSettings(IKWebSettings settings) {
        synchronized (webSettingsRefs) {
            Iterator<WeakReference<IKWebSettings>> iter = webSettingsRefs
                    .iterator();
            while (iter.hasNext()) {
                WeakReference<IKWebSettings> ref = iter
                        .next();
                IKWebSettings ws = ref.get();
                if (ws == null) {
                    iter.remove();
                } else if (ws == settings) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * Forwards the message to the shared ObserverRegistry with this model as the source; the delay
     * is passed through unchanged.
     */
    public void sendMessage(Message msg, int delay) {
        ObserverRegistry.getInstance().notifyObservers(this, msg, delay);
    }

    /**
     * Runs only at registration. refreshWebSettings re-applies display settings but never these,
     * so a change here reaches only objects registered afterwards. The path getters create their
     * directories on first use.
     */
    private void applyStorageSettings(IKWebSettings settings) {
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCachePath(getAppCachePath());
        settings.setDatabasePath(getDatabasesPath());
        settings.setGeolocationDatabasePath(getGeolocationPath());
        // The platform WebSettings has the finer file-URL switch only from API 16. Older versions
        // fall back to turning file access off entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            settings.setAllowFileAccessFromFileURLs(false);
        else
        	settings.setAllowFileAccess(false);
    }

    /**
     * Reads each value from preferences at call time, so the settings object reflects whatever is
     * stored at the moment of registration or refresh.
     */
    private void applyDisplaySettings(IKWebSettings settings) {
        settings.setLayoutAlgorithm(getLayoutAlgorithm());
        settings.setLoadWithOverviewMode(isOverviewMode());
        settings.setUseWideViewPort(isWideViewport());
        settings.setSupportZoom(true);

        // Open-link type 1 turns multiple windows off. Every other value, including the default 0
        // that applyDefaultSettings writes, turns them on.
        if(getOpenLinkType() == 1){
        	settings.setSupportMultiWindows(false);
        }else {
        	settings.setSupportMultiWindows(true);
        }

        settings.setJavaScriptEnabled(isJavascriptEnabled());
        // The stored flag means block, so it is inverted: the default true for blocking makes
        // automatic window opening false.
        settings.setJavaScriptCanOpenWindowsAutomatically(!isBlockPopupWindows());
        settings.setMinimumFontSize(getMinimumFontSize());
        settings.setMinimumLogicalFontSize(getMinimumLogicalFontSize());
        settings.setDefaultFontSize(getDefaultFontSize());
        settings.setDefaultFixedFontSize(getDefaultFixedFontSize());
        
        // The password choice is pushed to the engine-wide core environment as well as to this
        // settings object, so both see the same value.
        BrowserEngine.getInstance().getCoreEnv().setSavePassword(isRememberPasswords());

        settings.setPluginState(IKWebSettings.PluginState.ON_DEMAND);
        settings.setLoadsImagesAutomatically(isLoadImages());
        settings.setSavePassword(isRememberPasswords());
        settings.setSaveFormData(true);
        // Text zoom is a percentage: the default 100 shows pages at normal size.
        settings.setTextZoom(getPageFontSize());
    }

    /**
     * Re-applies only the display settings, under the same lock used for registration, and drops
     * entries whose settings object has been collected.
     */
    private void applyToAllWebSettings() {
        synchronized (webSettingsRefs) {
            Iterator<WeakReference<IKWebSettings>> iter = webSettingsRefs
                    .iterator();
            while (iter.hasNext()) {
                WeakReference<IKWebSettings> ref = iter
                        .next();
                IKWebSettings ws = ref.get();
                if (ws == null) {
                    // this WeakRef is invalid, remove.
                    iter.remove();
                    continue;
                }
                applyDisplaySettings(ws);
            }

        }
    }

    // ------------------------ Common Methods ---------------------------
    private void setBooleanPref(String name, boolean value) {
        // apply() updates the in-memory preferences at once and writes the file in the background.
        // The event is posted afterwards with the key and value, even when the value has not
        // changed.
        prefs.edit().putBoolean(name, value).apply();
        NotificationService.getInstance().postEvent(
        		NotificationService.CHANNEL_TERTIARY,
                name, value);
    }

    private boolean getBooleanPref(String name, boolean defaultValue) {
        return prefs.getBoolean(name, defaultValue);
    }

    /**
     * Opening the file with MODE_MULTI_PROCESS makes the read pick up a value another process may
     * have written, which the cached prefs handle would not see. Only getCopyToOpenStatus uses
     * this path.
     */
    private boolean getBooleanPrefCompat(String name, boolean defaultValue) {
    	return context.getSharedPreferences("setting_pref", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS)
    			.getBoolean(name, defaultValue);
    }
    
    private void setIntPref(String name, int value) {
        prefs.edit().putInt(name, value).apply();
        NotificationService.getInstance().postEvent(
        		NotificationService.CHANNEL_TERTIARY,
                name, value);
    }

    private int getIntPref(String name, int defaultValue) {
    	return prefs.getInt(name, defaultValue);
    }

    private void setLongPref(String name, long value) {
        prefs.edit().putLong(name, value).apply();
        NotificationService.getInstance().postEvent(
        		NotificationService.CHANNEL_TERTIARY,
                name, value);
    }

    private long getLongPref(String name, long defaultValue) {
    	return prefs.getLong(name, defaultValue);
    }

    private void setStringPref(String name, String value) {
        prefs.edit().putString(name, value).apply();
        NotificationService.getInstance().postEvent(
        		NotificationService.CHANNEL_TERTIARY,
                name, value);
    }

    private String getStringPref(String name, String defaultValue) {
    	return prefs.getString(name, defaultValue);
    }

    private boolean hasPref(String name) {
        return prefs.contains(name);
    }

    /**
     * Does nothing when the key is absent. Outside the main process it leaves the file untouched
     * and asks the browser service, if one exists, to open the browser with the key. In the main
     * process it removes the key without posting a notification event, unlike the set helpers.
     */
    public void removePref(String name) {
        if (hasPref(name)) {
            if(!ProcessUtil.isMainProcess()){
                if(KBrowserService.getInstance() != null){
                    KBrowserService.getInstance().openBrowserWithKey(name);
                }
            }else{
                prefs.edit().remove(name).apply();
            }
        }
    }

    /**
     * The setters do not push changes to live settings objects, so callers that change a display
     * preference call this afterwards to re-apply it.
     */
    public void refreshWebSettings() {
        applyToAllWebSettings();
    }

    /**
     * Pushes cookie acceptance, image loading and the multi-window choice to the core environment,
     * in that order. Any Throwable is swallowed, so a failure partway through leaves the later
     * steps unapplied and the caller is not told.
     */
    public void syncWebSettings() {
    	try {
	        IKCookieManager cm = BrowserEngine.getInstance().getCoreEnv().getCookieManager();
	        if (cm != null)
	            cm.setAcceptCookie(isAcceptCookies());
	        BrowserEngine.getInstance().getCoreEnv().setLoadImagesAutomatically(isLoadImages());
	        if(getOpenLinkType() == 1){
	        	BrowserEngine.getInstance().getCoreEnv().setSupportMultiWindows(false);
	        }else{
	        	BrowserEngine.getInstance().getCoreEnv().setSupportMultiWindows(true);
	        	
	        }
    	} catch (Throwable e) {
    	}
    }

    
    /**
     * Removes stored site icons, clears the engine cache, then the current web view's cache if a
     * controller is set, and finally the web databases. The result is true on every path that
     * returns.
     */
    public boolean clearCache() {

        BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase().removeAllIcons();
        BrowserLog.debug(LOGTAG, "not implement: need notify current WebView clearCache()");


        IKWebViewDataClear dataClear = BrowserEngine.getInstance()
                .getCoreEnv().getWebViewDataClear(context);
        dataClear.clearCache();

        if(mainController != null){
            mainController.clearCurrentWebViewCache();
        }
        dataClear.clearDatabases();
        return true;
    }

    /**
     * Returns true even when no cookie manager is available and nothing was removed.
     */
    public boolean clearCookies() {
        IKCookieManager cookieManager = BrowserEngine.getInstance()
                .getCoreEnv().getCookieManager();
        if (cookieManager != null) {
            cookieManager.removeAllCookie();
        }
        return true;
    }

    /**
     * The tab count is captured before the loop, so the loop runs a fixed number of times while
     * the current tab is closed on each pass. A blank tab is opened afterwards so the browser
     * still has a tab. Returns false only when no controller is set.
     */
    public boolean closeAllTabs() {
        boolean ret = false;
        if (mainController != null) {
            KTabController tabs = mainController.getTabController();
            int n = tabs.getTabCount();

            for (int i = 0; i < n; i++) {
                tabs.closeTabAt(tabs.getCurrentIndex());
            }
            mainController.openBlankTab(true);
            
            ret = true;
        }
        return ret;
    }

    /**
     * Clears the engine's stored form data, then the current web view's form data if a controller
     * is set, and returns true.
     */
    public boolean clearFormData() {
        IKWebViewDataClear dataClear = BrowserEngine.getInstance()
                .getCoreEnv().getWebViewDataClear(context);
        dataClear.clearFormData();
        if(mainController != null){
            mainController.clearCurrentWebViewFormData();
        }
        return true;
    }

    /**
     * Clears engine history, then the history and bookmark rows through the content resolver, then
     * the search history table. Any exception stops the remaining steps without notice, and the
     * method still returns true.
     */
    public boolean clearBrowsingHistory() {

        try{
            BrowserEngine.getInstance().getCoreEnv().getWebViewDataClear(context).clearHistory();
            ContentResolver cr = context.getContentResolver();
            BookmarksContract.deleteHistory(cr);
            BookmarksContract.deleteBookmarks(cr);
            
            SearchHistoryTable.clearAll();

        }catch(Exception e){
        }

        return true;
    }

    /**
     * Runs the clear only when a data-clear object is returned. The method returns false on both
     * paths.
     */
    public boolean clearLocationAccess() {
        IKWebViewDataClear mIKWebViewDataClear = BrowserEngine.getInstance()
                .getCoreEnv().getWebViewDataClear(context);
        if (mIKWebViewDataClear != null){
            mIKWebViewDataClear.clearLocationAccess();
        }

        return false;
    }

    /**
     * When the JavaScript interface is supported, the deletion runs as a background task and true
     * is returned before it finishes. Otherwise both saved and HTTP-auth credentials are cleared
     * at once, and false is returned only when no data-clear object is available.
     */
    public boolean clearPasswords() {
        if(JsEngine.isJsInterfaceSupported()){
            final DeleteAllUsernamePasswordTask delTask = new DeleteAllUsernamePasswordTask();
            delTask.execute();
        }else{
            IKWebViewDataClear mIKWebViewDataClear = BrowserEngine.getInstance()
                    .getCoreEnv().getWebViewDataClear(context);
            if (mIKWebViewDataClear != null) {
                mIKWebViewDataClear.clearUsernamePassword();
                mIKWebViewDataClear.clearHttpAuthUsernamePassword();
            }else{
                return false;
            }
        }

        return true;
    }

    /**
     * Writes every default first and then notifies observers with message code 1059 and no delay,
     * so observers read the reset values.
     */
    public boolean resetToDefaults() {
        applyDefaultSettings();
        Message msg = Message.obtain();
        msg.what = 1059;
        sendMessage(msg, 0);
        return true;
    }

    // ------------------------ Getters & Setters ---------------------------
    public String getDatabasesPath() {
        // The path is resolved lazily and then reused. getDir creates the directory if it is
        // missing.
        if (databasesPath == null)
            databasesPath = context.getDir("databases", Context.MODE_PRIVATE).getPath();
        // The same lazy pattern is used for the geolocation and app cache paths below.
        return databasesPath;
    }

    public String getGeolocationPath() {
        if (geolocationPath == null)
            geolocationPath = context.getDir("geolocation", Context.MODE_PRIVATE).getPath();
        return geolocationPath;
    }

    public String getAppCachePath() {
        if (appCachePath == null)
            appCachePath = context.getDir("appcache", Context.MODE_PRIVATE).getPath();
        return appCachePath;
    }

    public int getDefaultFixedFontSize() {
        return defaultFixedFontSize;
    }

    public int getDefaultFontSize() {
        return defaultFontSize;
    }

    public IKWebSettings.LayoutAlgorithm getLayoutAlgorithm() {
        return layoutAlgorithm;
    }

    public int getMinimumFontSize() {
        return minimumFontSize;
    }

    public int getMinimumLogicalFontSize() {
        return minimumLogicalFontSize;
    }

    /**
     * Prefers the short name of the default engine in the home data cache. Without a cache or
     * default engine it falls back to the stored name, which is empty when never set.
     */
    public String getSearchEngineName() {
        SearchEngine engine = null;
        HomeDataCache homeData = BrowserEngine.getInstance().getHomeData();
        if (homeData != null) {
            engine = homeData.getDefaultEngine();
        }
        return (engine != null) ? engine.getShortName() : getStringPref("search_engine_name", "");
    }

    /**
     * Falls back to a repository lookup by one fixed name when the cache has no default engine.
     * The result can still be null when the repository lacks that name.
     */
    public SearchEngine getCurrentSearchEngine() {
        SearchEngine engine = null;
        HomeDataCache homeData = BrowserEngine.getInstance().getHomeData();
        if (homeData != null) {
            engine = homeData.getDefaultEngine();
        }

        if(engine == null) {
            //设置默认为Yahoo
            engine = SearchEngineRepository.getEngineByName(context, "Yahoo");
        }
        return engine;
    }

    /**
     * Tries one fixed engine name, then a second one. It returns null only when neither is in the
     * repository.
     */
    public SearchEngine getDefaultSearchEngine() {
        //设置默认为Yahoo
        SearchEngine engine = SearchEngineRepository.getEngineByName(context, "Yahoo");

        if (engine == null) {
            engine = SearchEngineRepository.getEngineByName(context, "Google");
        }
        return engine;
    }

    /**
     * Makes the first engine the repository returns the stored default. A null or empty list
     * leaves the stored name unchanged. The repository is queried up to three times.
     */
    public void initSearchEngine() {
        if (SearchEngineRepository.getEngines(context) != null && SearchEngineRepository.getEngines(context).size() > 0) {
            setSearchEngineName(SearchEngineRepository.getEngines(context).get(0).getShortName());
        }
    }

    /**
     * Stores the name first, then rebuilds the engine list with that name as default in the home
     * cache if one exists, then tells the search provider, so all three hold the same default.
     */
    public void setSearchEngineName(String name) {
        setStringPref("search_engine_name", name);
        List<SearchEngine> engines = SearchEngineRepository.getEnginesWithDefault(context, name);
        HomeDataCache homeData = BrowserEngine.getInstance().getHomeData();
        if (homeData != null) {
            homeData.setEngines(engines);
        }
        DataManager.getInstance().getSearchProvider().setDefaultEngine(name);
    }

    /**
     * Same value as isHapticFeedbackEnabled; both read the haptic_feedback key.
     */
    public boolean isHapticFeedbackOn() {
        return isHapticFeedbackEnabled();
    }

    public void setIncognitoMode(boolean open) {
        setBooleanPref("incognito_mode", open);
    }

    public void setClearHistoryRecord(boolean clear) {
        setBooleanPref("clear_history_record", clear);
    }

    public boolean isClearHistoryRecord() {
        return getBooleanPref("clear_history_record", true);
    }

    public void setAddressbarNewFuncTip(boolean show) {
        setBooleanPref("addressbar_newfunc_tip", show);
    }

    public void setClearPageCache(boolean clear) {
        setBooleanPref("clear_page_cache", clear);
    }

    public boolean isClearPageCache() {
        return getBooleanPref("clear_page_cache", true);
    }

    public void setSafeFakeIdDetector(boolean show) {
        setBooleanPref("safe_fake_id_detector", show);
    }

    public void setClearLocationInfo(boolean clear) {
        setBooleanPref("clear_location_info", clear);
    }

    public boolean isClearLocationInfo() {
        return getBooleanPref("clear_location_info", false);
    }

    public void setSafeSxDetector(boolean show) {
        setBooleanPref("safe_sx_detector", show);
    }

    public void setClearPwd(boolean clear) {
        setBooleanPref("clear_pwd", clear);
    }

    public boolean isClearPwd() {
        return getBooleanPref("clear_pwd", false);
    }

    public void setSafeGoogleSearchSxDetector(boolean show) {
        setBooleanPref("safe_google_search_sx_detector", show);
    }

    public void setClearCookie(boolean clear) {
        setBooleanPref("clear_cookie", clear);
    }

    public boolean isClearCookie() {
        return getBooleanPref("clear_cookie", false);
    }

    public void setFlashPlaySupportEnable(boolean isenable) {
        setBooleanPref("flashplay_supportenable", isenable);
    }

    public boolean isClearTabs() {
        return getBooleanPref("clear_tabs", false);
    }

    public void setClearTabs(boolean clear) {
        setBooleanPref("clear_tabs", clear);
    }

    public void setAdvSettingSearchEngineBg(boolean isBackg) {
        setBooleanPref("adv_setting_search_engine_bg", isBackg);
    }

    public boolean isOverviewMode() {
        return getBooleanPref("overview_mode", true);
    }

    /**
     * Writes the preference and the in-memory cache together, so isAdblockOpen returns the new
     * value without reading the file again.
     */
    public void setAdblockOpen(boolean open) {
        setBooleanPref("is_open_adblock", open);
        putCachedBoolean("is_open_adblock", open);
    }

    public boolean isWideViewport() {
        return getBooleanPref("wide_viewport", true);
    }

    public void setSearchEngine(String engine) {
        setStringPref("search_engine", engine);
    }

    /**
     * Updates the file and the cache for the same reason as setAdblockOpen.
     */
    public void setAdblockWidgetBubbleOpen(boolean open) {
        setBooleanPref("is_open_adblock_widget_bubble", open);
        putCachedBoolean("is_open_adblock_widget_bubble", open);
    }	

    public void setLoadImages(boolean load) {
        setBooleanPref("load_images", load);
    }

    public boolean isLoadImages() {
        return getBooleanPref("load_images", true);
    }

    public void setShowToast(boolean enabled) {
        setBooleanPref("show_toast", enabled);
    }

    public void setPreloadWebsites(boolean preload) {
        setBooleanPref("preload_websites", preload);
    }

    public boolean isPreloadWebsites() {
        return getBooleanPref("preload_websites", false);
    }

    public void setShowHomeWeather(boolean enabled) {
        setBooleanPref("show_home_weather", enabled);
    }

    /**
     * Low data mode is kept in BrowserPrefs, not in this class's file.
     */
    public void setLowDataMode(boolean enabled) {
        BrowserPrefs.getInstance(context).setLowDataMode(enabled);
    }

    public boolean isLowDataMode() {
        return BrowserPrefs.getInstance(context).isLowDataMode();
    }

    public void setShowHomeMostVisit(boolean enabled) {
        setBooleanPref("show_home_most_visit", enabled);
    }
    public boolean isWifiDownloadOnly() {
        return getBooleanPref("wifi_download_only", true);
    }

    public void setShowHomeTrendingSearch(boolean enabled) {
        setBooleanPref("show_home_trending_search", enabled);
    }

    public void setNotificationSearch(boolean enabled) {
        setBooleanPref("notification_search", enabled);
    }

    public boolean isNotificationSearch() {
        return getBooleanPref("notification_search", false);
    }

    public void setFacebookAdOnTop(boolean enabled) {
        setBooleanPref("facebook_ad_on_top", enabled);
    }

    public boolean isHapticFeedbackEnabled() {
        return getBooleanPref("haptic_feedback", true);
    }
    

    public void setSwitchNightModeFromInfobar(boolean enabled) {
        setBooleanPref("switch_night_mode_from_infobar", enabled);
    }

    public boolean isBlockPopupWindows() {
        return getBooleanPref("block_popup_windows", true);
    }
    
    public boolean isJavascriptEnabled() {
        return getBooleanPref("enable_javascript", true);
    }

    public void setAcceptCookies(boolean accept) {
        setBooleanPref("accept_cookies", accept);
    }

    public boolean isAcceptCookies() {
        return getBooleanPref("accept_cookies", true);
    }

    public void setRememberPasswords(boolean remember) {
        setBooleanPref("remember_passwords", remember);        
    }

    /**
     * The default when nothing is stored depends on JavaScript interface support: false when
     * supported, true otherwise. applyDefaultSettings writes the same pair of values.
     */
    public boolean isRememberPasswords() {
        if(JsEngine.isJsInterfaceSupported()){
            return getBooleanPref("remember_passwords", false);
        }else{
            return getBooleanPref("remember_passwords", true);
        }
    }

    public void setSaveHistory(boolean save) {
        setBooleanPref("save_history", save);
    }

    /**
     * Reads the save_history key that setSaveHistory writes. It is true when nothing is stored.
     */
    @Override
    public boolean isEnabled() {
        return getBooleanPref("save_history", true);
    }

    public void setClearHistoryExit(boolean clear) {
        setBooleanPref("clear_history_exit", clear);
    }

    public boolean isClearHistoryExit() {
        return getBooleanPref("clear_history_exit", false);
    }

    /**
     * The marker flag chooses between two separate keys, so setting the marker switches which
     * stored value is in effect and leaves the other key untouched.
     */
    public void setRestoreTabOnStart(boolean restore) {
    	if (isNewUserTabRestoreChanged())
    		setBooleanPref("restore_tab_on_start_v2", restore);
    	else
    		setBooleanPref("restore_tab_on_start", restore);
    }

    /**
     * Under the newer key the default is true, under the older key false: with nothing stored,
     * marking the change turns restoring on.
     */
    public boolean isRestoreTabOnStart() {
    	if (isNewUserTabRestoreChanged())
    		return getBooleanPref("restore_tab_on_start_v2", true);
    	else
    		return getBooleanPref("restore_tab_on_start", false);
    }
    
    public void setAdBlock(boolean isAdBlock) {
        setBooleanPref("ad_block", isAdBlock);
    }
    
    public boolean isAdBlock() {
        return getBooleanPref("ad_block", true);
    }

    public void setJoinUe(boolean isJoinUe) {
        setBooleanPref("join_ue", isJoinUe);
    }

    public boolean isJoinUe() {
        return getBooleanPref("join_ue", true);
    }

    /**
     * Written under open_link_type_new. The value 1 turns multiple windows off in
     * applyDisplaySettings and syncWebSettings.
     */
    public void setOpenLinkType(int type) {
        setIntPref("open_link_type_new", type);
    }

    public int getOpenLinkType() {
    	return getIntPref("open_link_type_new", 0);
    }

    /**
     * Goes through the singleton, which is this object once init has run. The restore-tab key
     * chosen by setRestoreTabOnStart receives false.
     */
    public void disableRestoreTabOnStart() {
        SettingsModel.getInstance().setRestoreTabOnStart(false);
    }

    public boolean isSecurityInfobar() {
        return getBooleanPref("security_infobar", true);
    }
    
    public void setSecurityInfobar(boolean isEnable) {
        setBooleanPref("security_infobar", isEnable);
    }

    public void setFraudPrevention(boolean fraudPrevention) {
        setBooleanPref("fraud_prevention", fraudPrevention);
    }

    public boolean isFraudPrevention() {
        return getBooleanPref("fraud_prevention", true);
    }

    public void setBrowserPrefsDownloadsProtection(boolean enabled) {
    	BrowserPrefs.getInstance(context).setDownloadsProtection(enabled);
    }

    /**
     * This reads the BrowserPrefs copy. isDownloadsProtection below reads a separate key in this
     * class's file, and applyDefaultSettings resets only the BrowserPrefs copy.
     */
    public boolean isBrowserPrefsDownloadsProtection() {
    	return BrowserPrefs.getInstance(context).isDownloadsProtection();
    }
    
    public boolean isDownloadsProtection() {
        return getBooleanPref("downloads_protection", true);
    }

    public void setDoNotTrack(boolean doNotTrack) {
        setBooleanPref("do_not_track", doNotTrack);
    }

    public boolean isDoNotTrack() {
        return getBooleanPref("do_not_track", false);
    }

    /**
     * With nothing stored, the current time is returned, so a caller comparing it with now sees no
     * time passed.
     */
    public long getTripsSetDefaultOpenTime() {
        return getLongPref("trips_set_default_open_time", Calendar.getInstance().getTimeInMillis());
    }
    
    //将该处时间重新设置为七天后
    public void resetTripsDefaultOpenTime() {
        // 604800000 milliseconds is 7 × 86400000, so the stored time lands seven days after now.
        setLongPref("trips_set_default_open_time", Calendar.getInstance().getTimeInMillis() + 604800000L);
    }

    public boolean isLongPressCloseTabTips() {
        return getBooleanPref("long_press_close_tab_tips", true);
    }

    public void setLongPressCloseTabTips(boolean isShow) {
        setBooleanPref("long_press_close_tab_tips", isShow);
    }

    public void setTipsCardJsonVersion(int version) {
        setIntPref("tips_card_json_version", version);
    }
    
    public boolean isUserSurveyCardChecked() {
        return getBooleanPref("check_user_survey_card_new", false);
    }

    /**
     * Inverse of isUserSurveyCardChecked; the check_user_survey_card_new key is never written in
     * this class.
     */
    public boolean isUserSurveyCardNotChecked() {
        return !isUserSurveyCardChecked();
    }

    public int getTipsCardJsonVersion() {
    	// -1 is returned when no version has been stored.
    	return getIntPref("tips_card_json_version", -1);
    }
    
    public void setGpRateTips(boolean isClicked) {
        setBooleanPref("gp_rate_tips", isClicked);
    }

    public void setTranslateLanguage(String language) {
        setStringPref("translate_language", language);
    }

    public String getTranslateLanguage() {
        return getStringPref("translate_language", "");
    }

    public boolean isFullScreen() {
    	return getBooleanPref("full_screen", false);
    }

    public void setFullScreen(boolean isFullScreen) {
        setBooleanPref("full_screen", isFullScreen);
    }

    public boolean isNightMode() {
        return getBooleanPref("night_mode", false);
    }

    public void setNightMode(boolean isNightMode) {
    	setBooleanPref("night_mode", isNightMode);
    }

    public boolean isIncognitoMode() {
    	return getBooleanPref("incognito_mode", false);
    }

    // ----------------------- Private Methods --------------------
    private void applyDefaultSettings() {
        // Each setter posts its own notification event, so a reset sends one event per key.
        // Password remembering follows the same JavaScript-interface rule as isRememberPasswords.
        setAcceptCookies(true);

        if(JsEngine.isJsInterfaceSupported()){
            setRememberPasswords(false);
        }else{
            setRememberPasswords(true);
        }
        setSaveHistory(true);
        setClearHistoryExit(false);
        setClearHistoryRecord(true);
        setClearPageCache(true);

        setClearLocationInfo(false);
        setClearPwd(false);
        setClearCookie(false);
        setFraudPrevention(true);
        setBrowserPrefsDownloadsProtection(true);
        setDoNotTrack(false);
        setJoinUe(true);

        setAdvSettingSearchEngineBg(advSearchEngineBgDefault);

        BrowserPrefs.getInstance(context).setAdvSettingLocal(advSettingLocalDefault);
        // Resets the search engine to the first entry the repository returns, which also updates
        // the home cache and the search provider.
        initSearchEngine();
        setOpenLinkType(0);
        setLoadImages(true);
        setPreloadWebsites(false);

        setLowDataMode(true);

        setPageFontSize(100);

        // This writes false under whichever restore-tab key is currently in effect.
        disableRestoreTabOnStart();
        
        setShowHomeMostVisit(true);
        
        // The parse only checks the format: a non-numeric id is logged as a warning and the reset
        // continues. The parsed number is not kept.
        String productId = DeviceInfo.getPid(context);
        try {
        	if(!TextUtils.isEmpty(productId))
        		Integer.valueOf(productId);
        } catch (NumberFormatException nfe) {
        	BrowserLog.warn(LOGTAG, "Invalid channel format.");
        }

		setShowHomeWeather(false);
        setShowHomeTrendingSearch(true);

        setAdBlock(true);	
        // Copy-to-open is written only when it is currently off, so an existing true value is not
        // rewritten.
        if (!isCopyToOpen())
            setCopyToOpenEnabled(true);
        
        setFacebookAdOnTop(false);

        // Passing true only refreshes the last remind time; the stored shortcut flag stays false.
        setAddShortcutEnabled(true);
    }

    public String getLibraryDownloadPath(){
        // The library download path comes from BrowserPrefs, while getDownloadFilePath reads a
        // separate key in this class's file. setDownloadPath writes only the BrowserPrefs one.
        return BrowserPrefs.getInstance(context).getDownloadFilePath();
    }

    public String getDownloadFilePath() {
        return getStringPref("download_file_path", "");
    }

    public void setDownloadPath(String path) {
    	BrowserPrefs.getInstance(context).setDownloadFilePath(path);
    }

    public void hideIncognitoTips(){
        setBooleanPref("show_incognito_tips", false);
    }

    public boolean isShowIncognitoTips(){
        return getBooleanPref("show_incognito_tips", true);
    }

    public void hideNormalTips(){
        setBooleanPref("show_normal_tips", false);
    }

    public boolean isShowNormalTips(){
        return getBooleanPref("show_normal_tips", true);
    }

    public void hideFuncIncognitoTips(){
        setBooleanPref("func_incognito_tips", false);
    }

    public void hideFuncFullScreenTips(){
        setBooleanPref("func_full_screen_tips", false);
    }

    public void hideFuncNightModeTips(){
        setBooleanPref("func_night_mode_tips", false);
    }
    
    public int getTranslateMethod() {
        return getIntPref("translate_method", 0);
    }

    public boolean isSafeFakeIdDetector() {
        return getBooleanPref("safe_fake_id_detector", true);
    }

    public boolean isSafeSxDetector() {
        return getBooleanPref("safe_sx_detector", true);
    }

    public boolean isSafeGoogleSearchSxDetector() {
        return getBooleanPref("safe_google_search_sx_detector", true);
    }

    public int getCurHomeDataVersion() {
        return getIntPref("cur_home_data_version", 0);
    }

    public void setCurHomeDataVersion(int curHomeDataVersion) {
        setIntPref("cur_home_data_version", curHomeDataVersion);
    }

    public void setHtml5Patch(String patch) {
    	setStringPref("html5_patch", patch);
    }

    public String getHtml5Patch() {
        return getStringPref("html5_patch", "");
    }
    
    public void setHtml5PatchVersion(int version) {
        setIntPref("html5_patch_version", version);
    }
    
    public int getHtml5PatchVersion() {
        return getIntPref("html5_patch_version", 0);
    }

    public boolean isFlashPlaySupportEnable() {
        return getBooleanPref("flashplay_supportenable", true);
    }

    public void setFlashPlayDownloadUrl(String url) {
        setStringPref("flashplay_downloadurl", url);
    }

    public String getFlashPlayDownloadUrl() {
        return getStringPref("flashplay_downloadurl", "");
    }
    public void setSearchWord(String searchWord) {
        setStringPref("search_word", searchWord);
    }

    public String getSearchWord() {
        return getStringPref("search_word", "");
    }



    /**
     ** CACHED values
     */
    private ConcurrentHashMap<String, Boolean> booleanCache = new ConcurrentHashMap<String, Boolean>();
    /**
     * The cache is filled from preferences on a key's first read and changed afterwards only
     * through putCachedBoolean. A value written to the same key by another route, such as
     * setFlagTrue or removePref, is not seen by the cached getters in this process. Two threads
     * racing on a first read both store the value read from the file.
     */
    private boolean getCachedBoolean(String name, boolean defaultValue) {
        if (!booleanCache.containsKey(name))
            booleanCache.put(name, getBooleanPref(name, defaultValue));
        return booleanCache.get(name);
    }
    private void putCachedBoolean(String name, boolean value) {
        booleanCache.put(name, value);
    }

    public boolean isAdblockOpen() {
        return getCachedBoolean("is_open_adblock", true);
    }

    public boolean isAdblockWidgetBubbleOpen() {
        return getCachedBoolean("is_open_adblock_widget_bubble", true);
    }

    /**
     * The total always grows by adCount, then today's counter is updated and the timestamp is set
     * to now.
     */
    public void addAdblockCount(int adCount) {
        setAdblockTotal(getAdblockTotal() + adCount);
        // With no stored timestamp the default is the current time, so the first call ever counts
        // as the same day and adds adCount to a today value of 0.
        long last = getAdblockLastTimestamp();
        long now = System.currentTimeMillis();
        // The total always grows. Today's counter grows while the last stored timestamp falls
        // on the same day as now, and restarts from adCount on a new day.
        if (DateUtils.isSameDay(now, last)) {
            setAdblockToday(getAdblockToday() + adCount);
        } else {
            setAdblockToday(adCount);
        }
        updateAdblockLastTimestamp();
    }

    /**
     * When the stored timestamp is from another day, today's counter is set to 0 and the timestamp
     * moved to now before the read. For example, a count of 40 stored yesterday makes this return
     * 0, and later calls today return the running count.
     */
    public int getAdblockTodayChecked() {
        long last = getAdblockLastTimestamp();
        long now = System.currentTimeMillis();
        if (!DateUtils.isSameDay(now, last)) {
            setAdblockToday(0);
            updateAdblockLastTimestamp();
        }
        return getAdblockToday();
    }

    public int getAdblockTotal() {
        return getIntPref("adblock_total", 0);
    }

    public void setAdblockTotal(int adCount) {
        setIntPref("adblock_total", adCount);
    }

    public int getAdblockToday() {
        return getIntPref("adblock_today", 0);
    }

    public void setAdblockToday(int adCount) {
        setIntPref("adblock_today", adCount);
    }

    public long getAdblockLastTimestamp() {
        // Defaults to the current time, which makes "same day" true when nothing has been stored.
        return getLongPref("adblock_last_timestamp", System.currentTimeMillis());
    }

    public void updateAdblockLastTimestamp() {
        setLongPref("adblock_last_timestamp", System.currentTimeMillis());
    }

    /**
     * Accumulates: the stored value becomes the old value plus amount.
     * Passing 0 leaves it unchanged.
     */
    public void addAdblockSavedData(int amount) {
        // Example: stored 1790 plus 210 stores 2000.
        setIntPref(
                "adblock_saved_data",
                (getAdblockSavedData() + amount));
    }

    public int getAdblockSavedData() {
        return getIntPref("adblock_saved_data", 0);
    }

    /**
     * Accumulates like addAdblockSavedData: the new value is added to the stored reduced time.
     */
    public void addAdblockReducedTime(int amount) {
        setIntPref(
                "adblock_reduced_time",
                (getAdblockReducedTime() + amount)
        );
    }

    public int getAdblockReducedTime() {
        return getIntPref("adblock_reduced_time", 0);
    }


    /**
     * Accumulates like addAdblockSavedData: the new value is added to the stored page count.
     */
    public void addAdblockFilteredPages(int amount) {
        setIntPref(
                "adblock_filtered_pages",
                (getAdblockFilteredPages() + amount)
        );
    }


    public int getAdblockFilteredPages() {
        return getIntPref("adblock_filtered_pages", 0);
    }

    /**
     * These generic accessors reach any key in the same file, including the named ones above.
     * Missing string keys read as empty and missing int keys as 0.
     */
    public String getStringSetting(String item) {
        return getStringPref(item, "");
    }

    public void setStringSetting(String key, String value) {
        setStringPref(key, value);
    }

    public int getIntSetting(String item) {
    	return getIntPref(item, 0);
    }

    public void setIntSetting(String key, int value) {
        setIntPref(key, value);
    }

    /**
     * Writes true and posts the event like the named setters. For the two adblock keys the
     * in-memory cache is not updated.
     */
    public void setFlagTrue(String key) {
        setBooleanPref(key, true);
    }

    public boolean isShowToast() {
    	return getBooleanPref("show_toast", false);
    }

    public boolean isAdvSettingLocal(){
        return getBooleanPref("adv_setting_local", advSettingLocalDefault);
    }
    
    public boolean isShowHomeMostVisit() {
    	return getBooleanPref("show_home_most_visit", true);
    }
    
    /**
     * Not stored here: the value comes from BrowserConfig on every call, and so does
     * isHotwordsInSearchEnabled below.
     */
    public boolean isTrendingSwitchOn() {
    	return BrowserConfig.isTrendingSwitchOn();
    }
    
    public boolean isHotwordsInSearchEnabled() {
    	return BrowserConfig.isHotwordsInSearchEnabled();
    }

    public boolean isShowSwitchDaytimePopup() {
        return getBooleanPref("has_show_switch_daytime_mode_popup", false);
    }

    public void markSwitchDaytimePopupShown() {
        setBooleanPref("has_show_switch_daytime_mode_popup", true);
    }

    public boolean isSwitchNightModeFromInfobar() {
        return getBooleanPref("switch_night_mode_from_infobar", false);
    }

    public long getTrendingSearchUpdateTime() {
        return getLongPref("trending_search_update_time", 0);
    }

    public void setTrendingSearchUpdateTime(long timestamp) {
        setLongPref("trending_search_update_time", timestamp);
    }

    /*
     * ===================================================================
     * | Shortcut Method and operations
     * ===================================================================
     */
    public void addShortcutFlag (String flag) {
        // One trailing slash is removed, so "a.com/" and "a.com" are stored the same way.
        // Duplicates are appended as-is and the full list is saved again as a JSON array string.
        if(flag.endsWith("/")) flag = flag.substring(0, flag.length() - 1);

        List<String> reList = getShortcutFlags();

        reList.add(flag);

        setStringPref("add_shortcut_flag", new JSONArray(reList).toString());
    }

    public List<String> getShortcutFlags() {
        List<String> reList = new ArrayList<String>();
        // An empty string yields an empty list. Malformed JSON is logged and the entries read
        // before the error are returned. Each call builds a new list, so callers may change it
        // without touching storage.
        String jsonString = getStringPref("add_shortcut_flag", "");

        try {
            if (!jsonString.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int i = 0; i < jsonArray.length(); i++) {
                    reList.add(jsonArray.getString(i));
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return reList;
    }

    public void addLastVisit (String url) {
        // A trailing slash is removed as in addShortcutFlag. The list keeps at most five entries:
        // with five stored the oldest, at index 0, is dropped before the append, so [a, b, c, d,
        // e] plus f becomes [b, c, d, e, f].
        if(url.endsWith("/")) url = url.substring(0, url.length() - 1);

        List<String> reList = getLastVisitList();

        if(!reList.isEmpty() && reList.size() >= 5)
            reList.remove(0);

        reList.add(url);

        setStringPref("last_visit_lists", new JSONArray(reList).toString());
    }

    public List<String> getLastVisitList () {
        List<String> reList = new ArrayList<String>();
        // Parsed the same way as getShortcutFlags, with the same result for empty or malformed
        // text.
        String jsonString = getStringPref("last_visit_lists", "");

        try {
            if (!jsonString.isEmpty()) {
                JSONArray jsonArray = new JSONArray(jsonString);
                for(int i = 0; i < jsonArray.length(); i++) {
                    reList.add(jsonArray.getString(i));
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }

        return reList;
    }

    public long getLastRemindTime() {
        // A stored 0 means never set: the current time is stored first, and since apply() updates
        // memory at once, the second read returns that time.
        if (getLongPref("last_remind_time", 0) == 0) updateLastRemindTime();
        return getLongPref("last_remind_time", 0);
    }

    public void updateLastRemindTime() {
        setLongPref("last_remind_time", System.currentTimeMillis());
    }

    public long getRecordCount() {
        // Defaults: 50 for the record count, 72 for the remind interval, whose setter takes hours,
        // and 4 for the visit count.
        return getLongPref("record_count", 50);
    }

    public void setRecordCount(long count) {
        setLongPref("record_count", count);
    }

    public long getRemindInterval() {
        return getLongPref("remind_interval", 72);
    }

    public void setRemindInterval(long hour) {
        setLongPref("remind_interval", hour);
    }

    public long getVisitCount() {
        return getLongPref("visit_count", 4);
    }

    public void setVisitCount(long count) {
        setLongPref("visit_count", count);
    }

    public boolean isCopyToOpen() {
    	return BrowserPrefs.getInstance(context).isCopyToOpen();
    }

    public boolean getCopyToOpenStatus() {
    	// When nothing is stored the default is true below API 26 and false from API 26 on. The
    	// read goes through the multi-process handle.
    	return getBooleanPrefCompat("copy_to_open_status", Build.VERSION.SDK_INT < Build.VERSION_CODES.O);
    }

    public void setCopyToOpenEnabled(boolean enabled) {
    	BrowserPrefs.getInstance(context).setCopyToOpen(enabled);
    }

    public boolean isAddShortcutEnabled() {
        return getBooleanPref("add_shortcut_enable", false);
    }

    public void setAddShortcutEnabled(boolean enabled) {
    	// Only true has an effect here, and that effect is to move the last remind time to now.
    	if (enabled) {
    		updateLastRemindTime();
    	}
    	// the stored flag is always written as disabled
    	setBooleanPref("add_shortcut_enable", false);
    }

    public boolean isToolbarHasRemind() {
        return getBooleanPref("toolbar_has_remind", false);
    }

    public void clearToolbarRemind() {
        setBooleanPref("toolbar_has_remind", false);
    }

    private void hideAllTips() {
        // Each hide goes through setBooleanPref, so every tip flag set to false posts its own
        // event.
        setAddressbarNewFuncTip(false);
        hideFuncIncognitoTips();
        hideFuncFullScreenTips();
        hideFuncNightModeTips();
    }

    public int getWebviewRefCacheMax() {
        // When nothing is stored, the limit falls back to WebViewRefCacher's constant.
        return getIntPref("key_webview_ref_cache_max", WebViewRefCacher.MAX_NUM_OF_CACHED_WEBVIEW);
    }

    public boolean isNewsNotificationPushOn() {
        return getBooleanPref("news_notification_push_on", true);
    }

    public void setNewsNotificationPushOn(boolean enabled) {
        setBooleanPref("news_notification_push_on", enabled);
    }

    public long getDueTimeNextAliveReport() {
        return getLongPref("due_time_next_alive_report", 0);
    }

    public void setDueTimeNextAliveReport(long dueTimeNextAliveReport) {
        setLongPref("due_time_next_alive_report", dueTimeNextAliveReport);
    }
    
    public long getDueTimeNextExistReport() {
        return getLongPref("due_time_next_exist_report", 0);
    }

    public void setDueTimeNextExistReport(long dueTimeNextExistReport) {
        setLongPref("due_time_next_exist_report", dueTimeNextExistReport);
    }

    public String getConfigMcc() {
    	return getStringPref("config_mcc", "");
    }

    public void setConfigMcc(String configMcc) {
        setStringPref("config_mcc", configMcc);
    }

    public int getShortcutVersion(int defaultValue) {
    	return getIntPref("shortcut_version", defaultValue);
    }

    public boolean isHasUpgrade() {
        return getBooleanPref("has_upgrade", false);
    }

    public void setHasUpgrade(boolean hasUpgrade) {
        // Unlike the other setters, this one writes and posts an event only when the value
        // actually changes.
        if (isHasUpgrade() != hasUpgrade) {
            setBooleanPref("has_upgrade", hasUpgrade);
        }
    }

    public boolean isSetDownloadLocationInSettings() {
        return getBooleanPref("set_download_location_in_settings", false);
    }

    public void setSetDownloadLocationInSettings(boolean isSet) {
        setBooleanPref("set_download_location_in_settings", isSet);
    }

    public boolean isWebViewUrlEnabled() {
        return getBooleanPref("is_web_view_url", true);
    }

    public void setWebViewUrlEnabled(boolean isWebViewUrlEnabled) {
        setBooleanPref("is_web_view_url", isWebViewUrlEnabled);
    }

    public String getWebViewUrl() {
        return getStringPref("web_view_url", "");
    }

    public void setWebViewUrl(String url) {
        setStringPref("web_view_url", url);
    }

    public boolean isNeedShowDownloadConfirm() {
        return getBooleanPref("need_show_download_confirm", true);
    }

    public void setNeedShowDownloadConfirm(boolean needShowDownloadConfirm) {
        setBooleanPref("need_show_download_confirm", needShowDownloadConfirm);
    }

    public void setPbNoImageModeEnabled(boolean enabled) {
        setBooleanPref("pb_no_image_mode_enabled", enabled);
    }

    public boolean isNeedInitHomeView() {
        return getBooleanPref("need_init_home_view", true);
    }

    public void setNeedInitHomeView(boolean isNeed) {
        setBooleanPref("need_init_home_view", isNeed);
    }

    public void setNewUserAfterCloseNews(boolean newUserAfterCloseNews) {
        setBooleanPref("new_user_after_we_decide_to_close_news", newUserAfterCloseNews);
    }
    
    public void setModifySearchEngine(boolean isModifySearchEngine) {
        setBooleanPref("is_modify_search_engine", isModifySearchEngine);
    }
    
	public void markNewUserTabRestoreChanged() {
        setBooleanPref("new_user_after_we_decide_to_change_tab_restore", true);
	}
	
	public boolean isNewUserTabRestoreChanged() {
    	return getBooleanPref("new_user_after_we_decide_to_change_tab_restore", false);
	}

    public boolean isModifySearchEngine() {
       return getBooleanPref("is_modify_search_engine", false);
    }

    public void setCurrentMcc(String currentMcc) {
        setStringPref("current_mcc", currentMcc);
    }
    
    public String getCurrentMcc() {
    	return getStringPref("current_mcc", "");
    }
    
    public void setSearchEngineJsonVersion(int version) {
        setIntPref("search_engine_json_version", version);
    }

    public int getSearchEngineJsonVersion() {
        return getIntPref("search_engine_json_version", -1);
    }

    public void setCloudSearchEngineJsonVersion(int version) {
        setIntPref("cloud_search_engine_json_version", version);
    }

    public int getCloudSearchEngineJsonVersion() {
        return getIntPref("cloud_search_engine_json_version", 0);
    }

    public void setPageFontSize(int size) {
        setIntPref("page_font_size", size);
    }

    public int getPageFontSize() {
        return getIntPref("page_font_size", 100);
    }

    public int getSavePasswordIndex() {
        return getIntPref("save_password_index", 0);
    }

    public void setSavePasswordIndex(int index) {
        setIntPref("save_password_index", index);
    }

    public boolean isDownloadVideoTip() {
        return getBooleanPref("download_video_tip", true);
    }

    public void setDownloadVideoTip(boolean enabled) {
        setBooleanPref("download_video_tip", enabled);
    }

    public boolean isDownloadCompleteTip() {
        return getBooleanPref("download_complete_tip", true);
    }

    public void setDownloadCompleteTip(boolean enabled) {
        setBooleanPref("download_complete_tip", enabled);
    }

    public int getAskBeforeDownloadIndex() {
        return getIntPref("ask_before_download_index", 0);
    }

    public void setAskBeforeDownloadIndex(int index) {
        setIntPref("ask_before_download_index", index);
    }

    public boolean isWebViewMobileUa() {
        return getBooleanPref("webview_mobile_ua", true);
    }

    public void setWebViewMobileUa(boolean enabled) {
        setBooleanPref("webview_mobile_ua", enabled);
    }

    public void setSpeeddialCloudJsonVer(int version) {
        setIntPref("speeddial_cloud_json_ver", version);
    }

    public int getSpeeddialCloudJsonVer() {
        return getIntPref("speeddial_cloud_json_ver", -1);
    }

    public void setSpeeddialCloudJsonUpdatedVer(int version) {
        setIntPref("speeddial_cloud_json_updated_ver", version);
    }

    public int getSpeeddialCloudJsonUpdatedVer() {
        return getIntPref("speeddial_cloud_json_updated_ver", -1);
    }

    public void setSpeeddialVcode(int version) {
        setIntPref("speeddial_vcode", version);
    }

    public int getSpeeddialVcode() {
        return getIntPref("speeddial_vcode", -1);
    }

    public void setRecommendCloudJsonVer(int version) {
        setIntPref("recommend_cloud_json_ver", version);
    }

    public int getRecommendCloudJsonVer() {
        return getIntPref("recommend_cloud_json_ver", -1);
    }

    public void setRecommendCloudJsonUpdatedVer(int version) {
        setIntPref("recommend_cloud_json_updated_ver", version);
    }

    public int getRecommendCloudJsonUpdatedVer() {
        return getIntPref("recommend_cloud_json_updated_ver", -1);
    }

    public void markHomeGridDataCustomized() {
        setBooleanPref("home_grid_data_customized", true);
    }

    public boolean isHomeGridDataCustomized() {
        return getBooleanPref("home_grid_data_customized", false);
    }

    public void setNewUserAfterAdoptingMofang(boolean enabled) {
        setBooleanPref("new_user_after_adopting_mofang", enabled);
    }

    public boolean isNewUserAfterAdoptingMofang() {
        return getBooleanPref("new_user_after_adopting_mofang", false);
    }

    public void setHomeSearchBuzzEnable(boolean enabled) {
        setBooleanPref("home_search_buzz_enable", enabled);
    }

    public boolean isHomeSearchBuzzEnable() {
        return getBooleanPref("home_search_buzz_enable", true);
    }

    public void setNewUserAfterAddingSplash(boolean enabled) {
        setBooleanPref("new_user_after_adding_splash", enabled);
    }

    public boolean isNewUserAfterAddingSplash() {
        return getBooleanPref("new_user_after_adding_splash", false);
    }

    /**
     * The following methods are used for APP Lock only.
     */

    public boolean isAppLockSafeQuestionSet() {
        // Every app lock key passes through LockPatternSettings.prefixKey, so the name stored in
        // the file differs from the literal; readers and writers must both apply the prefix to
        // find the same entry.
        return getBooleanPref(LockPatternSettings.prefixKey("applock_safe_question_set"), false);
    }

    public void setAppLockSafeQuestionSet(boolean safe_question_set) {
        setBooleanPref(LockPatternSettings.prefixKey("applock_safe_question_set"),
                safe_question_set);
    }

    public void setAppLockSafeQuestionId(String id) {
        setStringPref(LockPatternSettings.prefixKey("applock_safe_question_id"), id);
    }

    public String getAppLockSafeQuestionId() {
        return getStringPref(LockPatternSettings.prefixKey("applock_safe_question_id"), "");
    }

    public void setAppLockQuestion(String alQuestion) {
        setStringPref(LockPatternSettings.prefixKey("app_lock_question"), alQuestion);
    }

    public String getAppLockQuestion() {
        return getStringPref(LockPatternSettings.prefixKey("app_lock_question"), "");
    }

    public void setAppLockAnswer(String alAnswer) {
        setStringPref(LockPatternSettings.prefixKey("app_lock_answer"), alAnswer);
    }

    public String getAppLockAnswer() {
        return getStringPref(LockPatternSettings.prefixKey("app_lock_answer"), "");
    }

    public String getLockPattern(){
        // An empty string is returned when no pattern is stored.
        return getStringPref(LockPatternSettings.prefixKey("lock_pattern"), "");
    }

    public void setLockPattern(String pattern) {
        setStringPref(LockPatternSettings.prefixKey("lock_pattern"), pattern);
    }

    public void setLockTiming(int timing) {
        setIntPref(LockPatternSettings.prefixKey("lock_timing"), timing);
    }

    public int getLockTiming() {
        // 0 is returned when no timing has been stored.
        return getIntPref(LockPatternSettings.prefixKey("lock_timing"),
                0);
    }

    public void setNakedModeSwitch(boolean enabled) {
        setBooleanPref("naked_mode_switch", enabled);
    }

    public boolean isNakedModeSwitch() {
        return getBooleanPref("naked_mode_switch", false);
    }

    public boolean isAutoLoginEnabled() {
        return getBooleanPref("auto_login", true);
    }

    public void setAutoLoginEnabled(boolean enabled) {
        setBooleanPref("auto_login", enabled);
    }

    public boolean isSyncEnabled() {
        return getBooleanPref("sync_enabled", false);
    }

    public void setSyncEnabled(boolean enabled) {
        setBooleanPref("sync_enabled", enabled);
    }

    public boolean isPreviewEnabled() {
        return getBooleanPref("link_preview", true);
    }

    public void setPreviewEnabled(boolean enabled) {
        setBooleanPref("link_preview", enabled);
    }

    /** Read back what setShowHomeTrendingSearch stores. */
    public boolean isTrendingSearchEnabled() {
        return getBooleanPref("show_home_trending_search", true);
    }

    /** The background play switch of the advanced settings; setBackgroundPlayEnabled writes it. */
    public boolean isBackgroundPlayEnabled() {
        return getBooleanPref("background_play", false);
    }

    public void setBackgroundPlayEnabled(boolean enabled) {
        setBooleanPref("background_play", enabled);
    }

    /** Read back what setPbNoImageModeEnabled stores. */
    public boolean isNoImageMode() {
        return getBooleanPref("pb_no_image_mode_enabled", false);
    }

    public boolean isNewsModuleEnabled() {
        return getBooleanPref("news_card_enabled", true);
    }

    public boolean isNewsDisabled() {
        // Inverse of isNewsModuleEnabled, so it is false when nothing is stored.
        return !isNewsModuleEnabled();
    }

    public void setNewsCardEnabled(boolean enabled) {
        setBooleanPref("news_card_enabled", enabled);
    }

    public long getLastNewsRequestTime() {
        // Reads the key that setLastNewsTime writes; 0 means no request time has been stored.
        return getLongPref("last_news_request_time", 0L);
    }

    public void setLastNewsTime(long time) {
        setLongPref("last_news_request_time", time);
    }

    public void setNewsMoreClickTime(long time) {
        setLongPref("news_more_click_time", time);
    }

    /** Dismissals of the tips card; after the second one it stays dismissed. */
    public void addCardDismissCount(int count) {
        // Adds to the stored count instead of replacing it: a stored 1 plus 1 becomes 2. A
        // negative count lowers it.
        setIntPref("tips_card_dismiss_count", getCardDismissCount() + count);
    }

    public int getCardDismissCount() {
        return getIntPref("tips_card_dismiss_count", 0);
    }

    public void setCardDismissed(boolean dismissed) {
        // Stored separately from the dismiss count; nothing here sets it from the count.
        setBooleanPref("tips_card_dismissed", dismissed);
    }

    public void setLastCardTime(long time) {
        setLongPref("tips_card_last_time", time);
    }
}
