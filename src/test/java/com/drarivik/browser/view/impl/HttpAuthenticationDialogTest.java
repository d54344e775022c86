package com.drarivik.browser.view.impl;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HttpAuthenticationDialogTest {

    @Test
    public void thePromptNamesTheHostAndTheRealmApart() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        new HttpAuthenticationDialog(activity, "example.com", "Members").show();

        TextView title = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hw);
        assertEquals("Sign in to example.com \"Members\"", title.getText().toString());
    }
}
