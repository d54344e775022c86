/*
 * Syncs app promotions on the home navigation from a cloud JSON config into the quick-access
 * store. checkPromotionData reads the config's "data" array into PromotionItems and keeps the
 * entries that are switched on and whose app is not installed. For each kept entry whose stored
 * version differs, loadIcon fetches its icon with Glide, and PromotionSaveHandler hands the
 * finished shortcut to the listener on the THREAD_DATA queue. Stored "new_promote" and "new_other"
 * rows whose package is not in the kept set are deleted. reportPromotions reports each stored row
 * together with the version saved for its package.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cmcm.support.base.StringUtil;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeNavAppPromotionV10Util {

    /**
     * Receives every promotion whose icon loaded. When it is null, finished results are dropped
     * silently.
     */
    private HomeNavAppPromotionV10Listener listener = null;

    private Context context;

    public HomeNavAppPromotionV10Util(HomeNavAppPromotionV10Listener listener) {
        this.listener = listener;
        // The application context is used for install checks and for CommonPrefs lookups, so the
        // object holds no Activity.
        context = KApplication.getInstance();
    }

    /**
     * Reports every stored "new_promote" row first and then every "new_other" row, each with value
     * 1. The version is looked up by iconUrl, which holds the package name (see fromJson), the
     * same key checkPromotionData uses.
     */
    public void reportPromotions(QuickAccessProvider provider) {
        List<HomeShortcut> promotionItems = provider.getItemsByType("new_promote");
        List<HomeShortcut> otherItems = provider.getItemsByType("new_other");

        for (HomeShortcut item : promotionItems) {

            PromotionReport.reportPromotionWithValue((byte) 1, CommonPrefs.getInstance(KApplication.getInstance()).getNavAppPromotionVer(item.iconUrl), item.iconUrl);
        }
        for (HomeShortcut item : otherItems) {

            PromotionReport.reportPromotionWithValue((byte) 1, CommonPrefs.getInstance(KApplication.getInstance()).getNavAppPromotionVer(item.iconUrl), item.iconUrl);
        }
    }

    /**
     * Returns with no changes when the cloud string is empty. Both stored lists are read once
     * before parsing, and that snapshot decides both the selected flag and which rows are deleted.
     */
    public void checkPromotionData(QuickAccessProvider provider) {
        BrowserLog.debug("Promote.new", "[New Nav Promotion] Check data");
        BrowserConfig cfg = BrowserConfig.getInstance();
        String cloudStr = cfg.getHomepageNaviCommercialJson();

        if (TextUtils.isEmpty(cloudStr)) {
            BrowserLog.debug("Promote.new", "[New Nav Promotion] cloud string is null, return");
            return;
        }

        List<HomeShortcut> promotionItems = provider.getItemsByType("new_promote");
        List<HomeShortcut> otherItems = provider.getItemsByType("new_other");

        BrowserLog.debug("Promote.new", "[New Nav Promotion] check list :  promotion size = " + promotionItems.size() + ", other size = " + otherItems.size());

        // pendingAdd holds only the items whose version changed. newValidPackage holds every kept
        // package whatever its version, so an unchanged promotion is neither reloaded nor deleted.
        ArrayList<PromotionItem> pendingAdd = new ArrayList<PromotionItem>();
        ArrayList<String> newValidPackage = new ArrayList<String>();

        try {
            // Any JSONException ends the loop early and the method returns before the deletion
            // passes, so existing rows stay.
            JSONObject data = new JSONObject(cloudStr);
            JSONArray items = data.getJSONArray("data");


            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                PromotionItem promItem = PromotionItem.fromJson(item);
                if (promItem != null) {
                    BrowserLog.debug("Promote.new", "[New Nav Promotion] item : " + promItem.getData().iconUrl);
                    // Only switched-on promotions of apps that are not installed are kept
                    if (promItem.getSwitch() != 0 && !BrowserUtils.isAppInstalled(context, promItem.getPackageName())) {

                        String packageName = promItem.getPackageName();
                        newValidPackage.add(packageName);

                        // Example: saved version 3 and cloud version 3 means the item is skipped
                        // but still counts as valid. A cloud version of 4 queues it for an icon
                        // load and save.
                        int lastVer = CommonPrefs.getInstance(KApplication.getInstance()).getNavAppPromotionVer(promItem.getPackageName());

                        if (lastVer != promItem.getVersion()) {
                            // updated promoted item, update it...
                            if ("new_promote".equals(promItem.getData().type)) {
                                // First, iterate current list and check if the item exists in database
                                for (HomeShortcut promot : promotionItems) {
                                    if (packageName.equals(promot.iconUrl)) {
                                        BrowserLog.debug("Promote.new", "[New Nav Promotion] set before item : " + promItem.getData().title);
                                        // Marks that a stored row of the same type already has
                                        // this package. The listener receives this as its exists
                                        // flag. Matching only looks in the list of the item's own
                                        // type.
                                        promItem.select();
                                    }
                                }
                            } else if ("new_other".equals(promItem.getData().type)) {
                                for (HomeShortcut other : otherItems) {
                                    if (packageName.equals(other.iconUrl)) {
                                        BrowserLog.debug("Promote.new", "[New Nav Promotion] set before item : " + promItem.getData().title);
                                        promItem.select();
                                    }
                                }
                            }

                            // If not installed then add to local database
                            pendingAdd.add(promItem);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }


        // Icon loads are asynchronous, so the deletions below run before any new item reaches the
        // listener.
        for (PromotionItem promItem : pendingAdd) {
            BrowserLog.debug("Promote.new", "[New Nav Promotion] add to db : " + promItem.getPackageName());

            loadIcon(promItem, new PromotionSaveHandler(context, promItem));
        }

        // Example: stored rows for com.a and com.b, and a cloud list that keeps only com.a, so
        // com.b's row is deleted. A package that is now installed, or whose switch is 0, drops out
        // of newValidPackage the same way.
        for (HomeShortcut promot : promotionItems) {
            if (!newValidPackage.contains(promot.iconUrl)) {

                BrowserLog.debug("Promote.new", "[New Nav Promotion] remove new promote from db : " + promot.iconUrl);

                // Rows are deleted by their url (pkg_url), not by package. The soft flag is
                // false and no callback is passed.
                provider.deleteItem(promot.url, false, null);
            }
        }

        for (HomeShortcut other : otherItems) {
            if (!newValidPackage.contains(other.iconUrl)) {

                BrowserLog.debug("Promote.new", "[New Nav Promotion] remove other from db : " + other.iconUrl);

                provider.deleteItem(other.url, false, null);
            }
        }

    }

    /**
     * Reads the icon URL from data.category, where fromJson stores "icon_url". A null item or an
     * empty category makes the handler get null at once on the calling thread. Otherwise Glide is
     * started on the UI thread. Success stores the bitmap on the item's shortcut and passes that
     * shortcut to the handler. Failure passes null. Both results are posted through runOnUiThread,
     * and a null handler is allowed.
     */
    public void loadIcon(final PromotionItem item, final HomeNavAppPromotionUtil.CheckResultHandler handler) {
        if (item == null || StringUtil.isEmpty(item.getData().category)) {
            if (handler != null) {
                handler.onResult(null);
            }
            return;
        }

        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Glide.with(KApplication.getInstance()).asBitmap().load(item.getData().category).into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, Transition transition) {
                        // The raw SimpleTarget gives an Object. The cast holds because the request
                        // was built with asBitmap().
                        applyBitmap((Bitmap) resource, transition);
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

                    public void applyBitmap(final Bitmap bitmap, Transition<? super Bitmap> transition) {

                        // Sets the icon on the same HomeShortcut the handler will receive, so it
                        // must happen before the post below.
                        item.setIcon(bitmap);

                        ThreadUtils.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if (handler != null) {

                                    handler.onResult(item.getData());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Forwards a successfully loaded item to the listener on the THREAD_DATA queue. A null result,
     * meaning a failed load, is dropped.
     */
    private class PromotionSaveHandler implements HomeNavAppPromotionUtil.CheckResultHandler<HomeShortcut> {
        /**
         * Supplies the version and selected flag, which the HomeShortcut result does not carry.
         */
        PromotionItem item;
        CommonPrefs prefs;

        public PromotionSaveHandler(Context context, PromotionItem item) {
            this.item = item;
            prefs = CommonPrefs.getInstance(context);
        }

        @Override
        public void onResult(final HomeShortcut result) {
            if (result != null) {
                // A null result (empty icon URL or failed load) never reaches the listener.
                // Successes are handed on through the THREAD_DATA queue.
                ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
                    @Override
                    public void run() {
                        notifyListener(result);
                    }
                });
            }
        }

        private void notifyListener(HomeShortcut result) {
            if (listener != null) {
                // The package argument is result.iconUrl, and exists is true only when a stored
                // row of the same type matched during checkPromotionData.
                listener.onPromotionReady(result, result.iconUrl, item.getVersion(), item.isSelected());
            }
        }
    }



    /**
     * A parsed cloud entry that keeps its version, package and switch next to the HomeShortcut
     * built from the JSON.
     */
    private static class PromotionItem {
        private int version;
        private String packageName;
        /**
         * 0 means the promotion is off. Any other value keeps it.
         */
        private int switchValue = 0;
        private boolean selected = false;
        private HomeShortcut data = null;

        public void select() {
            selected = true;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setIcon(Bitmap bitmap) {
            if (data != null) {
                data.icon = bitmap;
            }
        }

        public int getVersion() {
            return version;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getSwitch() {
            return switchValue;
        }

        public HomeShortcut getData() {
            return data;
        }

        /**
         * Requires title, bgcolor, pkg_url, icon_url, pkg, ad_mark, ver and switch. A key that is
         * missing or has the wrong type throws JSONException, and that ends the whole check in
         * checkPromotionData. The method returns a new item or throws.
         */
        public static PromotionItem fromJson(final JSONObject json) throws JSONException {
            PromotionItem promItem = new PromotionItem();
            HomeShortcut item = new QuickAccessEntry();
            item.title = json.getString("title"); // 应用标题
            String bg = json.getString("bgcolor");
            if (StringUtil.isEmpty(bg)) {
                // An unparseable color also falls back to opaque black.
                item.bgColor = Color.BLACK;
            } else {
                item.bgColor = CommonUtils.parseColorOrDefault(bg, Color.BLACK);//图标背景色
            }
            // pkg_url becomes the row url, which is the key deleteItem later removes by.
            item.url = json.getString("pkg_url");
            item.category = json.getString("icon_url");// 应用图标 url
            // The package name is stored in iconUrl. Matching, deletion checks, version lookups
            // and listener calls all read it from there.
            item.iconUrl = json.getString("pkg");//应用packageName
            // ad_mark true gives "new_promote" and false gives "new_other". These are the only two
            // types checkPromotionData matches and deletes.
            boolean star = json.getBoolean("ad_mark");
            if (star) {
                item.type = "new_promote";
            } else {
                item.type = "new_other";
            }

            promItem.packageName = item.iconUrl;
            promItem.version = json.getInt("ver");//版本号
            promItem.switchValue = json.getInt("switch");
            promItem.data = item;

            return promItem;
        }
    }

    interface HomeNavAppPromotionV10Listener {
        void onPromotionReady(HomeShortcut item, String packageName, int version, boolean exists);
    }
}
