package com.cmcm.cmadsdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;

/**
 * Calls a check on the main thread once a second until it answers true (or fails).
 */
public class ImpressionScheduler {
    private static final long INTERVAL_MS = 1000;

    private final Handler handler;
    private final Callable<?> check;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            boolean done;
            try {
                done = Boolean.TRUE.equals(check.call());
            } catch (Exception e) {
                Log.e("ImpressionScheduler", "impression check failed", e);
                done = true;
            }
            if (!done) {
                handler.postDelayed(this, INTERVAL_MS);
            }
        }
    };

    public ImpressionScheduler(Context context, Callable<?> check) {
        Looper looper = context != null ? context.getMainLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
        this.check = check;
    }

    public void start() {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
    }
}
