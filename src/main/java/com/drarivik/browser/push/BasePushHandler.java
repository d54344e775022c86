package com.drarivik.browser.push;

import android.content.Context;

/**
 * Base of the handlers that the push module hands messages to.
 */
abstract class BasePushHandler {
    protected final Context context;

    BasePushHandler(Context context) {
        this.context = context.getApplicationContext();
    }
}
