package com.drarivik.browser.env;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.cmcm.agent.DeviceInfo;
import com.telbenex.analytics.tracking.android.InstallReferrerReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelPrefsTest {

    @Test
    public void theFirstInstallReferrerBecomesTheChannelAndTheSubPid() {
        Application app = RuntimeEnvironment.getApplication();
        Intent referrer = new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=partner&utm_medium=web");
        new InstallReferrerReceiver().onReceive(app, referrer);
        assertEquals("partner", DeviceInfo.getPid(app));
        assertEquals("partner", DeviceInfo.getPid2(app));
    }
}
