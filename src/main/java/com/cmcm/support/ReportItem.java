package com.cmcm.support;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One event for the reporting support: its action name and fields. commit hands it over.
 */
public class ReportItem {
    private final SupportClient client;
    private final String action;
    private final boolean immediate;
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public ReportItem(SupportClient client, String action, boolean immediate) {
        this.client = client;
        this.action = action;
        this.immediate = immediate;
    }

    public void putAll(Map<String, String> values) {
        if (values != null) {
            fields.putAll(values);
        }
    }

    public void put(String key, int value) {
        fields.put(key, String.valueOf(value));
    }

    public String getAction() {
        return action;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    public boolean commit() {
        return client != null && client.report(this);
    }
}
