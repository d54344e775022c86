package com.drarivik.browser.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * The file type groups of the download screens: "pic", "video", "audio", "apk", "doc", "zip",
 * "offline_pages" (saved pages) and "other".
 */
public class FileTypeUtils2 {

    /** The group of a file name, path or address by its extension; null when there is none. */
    public static String getFileType(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        int end = name.length();
        for (char c : new char[]{'?', '#'}) {
            int i = name.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        String ext = FileTypeUtils.getFileExtension(name.substring(0, end));
        if (FileTypeUtils.imageExtensions.contains(ext)) {
            return "pic";
        } else if (FileTypeUtils.videoExtensions.contains(ext) || "mkv".equals(ext)
                || "avi".equals(ext) || "flv".equals(ext)) {
            return "video";
        } else if (FileTypeUtils.audioExtensions.contains(ext) || "m4a".equals(ext)
                || "wav".equals(ext) || "ogg".equals(ext) || "aac".equals(ext)) {
            return "audio";
        } else if ("apk".equals(ext)) {
            return "apk";
        } else if (FileTypeUtils.documentExtensions.contains(ext)) {
            return "doc";
        } else if (FileTypeUtils.archiveExtensions.contains(ext)) {
            return "zip";
        } else if ("mht".equals(ext)) {
            return "offline_pages";
        }
        return "other";
    }

    public static boolean matchesType(String path, String type) {
        return type != null && type.equals(getFileType(path));
    }

    /** Hidden files and the partial files of running downloads are not listed. */
    public static boolean isExcludedPath(String path) {
        String name = new File(path).getName();
        return name.startsWith(".") || name.endsWith(".cmdownload") || name.endsWith(".cmdownload.seg");
    }

    /** The icon of the app inside the apk at path, or null. */
    public static Drawable getApkIcon(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        app.sourceDir = path;
        app.publicSourceDir = path;
        return app.loadIcon(pm);
    }

    /** Opens file in the app that views its type: 0 when one was started, 1 when none can. */
    public static int openFile(Context context, File file) {
        String ext = FileTypeUtils.getFileExtension(file.getName());
        String mimeType = "apk".equals(ext) ? "application/vnd.android.package-archive"
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType == null ? "*/*" : mimeType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return 0;
        } catch (ActivityNotFoundException | IllegalArgumentException e) {
            return 1;
        }
    }
}
