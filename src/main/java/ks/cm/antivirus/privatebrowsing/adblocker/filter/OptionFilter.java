/*
 * URL filter that adds a Boolean exception flag to AdblockFilter's fields. The buffer constructor
 * reads that flag after the inherited fields, and the filter reports type 1.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import java.nio.ByteBuffer;

public class OptionFilter extends AdblockFilter {

    private final Boolean exceptionFlag;

    public OptionFilter(String text, String regexpSource, Integer contentTypeMask, Boolean matchCase, String domains, Boolean thirdParty, String sitekey, Boolean exception) {
        super(text, regexpSource, contentTypeMask, matchCase, domains, thirdParty, sitekey);
        exceptionFlag = exception;
    }

    public OptionFilter(ByteBuffer buffer) {
        super(buffer);
        exceptionFlag = BufferReader.readBoolean(buffer);
    }

    @Override
    public int getType() {
        return 1;
    }
}
