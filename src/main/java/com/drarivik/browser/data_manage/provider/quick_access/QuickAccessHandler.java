/*
 * Stores home-screen shortcuts as rows of one SQLite table, converting between HomeShortcut
 * objects and rows through toContentValues and fromCursor. Each insert, update and delete method
 * calls reset() first, and so do getByType and listByType. queryItems can instead serve the
 * inherited cached list from getValue, and it stores a full list back with setValue. Multi-step
 * changes run inside one transaction that is committed by setTransactionSuccessful and closed in
 * finally by endTransaction, so an exception rolls every step back. Rows can be soft-deleted
 * through is_delete_flag, and failures are logged and reported as -1, null or an empty list rather
 * than thrown.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.drarivik.browser.data_manage.manager.db_manager.DbBackendBase;
import com.drarivik.browser.data_manage.provider.recommend.RecommandUtil;
import com.drarivik.browser.home.data.HomeShortcut;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.CursorUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickAccessHandler extends DbBackendBase<List<HomeShortcut>> {
    private static final String TAG = "QuickAccessHandler";

    /**
     * Public and non-final, and every statement in this class concatenates this name into its SQL,
     * so changing it after onCreate points all of them at a different table.
     */
    public String tableName = "quick_access";
    /**
     * One list reused by queryItems for its filtered cached result; each such call clears and
     * refills it, so a list returned earlier changes under its holder on the next call.
     */
    private List<HomeShortcut> visibleCache = new ArrayList<>();

    /**
     * The statement is built from tableName, and "if not exists" makes it a no-op when the table
     * is already there. Flags are stored as INTEGER 0/1, colors as INTEGER and the icon as an
     * encoded BLOB. _id is AUTOINCREMENT, so SQLite never reuses the id of a deleted row.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        BrowserLog.info(TAG, "Create db!");
        StringBuilder sb = new StringBuilder("CREATE TABLE if not exists ");
        sb.append(tableName).append(" ( ");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sb.append("url TEXT, ");
        sb.append("serial_number TEXT, ");
        sb.append("title TEXT, ");
        sb.append("title_color INTEGER, ");
        sb.append("background_color INTEGER, ");
        sb.append("foreground_color INTEGER, ");
        sb.append("icon_url TEXT, ");
        sb.append("type TEXT, ");
        sb.append("priority INTEGER default 0, ");
        sb.append("is_deleteable INTEGER default 1, ");
        sb.append("is_editable INTEGER default 0, ");
        sb.append("is_edited INTEGER default 0, ");
        sb.append("is_preset INTEGER default 0, ");
        sb.append("is_delete_flag INTEGER default 0, ");
        sb.append("visit_count INTEGER default 0, ");
        sb.append("bitmap BLOB DEFAULT NULL");
        sb.append(" );");
        db.execSQL(sb.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BrowserLog.info(TAG, "onUpgrade , old ver : " + oldVersion + ", new ver : " + newVersion);
        // onCreate is not rerun on upgrade, so a table created by an older version keeps its
        // columns.
        migrate(db, oldVersion, newVersion);
    }

    public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BrowserLog.warn(TAG, "onDowngrade , clean db, old ver : " + oldVersion + ", new ver : " + newVersion);
        // Because onCreate uses "if not exists", this keeps an existing table and its rows as they
        // are; only a missing table gets created.
        this.onCreate(db);
    }

    /**
     * Rewrites the table from items while keeping rows already soft-deleted. Returns the id of the
     * last row inserted, 0 if nothing was inserted, or -1 after an exception, in which case the
     * old rows stay. Example: 2 flagged rows plus 3 items, one of them removed, give 4 rows, with
     * the flagged ones first and holding the lower ids.
     */
    public long replaceKeepingDeleted(List<HomeShortcut> items) {
        assertMainThread();
        reset();
        Cursor c = null;
        SQLiteDatabase db = null;
        long rowId = 0;
        try {
            db = getWritableDb();
            db.beginTransaction();
            // Flagged rows must be read before the delete below wipes the table.
            c = db.rawQuery("select * from " + tableName + " where is_delete_flag=1", null);
            List<HomeShortcut> deletedItem = new ArrayList<>();
            if (c != null) {
                while (c.moveToNext()) {
                    deletedItem.add(fromCursor(c));
                }
            }
            db.delete(tableName, null, null);

            for (int i = 0; i < deletedItem.size(); i++) {
                // toContentValues has no _id, so each kept row gets a new id, and its icon passes
                // through decoding and re-encoding.
                ContentValues cv = toContentValues(deletedItem.get(i));
                rowId = db.insert(tableName, null, cv);
            }
            for (int i = 0; i < items.size(); i++) {
                HomeShortcut item = items.get(i);
                // Removed items are dropped rather than stored with the flag, so only rows flagged
                // before this call stay soft-deleted.
                if(!item.removed) {
                    ContentValues cv = toContentValues(item);
                    rowId = db.insert(tableName, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            rowId = -1;
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            logError(tableName, e);
        } finally {
            CursorUtils.closeCursor(c);
            if (db != null) {
                // If setTransactionSuccessful has not run, this rolls back the delete and all the
                // inserts.
                db.endTransaction();
            }
        }
        return rowId;
    }

    /**
     * Replaces all rows with the items whose url is not in RecommandUtil.BLOCKED_URLS. Unlike
     * replaceKeepingDeleted, removed items are stored with is_delete_flag 1 and rows flagged
     * before the call are dropped. Returns the last inserted id, 0 for an empty or fully blocked
     * list, or -1 after an exception, with all changes rolled back.
     */
    public long replaceExcludingRecommend(List<HomeShortcut> items) {
        assertMainThread();
        reset();
        SQLiteDatabase db = null;
        long rowId = 0;
        try {
            db = getWritableDb();
            db.beginTransaction();
            db.delete(tableName, null, null);
            for (int i = 0; i < items.size(); i++) {
                HomeShortcut item = items.get(i);
                if(!RecommandUtil.BLOCKED_URLS.contains(item.url)) {
                    ContentValues cv = toContentValues(item);
                    rowId = db.insert(tableName, null, cv);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            rowId = -1;
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            logError(tableName, e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
        }
        return rowId;
    }

    /**
     * Replaces the first row whose type matches with a row built from cut, keeping that row's _id.
     * Returns that id, or -1 when no row has the type, in which case nothing is written.
     */
    public long updateByType(String type, HomeShortcut cut) {
        assertMainThread();
        reset();
        Cursor c = null;
        SQLiteDatabase db = null;
        long rowId = -1;
        try {
            db = getWritableDb();
            db.beginTransaction();
            BrowserLog.debug(TAG, "[insert] info = " + cut.title);
            c = db.rawQuery("SELECT _id FROM " + tableName
                            + " WHERE type=?",
                    new String[] {type});
            int id = -1;
            if (c != null && c.moveToFirst()) {
                // When no row matches, id keeps -1 as the not-found marker.
                id = c.getInt(c.getColumnIndex("_id"));
                BrowserLog.debug(TAG, "[insert] query = " + id);
            } else {
                BrowserLog.debug(TAG, "[insert] query failed");
            }
            if (id != -1) {
                // The row is deleted and inserted rather than updated, so columns not put below
                // fall back to their table defaults. For example, visit_count 7 becomes 0,
                // priority and the is_* flags other than is_delete_flag reset, and title_color,
                // foreground_color and serial_number become NULL.
                db.delete(tableName, "_id=?", new String[] {"" + id});

                ContentValues cv = new ContentValues();
                // Putting the old id back keeps the row's identity; the type stored comes from
                // cut.type, not from the type argument.
                cv.put("_id", id);
                cv.put("title", cut.title);
                cv.put("url", cut.url);
                cv.put("background_color", cut.bgColor);
                cv.put("icon_url", cut.iconUrl);
                cv.put("type", cut.type);
                cv.put("is_delete_flag", cut.removed);
                // Without an icon the bitmap column stays NULL, so any image stored before is
                // gone.
                if (cut.icon != null) {
                    cv.put("bitmap", bitmapToBytes(cut.icon));
                }

                rowId = db.insert(tableName, null, cv);
            }
            BrowserLog.debug(TAG, "[insert] insert row = " + rowId);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            logError(tableName, e);
        } finally {
            CursorUtils.closeCursor(c);
            if (db != null) {
                db.endTransaction();
            }
        }
        return rowId;
    }

    /**
     * Returns the first row with the given type, or null when none matches or the query throws.
     */
    public HomeShortcut getByType(String type) {
        assertMainThread();
        reset();
        Cursor c = null;
        HomeShortcut shortcut = null;
        try {
            SQLiteDatabase db = getReadableDb();
            c = db.rawQuery("SELECT * FROM " + tableName + " WHERE type"
                    + "=?", new String[] {type});
            if (c != null && c.moveToFirst()) {
                shortcut = fromCursor(c);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            logError(tableName, e);
        } finally {
            CursorUtils.closeCursor(c);
        }

        return shortcut;
    }

    /**
     * Returns every row of the type, soft-deleted ones included; the list is empty when none match
     * or an exception occurs.
     */
    public List<HomeShortcut> listByType(String type) {
        assertMainThread();
        reset();
        Cursor c = null;
        List<HomeShortcut> list = new ArrayList<>();
        try {
            SQLiteDatabase db = getReadableDb();
            c = db.rawQuery("SELECT * FROM " + tableName + " WHERE type"
                    + "=?", new String[] {type});

            int count = c.getCount();
            // The early return still runs finally, so the cursor is closed.
            if (count == 0)
                return list;

            // The loop is bounded by getCount rather than by moveToNext, so exactly count rows are
            // read.
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                list.add(fromCursor(c));
                c.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            logError(tableName, e);
        } finally {
            CursorUtils.closeCursor(c);
        }

        return list;
    }

    /**
     * Reads through the cache when one is loaded; see queryItems.
     */
    public List<HomeShortcut> queryAll(boolean includeDeleted) {
        return queryItems(true, includeDeleted);
    }

    /**
     * Returns shortcuts either from the inherited cached list or from the table; on the table
     * path, rows whose url is in RecommandUtil.BLOCKED_URLS are skipped. Returns null if the query
     * throws or yields no cursor. Unlike the other accessors, this does not call reset().
     */
    public List<HomeShortcut> queryItems(boolean fromCache, boolean includeDeleted) {
        assertMainThread();
        List<HomeShortcut> result = null;
        if (fromCache && isLoaded()) {
            result = getValue();
            // The cached list keeps soft-deleted entries, so the visible subset is filtered here
            // instead of being read from the table.
            if (!includeDeleted) {
                visibleCache.clear();
                for (int i = 0; i < result.size(); i++) {
                    if (!result.get(i).removed) {
                        visibleCache.add(result.get(i));
                    }
                }
                // Returns the shared visibleCache itself, not a copy; see that field.
                result = visibleCache;
            }
            return result;
        }

        Cursor c = null;
        try {
            SQLiteDatabase db = getReadableDb();
            if (includeDeleted) {
                c = db.rawQuery("select * from " + tableName, null);
            } else {
                c = db.rawQuery("select * from " + tableName + " where is_delete_flag=0", null);
            }
            if (c != null) {
                result = new ArrayList<>();
                while (c.moveToNext()) {
                    HomeShortcut entry = fromCursor(c);
                    // Blocked urls are skipped on read as well, so rows stored before their url
                    // was blocked do not reach callers of this path.
                    if (!RecommandUtil.BLOCKED_URLS.contains(entry.url)) {
                        result.add(entry);
                    }
                }
                // The cache holds the full list; a filtered read is not stored
                if (includeDeleted && !result.isEmpty()) {
                    setValue(result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            logError(tableName, e);
        } finally {
            CursorUtils.closeCursor(c);
        }
        return result;
    }

    /**
     * Sets icon_url and bitmap on every row with this url. Returns how many rows changed, 0 when
     * none match, or -1 on an exception. A single update statement runs without an explicit
     * transaction.
     */
    public long updateIconAndBitmap(String url, String icon, Bitmap bitmap) {
        assertMainThread();
        reset();
        long result = 0;
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues contentValues = new ContentValues();
            contentValues.put("icon_url", icon);
            contentValues.put("bitmap", bitmapToBytes(bitmap));
            result = db.update(tableName, contentValues, "url=?", new String[] { url });
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            result = -1;
        }
        return result;
    }

    /**
     * Writes the int from CommonUtils.parseColorOrDefault, with Color.BLUE passed as the default,
     * into background_color of each row with this url; returns the rows changed or -1.
     */
    public long updateBackgroundColor(String url, String color) {
        assertMainThread();
        reset();
        long result = 0;
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues contentValues = new ContentValues();
            contentValues.put("background_color", CommonUtils.parseColorOrDefault(color, Color.BLUE));
            result = db.update(tableName, contentValues, "url=?", new String[] { url });
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            result = -1;
        }
        return result;
    }

    /**
     * Replaces only the bitmap of rows with this url; returns the rows changed or -1 on an
     * exception.
     */
    public long updateBitmap(String url, Bitmap bitmap) {
        assertMainThread();
        reset();
        long result = 0;
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues contentValues = new ContentValues();
            contentValues.put("bitmap", bitmapToBytes(bitmap));
            result = db.update(tableName, contentValues, "url=?", new String[] { url });
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            logError(tableName, e);
            result = -1;
        }
        return result;
    }

    /**
     * Overwrites every mapped column of rows matching url with item, keeping their _id. The url
     * itself can change because item.url is written. bitmap stays as stored when item.icon is
     * null, since toContentValues then omits it. Returns the rows changed or -1.
     */
    public long updateByUrl(String url, HomeShortcut item) {
        assertMainThread();
        reset();
        long rows = 0;
        try {
            SQLiteDatabase db = getWritableDb();
            ContentValues cv = toContentValues(item);
            rows = db.update(tableName, cv, "url=?", new String[] { url });
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            logError(tableName, e);
            return -1;
        }
        return rows;
    }

    /**
     * Places shortcut before the "add" row, and nothing is inserted when no "add" row exists. A row
     * already stored under this url is acted on only when it is preset. A non-preset match changes
     * nothing and returns 0. Returns the "add" row's new id, 0 when nothing was inserted, or -1 on
     * an exception.
     */
    public long addOrRestore(HomeShortcut shortcut) {
        assertMainThread();
        reset();
        SQLiteDatabase db = null;
        Cursor c = null;
        Cursor d = null;
        long result = 0;
        try {
            db = getWritableDb();
            db.beginTransaction();
            // Only the first matching row is read, but the delete below removes every row with the
            // url.
            c = db.rawQuery("select * from " + tableName + " where url=" + quote(shortcut.url), null);
            if(c != null && c.moveToNext()) {
                HomeShortcut info = fromCursor(c);
                if(info.isDefault) {
                    // The stored preset row is reinserted, not the passed shortcut, with
                    // is_delete_flag cleared.
                    info.removed = false;
                    db.delete(tableName, "url=?", new String[] {info.url});
                    d = db.rawQuery("select * from "+tableName+" where type=" + quote("add"), null);
                    if(d != null && d.moveToNext()) {
                        HomeShortcut add = fromCursor(d);
                        // Every row typed "add" is removed and one is put back after the shortcut,
                        // so the add row gets the higher AUTOINCREMENT id.
                        db.delete(tableName, "type=?", new String[] {"add"});
                        db.insert(tableName, null, toContentValues(info));
                        // Only this second insert's id is returned; the result of the shortcut's
                        // insert is not checked.
                        result = db.insert(tableName, null, toContentValues(add));
                    }
                }
            } else {
                d = db.rawQuery("select * from " + tableName + " where type=" + quote("add"), null);
                if (d != null && d.moveToNext()) {
                    HomeShortcut add = fromCursor(d);
                    db.delete(tableName, "type=?", new String[]{"add"});
                    // Same move as the preset branch, but the passed shortcut is stored as given,
                    // including its removed flag.
                    db.insert(tableName, null, toContentValues(shortcut));
                    result = db.insert(tableName, null, toContentValues(add));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            result = -1;
            logError(tableName, e);
        } finally {
            CursorUtils.closeCursor(c);
            CursorUtils.closeCursor(d);
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Removes rows with this url. When soft is set and the first matching row is preset, all those
     * rows are only flagged with is_delete_flag 1, so replaceKeepingDeleted keeps them and
     * queryItems(false) hides them; otherwise they are deleted. Returns the rows affected, 0 when
     * no row has the url, or -1 on an exception.
     */
    public long deleteByUrl(String url, boolean soft) {
        assertMainThread();
        reset();
        long rows = 0;
        SQLiteDatabase db = null;
        Cursor query = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            query = db.rawQuery("select * from " + tableName + " where url=" + quote(url), null);
            if(query != null && query.moveToNext()) {
                HomeShortcut info = fromCursor(query);
                if(soft && info.isDefault) {
                    ContentValues values = new ContentValues();
                    values.put("is_delete_flag", 1);
                    rows = db.update(tableName, values, "url=?", new String[] {url});
                } else {
                    rows = db.delete(tableName, "url=?", new String[] {url});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            logError(tableName, e);
            rows = -1;
        } finally {
            CursorUtils.closeCursor(query);
            if (db != null) {
                db.endTransaction();
            }
        }
        return rows;
    }

    /**
     * Adds one to the visit_count of the first row with this url and writes that value to all rows
     * with the url, so a stored 4 becomes 5. The read and the write share one transaction. Returns
     * the rows updated, 0 when the url is absent, or -1 on an exception.
     */
    public long incrementVisitCount(String url) {
        assertMainThread();
        reset();
        long result = 0;
        Cursor query = null;
        SQLiteDatabase db = null;
        try {
            db = getWritableDb();
            db.beginTransaction();
            query = db.rawQuery("select * from "+tableName+" where url="+quote(url), null);
            if(query != null && query.moveToNext()) {
                long visitCount = query.getInt(query.getColumnIndex("visit_count")) + 1L;
                String[] whereArgs = new String[] {url};
                ContentValues values = new ContentValues();
                values.put("visit_count", visitCount);
                result = db.update(tableName, values, "url=?", whereArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            BrowserLog.error(TAG, e.toString());
            result = -1;
            logError(tableName, e);
        } finally {
            CursorUtils.closeCursor(query);
            if (db != null) {
                db.endTransaction();
            }
        }
        return result;
    }

    /**
     * Maps every stored column except _id and is_edited, so inserts get a fresh id and updates
     * keep the existing one. Boolean fields bind as 1 or 0, matching the == 1 tests in fromCursor.
     * bitmap is left out when icon is null, so an insert stores NULL and an update keeps the old
     * blob.
     */
    private ContentValues toContentValues(HomeShortcut item) {
        ContentValues cv = new ContentValues();
        cv.put("title", item.title);
        cv.put("url", item.url);
        cv.put("title_color", item.textColor);
        cv.put("background_color", item.bgColor);
        cv.put("foreground_color", item.foregroundColor);
        cv.put("icon_url", item.iconUrl);
        cv.put("type", item.type);
        cv.put("priority", item.priority);
        cv.put("is_deleteable", item.deletable);
        cv.put("is_editable", item.editable);
        cv.put("is_preset", item.isDefault);
        cv.put("serial_number", item.serialNumber);
        cv.put("is_delete_flag", item.removed);
        cv.put("visit_count", item.visitCount);
        if (item.icon != null) {
            cv.put("bitmap", bitmapToBytes(item.icon));
        }
        return cv;
    }

    /**
     * Reads by column name, so the cursor must come from a query that selects all these columns,
     * as the select * queries here do. _id is not read, so the object carries no row id. Any
     * stored flag value other than 1 reads as false.
     */
    private HomeShortcut fromCursor(Cursor cursor) {
        HomeShortcut info = new HomeShortcut();
        info.title = cursor.getString(cursor.getColumnIndex("title"));
        info.url = cursor.getString(cursor.getColumnIndex("url"));
        info.textColor = cursor.getInt(cursor.getColumnIndex("title_color"));
        info.bgColor = cursor.getInt(cursor.getColumnIndex("background_color"));
        info.foregroundColor = cursor.getInt(cursor.getColumnIndex("foreground_color"));
        info.iconUrl = cursor.getString(cursor.getColumnIndex("icon_url"));
        info.type = cursor.getString(cursor.getColumnIndex("type"));
        info.priority = cursor.getInt(cursor.getColumnIndex("priority"));
        info.deletable = cursor.getInt(cursor.getColumnIndex("is_deleteable")) == 1 ;
        info.editable = cursor.getInt(cursor.getColumnIndex("is_editable")) == 1 ;
        info.isDefault = cursor.getInt(cursor.getColumnIndex("is_preset")) == 1 ;
        info.serialNumber = cursor.getString(cursor.getColumnIndex("serial_number"));
        info.visitCount = cursor.getInt(cursor.getColumnIndex("visit_count"));
        info.removed = cursor.getInt(cursor.getColumnIndex("is_delete_flag")) == 1 ;
        byte[] bMapArray = cursor.getBlob(cursor.getColumnIndex("bitmap"));
        Bitmap bitmap = null;
        // A NULL blob, undecodable bytes (decodeByteArray then returns null) or an
        // OutOfMemoryError leave icon null. toContentValues then omits bitmap, so a row reinserted
        // from this object stores NULL.
        if (bMapArray != null) {
            try {
                bitmap = BitmapFactory.decodeByteArray(bMapArray, 0, bMapArray.length);
            } catch (OutOfMemoryError ignore) {

            }
        }
        info.icon = bitmap;
        return info;

    }
}
