/*
 * Keeps a persistent list of host strings in one SQLite table named whitelist, through a single
 * shared helper instance. getInstance creates that instance lazily with double-checked locking on
 * a volatile field. Each accessor reopens mDatabase when it is null and quietly does nothing if
 * the database still cannot be opened. addHost and removeHost serialize on databaseLock, while
 * getHosts takes no lock.
 */
package ks.cm.antivirus.privatebrowsing.adblock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class WhiteListDatabase extends SQLiteOpenHelper {

    private static final String TAG = WhiteListDatabase.class.getSimpleName();
    private static volatile WhiteListDatabase instance;
    private static final Object instanceLock = new Object();
    private SQLiteDatabase mDatabase = null;
    private final Object databaseLock = new Object();

    private WhiteListDatabase(Context ctx) {
        super(ctx, "AdblockWhiteList.db", null, 1);

        // If opening fails here, mDatabase stays null and each accessor tries to open it again on
        // its next call.
        try {
            mDatabase = this.getWritableDatabase();
        } catch (Exception ex) {
            mDatabase = null;
        }
    }

    public static WhiteListDatabase getInstance() {
        WhiteListDatabase helper = instance;
        // The context is looked up on every call, even when the instance already exists, but it is
        // only used to build the first helper.
        final Context context = (BrowserActivity.getInstance().getController() != null)
                ? BrowserActivity.getInstance().getController().getContext()
                : BrowserActivity.getInstance().getApplicationContext();

        if (helper == null) {
            synchronized (instanceLock) {
                // The field is read again inside the lock, so two threads that both saw null do
                // not each create a helper.
                helper = instance;
                if (helper == null) {
                    helper = new WhiteListDatabase(context);
                    instance = helper;
                }
            }
        }

        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS whitelist(_id INTEGER PRIMARY KEY AUTOINCREMENT,host TEXT)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading only reruns CREATE TABLE IF NOT EXISTS, so existing rows are kept and the
        // schema is left unchanged.
        onCreate(db);
    }

    public void addHost(String host) {
        synchronized (databaseLock) {
            // database is closed somehow not likely.
            if (mDatabase == null) {
                try {
                    mDatabase = this.getWritableDatabase();
                } catch (Exception ex) {
                    mDatabase = null;
                }
            }

            if (mDatabase == null) {
                return;
            }

            Cursor c = null;
            try {
                c = mDatabase.query("whitelist",
                        new String[]{"host"},
                        "host = ?",
                        new String[]{host},
                        null,
                        null,
                        null);
                // An empty cursor means no row holds this host, so the insert happens only then.
                // For example, adding "a.com" twice stores one row.
                if (!c.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put("host", host);
                    // insert returns -1 on failure; that case is only logged, and the caller gets
                    // no error.
                    if (mDatabase.insert("whitelist", null, values) == -1) {
                        Logger.debug(TAG, "insert host fail : host " + host);
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    public List<String> getHosts() {
        List<String> hostList = null;

        // database is closed somehow not likely.
        if (mDatabase == null) {
            try {
                mDatabase = this.getReadableDatabase();
            } catch (Exception ex) {
                mDatabase = null;
            }
        }

        if (mDatabase != null) {
            hostList = new ArrayList<String>(10);
            Cursor c = null;
            try {
                c = mDatabase.rawQuery("SELECT * FROM whitelist", null);
                // An empty table yields an empty list; null is returned only when no database
                // could be opened.
                if (!c.moveToFirst()) {
                    return hostList;
                }
                do {
                    // The column index is looked up by name, because SELECT * also returns the _id
                    // column.
                    String host = c.getString(c.getColumnIndex("host"));
                    hostList.add(host);
                } while (c.moveToNext());
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return hostList;
    }

    public void removeHost(String host) {
        synchronized (databaseLock) {
            // database is closed somehow not likely.
            if (mDatabase == null) {
                try {
                    mDatabase = this.getWritableDatabase();
                } catch (Exception ex) {
                    mDatabase = null;
                }
            }

            if (mDatabase == null) {
                return;
            }
            // Deletes every row whose host matches; nothing happens when there is no such row.
            mDatabase.delete("whitelist", "host = ?", new String[]{host});
        }
    }
}
