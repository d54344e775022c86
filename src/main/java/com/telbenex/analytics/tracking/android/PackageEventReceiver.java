/*
 * Relays every broadcast it receives by sending a new, extra-less broadcast with the fixed
 * package-event action.
 */
package com.telbenex.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageEventReceiver extends BroadcastReceiver{
    
    
	@Override
	public void onReceive(Context context, Intent intent) {
	    context.sendBroadcast(new Intent("com.telbenex.cc.action.PACKAGE_EVENT"));
	}

}
