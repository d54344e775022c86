/*
 * Keeps one engine object per process that owns the download, update, database and home-page data
 * helpers and the web core environment, and carries home-data updates from any thread to the main
 * thread. Producers post Messages through sendEngineMessage, and EngineHandler copies the matching
 * part of each message's HomeDataCache into the shared homeData. When a MainController is
 * attached, the handler then pushes the whole cache to it or asks it to refresh its search
 * engines. initialize must run before initDownloadServices, and release runs destroy and drops the
 * instance so the next getInstance builds a fresh engine.
 */
package com.drarivik.browser;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.browser.core.apis.ICoreEnv;
import com.drarivik.browser.core.kandroidwebview.KAndroidWebViewCoreEnv;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.ChannelPrefs;
import com.drarivik.browser.home.HomeCacheCleaner;
import com.drarivik.browser.home.HomeDataManager;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.data.HomeShortcut;
import com.drarivik.browser.http.HttpManager;
import com.drarivik.browser.model.impl.manager.DatabaseManager;
import com.drarivik.browser.model.impl.manager.UpdateManagerNew;
import com.drarivik.browser.patchs.PatchManager;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.LocationUtil;
import com.drarivik.download_refactor.DownloadController;

import java.util.Map;

/**
 * Holds engine-wide state as a singleton. setAppContext must run before the first getInstance,
 * because the constructor and initialize read appContext.
 */
public class BrowserEngine {
    /**
     * Guards initializeEngine so its work runs once; destroy resets it to false.
     */
    private boolean initialized = false;
    private StartupManager initializer = null;
    private DownloadController downloadManager = null;

    /**
     * Created lazily under the class lock in getInstance and cleared by release.
     */
    private static BrowserEngine instance = null;
    private static Context appContext = null;

    /**
     * Receives home data and tab-opening requests. It is null until setMainController runs and
     * again after detachController, and while it is null handler messages still update homeData
     * but notify nobody.
     */
    private MainController mainController = null;

    private EngineHandler handler = null;
    private HomeDataCache homeData = null;

    private UpdateManagerNew updateManager;
    private DatabaseManager appDataManager;

    /**
     * Static, so the flag outlives release and any new instance; only markEngineReady sets it and
     * nothing here clears it.
     */
    private static boolean engineReady = false;

    private ICoreEnv coreEnv;

    /**
     * Runs on the first getInstance. The handler is bound to the main Looper, so every homeData
     * change and controller callback made in handleMessage runs on the main thread, whichever
     * thread sent the message.
     */
    private BrowserEngine() {
        initialized = false;
        downloadManager = new DownloadController();
        updateManager = new UpdateManagerNew();
        appDataManager = new DatabaseManager();
        homeData = new HomeDataCache();
        handler = new EngineHandler(Looper.getMainLooper());
        LocationUtil.getInstance().init(appContext);
        createCoreEnv();
    }

    public static final synchronized BrowserEngine getInstance() {
        if (instance == null) {
            instance = new BrowserEngine();
        }
        return instance;
    }

    public synchronized boolean isEngineReady() {
        return engineReady;
    }

    public synchronized void markEngineReady() {
        engineReady = true;
    }

    private void createCoreEnv() {
        // The switch selector is the constant 16, so this always creates a KAndroidWebViewCoreEnv.
        switch (16) {
            case 16:
                coreEnv = new KAndroidWebViewCoreEnv();
                break;
        }
    }

    /**
     * Builds the StartupManager from the static appContext, not from the context argument, which
     * only goes to PatchManager.
     */
    public void initialize(Context context) {
        initializer = new StartupManager(appContext);
        initializer.scheduleStartup();

        PatchManager.getInstance(context);
    }

    /**
     * Only the currently attached controller is detached. Removing all pending handler messages
     * drops any queued home-data updates and tab openings, so a later controller never receives
     * them.
     */
    public void detachController(MainController controller, Activity activity) {
        if (controller == mainController) {
            handler.removeCallbacksAndMessages(null);
            mainController = null;
        }
    }

    public void initEnv(Bundle icicle) {
        ChannelPrefs.init(KApplication.getInstance());
    }

    public ICoreEnv getCoreEnv() {
        return coreEnv;
    }

    public void setMainController(MainController controller) {
        this.mainController = controller;
    }

    /**
     * Requires initialize to have run, otherwise initializer is null.
     */
    public void initDownloadServices() {
        initializer.initDownloadServices();
    }

    /**
     * Posts to the main-thread handler. The message's what field selects the case in
     * EngineHandler.handleMessage, and obj must have the type that case casts to: a HomeDataCache
     * or a String URL.
     */
    public void sendEngineMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Pushes only when a controller is attached and homeData reports ready. Otherwise the update
     * stays in homeData and is delivered with a later change.
     */
    public void notifyHomeDataChanged() {
        if (mainController != null && homeData.isReady()) {
            BrowserLog.info("KBrowserEngine", "KBrowserEngine notifyHomeData");
            pushHomeData();
        }
    }

    /**
     * These readers tolerate a null homeData and then return false, 0 or null.
     */
    public boolean containsHomeUrl(String url) {
        return homeData == null ? false : homeData.hasShortcut(url);
    }

    public int getHomeCount() {
        return homeData != null ? homeData.getShortcutCount() : 0;
    }

