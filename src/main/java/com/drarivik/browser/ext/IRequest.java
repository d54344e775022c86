/*
 * A serializable extension request carrying an extension, target, launch type, command, key/value
 * params and an Intent, plus the handler that processes it.
 */
package com.drarivik.browser.ext;

import android.content.Intent;

import com.drarivik.browser.ext.request.handler.ImReaderExtRequest;
import com.drarivik.browser.ext.request.handler.QrCodeExtRequest;
import com.drarivik.browser.ext.request.handler.YoutubeExtRequest;

import java.io.Serializable;
import java.util.ArrayList;

public interface IRequest extends Serializable {
	
	/**
	 * Each row pairs a package-name string with a request class; being Object-typed, readers must
	 * cast both elements.
	 */
	static Object[][] extClasses = new Object[][] {{"cmbrowser.ext.qrcode", QrCodeExtRequest.class}, {"cmbrowser.ext.fbdownloader", ImReaderExtRequest.class}, {"cmbrowser.ext.mvplayer", YoutubeExtRequest.class}};
	
	int getType();
	
	void setTarget(int target);
	
	void setIntent(Intent intent);
	
	void setExtension(ICMBExtension extension);
	
	void setLaunchType(int launchType);
	
	void setCommand(String command);
	
	void putParam(String key, String value);
	
	Intent getIntent();
	
	IRequestHandler getHandler();
	
	ArrayList<Param> getParams();
	
	interface Param {
		
		String getKey();
		
		String getValue();
		
	}
}
