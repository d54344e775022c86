package com.drarivik.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorUtilsTest {

    @Test
    public void downloadedTextIsCleanedUpForTheJsonParser() {
        String text = ColorUtils.decodeText("\uFEFF {\"night\":1}\n");
        assertEquals("{\"night\":1}", text);
        assertEquals(1, JsonUtils.toJSONObject(text).optInt("night"));
        assertNull(ColorUtils.decodeText(null));
    }

    @Test
    public void unreadableJsonGivesAnEmptyObject() {
        assertEquals(0, JsonUtils.toJSONObject("<html>busy</html>").length());
        assertEquals(0, JsonUtils.toJSONObject(null).length());
    }
}
