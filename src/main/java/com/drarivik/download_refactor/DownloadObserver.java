/*
 * Declares DownloadObserver, a public interface with no members.
 */
package com.drarivik.download_refactor;

public interface DownloadObserver {}
