/*
 * Declares an APK download type whose interface and nested listener have no members.
 */
package com.news.session;

public interface IApkDownload {

    public interface IDownloadListener {
    }
}
