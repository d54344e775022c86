/*
 * Represents element hiding rules, which hide page elements by CSS selector on matching domains.
 * create turns the parts of a parsed rule into a selector and picks the subclass. Exceptions
 * become ElemHideFilter, rules with an -abp-properties selector become CssPropertyFilter, and the
 * rest become GenericElemFilter. The selector is kept as the key that FilterIndex uses to pair
 * rules with their exceptions.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import android.text.TextUtils;

import com.drarivik.logging.DebugLog;

import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ElementFilter extends DomainFilter {

    private final static String logTag = ElementFilter.class.getSimpleName();

    /**
     * Group 1 is the opening quote, which the back reference forces the closing quote to repeat;
     * group 2 is the property text.
     */
    public static final Pattern abpPropertiesPattern = Pattern.compile("\\[\\-abp\\-properties=([\"'])([^\"']+)\\1\\]");

    /**
     * Used with lookingAt on "," + domains, so it tests only the first domain. That domain must
     * not start with "~" and must contain a dot followed by more text: "example.com" passes, while
     * "~example.com" and "localhost" fail.
     */
    public static final Pattern domainIncludePattern = Pattern.compile(",[^~][^,.]*\\.[^,]");

    public static final Pattern excludedDomainsPattern = Pattern.compile(",~[^,]+");

    public static final Pattern leadingExcludedDomainsPattern = Pattern.compile("^~[^,]+,?");

    /**
     * Matches one parenthesised attribute rule such as (foo) or (class=ad), allowing $, ^ or *
     * before the equals sign.
     */
    public static final Pattern elemHideOptionPattern = Pattern.compile("\\([\\w\\-]+(?:[$^*]?=[^\\(\\)\"]*)?\\)");

    public static final Pattern equalsPattern = Pattern.compile("=");

    protected String domains;

    protected String key;

    public ElementFilter(String text, String domains, String key) {
        super(text, domains);

        // Set here because the superclass constructor has already run; both must be in place
        // before getDomainOptions below, which splits on separator.
        separator = ",";
        stripTrailingDots = false;

        if (!TextUtils.isEmpty(domains)) {
            // The stored list drops every excluded entry: for "~x.com,a.com,~b.com" the first
            // pattern removes ",~b.com" and the second removes the leading "~x.com,", leaving
            // "a.com". The domain map is still built from the unmodified list.
            Matcher m = excludedDomainsPattern.matcher(domains);
            this.domains = m.replaceAll("");

            m = leadingExcludedDomainsPattern.matcher(this.domains);
            this.domains = m.replaceFirst("");
        }

        this.key = key;

        getDomainOptions();
    }

    public ElementFilter(ByteBuffer buffer) {
        super(buffer);

        separator = ",";
        stripTrailingDots = false;
        domains = BufferReader.readStringRef(buffer, getText());
        key = BufferReader.readStringRef(buffer, getText());
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns null when the rule cannot give a usable filter. When selector is empty, tagName must
     * be non-null.
     */
    public static ElementFilter create(String text, String domains, String exception, String tagName, String attrRules, String selector) {
        /**
         * Without an explicit selector, build one from the tag name and the attribute rules.
         */
        if (TextUtils.isEmpty(selector)) {
            if (tagName.equals("*")) {
                tagName = "";
            }
            StringBuilder key = new StringBuilder();
            String id = null;
            if (!TextUtils.isEmpty(attrRules)) {
                Matcher ruleMatcher = elemHideOptionPattern.matcher(attrRules);

                // For tag "div" and rules "(foo)(class=ad)", the key becomes [class="ad"] and foo
                // becomes the id. That gives the selector div.foo[class="ad"],div#foo[class="ad"],
                // while a second rule without "=" rejects the whole rule.
                while (ruleMatcher.find()) {
                    String match = ruleMatcher.group();
                    // Strip the surrounding parentheses
                    String rule = match.substring(1, match.length() - 1);

                    if (rule.contains("=")) {
                        // Only the first "=" is replaced, so class=a=b becomes class="a=b".
                        rule = equalsPattern.matcher(rule).replaceFirst("=\"");
                        rule += "\"";
                        key.append("[").append(rule).append("]");
                    } else if (!TextUtils.isEmpty(id)) {
                        if (DebugLog.debugEnabled) {
                            DebugLog.log(logTag, "filter elemhide duplicate id");
                        }

                        return null;
                    } else {
                        id = rule;
                    }
                }
            }

            if (!TextUtils.isEmpty(id)) {
                selector = tagName + "." + id + key + "," + tagName + "#" + id + key;
            } else if (TextUtils.isEmpty(tagName) && TextUtils.isEmpty(key)) {
                if (DebugLog.debugEnabled) {
                    DebugLog.log(logTag, "filter elemhide nocriteria");
                }

                return null;
            } else {
                selector = tagName + key;
            }
        }

        /**
         * Element hiding exceptions become ElemHideFilter instances.
         */
        ElementFilter filter;

        if (!TextUtils.isEmpty(exception)) {
            filter = new ElemHideFilter(text, domains, selector);
        } else {
            Matcher abpm = abpPropertiesPattern.matcher(selector);
            if (abpm.find()) {
                // Property rules are dropped unless the first domain is an included one with a
                // dot.
                if (!domainIncludePattern.matcher("," + domains).lookingAt()) {
                    if (DebugLog.debugEnabled) {
                        DebugLog.log(logTag, "filter cssproperty nodomain");
                    }

                    return null;
                }
                String value = abpm.group(2);
                // find() allows text before and after the property part, which becomes prefix and
                // suffix here.
                String prefix = selector.substring(0, abpm.start());
                String suffix = selector.substring(abpm.start() + abpm.group(0).length());

                filter = new CssPropertyFilter(text, domains, selector, value, prefix, suffix);
            } else {
                filter = new GenericElemFilter(text, domains, selector);
            }
        }
        return filter;
    }

}
