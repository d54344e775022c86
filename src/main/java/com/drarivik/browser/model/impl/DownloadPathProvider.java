package com.drarivik.browser.model.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.download_refactor.DownloadUtils;

import java.io.File;

/**
 * Where downloads go: the folder chosen in the settings, else the system's Download folder.
 */
public class DownloadPathProvider {

    /** The download folder, without a trailing slash. A null context means the application. */
    public static String getDownloadPath(Context context) {
        if (context == null) {
            context = KApplication.getInstance();
        }
        String path = context == null ? null : BrowserPrefs.getInstance(context).getDownloadFilePath();
        if (TextUtils.isEmpty(path)) {
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /** The download folder (or subDir below it) with a trailing slash, ready to take a name. */
    public static String getDownloadDir(String subDir) {
        String dir = getDownloadPath(null) + "/";
        if (!TextUtils.isEmpty(subDir)) {
            dir += subDir.endsWith("/") ? subDir : subDir + "/";
        }
        return dir;
    }

    /** fileName, or the first of name(1).ext, name(2).ext ... that dir doesn't hold yet. */
    public static String getAvailableFileName(String fileName, String dir) {
        if (TextUtils.isEmpty(fileName)) {
            return fileName;
        }
        String name = fileName;
        for (int index = 1; new File(dir, name).exists(); index++) {
            name = DownloadUtils.indexedFileName(fileName, index);
        }
        return name;
    }

    /** True when the package inside the apk at filePath is installed and can be launched. */
    public static boolean canOpenFile(Context context, String filePath) {
        if (context == null || TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(filePath, 0);
        if (archive == null || archive.packageName == null) {
            return false;
        }
        return pm.getLaunchIntentForPackage(archive.packageName) != null;
    }
}
