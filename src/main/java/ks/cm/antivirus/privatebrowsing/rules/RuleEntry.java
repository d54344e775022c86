package ks.cm.antivirus.privatebrowsing.rules;

import ks.cm.antivirus.privatebrowsing.adblock.PageBlockState;

/**
 * A page's block state with the page URL and a block count, with no WebView attached.
 */
public class RuleEntry {
    private final String url;
    private int blockCount;
    private final  PageBlockState blockState;

    public RuleEntry(String url, int blockCount,  PageBlockState blockState) {
        this.url = url;
        this.blockCount = blockCount;
        this.blockState = blockState;
    }

    public String getUrl() {
        return url;
    }

    public int getBlockCount() {
        return this.blockCount;
    }

    public  PageBlockState getBlockState() {
        return blockState;
    }
}
