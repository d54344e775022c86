package com.drarivik.browser.ui.widget;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KDialogTest {

    @Test
    public void buttonsCloseTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (int button : new int[] {android.R.id.button3, android.R.id.button1}) {
            KDialog dialog = new KDialog(activity);
            dialog.show();
            dialog.findViewById(button).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
