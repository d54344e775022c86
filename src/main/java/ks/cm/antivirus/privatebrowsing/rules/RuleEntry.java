package ks.cm.antivirus.privatebrowsing.rules;

import ks.cm.antivirus.privatebrowsing.adblock.PageBlockState;

/**
 * A block rule stored under a key and an index, with no WebView attached.
 */
public class RuleEntry {
    private final String key;
    private int index;
    private final  PageBlockState rule;

    public RuleEntry(String key, int index,  PageBlockState rule) {
        this.key = key;
        this.index = index;
        this.rule = rule;
    }

    public String getKey() {
        return key;
    }

    public int getIndex() {
        return this.index;
    }

    public  PageBlockState getRule() {
        return rule;
    }
}
