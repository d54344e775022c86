/*
 * Applies remotely delivered feature switches to SettingsModel. startUpdate reads a config file,
 * parses it as JSON and posts one UI-thread task. That task runs the appliers for the
 * FlashSetting, SafeSetting and VisitRemind sections in that order, and each applier looks only at
 * its own top-level section. The listener is told of success right after posting, before the task
 * necessarily runs. applyData and processFile do no work for this type.
 */
package com.drarivik.browser.data_manage.provider.settings;

import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.CommonUtils;

import org.chromium.base.ThreadUtils;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 某些功能开关控制参数
 * config有字段
 * FlashSetting:flashplay
 * SafeSetting:safe
 * VisitRemind:反复访问
 * */
public class SettingsDataEvent implements IDataEvent {

    /**
     * Holds the last parsed config. It is cleared before each parse, so a file that fails to parse
     * leaves it null.
     */
    private JSONObject settingsJson = null;

    @Override
    public int getType() {
        return 6;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean processFile(String filePath) {
        return false;
    }

    @Override
    public void applyData() {
    }

    @Override
    public void startUpdate(String filePath, IDataUpdateComplete updateListener) {
        // A null path does nothing and never reaches the listener.
        if (filePath != null) {

            String allString = CommonUtils.readFileToString(filePath);
            // A null or empty file result returns early without calling the listener.
            if (allString == null || allString.length() == 0) {
                return;
            }

            settingsJson = null;
            try {
                settingsJson = new JSONObject(allString);
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }

            // The final local lets the UI-thread task keep this parse, even if a later startUpdate
            // replaces settingsJson first.
            final JSONObject parsedJson = settingsJson;
            // SettingsModel setters run on the UI thread, while reading and parsing stay on the
            // calling thread.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyFlashSettings(parsedJson);
                    applySafeSettings(parsedJson);
                    applyVisitRemind(parsedJson);
                }
            });

            // Success is reported whatever the sections contain; failures inside the appliers are
            // only logged.
            updateListener.onUpdateResult(this.getType(), true);
        }

    }

    @Override
    public void onDataCleared() {

    }

    /**
     * A missing FlashSetting section is a no-op. A section that isn't an object throws and is
     * logged.
     */
    private void applyFlashSettings(JSONObject jsonObject) {
        try {
            String jsonObjName = "FlashSetting";
            if (!jsonObject.has(jsonObjName)) {
                return;
            }
            jsonObject = jsonObject.getJSONObject(jsonObjName);

            // 解析:FlashPlayEnable
            String objNameFlash = "flashPlayEnable";
            if (jsonObject.has(objNameFlash)) {
                // optBoolean yields false for a value it can't read as a boolean, so a present but
                // malformed key turns flash support off.
                boolean bFlash = jsonObject.optBoolean(objNameFlash);
                SettingsModel.getInstance().setFlashPlaySupportEnable(bFlash);
            }
            
            // 解析:flashPlayDownloadUrl
            String objNameLink = "flashPlayDownloadUrl";
            if (jsonObject.has(objNameLink)) {
                String linkStr = jsonObject.optString(objNameLink);
                // An empty URL leaves whatever download URL SettingsModel already holds.
                if (linkStr != null && !linkStr.equals("")) {
                    SettingsModel.getInstance().setFlashPlayDownloadUrl(linkStr);
                }
            }
            
            

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void applySafeSettings(JSONObject jsonObject) {
        try {
            String jsonObjName = "SafeSetting";
            if (!jsonObject.has(jsonObjName)) {
                return;
            }
            jsonObject = jsonObject.getJSONObject(jsonObjName);

            SettingsModel settingModel = SettingsModel.getInstance();
            String objName = "";

            objName = "fakeId";
            if (jsonObject.has(objName)) {
                // getBoolean throws on a non-boolean value. That skips every later key in this
                // section but leaves the other sections alone.
                boolean bSafeFakeId = jsonObject.getBoolean(objName);
                settingModel.setSafeFakeIdDetector(bSafeFakeId);
            }

            objName = "sNotify";
            if (jsonObject.has(objName)) {
                boolean bSafeSx = jsonObject.getBoolean(objName);
                settingModel.setSafeSxDetector(bSafeSx);
            }

            objName = "sGoogleSearchNotify";
            if (jsonObject.has(objName)) {
                boolean bSxDetector = jsonObject.getBoolean(objName);
                settingModel.setSafeGoogleSearchSxDetector(bSxDetector);
            }
            
            objName = "adblock_enable";
            if (jsonObject.has(objName)) {
                boolean isOpenAd = jsonObject.getBoolean(objName);
                settingModel.setAdBlock(isOpenAd);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyVisitRemind(JSONObject jsonObject) {
        try {
            String jsonObjName = "VisitRemind";
            if (!jsonObject.has(jsonObjName)) {
                return;
            }
            jsonObject = jsonObject.getJSONObject(jsonObjName);

            SettingsModel settingModel = SettingsModel.getInstance();
            String objName = "";

            objName = "record_count";
            if (jsonObject.has(objName)) {
                // getLong accepts numeric values and truncates fractions, for example 2.9 becomes
                // 2. A non-numeric value aborts the rest of this section.
                long lRecordCount = jsonObject.getLong(objName);
                settingModel.setRecordCount(lRecordCount);
            }

            objName = "remind_interval";
            if (jsonObject.has(objName)) {
                long lRemindInterval = jsonObject.getLong(objName);
                settingModel.setRemindInterval(lRemindInterval);
            }

            objName = "visit_count";
            if (jsonObject.has(objName)) {
                long lVisitCount = jsonObject.getLong(objName);
                settingModel.setVisitCount(lVisitCount);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
