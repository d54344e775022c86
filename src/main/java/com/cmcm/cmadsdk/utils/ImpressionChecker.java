package com.cmcm.cmadsdk.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import com.cmcm.cmadsdk.adsdk.AdSdk;
import com.cmcm.cmadsdk.adsdk.nativead.CMNativeAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Polls the tracked ad views and refreshes an ad once its view is visible.
 * Checking starts with the first track call and stops when one of the
 * following conditions is met:
 * a) Three minutes have passed since a view was last added.
 * b) No tracked views remain.
 */
public class ImpressionChecker implements Callable {

    private static String tag = ImpressionChecker.class.getSimpleName();

    // Ad data kept for a tracked view
    public static class AdHolder {
        public AdHolder(String reportPkgName, String posId, int reportRes, int adCategory, Map<String, String>
                params, String placementId, String clickSlot,
                        boolean isOrionAd, CMNativeAd nativeAd) {
            super();
            this.reportPkgName = reportPkgName;
            this.posId = posId;
            this.reportRes = reportRes;
            this.params = params;
            this.placementId = placementId;
            this.clickSlot = clickSlot;
            this.isOrionAd = isOrionAd;
            this.nativeAd = nativeAd;
        }

        private String reportPkgName;
        private String posId;

        private int reportRes;
        private Map<String, String> params;
        private String placementId;
        private String clickSlot;
        private boolean isOrionAd;
        private CMNativeAd nativeAd;

        public void refresh() {
            // The current click state must be read before setClicked(true); swapping these lines
            // would always pass true.
            params = nativeAd.addDupleStatus(false, nativeAd.isClicked(), this.params);
            // refresh done, then set click to true.
            nativeAd.setClicked(true);
        }
    }

    /**
     * Keyed by AdHolder identity, since AdHolder does not override equals or hashCode. The view is
     * held weakly, so this map alone does not keep it reachable. Entries whose view has been
     * cleared are dropped on the next poll.
     */
    private static Map<AdHolder, WeakReference<View>> trackedViews = new Hashtable<>();

    private static long lastTrackedTime = 0;

    private static ImpressionScheduler runner;

    private static AtomicBoolean started;

    private ImpressionChecker() {

    }

    /**
     * The first method invoked to track, checker auto run after this in the
     * header comment described.
     */
    public static synchronized void track(AdHolder adHolder, View view) {
        // Hashtable rejects null keys and values, so null arguments are ignored here rather than
        // thrown later.
        if (adHolder == null || view == null) {
            return;
        }
        // A holder already tracked keeps its first view and does not push back the three-minute
        // deadline.
        if (!trackedViews.containsKey(adHolder)) {
            trackedViews.put(adHolder, new WeakReference<>(view));
            lastTrackedTime = System.currentTimeMillis();
        }
        // should run
        if (started == null) {
            started = new AtomicBoolean(false);
        }

        // A scheduler is created only when no run is active. reset clears the flag so the next
        // track starts a fresh one.
        if (!started.get()) {
            started.set(true);
            runner = new ImpressionScheduler(AdSdk.getContext(), new ImpressionChecker());
            runner.start();
        }
    }

    // should stop and reset at next use
    private boolean shouldReset() {
        if (trackedViews.size() <= 0) {
            reset();
        } else if ((System.currentTimeMillis() - lastTrackedTime) >= 3 * 60 * 1000) {
            reset();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Clears every remaining entry, so holders still waiting for visibility are dropped and must
     * be tracked again.
     */
    private void reset() {
        started.set(false);
        trackedViews.clear();
        lastTrackedTime = 0;
        runner = null;
    }

    @Override
    public Object call() {
        return poll();
    }

    public Boolean poll() {
        return checkViews();
    }

    /**
     * Returns true when checking should stop, meaning the map is empty or the deadline has passed.
     */
    private boolean checkViews() {
        long current = System.currentTimeMillis();
        Set<AdHolder> keys = trackedViews.keySet();

        // Removals are collected and applied after the loop, because removing from the Hashtable
        // while iterating its key set would fail the iterator.
        List<AdHolder> removedKey = new ArrayList<>();
        for (AdHolder key : keys) {
            View theView = trackedViews.get(key).get();
            // A visible view is refreshed once and untracked. A live view that is not visible
            // stays for the next poll.
            if (theView != null && isVisible(theView)) {
                key.refresh();
                removedKey.add(key);
            } else if (theView == null) {
                removedKey.add(key);
            }
        }
        for (AdHolder key : removedKey) {
            trackedViews.remove(key);
        }

        return shouldReset();
    }

    /**
     * A view is considered visible if:
     * <ul>
     * <li>The {@link View#getVisibility()} return {@link View#VISIBLE}.</li>
     * <li>The view has a parent (i.e. is attached to a view hierarchy).</li>
     * <li>On Android 3.0 or later, its {@link View#getAlpha()} value is
     * greater than 0.9.</li>
     * <li>The Rect from {@link View#getGlobalVisibleRect(Rect)} has an area
     * of at least one pixel.</li>
     * </ul>
     *
     * @return True if the view is visible, or false otherwise
     */
    private boolean isVisible(View view) {
        boolean visible = (view != null && view.getVisibility() == View.VISIBLE && view.getParent() != null
                && isOpaque(view));
        if (!visible) {
            return false;
        }

        Rect clipRect = new Rect();

        if (view.getGlobalVisibleRect(clipRect)) {
            int w = clipRect.width();
            int h = clipRect.height();
            // The area is an int product, e.g. 0 x 50 gives 0, which is not visible.
            double allowedPixels = w * h;
            if (allowedPixels >= 1) {
                return true;
            }
        }

        return false;
    }

    @SuppressLint("NewApi")
    private boolean isOpaque(View view) {
        // getAlpha is only available from HONEYCOMB, so older devices count every view as opaque.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return true;
        }
        // The check is strict, so an alpha of exactly 0.9 counts as not opaque.
        if (view.getAlpha() > 0.9f) {
            return true;
        } else {
            return false;
        }
    }
}
