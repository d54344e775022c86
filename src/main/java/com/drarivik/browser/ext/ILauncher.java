/*
 * Sends an IRequest from a context; ExtManager sets the listener before launch.
 */
package com.drarivik.browser.ext;

import android.content.Context;

public interface ILauncher {
	
	void launch(Context context, IRequest request);
	
	void setListener(OnRequestLaunchListener listener);
	
}
