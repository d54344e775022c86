package com.cmcm.cmadsdk.internal.config;

/**
 * Settings the SDK's own HTTP requests carry.
 */
public class SdkConfig {

    /**
     * The device's default HTTP User-Agent, as the system reports it.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent", "");
    }
}
