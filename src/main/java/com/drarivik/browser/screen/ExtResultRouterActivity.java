/*
 * Has no UI: it passes its launching intent to the ExtManager singleton and closes within the same
 * onCreate.
 */
package com.drarivik.browser.screen;

import android.app.Activity;
import android.os.Bundle;

import com.drarivik.browser.ext.ExtManager;

public class ExtResultRouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExtManager extManager = ExtManager.getInstance();
        extManager.handleIntent(getIntent());
        finish();
    }
}
