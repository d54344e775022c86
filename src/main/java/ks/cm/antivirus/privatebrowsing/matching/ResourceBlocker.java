/*
 * Entry point for request blocking and element hiding. Each call records the request's referrer in
 * a shared ReferrerChain, rebuilds the chain behind it and asks AdBlockChecker. shouldBlockRequest
 * also infers a filter resource type, first from the content type and then from the URL's
 * extension.
 */
package ks.cm.antivirus.privatebrowsing.matching;

import android.text.TextUtils;

import java.util.List;
import java.util.regex.Pattern;

public class ResourceBlocker {
    private static final Pattern jsPattern = Pattern.compile("\\.js$", Pattern.CASE_INSENSITIVE);

    private static final Pattern cssPattern = Pattern.compile("\\.css$", Pattern.CASE_INSENSITIVE);

    private static final Pattern imagePattern = Pattern.compile("\\.(?:gif|png|jpe?g|bmp|ico)$",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern fontPattern = Pattern.compile("\\.(?:ttf|woff)$",
            Pattern.CASE_INSENSITIVE);

    private static final Pattern htmlPattern = Pattern.compile("\\.html?$", Pattern.CASE_INSENSITIVE);

    private final AdBlockChecker filterChecker = new AdBlockChecker();

    private final ReferrerChain referrerChain = new ReferrerChain();
    
    /**
     * Records the referrer, then returns the element-hiding selectors for url.
     */
    public List<String> getElemHideSelectors(String url, String referrer) {
        if (referrer != null) {
            this.referrerChain.addReferrer(url, referrer);
        }
        List<String> referrerList = referrerChain.buildChain(referrer);
        
        return this.filterChecker.getElemHideSelectors(url, referrerList);
    }
    
    /**
     * postData is appended as a query so filters see it, e.g. "/track" with "id=1" becomes
     * "/track?id=1".
     */
    public boolean shouldBlockRequest(String url, String postData, String referrer, String contentType) {
        String fullUrl;
        if (TextUtils.isEmpty(postData)) {
            fullUrl = url;
        } else {
            fullUrl = url + "?" + postData;
        }
        
        // Skipping a self-referral here keeps buildChain from repeating the same page for all ten
        // steps.
        if (referrer != null && !referrer.equals(fullUrl)) {
            referrerChain.addReferrer(fullUrl, referrer);
        }

        String resourceType = null;
        if (contentType != null) {
            // Substring checks run in this order, and the first that matches wins.
            if (contentType.contains("text/css")) {
                resourceType = "STYLESHEET";
            } else if (contentType.contains("image/*")) {
                resourceType = "IMAGE";
            } else if (contentType.contains("text/html")) {
                resourceType = "SUBDOCUMENT";
            }
        }

        // Fall back to guessing the type from the URL's extension
        if (resourceType == null) {
            // Patterns are matched against url without postData and anchored at its end, so "x.js"
            // is SCRIPT while "x.js?v=2" falls through to OTHER.
            if (jsPattern.matcher(url).find()) {
                resourceType = "SCRIPT";
            } else if (cssPattern.matcher(url).find()) {
                resourceType = "STYLESHEET";
            } else if (imagePattern.matcher(url).find()) {
                resourceType = "IMAGE";
            } else if (fontPattern.matcher(url).find()) {
                resourceType = "FONT";
            } else if (htmlPattern.matcher(url).find()) {
                resourceType = "SUBDOCUMENT";
            }
        }
        if (resourceType == null) {
            resourceType = "OTHER";
        }

        // The chain starts from referrer rather than fullUrl, so its last entry is the immediate
        // referrer.
        List<String> referrerChain = this.referrerChain.buildChain(referrer);
        return this.filterChecker.shouldBlock(fullUrl, resourceType, referrerChain);
    }
}
