/*
 * Element hiding rule with an -abp-properties selector, keeping the property text and the selector
 * parts before and after it. The buffer constructor reads value, prefix and suffix in that order
 * after the inherited fields; getType() is inherited and returns 0.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import java.nio.ByteBuffer;

public class CssPropertyFilter extends ElementFilter {

    private final String value;

    private final String prefix;

    private final String suffix;

    public CssPropertyFilter(String text, String domains, String selector, String value,
            String prefix, String suffix) {
        super(text, domains, selector);
        this.value = value;
        this.prefix = prefix;
        this.suffix = suffix;
    }

    public CssPropertyFilter(ByteBuffer buffer) {
        super(buffer);
        value = BufferReader.readStringRef(buffer, getText());
        prefix = BufferReader.readStringRef(buffer, getText());
        suffix = BufferReader.readStringRef(buffer, getText());
    }

}
