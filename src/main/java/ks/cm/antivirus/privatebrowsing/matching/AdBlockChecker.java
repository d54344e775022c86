/*
 * Decides whether a request is blocked and which element-hiding selectors apply to a page, on top
 * of FilterChecker. shouldBlock turns the filter FilterChecker finds for the URL and its referrer
 * chain into a yes or no. It reports each match it applies with a digest of the filter text and
 * the chain's first entry. getElemHideSelectors gives no selectors when a document or
 * element-hiding exception covers the page.
 */
package ks.cm.antivirus.privatebrowsing.matching;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import com.drarivik.browser.report.AdblockMatchedRuleReport;
import com.drarivik.logging.DebugLog;
import ks.cm.antivirus.hash.HashUtil;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.ExceptionFilter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;

public final class AdBlockChecker {
    private final static String logTag = AdBlockChecker.class.getSimpleName();
    
    public static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    
    private final FilterChecker filterChecker = new FilterChecker();

    
    /**
     * chain must not be null, since isEmpty is called on it. An exception filter yields false and
     * a blocking filter true; no match, or a "||" filter with an empty chain, yields false and is
     * not reported.
     */
    public boolean shouldBlock(String url, String resourceType, List<String> chain) {
        Filter filter = filterChecker.findFilterInChain(url, resourceType, chain);

        // Without a referrer chain, domain-anchored ("||") filters are not applied.
        if (filter != null && (!chain.isEmpty() || !filter.getText().contains("||"))) {
            boolean shouldBlock = true;
            if (filter instanceof ExceptionFilter) {
                shouldBlock = false;
            }

            String filterText = filter.getText();
            String filterId = HashUtil.digestString(filterText);
            String referrer = "";
            if (chain != null && !chain.isEmpty()) {
                referrer = chain.get(0);
            }
            DebugLog.logToConsole(logTag, "adblock matched filter= " + filter + " MD5="
                    + filterId + " referer=" + referrer + " url= " + url);
            // A block is reported as 3 and an exception as 4.
            AdblockMatchedRuleReport.reportMatchedRule(filterId,
                    shouldBlock ? 3 : 4, url,
                    referrer);

            return shouldBlock;
        }

        return false;
    }
    
    public boolean isDocumentExempted(String url, List<String> chain) {
        return this.filterChecker.isDocumentExempted(url, chain);
    }
    
    public boolean isElemHideExempted(String url, List<String> chain) {
        return this.filterChecker.isElemHideExempted(url, chain);
    }
    
    public List<String> getElemHideSelectors(String url, List<String> chain) {
        // Short-circuits: a document exception skips the element-hiding check, and each check that
        // matches also reports its rule.
        if (isDocumentExempted(url, chain) || isElemHideExempted(url, chain)) {
            return new ArrayList<String>();
        }
        return this.filterChecker.getSelectors(url);
    }
}
