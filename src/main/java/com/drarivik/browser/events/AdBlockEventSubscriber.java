/*
 * Forwards each of four event types (rule holders, web-view entries, page info and rule entries)
 * to the wrapped ad blocker's matching onEventMainThread overload, adding no logic of its own.
 */
package com.drarivik.browser.events;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;
import ks.cm.antivirus.privatebrowsing.rules.RuleEntry;
import ks.cm.antivirus.privatebrowsing.rules.RuleHolder;
import ks.cm.antivirus.privatebrowsing.rules.WebViewEntry;

public class AdBlockEventSubscriber {
    /**
     * Stored as given with no null check; every event dereferences it.
     */
    private PBAdBlocker adBlocker;

    public AdBlockEventSubscriber(PBAdBlocker adBlocker) {
        this.adBlocker = adBlocker;
    }

    public void onEventMainThread(RuleHolder ruleHolder) {
        adBlocker.onEventMainThread(ruleHolder);
    }

    public void onEventMainThread(WebViewEntry webViewEntry) {
        adBlocker.onEventMainThread(webViewEntry);
    }

    public void onEventMainThread(WebPageInfo webPageInfo) {
        adBlocker.onEventMainThread(webPageInfo);
    }

    public void onEventMainThread(RuleEntry ruleEntry) {
        adBlocker.onEventMainThread(ruleEntry);
    }
}
