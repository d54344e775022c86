/*
 * Holds the header of a server news response and converts it between JSON, ContentValues and rows
 * of the SQLite table tbl_newsresponseheader. Columns supplies the shared key names for all three
 * forms. Expiry is a separate step: updateExpiredTime turns ttl into an absolute expiredTime that
 * isExpired compares with the clock. setExtra is the only path that fills cityInfo, and every
 * loader that reads extra goes through it.
 */
package com.cmcm.onews.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.util.DatabaseUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端response的header 信息
 */
public class ONewsResponseHeader {

    /**
     * Each integer or long column must be present, because a missing one comes back as null and
     * fails when unboxed into the setter. EXPIRED and EXTRA are not read, so expiredTime stays 0
     * and cityInfo stays unset.
     */
    public static ONewsResponseHeader fromContentValues(ContentValues values) {
        ONewsResponseHeader header = new ONewsResponseHeader();
        header.setReturnCode(values.getAsInteger(Columns.RET));
        header.setMessage(values.getAsString(Columns.MSG));
        header.setCount(values.getAsInteger(Columns.COUNT));
        header.setOffset(values.getAsString(Columns.OFFSET));
        header.setServerTime(values.getAsString(Columns.STATIME));
        header.setTtl(values.getAsInteger(Columns.TTL));
        header.setReset(values.getAsString(Columns.RESET));
        header.setUpack(values.getAsString(Columns.UPACK));
        header.setScenario(ONewsScenario.fromString(values.getAsString(Columns.SCENARIO)));
        header.setLastUpdateTime(values.getAsLong(Columns.LAST_UPDATE_TIME));
        return header;
    }

