package com.cmcm.cmadsdk.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cmcm.cmadsdk.utils.DeviceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSdkSettingsTest {

    @Test
    public void consentSwitchesDefaultUntilSetAndThenDecideDataCollection() throws Exception {
        // The SDK keeps the first application it is handed for the process: a fresh one here.
        Field sdkContext = AdSdk.class.getDeclaredField("appContext");
        sdkContext.setAccessible(true);
        sdkContext.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AdSdk.isAdsEnabled(app, true));
        assertFalse(AdSdk.isCacheEnabled(app, false));
        assertEquals("0", DeviceIds.getOptOutFlag());

        AdSdk.setCacheEnabled(app, true);
        assertTrue(AdSdk.isCacheEnabled(app, false));

        app.getSharedPreferences("cmadsdk_settings", 0).edit().putBoolean("ads_enabled", false).commit();
        assertFalse(AdSdk.isAdsEnabled(app, true));
        assertEquals("1", DeviceIds.getOptOutFlag());
        assertEquals("", DeviceIds.getDeviceId());
    }
}
