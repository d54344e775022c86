/*
 * Places one native ad view into a container and keeps a stored show counter. bindAd inflates the
 * ad layout and swaps it in for whatever the container held. It then raises the stored counter,
 * sends a report and hands the view to the ad for tracking. Last, it slides the container into
 * place.
 */
package com.drarivik.toolkit.model;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.LinearLayout;

import com.cmcm.ad.AdScene;
import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.report.AdBannerReport;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.ScreenUtils2;
import com.telbenex.cc.R;

public class AdViewBinder {
    private Context context;
    private ViewGroup adView;
    private byte scene;
    private LinearLayout container;


    public AdViewBinder(Context context, byte scene) {
        this.context = context;
        this.scene = scene;
    }

    public void bindAd(View container, final INativeAd nativeAd) {
        // A container that is not a LinearLayout keeps the one stored by an earlier call. If no
        // container was stored, nothing is bound.
        if (container instanceof LinearLayout) {
            this.container = (LinearLayout) container;
        }
        if (null == this.container) {
            return;
        }

        adView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.aa, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils2.dpToPx(70f));

        // Clearing first keeps a single ad in the container when bindAd runs again.
        this.container.removeAllViews();
        this.container.addView(adView, layoutParams);

        // The count is raised, then reported, then saved, so a stored 4 becomes 5 in both places.
        // The cast to byte wraps past 127, so 128 is sent as -128.
        int count = CommonPrefs.getInstance(KApplication.getInstance())
                .getListPageAdShowCountByDay();
        count++;
        AdBannerReport report = new AdBannerReport((byte) 3, scene, nativeAd.getAdType(),
                (byte) 0, (byte) count, "");
        report.report();
        CommonPrefs.getInstance(KApplication.getInstance())
                .setListPageAdShowCountByDay(count);
        nativeAd.registerView(adView, AdScene.BOTTOM);

        animateIn(this.container);
        nativeAd.setClickListener(new INativeAd.IAdOnClickListener() {
            @Override
            public void onAdClick(INativeAd ad) {
                // Reads the count stored at click time, less one, so after a show that saved 5
                // this reports 4.
                AdBannerReport clickReport = new AdBannerReport((byte) 4, scene, nativeAd.getAdType(),
                        (byte) 0, (byte) (CommonPrefs.getInstance(KApplication.getInstance())
                        .getListPageAdShowCountByDay() - 1), "");
                clickReport.report();
            }
        });
    }

    private void animateIn(final View view) {
        // Cancelling first drops any running slide, so the new one starts from the current offset.
        // The view becomes visible when the slide begins and reaches translationY 0 after 200 ms.
        final ViewPropertyAnimator animator = view.animate();
        animator.cancel();
        animator.translationY(0);
        animator.setDuration(200);
        animator.setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }
}
