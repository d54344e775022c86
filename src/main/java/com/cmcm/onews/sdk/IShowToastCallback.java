/*
 * Host hook that shows a toast message using a given Context.
 */
package com.cmcm.onews.sdk;

import android.content.Context;

public interface IShowToastCallback {
	public void showToast(Context context, String msg);
}
