/*
 * Stores custom ad-block rules in one SQLite table, keyed by top domain, with a comma-joined rule
 * string and a running blocked-element count per row. Callers get a process-wide instance through
 * getInstance, which builds the helper from the browser's application context. All methods share
 * one database handle. If opening it fails, the handle stays null and each later call retries; if
 * it still cannot be opened, the call does nothing or returns null. The write methods addRule,
 * increaseBlockCount and removeRule run under dbLock, so their read-then-update steps do not
 * interleave.
 */
package ks.cm.antivirus.privatebrowsing.customadblock;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.util.log.Logger;

import java.util.ArrayList;

public class AdBlockDatabase extends SQLiteOpenHelper {

    /**
     * The constructor opens this shared handle, and each method reopens it when it is null: write
     * paths open it writable, read paths readable.
     */
    private SQLiteDatabase database = null;

    /**
     * volatile so that the unsynchronized first read in getInstance sees a fully constructed
     * helper published by another thread.
     */
    private static volatile AdBlockDatabase instance = null;
    private static final Object instanceLock = new Object();
    /**
     * Guards the query-then-update sequences; getRule and getAllRules read without taking it.
     */
    private final Object dbLock = new Object();

    private AdBlockDatabase(final Context context) {
        // Uses a fixed database file name at schema version 1; raising the version sends existing
        // installs through onUpgrade.
        super(context, "CustomAdBlock.db", null, 1);
        try {
            // Opens the database eagerly so onCreate runs at construction; a failure is swallowed
            // and left for the methods to retry.
            database = getWritableDatabase();
        } catch (Exception e) {
            database = null;
        }
    }

    public static AdBlockDatabase getInstance() {
        AdBlockDatabase ins = instance;
        // The context is fetched on every call but used only when the first instance is created.
        Context context = BrowserEngine.getAppContext();
        if (ins == null) {
            // Double-checked locking: the second read under instanceLock stops two threads that
            // both saw null from each creating a helper.
            synchronized (instanceLock) {
                ins = instance;
                if (ins == null) {
                    ins = new AdBlockDatabase(context);
                    instance = ins;
                }
            }
        }
        return ins;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // top_domain has no uniqueness constraint; one row per domain holds only because addRule
        // updates an existing row instead of inserting.
        String createTable = "CREATE TABLE IF NOT EXISTS rules("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "top_domain TEXT,"
                + "rule TEXT,"
                + "blocked_count INTEGER)";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs the create statement; because of IF NOT EXISTS, an existing table and its rows
        // are kept as they are.
        onCreate(db);
    }

