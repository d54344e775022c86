package com.drarivik.cloudconfig.deepcloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepCloudConfigManagerTest {

    private static String item(String id, int priority, String section, String keyValue) {
        return "{\"id\": \"" + id + "\", \"func_type\": 3, \"section\": \"" + section
                + "\", \"priority\": " + priority + ", \"key_value\": " + org.json.JSONObject.quote(keyValue) + "}";
    }

    private static void writeConfig(Context context, String... items) throws IOException {
        File file = new File(context.getDir("deep_cloud_config", Context.MODE_PRIVATE), "cloudmsgadv.json");
        FileWriter writer = new FileWriter(file);
        writer.write("{\"data\": [" + String.join(",", items) + "]}");
        writer.close();
    }

    @Test
    public void initLoadsTheKeptConfigAndValuesComeFromTheHighestPriorityItemThatHasThem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        writeConfig(context,
                item("low", 1, "cmb_url_setting", "{\"ver\": 1, \"url\": \"http://a\"}"),
                item("high", 9, "cmb_url_setting", "{\"ver\": 2}"));
        final int[] updates = {0};
        DeepCloudConfigManager.getInstance().init(context, true, true, true, null, new SDKDataListener() {
            @Override
            public void onDataResult(int result, String dataItem) {
            }

            @Override
            public void onDataUpdated() {
                updates[0]++;
            }
        });

        assertEquals(1, updates[0]);
        assertEquals(2, CloudConfigValues.getInt(3, "cmb_url_setting", "ver", 0));
        assertEquals("http://a", CloudConfigValues.getString(3, "cmb_url_setting", "url", null));
        assertEquals(7, CloudConfigValues.getInt(3, "cmb_url_setting", "missing", 7));
        assertEquals(7, CloudConfigValues.getInt(4, "cmb_url_setting", "ver", 7));
        assertEquals("high", CloudConfigManager.getInstance().getConfigInfos(3, "cmb_url_setting").get(0).getName());
    }

    @Test
    public void fetchByTagReloadsOnlyThatSection() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        writeConfig(context, item("a", 1, "one", "{\"v\": 1}"), item("b", 1, "two", "{\"v\": 1}"));
        DeepCloudConfigManager.getInstance().init(context, true, true, false, null, null);

        writeConfig(context, item("a", 1, "one", "{\"v\": 2}"), item("b", 1, "two", "{\"v\": 2}"));
        assertTrue(CloudConfigUpdater.getInstance().fetchByTag("one"));

        assertEquals(2, CloudConfigValues.getInt(3, "one", "v", 0));
        assertEquals(1, CloudConfigValues.getInt(3, "two", "v", 0));
    }
}
