package com.drarivik.browser.model.impl;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UrlSuggestionQueryTest {

    @Test
    public void aVisitedPageIsSuggestedForAWordOfItsTitleTypedInLowerCase() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(BrowserProvider.class, BookmarksContract.AUTHORITY);
        // as the web view client records a visit and then the page's title
        BookmarksContract.updateVisitedHistory(app.getContentResolver(), "http://example.com/today", "", true);
        new HistoryModel(app).updateTitle("Daily News", "http://example.com/today");

        List<String> titles = new ArrayList<String>();
        for (HistoryItem item : UrlSuggestionQuery.getSuggestions(app, "news", -1)) {
            titles.add(item.getTitle());
        }
        assertTrue(titles.toString(), titles.contains("Daily News"));
    }
}
