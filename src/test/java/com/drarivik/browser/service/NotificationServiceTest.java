package com.drarivik.browser.service;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotificationServiceTest {
    private final NotificationService service = NotificationService.getInstance();
    private final List<Object[]> registered = new ArrayList<Object[]>();

    private void listen(int channel, NotificationService.Listener l) {
        service.addListener(channel, l);
        registered.add(new Object[]{channel, l});
    }

    @After
    public void tearDown() {
        for (Object[] r : registered) {
            service.removeListener((Integer) r[0], (NotificationService.Listener) r[1]);
        }
    }

    @Test
    public void settingChangeReachesPrimaryAndSettingListenersOnly() {
        final List<String> seen = new ArrayList<String>();
        listen(NotificationService.CHANNEL_PRIMARY, (id, key, value) -> seen.add("primary:" + id + ":" + key));
        listen(NotificationService.TYPE_SETTING_CHANGED, (id, key, value) -> seen.add("setting:" + key + "=" + value));
        listen(NotificationService.TYPE_NIGHT_MODE, (id, key, value) -> seen.add("night"));

        service.postEvent(NotificationService.TYPE_SETTING_CHANGED, "fraud_prevention", Boolean.TRUE);

        assertEquals(2, seen.size());
        assertEquals("primary:2:fraud_prevention", seen.get(0));
        assertEquals("setting:fraud_prevention=true", seen.get(1));
    }

    @Test
    public void listenerRemovedDuringDispatchLeavesTheOthersNotified() {
        final List<String> seen = new ArrayList<String>();
        NotificationService.Listener once = new NotificationService.Listener() {
            @Override
            public void notify(int id, Object o, Object extra) {
                seen.add("once");
                service.removeListener(NotificationService.TYPE_NIGHT_MODE, this);
            }
        };
        listen(NotificationService.TYPE_NIGHT_MODE, once);
        listen(NotificationService.TYPE_NIGHT_MODE, (id, o, extra) -> seen.add("always"));

        service.postEvent(NotificationService.TYPE_NIGHT_MODE, Boolean.TRUE, null);
        service.postEvent(NotificationService.TYPE_NIGHT_MODE, Boolean.FALSE, null);

        assertEquals("[once, always, always]", seen.toString());
    }

    @Test(expected = InvalidParameterException.class)
    public void primaryChannelIsNoEvent() {
        service.postEvent(NotificationService.CHANNEL_PRIMARY, null, null);
    }
}
