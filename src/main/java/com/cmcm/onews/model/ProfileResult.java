package com.cmcm.onews.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user profile the server returns: a JSON object whose "load_timeout" object holds one
 * timeout config per page kind, such as "default".
 */
public class ProfileResult {
    private String data;
    private JSONObject json;

    public void setData(String data) {
        this.data = data;
        json = null;
        if (data != null) {
            try {
                json = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null when the profile holds no config of that name.
     */
    public LoadTimeoutConfig getLoadTimeoutConfig(String name) {
        if (json == null) {
            return null;
        }
        JSONObject timeouts = json.optJSONObject("load_timeout");
        JSONObject config = timeouts != null ? timeouts.optJSONObject(name) : null;
        return config != null ? new LoadTimeoutConfig(config) : null;
    }

    /**
     * How long a page may load (ms, per network) and the progress below which it counts as slow.
     */
    public static class LoadTimeoutConfig {
        private final int wifiTimeout;
        private final int mobileTimeout;
        private final int minProgress;

        LoadTimeoutConfig(JSONObject config) {
            wifiTimeout = config.optInt("wifi_timeout");
            mobileTimeout = config.optInt("mobile_timeout");
            minProgress = config.optInt("min_progress");
        }

        public int getWifiTimeout() {
            return wifiTimeout;
        }

        public int getMobileTimeout() {
            return mobileTimeout;
        }

        public int getMinProgress() {
            return minProgress;
        }
    }
}
