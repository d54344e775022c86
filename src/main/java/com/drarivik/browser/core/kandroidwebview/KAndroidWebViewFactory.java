/*
 * Creates KAndroidWebView instances from a fresh WebViewConfig on each call. The config carries
 * the save state, context, restore and private-browsing flags, and a shared ElementWebViewFactory.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.content.Context;

import com.drarivik.browser.core.apis.AbstractKWebView;
import com.drarivik.browser.core.apis.IKWebViewFactory;
import com.drarivik.browser.core.apis.IKWebViewProvider;
import com.drarivik.browser.core.apis.IKWebViewSaveState;

public class KAndroidWebViewFactory implements IKWebViewFactory {

	ElementWebViewFactory factory;
	
	private ElementWebViewFactory getElementWebViewFactoryFromContext(
			Context context) {
		// The element factory is built from the first context seen and then reused; later contexts
		// do not replace it, and creation is not synchronized.
		if (factory == null) {
			factory = new ElementWebViewFactory(context);
		}
		
		return factory;
	}
	@Override
	public IKWebViewProvider createWebView(Context context,
			IKWebViewSaveState saveState, boolean isPrivateBrowsingEnabled,
			boolean isRestoring) {
		ElementWebViewFactory elementWebViewFactory = getElementWebViewFactoryFromContext(context);
		AbstractKWebView.WebViewConfig config = new AbstractKWebView.WebViewConfig();
		config.setSaveState(saveState);
		config.setContext(context);
		config.setRestoring(isRestoring);
		config.setWebViewFactory(elementWebViewFactory);
		config.setPrivateBrowsing(isPrivateBrowsingEnabled);
		return new KAndroidWebView(config);
	}

}
