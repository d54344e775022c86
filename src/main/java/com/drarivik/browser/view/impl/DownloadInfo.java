package com.drarivik.browser.view.impl;

import android.webkit.URLUtil;

import java.io.Serializable;

/**
 * What the address bar knows about a tab's downloadable resource: whether it can be downloaded,
 * whether the download button shows, and the response details a download needs.
 */
public class DownloadInfo implements Serializable {

    private boolean downloadable;
    private boolean buttonVisible;
    private String url;
    private String mimeType;
    private long contentLength;
    private String contentDisposition;

    public DownloadInfo(boolean downloadable, boolean buttonVisible, String url, String mimeType,
            long contentLength, String contentDisposition) {
        this.downloadable = downloadable;
        this.buttonVisible = buttonVisible;
        this.url = url;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
        this.contentDisposition = contentDisposition;
    }

    /**
     * Takes over every value of the other info, so holders of this object see the new state.
     */
    public void update(DownloadInfo other) {
        downloadable = other.downloadable;
        buttonVisible = other.buttonVisible;
        url = other.url;
        mimeType = other.mimeType;
        contentLength = other.contentLength;
        contentDisposition = other.contentDisposition;
    }

    public boolean isDownloadable() {
        return downloadable;
    }

    public boolean isButtonVisible() {
        return buttonVisible;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentDisposition() {
        return contentDisposition;
    }

    /**
     * The name the file would be saved under, guessed from url, header and mime type.
     */
    public String getFileName() {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
