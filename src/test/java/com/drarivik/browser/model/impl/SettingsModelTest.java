package com.drarivik.browser.model.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;

import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.core.glue.SessionGuard;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.SearchHistoryTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsModelTest {
    private Application app;
    private SettingsModel settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = SettingsModel.getInstance();
    }

    @Test
    public void sessionThatEndedByItselfComesBackOnlyWithTheRestoreSwitchOn() {
        AppEnvironment.init(app);
        boolean restore = settings.isRestoreTabOnStart();
        AppEnvironment.setSavedHistoryIndex(2);
        try {
            settings.setRestoreTabOnStart(false);
            AppEnvironment.setStopFlag(2);
            assertFalse(SessionGuard.canRestoreSession(false));
            assertEquals(0, AppEnvironment.getStopFlag());

            settings.setRestoreTabOnStart(true);
            AppEnvironment.setStopFlag(2);
            assertTrue(SessionGuard.canRestoreSession(false));
        } finally {
            // the environment's preferences outlive this test: no saved session is left behind
            AppEnvironment.setSavedHistoryIndex(0);
            AppEnvironment.setStopFlag(0);
            settings.setRestoreTabOnStart(restore);
        }
    }

    @Test
    public void clearingBrowsingDataEmptiesHistoryAndSearches() {
        Robolectric.setupContentProvider(BrowserProvider.class, BookmarksContract.AUTHORITY);
        ContentResolver cr = app.getContentResolver();
        BookmarksContract.updateVisitedHistory(cr, "cleared.example.com", "", true);
        SearchHistoryTable.insertSearch(BrowserProvider.getDatabase(), "weather", 1);

        assertTrue(settings.clearBrowsingHistory());

        Cursor visits = cr.query(BookmarksContract.CONTENT_URI, null, "url = ?",
                new String[] {"cleared.example.com"}, null);
        assertEquals(0, visits.getCount());
        visits.close();
        assertNull(SearchHistoryTable.querySearchHistory(1, null));
    }
}
