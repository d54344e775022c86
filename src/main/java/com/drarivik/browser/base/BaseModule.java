package com.drarivik.browser.base;

import android.content.Context;

/**
 * Process set-up shared by every process of the app.
 */
public class BaseModule {
    public static void init(Context context) {
        ReflectionHelper.disableAccessibilityManager(context);
    }
}
