package com.drarivik.download_refactor;

import android.media.MediaScannerConnection;
import android.text.TextUtils;

import com.drarivik.browser.KApplication;

/**
 * Hands a finished file to the media scanner, so galleries and players list it.
 */
public class DownloadFileHelper {

    public static void onFileFinished(String filePath) {
        if (TextUtils.isEmpty(filePath) || KApplication.getInstance() == null) {
            return;
        }
        MediaScannerConnection.scanFile(KApplication.getInstance(), new String[]{filePath}, null, null);
    }
}
