/*
 * Routes debug messages to logcat and to a log file on external storage, gated by static flags.
 * readDebugFlags sets debugEnabled and fileLogEnabled from marker files in a package-named folder,
 * either on the calling thread (init) or on the ThreadManager data thread (initInBackground).
 * logAtDepth finds its caller's class, method and line from a stack trace, formats the message
 * with pid and tid, sends it to logcat and queues a file write on the data thread. writeLogToFile
 * appends one line per message and starts a new file once the old one passes 512 KB.
 */
package com.drarivik.logging;

import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.scheduling.ThreadManager;
import ks.cm.antivirus.async.util.ProcessUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DebugLog {
    /**
     * Gates logcat output in debug, logAtDepth, logWithThrowable and logToConsole; only
     * readDebugFlags sets it, from the "debug" marker file.
     */
    public static boolean debugEnabled = false;
    /**
     * Starts true, so logAtDepth writes to the file until the flags are read; the "write" marker
     * file turns file logging off.
     */
    public static boolean fileLogEnabled = true;
    public static boolean verboseEnabled = false;
    public static boolean infoEnabled = false;
    public static boolean warningEnabled = false;
    public static boolean errorEnabled = false;
    public static boolean fatalEnabled = false;
    public static boolean traceEnabled = false;
    public static boolean timingEnabled = false;
    public static boolean memoryLogEnabled = false;
    public static boolean networkLogEnabled = false;
    public static boolean crashLogEnabled = false;
    public static String portingTag = "cm_porting";

    /**
     * Read once at class load and included in every formatted line.
     */
    private static int processId = Process.myPid();

    static void reloadFlags() {
        readDebugFlags();
    }

    /**
     * Only whether each marker exists matters, not its contents; both flags are overwritten on
     * each call, so removing a marker and reloading clears its effect.
     */
    private static void readDebugFlags() {
        File debugFlag = new File(Environment.getExternalStorageDirectory(), KApplication
                .getInstance().getPackageName() + "/debug");
        File writeFlag = new File(Environment.getExternalStorageDirectory(), KApplication
                .getInstance().getPackageName() + "/write");
        if (debugFlag.exists()) {
            debugEnabled = true;
        } else {
            debugEnabled = false;
        }

        if (writeFlag.exists()) {
            fileLogEnabled = false;
        } else {
            fileLogEnabled = true;
        }
    }

    /**
     * Checking the files on the data thread keeps disk access off the caller; messages logged
     * before the task runs use the current flag values.
     */
    public static void initInBackground() {
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {

            @Override
            public void run() {
                reloadFlags();
            }
        });

    }

    /**
     * Depth 1 skips this wrapper frame, so the reported location is whoever called log.
     */
    public static void log(String tag, String msg) {
        logAtDepth(tag, msg, 1);
    }

    /**
     * Reads the marker files on the calling thread, for processes that log right away.
     */
    public static void init() {
        reloadFlags();
    }

    public static void print(String tag, String msg) {
        logAtDepth(tag, msg, 1);
    }

    public static void debug(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * stackDepth is the number of wrapper frames between this method and the caller to report:
     * from log, stack[0] is logAtDepth, stack[1] is log and stack[2] = stack[stackDepth + 1] is
     * the caller; a direct caller passes 0.
     */
    public static void logAtDepth(String tag, String msg, int stackDepth) {
        // Returning here avoids building a stack trace when neither output is on.
        if (!debugEnabled && !fileLogEnabled) return;
        try {
            Throwable throwable = new Throwable();
            StackTraceElement[] stack = throwable.getStackTrace();

            String classNames = null;
            String methodName = null;
            int lineNumber = 0;

            // Skip this frame and the requested number of wrapper frames to reach the caller
            if (stack.length >= stackDepth + 2) {
                StackTraceElement ste = stack[stackDepth + 1];
                classNames = ste.getClassName();
                // Keeps only the simple class name, so "com.x.Foo$1" becomes "Foo$1"; if the stack
                // is too short, class and method stay null and the line prints as "null" with ln0.
                String[] splitClassNames = classNames.split("\\.");
                if (splitClassNames.length > 0) {
                    classNames = splitClassNames[splitClassNames.length - 1];
                }
                methodName = ste.getMethodName();
                lineNumber = ste.getLineNumber();
            }

            // Yields, for example, "[Foo:bar:ln42] msg (pid: 100, tid: 101)"; the tid is the
            // logging thread's, since formatting happens before the handoff.
            String realLog = String.format("[%s:%s:ln%d] %s (pid: %d, tid: %d)",
                    classNames, methodName, lineNumber, msg, processId, Process.myTid());

            if (debugEnabled) {
                Log.i(tag, realLog);
            }

            if (fileLogEnabled) {
                // File entries are always level "v"; "UI" marks the main process and "NUI" any
                // other.
                writeLogInBackground("v",
                        ProcessUtil.isMainProcess() ? "UI" : "NUI", tag, realLog);
            }
        } catch (Throwable e) {
            // Any failure while inspecting the stack or formatting falls back to the raw message
            // in logcat, even when debugEnabled is false.
            Log.i(tag, msg);
        }
    }

    public static void logWithThrowable(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            Log.d(tag, msg, tr);
        }
    }

    public static void logToConsole(String tag, String msg) {
        if (debugEnabled) {
            Log.d("show", tag + " : " + msg);
        }
    }

    private static void writeLogInBackground(final String level, final String process,
                                             final String tag, final String msg) {
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override
            public void run() {
                writeLogToFile(level, process, tag, msg);
            }
        });
    }

    /**
     * Each call opens the file in append mode, writes at most one line and closes it; a line is
     * the time, a level letter joined to the process label (such as "VUI"), the tag, ":::", the
     * message and "\r".
     */
    private static void writeLogToFile(String level, String process, String tag, String msg) {
        FileOutputStream fout = null;
        PrintWriter ps = null;
        try {
            File mLogFile = getLogFile("cmblog.log");
            // getLogFile returns null when storage is not mounted or the folder cannot be made,
            // and then nothing is written.
            if (mLogFile != null) {
                // Start a fresh log once it grows beyond 512 KB
                if (mLogFile.exists()) {
                    // Past 524288 bytes the file is deleted and the append stream below recreates
                    // it, so this line opens a new log and earlier lines are lost.
                    if (mLogFile.length() > 512 * 1024) {
                        mLogFile.delete();
                    }
                }
                fout = new FileOutputStream(mLogFile, true);
                String timeStr;
                if (fout != null) {
                    // 0 selects the current time.
                    timeStr = formatTime(0);
                    ps = new PrintWriter(fout);
                    if (level.equals("e")) {
                        ps.println(timeStr + " E" + process + " " + tag + ":::" + msg + "\r");
                    } else if (level.equals("d")) {
                        ps.println(timeStr + " D" + process + " " + tag + ":::" + msg + "\r");
                    } else if (level.equals("i")) {
                        ps.println(timeStr + " I" + process + " " + tag + ":::" + msg + "\r");
                    } else if (level.equals("w")) {
                        // The "w" level adds a space after ":::"; an unknown level writes nothing
                        // but still flushes.
                        ps.println(timeStr + " W" + process + " " + tag + ":::" + " " + msg + "\r");
                    } else if (level.equals("v")) {
                        ps.println(timeStr + " V" + process + " " + tag + ":::" + msg + "\r");
                    } else if (level.equals("f")) {
                        ps.println(timeStr + " F" + process + " " + tag + ":::" + msg + "\r");
                    }
                    ps.flush();
                }
            }
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fout) {
                    fout.close();
                }
                if (null != ps) {
                    ps.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any timestamp of 0 or less formats the current time; a new formatter per call shares no
     * state between threads, and the English locale keeps digits ASCII.
     */
    public static String formatTime(long timeStamp) {

        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss:SSS", Locale.ENGLISH);
        if (timeStamp > 0) {
            return formatter.format(new Date(timeStamp));
        } else {
            return formatter.format(new Date());
        }
    }

    /**
     * Builds <external storage>/<package name>/<logFileName>, creating the folder when it is
     * missing.
     */
    private static File getLogFile(String logFileName) {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String sdPath = Environment.getExternalStorageDirectory() + "/" + KApplication
                    .getInstance().getPackageName();
            File logDir = new File(sdPath);
            if (logDir != null && !logDir.exists()) {
                Log.i("Log", "logDir does not exists! create it");
                if (logDir == null || logDir.mkdirs()) {
                    file = new File(sdPath, logFileName);
                }
            } else {
                file = new File(sdPath, logFileName);
            }
        }
        return file;
    }
}
