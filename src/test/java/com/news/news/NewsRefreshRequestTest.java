package com.news.news;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewsRefreshRequestTest {

    @Test
    public void aLocaleWithAScriptKeepsTheParametersAfterIt() throws Exception {
        // The common parameters are built once per process: build them again with this locale.
        Field common = NewsRefreshRequest.class.getDeclaredField("commonParams");
        common.setAccessible(true);
        Locale old = Locale.getDefault();
        common.set(null, "");
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-CN"));
        try {
            Uri url = Uri.parse(NewsRefreshRequest.newPullUpRequest(5, 20, 123, 2, null).getUrl());
            assertEquals("zh_CN_#Hans", url.getQueryParameter("lan"));
            assertEquals("123", url.getQueryParameter("mintime"));
            assertEquals("2", url.getQueryParameter("page"));
        } finally {
            Locale.setDefault(old);
            common.set(null, "");
        }
    }
}
