package com.drarivik.browser.horoscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.drarivik.browser.model.impl.HistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HoroscopeManagerTest {

    private static Vector<HistoryItem> suggestions(String... urls) {
        Vector<HistoryItem> items = new Vector<HistoryItem>();
        for (String url : urls) {
            items.add(new HistoryItem("", url, null, 2, 1, 0L, 0L, 0, null, 2));
        }
        return items;
    }

    @Test
    public void theEarliestKeywordOfTheListWinsOverTheFirstSuggestion() {
        HoroscopeManager.KeywordMatchResult match = HoroscopeManager.INSTANCE.matchKeyword(
                suggestions("news.com/zodiac-signs", "daily.com/aries-today"));
        assertEquals("aries", match.getKeyword());
        assertEquals("daily.com/aries-today", match.getRaw());
    }

    @Test
    public void suggestionsWithoutKeywordsGiveNoMatch() {
        assertFalse(HoroscopeManager.INSTANCE.matchKeyword(suggestions("news.com", "weather.com")).hasKeyword());
        assertFalse(HoroscopeManager.INSTANCE.matchKeyword(new Vector<HistoryItem>(Arrays.<HistoryItem>asList())).hasKeyword());
    }
}
