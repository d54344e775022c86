package com.cmcm.onews.util.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.ui.DetailWebview;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebViewPoolTest {
    @Test
    public void anArticleLinkToAnImageKeepsItsAddressWhileTheImageLosesItsPrefix() {
        NewsSdk.INSTANCE.setContext(RuntimeEnvironment.getApplication());
        DetailWebview webView = WebViewPool.getInstance().acquireWebView();
        webView.setONews(new ONews().setBody(
                "<img src=\"http://a.org/1.jpg\"><a href=\"http://a.org/1.jpg\">Full size</a>"));
        WebViewPool.JSInterface news = (WebViewPool.JSInterface) shadowOf(webView).getJavascriptInterface("news");

        assertEquals("<img src=\"p://a.org/1.jpg\"><a href=\"http://a.org/1.jpg\">Full size</a>", news.getArticle());
    }
}
