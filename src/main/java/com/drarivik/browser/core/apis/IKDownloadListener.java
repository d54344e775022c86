/*
 * Receives the URL, user agent, disposition, MIME type, cookie and length when a download starts.
 */
package com.drarivik.browser.core.apis;

public interface IKDownloadListener {
	public void
			onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
							String cookie, long contentLength);
}
