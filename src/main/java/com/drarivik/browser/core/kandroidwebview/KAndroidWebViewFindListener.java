/*
 * Relays WebView find-in-page results unchanged to an IKFindListener, which must be non-null. The
 * NewApi suppression silences lint about the platform listener interface.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.annotation.SuppressLint;
import android.webkit.WebView;

import com.drarivik.browser.core.apis.IKFindListener;

@SuppressLint("NewApi")
public class KAndroidWebViewFindListener implements WebView.FindListener {

	private IKFindListener mFindListener;
	
	public KAndroidWebViewFindListener(IKFindListener findListener){
		mFindListener = findListener;
	}
	
	@Override
	public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches,
			boolean isDoneCounting) {
		mFindListener.onFindResult(activeMatchOrdinal, numberOfMatches, isDoneCounting);
	}

}
