package com.cmcm.cmadsdk.adsdk.nativead;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs a task once after a delay on a named timer thread, unless cancelled first.
 */
public class LoaderTimer {
    private final Runnable task;
    private final String name;
    private Timer timer;

    public LoaderTimer(Runnable task, String name) {
        this.task = task;
        this.name = name;
    }

    public synchronized void start(long delayMs) {
        cancel();
        timer = new Timer(name, true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        }, delayMs);
    }

    public synchronized void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
