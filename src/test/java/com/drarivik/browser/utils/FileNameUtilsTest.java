package com.drarivik.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.webkit.URLUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileNameUtilsTest {

    @Test
    public void headerNamesAreRewrittenIntoTheFormTheGuesserReads() {
        String header = FileNameUtils.parseFileName(
                "inline; filename=\"old.pdf\"; filename*=UTF-8''r%C3%A9sum%C3%A9.pdf", "a.com", false);
        assertEquals("attachment; filename=\"résumé.pdf\"", header);
        assertEquals("résumé.pdf", URLUtil.guessFileName("http://a.com/get?id=1", header, "application/pdf"));
        assertEquals("attachment; filename=\"b c.zip\"",
                FileNameUtils.parseFileName("inline; filename=b%20c.zip", null, true));
    }

    @Test
    public void withoutANameTheFallbackOrTheHeaderItselfIsKept() {
        assertEquals("attachment; filename=\"a.com\"", FileNameUtils.parseFileName("attachment", "a.com", false));
        assertEquals("attachment", FileNameUtils.parseFileName("attachment", null, false));
        assertNull(FileNameUtils.parseFileName(null, "", false));
    }

    @Test
    public void mimeTypesLoseTheirParametersAndCase() {
        assertEquals("text/html", MimeTypes.getMimeType(" Text/HTML; charset=UTF-8"));
        assertEquals("video/mp4", MimeTypes.getMimeType("video/mp4"));
        assertNull(MimeTypes.getMimeType(" ; q=1"));
        assertNull(MimeTypes.getMimeType(null));
    }
}
