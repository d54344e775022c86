/*
 * Reads and writes extension records through CMBExtContentProvides with a ContentResolver client
 * rather than opening the database directly. Every public operation follows the same order:
 * prepareProvider, acquireClient for a fresh client, the provider call, then cursor close and
 * releaseClient in a finally block. readExtension turns cursor rows into ExtensionInfo objects and
 * reads whichever columns the cursor carries. Failures are printed and turned into neutral
 * results: 0, null or an empty list.
 */
package com.drarivik.browser.ext.data.db;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;

import com.alterel.security.util.Singleton;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.impl.ExtensionInfo;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayList;

/**
 * 用于提供扩展信息的访问方法
 */
public class CMBExtDao implements ICMBExtDao {
    /**
     * getInstance is synchronized, so callers never reach SINGLETON.get() at the same time.
     */
    private static final Singleton<CMBExtDao> SINGLETON = new Singleton<CMBExtDao>() {
        @Override
        protected CMBExtDao create() {
            return newInstance();
        }

        protected CMBExtDao newInstance() {
            return new CMBExtDao();
        }
    };

    public static synchronized CMBExtDao getInstance() {
        return SINGLETON.get();
    }

    /**
     * initialized and lock let prepareProvider do its one-time work a single time per instance,
     * even with several threads.
     */
    private boolean initialized = false;
    private Object lock = new Object();

    /**
     * Overwrites every row whose id column equals the extension's id with all eleven fields and
     * returns the provider's count of changed rows. It returns 0 for null info, when no client is
     * available, or when the call throws. It never inserts, so an unknown id changes nothing.
     */
    public int updateExtension(final ICMBExtension info) {
        int ret = 0;
        if (info != null) {
            final ContentValues values = new ContentValues(8);
            values.put("id", info.getId());
            values.put("ext_ver", info.getVersion());
            values.put("min_cmb_ver", info.getMinVersion());
            values.put("pkg", info.getPackageName().toString());
            values.put("thumb_url", info.getThumbUrl().toString());
            values.put("name", info.getName());
            values.put("desc", info.getDesc());
            values.put("menu_thumb_url", info.getMenuThumbUrl());
            values.put("mcc_blacklist", info.getMccBlacklist().toString());
            values.put("min_sdk", info.getMinSdk());
            values.put("status", info.getType());
            // The match uses the extension's own id column, not the _id row key the provider
            // assigns.
            final String where = "id = ? ";
            final String[] selectionArgs = new String[] {
                String.valueOf(info.getId())
            };
            final Uri uri = CMBExtContentProvides.CONTENT_URI;
            prepareProvider(uri);
            final ContentProviderClient client = acquireClient(uri);
            if (client != null) {
                try {
                    ret = client.update(CMBExtContentProvides.CONTENT_URI, values, where, selectionArgs);
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    releaseClient(client);
                }
            }
        }
        return ret;
    }

    /**
     * Adds a new row with the same eleven fields as updateExtension and discards the result URI.
     * The schema makes only _id unique, so inserting an id that is already stored leaves two rows
     * with that id.
     */
    public void insertExtension(final ICMBExtension info) {
        if (info != null) {
            final ContentValues values = new ContentValues(8);
            values.put("id", info.getId());
            values.put("ext_ver", info.getVersion());
            values.put("min_cmb_ver", info.getMinVersion());
            values.put("pkg", info.getPackageName().toString());
            values.put("thumb_url", info.getThumbUrl().toString());
            values.put("name", info.getName());
            values.put("desc", info.getDesc());
            values.put("menu_thumb_url", info.getMenuThumbUrl());
            values.put("mcc_blacklist", info.getMccBlacklist().toString());
            values.put("min_sdk", info.getMinSdk());
            values.put("status", info.getType());
            final Uri uri = CMBExtContentProvides.CONTENT_URI;
            prepareProvider(uri);
            final ContentProviderClient client = acquireClient(uri);
            if (client != null) {
                try {
                    BrowserLog.debug("CMBExtDao", "db insert: " + values.toString());
                    client.insert(CMBExtContentProvides.CONTENT_URI, values);
                } catch (final RemoteException e) {
                    e.printStackTrace();
                } finally {
                    releaseClient(client);
                }
            }
        }
    }

