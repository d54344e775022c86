/*
 * Builds address-bar suggestions from the bookmarks content provider, a site list from UrlData,
 * and the search-history table. getSuggestions picks one of three paths: a special bookmark or
 * recent list chosen by type, a database query in getUrlSuggestions that refills eight static
 * match caches, or buildSuggestions, which filters those caches when the new text extends the
 * previous query. Both of the last two merge their caches in a fixed priority order into at most
 * 16 items and store an inline completion that getCompletion returns. The top-visited and
 * default-suggestion methods query on their own and leave the caches, lastQuery and completion
 * untouched.
 */
package com.drarivik.browser.model.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.home.SearchHistoryTable;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.logging.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Every member is static, so all callers share one set of match caches, one lastQuery and one
 * completion string.
 */
public class UrlSuggestionQuery {
	/**
	 * Returns the completion stored by the last getUrlSuggestions or buildSuggestions run, so call
	 * it after getSuggestions; it is the empty string when nothing qualified or the query was
	 * blank.
	 */
	public static String getCompletion() {
		return completion;
	}

	/**
	 * Narrows the cached match lists of the previous query down to the
	 * new query, without touching the database.
	 */
	private static Vector<HistoryItem> buildSuggestions(Context context,
			String query) {

		// Cleared before the blank check so that a blank query cannot leave an earlier completion
		// in place.
		completion = "";

		// Blank input yields null rather than an empty list, and the caches are left as they were.
		if (query == null || query.trim().length() == 0) {
			return null;
		}

		Vector<HistoryItem> result = new Vector<HistoryItem>();
		// Lowercased with the English locale because every comparison below is against lowercased
		// URLs and titles.
		query = query.toLowerCase(Locale.ENGLISH).trim();
		
		// For URL-like input only a prefix of the stored URL counts; otherwise a www-stripped
		// prefix or a substring of the title also matches.
		boolean isUrl = UrlUtils.isUrlQuery(query);

		// The filtered results go into new lists and replace the static caches only after the lock
		// is released, so the lock only covers reading the old caches.
		Vector<HistoryItem> newBookmarkUrlMatches = new Vector<HistoryItem>();
		Vector<HistoryItem> newHistoryUrlMatches = new Vector<HistoryItem>();
		Vector<HistoryItem> newUserEnteredUrlMatches = new Vector<HistoryItem>();
		Vector<HistoryItem> newEntityMatches = new Vector<HistoryItem>();
		Vector<HistoryItem> newBookmarkTitleMatches = new Vector<HistoryItem>();
		Vector<HistoryItem> newHistoryTitleMatches = new Vector<HistoryItem>();
		Vector<HistoryItem> newUserEnteredTitleMatches = new Vector<HistoryItem>();
		Vector<HistoryItem> newEntityTitleMatches = new Vector<HistoryItem>();
		
		try{
			queryLock.lock();
			for (int i = 0; 
					bookmarkUrlMatches != null && 
					i < bookmarkUrlMatches.size(); i++) {
				HistoryItem item = bookmarkUrlMatches.elementAt(i);
				String url = item.getUrl();
				String title = item.getTitle();
				String strippedPrefixUrl = UrlUtils.stripWww(url);
				
				if (url == null || strippedPrefixUrl == null || 
						title == null) {
					continue;
				}
				
				// A cached URL hit is kept when the URL still starts with the longer query;
				// otherwise, for non-URL input, it may fall back to the title list.
				if (isUrl) {
					if (url.startsWith(query)) {
						newBookmarkUrlMatches.add(item);
					}
				}
				else {
					if (url.startsWith(query) || 
							strippedPrefixUrl.startsWith(query)) {
						newBookmarkUrlMatches.add(item);
					}
					else {
						int index = 
								title.toLowerCase(Locale.ENGLISH).
								indexOf(query);
						if (index >= 0) {
							// The item is shared with the old cache, so relabelling it with 3, the
							// match type that title hits get when loaded, changes it in place.
							item.setMatchType(3);
							newBookmarkTitleMatches.add(item);
						}
					}
				}
			}

			for (int i = 0; 
					historyUrlMatches != null && 
					i < historyUrlMatches.size(); i++) {
				HistoryItem item = historyUrlMatches.elementAt(i);
				String url = item.getUrl();
				String strippedPrefixUrl = UrlUtils.stripWww(url);
				String title = item.getTitle();
				
				if (url == null || strippedPrefixUrl == null || 
						title == null) {
					continue;
				}
				
				if (isUrl) {
					if (url.startsWith(query)) {
						newHistoryUrlMatches.add(item);
					}
				}
				else {
					if (url.startsWith(query) || 
							strippedPrefixUrl.startsWith(query)) {
						newHistoryUrlMatches.add(item);
					}
					else {
						int index = 
								title.toLowerCase(Locale.ENGLISH).
								indexOf(query);
						if (index >= 0) {
							item.setMatchType(3);
							newHistoryTitleMatches.add(item);
						}
					}
				}
			}

			for (int i = 0; 
					userEnteredUrlMatches != null && 
					i < userEnteredUrlMatches.size(); i++) {
				HistoryItem item = userEnteredUrlMatches.elementAt(i);
				String url = item.getUrl();
				String strippedPrefixUrl = UrlUtils.stripWww(url);
				String title = item.getTitle();

				if (url == null || strippedPrefixUrl == null || 
						title == null) {
					continue;
				}
				
				if (isUrl) {
					if (url.startsWith(query)) {
						newUserEnteredUrlMatches.add(item);
					}
				}
				else {
					if (url.startsWith(query) || 
							strippedPrefixUrl.startsWith(query)) {
						newUserEnteredUrlMatches.add(item);
					}
					else {
						int index = 
								title.toLowerCase(Locale.ENGLISH).
								indexOf(query);
						if (index >= 0) {
							item.setMatchType(3);
							newUserEnteredTitleMatches.add(item);
						}
					}
				}
			}

			// Site entries use the host instead of a www-stripped URL: a host prefix gets match
			// type 1, a URL prefix gets 2 and a title substring gets 3; URL-like input checks only
			// the URL.
			for (int i = 0; 
					entityMatches != null && 
					i < entityMatches.size(); i++) {
				HistoryItem item = entityMatches.elementAt(i);
				String url = item.getUrl();
				String host = item.getHost();
				String title = item.getTitle();
				
				if (url == null || host == null || title == null) {
					continue;
				}

				if (isUrl) {
					if (url.startsWith(query)) {
						item.setMatchType(2);
						newEntityMatches.add(item);
					}
				}
				else {
					if (host.startsWith(query)) {
						item.setMatchType(1);
						newEntityMatches.add(item);
					}
					else if (url.startsWith(query)) {
						item.setMatchType(2);
						newEntityMatches.add(item);
					}
					else {
						int index = 
								title.toLowerCase(Locale.ENGLISH).
								indexOf(query);
						if (index >= 0) {
							item.setMatchType(3);
							newEntityTitleMatches.add(item);
						}
					}
				}
			}
			
			// Title hits are only checked against the title again; they cannot become URL hits,
			// because a URL that did not start with "goo" cannot start with "goog" either.
			for (int i = 0; 
					bookmarkTitleMatches != null && 
					i < bookmarkTitleMatches.size(); i++) {
				HistoryItem item = bookmarkTitleMatches.elementAt(i);
				int mindex = 
						item.getTitle().
						toLowerCase(Locale.ENGLISH).
						indexOf(query);
				if (mindex >= 0) {
					newBookmarkTitleMatches.add(item);
				}
			}

			for (int i = 0; 
					historyTitleMatches != null && 
					i < historyTitleMatches.size(); i++) {
				HistoryItem item = historyTitleMatches.elementAt(i);
				int mindex = 
						item.getTitle().
						toLowerCase(Locale.ENGLISH).
						indexOf(query);
				if (mindex >= 0) {
					newHistoryTitleMatches.add(item);
				}
			}
			
			for (int i = 0; 
					userEnteredTitleMatches != null && 
					i < userEnteredTitleMatches.size(); i++) {
				HistoryItem item = userEnteredTitleMatches.elementAt(i);
				int mindex = 
						item.getTitle().
						toLowerCase(Locale.ENGLISH).
						indexOf(query);
				if (mindex >= 0) {
					newUserEnteredTitleMatches.add(item);
				}
			}

			for (int i = 0; 
					entityTitleMatches != null && 
					i < entityTitleMatches.size(); i++) {
				HistoryItem item = entityTitleMatches.elementAt(i);
				int mindex = 
						item.getTitle().
						toLowerCase(Locale.ENGLISH).
						indexOf(query);
				if (mindex >= 0) {
					newEntityTitleMatches.add(item);
				}
			}
		} finally {
			queryLock.unlock();
		}

		// These assignments run outside the lock, after the filtering loops have finished reading
		// the old lists.
		bookmarkUrlMatches = newBookmarkUrlMatches;
		historyUrlMatches = newHistoryUrlMatches;
		userEnteredUrlMatches = newUserEnteredUrlMatches;
		entityMatches = newEntityMatches;
		bookmarkTitleMatches = newBookmarkTitleMatches;
		historyTitleMatches = newHistoryTitleMatches;
		userEnteredTitleMatches = newUserEnteredTitleMatches;
		entityTitleMatches = newEntityTitleMatches;
		
		// Each list is sorted with the comparator for its kind, URL or title, built from the
		// current query, before the lists are merged.
		Collections.sort(
				userEnteredUrlMatches, 
				new HistoryItem.UrlMatchComparator(query));
		Collections.sort(
				bookmarkUrlMatches, 
				new HistoryItem.UrlMatchComparator(query));
		Collections.sort(
				historyUrlMatches, 
				new HistoryItem.UrlMatchComparator(query));
		Collections.sort(
				entityMatches, 
				new HistoryItem.UrlMatchComparator(query));
		Collections.sort(
				userEnteredTitleMatches, 
				new HistoryItem.TitleMatchComparator(query));
		Collections.sort(
				bookmarkTitleMatches, 
				new HistoryItem.TitleMatchComparator(query));
		Collections.sort(
				historyTitleMatches, 
				new HistoryItem.TitleMatchComparator(query));
		Collections.sort(
				entityTitleMatches, 
				new HistoryItem.TitleMatchComparator(query));

		// Lists are merged in this priority: user-entered, site entries, history, then bookmarks,
		// with URL hits before title hits in each group, and the merge stops at 16 items.
		int total = 0;

		// User-entered entries are added without the duplicate check; later groups skip any URL
		// already present.
		for (HistoryItem item : userEnteredUrlMatches) {
			if (total >= 16) {
				break;
			}
			total++;
			result.add(item);
		}

		for (HistoryItem item : userEnteredTitleMatches) {
			if (total >= 16) {
				break;
			}
			total++;
			result.add(item);
		}

		for (HistoryItem item : entityMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(result, item)) {
				total++;
				result.add(item);
			}
		}

