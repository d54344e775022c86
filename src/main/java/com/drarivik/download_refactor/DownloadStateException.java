/*
 * Checked exception, separate from DownloadException, carrying an optional message.
 */
package com.drarivik.download_refactor;

public class DownloadStateException extends Exception {
    public DownloadStateException(String s) {
        super(s);
    }
    public DownloadStateException() {
        super();
    }
}
