package ks.cm.antivirus.privatebrowsing.rules;

import ks.cm.antivirus.privatebrowsing.adblock.PageBlockState;

/**
 * Pairs a blocked URL with its page's block state. Only the state can be read back.
 */
public class RuleHolder {
    private final String url;
    private final PageBlockState blockState;

    public RuleHolder(String url,  PageBlockState blockState) {
        this.url = url;
        this.blockState = blockState;
    }

    public PageBlockState getBlockState() {
        return blockState;
    }
}
