package com.cmcm.onews.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsFunction;
import com.cmcm.onews.model.ONewsFunctionRegistry;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.model.ONewsStat;
import com.cmcm.onews.sdk.NewsSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ONewsStorageTest {
    private final ONewsScenario scenario = ONewsScenario.defaultScenario();

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ONewsProvider.class, ONewsProvider.AUTHORITY);
        NewsSdk.INSTANCE.setContext(RuntimeEnvironment.getApplication());
    }

    private ONews news(String id, String title) throws Exception {
        return new ONews().loadFromJson(scenario, new JSONObject(
                "{\"contentid\":\"" + id + "\",\"ctype\":\"0x01\",\"title\":\"" + title + "\","
                        + "\"summary\":\"s\",\"pubtime\":\"1\",\"display\":\"0x01\","
                        + "\"url\":\"http://example.org/" + id + "\",\"action\":\"0x01\"}"));
    }

    private int rows(String contentId) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                scenario.scenarioUri(), null, "contentid=?", new String[]{contentId}, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    @Test
    public void savingTheSameNewsTwiceKeepsOneRowWithTheLatestTitle() throws Exception {
        assertTrue(NewsSdk.INSTANCE.saveNews(scenario, news("c1", "Old")));
        assertTrue(NewsSdk.INSTANCE.saveNews(scenario, news("c1", "New")));

        assertEquals(1, rows("c1"));
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                scenario.scenarioUri(), null, "contentid=?", new String[]{"c1"}, null);
        cursor.moveToFirst();
        assertEquals("New", cursor.getString(cursor.getColumnIndexOrThrow("title")));
        cursor.close();
    }

    @Test
    public void nothingIsSavedWithoutAContext() throws Exception {
        ONews news = news("c2", "T");
        NewsSdk.INSTANCE.setContext(null);
        assertFalse(NewsSdk.INSTANCE.saveNews(scenario, news));
        NewsSdk.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        assertEquals(0, rows("c2"));
    }

    public static class TagFunction implements ONewsFunction {
        public void fillFromJson(ONews news, JSONObject object) {}
        public void writeToJson(ONews news, JSONObject object) {}
        public void writeToValues(ONews news, ContentValues values) { values.put("x_tag", "kept"); }
        public void fillFromValues(ONews news, ContentValues values) {}
        public void fillFromCursor(ONews news, Cursor cursor) {}
    }

    @Test
    public void aNewsFunctionWritesItsOwnColumnIntoTheValuesToStore() throws Exception {
        ONewsFunctionRegistry.Entry entry = new ONewsFunctionRegistry.Entry("contentid", TagFunction.class);
        ONewsFunctionRegistry.entries.add(entry);
        try {
            assertEquals("kept", news("c4", "T").toContentValues().getAsString("x_tag"));
        } finally {
            ONewsFunctionRegistry.entries.remove(entry);
        }
    }

    @Test
    public void likedStateIsOnlyChangedForRowsThatExist() {
        ONewsStat.updateLiked(scenario, "c3", 1);
        assertFalse(ONewsStat.isLiked(scenario, "c3"));
        assertNull(ONewsStorage.getInstance().getResponseHeader(scenario));
    }
}
