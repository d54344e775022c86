/*
 * Collects the column names, the action and direction labels and the CREATE TABLE statements for
 * two SQLite tables. One is a local table of add or remove entries, each keyed by a sync uid and
 * carrying a payload. The other is a sync table of per-run add and remove counts with account,
 * token, session and type columns. The SQL strings are built from the column constants, so
 * renaming a constant changes the schema.
 */
package com.drarivik.browser.sync;

/**
 * Fields declared directly in the interface are implicitly public static final, and the nested
 * column classes are implicitly public static, but the fields inside those classes are not final.
 * Neither CREATE TABLE statement has IF NOT EXISTS, so running one against a database that already
 * holds that table fails.
 */
public interface SyncDBUtil {
    /** Local Table Column Fields */
    static class LocalTableColumns {
        public static int ACTION_ADD = 0;
        public static int ACTION_REMOVE = 1;

        public static String COLUMN_ID = "_id";
        public static String COLUMN_ACTION = "action";
        public static String COLUMN_SYNC_UID = "sync_uid";
        public static String COLUMN_SYNC_PAYLOAD = "sync_payload";
    }

    /** Sync Table Column Fields */
    static class SyncTableColumns {

        public static String COLUMN_ID = "_id";
        /**
         * SQLite gives a declared type of LONG numeric affinity, so whole-number values in this
         * column are stored as integers.
         */
        public static String COLUMN_DATE = "date";
        public static String COLUMN_ADD_NO = "add_no";
        public static String COLUMN_REMOVE_NO = "remove_no";

        public static String COLUMN_ACCOUNT = "account";
        public static String COLUMN_PASSWORD = "password";
        public static String COLUMN_PASSPORT = "passport";
        public static String COLUMN_TOKEN = "token";
        public static String COLUMN_SESSION_ID = "session_id";
        public static String COLUMN_TYPE = "type";
    }

    /** Actions */
    String[] ACTION_NAMES = {
            "",
            "ADD",
            "REMOVE"
    };

    /** Directions */
    String[] DIRECTION_NAMES = {
            "",
            "UPLOAD",
            "DOWNLOAD"
    };

    /**
     * SQL to create local table.
     */
    public static final String CREATE_LOCAL_TABLE_SQL = "CREATE TABLE " + "local" + " ("
            + LocalTableColumns.COLUMN_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + LocalTableColumns.COLUMN_ACTION + " " + "TEXT" + ", "
            + LocalTableColumns.COLUMN_SYNC_UID + " " + "TEXT" + ", "
            + LocalTableColumns.COLUMN_SYNC_PAYLOAD + " " + "TEXT" + ");";

    /**
     * SQL to create sync table.
     */
    public static final String CREATE_SYNC_TABLE_SQL = "CREATE TABLE " + "sync" + " ("
            + SyncTableColumns.COLUMN_ID + " " + "INTEGER PRIMARY KEY AUTOINCREMENT" + ", "
            + SyncTableColumns.COLUMN_DATE + " " + "LONG" + ", "
            + SyncTableColumns.COLUMN_ADD_NO + " " + "INTEGER" + ", "
            + SyncTableColumns.COLUMN_REMOVE_NO + " " + "INTEGER" + ", "
            + SyncTableColumns.COLUMN_ACCOUNT + " " + "TEXT" + ", "
            + SyncTableColumns.COLUMN_PASSWORD + " " + "TEXT" + ", "
            + SyncTableColumns.COLUMN_PASSPORT  + " " + "TEXT" + ", "
            + SyncTableColumns.COLUMN_TOKEN + " " + "TEXT" + ", "
            + SyncTableColumns.COLUMN_SESSION_ID + " " + "TEXT" + ", "
            + SyncTableColumns.COLUMN_TYPE + " " + "INTEGER" + ");";
}
