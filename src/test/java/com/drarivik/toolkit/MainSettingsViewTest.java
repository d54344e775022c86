package com.drarivik.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KTitle;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsViewTest {

    @Test
    public void mainMenuOpensTheSettingsPageFullScreen() {
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        ToolkitActivity.launchForResult(browser, 3, R.layout.gc);
        Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;

        ToolkitActivity toolkit = Robolectric.buildActivity(ToolkitActivity.class, intent).setup().get();

        ViewGroup container = (ViewGroup) toolkit.findViewById(R.id.x);
        assertEquals(1, container.getChildCount());
        MainSettingsView page = (MainSettingsView) container.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
        assertEquals(toolkit.getString(R.string.n5), ((KTitle) toolkit.findViewById(R.id.p7)).getTitle());
        // setUp ends by making the page focusable, so this holds only once every row was bound.
        assertTrue(page.isFocusableInTouchMode());
        // every row shows its title
        ViewGroup rows = (ViewGroup) ((ViewGroup) page.getChildAt(0)).getChildAt(0);
        for (int i = 1; i < rows.getChildCount(); i++) {
            assertNotEquals("", ((TextView) rows.getChildAt(i).findViewById(R.id.rx)).getText().toString());
        }
    }

    @Test
    public void theNewsNotificationsSwitchTurnsNewsPushOffAndStaysOffOnResume() {
        Activity browser = Robolectric.buildActivity(Activity.class).setup().get();
        ToolkitActivity.launchForResult(browser, 3, R.layout.gc);
        Intent intent = shadowOf(browser).getNextStartedActivityForResult().intent;
        ActivityController<ToolkitActivity> toolkit = Robolectric.buildActivity(ToolkitActivity.class, intent).setup();
        KCheckBox push = (KCheckBox) toolkit.get().findViewById(R.id.xm);

        push.performClick();
        assertFalse(SettingsModel.getInstance().isNewsNotificationPushOn());
        assertFalse(SettingsModel.getInstance().isNoImageMode());
        toolkit.pause().resume();
        assertFalse(push.isChecked());
    }
}
