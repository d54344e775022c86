/*
 * Turns rule text or serialized records into Filter objects and remembers each one by its text.
 * There are three parser instances, for the fake, local and full rule types, handed out under a
 * lock on the full parser; other types are rejected. Text lines starting with "!" are ignored,
 * element hiding syntax goes to ElementFilter.create, and everything else goes to
 * AdblockFilter.parse. Binary records start with a type byte that selects the class whose buffer
 * constructor reads the rest.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ks.cm.antivirus.privatebrowsing.adblocker.AdblockUtils.RuleType;

public class FilterParser {

    private final static String logTag = FilterParser.class.getSimpleName();

    public static final Pattern dollarAPattern = Pattern.compile("$a");

    /**
     * Regular expression that filters with regexp source have to match.
     */
    public static final Pattern regexRulePattern = Pattern.compile(
            "^(@@)?\\/.*\\/(?:\\$~?[\\w\\-]+(?:=[^,\\s]+)?(?:,~?[\\w\\-]+(?:=[^,\\s]+)?)*)?$");

    /**
     * Captures the comma-separated options after a trailing $, each one optionally negated with ~
     * and optionally given a value, e.g. "$script,~third-party,domain=a.com".
     */
    public static final Pattern optionsPattern = Pattern.compile(
            "\\$(~?[\\w\\-]+(?:=[^,\\s]+)?(?:,~?[\\w\\-]+(?:=[^,\\s]+)?)*)$");

    /**
     * Groups: 1 is the domain list, 2 is "@" for a #@ exception, 3 is a tag name or *, 4 is the
     * parenthesised attribute rules, and 5 is a CSS selector after ##. "example.com##.ad" yields
     * domains example.com and selector .ad; "example.com#@#.ad" also sets group 2.
     */
    private static final Pattern elemHidePattern = Pattern.compile(
            "^([^\\/\\*\\|\\@\"!]*?)#(\\@)?(?:([\\w\\-]+|\\*)((?:\\([\\w\\-]+(?:[$^*]?=[^\\(\\)\"]*)?\\))*)|#([^{}]+))$");

    /**
     * Shared matcher reset with each input; its groups are read right after matches() in
     * createFilter.
     */
    private static final Matcher elemHideMatcher = elemHidePattern.matcher("");

    private static class InstanceHolder {
        private final static FilterParser fakeParser = new FilterParser();

        private final static FilterParser localParser = new FilterParser();

        private final static FilterParser fullParser = new FilterParser();

        /**
         * Recorded by setRuleType and resetFilters.
         */
        private static RuleType ruleType = RuleType.TYPE_FULL;
    }

    private FilterParser() {
    }

    public static void setRuleType(RuleType ruleType) {
        synchronized (InstanceHolder.fullParser) {
            InstanceHolder.ruleType = ruleType;
        }
    }

    public static FilterParser getInstance(RuleType ruleType) {
        synchronized (InstanceHolder.fullParser) {
            FilterParser instance = null;
            if (RuleType.TYPE_FAKE == ruleType) {
                instance = InstanceHolder.fakeParser;
            } else if (RuleType.TYPE_LOCAL == ruleType) {
                instance = InstanceHolder.localParser;
            } else if (RuleType.TYPE_FULL == ruleType) {
                instance = InstanceHolder.fullParser;
            } else {
                // TEST, MCC, BASE and null have no parser.
                throw new InvalidParameterException("No instance for rule type:" + ruleType);
            }

            return instance;
        }
    }

    /**
     * Empties the parsed filters of the type and makes it the default type.
     */
    public static void resetFilters(RuleType ruleType) {
        // Clears only the chosen parser's map, then records this type.
        getInstance(ruleType).filtersByText.clear();
        setRuleType(ruleType);
    }

    /**
     * Set of Filter objects indexed by their text representation.
     */
    private final ArrayMap<String, Filter> filtersByText = new ArrayMap<String, Filter>(32768);

    /**
     * Returns null for empty text, "!" comments and rules the builders reject. A non-null result
     * replaces any earlier filter with the same text. The '#' check runs first, so the regex is
     * tried only on possible hiding rules.
     */
    public Filter createFilter(String text) {
        Filter filter = null;

        if (!TextUtils.isEmpty(text)) {
            elemHideMatcher.reset(text);
            if (text.charAt(0) == '!') {
                filter = null;
            } else if (text.indexOf('#') >= 0 && elemHideMatcher.matches()) {
                filter = ElementFilter.create(
                        text,
                        elemHideMatcher.group(1),
                        elemHideMatcher.group(2),
                        elemHideMatcher.group(3),
                        elemHideMatcher.group(4),
                        elemHideMatcher.group(5));
            } else {
                filter = AdblockFilter.parse(text);
            }

            if (filter != null) {
                filtersByText.put(text, filter);
            }
        }

        return filter;
    }

    public Filter readFilter(ByteBuffer buffer) {
        Filter filter = null;
        // These tag bytes are numbered separately from getType(); an unknown tag returns null and
        // stores nothing.
        byte type = BufferReader.readByte(buffer);
        switch (type) {
            case 1:
                filter = new DomainFilter(buffer);
                break;
            case 2:
                filter = new AdblockFilter(buffer);
                break;
            case 3:
                filter = new ElementFilter(buffer);
                break;
            case 4:
                filter = new OptionFilter(buffer);
                break;
            case 5:
                filter = new ExceptionFilter(buffer);
                break;
            case 6:
                filter = new GenericElemFilter(buffer);
                break;
            case 7:
                filter = new ElemHideFilter(buffer);
                break;
            case 8:
                filter = new CssPropertyFilter(buffer);
                break;
        }

        if (filter != null) {
            filtersByText.put(filter.getText(), filter);
        }

        return filter;
    }

}
