package com.drarivik.browser.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.model.IBookmark.Bookmark;
import com.drarivik.browser.model.IBookmark.BookmarkActionAdapter;
import com.drarivik.browser.screen.BrowserActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserActivityTest.ShadowIconDatabase.class)
public class ContentBookmarkModelTest {

    /** Runs the main looper until the model's callback has arrived on it. */
    private static <T> T await(AtomicReference<T> result) throws InterruptedException {
        for (int i = 0; i < 500 && result.get() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertNotNull(result.get());
        return result.get();
    }

    private static Boolean isBookmarked(ContentBookmarkModel model, String url) throws InterruptedException {
        final AtomicReference<Boolean> found = new AtomicReference<Boolean>();
        model.addActionListener(new BookmarkActionAdapter() {
            @Override
            public void onBookmarkChecked(Bookmark bookmark, boolean exists) {
                found.set(exists);
            }
        });
        Bookmark check = new Bookmark(false);
        check.url = url;
        model.checkBookmarked(check);
        return await(found);
    }

    @Test
    public void starredPageIsStoredListedAndRemovedByUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(BrowserProvider.class, BookmarksContract.AUTHORITY);
        ContentBookmarkModel model = new ContentBookmarkModel(app);

        // the favorite star adds the page to the root folder
        final AtomicReference<Bookmark> added = new AtomicReference<Bookmark>();
        model.addActionListener(new BookmarkActionAdapter() {
            @Override
            public void onBookmarkAdded(Bookmark folder, Bookmark bookmark, int code) {
                added.set(bookmark);
            }
        });
        Bookmark page = new Bookmark(false);
        page.title = "Example";
        page.url = "example.com/news";
        model.addBookmark(Bookmark.createFolder("abc"), page);
        assertTrue(await(added).key > 0);

        // the bookmark list of the root folder holds it, under its normalized url
        final AtomicReference<List<Bookmark>> listed = new AtomicReference<List<Bookmark>>();
        model.addActionListener(new BookmarkActionAdapter() {
            @Override
            public void onFolderLoaded(Bookmark folder, List<Bookmark> children) {
                listed.set(children);
            }
        });
        model.loadFolder(Bookmark.createFolder(""));
        Bookmark stored = null;
        for (Bookmark b : await(listed)) {
            if ("Example".equals(b.title)) {
                stored = b;
            }
        }
        assertEquals("http://example.com/news", stored.url);

        // the address bar's check finds it, and the star's remove deletes it by url
        assertTrue(isBookmarked(model, "http://example.com/news"));
        final AtomicReference<Bookmark> removed = new AtomicReference<Bookmark>();
        model.addActionListener(new BookmarkActionAdapter() {
            @Override
            public void onBookmarksRemovedByUrl(Bookmark bookmark) {
                removed.set(bookmark);
            }
        });
        Bookmark star = new Bookmark(false);
        star.url = "example.com/news/";
        model.removeBookmarksByUrl(star);
        await(removed);
        assertFalse(isBookmarked(model, "example.com/news"));
        assertEquals(0, app.getContentResolver().query(BookmarksContract.CONTENT_URI, null, "url = ?",
                new String[] {"http://example.com/news"}, null).getCount());
    }
}
