/*
 * Shows a high-priority bottom info bar that asks whether a web origin may use location, then
 * passes the user's answer to the WebView geolocation callback. The constructor builds and fills
 * the bar and registers itself as both the bar's button listener and its show listener. The owner
 * displays the bar it gets from getInfoBar. Either answer invokes the callback with retain set to
 * true and then tells the optional listener that a decision was made.
 */
package com.drarivik.browser.content.widget.infobar.handler;

import android.content.Context;
import android.view.View;
import android.webkit.GeolocationPermissions;

import com.drarivik.browser.content.widget.infobar.BottomInfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBarOnShowListener;
import com.telbenex.cc.R;

public class GeolocationHandler implements 
		BottomInfoBar.BottomInfoBarListener, InfoBarOnShowListener {
	
	private BottomInfoBar infoBar;
	private GeolocationPermissions.Callback permissionCallback;
	private String origin;
	private GeolocationHandlerListener listener;
	
	public GeolocationHandler(GeolocationPermissions.Callback callback, String origin, Context context, 
			GeolocationHandlerListener listener) {
		infoBar = new BottomInfoBar(null, context, InfoBar.TipType.QueryLocation);
		infoBar.setListener(this);
		infoBar.setShowListener(this);
		infoBar.setShowCount(Integer.MAX_VALUE - 300);
		infoBar.setContent(
				null, 
				origin + " " + context.getString(R.string.kn), 
				context.getString(R.string.g9), 
				context.getString(R.string.ap));
		infoBar.setShowCount(Integer.MAX_VALUE - 1);
		infoBar.setPriority(InfoBar.Priority.HIGH);
		
		permissionCallback = callback;
		this.origin = origin;
		this.listener = listener;
	}
	
	public InfoBar getInfoBar() {
		return infoBar;
	}
	
	@Override
	public void onShow(InfoBar infoBar, boolean atBottom) {
		
	}
	
	@Override
	public void onCancel() {
		// Denies access for this origin; the third argument asks WebView to retain the decision
		// rather than apply it to this request only.
		permissionCallback.invoke(origin, false, true);
		// The listener is optional; with null, only the permission callback learns the answer.
		if (listener != null) {
			listener.onDecided();
		}
	}

	@Override
	public void onButtonClick(View v) {
		// Grants access for this origin and likewise asks WebView to retain the decision.
		permissionCallback.invoke(origin, true, true);
		if (listener != null) {
			listener.onDecided();
		}
	}
	
	/**
	 * Called after the permission callback has been invoked, for either answer.
	 */
	public interface GeolocationHandlerListener {
		void onDecided();
	}

}
