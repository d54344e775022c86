package com.drarivik.toolkit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZzProbeAdTest {
    @Test
    public void probe() {
        Robolectric.buildActivity(com.drarivik.browser.ADBlockActivity.class).setup().get();
    }
}
