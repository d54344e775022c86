package com.cmcm.cmadsdk.adsdk.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestConfigTest {
    private static final String CONFIG = "{\"1001\": ["
            + "{\"key\": \"fb_1\", \"value\": \"a\", \"priority\": 1},"
            + "{\"key\": \"ab_2\", \"value\": \"b\", \"priority\": 5, \"label\": \"home\"}]}";

    @Test
    public void sourcesOfAPositionComeHighestPriorityFirst() {
        RequestConfig config = new RequestConfig();
        config.init(RuntimeEnvironment.getApplication(), "pub");
        config.setRequestFlag(CONFIG, false);

        List<ConfigItem> items = config.getConfigItems("1001");
        assertEquals(2, items.size());
        assertEquals("ab_2", items.get(0).key);
        assertEquals("home", items.get(0).label);
        assertEquals("1001", items.get(1).label);
        assertTrue(config.getConfigItems("9999").isEmpty());
    }

    @Test
    public void brokenConfigKeepsTheOneInForceAndSavedConfigIsReadBack() {
        RequestConfig config = new RequestConfig();
        config.init(RuntimeEnvironment.getApplication(), "pub");
        config.setRequestFlag(CONFIG, false);
        config.setRequestFlag("{\"1001\": [", false);
        assertEquals(2, config.getConfigItems("1001").size());

        RequestConfig otherProcess = new RequestConfig();
        otherProcess.init(RuntimeEnvironment.getApplication(), "pub");
        assertEquals(2, otherProcess.getConfigItems("1001").size());
        RequestConfig otherPublisher = new RequestConfig();
        otherPublisher.init(RuntimeEnvironment.getApplication(), "other");
        assertTrue(otherPublisher.getConfigItems("1001").isEmpty());
    }
}
