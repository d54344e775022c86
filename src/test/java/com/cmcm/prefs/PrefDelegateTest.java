package com.cmcm.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.content.widget.promo.SearchEnginePromo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefDelegateTest {

    @Test
    public void countsKeptThroughTheDelegatesDecideWhetherThePromotionShows() {
        SearchEnginePromo promo = SearchEnginePromo.INSTANCE;
        promo.setLaunchFromAddressBarCount(2);
        promo.setSearchEnginePromoteCount(1);
        promo.setCardPending(true);
        assertTrue(promo.tryConsumeCardShow());

        promo.setSearchEnginePromoteCount(2);
        promo.setCardPending(true);
        assertFalse(promo.tryConsumeCardShow());
        assertEquals(2, BrowserPrefs.getInstance(KApplication.getInstance())
                .getInt("search_engine_promote_count", 0));
    }
}
