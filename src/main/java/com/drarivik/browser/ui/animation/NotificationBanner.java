/*
 * Shows a one-line banner with an icon and a title that slides up into view, pauses, slides back
 * down and then hides itself. The constructor finds the banner's views and fixes its width. show
 * fills in the icon and title, then runs an AnimationSet whose slide-out starts once the slide-in
 * has finished.
 */
package com.drarivik.browser.ui.animation;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.browser.utils.BrowserUtils;
import com.telbenex.cc.R;

import org.chromium.base.ApiCompatibilityUtils;

public class NotificationBanner {

    View bannerView;
    ImageView iconView;
    TextView titleView;

    public NotificationBanner(View parentView) {
        bannerView = parentView.findViewById(R.id.tb);
        iconView = (ImageView) bannerView.findViewById(R.id.kd);
        titleView = (TextView) bannerView.findViewById(R.id.cx);
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // Using the smaller screen side keeps the banner the same width in either orientation, for
        // example 1080 on a 1080×1920 screen; a size of 0 or less falls back to a dimension
        // resource.
        int maxWidth = Math.min(BrowserUtils.getScreenWidth(), BrowserUtils.getScreenHeight());
        applyWidth(maxWidth);
    }

    private void applyWidth(int maxWidth) {
        if (maxWidth <= 0) {
            maxWidth = bannerView.getResources().getDimensionPixelSize(R.dimen.fb);
        }
        ViewGroup.LayoutParams params = bannerView.getLayoutParams();
        params.width = maxWidth;
        bannerView.setLayoutParams(params);
    }

    /**
     * A null bitmap uses a drawable resource for the icon, and a null title uses a string
     * resource.
     */
    public void show(Bitmap bitmap, String title) {
        if (bitmap != null) {
            final BitmapDrawable background = new BitmapDrawable(bannerView.getResources(), bitmap);
            ApiCompatibilityUtils.setBackgroundForView(iconView, background);
        } else {
            iconView.setBackgroundResource(R.drawable.ik);
        }

        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setText(R.string.oc);
        }

        bannerView.setVisibility(View.VISIBLE);

        // The banner enters from one own-height below over 300 ms. fillAfter keeps it at the end
        // position until slideOut begins.
        TranslateAnimation slideIn = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);

        slideIn.setDuration(300);
        slideIn.setFillAfter(true);
        slideIn.setInterpolator(new TailInterpolator());

        TranslateAnimation slideOut = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);

        // Starting 300 ms in and lasting 200 ms, the slide-out moves the banner down by its own
        // height, speeding up as it goes, so the whole set runs 500 ms.
        slideOut.setDuration(200);
        slideOut.setStartOffset(300);
        slideOut.setInterpolator(new AccelerateInterpolator(2f));

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(slideIn);
        animationSet.addAnimation(slideOut);

        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE after the set ends takes the banner out of layout until the next show.
                bannerView.setVisibility(View.GONE);
            }
        });

        bannerView.startAnimation(animationSet);
    }

    /**
     * Below the 0.9 pivot the curve is a strong deceleration scaled by 0.9, so input 0.9 gives
     * about 0.89996. Above the pivot it climbs linearly by 0.1 per unit of input, reaching 0.91 at
     * input 1. The slide-in therefore moves fast at first and ends with the banner 0.09 of its
     * height below its resting place.
     */
    class TailInterpolator implements Interpolator {

        private Interpolator decelerate = new DecelerateInterpolator(2.2f);
        private float pivot = 0.9f;

        @Override
        public float getInterpolation(float input) {
            if (input < pivot) {
                return decelerate.getInterpolation(input) * pivot;
            } else {
                return pivot + (input - pivot) * (1 - pivot);
            }
        }

    }

}
