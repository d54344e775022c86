package ks.cm.antivirus.privatebrowsing.adblocker.matcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import ks.cm.antivirus.privatebrowsing.adblocker.filter.AdblockFilter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CachingMatcherTest {

    private static final String AD = "http://ad.doubleclick.net/banner.js";

    @Test
    public void aUrlMissedBeforeTheListLoadedIsMatchedOnceItHasLoaded() {
        CachingMatcher matcher = new CachingMatcher();
        assertNull(matcher.match(AD, "SCRIPT", "news.example.com", true, null));

        // A reload empties the matcher and then adds the list's filters.
        matcher.clear();
        Filter filter = AdblockFilter.parse("||doubleclick.net^");
        matcher.add(filter);
        assertEquals(filter, matcher.match(AD, "SCRIPT", "news.example.com", true, null));
    }

    @Test
    public void anExceptionFilterWinsOverABlockingOne() {
        CachingMatcher matcher = new CachingMatcher();
        matcher.add(AdblockFilter.parse("||doubleclick.net^"));
        Filter exception = AdblockFilter.parse("@@||ad.doubleclick.net/banner.js");
        matcher.add(exception);
        assertEquals(exception, matcher.match(AD, "SCRIPT", "news.example.com", true, null));
    }

    @Test
    public void aRegexRuleWithoutATokenBlocksTheUrlsItMatches() {
        CachingMatcher matcher = new CachingMatcher();
        Filter filter = AdblockFilter.parse("/ad[0-9]+\\.js/");
        matcher.add(filter);
        assertEquals(filter, matcher.match("http://cdn.example.org/ad12.js", "SCRIPT", "news.example.com", true, null));
    }
}
