package com.drarivik.browser.webdata;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewHistoryListTest {

    @Test
    public void historySurvivesTheBundle() {
        WebViewHistoryList list = new WebViewHistoryList();
        ArrayList<byte[]> pages = new ArrayList<byte[]>();
        pages.add(new byte[]{1, 2});
        pages.add(new byte[]{3});
        list.setPageStates(pages);
        list.setIndex(1);
        list.setPrivateBrowsing(true);
        ViewScaleState scale = new ViewScaleState();
        scale.setScale(1.5f);
        scale.setTextWrapScale(2f);
        scale.setOverview(true);
        list.setViewState(scale);
        SslCertificateInfo cert = new SslCertificateInfo();
        cert.setIssuedTo("example.org");
        cert.setIssuedBy("Example CA");
        cert.setValidNotBefore("a");
        cert.setValidNotAfter("b");
        list.setCertificate(cert);

        WebViewHistoryList back = WebViewHistoryList.fromBundle(WebViewHistoryList.toBundle(list));

        assertEquals(1, back.getIndex());
        assertTrue(back.isPrivateBrowsing());
        assertEquals(2, back.getPageStates().size());
        assertArrayEquals(new byte[]{3}, back.getPageStates().get(1));
        assertEquals(1.5f, back.getViewState().getScale(), 0f);
        assertEquals(2f, back.getViewState().getTextWrapScale(), 0f);
        assertTrue(back.getViewState().isOverview());
        assertEquals("example.org", back.getCertificate().getIssuedTo());
        assertEquals("Example CA", back.getCertificate().getIssuedBy());
        assertNull(back.getCertificate().getX509Certificate());
    }

    @Test
    public void missingEntriesFallBack() {
        assertNull(WebViewHistoryList.fromBundle(new Bundle()));
        assertNull(WebViewHistoryList.toBundle(new WebViewHistoryList()));

        Bundle bundle = new Bundle();
        bundle.putSerializable("history", new ArrayList<byte[]>());
        bundle.putFloat("scale", 1.25f);
        WebViewHistoryList list = WebViewHistoryList.fromBundle(bundle);
        assertEquals(0, list.getIndex());
        assertEquals(1.25f, list.getViewState().getTextWrapScale(), 0f);
        assertNull(list.getCertificate());
    }
}
