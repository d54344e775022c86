package com.drarivik.browser.screen;

import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkFavoritesTest {

    @Test
    public void aCheckedRemovalOfAFavoriteClearsItsStar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BrowserEngine.setAppContext(app);
        Robolectric.setupContentProvider(BrowserProvider.class, BookmarksContract.AUTHORITY);
        BookmarkFavorites favorites = BookmarkFavorites.getInstance(app);
        favorites.setFavorited(true);

        favorites.removeFavoriteChecked("Example", "example.com/news");
        // the rows go on the data thread, the star clears on the main one
        for (int i = 0; i < 100 && favorites.isFavorited(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(favorites.isFavorited());
    }
}
