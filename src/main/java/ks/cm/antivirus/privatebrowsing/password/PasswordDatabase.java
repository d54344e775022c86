/*
 * SQLite store for saved logins and ignored hosts, shared through a lazily created singleton. The
 * constructor only posts initialize to a background thread. Every public query first calls
 * waitForInit, which blocks on the instance monitor until initialize has opened the database and
 * called notifyAll. Opening recreates a database that fails to open, and it creates missing tables
 * when the schema version is not 2. If the database still cannot be opened, each query returns
 * false or null without touching it.
 */
package ks.cm.antivirus.privatebrowsing.password;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.drarivik.logging.DebugLog;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.CursorUtils;

/**
 * Local database of the saved private browsing credentials and the ignored hosts.
 *
 */
public class PasswordDatabase {

    /**
     * Index 0 is the credentials table, 1 the ignored hosts and 2 the per-host ignore counts; the
     * methods refer to tables by these indexes.
     */
    private static final String[] TABLE_NAMES = {"password", "ignore", "ignore_host_counter"};
    private static final String[] ID_PROJECTION = { "_id"};

    /**
     * Stays null when opening fails, and waitForInit then reports false.
     */
    private SQLiteDatabase database = null;
    private static PasswordDatabase instance = null;
    /**
     * Guarded by this instance's monitor; set once by initialize and read by waitForInit.
     */
    private boolean initialized = false;

    private PasswordDatabase(Context context) {
        final Context cont = context;
        ThreadManager.post(1, new Runnable() {

            @Override
            public void run() {
                initialize(cont);

            }

        });
    }

