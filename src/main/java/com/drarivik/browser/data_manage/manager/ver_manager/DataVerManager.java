/*
 * Delegates stored version records to a DataVerDatabase and supplies built-in fallback versions
 * from the "update_version" asset, a JSON object mapping each name to an integer. The asset is
 * parsed lazily into an in-memory map on the first getVersionString call. getDbBackend exposes the
 * same database object used by the insert, query and update calls.
 */
package com.drarivik.browser.data_manage.manager.ver_manager;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataVerChange;
import com.drarivik.browser.data_manage.manager.IGetIDataBackend;
import com.drarivik.browser.data_manage.manager.db_manager.IDataDbBackend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 在线升级用，本地数据库版本管理者
 */
public class DataVerManager extends DataManagerBase implements IGetIDataBackend {
    private DataVerDatabase db;


    public DataVerManager(IDataVerChange listener){
        db = new DataVerDatabase(listener);
    }
    /**
     * 往版本表插入一个新的版本记录
     * @param filename 文件名
     * @param version 该文件名的版本号
     * @return 版本号插入的行ID
     */
    public long  insertVersion(String filename, String version){
       return db.insertVersion(filename, version);
    }

    /**
     * 返回数据库中该文件名对应的版本
     * @param filename 文件名
     * @return 版本号
     */
    public String queryVersion(String filename){
        return db.queryVersion(filename);
    }

    /**
     * 更新版本表中现有的某个文件对应的版本号
     * @param filename 文件名
     * @param version 版本号
     * @return 本次操作所影响的行数，出错时为-1
     */
    public long updateVersion(String filename, String version){
        return db.updateVersion(filename, version);
    }

    /**
     * Stays empty if the asset is missing or unreadable, and since getVersionString reloads
     * whenever it is empty, each later call then retries the load.
     */
    private Map<String,Integer> versions = new HashMap<String,Integer>();

    public String getVersionString(String filename) {
        String result = null;
        try {
            if (versions.isEmpty()) {

                loadVersionFile();

            }

            if (versions.containsKey(filename)) {
                // The stored int is turned back into text, so an asset entry "a": 12 returns "12";
                // names not in the asset return null.
                result = String.valueOf(versions.get(filename));
            } else {
                result = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }



    private void loadVersionFile() {
        InputStream is = null;
        ByteArrayOutputStream buffer = null;
        try {
            is = BrowserEngine.getAppContext().getAssets().open("update_version");
            buffer = new ByteArrayOutputStream();
            int nRead;
            // Copies the asset one byte at a time until read returns -1.
            while (-1 != (nRead = is.read())) {
                buffer.write(nRead);
            }

            byte[] bytes = buffer.toByteArray();
            // Decoded with the platform default charset.
            String str = new String(bytes);
            // Malformed JSON throws here and is only printed, leaving the map empty.
            JSONObject json = new JSONObject(str);
            if (json != null) {
                Iterator<String> iter = json.keys();
                String key ;
                while( iter.hasNext() ) {
                    key = iter.next();
                    // optInt coerces numeric strings and truncates decimals, so "7" gives 7 and
                    // 2.9 gives 2, while a non-numeric value such as "abc" is stored as 0.
                    int version = json.optInt(key);
                    versions.put(key,version);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException ignore) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
    }

    public IDataDbBackend getDbBackend() {
        return db;
    }

    public interface InsertCallback{

    }
}
