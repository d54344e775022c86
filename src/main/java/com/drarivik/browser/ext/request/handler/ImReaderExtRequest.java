/*
 * Request for the IM reader extension: its handler starts ExtImReaderActivity from the application
 * context, and the request carries no params or extra intent data of its own.
 */
package com.drarivik.browser.ext.request.handler;

import android.content.Intent;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.IRequestHandler;
import com.drarivik.browser.ext.request.ExtRequest;
import com.drarivik.browser.screen.ExtImReaderActivity;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.BrowserLog;

/**
 * Opens the IM reader screen when the extension's request arrives.
 */
public class ImReaderExtRequest extends ExtRequest{
    @Override
    public IRequestHandler getHandler() {
        return new IRequestHandler() {
            @Override
            public void handle(IRequest request) {
                BrowserLog.debug("FbDLExtRequest_handler", "handleRequest()");
                Intent intent = new Intent(KApplication.getInstance(),
            			ExtImReaderActivity.class);
				// On the first launch the activity opens in a cleared task and the preference is
				// switched off, so each later launch only adds FLAG_ACTIVITY_NEW_TASK, which the
				// application context needs in order to start an activity.
				if (CommonPrefs.getInstance(KApplication.getInstance()).isFbDownloaderFirstLaunch()) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TASK);
					CommonPrefs.getInstance(KApplication.getInstance()).setFbDownloaderFirstLaunch(false);
				} else {
	            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
                KApplication.getInstance().startActivity(intent);
            }
            
        };
    }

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

}
