package com.drarivik.browser.view.impl;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.telbenex.cc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PageFindViewTest {

    @Test
    public void findBarReopenedWhileClosingStaysShown() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        activity.setContentView(R.layout.main_page_find);
        PageFindView findView = (PageFindView) activity.findViewById(R.id.a2h);

        findView.show(null);
        ShadowLooper.idleMainLooper(1, SECONDS);
        findView.close();
        findView.show(null);
        ShadowLooper.idleMainLooper(1, SECONDS);

        assertEquals(View.VISIBLE, findView.getVisibility());
    }
}
