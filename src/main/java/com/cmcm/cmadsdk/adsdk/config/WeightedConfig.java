/*
 * Holds one configuration entry with a trimmed key and sorts entries by weight, heaviest first.
 */
package com.cmcm.cmadsdk.adsdk.config;

import android.text.TextUtils;

public class WeightedConfig implements Comparable {

    public final String key;
    public final String value;
    public final Integer weight;
    public final int order;
    public final String tag;

    public WeightedConfig(String key, String value, Integer weight, int order, String tag) {
        this.order = order;
        // TextUtils.isEmpty treats null and empty alike, so those keys are stored unchanged and
        // only non-empty keys are trimmed.
        this.key = (TextUtils.isEmpty(key)) ? key : key.trim();
        this.value = value;
        this.weight = weight;
        this.tag = tag;
    }

    public int compareByWeight(WeightedConfig another) {
        // The operands are reversed to give descending order: this weight 5 against another weight
        // 3 gives 3.compareTo(5), a negative result, so 5 sorts first.
        return another.weight.compareTo(weight);
    }

    public boolean isWeighted() {
        return weight.intValue() > 0;
    }


    @Override
    public int compareTo(Object another) {
        return compareByWeight((WeightedConfig) another);
    }

    public String getKey() {
        return key;
    }
}
