/*
 * Implements Logger by mapping each one-letter method to an android.util.Log priority: a to debug,
 * b to verbose, c to info, d to warn and e to error. Each of these first asks a(tag, level), which
 * compares the level with the stored threshold. The two-argument forms pass a null throwable to
 * the three-argument ones.
 */
package io.fabric.sdk.android;

import android.util.Log;

/**
 * This forwards to android.util.Log only when a message's priority reaches the threshold.
 */
public class b implements Logger {
    /**
     * Lowest Log priority that is written; Log priorities rise from VERBOSE (2) to ERROR (6).
     */
    private int threshold;

    public b(int defInt) {
        this.threshold = defInt;
    }

    public b() {
        // By default, debug and verbose output is dropped.
        this.threshold = Log.INFO;
    }

    @Override
    public boolean a(String tag, int level) {
        // Example: with the default INFO (4), a DEBUG (3) call returns false and a WARN (5) call
        // returns true; the tag is not consulted.
        return this.threshold <= level;
    }

    @Override
    public void a(String tag, String msg, Throwable throwable) {
        if (a(tag, Log.DEBUG)) {
            Log.d(tag, msg, throwable);
        }
    }

    public void b(String tag, String msg, Throwable throwable) {
        if (a(tag, Log.VERBOSE)) {
            Log.v(tag, msg, throwable);
        }
    }

    public void c(String tag, String msg, Throwable throwable) {
        if (a(tag, Log.INFO)) {
            Log.i(tag, msg, throwable);
        }
    }

    @Override
    public void d(String tag, String msg, Throwable throwable) {
        if (a(tag, Log.WARN)) {
            Log.w(tag, msg, throwable);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        if (a(tag, Log.ERROR)) {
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
        // Goes through the threshold check, since force is passed as false.
        a(priority, tag, msg, false);
    }

    public void a(int priority, String tag, String msg, boolean force) {
        // When force is true, the threshold check is skipped.
        if (force || a(tag, priority)) {
            Log.println(priority, tag, msg);
        }
    }
}
