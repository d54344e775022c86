package com.drarivik.download_refactor.handler;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;

import com.drarivik.browser.MainController;
import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.download_refactor.Base64ImageSaver;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadManagerCheck;
import com.drarivik.download_refactor.Request;

import java.io.File;

/**
 * Turns a download the browser meets (a page, a link, a data URL) into a Request and hands it to
 * DownloadManagerCheck, which asks the user and starts it.
 */
public class DownloadHandler {

    private final MainController controller;

    public DownloadHandler(MainController controller) {
        this.controller = controller;
    }

    private static Request buildRequest(String url, String userAgent, String mimeType,
            String referer, boolean privateBrowsing) {
        Request request = new Request(Uri.parse(url));
        if (!TextUtils.isEmpty(userAgent)) {
            request.addHeader("User-Agent", userAgent);
        }
        // Private tabs send no cookies of the normal session.
        if (!privateBrowsing) {
            String cookies = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookies)) {
                request.addHeader("Cookie", cookies);
            }
        }
        if (!TextUtils.isEmpty(referer)) {
            request.setReferer(referer);
        }
        request.setMimeType(mimeType);
        return request;
    }

    /** A download the page started (video: from the video bar); the user confirms it first. */
    public void startDownload(Activity activity, String url, String userAgent,
            String contentDisposition, String mimeType, long contentLength, String referer,
            boolean privateBrowsing, boolean video) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Request request;
        try {
            request = buildRequest(url, userAgent, mimeType, referer, privateBrowsing);
        } catch (IllegalArgumentException e) {
            // Only http and https can be fetched.
            return;
        }
        new DownloadManagerCheck(activity == null ? controller.getContext() : activity, request, url,
                mimeType, contentDisposition, contentLength, null).startDownload(video ? 1 : 0);
    }

    /**
     * The user chose to download url again beside the file at path: it goes into the same folder
     * under the next free name. With resume set, a stored download of url goes on instead.
     */
    public void startDownload(Activity activity, String path, String name, String url,
            String mimeType, long size, String referer, boolean resume, boolean privateBrowsing,
            boolean base64) {
        if (base64) {
            Base64ImageSaver.saveBase64Image(url, name, mimeType, referer, privateBrowsing);
            return;
        }
        if (resume) {
            DownloadInfo info = DownloadController.getInstance().findDownloadInfoByName(url);
            if (info != null) {
                DownloadController.getInstance().resumeDownload(info.downloadId);
                return;
            }
        }
        String dir = path == null ? DownloadPathProvider.getDownloadPath(null) : new File(path).getParent();
        try {
            Request request = buildRequest(url, null, mimeType, referer, privateBrowsing);
            request.setDestinationDirectory(dir, DownloadPathProvider.getAvailableFileName(name, dir));
            DownloadController.getInstance().startDownload(request, referer);
        } catch (IllegalArgumentException | IllegalStateException e) {
            // Not an http(s) address, or the folder can't be used.
        }
    }

    /** Save link / save image from the page menu; data URLs are written out at once. */
    public void download(Activity activity, String url, String userAgent, String pageUrl,
            boolean privateBrowsing, boolean base64) {
        if (base64 || (url != null && url.startsWith("data:"))) {
            Base64ImageSaver.saveBase64Image(url, null, null, pageUrl, privateBrowsing);
            return;
        }
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                MimeTypeMap.getFileExtensionFromUrl(url));
        startDownload(activity, url, userAgent, null, mimeType, -1, pageUrl, privateBrowsing, false);
    }
}
