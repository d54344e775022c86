/*
 * Splash screen that decides whether to load a splash ad, then opens the main browser activity
 * exactly once. shouldShowAd checks a promote scene, a switch and daily counters kept in
 * CommonPrefs. If it passes, delayMillis becomes the load timeout. Ad load failure, ad shown and
 * the timeout fallback all call jumpToMain, which queues the one jumpRunnable. The runnable nulls
 * itself once it runs, so later triggers do nothing, and a back press drops it before launch.
 */
package com.drarivik.browser.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cmcm.ad.AdLoaderFactory;
import com.cmcm.ad.AdPolicy;
import com.cmcm.ad.AdSdkManager;
import com.cmcm.ad.BaseAdLoader;
import com.cm.astrology.horoscope.data.HoroscopeDataFetcher;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.MainController;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.promote.PromoteManager;
import com.drarivik.browser.report.AdReport;
import com.drarivik.browser.report.SplashReport;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.CommonUtils;

public class SplashActivity extends Activity {
    private int delayMillis = 0;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Clears itself before launching, so any further jumpToMain call sees null and does nothing.
     */
    private Runnable jumpRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(jumpRunnable);
            jumpRunnable = null;

            Intent intent = new Intent(KApplication.getInstance(),BrowserActivity.class);
            if (AppEnvironment.isFirstLaunch()) {
                final CommonPrefs prefs = CommonPrefs.getInstance(SplashActivity.this);
                prefs.setNewUserAfterMenuChange(true);
                intent.putExtra("first_launch", true);
            }
            if (AppEnvironment.hasPendingLaunchFlag()) {
                AppEnvironment.setPendingLaunchFlag(false);
            }
            intent.setAction("com.drarivik.browser.action.MAIN");
            SplashActivity.this.startActivity(intent);
            // The start time is recorded only when a splash delay was in effect.
            if (delayMillis > 0) {
                CommonPrefs.getInstance(SplashActivity.this).setStartBrowserTime(System.currentTimeMillis());
            }
            overridePendingTransition(0, 0);

            SplashActivity.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        KApplication.debugFlag = true;
        SettingsModel.getInstance().initDefaults();
        CommonPrefs cp = CommonPrefs.getInstance(this);
        if (SettingsModel.getInstance().isNewUserAfterAddingSplash()) {
            // A stored value of zero means the first splash hour has not yet been recorded for
            // this new user.
            if (cp.getFirstSplashTime() == 0) {
                cp.setFirstSplashTime(CommonUtils.getHoursSinceEpoch());
            }
        }

        // delayMillis stays 0 unless an ad may be shown, and then the ad branch below is skipped.
        if (shouldShowAd()) {
            delayMillis = cp.getSpLoadTimeoutMs();
        }

        final boolean showAd;
        if (delayMillis > 0 && !AdPolicy.isAdDisabledForDefaultBrowser(1)) {
            BaseAdLoader loader = AdLoaderFactory.getInstance().getLoader(BrowserConfig.getSplashChannelAb());
            showAd = true;
            AdSdkManager.getInstance().recordAdTime(String.valueOf(BrowserConfig.getSplashChannelAb()));
            loader.setLoadAdListener(new BaseAdLoader.ILoadAdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdLoadFailed(int error) {
                    // A failed load skips the wait and goes on at once.
                    jumpToMain();
                }
            });
            AdReport.reportAdWithReserve((byte) 5, 5, "", String.valueOf(BrowserConfig.getSplashChannelAb()), "ok_preload");

            loader.setShowAdListener(new BaseAdLoader.IShowAdListener() {
                @Override
                public void onAdShown() {
                    jumpToMain();
                }
            });
            loader.loadAd();
        } else {
            showAd = false;
        }

        // Timeout fallback; with delayMillis 0 it runs on the next main-loop pass.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToMain();
            }
        }, delayMillis);

        SplashReport.reportSplashscreen(1, showAd);

        // 占星页面刷新数据
        HoroscopeDataFetcher.INSTANCE.refresh();
    }

    private void jumpToMain() {
        if (jumpRunnable != null) {
            // Removing before posting keeps at most one queued copy when several triggers fire
            // close together.
            handler.removeCallbacks(jumpRunnable);
            handler.post(jumpRunnable);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This drops a jump already queued by jumpToMain() and makes later calls do nothing.
        if (jumpRunnable != null) {
            handler.removeCallbacks(jumpRunnable);
            jumpRunnable = null;
        }
    }

    @Override
    public boolean onSearchRequested() {
        return false;
    }

    private boolean shouldShowAd() {
        // An active splash H5 promotion or a disabled ad switch rules out the ad before any
        // counters are read.
        if (PromoteManager.getInstance().getScene(PromoteManager.PromoteSceneType.splash_h5) != null) {
            return false;
        }
        CommonPrefs cp = CommonPrefs.getInstance(this);
        if (cp.isSpAdSwitch() == false) return false;
        int spShowLimit = cp.getSpShowLimit();
        int spShowWhichStartup = cp.getSpShowWhichStartup();
        int spLoadRetryCount = cp.getSpLoadRetryCount();
        boolean newUser = SettingsModel.getInstance().isNewUserAfterAddingSplash();
        int whichSplash;
        int splashShowTimesToday;
        int startGroup;
        int retryCount;
        // Stored counters apply only on the day they were locked; any other day starts fresh with
        // splash 1, 0 shows, group 1 and 0 retries.
        if (CommonUtils.getDaysSinceEpoch() == cp.getLockTiming()) {
            whichSplash = cp.getWhichSplash();
            splashShowTimesToday = cp.getSplashShowTimesToday();
            startGroup = cp.getStartGroup();
            retryCount = cp.getRetryCount();
        } else {
            whichSplash = 1;
            splashShowTimesToday = 0;
            startGroup = 1;
            retryCount = 0;
        }
        // E.g. show limit 3, group 1, retry 0 and retry limit 2 give true.
        boolean inFirstXLimit = startGroup <= spShowLimit && retryCount <= spLoadRetryCount;
        return MainController.shouldShowAd(
                cp,
                newUser,
                whichSplash,
                spShowWhichStartup,
                splashShowTimesToday,
                spShowLimit,
                inFirstXLimit);

    }
}
