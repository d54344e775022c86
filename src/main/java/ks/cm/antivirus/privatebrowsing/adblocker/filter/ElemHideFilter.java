/*
 * Element hiding exception built from a #@ rule; its type 4 makes FilterIndex store it as an
 * exception keyed by selector.
 */
package ks.cm.antivirus.privatebrowsing.adblocker.filter;

import java.nio.ByteBuffer;

public class ElemHideFilter extends ElementFilter {

    public ElemHideFilter(String text, String domain, String key) {
        super(text, domain, key);

    }

    public ElemHideFilter(ByteBuffer buffer) {
        super(buffer);
    }

    @Override
    public int getType() {
        return 4;
    }
}
