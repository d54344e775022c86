/*
 * Pulls the image behind a long-pressed link out of a mobile Facebook page and passes it to the
 * browser's context menu. It also strips one class name from page elements. addImageCallback
 * registers a JavaScript bridge object named CMSpecialImageDownload. extractImageUrl then injects
 * a script that reports the found image URL, or an empty string, back through that bridge. So the
 * bridge must be registered on the web view before the script runs. The callback unwraps the CSS
 * url(...) text and posts it to the KAndroidWebViewHolder.
 */
package com.drarivik.browser.facebook;

import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.core.kandroidwebview.ElementWebView;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.ui.KAndroidWebViewHolder;

public final class FacebookImageHelper {
    /**
     * This is a plain substring test, so the host text also matches inside paths or query
     * parameters. The argument must be non-null; hideDynamicImageClasses checks this before
     * calling.
     */
    public static boolean isFacebookUrl(String url) {
        return url.contains("m.facebook.com");
    }

    /**
     * Turns a CSS background-image value into a bare URL. url("a.jpg") becomes a.jpg by dropping
     * five leading and two trailing characters, and url(a.jpg) becomes a.jpg by dropping four and
     * one. Null or empty input gives an empty string, and any other value is returned unchanged.
     */
    private static String stripUrlWrapper(String url) {
        if (url == null || url.isEmpty()) {
            return "";
        } else if (url.startsWith("url(\"")) {
            return url.substring("url(\"".length(), url.length() - "\")".length());
        } else if (url.startsWith("url(")) {
            return url.substring("url(".length(), url.length() - ")".length());
        }
        return url;
    }

    /**
     * Every result is routed through the browser's current controller and its container, not
     * through the web view passed in here.
     */
    public static void addImageCallback(ElementWebView webview) {
        Object javaScriptInterface = new Object() {
            /**
             * 给js调用的函数
             * @param resultUrl 图片的链接
             */
            @JavascriptInterface
            public void facebookImageUrlResult(final String resultUrl) {
                // The web view calls this on its JavaScript bridge thread, not the UI thread. The
                // result is dropped when there is no controller or the container is not a
                // KAndroidWebViewHolder. An empty URL from the script is still passed on.
                MainController mainController = BrowserActivity.getInstance().getController();
                if (mainController != null) {
                    ViewGroup container = mainController.getContainer();
                    if (container instanceof KAndroidWebViewHolder) {
                        final KAndroidWebViewHolder holder = (KAndroidWebViewHolder) container;
                        // Hands the menu work from the bridge thread to ThreadManager; the URL is
                        // unwrapped inside the runnable.
                        ThreadManager.post(0, new Runnable() {
                            @Override
                            public void run() {
                                holder.showContextMenuWithExtra(stripUrlWrapper(resultUrl));
                            }
                        });
                    }
                }
            }
        };
        // This name is the global the generated script calls, so both sides must change together.
        webview.addJavascriptInterface(javaScriptInterface, "CMSpecialImageDownload");
    }

    public static void extractImageUrl(KWebView kWebView, String lastHittedLinkUrl) {
        kWebView.evaluateJavascript(buildExtractionScript(lastHittedLinkUrl), false);
    }

    private static String buildExtractionScript(String lastHittedLinkUrlAsHref) {
        // 转义后再放入js单引号字符串中
        String escapedHref = lastHittedLinkUrlAsHref == null ? null : lastHittedLinkUrlAsHref
                .replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // The helpers sit inside a function called at once with the escaped href as its one
        // argument, which keeps them out of the page's globals. An anchor matches when the hit URL
        // ends with its non-empty href: for equal strings indexOf starts at 0 and finds it, while
        // a longer anchor href never matches. The first match reports the background image of an i
        // inside the anchor, or else one inside its parent SECTION, or an empty string, and then
        // stops. With no match, an empty string is reported. mylog has an empty body, so its calls
        // do nothing.
        return "(function(paramAnchorHref){" +
                "function mylog(logInfo){" +
                "}" +
                "function getImageUrlFormChildElementIBackgroundImg(ancestorNode){" +
                "var images=ancestorNode.getElementsByTagName('i');" +
                "if(images&&images.length>=1){" +
                "var imageUrl=images[0].style.backgroundImage;" +
                "mylog('found target image url='+imageUrl);" +
                "if(imageUrl){return imageUrl;}" +
                "}" +
                "return'';" +
                "}" +
                "function getImageUrlInsideAnchor(anchorHref){" +
                "mylog('input anchor href:'+anchorHref);" +
                "var anchors=document.getElementsByTagName('a');" +
                "if(anchors){" +
                "for(var i=0;i<anchors.length;i++){" +
                "var anchor=anchors[i];" +
                "mylog('anchor '+i+':'+anchor.href);" +
                "if(anchor.href.length>0&&anchorHref.indexOf(anchor.href,anchorHref.length-anchor.href.length)!==-1){" +
                "mylog('found target anchor:'+anchor.href);" +
                "var resultUrl=getImageUrlFormChildElementIBackgroundImg(anchor);" +
                "if(resultUrl==''){" +
                "var sectionNode=anchor.parentNode;" +
                "if(sectionNode.tagName=='SECTION'){" +
                "mylog('not found element i inside anchor');" +
                "resultUrl=getImageUrlFormChildElementIBackgroundImg(sectionNode);" +
                "}" +
                "}else{" +
                "mylog('found i as image inside anchor');" +
                "}" +
                "CMSpecialImageDownload.facebookImageUrlResult(resultUrl);" +
                "return;" +
                "}" +
                "}" +
                "}" +
                "CMSpecialImageDownload.facebookImageUrlResult('');" +
                "mylog('not found target anchor with url:'+anchorHref);" +
                "}" +
                "getImageUrlInsideAnchor(paramAnchorHref);" +
                "})('" + escapedHref + "');";
    }

    public static void hideDynamicImageClasses(WebView webView, String url) {
        // The listener removes itself before clearing class names so its own DOM changes do not
        // trigger it again, then re-attaches. The loop runs backwards because
        // getElementsByClassName returns a live collection that shrinks as each element loses the
        // class. The direct call clears elements already present.
        if (url != null && isFacebookUrl(url)) {
            // 监听DOM变化，持续清除元素的'_i81'类名
            webView.loadUrl(
                    "javascript:(function(){" +
                            "function onDOMSubtreeModifiedListener(){" +
                            "document.removeEventListener('DOMSubtreeModified', onDOMSubtreeModifiedListener);" +
                            "var elements =document.getElementsByClassName('_i81');" +
                            "for (var i = elements.length - 1; i >= 0; i--){" +
                            "elements[i].className = '';" +
                            "}" +
                            "document.addEventListener('DOMSubtreeModified',onDOMSubtreeModifiedListener);" +
                            "}" +
                            "document.addEventListener('DOMSubtreeModified', onDOMSubtreeModifiedListener);" +
                            "onDOMSubtreeModifiedListener();" +
                            "})();"
            );
        }
    }
}
