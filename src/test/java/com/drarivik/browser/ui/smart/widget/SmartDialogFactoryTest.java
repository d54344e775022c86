package com.drarivik.browser.ui.smart.widget;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmartDialogFactoryTest {

    @Test
    public void aRateDialogShowsOnceADay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BaseRateDialog rate = SmartDialogFactory.createDialog(activity, SmartDialogFactory.Scene.RATE_TYPE_DOWNLOAD);
        assertTrue(rate instanceof FiveStarDialog);
        assertTrue(rate.showDialog(true));
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof SmartDialog && shown.isShowing());

        // any rate or feedback dialog within 24 hours keeps the next scene back
        BaseRateDialog feedback = SmartDialogFactory.createDialog(activity, SmartDialogFactory.Scene.FB_TYPE_ADBLOCK);
        assertTrue(feedback instanceof FbGroupDialog);
        assertFalse(feedback.showDialog(true));
    }
}
