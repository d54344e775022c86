package com.drarivik.browser.pbnews.channel;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cmcm.onews.sdk.NewsSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChannelUtilsTest {

    @Before
    public void setUp() {
        NewsSdk.INSTANCE.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theSelectionIsKeptInOrderAndDefaultsToAllChannels() {
        assertEquals(ChannelUtils.getDefaultChannelTypes(), ChannelUtils.getSelectedChannelTypes());
        ChannelUtils.saveChannelTypes(new Byte[]{3, 1});
        assertEquals(Arrays.asList((byte) 3, (byte) 1), ChannelUtils.getSelectedChannelTypes());
    }

    @Test
    public void aChannelNameReadsBackAsItsType() {
        for (byte type : ChannelUtils.getDefaultChannelTypes()) {
            assertEquals(type, ChannelUtils.getChannelType(ChannelUtils.getChannelName(type)));
        }
        assertEquals(42, ChannelUtils.getChannelType(ChannelUtils.getChannelName((byte) 42)));
        assertEquals(0, ChannelUtils.getChannelType("no such channel"));
    }
}
