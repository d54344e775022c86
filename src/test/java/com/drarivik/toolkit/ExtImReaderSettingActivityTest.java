package com.drarivik.toolkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.drarivik.browser.view.impl.KTitle;
import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExtImReaderSettingActivityTest {

    @Test
    public void pageOpensAndEachRowOpensItsSettingsPage() {
        ExtImReaderSettingActivity activity =
                Robolectric.buildActivity(ExtImReaderSettingActivity.class).setup().get();
        ViewGroup container = (ViewGroup) activity.findViewById(R.id.x);
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof ExtImReaderSettingView);
        assertEquals(activity.getString(R.string.n5), ((KTitle) activity.findViewById(R.id.p7)).getTitle());

        activity.findViewById(R.id.co).performClick();
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(1) instanceof AppLockSettingsView);

        activity.onBackPressed();
        assertEquals(1, container.getChildCount());

        activity.findViewById(R.id.jc).performClick();
        assertEquals(2, container.getChildCount());
        assertTrue(container.getChildAt(1) instanceof DownloadSettingsView);
    }
}
