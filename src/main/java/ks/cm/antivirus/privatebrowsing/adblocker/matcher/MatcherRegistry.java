/*
 * Keeps three shared registries, one per rule type, each with its own CachingMatcher, plus a
 * default type that starts as TYPE_FULL. getInstance maps a RuleType to its registry and throws
 * InvalidParameterException for any other value, null included. setDefault and getInstance both
 * lock on the FULL instance.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.matcher;

import java.security.InvalidParameterException;
import java.util.regex.Pattern;

import ks.cm.antivirus.privatebrowsing.adblocker.AdBlocker.RuleType;

public class MatcherRegistry {
	/**
	 * A token is a run of three or more of [a-z0-9%] after a delimiter and before a character that
	 * is neither a token character nor "*": "/banner/" yields "/banner", while "/ban*" yields
	 * nothing.
	 */
	public final static Pattern TOKEN_PATTERN = Pattern.compile("[^a-z0-9%*][a-z0-9%]{3,}(?=[^a-z0-9%*])");
	public final static Pattern WORD_PATTERN = Pattern.compile("[a-z0-9%]{3,}");
	private final IMatcher matcher;
	
	public static MatcherRegistry getDefault() {
		return getInstance(Holder.currentType);
	}
	
	public static void setDefault(RuleType ruleType) {
		synchronized (Holder.FULL) {
			Holder.currentType = ruleType;
		}
	}
	
	public static MatcherRegistry getInstance(RuleType ruleType) {
		MatcherRegistry registry;
		synchronized (Holder.FULL) {
			if (RuleType.TYPE_FAKE == ruleType) {
				registry = Holder.FAKE;
			} else if (RuleType.TYPE_LOCAL == ruleType) {
				registry = Holder.LOCAL;
			} else if (RuleType.TYPE_FULL == ruleType) {
				registry = Holder.FULL;
			} else {
				throw new InvalidParameterException(
						"No instance for rule type:" + ruleType);
			}
		}
		return registry;
	}
	
	public MatcherRegistry() {
		matcher = new CachingMatcher();
	}

	public IMatcher getMatcher() {
		return matcher;
	}

	private static class Holder {
		private static final MatcherRegistry FAKE = new MatcherRegistry();
		private static final MatcherRegistry LOCAL = new MatcherRegistry();
		private static final MatcherRegistry FULL = new MatcherRegistry();
		private static RuleType  currentType = RuleType.TYPE_FULL;
	}
}
