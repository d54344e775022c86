package com.drarivik.browser;

/**
 * Classifies a process name by its service suffix. indexOf > 0 requires the marker after position
 * 0, so a name that starts with it gives 0, and a null name throws.
 */
public class ProcessTypeUtils {
    // 0 = main process, 1 = download service process, 2 = GCM service process
    public static int getProcessType(String processName) {
        int processType = 0;
        if (processName.indexOf(":kbrowser_service") > 0) {
            processType = 1;
        } else if (processName.indexOf(":gcm_service") > 0) {
            processType = 2;
        }
        return processType;
    }
}
