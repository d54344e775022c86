/*
 * Turns a WebView download request into a call on an IKDownloadListener, adding a guessed file
 * name and the URL's cookies.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.webkit.CookieManager;
import android.webkit.DownloadListener;

import com.drarivik.browser.core.apis.IKDownloadListener;
import com.drarivik.browser.content.widget.util.UrlUtils;

class KAndroidWebViewDownLoadListener implements DownloadListener {

	IKDownloadListener mDownloadListener = null;

	KAndroidWebViewDownLoadListener(IKDownloadListener downloadListener) {
		mDownloadListener = downloadListener;
	}

	IKDownloadListener getKDownloadListener() {
		return mDownloadListener;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		try {
			String fileName = UrlUtils.guessFileName(url, contentDisposition, mimetype,false);
			// Nothing is forwarded without a listener or when no file name could be guessed. Any
			// exception, including a null contentDisposition reaching startsWith, is printed and
			// the download is dropped.
			if(mDownloadListener!=null&&!fileName.isEmpty()){
				// The header is rebuilt: an attachment whose guessed name is report.pdf becomes
				// attachment;filename=report.pdf, while any other disposition is replaced by the
				// bare name.
				if(contentDisposition.startsWith("attachment")){
					contentDisposition = "attachment;"+"filename="+fileName;			
				}else{
					contentDisposition = fileName;			
				}
				String cookie = CookieManager.getInstance().getCookie(url);
				mDownloadListener.onDownloadStart(url, userAgent , contentDisposition ,
						mimetype, cookie, contentLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