    /**
     * The SQL is logged only when SdkLogger.DEBUG is on. IF NOT EXISTS makes a repeated call
     * harmless, and an index is built on scenario. Any failure is printed, not thrown.
     */
    public static void createTable(SQLiteDatabase database) {
        if (SdkLogger.DEBUG) {
            SdkLogger.logSql("CREATE TABLE IF NOT EXISTS tbl_newsresponseheader(_id INTEGER PRIMARY KEY,ret INTEGER,msg TEXT,count INTEGER,offset TEXT,stime TEXT,ttl INTEGER,reset TEXT,upack TEXT,scenario TEXT,x_expired_time LONG,lastupdatetime LONG,extra TEXT);");
        }
        try {
            database.execSQL("CREATE TABLE IF NOT EXISTS tbl_newsresponseheader(_id INTEGER PRIMARY KEY,ret INTEGER,msg TEXT,count INTEGER,offset TEXT,stime TEXT,ttl INTEGER,reset TEXT,upack TEXT,scenario TEXT,x_expired_time LONG,lastupdatetime LONG,extra TEXT);");
            DatabaseUtil.createIndex(database, "tbl_newsresponseheader", "tbl_newsresponseheader", Columns.SCENARIO);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * IF EXISTS means dropping a table that was never created does not fail.
     */
    public static void dropTable(SQLiteDatabase database, int from, int to) {
        database.execSQL("DROP TABLE IF EXISTS tbl_newsresponseheader");
    }

    /**
     * Starts at -1 so a header that has not been filled is never treated as a success.
     */
    private int returnCode = -1;
    private String message;
    private int count;
    private String offset;
    private String serverTime;
    private int ttl;
    private String reset;
    private String upack;
    /**
     * Absolute time in milliseconds, set by updateExpiredTime or read from the database, and never
     * set from JSON.
     */
    private long expiredTime;
    private ONewsScenario scenario;
    private long lastUpdateTime;
    private String extra;
    /**
     * Built only by setExtra. An empty extra leaves the previous cityInfo in place instead of
     * clearing it.
     */
    private CityInfo cityInfo;


    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public ONewsScenario getScenario() {
        return scenario;
    }

    public void setScenario(ONewsScenario scenario) {
        this.scenario = scenario;
    }

    //是否访问成功 0表示，正常返回,其它表示有错误
    public boolean isSuccess() {
        return getReturnCode() == 0;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public ONewsResponseHeader setReturnCode(int returnCode) {
        this.returnCode = returnCode;
        return this;
    }

    /**
     * msg, stime and ret are required, and every other key defaults to 0 or "" when absent. ret is
     * read last, so a response without msg stops early with returnCode still -1 on a fresh header
     * and isSuccess false. The partly filled header is still returned. Scenario and expiry are
     * never taken from JSON.
     */
    public ONewsResponseHeader fromJson(JSONObject object) {
        try {
            this.message = object.getString(Columns.MSG);
            this.count = object.optInt(Columns.COUNT);
            this.offset = object.optString(Columns.OFFSET);
            this.serverTime = object.getString(Columns.STATIME);
            this.ttl = object.optInt(Columns.TTL);
            this.reset = object.optString(Columns.RESET);
            this.upack = object.optString(Columns.UPACK);
            this.lastUpdateTime = object.optLong(Columns.LAST_UPDATE_TIME);
            this.returnCode = object.getInt(Columns.RET);
            this.setExtra(object.optString(Columns.EXTRA));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }


    /**
     * The cursor must already be on a row. A missing column makes getColumnIndexOrThrow throw
     * IllegalArgumentException, which is not caught here. Unlike fromContentValues, this reads
     * expiredTime and passes extra through setExtra.
     */
    public ONewsResponseHeader fromCursor(Cursor cursor) {
        this.returnCode = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.RET));
        this.message = cursor.getString(cursor.getColumnIndexOrThrow(Columns.MSG));
        this.count = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.COUNT));
        this.offset = cursor.getString(cursor.getColumnIndexOrThrow(Columns.OFFSET));
        this.serverTime = cursor.getString(cursor.getColumnIndexOrThrow(Columns.STATIME));
        this.ttl = cursor.getInt(cursor.getColumnIndexOrThrow(Columns.TTL));
        this.reset = cursor.getString(cursor.getColumnIndexOrThrow(Columns.RESET));
        this.upack = cursor.getString(cursor.getColumnIndexOrThrow(Columns.UPACK));
        this.upack = cursor.getString(cursor.getColumnIndexOrThrow(Columns.UPACK));
        this.scenario = ONewsScenario.fromString(cursor.getString(cursor.getColumnIndexOrThrow(Columns.SCENARIO)));
        this.expiredTime = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.EXPIRED));
        this.lastUpdateTime = cursor.getLong(cursor.getColumnIndexOrThrow(Columns.LAST_UPDATE_TIME));
        this.setExtra(cursor.getString(cursor.getColumnIndexOrThrow(Columns.EXTRA)));
        return this;
    }

    public ONewsResponseHeader setMessage(String message) {
        this.message = message;
        return this;
    }

    public ONewsResponseHeader setCount(int count) {
        this.count = count;
        return this;
    }

    public ONewsResponseHeader setOffset(String offset) {
        this.offset = offset;
        return this;
    }

    public ONewsResponseHeader setServerTime(String serverTime) {
        this.serverTime = serverTime;
        return this;
    }

    public ONewsResponseHeader setTtl(int ttl) {
        this.ttl = ttl;
        return this;
    }

    public ONewsResponseHeader setReset(String reset) {
        this.reset = reset;
        return this;
    }

    public ONewsResponseHeader setUpack(String upack) {
        this.upack = upack;
        return this;
    }

    /**
     * ttl is in seconds, so ttl 300 gives now plus 300000 ms. The product is computed as an int,
     * so it wraps once ttl exceeds 2147483.
     */
    public ONewsResponseHeader updateExpiredTime(){
        this.expiredTime = System.currentTimeMillis() + (ttl*1000);
        return this;
    }

    /**
     * The same names serve as JSON keys, ContentValues keys and SQL column names, and BaseColumns
     * adds _ID as "_id" to match the primary key.
     */
    public interface Columns extends BaseColumns {
        public static final String RET = "ret";
        public static final String MSG = "msg";
        public static final String COUNT = "count";
        public static final String OFFSET = "offset";
        public static final String STATIME = "stime";
        public static final String TTL = "ttl";
        public static final String RESET = "reset";
        public static final String UPACK = "upack";
        public static final String EXPIRED = "x_expired_time";
        public static final String SCENARIO = "scenario";
        public static final String LAST_UPDATE_TIME = "lastupdatetime";
        public static final String EXTRA = "extra";
    }

    /**
     * Only the exact string "1" counts as a reset, so null, "true" and "01" are all false.
     */
    public boolean isReset() {
        return "1".equals(reset);
    }

    public String getUpack() {
        return upack;
    }

    public String getOffset() {
        return offset;
    }

    public String getServerTime() {
        return serverTime;
    }

    /**
     * The raw string is always stored. cityInfo is replaced only when extra parses as JSON, with
     * absent cityid or cityname becoming "". Text that is not valid JSON throws before cityInfo is
     * touched, so the old value survives.
     */
    public ONewsResponseHeader setExtra(String extra) {
        this.extra = extra;

        try {
            if (!TextUtils.isEmpty(extra)) {
                JSONObject object = new JSONObject(extra);
                cityInfo = new CityInfo();
                cityInfo.setCityId(object.optString("cityid"));
                cityInfo.setCityName(object.optString("cityname"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(Columns.RET, this.returnCode);
        values.put(Columns.MSG, this.message);
        values.put(Columns.COUNT, this.count);
        values.put(Columns.OFFSET, this.offset);
        values.put(Columns.STATIME, this.serverTime);
        values.put(Columns.TTL, this.ttl);
        values.put(Columns.RESET, this.reset);
        values.put(Columns.UPACK, this.upack);
        // scenario must be non-null here. It is stored as its hexId, which fromContentValues and
        // fromCursor read back through ONewsScenario.fromString.
        values.put(Columns.SCENARIO, this.scenario.hexId());
        values.put(Columns.EXPIRED, expiredTime);
        values.put(Columns.LAST_UPDATE_TIME, this.lastUpdateTime);
        values.put(Columns.EXTRA, this.extra);
        return values;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(Columns.RET, this.returnCode);
            json.put(Columns.MSG, this.message);
            json.put(Columns.COUNT, this.count);
            json.put(Columns.OFFSET, this.offset);
            json.put(Columns.STATIME, this.serverTime);
            json.put(Columns.TTL, this.ttl);
            json.put(Columns.RESET, this.reset);
            json.put(Columns.UPACK, this.upack);
            // Here scenario is put in as the object itself, not as the hexId string that
            // toContentValues stores.
            json.put(Columns.SCENARIO, this.scenario);
            json.put(Columns.EXPIRED, this.expiredTime);
            json.put(Columns.LAST_UPDATE_TIME, this.lastUpdateTime);
            json.put(Columns.EXTRA, this.extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    //判断数据是否过期
    public boolean isExpired() {
        // The comparison is strict, and a header whose expiredTime is still 0 always counts as
        // expired.
        return System.currentTimeMillis() > expiredTime;
    }

    @Override
    public String toString() {
        // Builds a new JSON object on every call, so the printed form follows toJson's keys.
        return toJson().toString();
    }

}
