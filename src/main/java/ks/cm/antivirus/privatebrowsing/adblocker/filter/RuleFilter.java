/*
 * Holds and evaluates one URL rule: a pattern plus content-type bits, a third-party flag, case
 * sensitivity, and domain and sitekey limits. parse reads the options after "$" and builds a
 * BlockingFilter, or an ExceptionFilter when the text starts with "@@"; the ByteBuffer constructor
 * rebuilds the same state from serialized data. matches checks the type bit, then the third-party
 * flag, then the document domain, and only then runs the regex. Patterns written as /.../ compile
 * at construction, while others are converted by Filter.toRegex on first use and cached.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.drarivik.logging.DebugLog;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RuleFilter extends DomainFilter {
	private static final String TAG = RuleFilter.class.getSimpleName();
	public static final Pattern SEPARATOR = Pattern.compile("-");
	private static final Matcher optionsMatcher = WebViewManager.OPTIONS_PATTERN.matcher("");
	private static final Matcher hyphenMatcher = SEPARATOR.matcher("");
    /**
     * Maps option names to type bits; OTHER, XBL, PING and DTD share bit 1, and BACKGROUND shares
     * IMAGE's bit 4, so those options cannot be told apart.
     */
    private static ArrayMap<String, Integer> TYPE_MASKS = new ArrayMap<>();
    private static final int DEFAULT_MASK;
    static {
    	TYPE_MASKS.put("OTHER", 1);
        TYPE_MASKS.put("SCRIPT", 2);
        TYPE_MASKS.put("IMAGE", 4);
        TYPE_MASKS.put("STYLESHEET", 8);
        TYPE_MASKS.put("OBJECT", 16);
        TYPE_MASKS.put("SUBDOCUMENT", 32);
        TYPE_MASKS.put("DOCUMENT", 64);
        TYPE_MASKS.put("XBL", 1);
        TYPE_MASKS.put("PING", 1);
        TYPE_MASKS.put("XMLHTTPREQUEST", 2048);
        TYPE_MASKS.put("OBJECT_SUBREQUEST", 4096);
        TYPE_MASKS.put("DTD", 1);
        TYPE_MASKS.put("MEDIA", 16384);
        TYPE_MASKS.put("FONT", 32768);
        TYPE_MASKS.put("BACKGROUND", 4);
        TYPE_MASKS.put("POPUP", 268435456);
        TYPE_MASKS.put("ELEMHIDE", 1073741824);
        
        int exceptionMask = TYPE_MASKS.get("DOCUMENT") | TYPE_MASKS.get("ELEMHIDE");
        // Every bit except POPUP, DOCUMENT and ELEMHIDE: ~(0x10000000 | 0x40 | 0x40000000) =
        // 0xAFFFFFBF. parse starts from it only when the first type option it meets is negated.
        DEFAULT_MASK = ~(TYPE_MASKS.get("POPUP").intValue() | exceptionMask);
    }

	protected final int kind;
	protected int options;
	protected boolean matchCase;
	protected Boolean thirdParty;
	private String pattern;
	private Pattern regex;
	private String sitekey;

    public RuleFilter(String text, String pattern, Integer options, Boolean matchCase, String domain,
    		Boolean thirdParty, String sitekey) {
        super(text, domain);
        kind = 1;
        // Integer.MAX_VALUE sets bits 0 to 30, so a rule with no type options matches every type
        // in TYPE_MASKS, POPUP and ELEMHIDE included.
        this.options = Integer.MAX_VALUE;
        this.matchCase = false;
        this.thirdParty = null;
        this.enabled = true;
        this.optionSeparator = "\\|";
        if (options != null) {
        	this.options = options.intValue();
        }
        if (matchCase != null) {
        	this.matchCase = matchCase.booleanValue();
        }
        if (thirdParty != null) {
        	this.thirdParty = thirdParty;
        }
        if (sitekey != null) {
        	this.sitekey = sitekey;
        }
        // Text wrapped in slashes, such as /ad[0-9]+/, is used as a regex directly; if it fails to
        // compile, the rule keeps WebViewManager.FALLBACK_PATTERN instead.
        if (pattern.length() >= 2 && pattern.charAt(0) == '/' && pattern.charAt(pattern.length() - 1) == '/') {
        	try {
        		this.regex = Pattern.compile(pattern.substring(1, pattern.length() - 1),
            			this.matchCase ? 0 :  Pattern.CASE_INSENSITIVE);
        	} catch (Exception e) {
        		regex = WebViewManager.FALLBACK_PATTERN;
        		if (DebugLog.debugEnabled) {
        			DebugLog.log(TAG, "Pattern compile fail, exception= " + e);
        		}        		
        	}
        } else {
        	this.pattern = pattern;
        }
        initialize();
    }

	public RuleFilter(ByteBuffer reader) {
        super(reader);
        kind = 1;
        this.options = Integer.MAX_VALUE;
        this.matchCase = false;
        this.thirdParty = null;
        this.enabled = true;
        this.optionSeparator = "\\|";
        // Fields must be read in this exact order, and each string is resolved against the
        // filter's own text as the string table.
        options = FilterReader.readInt(reader);
        matchCase = FilterReader.readBoolean(reader);
        thirdParty = FilterReader.readBoolean(reader);
        pattern = FilterReader.readString(reader, getText());
        sitekey = FilterReader.readString(reader, getText());
        String regexSource = FilterReader.readString(reader, getText());
        regex = regexSource != null ? Pattern.compile(regexSource, matchCase ? 0 : Pattern.CASE_INSENSITIVE) : null;
    }

	/**
	 * Compiles the plain pattern lazily and caches it in regex, so the conversion runs once per
	 * filter. With debug logging on, the exception is rethrown after the fallback is cached, so
	 * only the first call fails.
	 */
	private Pattern getPattern() {
		if (regex != null) {
			return regex;
		}
		String pattern = Filter.toRegex(this.pattern);
		try {
			regex = Pattern.compile(pattern, matchCase ? 0 : Pattern.CASE_INSENSITIVE);
		} catch (Exception e) {
			regex = WebViewManager.FALLBACK_PATTERN;
			if (DebugLog.debugEnabled) {
				DebugLog.log(TAG, "Pattern compile fail, exception= " + e);
				throw e;
			}
		}
		return this.regex;
	}

	public static RuleFilter parse(String text) {
		boolean isBlocking = true;
		String pattern = text;
		if (text.indexOf("@@") == 0) {
			pattern = text.substring(2);
			isBlocking = false;
		}
		Integer options = null;
		Boolean matchCase = null;
		String domain = null;
		String sitekey = null;
		Boolean thirdParty = null;
		Boolean collapse = null;
		int separatorIndex = pattern.indexOf("$");
		Matcher matcher = (separatorIndex == -1) ? null : optionsMatcher.reset(pattern);
		if ((matcher != null) && matcher.find()) {
			// Options are upper-cased before the comparisons below, so "Script" and "script" are
			// the same option; values after "=" are upper-cased as well.
			String rawOptions = matcher.group(1).toUpperCase();			
			String[] optionList = rawOptions.split(",");
			pattern = pattern.substring(0, matcher.start(0));
			for (int i = 0; i < optionList.length; ++i) {
				String option = optionList[i];
				int separatorPos = option.indexOf("=");
				String raw = null;
				if (separatorPos >= 0) {
					raw = optionList[i].substring(separatorPos + 1);
					option = option.substring(0, separatorPos);
				}
				String key = hyphenMatcher.reset(option).replaceFirst("_");
				if (TYPE_MASKS.containsKey(key)) {
					// Positive types build up from zero: "$script,image" gives 2 | 4 = 6.
					if (options == null) {
						options = Integer.valueOf(0);
					}
					options = Integer.valueOf(options.intValue() | TYPE_MASKS.get(key));
				} else if (key.charAt(0) == '~' && TYPE_MASKS.containsKey(key.substring(1))) {
					// A negated type starts from DEFAULT_MASK and clears its bit, so order
					// matters: "$script,~image" yields 2, while "$~image,script" yields
					// DEFAULT_MASK & ~4.
					if (options == null) {
						options = Integer.valueOf(DEFAULT_MASK);
					}
					options = Integer.valueOf(options.intValue() & ~TYPE_MASKS.get(
								key.substring(1)).intValue());
				} else if (key.equals("MATCH_CASE")) {
					matchCase = Boolean.valueOf(true);
				} else if (key.equals("~MATCH_CASE")) {
					matchCase = Boolean.valueOf(false);
				} else if (key.equals("DOMAIN") && !TextUtils.isEmpty(raw)) {
					domain = raw;
				} else if (key.equals("THIRD_PARTY")) {
					thirdParty = Boolean.valueOf(true);
				} else if (key.equals("~THIRD_PARTY")) {
					thirdParty = Boolean.valueOf(false);
				} else if (key.equals("COLLAPSE")) {
					collapse = Boolean.valueOf(true);
				} else if (key.equals("~COLLAPSE")) {
					collapse = Boolean.valueOf(false);
				} else if (key.equals("SITEKEY") && !TextUtils.isEmpty(raw)) {
					sitekey = raw;
				} else {
					if (DebugLog.debugEnabled) {
						DebugLog.log(TAG, "Unknown option= " + key.toLowerCase());
					}
					// Any unrecognised option, including DOMAIN or SITEKEY without a value,
					// rejects the whole rule.
					return null;
				}
			}
		}
		return isBlocking
				? new BlockingFilter(text, pattern, options,
						matchCase, domain, thirdParty, sitekey, collapse)
				: new ExceptionFilter(text, pattern,
				   options, matchCase, domain, thirdParty, sitekey);
	}

	@Override
	public boolean matches(String input, String type, String docDomain,
			Boolean thirdParty, String sitekey) {
		// type must be a key of TYPE_MASKS; a type whose bit is clear in options never matches.
		if ((options & TYPE_MASKS.get(type)) == 0) {
			return false;
		}
		// A null thirdParty on the rule accepts both first-party and third-party requests.
		if (this.thirdParty != null && !this.thirdParty.equals(thirdParty)) {
			return false;
		}
		if (!matchesDomain(docDomain, sitekey)) {
			return false;
		}
		// find matches anywhere in input; anchors in the pattern itself restrict where it applies.
		Matcher matcher = getPattern().matcher(input);
		return matcher.find();
	}
}
