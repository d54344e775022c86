package com.drarivik.download_refactor;

/**
 * Checked exception carrying only an optional message, with no status code.
 */
public class DownloadException2 extends Exception {
    public DownloadException2(String s) {
        super(s);
    }

    public DownloadException2() {
        super();
    }
}
