/*
 * Reports a failed download from a DownloadTask plus caller-supplied byte count, error codes and
 * network type. The URI is cut to 128 characters and the file extension to 20 before sending.
 */
package com.drarivik.browser.report;

import android.text.TextUtils;

import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.utils.FileTypeUtils;
import com.drarivik.download_refactor.DownloadTask;

import java.util.HashMap;

public class DownloadFailReport {

    public DownloadFailReport() {
    }

    public static void reportDownloadFail(DownloadTask task, int downloadedBytes, int errorCode, int errorDetail, int networkType) {
        HashMap<String, String> params = new HashMap<>();
        String origin = task.uri;
        String path = task.filePath;
        String suffix = "";
        // The extension is looked up only when the URI is non-empty. A task with an empty URI
        // therefore sends both url and types as empty strings, even if it has a file path.
        if (!TextUtils.isEmpty(origin)) {
            // For example, a 300-character URI is cut to its first 128 characters.
            if (origin.length() > 128) {
                origin = origin.substring(0, 128);
            }
            String fileType = FileTypeUtils.getFileExtension(path);
            if (!TextUtils.isEmpty(fileType)) {
                // The extension comes from the file path, not from the URI, and is cut to its
                // first 20 characters.
                if (fileType.length() > 20) {
                    fileType = fileType.substring(0, 20);
                }
                suffix = fileType;
            }
        } else {
            origin = "";
        }
        params.put("url", origin);
        params.put("downloaded", Integer.toString(downloadedBytes));
        params.put("total", Integer.toString((int) task.totalSize));
        params.put("types", suffix);
        params.put("reason", Integer.toString(errorCode));
        params.put("detailed_reason", Integer.toString(errorDetail));
        params.put("network_type", Integer.toString(networkType));
        ReportHelper.reportEvent("cmbrowser_download_fail", params);
    }
}
