package com.cmcm.support;

/**
 * The reporting support's environment.
 */
public final class KSupportEnv {

    private KSupportEnv() {
    }

    /**
     * Where a reporter keeps its files and how much it keeps and sends at a time.
     */
    public interface Environment {
        String getFormatFileName();

        String getControlFileName();

        String getCacheDirName();

        String getPrefName();

        int getCacheLimit();

        int getBatchSize();

        int getShortInterval();

        int getLongInterval();
    }
}
