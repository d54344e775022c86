/*
 * Mutable per-page record of the page URL, whether blocking results are still pending, the block
 * count and the blocked request URLs.
 */
package ks.cm.antivirus.privatebrowsing.adblock;

import java.util.ArrayList;

public class PageBlockState {
    public String url = "";
    public boolean pending = false;
    public byte blockCount = 0;
    public final ArrayList<String> blockedUrls = new ArrayList<>();

    public void reset() {
        url = "";
        pending = false;
        blockCount = 0;
        blockedUrls.clear();
    }
}
