package io.fabric.sdk.android;

import android.util.Log;

/**
 * This forwards to android.util.Log only when a message's priority reaches the threshold a.
 */
public class b implements Logger {
    private int a;

    public b(int defInt) {
        this.a = defInt;
    }

    public b() {
        // The default threshold 4 is Log.INFO, so debug and verbose output is dropped.
        this.a = 4;
    }

    @Override
    public boolean a(String tag, int level) {
        // The tag is ignored. A level passes when it is at or above the threshold.
        return this.a <= level;
    }

    @Override
    public void a(String tag, String msg, Throwable throwable) {
        if (a(tag, 3)) {
            Log.d(tag, msg, throwable);
        }
    }

    public void b(String tag, String msg, Throwable throwable) {
        if (a(tag, 2)) {
            Log.v(tag, msg, throwable);
        }
    }

    public void c(String tag, String msg, Throwable throwable) {
        if (a(tag, 4)) {
            Log.i(tag, msg, throwable);
        }
    }

    @Override
    public void d(String tag, String msg, Throwable throwable) {
        if (a(tag, 5)) {
            Log.w(tag, msg, throwable);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        if (a(tag, 6)) {
            Log.e(tag, msg, throwable);
        }
    }

    @Override
    public void a(String tag, String msg) {
        a(tag, msg, null);
    }

    @Override
    public void b(String tag, String msg) {
        b(tag, msg, null);
    }

    @Override
    public void c(String tag, String msg) {
        c(tag, msg, null);
    }

    @Override
    public void d(String tag, String msg) {
        d(tag, msg, null);
    }

    @Override
    public void e(String tag, String msg) {
        e(tag, msg, null);
    }

    @Override
    public void a(int priority, String tag, String msg) {
        a(priority, tag, msg, false);
    }

    public void a(int priority, String tag, String msg, boolean z) {
        // When z is true, the threshold check is skipped.
        if (z || a(tag, priority)) {
            Log.println(priority, tag, msg);
        }
    }
}
