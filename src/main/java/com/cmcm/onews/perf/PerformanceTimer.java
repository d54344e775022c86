package com.cmcm.onews.perf;

import android.os.SystemClock;

/**
 * Measures how long one named step takes, from start() to the reading of its result.
 */
public class PerformanceTimer {
    private final String name;
    private long startTime;

    public PerformanceTimer(String name) {
        this.name = name;
    }

    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public Result getResult() {
        return new Result(name, SystemClock.elapsedRealtime() - startTime);
    }

    public static class Result {
        private final String name;
        private final long elapsed;

        Result(String name, long elapsed) {
            this.name = name;
            this.elapsed = elapsed;
        }

        public long getElapsed() {
            return elapsed;
        }

        @Override
        public String toString() {
            return name + ": " + elapsed + "ms";
        }
    }
}
