/*
 * Promotes an app described by a JSON config value with id, pkg and url keys by opening
 * CMFamilyH5PromoteActivity. The scene is available only after the first launch, and only when the
 * config parses and the package is neither installed nor in the promoted list kept in
 * BrowserPrefs. onPromote checks availability again and forces portrait on a landscape activity
 * before starting the page. startPromoteActivity then records the package, so later checks reject
 * it. The config is parsed again on each getData call, and both isAvailable and onPromote make
 * one.
 */
package com.drarivik.browser.promote.scene;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.screen.CMFamilyH5PromoteActivity;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.util.AppUtils;

import java.util.Map;

import org.chromium.base.ThreadUtils;
import org.json.JSONObject;

/**
 * 场景：Family推广
 */
public class FamilyPromoteScene extends PromoteScene {
    private static final String KEY_ID = "id";
    private static final String KEY_PACKAGE = "pkg";
    private static final String KEY_URL = "url";

    public FamilyPromoteScene() {
        super(2);
    }

    /**
     * startPromoteActivity adds entries to this BrowserPrefs list after each promotion.
     */
    private boolean isAppPromoted(String pkgName) {
        return BrowserPrefs.getInstance(KApplication.getInstance()).getCmFamilySplashH5PromotedList().contains(pkgName);
    }

    @Override
    public boolean isAvailable() {
        // Stays false on first launch, when getData returns null, or when the package is
        // installed. Otherwise it is true only if the package was never recorded as promoted.
        boolean status = false;
        boolean isFirstLaunch = AppEnvironment.isFirstLaunch();
        BrowserLog.debug("CMFamilyPromote", "check isFirstLaunch=" + isFirstLaunch);
        if (!isFirstLaunch) {
            Map<String, String> appData = getData();
            if (appData != null) {
                BrowserLog.debug("CMFamilyPromote", "check promote data already");
                final String pkg = appData.get(KEY_PACKAGE);
                final boolean installed = AppUtils.isPackageInstalled(pkg);
                if (installed) {
                    BrowserLog.debug("CMFamilyPromote", "check promote app exist (" + pkg + ", return");
                } else {
                    final boolean promoted = isAppPromoted(pkg);
                    BrowserLog.debug("CMFamilyPromote", "check pkg was promoted? " + promoted);
                    status = !promoted;
                }
            }
        }
        return status;
    }

    @Override
    public Map<String, String> getData() {
        // Returns a map with all three keys, or null. Any exception, such as malformed JSON or a
        // missing key (getString throws JSONException), discards the partly filled map.
        String json = fetchPromoteJson();
        Map<String, String> data = null;
        try {
            data = new com.cmcm.support.collection.SimpleMap<String, String>();
            JSONObject object = new JSONObject(json);
            data.put(KEY_ID, object.getString(KEY_ID));
            data.put(KEY_PACKAGE, object.getString(KEY_PACKAGE));
            data.put(KEY_URL, object.getString(KEY_URL));
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Override
    public void onPromote(final Context context) {
        // Does nothing for a null or non-Activity context, a failed availability check, or missing
        // data.
        if (context != null && isAvailable()) {
            final Map<String, String> data = getData();
            if (data == null) {
                BrowserLog.debug("CMFamilyPromote", "error: no data!");
            } else {
                BrowserLog.debug("CMFamilyPromote", "promoting...");
                if (context instanceof Activity) {
                    Activity caller = (Activity) context;
                    if (caller.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        startPromoteActivity(context, data);
                    } else {
                        // make sure the orientation is portrait.
                        BrowserLog.debug("CMFamilyPromote", "set the orientation to portrait!");
                        // The activity is switched to portrait and the start is posted to the UI
                        // thread 300 ms later. The data was read before the delay, so the page
                        // opens with those values even if the config changes in between.
                        caller.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        // delay to ensure changing orientation is completed.
                        ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                            @Override
                            public void run() {
                                startPromoteActivity(context, data);
                            }
                        }, 300);
                    }
                }
            }
        }
    }

    /**
     * Adds no NEW_TASK flag because its callers pass an Activity. The package is recorded right
     * after startActivity, so a later isAvailable treats it as promoted.
     */
    private void startPromoteActivity(final Context context, final Map<String, String> data) {
        final String id = data.get(KEY_ID);
        final String pkg = data.get(KEY_PACKAGE);
        final String url = data.get(KEY_URL);

        Intent intent = new Intent(context, CMFamilyH5PromoteActivity.class);
        intent.putExtra("extra_app_promote_id", id);
        intent.putExtra("extra_app_pkg", pkg);
        intent.putExtra("extra_app_url", url);
        context.startActivity(intent);

        // 记录被推广过
        BrowserPrefs.getInstance(KApplication.getInstance()).addCmFamilySplashH5Promoted(pkg);
    }

    private String fetchPromoteJson() {
        return BrowserConfig.getFamilyPromoteSplashH5();
    }
}
