/*
 * Wraps a url taken from a string or an intent into a lowercased host and a fixed url, and checks
 * whether it is empty, blocked or a hot site. The static half manages a SQLite database of hot
 * sites, held as one shared handle in HotSiteDb. On first open that database is copied from the
 * app assets, and it is decrypted before every open and encrypted again by reset. initData opens
 * it on a background thread and raises the initialized flag. updateData waits for that flag before
 * replacing the table from a JSON file, while searchSites and getIcon read the table. getDatabase,
 * initData and encryptDatabase all lock HotSiteDb.class, so a close and an open never overlap.
 */
package com.drarivik.browser.entity;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.SearchEngineRepository;
import com.drarivik.browser.model.impl.manager.UpdateManagerNew;
import com.drarivik.browser.utils.CodecUtils;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.browser.utils.NativeCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlData {

    /**
     * Keeps initData from starting a second thread. Only reset sets it back to false, so after
     * reset the next initData opens the database again.
     */
    static private boolean initStarted = false;


    public static void initialize() {
    }

    /**
     * Returns false unless the type is "hotsites" and the file has non-empty text. For that type
     * the call blocks until initData has finished, then replaces the table.
     */
    public static boolean updateData(String _typestr, String _filepath){
        return updater.update(_typestr, _filepath);
    }

    /**
     * Must be called before updateData can make progress, because the update polls the initialized
     * flag that only this thread raises.
     */
    public static void initData() {
        if(!initStarted){
            initStarted = true;
            (new Thread(new Runnable(){
                @Override
                public void run(){
                    synchronized(HotSiteDb.class){
                        try{
                            // getDatabase copies, decrypts and opens the file on this background
                            // thread, so callers of initData do not wait for the disk work.
                            SQLiteDatabase database = HotSiteDb.getDatabase();
                            if(database != null){
                                // Lowered while the open runs, so an update that arrives now keeps
                                // sleeping instead of using a half-ready handle.
                                HotSiteDb.setInitialized(false);
                                // An empty transaction that is begun and committed at once. A
                                // failure inside it lands in the catch below.
                                database.beginTransaction();
                                try {
                                    database.setTransactionSuccessful();
                                } finally {
                                    database.endTransaction();
                                }
                                HotSiteDb.setInitialized(true);
                            }
                        }catch(Exception e){
                        }
                        // Raised even when the open failed or threw. Without it,
                        // HotSitesUpdater.update would sleep in its 300 ms loop forever.
                        HotSiteDb.setInitialized(true);
                    }
                }
            }, "UrlData.initData")).start();
        }
    }

    /**
     * The result of extractHost: lowercased when non-blank, or null for empty input.
     */
    public String host;

    /**
     * isEmpty and isBlocked both read this field, not host.
     */
    public String domain;

    /**
     * Null or empty input leaves host and domain null, so isEmpty() returns true. host is
     * lowercased through extractHost, while domain is the url in the loadable form fixUrl gives.
     */
    public UrlData(String _sUrl) {
        if (_sUrl == null || _sUrl.length() == 0) {
            host = null;
            domain = null;
            return;
        }
        host = extractHost(_sUrl);
        boolean[] startsWithHttp = new boolean[1];
        if (!startsWithHttp[0]) {
            domain = UrlUtils.fixUrl(_sUrl);
        }
    }

    public String getDomain(){
        return domain;
    }

    /**
     * What an intent asks the browser to open: the data of a view intent, or the query of a
     * search intent. Empty when it names nothing.
     */
    public static UrlData fromIntent(ContentResolver resolver, Intent intent) {
        String url = null;
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_SEARCH.equals(action) || Intent.ACTION_WEB_SEARCH.equals(action)
                    || MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(action)) {
                url = intent.getStringExtra(SearchManager.QUERY);
            } else {
                url = intent.getDataString();
            }
        }
        // Trimming first means a blank value such as "   " becomes "", which leaves both fields
        // null so isEmpty is true.
        return new UrlData(url == null ? null : url.trim());
    }

    /**
     * A request another app may not make: running script, or opening the browser's own files.
     */
    public boolean isBlocked() {
        if (domain == null) {
            return false;
        }
        // Lowercasing lets mixed case match too, so "JavaScript:void(0)" becomes
        // "javascript:void(0)" and is blocked.
        String url = domain.toLowerCase();
        return url.startsWith("javascript:") || url.startsWith("file:///data/");
    }

    /**
     * True when the constructor got null or empty input, or when fixUrl gave back null or an empty
     * string.
     */
    public boolean isEmpty(){
        if(domain == null || domain.length() == 0 ){
            return true;
        }

        return false;
    }

    /**
     * Returns null for an empty url, one that normalizes to nothing, a url with no row, or a query
     * error.
     */
    public static byte[] getIcon(String _sUrl) {
        return HotSiteDb.queryIcon(_sUrl);
    }

    private static String userAgent = null;

    /**
     * Built on the first call and cached, so the device release and model are read once. The two
     * %s placeholders take Build.VERSION.RELEASE and Build.MODEL, in that order.
     */
    public static String getUserAgent(){
        if(null == userAgent){
            userAgent = String.format("Mozilla/5.0 (Linux; Android %s; %s Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/35.0.1916.141 Mobile Safari/537.36", 
                            Build.VERSION.RELEASE, 
                            Build.MODEL);   
        }
        return userAgent;
    }
    

    /**
     * A null from getDomain is returned as null. A blank host is returned as it is, without
     * lowercasing.
     */
    public static String extractHost(String _sUrl) {
        String host = UrlUtils.getDomain(_sUrl);
        if (host != null && host.trim().length() != 0) {
           host = host.toLowerCase();
        }

        return host;
    }

    /**
     * Null means not built yet. isHotSite fills it on its first call with a non-empty url and
     * never clears it.
     */
    private static Vector<String>  hostCache = null;

    public static boolean isHotSite(String _sUrl) {
        if (_sUrl == null || _sUrl.length() == 0) {
            return false;
        }
        // The cache is built once, on the first call, from the domain of each search engine's
        // search URL for an empty term. Later changes to the engine list are not picked up.
        if (hostCache == null) {
            hostCache = new Vector<String> ();
            List<SearchEngine> all = SearchEngineRepository.getEngines(BrowserEngine.getAppContext());
            if (all != null) {
                for (int i = 0; i < all.size(); i++) {
                    SearchEngine engine = all.get(i); 
                    if (!TextUtils.isEmpty(engine.getSearchUrlFor(""))) {
                       String engineHost = UrlUtils.getDomain(engine.getSearchUrlFor(""));
                       if (engineHost != null) {
                           hostCache.add(engineHost);
                       }
                    }
                }
            }
        }
        // The url is reduced to its domain before matching. A url with no domain is never a hot
        // site.
        String strRet = UrlUtils.getDomain(_sUrl);
        if (strRet == null) {
            return false;
        }
        for (int i = 0; i < hostCache.size(); i++) {
            // A url counts as a hot site when its domain starts with one of the cached search
            // domains.
            if (strRet.startsWith(hostCache.get(i))) {
                return  true;
            }
        }
        return false;
    }

    /**
     * Closes the shared handle and encrypts the file under the class lock. It then lets initData
     * run again, which reopens and so decrypts the file.
     */
    public static void reset() {
        HotSiteDb.encryptDatabase();
        initStarted = false;
    }


    public static Vector<HistoryItem> searchSites(String input){

        return HotSiteDb.querySites(input);
    }

    /**
     * A single instance, used by updateData through update.
     */
    private static HotSitesUpdater updater = new HotSitesUpdater();
    private static class HotSitesUpdater implements UpdateManagerNew.IUpdater {
        @Override
        public void onUpdate(String _filename){
            Context context = BrowserEngine.getAppContext();
            String dbfilename = context.getDatabasePath("urldata.db").getAbsolutePath();
            deleteFile(dbfilename);
            UpdateManagerNew.clearVersion("hotsites");
        }

        public boolean update(String _typestr, String _filepath){
            boolean ret = false;
            if(_typestr != null && _filepath != null){
                String jsonstr = CommonUtils.readFileToString(_filepath);
                if(jsonstr != null && jsonstr.length() != 0){
                    if(_typestr.equals("hotsites")){
                        // Polls every 300 ms until the initData thread sets the flag. If the sleep
                        // is interrupted, the update gives up and returns false.
                        while(!HotSiteDb.isInitialized()){
                            try{
                                Thread.sleep(300);
                            }catch(Exception e){
                                return ret;
                            }
                        }
                        // blForce is false here, so the table is emptied first and every entry is
                        // read as an add.
                        return HotSiteDb.applySiteUpdates(jsonstr, false);
                    }
                }
            }
            return ret;
        }

        /**
         * A missing file is skipped, and any error or failed delete is ignored.
         */
        private void deleteFile(String _fileName)
        {
            try{
                File file = new File(_fileName);
                if (file.exists()) {
                    file.delete();
                }
            }catch(Exception e){
            }
        }
    }


    protected static class HotSiteDb{
        /**
         * Shared by every query. It is null until the first successful open, and becomes null
         * again after encryptDatabase or a failed open.
         */
        private static SQLiteDatabase database = null;

        /**
         * Written by the initData thread and read by the polling loop in HotSitesUpdater.update.
         */
        private static boolean initialized = false;

        public static void setInitialized(boolean _state){
            initialized = _state;
        }

        public static boolean isInitialized(){
            return initialized;
        }

        public static byte[] queryIcon(String _sUrl) {
            Cursor cursor = null;
            if(_sUrl == null || _sUrl.length() == 0){
                return null;
            }
            // The table is searched by the normalized url with an exact match, so a row is found
            // only if its stored url equals that normalized form. sqlEscapeString quotes the value
            // inside the WHERE text.
            String retUrl = UrlUtils.normalizeUrl(_sUrl);
            if(retUrl == null || retUrl.length() == 0){
                return null;
            }
            try
            {
                SQLiteDatabase sqlitedatabase = getDatabase();
                if (sqlitedatabase == null)
                    return null;
                cursor = sqlitedatabase.query("hotsites", new String[] {
                        "favicon"
                }, (new StringBuilder()).append("url=")
                        .append(DatabaseUtils.sqlEscapeString(retUrl))
                        .toString(), null, null, null, null);
                // When several rows share the url, only the first row's favicon is returned.
                if (cursor.getCount() != 0)
                {
                    cursor.moveToFirst();
                    return cursor.getBlob(cursor.getColumnIndex("favicon"));
                }
            }
            catch (Exception exception)
            {
                BrowserLog.error("UrlData", "getIcon", exception);
                return null;
            }
            finally
            {
                CursorUtils.closeQuietly(cursor);
            }
            return null;
        }
        /**
         * Returns null rather than an empty vector when nothing matches or an error occurs. The
         * reference taken on the shared handle is released before returning.
         */
        public static Vector<HistoryItem> querySites(String query) {
            Vector<HistoryItem> outVec = null;
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try
            {
                database = getDatabase();
                if (database == null)
                    return null;
                database.acquireReference();

                // For query "ab", "ab%" is matched against the url column, "%ab%" against the
                // pattern column, and the urlEqv "ab%" against the host column. Rows come back in
                // ascending weight.
                String hostEqv = query + "%";
                String keyword = query;
                String pattern = "%" + keyword + "%";
                String urlEqv =  keyword + "%";
                // A query that looks like a url searches only by url prefix. Any other query also
                // matches titles anywhere and host prefixes.
                boolean bIsUrl = UrlUtils.isUrl(query); 
                if(bIsUrl){
                    cursor = database.query("hotsites", new String[] {
                            "host", "url", "pattern", "weight", "favicon"
                    }, "url LIKE ?", new String[] {
                            hostEqv
                    }, null, null, "weight");
                }
                else{
                    cursor = database.query("hotsites", new String[] {
                        "host", "url", "pattern", "weight", "favicon"
            }, "url LIKE ? or pattern LIKE ? or host LIKE ?", new String[] {
                            hostEqv, pattern, urlEqv
                    }, null, null, "weight");
                }
                // No match gives null, not an empty vector.
                if (cursor.getCount() == 0)
                    return null;
                outVec = new Vector<HistoryItem>();
                String host, url, title;
                int wei, ipurity;
                byte icon[];
                while (cursor.moveToNext()) {
                    host = cursor.getString(cursor.getColumnIndex("host"));
                    url = cursor.getString(cursor.getColumnIndex("url"));
                    title = cursor.getString(cursor.getColumnIndex("pattern"));
                    wei = cursor.getInt(cursor.getColumnIndex("weight"));
                    icon = cursor.getBlob(cursor.getColumnIndex("favicon"));
                    // Rank 1 means the host starts with a non-url query, rank 2 means the url
                    // starts with it or the query is a url, and rank 3 is anything else. For query
                    // "news" (not a url), host "news.example" gets 1, while a row matched only
                    // because its title contains "news" gets 3.
                    ipurity = 3;
                    if(host != null && host.indexOf(keyword) == 0 && bIsUrl == false){
                        ipurity = 1;
                    }
                    else if((url != null && url.indexOf(keyword) == 0) || bIsUrl == true){
                        ipurity = 2;
                    }
                    // The title shown comes from the pattern column.
                    outVec.add(new HistoryItem(title, url, host, 1, 0, 0L, 0L, wei, icon, ipurity));

                }

            }
            catch (Exception e)
            {
                BrowserLog.error("UrlData", "error occurs when loading task", e);
                outVec = null;
            }
            finally
            {
                CursorUtils.closeQuietly(cursor);
                if (database != null && database.isOpen())
                    database.close();
            }
            return outVec;
        }
        /**
         * Copies icons from the favicons table into hotsites rows that have none, matching by
         * exact url. Here applySiteUpdates calls it after its transaction ends.
         */
        private static void fillMissingFavicons(){
            SQLiteDatabase database = null;
            Cursor cursor = null;
            try{
                database = getDatabase();
                if (database == null)
                    return;
                // In SQLite a non-null blob compares greater than any number, so the subquery
                // picks rows with a stored icon. The outer query then returns urls of rows whose
                // favicon is null.
                cursor = database.query("hotsites", new String[] {
                    "url"
                }, "_id not in (select _id from hotsites where favicon>0)", null, null, null, null);
                String url;
                while (cursor.moveToNext()) {
                    url = cursor.getString(cursor.getColumnIndex("url"));
                    Cursor cHFavicon = null;
                    // a failure for one url only skips that url
                    try{
                        try{
                            cHFavicon = database.query("favicons", new String[]{"favicon"}, "url = ?", new String[]{url}, null,null,null);
                            if ( cHFavicon.moveToNext() ) {
                                byte[] favicon = cHFavicon.getBlob(cHFavicon.getColumnIndex("favicon"));
                                // Only a non-null icon is written, so a favicons row with a null
                                // blob leaves the hotsite row as it was.
                                if ( favicon != null ) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("favicon",favicon);
                                    database.update("hotsites", cv, "url=?", new String[]{url});
                                }
                            }
                        }finally{
                            if(cHFavicon != null){
                                cHFavicon.close();
                            }
                        }
                    }catch(Exception e){
                    }
                }
            }catch(Exception e){
                BrowserLog.error("UrlData", "error occurs when loading task");
                e.printStackTrace();
            }finally
            {
                CursorUtils.closeQuietly(cursor);
                if (database != null && database.isOpen())
                    database.close();
            }
        }

        /**
         * Static synchronized, so it shares the HotSiteDb.class monitor with initData and
         * encryptDatabase. A handle closed by fillMissingFavicons or applySiteUpdates
         * is reopened here, and each reopen runs decryptDatabase again.
         */
        static private synchronized SQLiteDatabase getDatabase(){
            // The first test opens when no handle exists yet. The second test reports a failed
            // open. The third reopens a handle that another method has closed.
            if (database == null)
                openDatabase();
            if (database == null)
                return null;
            if (!database.isOpen())
                openDatabase();

            return database;
        }

        /**
         * Runs on the shared handle, so inside applySiteUpdates the delete joins that transaction
         * and a failed update rolls it back. It returns 0 after running the statement, and a
         * nonzero code when no database can be had.
         */
        private static int clearTable(String _table) {
            SQLiteDatabase sqlitedatabase = getDatabase();
            if (sqlitedatabase == null)
                return 4610;
            String sql;
            if(_table.equals("hotsites")){
                sql = "delete from hotsites";
            }
            else{
                sql = "";
            }
            sqlitedatabase.execSQL(sql);
            return 0;
        }
        public static void encryptDatabase() {
            synchronized(HotSiteDb.class){
                // Closing under the class lock keeps getDatabase from handing out the handle while
                // it is being closed. The file is encrypted before the lock is released.
                if(database != null){
                    database.close();
                    database = null;
                }
            try
            {
                Context context = BrowserEngine.getAppContext();
                String filepath = context.getDatabasePath("urldata.db").getAbsolutePath();
                // A negative result is only logged. Catching Throwable also covers errors thrown
                // from the native call, so reset never throws.
                int ret = NativeCodec.encryptFile(filepath, null, 1);
                if(ret < 0){
                    BrowserLog.error("UrlData", ("encrypt db error:" + ret));
                }
            }
            catch (Throwable e)
            {
               e.printStackTrace();
            }
            }

        }
        /**
         * Reached only through openDatabase, which runs under getDatabase's class lock. A negative
         * result is logged, and the open goes ahead anyway.
         */
        public static void decryptDatabase() {
            Context context = BrowserEngine.getAppContext();
            String filepath = context.getDatabasePath("urldata.db").getAbsolutePath();
            int ret = CodecUtils.decryptFileSafely(filepath, null, 1);
            if(ret < 0){ 
                BrowserLog.error("UrlData", ("decrypt db error:" + ret));
            }
        }

       /**
        * Makes sure the databases directory exists, copies the bundled asset when no file is
        * there, then decrypts and opens it. Each failure leaves the field null.
        */
       static private void openDatabase() {
            File file = null;
            Context context = BrowserEngine.getAppContext();
            String dataDir = context.getApplicationInfo().dataDir;
            File dir = new File(dataDir, "databases");
            boolean blRet = (dir.exists() && dir.isDirectory());
            if (!blRet)
            	blRet = dir.mkdir();
            if (blRet) {        
            	 file = new File(dir.getPath() + "/" + "urldata.db");
            }
            else{
                BrowserLog.error("UrlData", "failed to create database dir!");
                return;
            }
            if(!file.exists()){
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    // Copies the asset in 8 KB chunks until read returns -1.
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    is = context.getAssets().open("urldata.db");
                    os = new FileOutputStream(file);
                    while ((count = is.read(buffer)) != -1) {
                        os.write(buffer, 0, count);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    // The partial file is deleted, so a truncated copy is never opened and the
                    // next call copies it again.
                    file.delete();
                    return;
                } finally {    
                    if (os != null) {                        
                        try {                            
                            os.flush();                            
                            os.close();                        
                        } catch (IOException e1) {                            
                        }                    
                    }                    
                    if (is != null) {                        
                        try {                            
                            is.close();                        
                        } catch (IOException e2) {                            
                        }    
                    }
                }
            
            }
            // Runs on every open, both for a freshly copied asset and for a file that
            // encryptDatabase left encrypted.
            decryptDatabase();
            String path = file.getPath();
            try {
                // On either SQLite error the field is set to null, so getDatabase returns null to
                // its callers.
                database = SQLiteDatabase.openDatabase(path, null, 4);
            } catch (SQLiteCantOpenDatabaseException e) {
                e.printStackTrace();
                database = null;
            } catch (SQLiteException e){
                BrowserLog.error("UrlData", " openDatabase Error: " + path + " error:" + e);
                database = null;
            }            
        }

        /**
         * With blForce false the table is cleared and each entry is added. With true, each entry's
         * "action" field chooses add or del. An error outside a single entry's JSON rolls
         * everything back and returns false.
         */
        public static boolean applySiteUpdates(String jsonarray, boolean blForce){
            SQLiteDatabase database = getDatabase();
            if (database == null)
                return false;
            database.acquireReference();
            database.beginTransaction();
            Cursor cursor = null;
            int dbindex = 0;
            try {
                JSONArray array = null;
                if(!blForce){
                    clearTable("hotsites");
                }
                array = new JSONArray(jsonarray);
                // A JSONException for one entry skips only that entry. Any other exception leaves
                // the loop and rolls back the whole batch.
                for (dbindex = 0; array != null && dbindex < array.length(); dbindex++) {
                    JSONObject jsonobj = array.getJSONObject(dbindex);
                    try {
                        String action = "add";
                        String url = null;
                        String host = null;
                        String title = null;
                        int weight = -1;

                        if (blForce) {
                            action = jsonobj.getString("action");
                        }
                        // The url goes through fixUrl before the host is taken from it, so stored
                        // urls and hosts follow the fixed form.
                        url = UrlUtils.fixUrl(jsonobj.getString("url"));
                        host = UrlUtils.getHost(url);
                        title = jsonobj.getString("title");
                        weight = jsonobj.getInt("weight");
                        // Entries missing any field are skipped. Because -1 stands for no weight,
                        // an entry with weight -1 is skipped too.
                        if (action != null && url != null && host != null && title != null && weight != -1
                              && action.length() != 0 && url.length() != 0 && host.length() != 0) {
                            // An empty title also skips the entry, since querySites shows the
                            // title from this column.
                            if (title.length() == 0){
                                continue;
                            }
                            if (action != null && action.equalsIgnoreCase("add")){
                                // A url that is already stored is skipped, so the first entry with
                                // a given url wins.
                                cursor = database.query("hotsites", new String[]{"_id"}, "url=?", new String[]{url}, null, null, null);
                                if(cursor != null && cursor.getCount() > 0){
                                    cursor.close();
                                    continue;
                                }
                                cursor.close();
                                ContentValues contentvalues = new ContentValues();
                                contentvalues.put("host", host);
                                contentvalues.put("url", url);
                                contentvalues.put("pattern", title);
                                contentvalues.put("weight", Integer.valueOf(weight));

                                long rowid = database.insert("hotsites", null, contentvalues);
                                if(rowid == -1){
                                    // A failed insert throws, which skips setTransactionSuccessful
                                    // and rolls back every change in this batch, including the
                                    // clear.
                                    throw new Exception();
                                }
                            }
                            else if(action != null && action.equalsIgnoreCase("del")){
                                String strsql = null;
                                // A url containing % is used as a LIKE pattern. For example,
                                // "%example%" deletes every row whose url contains "example".
                                if(url.indexOf("%") < 0){
                                    strsql = "delete from hotsites where url = ?";
                                }
                                else{
                                    strsql = "delete from hotsites where url like ?";
                                }
                                database.execSQL(strsql, new Object[]{url});
                            }
                        }
                    } catch (JSONException _ex) {
                       
                    }
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
               e.printStackTrace();
                return false;
            } finally {
                // This runs on the success path and the rollback path. The transaction ends before
                // fillMissingFavicons, so the fill sees committed rows. fillMissingFavicons closes
                // the shared handle once, and the close below releases the reference taken above.
                database.endTransaction();
                fillMissingFavicons();
                CursorUtils.closeQuietly(cursor);
                if (database != null && database.isOpen())
                    database.close();
            }
            // Reached only when the transaction was marked successful, so the table holds the new
            // entries.
            return true;
        }
    }
}
