package com.drarivik.browser.data_manage.provider.quick_access;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.data_manage.manager.db_manager.DbManager;
import com.drarivik.browser.home.data.HomeShortcut;
import com.drarivik.browser.scheduling.ThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class QuickAccessProviderTest {

    private static HomeShortcut shortcut(String url, String type, boolean preset) {
        HomeShortcut cut = new HomeShortcut();
        cut.url = url;
        cut.title = url;
        cut.type = type;
        cut.isDefault = preset;
        return cut;
    }

    /** The urls the grid gets, read on the data thread as the provider's callers do. */
    private static List<String> urls(final QuickAccessProvider provider, final boolean deleted) throws Exception {
        final List<String> urls = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override
            public void run() {
                for (HomeShortcut cut : provider.getItems(deleted)) {
                    urls.add(cut.url);
                }
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return urls;
    }

    private static long add(QuickAccessProvider provider, HomeShortcut cut) throws Exception {
        final AtomicLong row = new AtomicLong();
        final CountDownLatch done = new CountDownLatch(1);
        provider.addItem(cut, new QuickAccessProvider.InsertCallback() {
            @Override
            public void onInserted(long updateCount) {
                row.set(updateCount);
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return row.get();
    }

    @Test
    public void addedSitesGoBeforeTheAddCellAndDeletedPresetsComeBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final QuickAccessProvider provider = new QuickAccessProvider();
        DbManager.getInstance(app).register("quick_access_test.db", provider.getDbBackend(), 6);
        final CountDownLatch stored = new CountDownLatch(1);
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override
            public void run() {
                provider.insertItemsToDb(Arrays.asList(shortcut("http://news.example.com", "site", true),
                        shortcut("", "add", false)));
                stored.countDown();
            }
        });
        assertTrue(stored.await(5, TimeUnit.SECONDS));

        assertTrue(add(provider, shortcut("http://mine.example.com", "site", false)) > 0);
        assertEquals(Arrays.asList("http://news.example.com", "http://mine.example.com", ""), urls(provider, false));

        // a preset site is only hidden when deleted, and adding it again brings it back
        final CountDownLatch deleted = new CountDownLatch(1);
        provider.deleteItem("http://news.example.com", true, new QuickAccessProvider.DeleteCallback() {
            @Override
            public void onDeleted(long updateCount) {
                deleted.countDown();
            }
        });
        assertTrue(deleted.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("http://mine.example.com", ""), urls(provider, false));
        assertTrue(urls(provider, true).contains("http://news.example.com"));

        assertTrue(add(provider, shortcut("http://news.example.com", "site", false)) > 0);
        assertEquals(Arrays.asList("http://mine.example.com", "http://news.example.com", ""), urls(provider, false));
    }

    @Test
    public void sitesOfTheOlderGridTableJoinTheGridOnFirstStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = BrowserProvider.getDatabaseHelper(app).getWritableDatabase();
        db.execSQL("CREATE TABLE quick_access (_id INTEGER PRIMARY KEY, title TEXT, url TEXT, position INTEGER,"
                + " screen_id INTEGER, device_id INTEGER, shortcut BLOB, type INTEGER, clicks INTEGER, removed INTEGER,"
                + " moved INTEGER, edited INTEGER, background INTEGER, text_color INTEGER, invalid INTEGER, deleteable INTEGER)");
        // the grid table of an older version: three sites, the last one in the sixth cell
        int[] positions = {0, 1, 5};
        for (int i = 0; i < positions.length; i++) {
            ContentValues row = new ContentValues();
            row.put("title", "Site " + i);
            row.put("url", "http://site" + i + ".example.com");
            row.put("position", positions[i]);
            row.put("type", 1);
            db.insert("quick_access", null, row);
        }
        final QuickAccessProvider provider = new QuickAccessProvider();
        DbManager.getInstance(app).register("quick_access_test.db", provider.getDbBackend(), 6);
        final CountDownLatch loaded = new CountDownLatch(1);
        ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
            @Override
            public void run() {
                provider.getDataEvent().applyData();
                loaded.countDown();
            }
        });
        assertTrue(loaded.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("http://site0.example.com", "http://site1.example.com", "http://site2.example.com", "add"),
                urls(provider, false));
    }

    @Test
    public void promotionsOfAppsAlreadyInstalledLeaveTheGrid() {
        HomeShortcut installed = shortcut("http://a.example.com", "new_other", false);
        installed.iconUrl = RuntimeEnvironment.getApplication().getPackageName();
        HomeShortcut promoted = shortcut("http://b.example.com", "new_promote", false);
        promoted.iconUrl = "com.example.notinstalled";
        List<HomeShortcut> grid = Arrays.asList(shortcut("http://c.example.com", "site", false), installed, promoted);
        assertEquals(Arrays.asList(installed), HomeNavAppPromotionUtil.getInstance().collectRemovable(grid));
    }
}
