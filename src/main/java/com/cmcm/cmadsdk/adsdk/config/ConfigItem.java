/*
 * Config entry with a trimmed key, a value, a label, a priority and an order; its natural ordering
 * puts higher priority first.
 */
package com.cmcm.cmadsdk.adsdk.config;

import android.text.TextUtils;

public class ConfigItem implements Comparable {

    public final String key;
    public final String value;
    public final String label;
    public final Integer priority;
    public final int order;
    public boolean isEnabled() {
        // A null priority throws on unboxing; zero or a negative value means disabled.
        return priority > 0;
    }

    public ConfigItem(String key, String value, Integer priority, int order, String label) {
        super();
        this.order = order;
        // Only non-empty keys are trimmed, so a null key stays null.
        if (!TextUtils.isEmpty(key)) {
            key = key.trim();
        }
        this.key = key;
        this.value = value;
        this.priority = priority;
        this.label = label;
    }

    @Override
    public int compareTo(Object another) {
    	return comparePriority(((ConfigItem) another));
    }

    public int comparePriority(ConfigItem another) {
        // Comparing another against this reverses the natural order. With priorities 5 and 2, the
        // item with 5 sorts first.
        return another.priority.compareTo(this.priority);
    }
    
    public String getKey() {
        return key;
    }

}