		for (HistoryItem item : entityTitleMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(result, item)) {
				total++;
				result.add(item);
			}
		}

		for (HistoryItem item : historyUrlMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(result, item)) {
				total++;
				result.add(item);
			}
		}

		for (HistoryItem item : historyTitleMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(result, item)) {
				total++;
				result.add(item);
			}
		}

		for (HistoryItem item : bookmarkUrlMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(result, item)) {
				total++;
				result.add(item);
			}
		}

		for (HistoryItem item : bookmarkTitleMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(result, item)) {
				total++;
				result.add(item);
			}
		}

		// Completion is computed from the merged list, so only items that made it into the top 16
		// can supply it.
		completion = completeUrl(result, query);

		return result;
	}

	/**
	 * Runs the database query for a new query, sorts every row into one of the static caches by
	 * its source and by how it matched, adds site entries, then merges the caches into the result
	 * the same way buildSuggestions does.
	 */
	private static Vector<HistoryItem> getUrlSuggestions(Context context,
			String query) {
		completion = "";

		if (query == null || query.trim().length() == 0) {
			return null;
		}

		Vector<HistoryItem> topResult = new Vector<HistoryItem>();
		query = query.toLowerCase(Locale.ENGLISH).trim();

		ContentResolver contentResolver = context.getContentResolver();

		// The query text is turned into a LIKE prefix; for "goo" the first pattern becomes "goo%".
		String escapedString = UrlUtils.buildLikePrefix(query);
		String matchString = escapedString + "%";

		// The caches are reset before querying, so after a failed query they stay empty and a
		// later refinement starts from nothing.
		bookmarkUrlMatches = new Vector<HistoryItem>();
		historyUrlMatches = new Vector<HistoryItem>();
		userEnteredUrlMatches = new Vector<HistoryItem>();
		entityMatches = new Vector<HistoryItem>();
		bookmarkTitleMatches = new Vector<HistoryItem>();
		historyTitleMatches = new Vector<HistoryItem>();
		userEnteredTitleMatches = new Vector<HistoryItem>();
		entityTitleMatches = new Vector<HistoryItem>();
		
		Cursor cursor = null;
		try {
			if (UrlUtils.isUrlQuery(query)) {
				// The stray parentheses in the selection only balance when the selection is placed
				// inside a pair of parentheses, which is how a GROUP BY on the lowercased URL is
				// added here; rows are ordered by summed visits, visits, date and created date.
				cursor = contentResolver.query(bookmarksUri,
						suggestionProjection, "LOWER(url) LIKE ? ) group by (LOWER(url)",
						new String[] { matchString },
						"visitcount desc, visits desc, date desc,created desc");
			} else {
				// For "goo" the three patterns are "goo%", "%.goo%" (a later domain label such as
				// "mail.goo…") and "%goo%", which is matched against the title.
				String startString = "%" + "." + query + "%";
				String inString = "%" + query + "%";
				cursor = contentResolver.query(bookmarksUri,
						suggestionProjection,
						"LOWER(url) LIKE ? or LOWER(url) LIKE ? or LOWER(title) LIKE ? ) group by (LOWER(url)",
						new String[] { matchString, startString, inString },
						"visitcount desc, visits desc, date desc,created desc");
			}
		}
		catch (Exception e) {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}

		if (cursor != null) {
			boolean hasRows = false;
			try{
				// If moveToFirst throws, hasRows stays false and the cursor is simply closed.
				hasRows = cursor.moveToFirst();
			} catch (IllegalStateException e) {
				BrowserLog.error("UrlSuggestionQuery", "getUrlSuggestions_new " + e.toString());
			}
			
			if (hasRows) {
				int titleIndex = cursor.getColumnIndex("title");
				int urlIndex = cursor.getColumnIndex("url");
				int bookmarkIndex = cursor.getColumnIndex("bookmark");
				int visitsIndex = cursor.getColumnIndex("visits");
				int dateIndex = cursor.getColumnIndex("date");
				int createdIndex = cursor.getColumnIndex("created");
				int userEnteredIndex = cursor.getColumnIndex("maxuserenter");
				int faviconIndex = cursor.getColumnIndex("maxfavicon");
				int visitCountIndex = cursor.getColumnIndex("visitcount");				
				try {
					do {
						String url = cursor.getString(urlIndex);
						// Rows whose URL cannot be stripped are skipped; in a do-while, continue
						// still runs the moveToNext condition.
						String strippedUrl = UrlUtils.stripScheme(url);
						String strippedPrefixUrl = UrlUtils.stripWww(url);
						if (strippedUrl == null || strippedPrefixUrl == null) {
							continue;
						}

						String title = cursor.getString(titleIndex);
						int bookmark = cursor.getInt(bookmarkIndex);
						int userEntered = cursor.getInt(userEnteredIndex);

						int visits = cursor.getInt(visitsIndex);
						int visitcount = cursor.getInt(visitCountIndex);
						// visitcount sums visits over the grouped rows while visits is the value
						// of one row, so rows with 2, 3 and 0 visits give visitcount 5, and count
						// takes the larger value.
						int count = visitcount > visits ? visitcount : visits;
						long date = cursor.getLong(dateIndex);
						long created = cursor.getLong(createdIndex);
						byte[] favicon = cursor.getBlob(faviconIndex);
						
						// The sources are checked in priority order: any user-entered row wins
						// over the bookmark flag, and only rows with neither flag are treated as
						// history. URLs are stored without their scheme.
						if (userEntered > 0) {
							if (strippedUrl.startsWith(query) || strippedPrefixUrl.startsWith(query)) {
								userEnteredUrlMatches.add(new HistoryItem(
										title, strippedUrl, null,
										0, 
										count,
										date, created, 0, favicon,
										2));
							} else if ((title != null) 
									&& (title.toLowerCase(Locale.ENGLISH).indexOf(query) >= 0)) {
								userEnteredTitleMatches.add(new HistoryItem(
										title, strippedUrl, null,
										0, 
										count,
										date, created, 0, favicon,
										3));
							}
						} else if (bookmark > 0) {
							if (strippedUrl.startsWith(query) || strippedPrefixUrl.startsWith(query)) {
								bookmarkUrlMatches.add(new HistoryItem(title,
										strippedUrl, null, 
										3, 
										count,
										date, created, 0, favicon,
										2));
							} else if ((title != null) 
									&& (title.toLowerCase(Locale.ENGLISH).indexOf(query) >= 0)) {
								bookmarkTitleMatches.add(new HistoryItem(title,
									strippedUrl, null,
									3, 
									count,
									date, created, 0, favicon,
									3));
							}
						} else {
							// Plain history rows with no visits are dropped entirely.
							if (count > 0) {
								if (strippedUrl.startsWith(query) || strippedPrefixUrl.startsWith(query)) {
									historyUrlMatches.add(new HistoryItem(title, strippedUrl,
														  null, 
														  2, 
														  count,
														  date, created, 0, favicon,
														  2));
								} else if ((title != null) 
										&& (title.toLowerCase(Locale.ENGLISH).indexOf(query) >= 0)) {
									historyTitleMatches.add(new HistoryItem(title, strippedUrl,
														  null, 
														  2, 
														  count,
														  date, created, 0, favicon,
														  3));
								}
							}
						}
					} while (cursor.moveToNext());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (cursor != null) {
				cursor.close();
			}
		}

		// Site entries come back with their match type already set, and type 3 marks a title hit,
		// as it does for the database rows.
		Vector<HistoryItem> entityResult = UrlData.searchSites(query);
		for (int i = 0; 
				entityResult != null && 
				i < entityResult.size(); i++) {
			HistoryItem item = entityResult.elementAt(i);
			if (item.getMatchType() == 3) {
				entityTitleMatches.add(item);
			}
			else {
				entityMatches.add(item);
			}
		}
		
		Collections.sort(
				userEnteredUrlMatches, 
				new HistoryItem.UrlMatchComparator(query));
		Collections.sort(
				bookmarkUrlMatches, 
				new HistoryItem.UrlMatchComparator(query));
		Collections.sort(
				historyUrlMatches, 
				new HistoryItem.UrlMatchComparator(query));
		Collections.sort(
				entityMatches, 
				new HistoryItem.UrlMatchComparator(query));
		Collections.sort(
				userEnteredTitleMatches, 
				new HistoryItem.TitleMatchComparator(query));
		Collections.sort(
				bookmarkTitleMatches, 
				new HistoryItem.TitleMatchComparator(query));
		Collections.sort(
				historyTitleMatches, 
				new HistoryItem.TitleMatchComparator(query));
		Collections.sort(
				entityTitleMatches, 
				new HistoryItem.TitleMatchComparator(query));

		BrowserLog.verbose("userenter ", Integer.toString((userEnteredUrlMatches.size())));
		BrowserLog.verbose("bookmark ", Integer.toString((bookmarkUrlMatches.size())));
		BrowserLog.verbose("history ", Integer.toString((historyUrlMatches.size())));
		BrowserLog.verbose("userenter_title ", Integer.toString((userEnteredTitleMatches.size())));
		BrowserLog.verbose("bookmark_title ", Integer.toString((bookmarkTitleMatches.size())));
		BrowserLog.verbose("history_title ", Integer.toString((historyTitleMatches.size())));
		
		// Same merge order and 16-item cap as buildSuggestions, so both paths rank results the
		// same way.
		int total = 0;

		for (HistoryItem item : userEnteredUrlMatches) {
			if (total >= 16) {
				break;
			}
			total++;
			topResult.add(item);
		}

		for (HistoryItem item : userEnteredTitleMatches) {
			if (total >= 16) {
				break;
			}
			total++;
			topResult.add(item);
		}

		for (HistoryItem item : entityMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(topResult, item)) {
				total++;
				topResult.add(item);
			}
		}

		for (HistoryItem item : entityTitleMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(topResult, item)) {
				total++;
				topResult.add(item);
			}
		}

		for (HistoryItem item : historyUrlMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(topResult, item)) {
				total++;
				topResult.add(item);
			}
		}
		
		// Only this loop catches ConcurrentModificationException; the stack trace is printed and
		// the merge continues with the lists after it.
		try {
			for (HistoryItem item : historyTitleMatches) {
				if (total >= 16) {
					break;
				}
				if (!containsUrl(topResult, item)) {
					total++;
					topResult.add(item);
				}
			}			
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}

		for (HistoryItem item : bookmarkUrlMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(topResult, item)) {
				total++;
				topResult.add(item);
			}
		}

		for (HistoryItem item : bookmarkTitleMatches) {
			if (total >= 16) {
				break;
			}
			if (!containsUrl(topResult, item)) {
				total++;
				topResult.add(item);
			}
		}

		completion = completeUrl(topResult, query);

		return topResult;
	}

	static private String completeUrl(Vector<HistoryItem> topResult,
			String url) {
		if (url == null) {
			return "";
		}

		// Text that starts with a dot never gets a completion.
		if (url.length() > 0 && (url.charAt(0) == '.')) {
			return "";
		}

		String tempUrl = url;
		if (!tempUrl.startsWith("http://") && !tempUrl.startsWith("https://")) {
			tempUrl = "http://" + tempUrl;
		}

		for (HistoryItem item : topResult) {
			if (item == null || 
					item.getUrl() == null || 
					item.getUrl().length() == 0) {
				continue;
			}

			// Only URL or host hits (match types 1 and 2) whose URL contains the typed text can
			// supply a completion; title hits never do.
			if ((item.getMatchType() != 1 && item.getMatchType() != 2) 
					|| item.getUrl().indexOf(url) < 0) {
				continue;
			}

			String completion = UrlUtils.extractHost(item.getUrl());
			
			if ((completion != null) 
					&& (completion.length() != 0)) {
				if (!completion.startsWith("http://")
						&& !completion.startsWith("https://")) {
					completion = "http://" + completion;
				}

				if ((item.getType() == 2 || 
						item.getType() == 0) 
						&& !completion
								.toLowerCase(Locale.ENGLISH)
								.startsWith(
										tempUrl
												.toLowerCase(Locale.ENGLISH))) {
					continue;
				}

				return completion;
			}
		}

		if (url.endsWith(".")) {
			tempUrl += "com";
		} 
		else {			
			tempUrl = "";
		}

		return tempUrl;
	}

	/**
	 * The aggregate columns need the GROUP BY added through the selection: visitcount sums visits
	 * per URL, and maxuserenter is above zero when any row of the group was user-entered.
	 */
	private static final String[] suggestionProjection = { 
			"_id",
			"title", 
			"url",
			"visits", 
			"date",
			"created", 
			"bookmark", 
			"favicon",
			"thumbnail", 
			"touch_icon", 
			"user_entered",
			"sum(visits) as visitcount",
			"max(favicon) as maxfavicon",
			"max(user_entered) as maxuserenter" };

	/**
	 * Same aggregates, plus the latest date and created time per URL, which the top-visited
	 * queries use for sorting.
	 */
	private static final String[] topSitesProjection = {
		"_id",
		"title", 
		"url",
		"visits", 
		"date",
		"created", 
		"bookmark", 
		"favicon",
		"sum(visits) as visitcount",
		"max(favicon) as maxfavicon",
		"max(user_entered) as maxuserenter", 
		"max(date) as maxdate",
		"max(created) as maxcreatedate" };

	/**
	 * Projection for the special lists, which sort by the latest date and created time of each
	 * URL.
	 */
	private static final String[] specialProjection = { 
		"url",
		"visits",
		"_id",
		"title",
		"max(favicon) as maxfavicon",
		"max(date) as maxdate", 
		"max(created) as maxcreatedate" };

	/**
	 * Holds the text of the previous request, after any scheme is removed, so getSuggestions can
	 * tell whether the new text extends it.
	 */
	private static String lastQuery;
	private static final Uri bookmarksUri = BookmarksContract.CONTENT_URI;

	/**
	 * Written by each suggestion run and read through getCompletion.
	 */
	private static String completion = "";
	/**
	 * Results of the last database query, split by source and by URL or title hit;
	 * buildSuggestions replaces them with filtered copies, and getUrlSuggestions replaces them
	 * with new lists.
	 */
	private static Vector<HistoryItem> bookmarkUrlMatches = null;
	private static Vector<HistoryItem> historyUrlMatches = null;
	private static Vector<HistoryItem> userEnteredUrlMatches = null;
	private static Vector<HistoryItem> entityMatches = null;
	private static Vector<HistoryItem> bookmarkTitleMatches = null;
	private static Vector<HistoryItem> historyTitleMatches = null;
	private static Vector<HistoryItem> userEnteredTitleMatches = null;
	private static Vector<HistoryItem> entityTitleMatches = null;
	/**
	 * Held by buildSuggestions while it reads the caches.
	 */
	private static Lock queryLock = new ReentrantLock();

	private static boolean containsUrl(Vector<HistoryItem> array, HistoryItem item) {

		for (HistoryItem hitem : array) {
			String itemUrl = item.getUrl();
			String hitemUrl = hitem.getUrl();

			if (!itemUrl.startsWith("http://")&& !itemUrl.startsWith("https://")) {
				itemUrl = "http://" + itemUrl;
			}

			if (!hitemUrl.startsWith("http://") && !hitemUrl.startsWith("https://")) {
				hitemUrl = "http://" + hitemUrl;
			}

			if (!itemUrl.endsWith("/")) {
				itemUrl = itemUrl + "/";
			}

			if (!hitemUrl.endsWith("/")) {
				hitemUrl = hitemUrl + "/";
			}

			if (itemUrl.equalsIgnoreCase(hitemUrl)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns up to 25 grouped bookmarks when type is 3, and up to 25 visited URLs for other
	 * types, with each item tagged with the given type and match type 4. Type 1 returns null.
	 */
	private static Vector<HistoryItem> getSpecialUrlSuggestions(Context context, int type) {
		Vector<HistoryItem> topResult = new Vector<HistoryItem>();
		Cursor cursor = null;
		
		if (type == 1) {
			return null;
		} else {
			ContentResolver contentResolver = context.getContentResolver();		
	
			try {
				// Bookmarks are sorted ascending by latest created time, then latest date; the
				// other list is sorted newest first. The row limit is appended to the sort order.
				if (type == 3) {
					cursor = contentResolver.query(bookmarksUri,
							specialProjection,
							"bookmark=1) group by (url", null,
							"maxcreatedate" 
							+ "," + "maxdate"+ " limit 25");
				} else {
					cursor = contentResolver.query(bookmarksUri,
							specialProjection,
							"visits>0) group by (url", null,
							"maxdate" + " desc," 
							+ "maxcreatedate" +" desc limit 25");
				}

				if (cursor != null) {
					boolean hasRows = false;
					try{
						hasRows = cursor.moveToFirst();
					} catch (IllegalStateException e) {
						BrowserLog.error("UrlSuggestionQuery", "getSpecialUrlSuggestions " + e.toString());
					}
					
					// If moveToFirst throws, the method returns an empty list; a failure while
					// reading rows keeps the rows read so far.
					if (hasRows) {
						int titleIndex = cursor.getColumnIndex("title");
						int urlIndex = cursor.getColumnIndex("url");
						int visitsIndex = cursor.getColumnIndex("visits");
						int dateIndex = cursor.getColumnIndex("maxdate");
						int createdIndex = cursor.getColumnIndex("maxcreatedate");
						int faviconIndex = cursor.getColumnIndex("maxfavicon");			
						try {
							do {
								byte[] favicon = cursor.getBlob(faviconIndex);
								String url = cursor.getString(urlIndex);	
								topResult.add(new HistoryItem(cursor.getString(titleIndex), url, null,
												type, cursor.getInt(visitsIndex), cursor.getLong(dateIndex),
												cursor.getLong(createdIndex), 0, favicon, 4));
											
							} while (cursor.moveToNext());					
						} catch (IllegalStateException e) {
							e.printStackTrace();
						}
					}
				}
			}
			catch (Exception e) {
				BrowserLog.error("UrlSuggestionQuery", "getSpecialUrlSuggestions " + e.toString());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		
		return topResult;
	}

	/**
	 * Returns visited URLs grouped by URL and ordered by total visits, then by recency. At most
	 * number items are returned, and the URL keeps its scheme.
	 */
	public static Vector<HistoryItem> getTopVisitedUrls(Context context, int number) {
		ContentResolver contentResolver = context.getContentResolver();		
		Vector<HistoryItem> topResult = new Vector<HistoryItem>();
		Cursor cursor = null;

		try {
			// The query has no LIMIT, so the cap is applied while reading rows.
			cursor = contentResolver.query(bookmarksUri, topSitesProjection,
					"visits>0) group by (url", null,
					"visitcount desc, maxdate desc,maxcreatedate desc");
		}
		catch (Exception e) {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
			BrowserLog.debug("UrlSuggestionQuery", "contentResolver.query BOOKMARKS_URI ERROR : " + e);
		}

		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int titleIndex = cursor.getColumnIndex("title");
					int urlIndex = cursor.getColumnIndex("url");
					int visitsIndex = cursor.getColumnIndex("visits");
					int faviconIndex = cursor.getColumnIndex("maxfavicon");
					int visitCountIndex = cursor.getColumnIndex("visitcount");
				
					do {
						String url = cursor.getString(urlIndex);	
						String strippedUrl = UrlUtils.stripScheme(url);	
						String strippedPrefixUrl = UrlUtils.stripWww(url);
						if (strippedUrl == null || strippedPrefixUrl == null) {
							continue;
						}
						
						String title = cursor.getString(titleIndex);
						int visits = cursor.getInt(visitsIndex);
						int visitcount = cursor.getInt(visitCountIndex);
						int count = visitcount > visits ? visitcount : visits;		
						byte[] favicon = cursor.getBlob(faviconIndex);
						topResult.add(new HistoryItem(title,
										url, null,
										0,
										count, 
										0, 
										0, 
										0, 
										favicon,
										3));	
						// The check runs after each add, so a number of 0 or less still returns
						// one item when any row qualifies.
						if (topResult.size() >= number) {
							break;
						}
					} while (cursor.moveToNext());				
				}
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	
		return topResult;
	}

	/**
	 * Same as getTopVisitedUrls, but the row limit is appended to the SQL sort order instead of
	 * being checked in the loop, and read failures are logged and swallowed.
	 */
	public static Vector<HistoryItem> getTopVisitedUrlsLimited(Context context, long limit) {
		ContentResolver contentResolver = context.getContentResolver();	
		Vector<HistoryItem> topResult = new Vector<HistoryItem>();
		Cursor cursor = null;
		
		try {
			cursor = contentResolver.query(bookmarksUri, topSitesProjection,
					"visits>0) group by (url", null,
					"visitcount desc, maxdate desc,maxcreatedate desc limit " + limit);
		}
		catch (Exception e) {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
			BrowserLog.debug("UrlSuggestionQuery", "contentResolver.query BOOKMARKS_URI ERROR : " + e);
		}
		try {		
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					int titleIndex = cursor.getColumnIndex("title");
					int urlIndex = cursor.getColumnIndex("url");
					int visitsIndex = cursor.getColumnIndex("visits");
					int faviconIndex = cursor.getColumnIndex("maxfavicon");
					int visitCountIndex = cursor.getColumnIndex("visitcount");
					do {
						String url = cursor.getString(urlIndex);	
						String strippedUrl = UrlUtils.stripScheme(url);	
						String strippedPrefixUrl = UrlUtils.stripWww(url);
						if (strippedUrl == null || strippedPrefixUrl == null) {
							continue;
						}
						
						String title = cursor.getString(titleIndex);
						int visits = cursor.getInt(visitsIndex);
						int visitcount = cursor.getInt(visitCountIndex);
						int count = visitcount > visits ? visitcount : visits;		
						byte[] favicon = cursor.getBlob(faviconIndex);
						topResult.add(new HistoryItem(title,
										url, null,
										0,
										count, 
										0, 
										0, 
										0, 
										favicon,
										3));								
					} while (cursor.moveToNext());				
				}
			}
		} catch (IllegalStateException e) {
			DebugLog.log("UrlSuggestionQuery", e.toString());
			e.printStackTrace();
		} catch (Exception e){
			DebugLog.log("UrlSuggestionQuery", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	
		return topResult;
	}
	
	/**
	 * Entry point. A type other than -1 selects a special list. Otherwise, after the scheme is
	 * removed, the text is refined from the caches when it extends the previous query, or queried
	 * afresh.
	 */
	public static Vector<HistoryItem> getSuggestions(Context context,
			String query, int type) {
		Vector<HistoryItem> result = null;
		boolean refine = false;
		
		// Special lists and empty text also overwrite lastQuery, so the next typed query cannot
		// refine from older caches.
		if (type != -1) {
			lastQuery = query;
			result = getSpecialUrlSuggestions(context, type);
		} 
		else if (query == null || query.length() == 0) {
			lastQuery = query;			
			result = null;
		} 
		else {
			int index = query.indexOf("://");

			if (index > 0 && query.length() > (index + "://".length())) {
				query = query.substring((index + "://".length()));
			}
			
			// A query that extends the previous one is refined from the cached matches
			if (query == null) {
				refine = false;
			}
			else if (query.length() < 2) {
				refine = false;
			}
			else if (lastQuery == null) {
				refine = false;
			}
			else if (lastQuery.length() < 1) {
				refine = false;
			}			
			else {
				refine = query.startsWith(lastQuery);
			}
			
			lastQuery = query;

			if (refine) {
				result = buildSuggestions(context, query);
			}
			else {
				result = getUrlSuggestions(context, query);
			}
		}
		
		return result;
	}

	/**
	 * Holds one search-history URL while the bookmarks table supplies its title and favicon.
	 */
	static class SuggestionRow {
		public String title;
		public String url;
		public byte[] favicon;
	}
	
	/**
	 * 返回默认的HTTP自动补齐
	 */
	public static Vector<HistoryItem> getDefaultSuggestions(Context context) {

		// The limits are passed as strings to the search-history query: up to 4 entries read from
		// it as URLs, and later up to 10 as search text.
		final String countStr = "4";
		Vector<HistoryItem> topResult = new Vector<HistoryItem>();

		// Entries fetched with argument 1 are used as URLs and looked up in the bookmarks table;
		// those fetched with argument 0 are used as plain search text.
		List<String> urlList = SearchHistoryTable.querySearchHistory(1, countStr);

		List<SuggestionRow> suggestions = new ArrayList<SuggestionRow>();

		int count = urlList == null?0:urlList.size();

		// 查询搜索历史记录对应的 title 和 favicon
		if (count > 0) {
			SQLiteDatabase db = BrowserProvider.getDatabase();
			String url;
			// One placeholder per history URL. For example, 3 URLs give "in (?,?,?)". Grouping by
			// URL returns one row per URL.
			String querySql = "select title, url, favicon from bookmarks where url in " +
							  "(" + buildPlaceholders(count) + ") group by url order by date desc;";

			// Rows are created in history order, so the output keeps that order whatever order the
			// SQL returns.
			for (int i=0; i<count; i++) {
				suggestions.add(new SuggestionRow());
			}

			for (int i = 0; i < count; i++) {
				suggestions.get(i).url = urlList.get(i);
			}
			// One argument per placeholder, taken from the history URLs.
			String[] selectionArgs =
					urlList.toArray(new String[count]);
			Cursor cursor = null;
			try {
				cursor = db.rawQuery(querySql, selectionArgs);
				String title;
				byte[] favicon;
				while(cursor.moveToNext()) {
					title = cursor.getString(0);
					url = cursor.getString(1);
					favicon = cursor.getBlob(2);
					// A returned row fills the first slot with an equal URL; URLs with no
					// bookmarks row keep a null title and favicon.
					for (SuggestionRow row : suggestions) {
						if (url.equals(row.url)) {
							row.title = title;
							row.favicon = favicon;
							break;
						}
					}
				}
				for (SuggestionRow row : suggestions) {
					// An empty title falls back to the URL itself for display.
					title = TextUtils.isEmpty(row.title)?row.url:row.title;
					topResult.add(new HistoryItem(title, row.url, null,
												  6,
												  1, 0, 0, 0, row.favicon, 0));
				}
			} catch (Exception e) {
			} finally {
				CursorUtils.close(cursor);
			}
		}

		// Search terms are added after the URL items with no URL and no favicon.
		List<String> searchList = SearchHistoryTable.querySearchHistory(0, "10");
		if (searchList != null) {
			for (String search : searchList) {
				topResult.add(new HistoryItem(search, null, null,
						6, 1, 0, 0, 0, null, 0));
			}
		}
		return topResult;
	}

	/**
	 * Builds a comma-separated list of count question marks. For example, a count of 3 gives
	 * "?,?,?" with a capacity of 3*2-1 = 5. A count below 1 throws instead of producing an empty
	 * IN list.
	 */
	private static String buildPlaceholders(int count) {
		if (count < 1) {
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(count * 2 - 1);
			sb.append("?");
			for (int i = 1; i < count; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}
}