    public Map<String, HomeShortcut> getHomeItems() {
        return homeData != null ? homeData.getShortcutsByKey() : null;
    }

    public boolean containsHomeFavorite(String url) {
        return homeData == null ? false : homeData.hasRecentShortcut(url);
    }

    /**
     * Ignores empty or null URLs, and ignores requests when no controller is attached. The two int
     * arguments differ from addPinnedItem: 0 and 6 here, Integer.MIN_VALUE and 0 there.
     */
    public void addNavigationItem(String url) {
        if (!TextUtils.isEmpty(url) && mainController != null) {
            mainController.openTabWithReport(new UrlData(url),
                    0, 6);
        }
    }

    public void addPinnedItem(String url) {
        if (!TextUtils.isEmpty(url) && mainController != null) {
            mainController.openTabWithReport(new UrlData(url),
                    Integer.MIN_VALUE, 0);
        }
    }

    /**
     * Dispatches on msg.what and casts msg.obj in each case. An obj of another type throws
     * ClassCastException, and a null obj in a HomeDataCache case throws NullPointerException.
     * Unknown codes are ignored.
     */
    private class EngineHandler extends Handler {
        public EngineHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Replaces the shortcuts, then pushes the whole cache to the controller.
                case 2317:
                    HomeDataCache data = (HomeDataCache)msg.obj;
                    homeData.setShortcuts(data.getShortcuts());
                    notifyHomeDataChanged();
                    break;
                case 2316:
                    HomeDataCache bs = (HomeDataCache)msg.obj;
                    homeData.setRecommendItems(bs.getRecommendItems());
                    break;

                // URL messages open a tab through addNavigationItem or addPinnedItem, which drop
                // an empty URL.
                case 2309:
                    String url = (String)msg.obj;
                    addNavigationItem(url);
                    break;
                case 2310:
                    String u = (String)msg.obj;
                    addPinnedItem(u);
                    break;
                case 2048:
                    HomeDataCache ds = (HomeDataCache)msg.obj;
                    homeData.setCards(ds.getCards());
                    break;
                // Copies the recent shortcuts into both the recent list and the shortcut list
                // before notifying.
                case 2318:
                    HomeDataCache bg = (HomeDataCache) msg.obj;
                    homeData.setRecentShortcuts(bg.getRecentShortcuts());
                    homeData.setShortcuts(bg.getRecentShortcuts());
                    notifyHomeDataChanged();
                    break;
                // Cases 2320 and 2321 set the engines and only ask the controller to refresh,
                // while 2315 sets the engines and pushes the whole cache.
                case 2320:
                    HomeDataCache searchEngines = (HomeDataCache)msg.obj;
                    homeData.setEngines(searchEngines.getEngines());
                    refreshMainController();
                    break;
                case 2322:
                    HomeDataCache tipsCards = (HomeDataCache)msg.obj;
                    homeData.setTipsCards(tipsCards.getTipsCards());
                    notifyHomeDataChanged();
                    break;
                case 2321:
                    HomeDataCache news = (HomeDataCache)msg.obj;
                    homeData.setEngines(news.getEngines());
                    refreshMainController();
                    break;

                case 2315:
                    HomeDataCache se = (HomeDataCache)msg.obj;
                    homeData.setEngines(se.getEngines());
                    notifyHomeDataChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Callers must first check that mainController is non-null, as notifyHomeDataChanged does.
     */
    private void pushHomeData() {
        mainController.onHomeDataLoaded(homeData);
    }

    private void refreshMainController() {
        if (mainController != null) {
            mainController.onSearchEngineChanged();
        }
    }

    /**
     * After this, the next getInstance builds a new engine with fresh helpers and a new handler,
     * while the static engineReady keeps its value.
     */
    public static void release() {
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * Reads the database minimum version before the update manager is released and returns that
     * value. It also clears home data through HomeDataManager and HomeCacheCleaner, and shuts down
     * the HttpManager singleton if one exists.
     */
    public int destroy() {
        BrowserLog.debug("KBrowserEngine", "destroy()");
        initialized = false;

        int appDataVersion = appDataManager.getMinVersion();
        updateManager.release();

        HomeDataManager.getInstance().clearAll();
        HomeCacheCleaner.clearAll();

        HttpManager httpManager = HttpManager.getInstance();
        if (httpManager != null) {
            httpManager.shutdown();
        }
        return appDataVersion;
    }

    /**
     * Does its work once per engine until destroy clears the flag. It always returns 0.
     */
    public int initializeEngine() {
        BrowserLog.debug("KBrowserEngine", "initialize()");
        if (initialized) {
            BrowserLog.debug("KBrowserEngine", "initialize already!");
        } else {
            BrowserLog.debug("KBrowserEngine", "initialize start!");
            initialized = true;
            appDataManager.getVersion();
        }
        return 0;
    }

    /**
     * Starts the update manager, which destroy releases again.
     */
    public void checkUpdates() {
        if (updateManager != null) {
            updateManager.init();
        }
    }

    public DatabaseManager getAppDataManager() {
        return appDataManager;
    }

    public void sendMessage(Message msg) {
        sendEngineMessage(msg);
    }

    public StartupManager getInitializer() {
        return initializer;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        BrowserEngine.appContext = context;
    }

    public HomeDataCache getHomeData() {
        return homeData;
    }

}
