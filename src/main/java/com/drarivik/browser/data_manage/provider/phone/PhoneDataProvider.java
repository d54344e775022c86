/*
 * Decides whether the current device model is allowed by reading a JSON list of phone models from
 * a text file backend. init creates the backend once and parses any stored content; startUpdate
 * re-reads the same file rather than fetching anything. A model listed under "phone" turns
 * phoneAllowed off, and isPhoneAllowed exposes the result.
 */
package com.drarivik.browser.data_manage.provider.phone;

import com.drarivik.browser.data_manage.manager.BaseDataManager;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.file_manager.IDataFileBackend;
import com.drarivik.browser.data_manage.manager.file_manager.TextFileBackend;
import com.drarivik.browser.env.AppEnv;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneDataProvider extends BaseDataManager implements IDataEvent,
        IGetDateEvent, IGetIDataBackend {
    private TextFileBackend fileStore;
    /**
     * volatile so callers on other threads see the latest parse result; starts as allowed.
     */
    private volatile boolean phoneAllowed = true;

    private void parsePhoneList(String content) {

        // Reset first so a model dropped from the list becomes allowed again; malformed JSON also
        // leaves it allowed.
        phoneAllowed = true;

        JSONObject phoneConfig = null;
        try {
            phoneConfig = new JSONObject(content);

            if (phoneConfig.has("phone")) {
                JSONArray phones = phoneConfig.getJSONArray("phone");

                for (int i = 0; i < phones.length(); ++i) {
                    String phone = phones.getString(i);

                    // Case-insensitive: with {"phone":["ab1"]} and model "AB1" the flag becomes
                    // false and the loop stops.
                    if (phone.equalsIgnoreCase(AppEnv.getPhoneModel())) {
                        phoneAllowed = false;
                        break;
                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getDataType() {
        return 17;
    }

    @Override
    public void startUpdate(String currentVersion,
                            IDataUpdateComplete callback) {

        // Needs init to have run, because fileStore is only created there.
        String content = fileStore.loadContent();

        // Empty or missing content keeps the flag from the previous parse.
        if (content != null && !content.isEmpty()) {
            parsePhoneList(content);
        }

        // Reported as success even when parsing failed.
        boolean success = true;
        callback.onUpdateComplete(getDataType(), success);

    }

    @Override
    public boolean needsUpdate(String currentVersion) {
        return false;
    }

    @Override
    public boolean supportsFileSync() {
        return true;
    }

    @Override
    public void init() {
        // Guard lets init run again without replacing the backend.
        if (fileStore == null) {
            fileStore = new TextFileBackend(getDataType());
            fileStore.setDefaultContent("");
        }

        String content = fileStore.loadContent();
        if (content != null && !content.isEmpty()) {
            parsePhoneList(content);
        }

    }

    @Override
    public void release() {

    }

    public boolean isPhoneAllowed() {
        return phoneAllowed;
    }

    public IDataEvent getDataEvent() {
        return this;
    }

    public IDataFileBackend getFileBackend() {
        // Null until init has run.
        return fileStore;
    }
}
