package com.drarivik.browser.home.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchEngineTest {

    private static SearchEngine engine(String searchUrl, String encoding) {
        SearchEngine engine = new SearchEngine();
        engine.setSearchUrl(searchUrl);
        engine.setInputEncoding(encoding);
        return engine;
    }

    @Test
    public void queryIsEncodedIntoTheTemplate() {
        SearchEngine google = engine("https://www.google.com/search?ie={inputEncoding}&q={searchTerms}", "UTF-8");
        assertEquals("https://www.google.com/search?ie=UTF-8&q=caf%C3%A9+au+lait",
                google.getSearchUrlFor("café au lait"));
    }

    @Test
    public void missingEncodingFallsBackToUtf8AndNoTemplateGivesNull() {
        SearchEngine bing = engine("http://www.bing.com/search?q={searchTerms}", null);
        assertEquals("http://www.bing.com/search?q=a%26b", bing.getSearchUrlFor("a&b"));
        assertNull(engine(null, "UTF-8").getSearchUrlFor("x"));
    }

    @Test
    public void replaceTemplateSwapsThePartnerCodeBeforeFilling() {
        SearchEngine yahoo = engine("https://search.yahoo.com/search?hsimp=cheetah_001&p={searchTerms}", "UTF-8");
        assertEquals("https://search.yahoo.com/search?hsimp=cheetah_004&p=news",
                yahoo.replaceTemplate("cheetah_001", "cheetah_004", "news"));
    }
}
