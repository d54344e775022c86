package com.drarivik.browser.ui.smart.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;

import com.drarivik.browser.utils.CommonPrefs;
import com.telbenex.cc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SmartDialogFactoryTest {

    /** The prefs singleton outlives a test's application; each test starts with none shown. */
    @Before
    public void freshPrefs() {
        ReflectionHelpers.setStaticField(CommonPrefs.class, "instance", null);
    }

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

    @Test
    public void aDialogCountsAndActsForItsOwnSceneWhenAnotherWasMadeSince() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CommonPrefs prefs = CommonPrefs.getInstance(activity);
        BaseRateDialog feedback = SmartDialogFactory.createDialog(activity, SmartDialogFactory.Scene.FB_TYPE_DOWNLOAD);
        SmartDialogFactory.createDialog(activity, SmartDialogFactory.Scene.RATE_TYPE_DOWNLOAD);
        assertTrue(feedback.showDialog(true));
        assertEquals(1, prefs.getSceneShowCount(SmartDialogFactory.Scene.FB_TYPE_DOWNLOAD));

        // "later" on the feedback prompt opens no page, as it would on a rate prompt
        SmartDialogFactory.createDialog(activity, SmartDialogFactory.Scene.RATE_TYPE_DOWNLOAD);
        ShadowDialog.getLatestDialog().findViewById(R.id.k_).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(0, prefs.getSceneShowCount(SmartDialogFactory.Scene.RATE_TYPE_DOWNLOAD));
    }
}
