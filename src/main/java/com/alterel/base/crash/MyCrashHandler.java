package com.alterel.base.crash;

import android.content.Context;
import android.util.Log;

import com.alterel.base.crash.util.system.ConflictCommons;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The process-wide handler of uncaught exceptions: it writes the crash to a log file under the
 * dependence's save path, records the crash time, and then hands the crash on to the handler that
 * was installed before it (or kills the process when there was none).
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    private static MyCrashHandler instance;

    private BaseDependence dependence;
    private Thread.UncaughtExceptionHandler previousHandler;
    private boolean registered;

    public static synchronized MyCrashHandler getInstance() {
        if (instance == null) {
            instance = new MyCrashHandler();
        }
        return instance;
    }

    /**
     * The last dependence set wins; the handler reads it only when a crash happens.
     */
    public static void initCrashHandler(BaseDependence dependence) {
        getInstance().dependence = dependence;
    }

    /**
     * Installs this handler once; later calls keep the handler that was there first as the one to
     * hand on to.
     */
    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        registered = true;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        BaseDependence dep = dependence;
        if (dep != null) {
            try {
                long now = System.currentTimeMillis();
                writeCrashLog(dep, thread, ex, now);
                dep.saveRecentCrashTime(now);
                dep.onAppFinish();
            } catch (Throwable e) {
                Log.e("crash_sdk", "crash log failed", e);
            }
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        } else if (dep != null) {
            dep.killMyself();
        }
    }

    File writeCrashLog(BaseDependence dep, Thread thread, Throwable ex, long time) throws Exception {
        String stack = Log.getStackTraceString(ex);
        Log.e(dep.getLogTagName(), stack);
        File dir = new File(dep.getFileSavePath());
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
        File file = new File(dir, dep.getLogFileName() + "_" + stamp + ".txt");
        PrintWriter out = new PrintWriter(new FileWriter(file));
        try {
            out.println("product=" + ConflictCommons.getProductId());
            out.println("crashkey=" + dep.getCrashKey());
            out.println("version=" + dep.getVERSION_CODE());
            out.println("channel=" + dep.getChannelIdString());
            out.println("dataversion=" + dep.getDataVersionInt());
            out.println("process=" + dep.GetProcName());
            out.println("thread=" + thread.getName());
            out.println("starttime=" + dep.GetAppStartTime());
            out.println("crashtime=" + time);
            out.println();
            out.println(stack);
        } finally {
            out.close();
        }
        return file;
    }
}
