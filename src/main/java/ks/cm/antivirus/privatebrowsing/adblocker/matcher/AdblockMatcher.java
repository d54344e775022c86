package ks.cm.antivirus.privatebrowsing.adblocker.matcher;

import java.security.InvalidParameterException;
import java.util.regex.Pattern;

import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils;

/*
 * Holds one matcher per rule type.
 *
 * Filters are grouped into buckets by a token taken from their pattern text.
 * For every URL all of its tokens are looked up, and only the filters within the
 * matching buckets are run against the URL with regular expression matching.
 * Filters without a token in their pattern are put under the empty key.
 */
public class AdblockMatcher {
	/**
	 * Finds index tokens in filter text: a non-token char, then 3 or more of [a-z0-9%], then a
	 * char that is neither a token char nor '*'. That last char is only looked ahead at, not
	 * consumed. A '*' on either side means the run may be partial, so it is not used.
	 */
	public static final Pattern TOKEN_BOUNDARY_PATTERN = Pattern.compile("[^a-z0-9%*][a-z0-9%]{3,}(?=[^a-z0-9%*])");
	/**
	 * Splits a lowercased URL into runs of 3 or more token chars.
	 */
	public static final Pattern TOKEN_PATTERN = Pattern.compile("[a-z0-9%]{3,}");
	
	private final IMatcher matcher = new CachingMatcher();
	
	/**
	 * Three independent matchers, one per rule type. fullInstance's monitor guards defaultType and
	 * the lookup.
	 */
	private static class InstanceHolder {
		private static final AdblockMatcher fakeInstance = new AdblockMatcher();
		private static final AdblockMatcher localInstance = new AdblockMatcher();
		private static final AdblockMatcher fullInstance = new AdblockMatcher();
		private static volatile AdblockUtils.RuleType defaultType = AdblockUtils.RuleType.TYPE_FULL;
	}

    public static void setDefaultType(AdblockUtils.RuleType type) {
    	synchronized (InstanceHolder.fullInstance) {
    		InstanceHolder.defaultType = type;
    	}
    }
    
    public static AdblockMatcher getInstance() {
    	return getInstance(InstanceHolder.defaultType);
    }
	
	/**
	 * Any other type, including null, throws InvalidParameterException.
	 */
	public static AdblockMatcher getInstance(AdblockUtils.RuleType type) {
		synchronized (InstanceHolder.fullInstance) {
			AdblockMatcher instance;
			if(AdblockUtils.RuleType.TYPE_FAKE == type) {
				instance = InstanceHolder.fakeInstance;
			}
			else if(AdblockUtils.RuleType.TYPE_LOCAL == type) {
				instance = InstanceHolder.localInstance;
			}
			else if(AdblockUtils.RuleType.TYPE_FULL == type) {
				instance = InstanceHolder.fullInstance;
			}
			else {
				throw new InvalidParameterException("No instance for rule type:" + type);
			}
			return instance;
		}
	}

	public IMatcher getMatcher() {
		return matcher;
	}
}
