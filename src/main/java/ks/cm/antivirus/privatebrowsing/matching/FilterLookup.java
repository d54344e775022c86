/*
 * Performs one filter match. It takes the hosts of the URL and the referrer, decides from their
 * registrable domains whether the request is third-party, and asks the shared AdblockMatcher.
 * Element-hiding selectors come from the shared FilterIndex.
 */
package ks.cm.antivirus.privatebrowsing.matching;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;
import ks.cm.antivirus.privatebrowsing.adblocker.matcher.AdblockMatcher;
import ks.cm.antivirus.privatebrowsing.adblocker.store.FilterIndex;

public class FilterLookup {
    public static Filter findFilter(String url, String type, String referrer) {
        String domain = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        String referrerDomain;
        if (TextUtils.isEmpty(referrer)) {
            referrerDomain = null;
        } else {
            referrerDomain = Uri.parse(referrer).getHost();
        }
        boolean thirdParty = isThirdParty(domain, referrerDomain);

        // Only the referrer's host, not its full URL, is passed to the matcher.
        return AdblockMatcher.getInstance().getMatcher().match(url, type, referrerDomain, thirdParty, null);
    }
    
    private static boolean isThirdParty(String domain, String referrerDomain) {
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(referrerDomain)) {
            return true;
        }

        String registrableDomain = DomainCache.getRegistrableDomain(domain);
        String referrerRegistrableDomain = DomainCache.getRegistrableDomain(referrerDomain);

        if (registrableDomain != null) {
            if (registrableDomain.equals(referrerRegistrableDomain)) {
                return false;
            }
        }

        return true;
    }
    
    public static ArrayList<String> getElemHideSelectors(String url) {
        return FilterIndex.getInstance().getBlockedRules(url, true);
    }
}
