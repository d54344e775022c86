/*
 * Estimates how far and how long a fling travels from a given velocity, using the platform scroll
 * friction and a density-scaled deceleration constant. Each public call first recomputes that
 * constant from the context.
 */
package com.drarivik.browser.tabswitch;

import android.content.Context;
import android.view.ViewConfiguration;

public class FlingCalculator {
    public static float SCROLL_FRICTION = ViewConfiguration.getScrollFriction();
    private static float DECELERATION_RATE = (float) ( Math.log(0.78) / Math.log(0.9));
    private static float decelerationScale;

    static void initScale (Context context) {
        decelerationScale = context.getResources().getDisplayMetrics().density * 160.0F * 386.0878F * 0.84F;
    }

    private static double logDistance(int dist) {
        return Math.log(0.35f * Math.abs(dist) / ( SCROLL_FRICTION * decelerationScale));
    }

    public static double getFlingDistance(Context context, int velocity) {
        initScale(context);
        double distanceLog = logDistance(velocity);
        double decelMinusOne = DECELERATION_RATE - 1.0;
        // Distance is k·(0.35·|v|/k)^(r/(r−1)), where k = friction·scale and r ≈ 2.358. A zero
        // velocity gives log 0 = −∞, so the distance is 0.
        return (SCROLL_FRICTION * decelerationScale) * Math.exp(DECELERATION_RATE / decelMinusOne * distanceLog);
    }

    public static int getFlingDuration (Context context, float velocityY) {
        initScale(context);
        return (int) (1000.0 * Math.pow(velocityY / (SCROLL_FRICTION * decelerationScale),1.0f / DECELERATION_RATE ));
    }
}
