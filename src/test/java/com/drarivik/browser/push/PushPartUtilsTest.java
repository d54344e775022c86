package com.drarivik.browser.push;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushPartUtilsTest {

    @Test
    public void partsReadBackWithColonsInTheLast() {
        String packed = PushPartUtils.join("id", "2", "http://example.org:8080/x");
        assertEquals("id", PushPartUtils.getFirstField(packed));
        assertEquals("2", PushPartUtils.getSecondField(packed));
        assertEquals("http://example.org:8080/x", PushPartUtils.getRemainingFields(packed));
    }

    @Test
    public void missingPartsReadAsEmpty() {
        assertEquals("", PushPartUtils.getFirstField(null));
        assertEquals("", PushPartUtils.getSecondField("only"));
        assertEquals("", PushPartUtils.getRemainingFields("a:b"));
    }
}
