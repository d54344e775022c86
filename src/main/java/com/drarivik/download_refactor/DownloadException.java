/*
 * Checked exception that carries only an optional detail message.
 */
package com.drarivik.download_refactor;

public class DownloadException extends Exception {
    public DownloadException(String s) {
        super(s);
    }

    public DownloadException() {
        super();
    }
}
