/*
 * Forwards every broadcast it receives to AppLauncher.onShortcutAdded, whatever the intent's
 * action or extras.
 */
package com.drarivik.browser.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShortCutAddReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {        
        AppLauncher.onShortcutAdded(context);
    }

}
