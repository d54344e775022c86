/*
 * Reports the speed of a finished download. reportDownloadRate derives a KB-per-second rate, a
 * whole-second duration and a kilobyte size from the caller's milliseconds and bytes. It then adds
 * a network code, a file-type code and the file name, each worked out by a public helper in this
 * class, and sends them with the URL.
 */
package com.drarivik.browser.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.utils.FileTypeUtils2;

import java.util.HashMap;

public class DownloadRateReport {

    public DownloadRateReport() {
    }

    /**
     * Maps the active connection to a code. Wi-Fi gives 1, LTE gives 2, the listed 3G-family
     * mobile subtypes give 3 and the listed 2G-family subtypes give 4. No active network, any
     * other transport, or an unlisted mobile subtype ends at 5.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            int type = activeNetworkInfo.getType();
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    return 1;
                case ConnectivityManager.TYPE_MOBILE:
                    int subType = activeNetworkInfo.getSubtype();
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return 4;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return 3;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return 2;
                    }
                    // An unlisted mobile subtype breaks out of the outer switch and reaches the
                    // default of 5.
                    break;
            }
        }
        return 5;
    }

    /**
     * Listed categories use the same table as the download dialog, but any unlisted category gives
     * 7 here rather than 0.
     */
    public static int getFileTypeCode(String filePath) {
        String fileType = FileTypeUtils2.getFileType(filePath);
        switch (fileType) {
            case "pic":
                return 1;
            case "video":
                return 2;
            case "audio":
                return 3;
            case "apk":
                return 4;
            case "zip":
                return 5;
            case "doc":
                return 6;
            case "other":
                return 7;
        }
        return 7;
    }

    /**
     * Returns the last path segment; for example, "/sdcard/Download/a.apk" gives "a.apk". A null
     * path gives an empty string.
     */
    public static String getFileName(String filePath) {
        if (filePath != null) {
            Uri uri = Uri.parse(filePath);
            if (uri != null) {
                return uri.getLastPathSegment();
            }
        }
        return "";
    }

    public static void reportDownloadRate(int downloadAction, long spendTime, long size, String filePath, String fileUrl) {
        long downloadTime;
        long fileSize;
        HashMap<String, String> params = new HashMap<>();
        // Rate in KB per second; spendTime is in milliseconds, size in bytes
        long rate = 0;
        // Multiplying by 1000 before dividing keeps integer precision: 2,048,000 bytes in 2000 ms
        // gives 1000 * 2048000 / (1024 * 2000) = 1000. A zero duration leaves the rate at 0 and
        // skips the division.
        if (spendTime != 0) {
            rate = 1000 * size / (1024 * spendTime);
        }
        long seconds = spendTime / 1000;
        // Durations under one second are reported as 1 second; for example, 500 ms gives 1, while
        // 2500 ms truncates to 2.
        if (seconds <= 0) {
            downloadTime = 1;
        } else {
            downloadTime = seconds;
        }
        long kilobytes = size / 1024;
        // Sizes under 1 KB are reported as 1; for example, 500 bytes gives 1, while 3000 bytes
        // truncates to 2.
        if (kilobytes <= 0) {
            fileSize = 1;
        } else {
            fileSize = kilobytes;
        }
        params.put("action", Integer.toString(downloadAction));
        params.put("download_time", Long.toString(downloadTime));
        params.put("download_rate", Long.toString(rate));
        params.put("file_size", Long.toString(fileSize));
        // The network type is read when the report is made, so it reflects the current connection
        // rather than the one used during the download.
        Context context = KApplication.getInstance().getApplicationContext();
        int networkType = getNetworkType(context);
        params.put("net_type", Integer.toString(networkType));
        int fileTypeCode = getFileTypeCode(filePath);
        params.put("filetype", Integer.toString(fileTypeCode));
        String name = getFileName(filePath);
        params.put("name", name);
        params.put("url", fileUrl);
        ReportHelper.reportEvent("cmbrowser_download_rate", params);
    }
}
