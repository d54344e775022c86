/*
 * Snapshots the WebView "Local Storage" directory and the cookie database when private browsing
 * starts, and rolls both back when it ends. switchBrowingMode posts MESSAGE_TIMESTAMP on entering
 * incognito: the directory is zipped to a sibling file and column 0 of the last cookie row is
 * recorded. Leaving posts MESSAGE_RESTORE: the directory is emptied and refilled from the zip,
 * cookie rows with a key above the recorded value are deleted, and the snapshot state is cleared.
 * All of this runs on one low-priority HandlerThread, so the two messages are handled in the order
 * they are posted.
 */
package com.drarivik.browser.core.kandroidwebview;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.logging.DebugLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class KAndroidWebViewOperateCookieDB {

	private static final String TAG = "KAndroidWebViewOperateCookieDB";

	/**
	 * Created by the first getInstance call with a non-null context and reused after that, so the
	 * first context is kept.
	 */
	private static KAndroidWebViewOperateCookieDB sKAndroidWebViewAccessCookieDB = null;

	/**
	 * Message codes that RestoreHander dispatches on.
	 */
	private final int MESSAGE_RESTORE = 1;
	private final int MESSAGE_TIMESTAMP = 2;

	private Context mContext = null;
	private Handler mHandler = null;

	private KAndroidWebViewOperateCookieDB(Context context) {
		mContext = context;
		// The thread must be started before getLooper, which returns null for a thread that has
		// not started.
		HandlerThread thread = new HandlerThread("OperateCookieDB");
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.start();
		mHandler = new RestoreHander(thread.getLooper());
		mLocaleStorageRestore = new LocaleStorageRestore();
		mCookieRestore = new CookieRestore();
	}

	private LocaleStorageRestore mLocaleStorageRestore = null;

	private class LocaleStorageRestore {

		private String mStoragePath = null;
		private String mStoragePathBackup = null;
		/**
		 * -1 means no snapshot is held; initStorageTimeStamp snapshots only in that state, so
		 * repeated incognito switches keep the first snapshot until a restore.
		 */
		private long mRestoreTimeStamp = -1;
		
		/**
		 * Walks the tree depth-first and names each regular file's entry by its absolute path, so
		 * unzipping later writes every file back to the same location. An IOException is logged
		 * and the walk moves on to the next file.
		 */
		private void zipCompress(ZipOutputStream zos, File file) {
			if(file.isDirectory()) {
				File children[] = file.listFiles();
				for(int i = 0 ; i < children.length ; ++i) {
					zipCompress(zos, children[i].getAbsoluteFile());
				}
			} else {
				ZipEntry tempEntry = new ZipEntry(file.getAbsolutePath());
				
				try {
					zos.putNextEntry(tempEntry);
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file.getAbsolutePath()));
					byte[] pad = new byte[1024];
					int len;
					while((len = bis.read(pad, 0, 1024)) != -1) {
						zos.write(pad, 0, len);
					}
					bis.close();
					zos.closeEntry();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		
		/**
		 * Closing the ZipOutputStream writes the archive's central directory; the buffered file
		 * stream is closed after it.
		 */
		private void zipCompress(String storagePath, String storagePathBackup) {
			ZipOutputStream zos = null;
			FilterOutputStream fos = null;
			try {
			    fos = new BufferedOutputStream(new FileOutputStream(storagePathBackup));
			    zos = new ZipOutputStream(fos);
			    zipCompress(zos, new File(storagePath));
			    
			}
			catch(FileNotFoundException fe){
				fe.printStackTrace();
			}
			finally {  
			    if (null != zos) {  
			        try {  
			            zos.flush();  
			            zos.close();  
			        } catch (IOException e) {  
			            e.printStackTrace();  
			        }  
			    }  
			    if (null != fos) {  
			        try {  
			            fos.close();  
			        } catch (IOException e) {  
			            e.printStackTrace();  
			        }  
			    }  
			}  
			return ;
		}
		
		/**
		 * Each entry name is used directly as the output path, and its parent directories are
		 * created first. An IOException ends the loop quietly.
		 */
		private void unzipCompress(String storagePathBackup, String storagePath) {
			ZipInputStream zis = null;
			BufferedInputStream bis = null;
			try {
				bis = new BufferedInputStream(new FileInputStream(storagePathBackup));
				zis = new ZipInputStream(bis);
				ZipEntry entry = null;
				while ((entry = zis.getNextEntry()) != null) {
					String zipFileName = entry.getName();
					File parent = new File(zipFileName).getParentFile();
					if (parent != null) {
						parent.mkdirs();
					}
					BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(zipFileName));
					byte[] pad = new byte[1024];
					int len;
					// ZipInputStream.read returns -1 at the end of the current entry, not the end
					// of the archive, so this copies one file.
					while ((len = zis.read(pad)) != -1) {
						bos.write(pad, 0, len);
					}
					bos.flush();
					bos.close();
				}
			} catch (IOException e) {
				// restoring is best effort; the streams are closed below
			} finally {
				if (zis != null) {
					try {
						zis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		/**
		 * Children are deleted first, because a directory only deletes once it is empty.
		 */
		private void deleteRecursive(File file) {
			File children[] = file.listFiles();
			if(null != children) {
				for(int i = 0 ; i < children.length ; ++i) {
					deleteRecursive(children[i]);
				}
			}
			file.delete();
		}
		
		private String getStoragePath() {
			String storagePath = null;
			// Returns null when the app's webview directory has no "Local Storage" subdirectory,
			// so no backup is made.
			File file = new File(mContext.getDir("webview", Context.MODE_PRIVATE) + "/Local Storage");
			if(file.exists()==false){
				return storagePath;
			}
			DebugLog.logToConsole(TAG, "getStoragePath: " + file.getAbsolutePath());
			storagePath = file.getAbsolutePath();
			return storagePath;
		}
		
		public void initStorageTimeStamp() {
			if(-1 == mRestoreTimeStamp) {
				mRestoreTimeStamp = System.currentTimeMillis();
				DebugLog.logToConsole(TAG, "mRestoreTimeStamp:" + mRestoreTimeStamp);
				mStoragePath = getStoragePath();
				
				if(mStoragePath != null) {
					// The backup is "Local Storage.zip" beside the directory; any old copy is
					// removed before writing.
					mStoragePathBackup = mStoragePath + ".zip";
					File file = new File(mStoragePathBackup);
					if(file.exists()) {
						file.delete();
					}
					zipCompress(mStoragePath, mStoragePathBackup);
				}
			}
		}

		/**
		 * Empties the directory but keeps the directory itself, unzips the backup if one exists,
		 * then deletes the zip. The fields are reset so the next incognito switch takes a fresh
		 * snapshot. If no zip was made, the directory is only emptied.
		 */
		public void restoreStorage() {
			if(-1 != mRestoreTimeStamp){
				if(null == mStoragePath) {
					mStoragePath = getStoragePath();
				}
				if(null != mStoragePath) {
					File file = new File(mStoragePath);
					if(file.isDirectory()){
						File child[] = file.listFiles();
						if(null != child) {
							for(int i = 0 ; i < child.length ; ++i) {
								deleteRecursive(child[i]);
							}
						}
					}
				}
				if(null != mStoragePathBackup) {
					File file = new File(mStoragePathBackup);
					if(file.exists()) {
						unzipCompress(mStoragePathBackup, mStoragePath);
					}
					file.delete();
				}
				mRestoreTimeStamp = -1;
				mStoragePath = null;
				mStoragePathBackup = null;
			}
		}


	};
	
	private CookieRestore mCookieRestore = null;
	
	private class CookieRestore {
		private final String TABLE_NAME = "cookies";
		/**
		 * Parallel to COOKIE_KEY_COLUMNS and indexed by mKeyColumId. Entry 0 is appended to the
		 * webview directory path, hence its leading slash; entries 1 and 2 are resolved with
		 * getDatabasePath.
		 */
		private final String[] DATABASE_NAMES = new String[] { "/Cookies", "webviewCookiesChromium.db", "webview.db" };
		private String mCookieDbFileName = null;
		/**
		 * -1 means no cookie database file was found.
		 */
		private int mKeyColumId = -1;
		private long mCookieTimeStamp = -1;
		
		private final String[] COOKIE_KEY_COLUMNS = new String[] { "creation_utc", "creation_utc", "_id" };

		/**
		 * Returns the name of the file we believe has all the cookies in.
		 */
		private String getCookiesDbFileName() {
			// A cached name is reused only while its file still exists; otherwise the three
			// locations are probed again.
			if (mCookieDbFileName != null) {
				File f = new File(mCookieDbFileName);
				if (f.exists()) {
					return mCookieDbFileName;
				}
				mCookieDbFileName = null;
			}
			// The locations are probed in array order, and the first existing file fixes both the
			// path and the key column used for deletion.
			mKeyColumId = 0;
			File f = new File(mContext.getDir("webview", Context.MODE_PRIVATE) + DATABASE_NAMES[mKeyColumId]);
			if (!f.exists()) {
				mKeyColumId = 1;
				f = mContext.getDatabasePath(DATABASE_NAMES[mKeyColumId]);
			}
			if (!f.exists()) {
				mKeyColumId = 2;
				f = mContext.getDatabasePath(DATABASE_NAMES[mKeyColumId]);
			}
			if (f.exists()) {
				mCookieDbFileName = f.getAbsolutePath();
			} else {
				mKeyColumId = -1;
			}
			DebugLog.logToConsole(TAG, "getCookiesDbFileName: " + mCookieDbFileName);
			return mCookieDbFileName;
		}

		/**
		 * Returns null when no file is found or opening fails; the caller must close a returned
		 * database.
		 */
		private SQLiteDatabase openDatabase(int flag) {
			// Find out name of file and return null if we can't.
			String name = getCookiesDbFileName();
			if (name == null) {
				return null;
			}
			// Attempt to open it and return null on failure.
			SQLiteDatabase db=null;
			try {
				db = SQLiteDatabase.openDatabase(name, null,
						flag);
			} catch (SQLiteException e) {
				DebugLog.logWithThrowable(TAG,
						"Error opening database", e);
				if (null != db) {
					db.close();
					db=null;
				}
				return null;
			}
			return db;
		}

		/**
		 * Returns 0 when there is no database or the table is empty. The query has no ORDER BY, so
		 * "last" is the last row in SQLite's return order, and column 0 of that row is read.
		 */
		private long getCookieRecordTimeStamp() {
			long timeStamp = 0;
			SQLiteDatabase db = openDatabase(SQLiteDatabase.OPEN_READONLY);
			if (null == db) {
				return timeStamp;
			}
			Cursor cookieCursor = null;
			try {
				// Lets the read see rows that other connections have not yet committed.
				db.execSQL("PRAGMA read_uncommitted = true;");
				cookieCursor = db.query(TABLE_NAME, null, null, null, null, null, null);
				if ((cookieCursor != null) && (cookieCursor.getCount() > 0)) {
					cookieCursor.moveToLast();
					timeStamp = cookieCursor.getLong(0);					
				}
			} 
			catch(CursorIndexOutOfBoundsException ioobe){
				ioobe.printStackTrace();
			}catch (SQLiteException e) {
				DebugLog.logWithThrowable(TAG,
						"getMaxCookieRecordTimeStamp Error " + " cookie: ", e);
			} finally {
				CursorUtils.close(cookieCursor);
				db.close();
			}
			return timeStamp;
		}
		
		/**
		 * Removes rows whose key column is greater than the snapshot. For example, with a snapshot
		 * of 1000, a row keyed 1200 is deleted and a row keyed 900 is kept. A snapshot of 0
		 * removes every row with a positive key.
		 */
		public void restoreCookie(){			
			if(-1 != mCookieTimeStamp){
				SQLiteDatabase db = openDatabase(SQLiteDatabase.OPEN_READWRITE);			

				if ( null== db) {
					// Clearing the cached name makes the next lookup probe the locations again.
					mCookieTimeStamp = -1;
					mCookieDbFileName = null;
					return;
				}
				
				try {
					db.delete(TABLE_NAME, COOKIE_KEY_COLUMNS[mKeyColumId] + ">?",
						new String[] { String.valueOf(mCookieTimeStamp) });
				} catch (SQLiteException e) {
					DebugLog.logWithThrowable(TAG, "deleteInterval Error "	+ " deleting cookie: ", e);
				} finally {
					db.close();
				}
				DebugLog.logToConsole(TAG, "restoreCookie: " + COOKIE_KEY_COLUMNS[mKeyColumId] + ">" + mCookieTimeStamp);
				mCookieTimeStamp = -1;
				mCookieDbFileName = null;
			}
		}
		
		/**
		 * Unlike the storage snapshot, this value is overwritten on every call, so a second
		 * incognito switch without a restore moves the cookie baseline but not the storage one.
		 */
		public void initCookieTimeStamp() {			
			mCookieTimeStamp = getCookieRecordTimeStamp();
			DebugLog.logToConsole(TAG, "restoreCookie: " + mCookieTimeStamp);
		}
		
	};
	
	public static boolean isSupportOperateCookieDB() {
		// JELLY_BEAN_MR2 is API level 18.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			return true;
		}
		return false;
	}

	private final class RestoreHander extends Handler {
		RestoreHander(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			// In both cases local storage is handled first, then cookies.
			switch (msg.what) {
			case MESSAGE_RESTORE:
				mLocaleStorageRestore.restoreStorage();
				mCookieRestore.restoreCookie();
				break;
			case MESSAGE_TIMESTAMP:
				mLocaleStorageRestore.initStorageTimeStamp();
				mCookieRestore.initCookieTimeStamp();
				break;			
			default:
				break;
			}
		}

	}
	
	/**
	 * Only posts a message to the worker thread and returns at once; below API 18 it does nothing.
	 */
	public void switchBrowingMode(boolean incognito) {
		//private & pubilc 
		if(isSupportOperateCookieDB()){
			if (incognito) {
				 //private
				mHandler.sendEmptyMessage(MESSAGE_TIMESTAMP);
				
			} else {
				 //public
				mHandler.sendEmptyMessage(MESSAGE_RESTORE);
				
			}
		}
	}
	
	public static KAndroidWebViewOperateCookieDB getInstance(Context context) {
		// Returns null for a null context without creating the singleton.
		if (null == context) {
			return null;
		}
		if (null == sKAndroidWebViewAccessCookieDB) {
			sKAndroidWebViewAccessCookieDB = new KAndroidWebViewOperateCookieDB(
					context);
		}
		return sKAndroidWebViewAccessCookieDB;
	}
}
