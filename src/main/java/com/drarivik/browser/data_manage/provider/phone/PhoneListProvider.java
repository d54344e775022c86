/*
 * Keeps an enabled flag that turns false when this device's model appears, case-insensitively, in
 * the "phone" array of a JSON text held by a type-17 text file backend. applyData creates that
 * backend on its first call and parses its text. startUpdate re-reads the same backend, ignoring
 * its path argument, and always reports success. startUpdate relies on applyData having created
 * the backend first.
 */
package com.drarivik.browser.data_manage.provider.phone;

import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.data_manage.manager.IGetDateEvent;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.file_manager.IDataFileBackend;
import com.drarivik.browser.data_manage.manager.file_manager.TextFileBackend;
import com.cmcm.agent.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机型号黑名单数据管理类
 */
public class PhoneListProvider extends DataManagerBase implements IDataEvent, IGetDateEvent, IGetIDataBackend {
    /**
     * Volatile, so reads from other threads see the latest parse; it stays true until a parse
     * finds the model.
     */
    private volatile boolean enabled = true;
    private TextFileBackend fileManager;


    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int getType() {
        return 17;
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean processFile(String filename) {
        return false;
    }

    @Override
    public void applyData() {
        if(fileManager == null) {
            fileManager = new TextFileBackend(getType());
            fileManager.setDefaultPath("");
        }
        String cmds = fileManager.readText();
        // Null or empty text skips parsing and leaves the flag as it was.
        if(cmds != null && !cmds.isEmpty()){
            applyPhoneList(cmds);
        }
    }

    private void applyPhoneList(String cmds){
        // Reset before each parse so a model dropped from a newer list becomes enabled again;
        // malformed JSON leaves it true.
        enabled = true;
        try {
            JSONObject root = new JSONObject(cmds);
            if(root.has("phone")){
                JSONArray phones = root.getJSONArray("phone");
                int count = phones.length();
                String phone;
                for(int i = 0; i < count; i++){
                    phone = phones.getString(i);
                    if(phone.equalsIgnoreCase(DeviceInfo.getModel())){
                        enabled = false;
                        return;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDataCleared() {

    }

    @Override
    public void startUpdate(String path, IDataUpdateComplete callback) {
        String cmds = fileManager.readText();
        if(cmds != null && !cmds.isEmpty()){
            applyPhoneList(cmds);
        }
        callback.onUpdateResult(getType(), true);
    }


    /**
     * Null until applyData has run.
     */
    public IDataFileBackend getFileBackend() {
        return fileManager;
    }

    public IDataEvent getEventHandler() {
        return this;
    }




}
