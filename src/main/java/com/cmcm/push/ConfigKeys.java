package com.cmcm.push;

/**
 * The field names of a push message.
 */
public final class ConfigKeys {
    public static final String KEY_TYPE = "type";
    public static final String KEY_NOTIFY_ID = "notify_id";
    public static final String KEY_COUNT_LIMIT = "count_limit";
    public static final String KEY_START_TIME = "start_time";
    public static final String KEY_END_TIME = "end_time";
    public static final String KEY_PRIORITY = "priority";
    public static final String KEY_SILENT = "silent";
    public static final String KEY_KEYS = "keys";
    public static final String KEY_VALUES = "values";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_TAG = "tag";
    public static final String PACKAGE_NAME = "package_name";
    public static final String URL = "url";
    public static final String MD5 = "md5";
    public static final String VERSION = "version";

    private ConfigKeys() {
    }
}
