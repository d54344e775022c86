/*
 * Walks referrer chains to find the ad-block filter that applies to a URL, handing each single
 * match to FilterLookup. Chains run oldest page first, as ReferrerChain builds them.
 * findFilterInChain checks each page in the chain as a DOCUMENT against its parent and stops at
 * the first exception; otherwise it matches the URL against the nearest referrer. The exemption
 * checks instead walk from the nearest referrer upward, look only for exceptions, and report the
 * one they find.
 */
package ks.cm.antivirus.privatebrowsing.matching;

import java.util.ArrayList;
import java.util.List;

import com.drarivik.browser.report.AdblockMatchedRuleReport;
import com.drarivik.logging.DebugLog;
import ks.cm.antivirus.hash.HashUtil;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.ExceptionFilter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;

public final class FilterChecker {
    private final static String logTag = FilterChecker.class.getSimpleName();
    
    /**
     * A null referrer gives an empty chain, so the URL is matched with no referrer.
     */
    public Filter findFilter(String url, String resourceType, String referrer) {
        List<String> referrerChain = new ArrayList<String>();
        if (referrer != null) {
            referrerChain.add(referrer);
        }

        return findFilterInChain(url, resourceType, referrerChain);
    }
    
    /**
     * referrerChain must not be null. For [A, B], A is tested as a DOCUMENT with itself as
     * referrer, then B with A, and finally url with B. Blocking filters found for the pages are
     * ignored; only an exception ends the walk early.
     */
    public Filter findFilterInChain(String url, String resourceType, List<String> referrerChain) {
        if (!referrerChain.isEmpty()) {
            String docUrl = referrerChain.get(0);
            for(String ref: referrerChain) {
                Filter filter = matchFilter(ref, "DOCUMENT", docUrl);
                if (filter != null && filter instanceof ExceptionFilter) {
                    return filter;
                }
                docUrl = ref;
            }
            return matchFilter(url, resourceType, docUrl);
        } else {
            return matchFilter(url, resourceType, "");
        }
    }
    
    public boolean isDocumentExempted(String url, List<String> referrerChain) {
        Filter filter = findExceptionFilterInChain(url, "DOCUMENT", referrerChain);
        if(filter != null) {
          String filterText = filter.getText();
          String filterId = HashUtil.digestString(filterText);
          String referrer = "";
          if(referrerChain != null && !referrerChain.isEmpty()) {
              referrer = referrerChain.get(0);
          }
          DebugLog.logToConsole(logTag, "adblock matched filter= " + filter + " MD5=" + filterId + " referer=" + referrer + " url= " + url);
          // An exemption is reported as 4, the same code AdBlockChecker uses for exceptions.
          AdblockMatchedRuleReport.reportMatchedRule(filterId, 4, url, referrer);
        }
        return filter != null;
    }
    
    /**
     * Same as isDocumentExempted, but for ELEMHIDE exceptions.
     */
    public boolean isElemHideExempted(String url, List<String> referrerChain) {
        Filter filter = findExceptionFilterInChain(url, "ELEMHIDE", referrerChain);
        if(filter != null) {
          String filterText = filter.getText();
          String filterId = HashUtil.digestString(filterText);
          String referrer = "";
          if(referrerChain != null && !referrerChain.isEmpty()) {
              referrer = referrerChain.get(0);
          }
          DebugLog.logToConsole(logTag, "adblock matched filter= " + filter + " MD5=" + filterId + " referer=" + referrer + " url= " + url);
          AdblockMatchedRuleReport.reportMatchedRule(filterId, 4, url, referrer);
        }
        return filter != null;
    }
    
    public Filter findExceptionFilter(String url, String resourceType, String referrer) {
        // Only the single filter findFilter returns is checked; a non-exception result yields null
        // rather than a further search.
        Filter filter = this.findFilter(url, resourceType, referrer);
        if (filter != null) {
            if (filter instanceof ExceptionFilter) {
                return filter;
            }
        }

        return null;
    }
    
    /**
     * referrerChain must not be null. The chain runs top-level first, so it is walked from its end:
     * for [A, B], url is tested against B, then B against A. Returns the first exception found. An
     * empty chain tests url with no referrer.
     */
    public Filter findExceptionFilterInChain(String url, String resourceType,
            List<String> referrerChain) {
        if (!referrerChain.isEmpty()) {
            for (int i = referrerChain.size() - 1; i >= 0; i--) {
                String referrer = referrerChain.get(i);
                Filter filter = findExceptionFilter(url, resourceType, referrer);
                if (filter != null) {
                    return filter;
                }
                // The page just used as referrer becomes the URL for the next step, so each page
                // is checked against its own parent.
                url = referrer;
            }
        } else {
            Filter filter = findExceptionFilter(url, resourceType, "");
            if (filter != null) {
                return filter;
            }
        }

        return null;
    }
    
    public Filter matchFilter(String url, String resourceType, String referrer) {
        return FilterLookup.findFilter(url, resourceType, referrer);
    }
    
    public List<String> getSelectors(String url) {
        return FilterLookup.getElemHideSelectors(url);
    }
    
}
