/*
 * Writes page favicons and titles into the bookmarks content provider and sums visit counts for a
 * URL, matching stored rows against several spellings of the same address. Asynchronous callers
 * build a LoadRequest with a numeric type; LoadUrlTask runs it on DatabaseManager.serialExecutor
 * through executeRequest, then hands the LoadResult to applyResult on the main thread, which calls
 * the IUrlReceiver back with the caller's token. Type 1 updates an icon and type 2 a title. Saving
 * a title also upserts a non-bookmark history row and passes the title on to HostRepository for
 * the page's host.
 */
package com.drarivik.browser.model.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteMisuseException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.IURL;
import com.drarivik.browser.model.impl.manager.DatabaseManager;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.browser.content.widget.util.UrlUtils;

import java.io.ByteArrayOutputStream;
import java.util.List;

public class KURLImpl implements IURL {
	protected Context context;
	/**
	 * Taken once from the context and used for every provider query, insert and update in this
	 * class.
	 */
	protected ContentResolver contentResolver;

	public KURLImpl(final Context context) {
		this.context = context;
		contentResolver = this.context.getContentResolver();
	}

	// Extra OR terms matching the url with and without scheme and "www." prefix
	private static String urlMatchVariants(String column, String url) {
		String selectString = "";
		selectString += " OR " + column + "="
				+ DatabaseUtils.sqlEscapeString(url);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			selectString += " OR " + column + "="
					+ DatabaseUtils.sqlEscapeString("http://" + url);
		}
		if (url.startsWith("http://")) {
			selectString += " OR " + column + "="
					+ DatabaseUtils.sqlEscapeString(url.substring("http://".length()));
			if (url.startsWith("http://www.")) {
				selectString += " OR " + column + "="
						+ DatabaseUtils.sqlEscapeString("http://"
									+ url.substring("http://www.".length()));
				selectString += " OR " + column + "="
						+ DatabaseUtils.sqlEscapeString(url.substring("http://www.".length()));
			}
		}
		if (url.startsWith("https://")) {
			selectString += " OR " + column + "="
					+ DatabaseUtils.sqlEscapeString(url.substring("https://".length()));
			if (url.startsWith("https://www.")) {
				selectString += " OR " + column + "="
						+ DatabaseUtils.sqlEscapeString("https://"
									+ url.substring("https://www.".length()));
				selectString += " OR " + column + "="
						+ DatabaseUtils.sqlEscapeString(url.substring("https://www.".length()));
			}
		}
		return selectString;
	}

	// Selection matching the url in its scheme, "www." and trailing slash variants
	public static String buildUrlSelection(String column, String url) {
		url = url.trim();
		String selectString = "";
		selectString += "(" + column + "="
				+ DatabaseUtils.sqlEscapeString(url);
		if (!url.startsWith("http://") && !url.startsWith("https://")) {
			selectString += " OR " + column + "="
					+ DatabaseUtils.sqlEscapeString("http://" + url);
			selectString += " OR " + column + "="
					+ DatabaseUtils.sqlEscapeString("https://" + url);
		}
		if (url.startsWith("http://")) {
			selectString += " OR " + column + "="
					+ DatabaseUtils.sqlEscapeString(url.substring("http://".length()));
			if (url.startsWith("http://www.")) {
				selectString += " OR " + column + "="
						+ DatabaseUtils.sqlEscapeString("http://"
									+ url.substring("http://www.".length()));
				selectString += " OR " + column + "="
						+ DatabaseUtils.sqlEscapeString(url.substring("http://www.".length()));
			}
		}
		if (url.startsWith("https://")) {
			selectString += " OR " + column + "="
					+ DatabaseUtils.sqlEscapeString(url.substring("https://".length()));
			if (url.startsWith("https://www.")) {
				selectString += " OR " + column + "="
						+ DatabaseUtils.sqlEscapeString("https://"
									+ url.substring("https://www.".length()));
				selectString += " OR " + column + "="
						+ DatabaseUtils.sqlEscapeString(url.substring("https://www.".length()));
			}
		}
		if (url.endsWith("/")) {
			selectString += urlMatchVariants(column, url.substring(0, url.length() - 1));
		} else {
			selectString += urlMatchVariants(column, url + "/");
		}
		// The closing parenthesis groups all OR terms, so a caller's appended " AND ..." applies
		// to every variant, as writeFavicon and upsertHistory rely on.
		selectString += ")";
		BrowserLog.debug("KURLImpl", selectString);
		return selectString;
	}

	/**
	 * Carries the request's type, receiver and token back to the main thread; result is set for
	 * types 1 and 2 and visitCount for type 3.
	 */
	protected class LoadResult {
		IUrlReceiver receiver;
		Object token;
		int type;
		boolean result;
		int visitCount;
		List<IHistory.HistoryItem> history;
	}

	/**
	 * Each type reads only some fields: type 1 needs url and icon, type 2 url and title, type 3
	 * url.
	 */
	protected class LoadRequest {
		IUrlReceiver receiver;
		Object token;
		int type;
		String url;
		String title;
		String summary;
		String description;
		Bitmap icon;
		long time;
		boolean saved;
		int visits;
		String tag;
	}

	protected class LoadUrlTask extends AsyncTask<LoadRequest, Object, LoadResult> {

		@Override
		protected LoadResult doInBackground(LoadRequest... objects) {
			// Runs on the executor's background thread; onPostExecute then delivers the result on
			// the main thread.
			return executeRequests(objects);
		}

		@Override
		protected void onPostExecute(LoadResult loadResult) {
			applyResult(loadResult);
		}

		protected void applyResult(LoadResult loadResult) {
			// A null result comes from an empty request array; the receiver check lets the outer
			// applyResult call the receiver without testing it.
			if (loadResult == null || loadResult.receiver == null) {
				return;
			}
			KURLImpl.this.applyResult(loadResult);
		}

		protected LoadResult executeRequests(LoadRequest... request) {
			// Only request[0] is handled; any further requests in the same execution are ignored.
			if (request.length <= 0) {
				return null;
			}
			LoadResult loadResult = new LoadResult();
			loadResult.type = request[0].type;
			loadResult.receiver = request[0].receiver;
			loadResult.token = request[0].token;
			KURLImpl.this.executeRequest(request[0], loadResult);
			return loadResult;
		}
	}

	protected boolean executeRequest(LoadRequest request, LoadResult result) {
		// Type codes: 0 records a visit, 1 updates an icon, 2 updates a title, 3 counts visits;
		// any other type does nothing and returns false.
		switch (request.type) {
		case 0:
			recordVisit(request.title, request.url, request.time);
			break;
		case 1:
			result.result = updateIcon(request.title, request.url, request.icon);
			break;
		case 2:
			result.result = updateTitle(request.title, request.url);
			break;
		case 3:
			result.visitCount = getVisitCount(request.url);
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Uses the same type codes as executeRequest, calling the receiver method that matches the
	 * request.
	 */
	protected boolean applyResult(LoadResult result) {
		switch (result.type) {
		case 0:
			result.receiver.onVisitRecorded(result.token);
			break;
		case 1:
			result.receiver.onIconUpdated(result.token, result.result);
			break;
		case 2:
			result.receiver.onTitleUpdated(result.token);
			break;
		case 3:
			result.receiver.onVisitCount(result.token, result.visitCount);
			break;
		default:
			return false;
		}
		return true;
	}

	public void recordVisit(String title, String url, long time) {
	}

	public boolean updateIcon(String title, String url, Bitmap icon) {
		BrowserLog.debug("KURLImpl", "updateIcon:" + title + url);
		// The icon must be present and the URL non-blank and under 50000 characters; otherwise
		// nothing is written and false is returned.
		if (icon != null && url != null && url.trim().length() != 0 && url.length() < 50000) {
			String normalizedUrl = UrlUtils.normalize(url);
			Cursor cursor = null;
			try {
				cursor = writeFavicon(normalizedUrl, icon);
				// True means the update ran without an exception, not that a row changed; with no
				// matching row the result is still true.
				return true;
			} catch (IllegalStateException e) {
				BrowserLog.error("KURLImpl", "db error");
				e.printStackTrace();
			} catch (SQLiteMisuseException e) {
				BrowserLog.error("KURLImpl", "SQlite misuse " + e.toString());
				e.printStackTrace();
			} finally {
				CursorUtils.close(cursor);
			}
		}
		return false;
	}

	private Cursor writeFavicon(String url, Bitmap icon) {
		String selection = buildUrlSelection("url", url);
		// Only rows with no stored favicon are updated, so an icon saved earlier is kept.
		selection += " AND favicon is null";
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		icon.compress(Bitmap.CompressFormat.PNG, 100, os);
		ContentValues values = new ContentValues();
		values.put("favicon", os.toByteArray());
		contentResolver.update(BookmarksContract.CONTENT_URI, values, selection, null);
		return null;
	}

	@Override
	public void updateUrlWithIcon(String title, String url, Bitmap icon, IUrlReceiver receiver, Object token) {
		LoadRequest request = new LoadRequest();
		request.receiver = receiver;
		request.token = token;
		request.title = title;
		request.url = url;
		request.icon = icon;
		// Type 1 runs updateIcon in the background, then onIconUpdated receives the success flag
		// on the main thread.
		request.type = 1;
		new LoadUrlTask().executeOnExecutor(DatabaseManager.serialExecutor, request);
	}

	private boolean saveTitle(String url, String title) {
		// A null or empty title skips the write; the URL limits are the same as in updateIcon.
		if (!TextUtils.isEmpty(title) && url != null && url.trim().length() != 0 && url.length() < 50000) {
			String normalizedUrl = UrlUtils.normalize(url);
			Cursor match = null;
			try {
				match = upsertHistory(normalizedUrl, title);
				// Runs only after the history write succeeds; Uri.getHost returns null for a URL
				// with no host part.
				HostRepository.INSTANCE.updateTitle(Uri.parse(normalizedUrl).getHost(), title);
				return true;
			} catch (IllegalStateException e) {
				BrowserLog.error("KURLImpl", e, "onReceived title");
			} catch (SQLiteException e) {
				BrowserLog.error("KURLImpl", e, "caught SQLiteException" + e);
			} finally {
				CursorUtils.close(match);
			}
		}
		return false;
	}

	private Cursor upsertHistory(String url, String title) {
		String selection = buildUrlSelection("url", url);
		// A row matches only if it is not a bookmark. When nothing matches, a new history row with
		// zero visits is inserted; otherwise the matching rows whose title differs get the new
		// title.
		selection += " AND bookmark = 0";
		String updateSelection = selection + " AND (title IS NULL OR title!=" + DatabaseUtils.sqlEscapeString(title) + ")";
		// The cursor is returned so saveTitle closes it in its finally block; here only its row
		// count is used.
		Cursor cursor = contentResolver.query(BookmarksContract.CONTENT_URI, BookmarksContract.PROJECTION, selection, null, null);
		if (cursor.getCount() <= 0) {
			ContentValues values = new ContentValues();
			values.put("title", title);
			values.put("url", url);
			values.put("bookmark", 0);
			values.put("visits", 0);
			contentResolver.insert(BookmarksContract.CONTENT_URI, values);
		} else {
			ContentValues values = new ContentValues();
			values.put("title", title);
			contentResolver.update(BookmarksContract.CONTENT_URI, values, updateSelection, null);
		}
		return cursor;
	}

	public boolean updateTitle(String title, String url) {
		BrowserLog.debug("KURLImpl", "updateTitle:" + title + url);
		// Argument order flips here: updateTitle takes the title first, saveTitle takes the url
		// first.
		return saveTitle(url, title);
	}

	@Override
	public void updateUrl(String title, String url, IUrlReceiver receiver, Object token) {
		LoadRequest request = new LoadRequest();
		request.receiver = receiver;
		request.token = token;
		request.title = title;
		request.url = url;
		// Type 2 runs updateTitle in the background and then onTitleUpdated on the main thread;
		// the receiver gets no success flag.
		request.type = 2;
		new LoadUrlTask().executeOnExecutor(DatabaseManager.serialExecutor, request);
	}

	public int getVisitCount(String url) {
		if (TextUtils.isEmpty(url)) {
			return 0;
		}
		Cursor cursor = null;
		try {
			String selection = buildUrlSelection("url", UrlUtils.normalize(url));
			int count = 0;
			// Sums the fourth projection column over every matching row, bookmarks and history
			// alike; rows holding 2 and 5 give 7.
			for (cursor = contentResolver.query(BookmarksContract.CONTENT_URI, BookmarksContract.PROJECTION, selection, null, null); cursor.moveToNext(); count += cursor.getInt(3));
			return count;
		} catch (Exception e) {
			// Any failure, including a null cursor from the provider, is reported as 0 visits.
			return 0;
		} finally {
			CursorUtils.close(cursor);
		}
	}
}
