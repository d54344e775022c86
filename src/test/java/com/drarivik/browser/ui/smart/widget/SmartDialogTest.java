package com.drarivik.browser.ui.smart.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmartDialogTest {

    @Test
    public void downloadNameWithoutExtensionIsOfferedWholeAndKeepsTheUsersEdit() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SmartDialog dialog = new SmartDialog(activity);
        // the download dialog: title is the file name, then the information and the two buttons
        dialog.setupDialogNoSubtitle(14, "README", new String[] {"1 KB"}, new String[] {"Download", "Cancel"});
        dialog.show();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the dialog opens edit mode by itself
        EditText name = (EditText) dialog.findViewById(R.id.ry);
        assertEquals("README", name.getText().toString());

        name.setText("notes");
        dialog.findViewById(R.id.ks).performClick();
        assertEquals("notes", name.getText().toString());
    }
}
