package com.drarivik.cloudconfig.deepcloudconfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The cloud config items in memory. Data is {"data": [{"id", "func_type", "section", "priority",
 * "key_value"}]}, where key_value is a JSON object string; items of one function type and section
 * are handed out highest priority first.
 */
public class CloudConfigManager {
    private static final CloudConfigManager instance = new CloudConfigManager();

    private final List<ConfigInfo> items = new ArrayList<ConfigInfo>();

    public static CloudConfigManager getInstance() {
        return instance;
    }

    /**
     * Replaces the items of the sections present in data, or all items when section is null.
     * Entries without a section or key_value are skipped.
     */
    public synchronized void load(JSONObject data, String section) {
        JSONArray array = data == null ? null : data.optJSONArray("data");
        List<ConfigInfo> loaded = new ArrayList<ConfigInfo>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            String itemSection = item.optString("section", null);
            String keyValue = item.optString("key_value", null);
            if (itemSection == null || keyValue == null || (section != null && !section.equals(itemSection))) {
                continue;
            }
            loaded.add(new ConfigInfo(item.optString("id"), item.optInt("func_type"), itemSection,
                    item.optInt("priority"), keyValue));
        }
        if (section == null) {
            items.clear();
        } else {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (section.equals(items.get(i).getSection())) {
                    items.remove(i);
                }
            }
        }
        items.addAll(loaded);
    }

    public synchronized List<ConfigInfo> getConfigInfos(int funcType, String section) {
        List<ConfigInfo> result = new ArrayList<ConfigInfo>();
        for (ConfigInfo info : items) {
            if (info.getFuncType() == funcType && info.getSection().equals(section)) {
                result.add(info);
            }
        }
        Collections.sort(result, new Comparator<ConfigInfo>() {
            @Override
            public int compare(ConfigInfo a, ConfigInfo b) {
                return b.getPriority() - a.getPriority();
            }
        });
        return result;
    }

    /**
     * The key/value JSON of the section's first item, or null when it has none.
     */
    public String getConfigString(int funcType, String section) {
        List<ConfigInfo> infos = getConfigInfos(funcType, section);
        return infos.isEmpty() ? null : infos.get(0).getJsonString();
    }
}
