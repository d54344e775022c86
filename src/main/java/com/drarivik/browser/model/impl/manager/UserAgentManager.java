/*
 * Chooses per-site user-agent strings for a web view. A lazily loaded matcher maps the host of a
 * URL to a user agent. updateUserAgent applies a match with a version suffix, restores a fixed or
 * default string when leaving a matched site, and on KITKAT falls back to a fixed string for a
 * short host list. Hosts come from java.net.URL, or from a plain string split when the URL is
 * malformed. The return value tells callers whether the settings were changed.
 */
package com.drarivik.browser.model.impl.manager;

import android.os.Build;
import android.text.TextUtils;

import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.http.HttpManager;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.webdata.UserAgentMatcher;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class UserAgentManager {

    private static UserAgentManager instance = null;
    private UserAgentMatcher dataSource = null;

    private static final String[] SPECIAL_HOSTS = new String[] {
        "www.xvideos.com", "www.xnxx.com", "www.xxx.com"
    };

    private UserAgentManager() {
    }

    public static UserAgentManager getInstance() {
        // Double lock for thread safe.
        if (instance == null) {
            // The second null check covers a thread that was waiting on the lock while another
            // created the instance.
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new UserAgentManager();
                }
            }
        }
        return instance;
    }

    public void setDataSource(UserAgentMatcher dataSource) {
        this.dataSource = dataSource;
    }

    public String getUserAgentForUrl(String url) {
        // The matcher is loaded here if init was not called. If loading still yields null, this
        // returns null, which updateUserAgent treats as no match.
        if (dataSource == null) {
            setDataSource(UserAgentMatcher.load());
            if (dataSource == null) {
                return null;
            }
        }

        String host = null;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // This is the fallback for strings that URL rejects. It may yield null, which is then
            // passed to matchUserAgent unchanged.
            host = extractHost(url);
        }
        return dataSource.matchUserAgent(host);
    }

    public String getSpecialUserAgent(String url, String currentUserAgent) {
        String host = null;
        try {
            host = new URL(url).getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            host = extractHost(url);
        }
        List<String> hosts = Arrays.asList(SPECIAL_HOSTS);
        // The host must exactly and case-sensitively equal a listed host; any other host, or a
        // null host, gives null.
        if (hosts.contains(host)) {
            return "Mozilla/5.0 (iPhone; U; CPU iPhone OS 4_3_2 like Mac OS X; zh-cn) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.2 Mobile/8H7 Safari/6533.18.5";
        }
        return null;
    }

    public boolean updateUserAgent(KWebView webview, String url) {
        // Only web views using a mobile user agent and real navigations qualify. Empty URLs and
        // javascript: URLs return false without touching the settings.
        if (webview != null && webview.isMobileUserAgent()
                && !TextUtils.isEmpty(url) && !url.startsWith("javascript:")) {
            boolean changed = false;
            String currentUserAgent = webview.getSettings().getUserAgentString();
            String userAgentForUrl = UserAgentManager.getInstance().getUserAgentForUrl(url);
            if (!TextUtils.isEmpty(userAgentForUrl)) {
                // The comparison is against the suffixed form stored below, so a match that is
                // already applied returns false and nothing is rewritten.
                if ((userAgentForUrl+" ACHEETAHI/"+EnvInfo.getVersionName()).equals(currentUserAgent)) {
                    return false;
                }
                // The view is flagged as carrying a site-specific agent so that a later unmatched
                // URL resets it.
                webview.setSmartChanged(true);
            } else if (webview.getSmartChaged()) {
                // On leaving a matched site, the flag is cleared and the mobile-UA setting picks
                // either a fixed string or the view default; the choice is then suffixed below
                // like a match.
                webview.setSmartChanged(false);
                if (!SettingsModel.getInstance().isWebViewMobileUa()) {
                    userAgentForUrl = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A";
                } else {
                    userAgentForUrl = webview.getSettings().getDefaultUserAgent(null);
                }
            }
            if (!TextUtils.isEmpty(userAgentForUrl)) {
                webview.getSettings().setUserAgentString(userAgentForUrl + " ACHEETAHI/" + EnvInfo.getVersionName());
                changed = true;
            }
            else if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                userAgentForUrl = UserAgentManager.getInstance().getSpecialUserAgent(url, currentUserAgent);
                if (!TextUtils.isEmpty(userAgentForUrl)) {
                    if(userAgentForUrl.equals(currentUserAgent)) {
                        return false;
                    }
                    webview.getSettings().setUserAgentString(userAgentForUrl);
                    return true;
                }
            }
            return changed;
        }
        return false;
    }

    /**
     * This loads the matcher eagerly and returns true whatever load yields.
     */
    public boolean init() {
        setDataSource(UserAgentMatcher.load());
        return true;
    }

    private String extractHost(String url) {
        String host = null;
        if (url != null) {
            String protocolSeparator = "://";
            int ix = url.indexOf(protocolSeparator);
            if (ix >= 0) {
                host = url.substring(ix + protocolSeparator.length());
                if (!TextUtils.isEmpty(host)) {
                    ix = host.indexOf('/');
                    host = ix > 0 ? host.substring(0, ix) : host.substring(0);
                }
            }
        }

        return host;
    }

}