    private void releaseClient(ContentProviderClient client) {
        client.release();
    }

    /**
     * Returns every stored extension ordered by id from highest to lowest, using the full COLUMNS
     * projection. The list is empty, never null, when nothing is stored or the query fails.
     */
    public ArrayList<ICMBExtension> getAllExtensions() {
        BrowserLog.debug("CMBExtDao", "fetch All Extension Id - extId");
        Cursor cursor = null;
        final Uri uri = CMBExtContentProvides.CONTENT_URI;
        prepareProvider(uri);
        final ContentProviderClient client = acquireClient(uri);
        final ArrayList<ICMBExtension> resultList = new ArrayList<ICMBExtension>();
        if (client != null) {
            try {
                final String order = "id DESC";
                cursor = client.query(CMBExtContentProvides.CONTENT_URI, CMBExtContentProvides.COLUMNS, null, null, order);
                // moveToFirst returns false on an empty cursor, so the loop runs only when there
                // is a first row; it then reads each row until the cursor passes the last one.
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    while (!cursor.isAfterLast()) {
                        final ICMBExtension info = readExtension(cursor);
                        resultList.add(info);
                        cursor.moveToNext();
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseClient(client);
            }
        }
        return resultList;
    }

    /**
     * Returns the first row whose id column equals id, or null when id is zero or negative,
     * nothing matches, or the query fails. No sort order is given, so if duplicate ids exist,
     * which one comes back is up to SQLite.
     */
    public ICMBExtension getExtensionById(final int id) {
        ICMBExtension info = null;
        Cursor cursor = null;
        if (id > 0) {
            BrowserLog.debug("CMBExtDao", "fetch Extension Id - " + id);
            final String selection = "id = ? ";
            final String[] selectionArgs = new String[] {
                String.valueOf(id)
            };
            final Uri uri = CMBExtContentProvides.CONTENT_URI;
            prepareProvider(uri);
            final ContentProviderClient client = acquireClient(uri);
            if (client != null) {
                try {
                    // A null projection selects all columns, so readExtension fills every field it
                    // knows.
                    cursor = client.query(CMBExtContentProvides.CONTENT_URI, null, selection, selectionArgs, null);
                    if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                        info = readExtension(cursor);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    releaseClient(client);
                }
            }
            BrowserLog.debug("CMBExtDao", "fetch Extension - " + info);
        }
        return info;
    }

    /**
     * Looks up the first row whose pkg equals the given string, with the same null results as
     * getExtensionById; unlike it, the argument is not checked before querying.
     */
    public ICMBExtension getExtensionByPkg(final String pkg) {
        BrowserLog.debug("CMBExtDao", "fetch Extension pkg - " + pkg);
        ICMBExtension info = null;
        Cursor cursor = null;
        final String where = "pkg = ? ";
        final String[] selectionArgs = new String[] {
            pkg
        };
        final Uri uri = CMBExtContentProvides.CONTENT_URI;
        prepareProvider(uri);
        final ContentProviderClient client = acquireClient(uri);
        if (client != null) {
            try {
                cursor = client.query(CMBExtContentProvides.CONTENT_URI, null, where, selectionArgs, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    info = readExtension(cursor);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseClient(client);
            }
        }
        BrowserLog.debug("CMBExtDao", "fetch Extension - " + info);
        return info;
    }

    /**
     * 返回扩展数目
     * 
     * @return 扩展数目
     */
    public int getExtensionCount() {
        int count = 0;
        // This projection entry goes straight into the SELECT list built by the provider's
        // SQLiteQueryBuilder. The query therefore yields one row whose first column is the table's
        // row count; with three rows stored the method returns 3.
        final String sql = "count(*) AS count";
        Cursor cursor = null;
        final Uri uri = CMBExtContentProvides.CONTENT_URI;
        prepareProvider(uri);
        final ContentProviderClient client = acquireClient(uri);
        if (client != null) {
            try {
                cursor = client.query(CMBExtContentProvides.CONTENT_URI, new String[] {
                    sql
                }, null, null, null);
                if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                    count = cursor.getInt(0);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                releaseClient(client);
            }
        }
        BrowserLog.debug("CMBExtDao", "get Content count - " + count);
        return count;
    }

    // --------------------------------------------------------------
    // db to object
    // --------------------------------------------------------------

    protected ICMBExtension readExtension(final Cursor cursor) {
        // The object is created before the cursor is checked, so a null cursor yields an
        // ExtensionInfo with only its default values.
        final ICMBExtension info = new ExtensionInfo();
        if (cursor != null) {
            try {
                // Each field is read only when the cursor has that column, so a cursor from a
                // narrower projection is read without an exception and absent fields keep
                // ExtensionInfo's defaults.
                if (cursor.getColumnIndex("id") != -1) {
                    info.setId(cursor.getInt(cursor.getColumnIndexOrThrow("id")));
                }
                if (cursor.getColumnIndex("ext_ver") != -1) {
                    info.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("ext_ver")));
                }
                if (cursor.getColumnIndex("min_cmb_ver") != -1) {
                    info.setMinVersion(cursor.getString(cursor.getColumnIndexOrThrow("min_cmb_ver")));
                }
                if (cursor.getColumnIndex("pkg") != -1) {
                    info.setPackageName(cursor.getString(cursor.getColumnIndexOrThrow("pkg")));
                }
                if (cursor.getColumnIndex("thumb_url") != -1) {
                    info.setThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow("thumb_url")));
                }
                if (cursor.getColumnIndex("name") != -1) {
                    info.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
                }
                if (cursor.getColumnIndex("desc") != -1) {
                    info.setDesc(cursor.getString(cursor.getColumnIndexOrThrow("desc")));
                }
                if (cursor.getColumnIndex("menu_thumb_url") != -1) {
                    info.setMenuThumbUrl(cursor.getString(cursor.getColumnIndexOrThrow("menu_thumb_url")));
                }
                if (cursor.getColumnIndex("mcc_blacklist") != -1) {
                    info.setMccBlacklist(cursor.getString(cursor.getColumnIndexOrThrow("mcc_blacklist")));
                }
                if (cursor.getColumnIndex("min_sdk") != -1) {
                    // min_sdk is stored and read as text, while status is read as an integer into
                    // the type field.
                    info.setMinSdk(cursor.getString(cursor.getColumnIndexOrThrow("min_sdk")));
                }
                if (cursor.getColumnIndex("status") != -1) {
                    info.setType(cursor.getInt(cursor.getColumnIndexOrThrow("status")));
                }
            } catch (OutOfMemoryError error) {
                BrowserLog.debug("CMBExtDao", error.getLocalizedMessage());
            }
        }
        return info;
    }

    /**
     * Returns null instead of throwing when the provider can't be reached, and each caller skips
     * its work on null. From API 16 it asks for an unstable client, with which a crash of the
     * provider's process surfaces as an exception on the call instead of taking the calling
     * process down.
     */
    @SuppressLint("NewApi")
    public ContentProviderClient acquireClient(final Uri uri) {
        ContentProviderClient client = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                client = KApplication.getInstance().getContentResolver().acquireUnstableContentProviderClient(uri);
            } catch (final Exception e) {
                client = null;
            }
        } else {
            try {
                client = KApplication.getInstance().getContentResolver().acquireContentProviderClient(uri);
            } catch (final Exception e) {
                client = null;
            }
        }
        return client;
    }

    // On API 16-18 the provider is acquired once and kept, before any unstable client is used
    @SuppressLint("NewApi")
    private void prepareProvider(final Uri uri) {
        // initialized is set before the acquire, so the work runs on the first call only, even if
        // that acquire fails. The client acquired on API 16-18 is never released by this class.
        synchronized (lock) {
            if (!initialized) {
                initialized = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    KApplication.getInstance().getContentResolver().acquireContentProviderClient(uri);
                }
            }
        }
    }
}
