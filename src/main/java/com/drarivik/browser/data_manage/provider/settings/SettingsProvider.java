/*
 * Applies remotely supplied browser settings to SettingsModel. load decodes the content with
 * ColorUtils.decodeText and parses it as JSON. It then posts a task to the UI thread that applies
 * three optional sections, FlashSetting, SafeSetting and VisitRemind, in turn. Each section has
 * its own try block, so a bad value in one does not stop the others. The provider reports itself
 * cacheable but has no default data, saving or reset behaviour.
 */
package com.drarivik.browser.data_manage.provider.settings;

import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.ColorUtils;

import org.chromium.base.ThreadUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置类
 */
public class SettingsProvider implements IDataEvent {

    /**
     * Holds the last successfully parsed configuration; it is cleared before each parse, so a
     * parse failure leaves it null.
     */
    private JSONObject config = null;

    private void applyFlashSetting(JSONObject root) {//Flash服务开关 和 Flash下载地址
        try {
            if (root.has("FlashSetting") == false) {
                return;
            }
            JSONObject jObj = root.getJSONObject("FlashSetting");
            if (jObj.has("flashPlayEnable")) {
                // optBoolean accepts a boolean or the strings true and false and yields false for
                // anything else, so a malformed flag turns support off instead of failing.
                boolean isSupport = jObj.optBoolean("flashPlayEnable");
                SettingsModel.getInstance().setFlashPlaySupportEnable(isSupport);
            }
            if (jObj.has("flashPlayDownloadUrl")) {
                String downloadUrl = jObj.optString("flashPlayDownloadUrl");
                // An empty URL is ignored, keeping the previously stored download address.
                if (downloadUrl != null && downloadUrl.equals("") == false) {
                    SettingsModel.getInstance().setFlashPlayDownloadUrl(downloadUrl);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applySafeSetting(JSONObject root) {
        try {
            if (root.has("SafeSetting") == false) {
                return;
            }
            JSONObject jObj = root.getJSONObject("SafeSetting");
            SettingsModel setModel = SettingsModel.getInstance();
            if (jObj.has("fakeId")) {
                // getBoolean throws on a non-boolean value, and the catch below then abandons the
                // rest of this section. For example, a bad fakeId also skips sNotify,
                // sGoogleSearchNotify and adblock_enable.
                boolean isFakeId = jObj.getBoolean("fakeId");
                setModel.setSafeFakeIdDetector(isFakeId);
            }
            if (jObj.has("sNotify")) {
                boolean isShiXin = jObj.getBoolean("sNotify");
                setModel.setSafeSxDetector(isShiXin);
            }
            if (jObj.has("sGoogleSearchNotify")) {
                boolean isGoogleSearchShiXin = jObj.getBoolean("sGoogleSearchNotify");
                setModel.setSafeGoogleSearchSxDetector(isGoogleSearchShiXin);
            }
           if (jObj.has("adblock_enable")) {
                boolean isAdBlockFlag =  jObj.getBoolean("adblock_enable");
                setModel.setAdBlock(isAdBlockFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyVisitRemind(JSONObject root) {
        try {
            if (root.has("VisitRemind") == false) {
                return;
            }
            JSONObject jObj = root.getJSONObject("VisitRemind");
            SettingsModel setModel = SettingsModel.getInstance();
            if (jObj.has("record_count")) {
                // getLong accepts a number or a numeric string; any other value ends this section
                // and skips the keys after it.
                long recordCount = jObj.getLong("record_count");
                setModel.setRecordCount(recordCount);
            }
            if (jObj.has("remind_interval")) {
                long interval = jObj.getLong("remind_interval");
                setModel.setRemindInterval(interval);
            }
            if (jObj.has("visit_count")) {
                long visitCount = jObj.getLong("visit_count");
                setModel.setVisitCount(visitCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public void load(String content, IDataUpdateComplete complete) {
        // Null content, an empty decode or invalid JSON returns without calling complete.
        if (content == null) {
            return;
        }
        String enCodeContent = ColorUtils.decodeText(content);
        if (enCodeContent == null || enCodeContent.length() == 0) {
            return;
        }

        config = null;
        try {
            config = new JSONObject(enCodeContent);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // The final copy lets the UI-thread task apply this parse even if a later load replaces
        // config first.
        final JSONObject parsed = config;
        ThreadUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                applyFlashSetting(parsed);
                applySafeSetting(parsed);
                applyVisitRemind(parsed);
            }
        });

        // Success is reported right after posting, so the settings may not yet be in SettingsModel
        // when onComplete runs.
        complete.onComplete(getType(), true);
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public void loadDefault() {

    }

    @Override
    public boolean saveData(String str) {
        return false;
    }

    @Override
    public void reset() {
    }
}
