package com.drarivik.browser.content.widget.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UrlUtilsTest {

    @Test
    public void typedAddressesBecomeLoadableAndComparableUrls() {
        assertEquals("http://example.com/a", UrlUtils.fixUrl("  example.com/a "));
        assertEquals("https://Example.com", UrlUtils.fixUrl("HTTPS://Example.com"));
        // a port is no scheme
        assertEquals("http://example.com:8080/x", UrlUtils.fixUrl("example.com:8080/x"));
        assertEquals("about:blank", UrlUtils.fixUrl("about:blank"));
        assertEquals("http://example.com", UrlUtils.normalizeUrl("example.com/"));
        assertNull(UrlUtils.normalizeUrl("  "));
    }

    @Test
    public void suggestionFormsDropSchemeAndWww() {
        assertEquals("example.com/a", UrlUtils.stripWww("https://www.example.com/a"));
        assertEquals("example.com", UrlUtils.simplifyUrl("http://www.example.com/"));
        assertEquals("example.com", UrlUtils.extractHost("http://www.example.com/path"));
        assertEquals("news.example.com", UrlUtils.getDomain("news.example.com/today"));
        assertTrue(UrlUtils.isUrlQuery("goo.gl"));
        assertFalse(UrlUtils.isUrlQuery("goo"));
        assertFalse(UrlUtils.isUrlQuery("news today"));
    }

    @Test
    public void likePatternsEscapeWildcards() {
        assertEquals("50\\%\\_off\\\\", UrlUtils.buildLikePrefix("50%_off\\"));
    }

    @Test
    public void downloadNamesComeFromTheHeaderOrTheUrl() {
        assertEquals("report final.pdf",
                UrlUtils.parseDisposition("attachment; filename=\"report final.pdf\""));
        assertNull(UrlUtils.parseDisposition("inline"));
        assertEquals("a b.mp4", UrlUtils.guessFileName("http://example.com/v/a%20b.mp4", null, "video/mp4", true));
    }
}
