/*
 * Element hiding rule that is neither an exception nor an -abp-properties rule; reports type 3 and
 * is serialized under tag 6.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import java.nio.ByteBuffer;

public class GenericElemFilter extends ElementFilter {

    public GenericElemFilter(String text, String domain, String key) {
        super(text, domain, key);
    }

    public GenericElemFilter(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public int getType() {
        return 3;
    }
}
