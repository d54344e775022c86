package ks.cm.antivirus.privatebrowsing.adblocker.matcher;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import com.drarivik.logging.DebugLog;

import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.FilterParser;

/*
 * Matcher class which holds set of filter patterns in memory in the form of lookup index.
 */
public class IndexedMatcher implements IMatcher {
    private final static String TAG = IndexedMatcher.class.getSimpleName();

    /**
     * These Matchers are reused, so add and computeIndexKey must not run on two threads at once.
     */
    private final Matcher tokenMatcher = AdblockMatcher.TOKEN_BOUNDARY_PATTERN.matcher("");
    private final Matcher regexMatcher = FilterParser.regexRulePattern.matcher("");
    private final Matcher optionsMatcher = FilterParser.optionsPattern.matcher("");

    /*
     * Buckets of filters by index key, and filter texts that are skipped when added.
     */
    private final HashMap<String, List<Filter>> index = new HashMap<String, List<Filter>>(32768);
    private final ArrayMap<String, String> keysByPattern = new ArrayMap<String, String>(32768);

    public IndexedMatcher() {
        long startTime = System.currentTimeMillis();
        if(DebugLog.debugEnabled) {            
            DebugLog.log(TAG,"Compile patterns spent: " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    /*
     * Adds filter to the given index. Filter will be placed in the bucket
     * of its index key.
     */
    @Override
    public void add(Filter filter) {
        // Null filters and texts already present in keysByPattern are skipped.
        if (filter == null || keysByPattern.containsKey(filter.getText())) {
            return;
        }
        String indexKey = getIndexKey(filter);
        List<Filter> list = index.get(indexKey);
        if (list == null) {
            list = new ArrayList<Filter>(4);
        }
        list.add(filter);
        // put is needed to store a newly created list; an existing list is updated in place.
        index.put(indexKey, list);
        keysByPattern.put(filter.getText(), indexKey);
    }

    @Override
    public void clear() {
        index.clear();
        keysByPattern.clear();
    }
    
    /*
     * Extracts index key for given filter. Index key generation is cached, 
     * so index key is computed only once for filter.
     */
    public String getIndexKey(Filter filter) {
        String indexKey;
        // The key stays in the filter's extra data. It is fixed at first computation even if
        // bucket sizes change later, and a filter added to another matcher keeps this key.
        if (filter.getExtraData() != null) {
            indexKey = filter.getExtraData();
        } else {
            indexKey = computeIndexKey(filter);
            filter.setExtraData(indexKey);
        }
        return indexKey;
    }

    /*
     * Computes the string key for index map based on pattern text of filter.
     * If there are no tokens in pattern, or the pattern is a regexp rule, then key is empty string.
     * 
     *  The token with least number of hits in index is chosen, and among those the longest.
     *  As a result lookups in their turn will occur as rarely as possible.
     */
    public String computeIndexKey(Filter filter) {
        String indexKey = "";
        int minOccurences = Integer.MAX_VALUE;
        int longestToken = 0;
        boolean isRegex;
        String filterText = filter.getText();
        // Regex rules get the empty key.
        isRegex = regexMatcher.reset(filterText).matches();
        if (!isRegex) {
            int optionStartIndex = filterText.indexOf('$'); 
            if (optionStartIndex != -1) {
                filterText = filterText.substring(0, optionStartIndex);
            }
            // Skip leading exception marker "@@"
         
            if (filterText.length() >= 2 && "@@".equals(filterText.substring(0, 2))) {
                filterText = filterText.substring(2);
            }
            // A token needs a non-token char before and after it, and neither may be '*'. So
            // "|/banner/ads.js" yields "banner" and "ads", while "js" is too short. A run at the
            // very start, as in "banner/", has nothing before it and is skipped. Only lowercase
            // letters count as token chars.
            Matcher tokenFinder = tokenMatcher.reset(filterText);
            String token;
            while (tokenFinder.find()) {
                // Drops the leading boundary char that the pattern includes.
                token = tokenFinder.group().substring(1);
                int occurences = 0;
                if (index.containsKey(token)) {
                    occurences = index.get(token).size();
                }
                // The first token always wins because minOccurences starts at MAX_VALUE. After
                // that, a smaller bucket wins, and ties go to the longer token.
                boolean betterMatch = occurences < minOccurences;
                if (!betterMatch && occurences == minOccurences) {
                    // If we have the same number of occurences, 
                    // then prefer longer tokens from URL in the first place.
                    betterMatch = token.length() > longestToken;
                }
                if (betterMatch) {
                    minOccurences = occurences;
                    longestToken = token.length();
                    indexKey = token;
                }
            }
        }
        return indexKey;
    }

    /**
     * Returns the first matching filter in insertion order, so the order of add decides which
     * filter is reported.
     */
    public Filter matchInBucket(String token, final String location, final String contentType, final String documentHost, Boolean thirdParty, String sitekey) {
        List<Filter> bucket = index.get(token);
        if (bucket != null) {
            for (Filter filter : bucket) {
                if (filter.matchesRequest(location, contentType, documentHost, thirdParty, sitekey)) {
                    return filter;
                }
            }
        }
        return null;
    }
    
    /*
     * Match url tokens against the index of filter patterns and return the first filter hit.
     */
    @Override
    public Filter match(final String url, final String contentType, final String documentHost, Boolean thirdParty, String sitekey) {
        // We're splitting URL into alphanumerical tokens and we're searching
        // pre-processed indexes for filters containing tokens from given URL.
        Matcher matcher = AdblockMatcher.TOKEN_PATTERN.matcher(url.toLowerCase());
        String token;

        // The URL is lowercased only for tokenizing; the filters get the original URL.
        while (matcher.find()) {
            token = matcher.group();
            if (index.containsKey(token)) {
                Filter match = matchInBucket(token, url, contentType, documentHost, thirdParty, sitekey);
                if (match != null) {
                    return match;
                }
            }
        }
        return matchInBucket("", url, contentType, documentHost, thirdParty, sitekey);
    }
}
