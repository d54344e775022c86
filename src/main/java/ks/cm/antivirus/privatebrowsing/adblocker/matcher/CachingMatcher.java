package ks.cm.antivirus.privatebrowsing.adblocker.matcher;

import android.support.v4.util.LruCache;

import java.util.regex.Matcher;

import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;

/*
 * Matcher class with caching of matcher results.
 */
public class CachingMatcher implements IMatcher {
    private final IndexedMatcher generalMatcher = new IndexedMatcher();
    private final IndexedMatcher exceptionMatcher = new IndexedMatcher();
    /**
     * Hits are cached for up to 1000 keys and misses for up to 500 in a separate cache, so misses
     * never evict hits.
     */
    private final LruCache<String, Filter> filterCache = new LruCache<String, Filter>(1000);
    private final LruCache<String, Boolean> noMatchCache = new LruCache<String, Boolean>(500);
    
    @Override
    public void clear() {
        generalMatcher.clear();
        exceptionMatcher.clear();
        filterCache.evictAll();
        noMatchCache.evictAll();
    }

    @Override
    public void add(Filter filter) {
        // Type 2 marks exception filters
        if (filter.getType() == 2) {
            exceptionMatcher.add(filter);
        } else {
            generalMatcher.add(filter);
        }
    }
    
    /*
     * Match url tokens against the index of filter patterns. If we have exception filter hit,
     * we return it, if not then we return first general filter pattern we've hit.
     */
    public Filter matchTokens(final String url, final String contentType, final String documentHost, Boolean thirdParty, String sitekey) {
        // We're splitting URL into alphanumerical tokens and we're searching
        // pre-processed indexes for filters containing tokens from given URL.
        Matcher matcher = AdblockMatcher.TOKEN_PATTERN.matcher(url.toLowerCase());
        Filter result = null;

        // An exception hit ends the scan and wins. Only the first general hit is kept, but
        // scanning continues so a later token can still find an exception.
        while (matcher.find()) {
            final String token = matcher.group();
            Filter match = null;

            match = exceptionMatcher.matchInBucket(token, url, contentType, documentHost, thirdParty, sitekey);
            if (match != null) {
               result = match;
               break;
            } 
            if (result == null) {
                match = generalMatcher.matchInBucket(token, url, contentType, documentHost, thirdParty, sitekey);
                if (match != null) {
                    result = match;
                }
            }
        }

        // Filters without a usable token (including regex rules) are indexed under the empty key.
        if (result == null || result.getType() != 2) {
            Filter emptyMatch = exceptionMatcher.matchInBucket("", url, contentType, documentHost, thirdParty, sitekey);
            if (emptyMatch != null) {
                result = emptyMatch;
            } else if (result == null) {
                result = generalMatcher.matchInBucket("", url, contentType, documentHost, thirdParty, sitekey);
            }
        }

        return result;
    }
    
    @Override
    public Filter match(String location, String contentType, String documentHost, Boolean thirdParty, String sitekey) {
        // The key joins every input that affects the result; null parts appear as "null".
        String key = location + ' ' + contentType + ' ' + documentHost + ' ' + thirdParty + ' ' + sitekey;
        Filter match = filterCache.get(key);
        if (match == null) {
            Boolean noMatchKey = noMatchCache.get(key);
            if (noMatchKey != null) {
                return null;
            } else {
                match = matchTokens(location, contentType, documentHost, thirdParty, sitekey);
                if (match != null) {
                    filterCache.put(key, match);
                } else {
                    noMatchCache.put(key, true);
                }
                return match;
            }
        } else {
            return match;
        }
    }
}
