package com.drarivik.browser.data_manage.provider.trending_searches;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrendingSearchDbTest {
    private int updates;
    private final RequestListener listener = new RequestListener() {
        @Override
        public void onUpdate() {
            updates++;
        }
    };

    private static List<TrendingSearchItem> words(String prefix, int count) {
        List<TrendingSearchItem> list = new ArrayList<TrendingSearchItem>();
        for (int i = 0; i < count; i++) {
            TrendingSearchItem item = new TrendingSearchItem();
            item.setTitle(prefix + i);
            item.setLink("http://new.example.com/" + i);
            list.add(item);
        }
        return list;
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(BrowserProvider.class, BookmarksContract.AUTHORITY);
    }

    @Test
    public void fetchedWordsAreStoredInOrderAndKeepTheirEarlierLinks() {
        List<TrendingSearchItem> first = words("word", 6);
        first.get(2).setLink("http://old.example.com/2");
        assertTrue(TrendingSearchDb.saveSearches(first, listener));
        assertEquals(1, updates);

        List<TrendingSearchItem> second = words("word", 6);
        second.get(0).setTitle("fresh");
        assertTrue(TrendingSearchDb.saveSearches(second, listener));
        assertEquals(2, updates);
        List<TrendingSearchItem> stored = TrendingSearchDb.queryAll();
        assertEquals("fresh", stored.get(0).getTitle());
        assertEquals("word2", stored.get(2).getTitle());
        assertEquals("http://old.example.com/2", stored.get(2).getLink());
    }

    @Test
    public void tooFewWordsOrTheSameWordsChangeNothing() {
        assertTrue(TrendingSearchDb.saveSearches(words("same", 6), listener));
        assertFalse(TrendingSearchDb.saveSearches(words("few", 5), listener));
        assertTrue(TrendingSearchDb.saveSearches(words("same", 6), listener));
        assertEquals(1, updates);
        assertEquals("same5", TrendingSearchDb.queryAll().get(5).getTitle());
    }
}
