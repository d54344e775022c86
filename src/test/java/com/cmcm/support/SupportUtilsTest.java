package com.cmcm.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SupportUtilsTest {

    @Test
    public void mccComesFromTheNetworkThenTheSimAndIsZeroWhenUnknown() {
        Application app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperator("");
        shadowOf(tm).setSimOperator("");
        assertEquals(0, SupportUtils.getMcc(app));

        shadowOf(tm).setSimOperator("46692");
        assertEquals(466, SupportUtils.getMcc(app));

        shadowOf(tm).setNetworkOperator("310260");
        assertEquals(310, SupportUtils.getMcc(app));
    }
}