    /**
     * Only the first call uses the context; later calls return the same instance whatever context
     * they pass. The method is synchronized so that concurrent first calls create a single
     * instance.
     */
    public synchronized static PasswordDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new PasswordDatabase(context);

        }
        return instance;
    }

    /**
     * Runs on the thread posted by the constructor, and the flag turns a repeated call into a
     * no-op. initialized is set even when opening failed, so threads parked in waitForInit always
     * wake up.
     */
    private synchronized void initialize(Context context) {
        // Check if already initialized
        if (initialized) {
            return;
        }

        openDatabase(context);

        initialized = true;
        notifyAll();
    }

    private void openDatabase(Context context) {
        try {
            // MODE_PRIVATE keeps the file private to this app.
            database = context.openOrCreateDatabase("privatebrowsing_webview.db", Context.MODE_PRIVATE, null);
        } catch (SQLiteException e) {

            // if the database has been marked as corrupt, or the user blows the db
            // away, then we could get an exception here.  Let's try to nuke it and
            // start over.
            try {
                // The second open is tried only if the delete succeeded; any failure here leaves
                // database null.
                if (context.deleteDatabase("privatebrowsing_webview.db"))
                    database = context.openOrCreateDatabase("privatebrowsing_webview.db", Context.MODE_PRIVATE, null);
            } catch (Exception e2) {
                // ignore
            }
        }
        if (database == null) {
            if (DebugLog.debugEnabled) {
                DebugLog.log("PrivateBrowsingDatabase", "Open or create database fail");

            }
        } else {
            // A freshly created SQLite database reports version 0, so this path builds the schema.
            // The transaction commits the table creation and the version bump together.
            if (database.getVersion() != 2) {
                database.beginTransaction();
                try {
                    upgradeTables();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        }
    }

    /**
     * Creates the tables that don't exist yet and sets the database version.
     */
    private void upgradeTables() {
        if (DebugLog.debugEnabled) {
            DebugLog.log("PrivateBrowsingDatabase", "upgradeDatabase");

        }

        // UNIQUE (host, username) with ON CONFLICT REPLACE makes inserting an existing pair
        // overwrite that row; for example, a second ("example.com", "alice") insert replaces the
        // first one's password.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAMES[0] + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "host TEXT, "
                + "username TEXT, "
                + "password TEXT, "
                + "UNIQUE (host, username) ON CONFLICT REPLACE"
                +");");
        // One row per host; inserting the same host again replaces its row.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAMES[1] + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "host TEXT, "
                + " UNIQUE (host) ON CONFLICT REPLACE"
                +");");
        // Holds a per-host ignore count and the time of the last ignore.
        database.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAMES[2] + " ("
                + "_id INTEGER PRIMARY KEY, "
                + "host TEXT, "
                + "times INTEGER, "
                + "last_ignore_time INTEGER"
                +");");

        // update database version
        database.setVersion(2);
    }

    /**
     * Loops on wait because wait can return without a notify. An interrupt is logged and the wait
     * continues. Once initialized, the method returns false if no database could be opened.
     */
    private boolean waitForInit() {
        synchronized (this) {

            // Make sure we're done creating the tables
            while (initialized == false) {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    if (DebugLog.debugEnabled) {
                        DebugLog.log("PrivateBrowsingDatabase", "Caught exception while checking initialization");
                        DebugLog.log("PrivateBrowsingDatabase", e.getStackTrace().toString());

                    }
                }
            }

            if (database == null)
                return false;

            return true;
        }
    }

    /**
     * Inserts a username, password pair into the local DB, does not
     * send any information to the server
     * @param host
     * @param username
     * @param password
     * @return whether the row was inserted
     */
    public boolean insertCredentials(String host, String username, String password) {
        if (host == null) {
            return false;
       }
        if (waitForInit() == false)
            return false;
        ContentValues values = new ContentValues();
        values.put("host", host);
        values.put("username", username);
        values.put("password", password);
        // The "host" argument is the null-column hack for empty values. insert returns -1 on error
        // instead of throwing, and that maps to false.
        long rowId = database.insert(TABLE_NAMES[0], "host", values);
        if (rowId != -1) {
            return true;
        } else {
            return false;
        }

    }
    public String[] getCredentials(String host) {
       if(host == null) {
            return null;
       }
       String[] result = null;

        if(!waitForInit()) {
            return null;
        }
        String[] projection = new String[] {
            "username",
            "password"
        };
        Cursor c = null;
        try {
            // A host saved with several usernames matches several rows, and only the first row the
            // cursor returns is used. The password column holds ciphertext, which the caller
            // decrypts.
            c = database.query(TABLE_NAMES[0], projection, "("
                    + "host" + "== ?)",
                     new String[]{host}, null, null, null);
            if (c.moveToFirst()) {
                String username = c.getString(c.getColumnIndex("username"));
                String password = c.getString(c.getColumnIndex("password"));
                result = new String[]{username, password};
            }
        } catch (IllegalStateException e) {
            if (DebugLog.debugEnabled) {
                DebugLog.log("PrivateBrowsingDatabase", "getUsernamePassword" + e);
            }
        } finally {
            // The cursor is closed on every path, including an IllegalStateException, after which
            // null is returned.
            CursorUtils.closeQuietly(c);
        }

        return result;
    }

    /**
     * Deletes the username and password with the given host from the local database.
     * @param host
     * @return success or fail
     */
    public boolean deleteCredentials(String host) {
        if (host == null) {
            return false;
        }
        if (!waitForInit()) {
            return false;
        }
        // Removes every username stored for the host and returns true whether or not any row
        // matched.
        database.delete(TABLE_NAMES[0], "(" + "host" + "== ?)",new String[]{host});
        return true;
    }
    public boolean clearCredentials() {
        if (!waitForInit()) {
            return false;
        }
        try {
                // A null where clause deletes every row of the password table, while ignored hosts
                // are kept. Any exception is logged and the method still returns true.
                database.delete(TABLE_NAMES[0], null, null);
        } catch (Exception e) {
            DebugLog.log("PrivateBrowsingDatabase", "delete password table encounter e:" + e.toString());
        }
        return true;
    }
    /**
     * check if there's a host in ignored-table
     * @param host
     * @return isExist
     */
    public boolean isIgnored(String host) {
        if (host == null) {
            return false;
        }
        if (!waitForInit()) {
            return false;
        }
        String[] projection = new String[] {
                "host",
            };
        Cursor c = null;
        try {
            c = database.query(TABLE_NAMES[1], projection, "("
                    + "host" + "== ?)",
                     new String[]{host}, null, null, null);
            // Any row with this host counts as ignored. An IllegalStateException falls through to
            // false.
            if (c.moveToFirst()) {
                return true;
            }else  {
                return false;
            }
        } catch (IllegalStateException e) {
            if (DebugLog.debugEnabled) {
                DebugLog.log("PrivateBrowsingDatabase", "getUsernamePassword" + e);
            }
        } finally {
            CursorUtils.closeQuietly(c);
        }
        return false;
    }

}
