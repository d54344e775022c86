/*
 * Schedules inexact repeating alarms through the system AlarmManager and logs each request with
 * the location of its caller. Every PendingIntent it hands over is stored in a shared concurrent
 * set, so scheduling an equal one again logs a warning. When no AlarmManager can be obtained,
 * nothing is scheduled and nothing is recorded.
 */
package com.drarivik.browser.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AlarmHelper {

    /**
     * Copy-on-write set shared by all callers, so add needs no extra locking on any thread.
     */
    private static final Set<PendingIntent> pendingIntents = new CopyOnWriteArraySet<>();

    public static void setInexactRepeatingAlarm(
            Context context, int type, long triggerAtMillis, long intervalMillis, PendingIntent operation) {
        BrowserLog.info("AlarmService", "setInexactRepeating type=" + type + " triggerAtMillis=" + triggerAtMillis
                + " operation=" + operation + " caller=" + getCallerLocation(new Throwable()));
        AlarmManager alarmManager = getAlarmManager(context);
        if (alarmManager != null) {
            alarmManager.setInexactRepeating(type, triggerAtMillis, intervalMillis, operation);
            // The intent is recorded only after it was actually passed to the AlarmManager.
            trackAlarmIntent(operation);
        }
    }

    public static AlarmManager getAlarmManager(Context context) {
        if (context == null) {
            return null;
        }
        Object service = context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (service == null) {
            return null;
        }
        return (AlarmManager) service;
    }

    private static String getCallerLocation(Throwable t) {
        String caller = "";
        if (t != null && t.getStackTrace() != null && t.getStackTrace().length > 1) {
            StackTraceElement[] stackTrace = t.getStackTrace();
            // Produces text such as "com.a.B.run(B.java:42)"; the result stays empty when the
            // trace has fewer than two frames.
            caller = String.format(Locale.US, "%s.%s(%s:%s)", stackTrace[1].getClassName(),
                    stackTrace[1].getMethodName(), stackTrace[1].getFileName(), stackTrace[1].getLineNumber());
        }
        return caller;
    }

    private static void trackAlarmIntent(PendingIntent operation) {
        if (!pendingIntents.add(operation)) {
            BrowserLog.warn("AlarmService", "Alarm job exists: " + operation.toString());
        }
    }

}
