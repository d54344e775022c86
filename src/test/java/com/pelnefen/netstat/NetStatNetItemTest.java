package com.pelnefen.netstat;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NetStatNetItemTest {

    @Test
    public void aLineOfProcNetDevWithCountersPastTwoGigabytesIsRead() {
        NetStatNetItem item = new NetStatNetItem();
        item.parse("wlan0: 3000000000 2500000    0    0    0     0          0         0 2200000000 1800000    0    0    0     0       0          0");
        assertEquals("wlan0:tx2200000000,rx3000000000", item.todebug());
    }
}
