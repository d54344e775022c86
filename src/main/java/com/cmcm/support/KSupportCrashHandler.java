/*
 * Holds a static empty CrashHandler; the interface declares no methods.
 */
package com.cmcm.support;

public class KSupportCrashHandler {

    public static interface CrashHandler {
    }

    private static CrashHandler handler = new CrashHandler() {

    };

}
