/*
 * Base class for parsed ad-block rules, holding the rule text, which the parser and index use as
 * identity, and an optional extra string. Subclasses decide how requests match and report a
 * numeric type. normalize converts the wildcard-and-anchor syntax of a URL rule into a Java
 * regular expression. It does this through a fixed sequence of rewrites, each relying on the
 * escaping done by the earlier steps.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Filter {

    @Retention(RetentionPolicy.SOURCE)
    public @interface FilterType {

    }

    /**
     * quoteReplacement keeps the backslashes and $ in these regex fragments literal when they are
     * used as replacement strings.
     */
    private static final String separatorReplacement = Matcher
            .quoteReplacement("(?:[\\x00-\\x24\\x26-\\x2C\\x2F\\x3A-\\x40\\x5B-\\x5E\\x60\\x7B-\\x7F]|$)");

    private static final String domainPrefixReplacement = Matcher.quoteReplacement(
            "^[\\w\\-]+:\\/+(?!\\/)(?:[^\\/]+\\.)?");

    private static final String endAnchorReplacement = Matcher.quoteReplacement("$");

    private static final Pattern wildcardPattern = Pattern.compile("\\*+");

    private static final Pattern trailingCaretPattern = Pattern.compile("\\^\\|$");

    private static final Pattern nonWordPattern = Pattern.compile("\\W");

    /**
     * This and the following escaped patterns match the backslash-escaped forms produced by the
     * escaping step in normalize, so they only work after that step.
     */
    private static final Pattern escapedWildcardPattern = Pattern.compile("\\\\\\*");

    private static final Pattern escapedCaretPattern = Pattern.compile("\\\\\\^");

    private static final Pattern escapedDomainStartPattern = Pattern.compile("^\\\\\\|\\\\\\|");

    private static final Pattern escapedStartPattern = Pattern.compile("^\\\\\\|");

    private static final Pattern escapedEndPattern = Pattern.compile("\\\\\\|$");

    private static final Pattern leadingWildcardPattern = Pattern.compile("^(\\.\\*)");

    private static final Pattern trailingWildcardPattern = Pattern.compile("(\\.\\*)$");

    private final String text;

    protected String extraData = null;

    public Filter(String text) {
        this.text = text;
    }

    /**
     * Reads the text, then the extra data; subclass constructors read their own fields after this,
     * so base fields come first in the buffer.
     */
    public Filter(ByteBuffer buffer) {
        text = BufferReader.readString(buffer);
        extraData = BufferReader.readStringRef(buffer, getText());
    }

    public abstract boolean matchesRequest(String url, String type, String docDomain,
            Boolean thirdParty, String sitekey);

    public abstract int getType();

    public String getText() {
        return text;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }

    @Override
    public String toString() {
        return getText();
    }

    public static String normalize(String text) {
        /**
         * Replace consecutive asterisks by a single asterisk.
         */
        text = wildcardPattern.matcher(text).replaceAll("*");

        /**
         * Remove trailing pipes from the right side of ^|.
         */
        text = trailingCaretPattern.matcher(text).replaceFirst("^");

        /**
         * Escape special symbols.
         */
        Matcher matcher = nonWordPattern.matcher(text);
        // appendReplacement needs a StringBuffer; each non-word character gets a backslash, and
        // quoteReplacement keeps that backslash literal.
        StringBuffer sb = new StringBuffer(text.length());
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement("\\" + matcher.group()));
        }
        text = matcher.appendTail(sb).toString();

        /**
         * Replace asterisks inside the rule.
         */
        text = escapedWildcardPattern.matcher(text).replaceAll(".*");

        /**
         * Process separators also known as ^.
         */
        text = escapedCaretPattern.matcher(text).replaceAll(separatorReplacement);

        /**
         * Process extended anchor at expression start. Replace it with an expression that will
         * match the domain name and all possible subdomains.
         */
        text = escapedDomainStartPattern.matcher(text).replaceFirst(domainPrefixReplacement);

        /**
         * Process pipe at expression start.
         */
        text = escapedStartPattern.matcher(text).replaceFirst("^");

        /**
         * Process pipe at expression end.
         */
        text = escapedEndPattern.matcher(text).replaceFirst(endAnchorReplacement);

        /**
         * Remove leading wildcard.
         */
        text = leadingWildcardPattern.matcher(text).replaceFirst("");

        /**
         * Remove trailing wildcard.
         */
        text = trailingWildcardPattern.matcher(text).replaceFirst("");

        return text;
    }

}
