/*
 * Manages a promoted app shortcut among the home page's quick-access items, driven by
 * BrowserConfig values for its icon URL, title, colour, package URL and version.
 * checkAndInsertPromotion either deletes the stored shortcut or, when the title or version calls
 * for it, starts loadPromotionIcon. loadPromotionIcon fetches the icon through Glide on the UI
 * thread and hands a built HomeShortcut to a CheckResultHandler. PromotionInserter then writes it
 * on the THREAD_DATA thread and stores the config version in CommonPrefs, which later checks
 * compare against. A second path through HomeNavAppPromotionV10Util and promotionListener updates
 * or inserts shortcuts with per-key versions.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cmcm.support.base.StringUtil;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.home.data.HomeShortcut;
import com.drarivik.browser.report.PromotionReport;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.chromium.base.ThreadUtils;

public class HomeNavAppPromotionUtil {
    private static HomeNavAppPromotionUtil instance;

    private QuickAccessProvider quickAccessProvider;
    private HomeNavAppPromotionV10Util promotionV10Util;
    private Context context;

    /**
     * Second promotion path: when HomeNavAppPromotionV10Util reports a shortcut, an existing one
     * is updated by its url and a new one is inserted. The per-key version is written to
     * CommonPrefs only from the success callbacks, so it is saved only after a write reports back.
     */
    private HomeNavAppPromotionV10Util.HomeNavAppPromotionV10Listener promotionListener =
            new HomeNavAppPromotionV10Util.HomeNavAppPromotionV10Listener() {
                @Override
                public void onPromotionReady(final HomeShortcut shortcut, final String key, final int ver, final boolean exist) {
                    if (exist) {
                        quickAccessProvider.updateItem(shortcut.url, shortcut, new QuickAccessProvider.UpdateCallback() {
                            @Override
                            public void onUpdated(long row) {
                                BrowserLog.debug("Promote.new",  "[New Nav Promotion] update success : " + key + ", row = " + row);
                                CommonPrefs prefs = CommonPrefs.getInstance(context);
                                prefs.setNavAppPromotionVer(key, ver);
                            }
                        });
                    } else {
                        quickAccessProvider.insertItem(shortcut, new QuickAccessProvider.InsertCallback() {
                            @Override
                            public void onInserted(long row) {
                                BrowserLog.debug("Promote.new",  "[New Nav Promotion] insert success : " + key + ", row = " + row);
                                CommonPrefs prefs = CommonPrefs.getInstance(context);
                                prefs.setNavAppPromotionVer(key, ver);
                            } 
                        });
                    }
                }
            }
    ;


    private HomeNavAppPromotionUtil() {
        // The application instance serves as context; the methods below check it for null and then
        // return early or give an empty or negative result.
        quickAccessProvider = DataManager.getInstance().getQuickAccessProvider();
        context = KApplication.getInstance();

        promotionV10Util = new HomeNavAppPromotionV10Util(promotionListener);
    }

    /**
     * Synchronized lazy creation gives one shared instance across threads.
     */
    public static synchronized HomeNavAppPromotionUtil getInstance() {
        if (instance == null) {
            instance = new HomeNavAppPromotionUtil();
        }
        return instance;
    }

    public void refreshPromotion() {
        // Runs on the THREAD_DATA thread, the same thread the data providers use for database work.
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override public void run() {
                
                // Reports with value 1 only when shouldHidePromotion is true, then has the V10
                // helper report its promotions every time.
                if (shouldHidePromotion()) {
                   PromotionReport.reportPromotionShown((byte) 1);
                }
                promotionV10Util.reportPromotions(quickAccessProvider);
            }
        });
    }


    public int findAppPromotionIndex(List<HomeShortcut> homeShortcuts) {
        // Gives -1 when there is no context or shouldHidePromotion is true, and otherwise the
        // position found by indexOfAppPromotion.
        if (context != null && !shouldHidePromotion()) {
            return indexOfAppPromotion(homeShortcuts);
        } else {
            return -1;  
        }
    }

    
    public int indexOfAppPromotion(List<HomeShortcut> homeShortcuts) {
        // Returns the first position whose type is "app_promotion", skipping null items: for
        // [null, type "x", type "app_promotion"] it gives 2. A null or empty list, or no match,
        // gives -1.
        if (homeShortcuts != null && homeShortcuts.size() != 0) {
            for (int i = 0; i < homeShortcuts.size(); i++) {
                HomeShortcut item = homeShortcuts.get(i);
                if (item != null && "app_promotion".equals(item.type)) {
                    return i;
                }
            }
            return -1;
        } else {
            return -1;
        }

    }

    
    public boolean shouldHidePromotion() {
        // True when there is no context, or when the homepage icon is enabled and its package is
        // not installed. Example: enabled and not installed gives true; disabled gives false
        // whatever is installed.
        BrowserConfig config = BrowserConfig.getInstance();
       return (context == null) || (config.isHomepageIconEnabled() && !BrowserUtils.isPackageInstalled(context, config.getHomepageIconPackage()));
    }


    
    public void checkAndInsertPromotion() {
        if (context == null) return;

        final BrowserConfig config = BrowserConfig.getInstance();
        // The V10 promotion data is checked first, whichever branch follows.
        promotionV10Util.checkPromotionData(quickAccessProvider);
        BrowserLog.debug("Promote", "[Nav Promotion] Check Data");
        if (!shouldHidePromotion()) {
            // Taken when shouldHidePromotion is false, that is, when the icon is disabled or its
            // package is installed; the shortcut stored under the package URL is then removed.
            quickAccessProvider.deleteItem(config.getHomepageIconPkgUrl(), false, null);
            BrowserLog.debug("Promote", "[Nav Promotion] not show promote delete data");
        } else {
            CommonPrefs prefs = CommonPrefs.getInstance(context);
            HomeShortcut item = quickAccessProvider.getItem("app_promotion");
            boolean titleChanged = false;
            // Only a stored row with a non-empty title that differs from the configured title
            // counts as changed.
            if (item != null && !TextUtils.isEmpty(item.title) && !item.title.equals(config.getHomepageIconTitle())) {
                titleChanged = true;
            }
            int configVersion = config.getHomepageIconVersion();
            int storedVersion = prefs.getNavAppPromotionJsonVer();


            // Reloads when the title changed, or when a positive config version is newer than a
            // positive stored version: stored 3 and config 4 reloads, while stored 3 and config 3
            // does nothing. A negative stored version reloads whatever the config says, and a
            // stored 0 reloads only on a title change.
            if (titleChanged || (storedVersion > 0 && configVersion > 0 && configVersion > storedVersion)) {
                loadPromotionIcon(new PromotionInserter(context, configVersion));
            } else if (storedVersion < 0) {
                loadPromotionIcon(new PromotionInserter(context, configVersion));
            }
        }
    }


    
    /**
     * Receives the shortcut built by loadPromotionIcon. A null result is ignored, so no version is
     * recorded and a later check can try again.
     */
    private class PromotionInserter implements CheckResultHandler<HomeShortcut> {
        Context context;
        CommonPrefs promotionPrefs;
        int configVersion;

        public PromotionInserter(Context context, int configVersion) {
            this.context = context;
            this.configVersion = configVersion;
            promotionPrefs = CommonPrefs.getInstance(context);
        }

        @Override
        public void onResult(final HomeShortcut shortcut) {
            if (shortcut != null) {
                // A non-null shortcut arrives on the UI thread, so the database write is moved to
                // THREAD_DATA.
                ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
                    @Override
                    public void run() {
                        insertPromotion(shortcut);
                    }
                });
            }
        }

        
        private void insertPromotion(HomeShortcut homeShortcut) {
            // insertOrUpdate keyed by "app_promotion" is tried first. A row id of 0 or less falls
            // back to insertItem, whose callback row is recorded the same way.
            long row = quickAccessProvider.insertOrUpdate("app_promotion", homeShortcut);
            BrowserLog.debug("Promote", "[Nav Promotion] insert first row = " + row);

            if (row > 0) {
                recordRow(row);
            } else {
                BrowserLog.debug("Promote", "[Nav Promotion] insert second start");
                quickAccessProvider.insertItem(homeShortcut, new QuickAccessProvider.InsertCallback() {
                    @Override
                    public void onInserted(long row) {
                        BrowserLog.debug("Promote", "[Nav Promotion] insert second finish = " + row);
                        recordRow(row);
                    }
                });
            }
        }

        private void recordRow(long row) {
            // The config version is saved only for a positive row id, so a failed write leaves the
            // stored version unchanged and the next check decides again.
            if (row > 0) {
                promotionPrefs.setNavAppPromotionJsonVer(configVersion);
            }
        }

    }

    /**
     * Hands the handler a complete "app_promotion" shortcut, or null on an empty URL, a failed
     * load or a null bitmap. With an empty URL, null is delivered at once on the calling thread;
     * every other outcome is posted to the UI thread.
     */
    public void loadPromotionIcon(final CheckResultHandler handler) {

        BrowserLog.debug("Promote", "[Nav Promotion] load icon");

        final String iconUrl = BrowserConfig.getInstance().getHomepageIconUrl();
        if (StringUtil.isEmpty(iconUrl)) {
            if (handler != null) {
                handler.onResult(null);
            }
            return;
        }

        
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Glide.with on the application context ties the load to the application rather
                // than to a single screen.
                Glide.with(KApplication.getInstance()).asBitmap().load(iconUrl).into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        onBitmapReady((Bitmap) resource, transition);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null) {
                                    handler.onResult(null);
                                }
                            }
                        });
                    }

                    public void onBitmapReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                        if (bitmap != null) {
                            final HomeShortcut homeShortcut = new HomeShortcut();
                            try {

                                // These fields are read from BrowserConfig when the bitmap
                                // arrives, not when the load started; only the icon URL was
                                // captured earlier.
                                homeShortcut.title = BrowserConfig.getInstance().getHomepageIconTitle();
                                String colorString = BrowserConfig.getInstance().getHomepageIconBgColor();
                                if (StringUtil.isEmpty(colorString)) {
                                    // category holds the icon URL. A missing colour string gives
                                    // black.
                                    homeShortcut.bgColor = Color.BLACK;
                                } else {
                                    // A non-empty colour string is parsed with black as the
                                    // fallback.
                                    homeShortcut.bgColor = CommonUtils.parseColorOrDefault(colorString, Color.BLACK);
                                }
                                homeShortcut.url = BrowserConfig.getInstance().getHomepageIconPkgUrl();
                                homeShortcut.category = iconUrl;
                                homeShortcut.icon = bitmap;
                                homeShortcut.type = "app_promotion";

                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (handler != null) {
                                            handler.onResult(homeShortcut);
                                        }
                                    }
                                });
                            } catch (Exception ex) {
                                // If building the shortcut throws, the handler is not called for
                                // this load.
                                Log.v("err", "e");
                            }
                        } else {
                            ThreadUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler != null) {
                                        handler.onResult(null);
                                    }
                                }
                            });
                        }

                    }
                });
            }
        });
    }

    
    /**
     * Callback used by loadPromotionIcon; it may receive null.
     */
    public interface CheckResultHandler<Result> {
        void onResult(Result result);
    }


    
    public List<HomeShortcut> collectRemovable(List<HomeShortcut> topSitesList) {
        // Builds a new list and leaves the input untouched; with no context or an empty input the
        // result is empty.
        List<HomeShortcut> removables = new ArrayList<>();
        if (context == null || topSitesList == null || topSitesList.size() == 0) return removables;


        for (int i = 0; i < topSitesList.size(); i++) {
            HomeShortcut homeShortcut = topSitesList.get(i);
            if (homeShortcut == null) continue;

            BrowserLog.info("Promote", "[Remove check] item = " + homeShortcut.title + ", type = " + homeShortcut.type);

            // An item is removable when isNewPromoteOrOther holds and the package named by its
            // iconUrl is installed.
            if (homeShortcut.isNewPromoteOrOther() && BrowserUtils.isPackageInstalled(context, homeShortcut.iconUrl)) {

                BrowserLog.info("Promote", "[Remove check] remove item");

                removables.add(homeShortcut);
            }
        }

        return removables;
    }

    
}