    /**
     * Appends a rule to the domain's comma-joined rule string, or inserts a new row with a zero
     * count when the domain has no row yet. Failures are logged and never thrown to the caller.
     */
    public void addRule(String topDomain, String rule) {
        synchronized (dbLock) {
            if (database == null) {
                try {
                    database = getWritableDatabase();
                } catch (Exception e) {
                    database = null;
                }
            }
            if (database != null) {
                // Only the first matching row is read.
                Cursor cursor = database.query("rules", new String[] {"rule"}, "top_domain = ?",
                        new String[] {topDomain}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        int ruleColumnIndex = cursor.getColumnIndex("rule");
                        if (ruleColumnIndex != -1) {
                            String originRules = cursor.getString(ruleColumnIndex);
                            // This is a substring test: a rule already contained anywhere in the
                            // stored string, even inside a longer rule, is not appended again.
                            if (originRules.contains(rule)) {
                                return;
                            }
                            // For example, stored "a" plus rule "b" becomes "a,b"; adding "a"
                            // again returns at the check above.
                            String newRules = originRules + "," + rule;
                            ContentValues values = new ContentValues();
                            values.put("rule", newRules);
                            int rowsAffected = database.update("rules", values, "top_domain = ?",
                                    new String[] {topDomain});
                            if (rowsAffected == 0) {
                                Logger.debug("CustomAdBlockDataBaseHelper", "update rule fail : topDomain "
                                        + topDomain + " rule " + rule);
                            }
                        } else {
                            Logger.debug("CustomAdBlockDataBaseHelper",
                                    "update rule fail : topDomain " + topDomain + " rule " + rule);
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                    } else {
                        // For the first rule of a domain, the string is stored as is, with no
                        // leading comma.
                        ContentValues values = new ContentValues();
                        values.put("top_domain", topDomain);
                        values.put("rule", rule);
                        values.put("blocked_count", 0);
                        long rowId = database.insert("rules", null, values);
                        if (rowId == -1) {
                            Logger.debug("CustomAdBlockDataBaseHelper", "insert rule fail : topDomain "
                                    + topDomain + " rule " + rule);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("CustomAdBlockDataBaseHelper", "insert rule fail : topDomain " +
                            topDomain + " rule " + rule);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Adds increment to the domain's stored blocked_count by reading the current value and writing
     * the sum back, all under dbLock.
     */
    public void increaseBlockCount(String topDomain, int increment) {
        synchronized (dbLock) {
            if (database == null) {
                try {
                    database = getWritableDatabase();
                } catch (Exception e) {
                    database = null;
                }
            }
            if (database != null) {
                Cursor cursor = database.query("rules", new String[] {"blocked_count"},
                        "top_domain = ?", new String[] {topDomain}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        int blockCountColumnIndex = cursor.getColumnIndex("blocked_count");
                        if (blockCountColumnIndex != -1) {
                            int count = cursor.getInt(blockCountColumnIndex);
                            ContentValues values = new ContentValues();
                            // For example, a stored count of 3 with an increment of 2 writes 5.
                            values.put("blocked_count", count + increment);
                            int rowsAffected = database.update("rules", values, "top_domain = ?",
                                    new String[] {topDomain});
                            if (rowsAffected == 0) {
                                Logger.debug("CustomAdBlockDataBaseHelper", "increaseBlockCount fail : topDomain "
                                        + topDomain + " count " + increment);
                            }
                        } else {
                            Logger.debug("CustomAdBlockDataBaseHelper", "increaseBlockCount fail : topDomain "
                                    + topDomain + " count " + increment);
                        }
                    } else {
                        // A domain with no row is only logged and no row is created, so counts
                        // build up only for domains that already have a rule.
                        Logger.debug("CustomAdBlockDataBaseHelper", "increaseBlockCount fail : topDomain " +
                                topDomain + " count " + increment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.debug("CustomAdBlockDataBaseHelper",
                            "increaseBlockCount fail : topDomain " + topDomain + " count " + increment);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }

    /**
     * Returns the rule string of the first row for topDomain, or null when there is no row, the
     * database cannot be opened, or the query fails.
     */
    public String getRule(String topDomain) {
        String rule = null;
        if (database == null) {
            try {
                database = getReadableDatabase();
            } catch (Exception e) {
                database = null;
            }
        }
        if (database != null) {
            Cursor cursor = database.query("rules", new String[] {"rule"}, "top_domain = ?",
                    new String[] {topDomain}, null, null, null);
            try {
                if (cursor.moveToFirst()) {
                    int ruleColumnIndex = cursor.getColumnIndex("rule");
                    if (ruleColumnIndex != -1) {
                        rule = cursor.getString(ruleColumnIndex);
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rule;
    }

    /**
     * Builds a DomainRule for every row in the table. Returns an empty list when the table has no
     * rows, and null when the database cannot be opened or reading any row throws, so callers must
     * handle both cases.
     */
    public ArrayList<DomainRule> getAllRules() {
        ArrayList<DomainRule> domainRuleList = null;
        if (database == null) {
            try {
                database = getReadableDatabase();
            } catch (Exception e) {
                database = null;
            }
        }
        if (database != null) {
            String selectQuery = "SELECT  * FROM rules";

            Cursor cursor = database.rawQuery(selectQuery, null);
            domainRuleList = new ArrayList<>(10);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        // Columns are looked up by name on each row rather than by position.
                        String topDomain = cursor.getString(cursor.getColumnIndex("top_domain"));
                        String rule = cursor.getString(cursor.getColumnIndex("rule"));
                        int count = cursor.getInt(cursor.getColumnIndex("blocked_count"));

                        domainRuleList.add(new DomainRule(topDomain, rule, count));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
                domainRuleList = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return domainRuleList;
    }

    /**
     * Deletes every row for topDomain, removing its rules and its count together; a domain with no
     * row is left as a no-op.
     */
    public void removeRule(String topDomain) {
        synchronized (dbLock) {
            if (database == null) {
                try {
                    database = getWritableDatabase();
                } catch (Exception e) {
                    database = null;
                }
            }
            if (database != null) {
                database.delete("rules", "top_domain = ?", new String[] {topDomain});
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            if (database != null) {
                database.close();
            }
        } finally {
            super.finalize();
        }
    }
}
