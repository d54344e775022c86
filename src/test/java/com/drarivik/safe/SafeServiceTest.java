package com.drarivik.safe;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SafeServiceTest {

    @Test
    public void warningPagesAndBlockedSitesAreToldApartFromPagesTheLookupCouldNotJudge() throws Exception {
        final Map<Integer, Integer> results = new HashMap<Integer, Integer>();
        SafeService service = SafeService.getInstance();
        service.addPhishingUrlListener(new SafeService.PhishingUrlListener() {
            @Override
            public void onResult(SafeService.PhishingUrlListener listener, int requestId, String url,
                                 int result, int urlType) {
                results.put(requestId, result);
            }
        });
        service.addBlockedUrl("bad.example.com", 6);

        int risky = service.checkUrl("http://portal.browser.example/webpage/risky.html?u=1");
        int blocked = service.checkUrl("http://bad.example.com/page.html");
        int unknown = service.checkUrl("http://news.example.com/");
        for (int i = 0; i < 250 && results.size() < 3; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }

        assertEquals(11, (int) results.get(risky));
        assertEquals(8, (int) results.get(blocked));
        assertEquals(1, (int) results.get(unknown));
    }
}
