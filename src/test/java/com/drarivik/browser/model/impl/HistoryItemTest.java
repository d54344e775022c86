package com.drarivik.browser.model.impl;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HistoryItemTest {

    private static HistoryItem item(String title, String url, int visits) {
        return new HistoryItem(title, url, null, 2, visits, 0L, 0L, 0, null, 2);
    }

    @Test
    public void urlMatchesStartingWithTheQueryComeFirstThenTheMostVisited() {
        HistoryItem inside = item("x", "m.news.com", 50);
        HistoryItem rare = item("y", "news.com/a", 1);
        HistoryItem often = item("z", "news.com/b", 9);
        List<HistoryItem> items = Arrays.asList(inside, rare, often);
        Collections.sort(items, new HistoryItem.UrlMatchComparator("News"));
        assertEquals(Arrays.asList(often, rare, inside), items);
    }

    @Test
    public void titleMatchesAreOrderedByWhereTheQueryAppears() {
        HistoryItem late = item("Daily news", "a.com", 9);
        HistoryItem early = item("News today", "b.com", 1);
        HistoryItem none = item("Weather", "c.com", 99);
        List<HistoryItem> items = Arrays.asList(late, none, early);
        Collections.sort(items, new HistoryItem.TitleMatchComparator("news"));
        assertEquals(Arrays.asList(early, late, none), items);
    }
}
