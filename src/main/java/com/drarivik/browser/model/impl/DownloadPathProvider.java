package com.drarivik.browser.model.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.download_refactor.DownloadUtils;

import java.io.File;
import java.util.Locale;

/**
 * Where downloads go: the folder the user chose in the settings, else the public Download folder,
 * with an optional sub folder.
 */
public class DownloadPathProvider {

    /** The download folder, with sub appended when given, without a trailing slash. */
    public static String getDownloadPath(String sub) {
        String base = null;
        Context context = BrowserEngine.getAppContext();
        if (context != null) {
            base = BrowserPrefs.getInstance(context).getDownloadFilePath();
        }
        if (TextUtils.isEmpty(base)) {
            base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }
        while (base.length() > 1 && base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return TextUtils.isEmpty(sub) ? base : base + "/" + sub;
    }

    /** The download folder as a prefix for file names: with a trailing slash, created if missing. */
    public static String getDownloadDir(String sub) {
        String path = getDownloadPath(sub);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path + "/";
    }

    /** The name of the first free file for fileName in dir, as DownloadUtils.uniqueFilePath finds it. */
    public static String getAvailableFileName(String fileName, String dir) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        return new File(DownloadUtils.uniqueFilePath(new File(fileName).getName(), dir)).getName();
    }

    /** Whether some installed app can show the file, judged by the type its extension gives. */
    public static boolean canOpenFile(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath)) {
            return false;
        }
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(filePath)).toString());
        String mime = TextUtils.isEmpty(ext) ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        if (mime == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), mime);
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
