/*
 * An allow-list rule built from an "@@" line by AdblockFilter.parse or read from an index buffer.
 * It matches like any AdblockFilter, and its getType of 2 is what CachingMatcher uses to keep it
 * apart from blocking rules.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import java.nio.ByteBuffer;

public class ExceptionFilter extends AdblockFilter {
	public ExceptionFilter(String text, String pattern, Integer typeMask, Boolean matchCase, String domains, Boolean thirdParty, String sitekey) {
		super(text, pattern, typeMask, matchCase, domains, thirdParty, sitekey);
	}

    public ExceptionFilter(ByteBuffer input) { // read from index
        super(input);
    }
	
	@Override
	public int getType() {
		return 2;
	}
}
