package com.cmcm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cmcm.push.gcm.sdk.GcmSdkHelper;
import com.cmcm.push.pushapi.PushInitParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushRegistrationTest {

    /** The holder is one per process: forget what an earlier test's start registered. */
    @Before
    public void forgetEarlierRegistration() throws Exception {
        java.lang.reflect.Field instance = PushInfoHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void newRegistrationIdKeepsTheOldOneAsPreviousUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        PushPreferences prefs = PushPreferences.getInstance(context);
        prefs.setRegId("first");
        prefs.setRegId("second");
        GcmSdkHelper.setRegisteredOnServer(context, true);

        assertEquals("second", GcmSdkHelper.getRegistrationId(context));
        assertEquals("first", prefs.getPreviousRegId());

        GcmSdkHelper.handleUnregistered(context, "other");
        assertEquals("second", PushUrls.getStoredRegId(context));
        GcmSdkHelper.handleUnregistered(context, "second");
        assertEquals("", PushUrls.getStoredRegId(context));
        assertEquals("second", prefs.getPreviousRegId());
        assertFalse(GcmSdkHelper.isRegisteredOnServer(context));
    }

    @Test
    public void initParamsNeedAppTokenAndServerAndRegistrationCarriesThemEncoded() {
        assertFalse(new PushInitParams("app", "", "ch", "http://s").isValid());
        PushInitParams params = new PushInitParams("com.app", "sender 1", "ch&1", "http://s");
        assertTrue(params.isValid());
        assertTrue(params.isChanged());
        PushInfoHolder.getInstance().setPushInfo(params);
        assertFalse(new PushInitParams("com.app", "sender 1", "ch&1", "http://s").isChanged());

        String query = PushUrls.buildRegParams(RuntimeEnvironment.getApplication());
        assertTrue(query, query.startsWith("appid=com.app&ver="));
        assertTrue(query, query.contains("&channel=ch%261&"));
        assertTrue(query, query.contains("&lang="));
    }
}
