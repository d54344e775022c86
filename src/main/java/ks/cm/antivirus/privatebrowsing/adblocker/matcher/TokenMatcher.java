/*
 * Indexes filters under one keyword taken from their text, so a URL is tested only against filters
 * whose keyword appears in it. add puts each filter in the bucket chosen by getKey, and computeKey
 * prefers the token found in the fewest existing buckets. match scans the lowercased input for
 * words of three or more characters and tries each bucket it finds. It then falls back to the ""
 * bucket, which holds regex rules and rules with no token. The first filter that matches wins, in
 * bucket insertion order.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.matcher;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;

import ks.cm.antivirus.privatebrowsing.adblocker.filter.Filter;
import ks.cm.antivirus.privatebrowsing.adblocker.filter.WebViewManager;

import com.drarivik.logging.DebugLog;

public class TokenMatcher implements IMatcher {
	private static final String TAG = TokenMatcher.class.getSimpleName();
	private final Matcher keywordMatcher;
	private final Matcher regexMatcher;
	private final Matcher optionsMatcher;
	private final HashMap<String, List<Filter>> filtersByKeyword;
	private final ArrayMap<String, String> rulesByText;

	public TokenMatcher() {
		this.keywordMatcher = MatcherRegistry.TOKEN_PATTERN.matcher("");
		this.regexMatcher = WebViewManager.REGEX_PATTERN.matcher("");
		this.optionsMatcher = WebViewManager.OPTIONS_PATTERN.matcher("");
		this.filtersByKeyword = new HashMap<String, List<Filter>>(128 * 256);
		this.rulesByText = new ArrayMap<String, String>(128 * 256);
		long spent = System.currentTimeMillis();
		if (DebugLog.debugEnabled) {
			DebugLog.log(TAG, "Compile patterns spent: " + (System.currentTimeMillis() - spent) + " ms");
		}
	}

	/**
	 * Returns the first filter stored under the keyword that matches the input, or null.
	 */
	public Filter matchKeyword(
			String keyword, String input, String mimeType,
			String domain, Boolean selector, String sitekey) {
		List<Filter> filters = filtersByKeyword.get(keyword);
		if (filters == null) return null;
		for (Filter filter: filters) {
			if (filter.matches(input, mimeType, domain, selector, sitekey)) {
				return filter;
			}
		}

		return null;
	}

	@Override
	public void clear() {
		filtersByKeyword.clear();
		rulesByText.clear();
	}

	@Override
	public void add(Filter filter) {
		if (filter != null && !rulesByText.containsKey(filter.getText())) {
			String key = getKey(filter);
			List<Filter> filters = filtersByKeyword.get(key);
			if (filters == null) { 
				filters = new ArrayList<Filter>(4);
			}
			filters.add(filter);
			filtersByKeyword.put(key, filters);
		}
	}

	/**
	 * The key is cached on the filter at the first call, so it reflects bucket sizes at that
	 * moment and stays on the filter after clear.
	 */
	public String getKey(Filter filter) {
		String key;
		if (filter.getCachedKey() != null) {
			key = filter.getCachedKey();
		} else {
			key = computeKey(filter);
			filter.setCachedKey(key);
		}
		return key;
	}

	@Override
	public Filter match(String input, String mimeType, String domain,
			Boolean selector, String sitekey) {
		Matcher matcher = MatcherRegistry.WORD_PATTERN.matcher(input.toLowerCase());
		while (matcher.find()) {
			String keyword = matcher.group();
			if (filtersByKeyword.containsKey(keyword)) {
				// Filters receive the original input, not the lowercased copy.
				Filter result = matchKeyword(keyword, input, mimeType, domain, selector, sitekey);
				if (result != null) {
					return result;
				}
			}
		}
		return matchKeyword("", input, mimeType, domain, selector, sitekey);
	}

	// Picks the token of the filter text shared by the fewest filters, preferring the longest one.
	public String computeKey(Filter filter) {
		String candidate = "";
		int candidateLength = 0;
		String matchedText = filter.getText();
		int candidateHits = Integer.MAX_VALUE;
		// Text that is a whole regex rule cannot be keyed and goes to the "" bucket.
		if (regexMatcher.reset(matchedText).matches()) {
			return candidate;
		}
		int optionsPos = matchedText.indexOf('$');
		if (optionsPos != -1)
		{
			matchedText = matchedText.substring(0, optionsPos);
		}
		if (matchedText.length() >= 2 && matchedText.substring(0, 2).equals("@@")) {
			matchedText = matchedText.substring(2);
		}
		Matcher matcher = keywordMatcher.reset(matchedText);
		while (matcher.find()) {
			String keyword = matcher.group().substring(1);
			int hits = filtersByKeyword.containsKey(keyword) ? filtersByKeyword.get(keyword).size() : 0;
			// Strict comparisons keep the earlier token on a full tie. In "/banner/ads/", with
			// "banner" holding three filters and "ads" none, "ads" wins.
			if (hits < candidateHits || (hits == candidateHits && keyword.length() > candidateLength))
			{
				candidateLength = keyword.length();
				candidate = keyword;
				candidateHits = hits;
			}
		}
		return candidate;
	}

}
