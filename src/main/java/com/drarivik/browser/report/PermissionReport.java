/*
 * Sends permission events to "cmbrowser_permission", table version 1, with the option flag set to
 * true. The "source" field comes from a static value that setSource changes and that stays in
 * effect for all later reports until it is changed again. The permission is sent as a 2-way code.
 */
package com.drarivik.browser.report;

import android.Manifest;

import com.drarivik.browser.ReportHelper;

import java.util.HashMap;

/**
 * 权限相关
 * 
 */
public class PermissionReport {

    public static void setSource(byte source) {
        PermissionReport.source = source;
    }

    /**
     * Starts at SOURCE_SYSTEM (1) and is never reset after a report.
     */
    private static byte source = PermissionReport.SOURCE_SYSTEM;

    public static void reportPermission(byte action, String type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("action", Byte.toString(action));
        params.put("source", Byte.toString(source));
        // type must not be null, since equals is called on it. WRITE_EXTERNAL_STORAGE maps to 1,
        // and every other permission string maps to PERMISSION_TYPE_LOCATION (2).
        params.put("permission_type", String.valueOf(type.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) ? PERMISSION_TYPE_SDCARD_WRITE : PERMISSION_TYPE_LOCATION));
        // Seconds since the Unix epoch at the moment of sending.
        params.put("createtime", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("table_ver", String.valueOf(TABLE_VERSION_CODE));
        ReportHelper.reportEventWithOption(TABLE_NAME, params, true);
    }

    private static final String TABLE_NAME = "cmbrowser_permission";

    private static final int TABLE_VERSION_CODE = 1;

    public static final byte SOURCE_SYSTEM = 1;

    public static final byte PERMISSION_TYPE_SDCARD_WRITE = 1;
    public static final byte PERMISSION_TYPE_LOCATION = 2;

}
