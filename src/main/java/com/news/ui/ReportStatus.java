package com.news.ui;

import android.os.Bundle;

import com.cmcm.onews.infoc.InfocReport;
import com.cmcm.onews.util.SessionTracker;

/**
 * A report of how long a news page is in view. resume runs the clock, pause holds it, and stop
 * sends the time counted (ms, under "time") with the report's values to the host's report
 * callback, then clears it. A report begins and ends STOPPED.
 */
public abstract class ReportStatus {

    public enum State {
        STARTED, PAUSE, STOPPED
    }

    private final String table;
    private final SessionTracker tracker = new SessionTracker();
    private State state = State.STOPPED;

    protected ReportStatus(String table) {
        this.table = table;
    }

    /**
     * A new bundle of what is sent with the time.
     */
    protected abstract Bundle values();

    public State getState() {
        return state;
    }

    public void resume() {
        tracker.start();
        state = State.STARTED;
    }

    public void pause() {
        if (state == State.STARTED) {
            tracker.stop();
            state = State.PAUSE;
        }
    }

    public void stop() {
        if (state != State.STOPPED) {
            tracker.stop();
            Bundle row = values();
            row.putLong("time", tracker.getDuration());
            InfocReport.send(table, row);
            tracker.endSession();
            state = State.STOPPED;
        }
    }
}
