package ks.cm.antivirus.privatebrowsing.rules;

import ks.cm.antivirus.privatebrowsing.adblock.PageBlockState;

/**
 * Pairs a name with a page block rule. Only the rule can be read back.
 */
public class RuleHolder {
    private final String name;
    private final PageBlockState rule;

    public RuleHolder(String name,  PageBlockState rule) {
        this.name = name;
        this.rule = rule;
    }

    public PageBlockState getRule() {
        return rule;
    }
}
