package com.cmcm.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportClientTest {

    private static ISupportContext contextWithLimit(final int limit) {
        return new ISupportContext() {
            @Override
            public String start() {
                return "agent-1";
            }

            @Override
            public Context onStart() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public Boolean isDebug() {
                return false;
            }

            @Override
            public KSupportEnv.Environment getEnvironment() {
                return new KSupportEnv.Environment() {
                    public String getFormatFileName() { return "fmt.dat"; }
                    public String getControlFileName() { return "ctrl.dat"; }
                    public String getCacheDirName() { return "support_test_cache"; }
                    public String getPrefName() { return "support_test_pref"; }
                    public int getCacheLimit() { return limit; }
                    public int getBatchSize() { return 10; }
                    public int getShortInterval() { return 1000; }
                    public int getLongInterval() { return 2000; }
                };
            }
        };
    }

    @Test
    public void committedItemsQueueUpToTheCacheLimitDroppingTheOldest() throws Exception {
        SupportClient client = new SupportClient();
        assertFalse(new ReportItem(client, "before_init", false).commit());
        assertTrue(client.init(contextWithLimit(2)));

        for (int i = 1; i <= 3; i++) {
            ReportItem item = new ReportItem(client, "event" + i, i == 3);
            item.putAll(Collections.singletonMap("k", "v" + i));
            item.put("n", i);
            assertTrue(item.commit());
        }

        List<String> queue = client.readQueue();
        assertEquals(2, queue.size());
        JSONObject last = new JSONObject(queue.get(1));
        assertEquals("event3", last.getString("action"));
        assertEquals("agent-1", last.getString("agent"));
        assertTrue(last.getBoolean("immediate"));
        assertEquals("v3", last.getJSONObject("fields").getString("k"));
        assertEquals("3", last.getJSONObject("fields").getString("n"));
        assertEquals("event2", new JSONObject(queue.get(0)).getString("action"));
    }
}
