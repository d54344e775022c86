/*
 * Request for the video extension; its handler ignores the request and opens BrowserActivity on a
 * fixed web page with ACTION_VIEW, and the request adds no extras and unpacks no params.
 */
package com.drarivik.browser.ext.request.handler;

import android.content.Intent;
import android.net.Uri;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.IRequestHandler;
import com.drarivik.browser.ext.request.ExtRequest;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserLog;

public class YoutubeExtRequest extends ExtRequest {
	@Override
	public String getAction() {
		return "browser.ext.intent.action.EXT_PACKAGE";
	}

	@Override
	public void fillIntent(Intent intent) {

	}

	@Override
	public void unpackParams(String paramsString) {

	}

	@Override
	public IRequestHandler getHandler() {
		return new IRequestHandler() {
			@Override
			public void handle(IRequest request) {
				BrowserLog.debug("MVPlayerRequest_handler", "handleRequest()");
				Intent intent = new Intent(KApplication.getInstance(),
						BrowserActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("https://www.youtube.com"));
				// Needed because the activity is started from the application context, not from an
				// Activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				KApplication.getInstance().startActivity(intent);
			}

		};
	}

}
