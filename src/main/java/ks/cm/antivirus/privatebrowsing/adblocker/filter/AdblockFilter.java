/*
 * Represents one Adblock Plus style URL rule: a pattern plus content-type, case, party, domain and
 * sitekey options. A rule is built either by parse from rule text or by the ByteBuffer constructor
 * from a binary index. parse removes an "@@" prefix and the "$" option list, turns the options
 * into a bitmask and flags, and returns an OptionFilter, an ExceptionFilter, or null for an
 * unknown option. Patterns written as /regexp/ are compiled in the constructor, and all other
 * patterns are compiled by getRegex on first use. matchesRequest checks type bits, party and
 * domain before it runs the regex.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.drarivik.logging.DebugLog;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AdblockFilter extends DomainFilter {
	private static final String TAG = AdblockFilter.class.getSimpleName();
	
	public final static Pattern HYPHEN_PATTERN = Pattern.compile("-");
	/**
	 * Shared matchers that parse resets for each rule instead of allocating new ones.
	 * optionMatcher finds the "$" option list, and hyphenMatcher turns the first hyphen of an
	 * option name into an underscore, so "third-party" becomes THIRD_PARTY.
	 */
	private final static Matcher optionMatcher = FilterParser.optionsPattern.matcher("");
	private final static Matcher hyphenMatcher = HYPHEN_PATTERN.matcher("");

	protected final int typeCode = 1;

	/**
	 * Maps an option name to its content-type bit. Some names share a bit: XBL, PING and DTD use
	 * OTHER's bit 0, and BACKGROUND uses IMAGE's bit 2, so these options cannot be told apart once
	 * parsed.
	 */
	private static ArrayMap<String, Integer> typeMasks = new ArrayMap<String, Integer>();

	private static final int DEFAULT_TYPE_MASK;
	
	static {
		typeMasks.put("OTHER", 1 << 0);
		typeMasks.put("SCRIPT", 1 << 1);
		typeMasks.put("IMAGE", 1 << 2);
		typeMasks.put("STYLESHEET", 1 << 3);
		typeMasks.put("OBJECT", 1 << 4);
		typeMasks.put("SUBDOCUMENT", 1 << 5);
		typeMasks.put("DOCUMENT", 1 << 6);
		typeMasks.put("XBL", 1 << 0);
		typeMasks.put("PING", 1 << 0);
		typeMasks.put("XMLHTTPREQUEST", 1 << 11);
		typeMasks.put("OBJECT_SUBREQUEST", 1 << 12);
		typeMasks.put("DTD", 1 << 0);
		typeMasks.put("MEDIA", 1 << 14);
		typeMasks.put("FONT", 1 << 15);
		typeMasks.put("BACKGROUND", 1 << 2);
		typeMasks.put("POPUP", 1 << 28);
		typeMasks.put("ELEMHIDE", 1 << 30);

		// Holds every bit except DOCUMENT (64), POPUP (1<<28) and ELEMHIDE (1<<30). parse starts
		// from this when the first type option is negated, so "$~script" gives this mask with bit
		// 2 cleared.
		DEFAULT_TYPE_MASK = ~(
				typeMasks.get("DOCUMENT").intValue() | 
				typeMasks.get("ELEMHIDE").intValue() | 
				typeMasks.get("POPUP").intValue()
		);
	}

    
    /**
     * With no type option, every bit from 0 to 30 is set, so the rule applies to any content type,
     * including DOCUMENT and POPUP.
     */
    protected int typeMask = Integer.MAX_VALUE;
    protected boolean matchCase = false;
    /**
     * null means the rule ignores party; TRUE or FALSE must equal the request's value.
     */
    protected Boolean thirdParty = null;

    private String sitekey;
    private Pattern regex;
	private String pattern;

	{
		// Instance initializers run after the DomainFilter constructor returns, so these settings
		// are in place when the constructor body calls getDomainOptions. separator is a regex that
		// escapes the pipe character.
		upperCase = true;
		separator = "\\|";
	}
	
	public AdblockFilter(String text, String pattern, Integer typeMask, Boolean matchCase, String domain, Boolean thirdParty, String sitekey) {
		super(text, domain);
		if (typeMask != null)
			this.typeMask = typeMask.intValue();
		if (matchCase != null)
			this.matchCase = matchCase.booleanValue();
		if (thirdParty != null)
			this.thirdParty = thirdParty.booleanValue();
		if (sitekey != null)
			this.sitekey = sitekey;

		// The slashes are stripped and the regex is compiled here, using matchCase. Any other
		// pattern is kept in pattern and compiled later by getRegex.
		if (pattern.length() >= 2 && pattern.charAt(0) == '/' && pattern.charAt(pattern.length() - 1) == '/') {
            // Pattern given as /regexp/
            try {
                regex = Pattern.compile(pattern.substring(1, pattern.length() - 1),
                    (this.matchCase ? 0 : Pattern.CASE_INSENSITIVE));
            } catch (Exception e) {
                if(DebugLog.debugEnabled) {
                    DebugLog.log(TAG, "Pattern compile fail, exception= " + e);
                }
                // A regex that fails to compile falls back to FilterParser.dollarAPattern, so
                // regex is set on every path of this branch.
                regex = FilterParser.dollarAPattern;
            }
        }
		else {
			this.pattern = pattern;
		}
		//precalculate domain options structure
		getDomainOptions();
	}

	/**
	 * Fields must be read in the order they were written: type mask, match-case byte, third-party
	 * byte, then pattern, sitekey and regex as references into the filter text.
	 */
	public AdblockFilter(ByteBuffer input) { // read from index
		super(input);
		typeMask = BufferReader.readInt(input);
		matchCase = BufferReader.readBoolean(input);
		thirdParty = BufferReader.readBoolean(input);
		pattern = BufferReader.readStringRef(input, getText());
		sitekey = BufferReader.readStringRef(input, getText());
		String regexString = BufferReader.readStringRef(input, getText());
		if (regexString != null) {
			// A stored regex is compiled now. When none is stored, pattern is compiled on the
			// first getRegex call.
			regex = Pattern.compile(regexString, (matchCase ? 0 : Pattern.CASE_INSENSITIVE));
		}
	}

	/**
	 * Caches the compiled regex. The first call normalizes pattern with Filter.normalize and
	 * compiles it, case-sensitive only if matchCase is set. On a compile failure it stores
	 * FilterParser.dollarAPattern, and in debug builds it then rethrows the exception.
	 */
	private Pattern getRegex() {
        if (regex != null)
            return regex;
        
		String regexpPattern = Filter.normalize(pattern);
		try {
	        regex = Pattern.compile(regexpPattern, (matchCase ? 0 : Pattern.CASE_INSENSITIVE));
		} catch (Exception e) {
		    regex = FilterParser.dollarAPattern;
            if(DebugLog.debugEnabled) {
                DebugLog.log(TAG, "Pattern compile fail, exception= " + e);
                throw e;
            }
		}
		return regex;
	}

	/**
	 * Cheapest checks run first, so the regex is compiled only after type, party and domain pass.
	 * contentType must be a typeMasks key, otherwise unboxing null throws. find matches anywhere
	 * in the URL; a pattern anchored with | or || carries its own ^.
	 */
	@Override
	public boolean matchesRequest(String url, String contentType, String host, Boolean thirdParty, String sitekey) {
		// Boolean.equals is used here, so a filter with thirdParty TRUE rejects a request whose
		// thirdParty is null or FALSE.
		return 
			((typeMasks.get(contentType) & typeMask) != 0) &&
			(this.thirdParty == null || this.thirdParty.equals(thirdParty)) &&
			matchesDomain(host, sitekey) &&
			getRegex().matcher(url).find()
		;
	}

	/**
	 * Returns null if any option is unknown. The text kept on the filter is the full original
	 * line, including "@@" and the options.
	 */
	public static AdblockFilter parse(String pattern) {
		final String text = pattern;
		boolean blocking = true;
		// Only a leading "@@" marks an exception. It is cut from pattern, so "@@||ads.com^" is
		// matched as "||ads.com^".
		if (pattern.indexOf("@@") == 0) {
			blocking = false;
			pattern = pattern.substring(2);
		}
		
		Integer typeMask = null;
		Boolean matchCase = null;
		String domain = null;
		String sitekey = null;
		Boolean thirdParty = null;
		Boolean collapse = null;
		
		// The options regex runs only when "$" occurs. pattern is cut at the start of the match,
		// so the options never reach the compiled regex.
		final Matcher matcher = pattern.contains("$") ? optionMatcher.reset(pattern) : null;
		if (matcher != null && matcher.find()) {
			// Names and values are uppercased together, so a domain= or sitekey= value also
			// arrives uppercase.
			final String[] typeNames = matcher.group(1).toUpperCase().split(",");
			pattern = pattern.substring(0, matcher.start(0));
			for (int i = 0; i < typeNames.length; i++) {
				String typeName = typeNames[i];
				final int valueIndex = typeName.indexOf("=");
				String value = null;
				if (valueIndex >= 0) {
					value = typeNames[i].substring(valueIndex + 1);
					typeName = typeName.substring(0, valueIndex);
				}
				typeName = hyphenMatcher.reset(typeName).replaceFirst("_");
				
				// The first positive type starts the mask at 0 and adds bits, so "$script,image"
				// gives 2|4 = 6. A negated first type starts from DEFAULT_TYPE_MASK instead. Later
				// entries add or clear bits in order, so "$script,~image" stays 2.
				if (typeMasks.containsKey(typeName)) {
					if (typeMask == null)
						typeMask = 0;
					typeMask |= typeMasks.get(typeName);
					continue;
				} 
				if (typeName.charAt(0) == '~' && typeMasks.containsKey(typeName.substring(1))) {
					if (typeMask == null)
						typeMask = DEFAULT_TYPE_MASK;
					typeMask &= ~typeMasks.get(typeName.substring(1));
					continue;
				}
				if (typeName.equals("MATCH_CASE")) {
					matchCase = true;
					continue;
				}
				if (typeName.equals("~MATCH_CASE")) {
					matchCase = false;
					continue;
				}
				// domain and sitekey need a non-empty value; a bare "domain" or "domain=" falls
				// through to the unknown-option return.
				if (typeName.equals("DOMAIN") && !TextUtils.isEmpty(value)) {
					domain = value;
					continue;
				}
				if (typeName.equals("THIRD_PARTY")) {
					thirdParty = true;
					continue;
				}
				if (typeName.equals("~THIRD_PARTY")) {
					thirdParty = false;
					continue;
				}
				if (typeName.equals("COLLAPSE")) {
					collapse = true;
					continue;
				}
				if (typeName.equals("~COLLAPSE")) {
					collapse = false;
					continue;
				}
				if (typeName.equals("SITEKEY") && !TextUtils.isEmpty(value)) {
					sitekey = value;
					continue;
				}
		        if(DebugLog.debugEnabled) {
		            DebugLog.log(TAG,"Unknown option= " + typeName.toLowerCase());
		        }
				return null;
			}
		}
		// Only blocking rules carry collapse; an exception filter drops it.
		if (blocking) {
			return new OptionFilter(text, pattern, typeMask, matchCase, domain, thirdParty, sitekey, collapse);
		} else {
			return new ExceptionFilter(text, pattern, typeMask, matchCase, domain, thirdParty, sitekey);
		}
	}
}
