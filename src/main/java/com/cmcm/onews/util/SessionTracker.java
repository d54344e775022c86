package com.cmcm.onews.util;

import android.os.SystemClock;

/**
 * Times how long a page is in view: start and stop may repeat, and the time in between adds up
 * until reset. The session id is the wall-clock time the session began.
 */
public class SessionTracker {
    private long total;
    private long startedAt;
    private boolean running;
    private long sessionId;

    public void start() {
        if (!running) {
            running = true;
            startedAt = SystemClock.elapsedRealtime();
        }
        if (sessionId == 0) {
            sessionId = System.currentTimeMillis();
        }
    }

    public void stop() {
        if (running) {
            total += SystemClock.elapsedRealtime() - startedAt;
            running = false;
        }
    }

    /** Milliseconds in view so far, the running part included. */
    public long getDuration() {
        return running ? total + SystemClock.elapsedRealtime() - startedAt : total;
    }

    /** Starts counting from zero again; a running tracker keeps running. */
    public void reset() {
        total = 0;
        if (running) {
            startedAt = SystemClock.elapsedRealtime();
        }
    }

    public long getSessionId() {
        return sessionId;
    }

    /** Stops and clears the tracker; the next start begins a new session. */
    public void endSession() {
        stop();
        reset();
        sessionId = 0;
    }
}
