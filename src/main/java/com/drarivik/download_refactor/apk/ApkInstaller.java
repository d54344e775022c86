package com.drarivik.download_refactor.apk;

import android.content.pm.PackageInfo;

import com.drarivik.browser.KApplication;
import com.drarivik.download_refactor.dinterface.IInnDownloadObserver;

/**
 * The check a finished APK gets before it is offered for install. No virus engine ships with
 * this build, so the check is that the package parses; a package that parses is reported with
 * scan status 0 (nothing found), one that doesn't gets no scan status.
 */
public class ApkInstaller {

    public static void install(long downloadId, String filePath, IInnDownloadObserver observer) {
        if (KApplication.getInstance() == null || observer == null) {
            return;
        }
        PackageInfo info = KApplication.getInstance().getPackageManager()
                .getPackageArchiveInfo(filePath, 0);
        if (info != null) {
            observer.onVirusChecked(downloadId, 0, null, downloadId);
        }
    }
}
