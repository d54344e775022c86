package com.cmcm.onews.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.ui.NewsOnePageDetailActivity;
import com.cmcm.onews.ui.NewsWebViewDetailActivity;
import com.cmcm.onews.ui.detailpage.DetailPageUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewsUISdkTest {
    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        NewsSdk.INSTANCE.setContext(app);
    }

    private static ONews news(String action, String originalUrl) {
        return new ONews().setContentId("c1").setOriginalUrl(originalUrl).setAction(action);
    }

    @Test
    public void openNewsStartsTheDetailPageOfItsActionAndMarksItRead() {
        ONews news = news("0x02", null);
        assertTrue(NewsUISdk.INSTAMCE.openNews(app, ONewsScenario.defaultScenario(), news));
        Intent started = shadowApp.getNextStartedActivity();
        assertEquals(NewsOnePageDetailActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(news.isRead());

        ONews web = news("1", "http://example.org/a");
        assertTrue(NewsUISdk.INSTAMCE.openNews(app, ONewsScenario.defaultScenario(), web));
        assertEquals(NewsWebViewDetailActivity.class.getName(),
                shadowApp.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openNewsFailsWithoutAPageToOpen() {
        ONews noUrl = news("0x01", null);
        assertFalse(NewsUISdk.INSTAMCE.openNews(app, ONewsScenario.defaultScenario(), noUrl));
        assertFalse(noUrl.isRead());
        assertFalse(NewsUISdk.INSTAMCE.openNews(app, ONewsScenario.defaultScenario(), news("0x4", null)));
        assertFalse(NewsUISdk.INSTAMCE.openNews(app, ONewsScenario.defaultScenario(), news("zz", null)));
        assertNull(shadowApp.getNextStartedActivity());
    }

    @Test
    public void onlyAction8OpensTheOriginalPageInTheOnePageDetail() {
        assertTrue(DetailPageUtil.isFluxNews(news("0x08", null)));
        assertTrue(DetailPageUtil.isFluxNews(news("8", null)));
        assertFalse(DetailPageUtil.isFluxNews(news("0x02", null)));
        assertFalse(DetailPageUtil.isFluxNews(news(null, null)));
    }
}
