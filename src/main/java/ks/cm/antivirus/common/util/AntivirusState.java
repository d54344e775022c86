package ks.cm.antivirus.common.util;

import com.drarivik.logging.DebugLog;

import ks.cm.antivirus.async.util.ProcessUtil;

/**
 * Which process the code runs in, for stores that only the main process may write.
 */
public class AntivirusState {

    public static boolean isMainProcess() {
        return ProcessUtil.isMainProcess();
    }

    /**
     * A wrong-process access is a programming error: debug builds fail fast, release builds go on.
     */
    public static void checkMainProcess() {
        if (!isMainProcess() && DebugLog.debugEnabled) {
            throw new IllegalStateException("Must run in the main process");
        }
    }
}
