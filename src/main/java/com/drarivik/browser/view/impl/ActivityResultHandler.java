/*
 * Declares an activity-result handler whose reset and result callbacks both do nothing.
 */
package com.drarivik.browser.view.impl;

import android.content.Intent;

public class ActivityResultHandler {

    public void reset() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

}
