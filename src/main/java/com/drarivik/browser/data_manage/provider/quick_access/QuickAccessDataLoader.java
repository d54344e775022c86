/*
 * Builds and maintains the home-screen quick-access grid. It parses JSON configs from a downloaded
 * file or the bundled assets into entries, turns them into HomeShortcut items, merges them with
 * rows read directly from the quick_access SQLite table, and stores the result through the
 * provider. applyData runs initQuickAccess, which seeds the provider when it is empty, prunes
 * promotion items and sends the grid to the engine as a message. processFile reconciles a newer
 * cloud config with the stored grid through syncItems, then ensureLoaded records a config version
 * if none is set. The bitmap load callbacks share pendingLoads, loadFailed, emptyLocal, config and
 * updateCallback, and run syncItems once the last pending load finishes without a failure.
 */
package com.drarivik.browser.data_manage.provider.quick_access;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.provider.BrowserProvider;
import com.drarivik.browser.data_manage.manager.DataManagerBase;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.data_manage.manager.update.UpdateStorage;
import com.drarivik.browser.data_manage.provider.quick_access.QuickAccessItem.EntryType;
import com.drarivik.browser.data_manage.provider.recommend.RecommandUtil;
import com.drarivik.browser.home.LoadListener;
import com.drarivik.browser.home.LoadRequest;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.data.HomeShortcut;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.browser.utils.CursorUtils;
import com.telbenex.cc.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Future;

import org.chromium.base.ThreadUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the data manager for type 2 and as the bitmap load listener; the instance fields below
 * are state shared across those callbacks.
 */
public class QuickAccessDataLoader extends DataManagerBase implements
		IDataEvent, LoadListener<Bitmap> {

	/**
	 * Static and decremented on each failed load with a key, so one retry budget is shared by
	 * every instance; nothing here raises it again, and once it reaches 0 no further retries are
	 * scheduled.
	 */
	private static int MAX_RETRY_COUNT = 20;
	/**
	 * Set by initQuickAccess to true when the provider returned no items; the load callbacks only
	 * sync while it is true, and syncItems uses it to decide whether to write.
	 */
	private boolean emptyLocal;
	private boolean loadFailed;
	/**
	 * Outstanding bitmap loads: each success or failure decrements it, and each scheduled retry
	 * increments it, so 0 means the last load has settled.
	 */
	private int pendingLoads;
	private IDataUpdateComplete updateCallback;
	private ItemPage config;
	private List<HomeShortcut> items;
	private QuickAccessProvider provider;
	public QuickAccessDataLoader(QuickAccessProvider provider)
	{
		this.provider = provider;
	}

	/**
	 * Values of the type column read in readCursorItems; toEntryType maps them, and TYPE_HOT falls
	 * through to Default there.
	 */
	public static int TYPE_DEFAULT = 0;
	public static int TYPE_USER = 1;
	public static int TYPE_EMPTY = 2;
	public static int TYPE_HISTORY = 3;
	public static int TYPE_HOT = 4;
	public static String HOT_APPS_NAME = "Hot Apps";
	public static String TABLE_NAME = "quick_access";

	/**
	 * loadFromAssets looks for this file name in this asset folder, ignoring case.
	 */
	public static String ASSETS_DIR = "speeddial";
	public static String ASSETS_FILE_NAME = "speeddial2.json";
	/**
	 * A config item whose url equals ADD_URL is given type ADD_TYPE, which mergeItems uses to find
	 * the add button.
	 */
	public static String ADD_URL = "add";
	public static String ADD_TYPE = "add";

	/**
	 * Malformed JSON returns null, but a missing or non-array "pages" key makes parsePages throw
	 * JSONException to the caller.
	 */
	public static ItemPage parseConfig(String json) throws JSONException {
		ItemPage page = new ItemPage();
		JSONObject root;
		try {
			root = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		// A missing key yields an empty string from optString, which is not "true", so forceDelete
		// and forceInsert become 0.
		page.vcode = root.optInt("vcode");
		page.forceDelete = root.optString("force_delete")
				.compareToIgnoreCase("true") == 0 ? 1 : 0;
		page.forceInsert = root.optString("force_insert").compareToIgnoreCase("true") == 0 ? 1
				: 0;

		parsePages(page, root);
		return page;
	}

	/**
	 * Keeps an item whose title equals "add" ignoring case; any other item needs a url, a title
	 * and a non-zero background colour. Because parseColor returns 0 for a missing colour, an
	 * entry without bgcolor is dropped.
	 */
	private static boolean isValidItem(HomeShortcut item) {
		return item.title.compareToIgnoreCase(ADD_TYPE) == 0
				|| !(item.url.isEmpty() || item.bgColor == 0 || item.title.isEmpty());
	}

	/**
	 * An absent or empty value gives 0, which isValidItem reads as no colour; otherwise the string
	 * goes to CommonUtils.parseColorOrDefault with Color.BLACK as the fallback.
	 */
	private static int parseColor(JSONObject node, String key) {
		String colorStr = node.optString(key);
		return TextUtils.isEmpty(colorStr) ? 0
				: CommonUtils.parseColorOrDefault(colorStr, Color.BLACK);
	}

	private static String trimTrailingSlash(String url) {
		return TextUtils.isEmpty(url) || !url.endsWith("/") ? url : url
				.substring(0, url.length() - 1);
	}

	private static void parsePageFields(JSONObject node, QuickAccessEntry result) {
		// JSON positions are 1-based and position2 is 0-based, so "position": 3 becomes 2; a
		// missing position gives -1, which syncItems treats as having no fixed slot.
		result.position2 = node.optInt("position") - 1;
		result.title = node.optString("title");
		result.url = trimTrailingSlash(node.optString("url"));
		if (ADD_URL.equals(result.url)) {
			result.type = ADD_TYPE;
		} else {
			result.type = node.optString("type");
		}

		result.bgColor = parseColor(node, "bgcolor");
		result.textColor = parseColor(node, "rgb");
		result.priority = node.optInt("priority", 100);
		result.iconUrl = node.optString("path");
		// Both flags default to true; only the string "false", in any case, turns them off.
		result.deletable = node.optString("deleteable").compareToIgnoreCase("false") != 0;
		result.editable = node.optString("editable").compareToIgnoreCase("false") != 0;
		result.icon = loadBitmap(result.iconUrl);
		result.serialNumber = node.optString("serialNumber");
	}

	/**
	 * Entries on the blocked URL list, or entries failing isValidItem, are dropped; the kept ones
	 * stay in array order.
	 */
	private static void parsePages(ItemPage page, JSONObject root) throws JSONException {
		JSONArray pages = root.getJSONArray("pages");
		int numItems = pages.length();
		page.items = new ArrayList<QuickAccessEntry>();
		for (int i = 0; i < numItems; ++i) {
			QuickAccessEntry result = new QuickAccessEntry();
			parsePageFields(pages.getJSONObject(i), result);
			if (!RecommandUtil.BLOCKED_URLS.contains(result.url)
					&& isValidItem(result)) {
				page.items.add(result);
			}
		}
	}

	/**
	 * Reads the number of bytes reported by available() in a single read and decodes them with the
	 * platform default charset. Returns null on an I/O or JSON error, and the stream is closed in
	 * the finally block either way.
	 */
	public static ItemPage parseStream(InputStream stream) {
		BufferedInputStream bis = new BufferedInputStream(stream);
		try {
			byte[] data = new byte[bis.available()];
			bis.read(data);
			String configStr = new String(data);
			return parseConfig(configStr);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e2) {
			}
		}
		return null;
	}

	/**
	 * Opens the first listed asset whose name matches and returns at once. Returns null when there
	 * is no context, the file is absent, or listing or opening it fails.
	 */
	public static ItemPage loadFromAssets() {
		Context context = BrowserEngine.getAppContext();
		ItemPage page;
		page = null;
		if (context != null) {
			try {
				AssetManager am = context.getAssets();
				String[] configFiles = am.list(ASSETS_DIR);
				for (String file : configFiles) {
					if (file.equalsIgnoreCase(ASSETS_FILE_NAME)) {
						InputStream stream = context.getAssets().open(
								ASSETS_DIR + "/" + file);
						if (stream != null) {
							page = parseStream(stream);
						}
						return page;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return page;
	}

	/**
	 * A missing file gives null; other read and parse errors are handled inside parseStream.
	 */
	public static ItemPage loadFromFile(String filePath) {
		File file = new File(filePath);
		try {
			return file != null ? parseStream(new FileInputStream(file))
					: null;
		} catch (FileNotFoundException e) {
			return null;
		}
	}

	private static Bitmap loadBitmap(String path) {
		String assets = "assets://";
		InputStream stream = null;
		if (path.startsWith(assets)) {
			path = path.replaceAll(assets, "");
			try {
				stream = BrowserEngine.getAppContext().getAssets().open(path);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		Bitmap bmp = null;
		if (stream != null) {
			try {
				bmp = BitmapFactory.decodeStream(stream);
				stream.close();
			} catch (IOException e) {
				try {
					stream.close();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				e.printStackTrace();
			}
		}

		return bmp;
	}

	/**
	 * Every config entry becomes a fresh HomeShortcut marked isDefault, so the bundled items count
	 * as defaults when syncItems decides what to drop.
	 */
	private List<HomeShortcut> toItems(List<QuickAccessEntry> entries) {
		List<HomeShortcut> items = new ArrayList<HomeShortcut>();
		for (QuickAccessEntry entry : entries) {
			HomeShortcut item = new HomeShortcut();
			item.bgColor = entry.bgColor;
			item.textColor = entry.textColor;
			item.iconUrl = entry.iconUrl;
			item.deletable = entry.deletable;
			item.editable = entry.editable;
			item.isDefault = true;
			item.priority = entry.priority;
			item.hitCount = entry.hitCount;
			item.serialNumber = entry.serialNumber;
			item.title = entry.title;
			item.type = entry.type;
			item.url = entry.url;
			item.icon = entry.icon;
			items.add(item);
		}
		return items;
	}

	/**
	 * TYPE_HOT and any unknown value map to Default.
	 */
	private static EntryType toEntryType(int type) {
		if (type == TYPE_DEFAULT) {
			return EntryType.Default;
		} else if (type == TYPE_USER) {
			return EntryType.User;
		} else if (type == TYPE_HISTORY) {
			return EntryType.History;
		} else if (type == TYPE_EMPTY) {
			return EntryType.Empty;
		} else {
			return EntryType.Default;
		}
	}

	/**
	 * Reads columns by fixed index, so it depends on the order of ItemTable.columns; only
	 * "deleteable" is looked up by name. Each row is stored at its own position index in results,
	 * so the list follows slot order rather than row order.
	 */
	private static void readCursorItems(Context context, Cursor c,
			ArrayList<QuickAccessItem> results) {
		int isEmpty;
		if (!c.moveToFirst()) {
			return;
		}
		c.moveToFirst();
		Bitmap icon;
		while (!c.isAfterLast()) {
			String title = c.getString(1);
			String url = c.getString(2);
			int bgColor = c.getInt(12);
			int type = c.getInt(7);
			isEmpty = c.getInt(14);
			int textColor = c.getInt(13);
			int position = c.getInt(3);
			byte[] blob = null;
			int deletable = c.getInt(c.getColumnIndex("deleteable"));
			int edited = c.getInt(11);
			c.getInt(9);
			// An empty url forces the slot to count as empty, which skips decoding its blob.
			if (TextUtils.isEmpty(url)) {
				isEmpty = 1;
			}
			icon = null;
			if (isEmpty == 0) {
				blob = c.getBlob(6);
				try {
					if (blob != null) {
						icon = BitmapFactory.decodeByteArray(blob, 0,
								blob.length);
					} else if (type == TYPE_EMPTY) {
					} else if (type == TYPE_HISTORY) {
					} else {
					}
				} catch (OutOfMemoryError e) {
					// db存的图处理不了
				}
			}
			QuickAccessItem item = new QuickAccessItem(icon, url, title,
					bgColor, isEmpty, position, textColor, deletable, edited);
			item.type = toEntryType(type);
			// Only slots 0 to 7 are kept; rows with any other position are skipped.
			if (position < 0 || position >= 8) {
				c.moveToNext();
				continue;
			}

			// invalid 1 marks a placeholder slot, and mergeItems skips it.
			if (item.type == EntryType.Empty || TextUtils.isEmpty(title)
					|| TextUtils.isEmpty(url)) {
				item.invalid = 1;
			}
			// Pads with nulls so set stays in range; with 2 rows where one has position 5, the
			// list grows to 6 entries.
			while (results.size() <= position) {
				results.add(null);
			}
			results.set(position, item);
			c.moveToNext();
		}
	}

	/**
	 * Reads every row of the quick_access table. The list is pre-filled with one null per row, so
	 * unfilled slots stay null. Returns null when there are no rows or when any exception is
	 * thrown, since the catch is empty; the cursor is closed in the finally block.
	 */
	private ArrayList<QuickAccessItem> queryItems() {
		final Context context = KApplication.getInstance();
		Cursor c = null;
		ArrayList<QuickAccessItem> results = null;
		try {
			SQLiteDatabase db = BrowserProvider.getDatabaseHelper(context).getReadableDatabase();
			c = db.query(TABLE_NAME, ItemTable.columns, null, null,
					null, null, null);

			if (c != null && c.getCount() > 0) {
				results = new ArrayList<QuickAccessItem>(c.getCount());
				for (int i = 0; i < c.getCount(); ++i) {
					results.add(null); // 占位
				}
				readCursorItems(context, c, results);
				return results;
			}
		} catch (Exception e) {
		} finally {
			CursorUtils.closeQuietly(c);
		}
		return null;
	}

	/**
	 * Uses the table rows in slot order as the grid and takes a serialNumber from the config item
	 * with the same url, or "" when none matches. Null, invalid and Empty slots are skipped. The
	 * config "Hot Apps" item is appended only if no row already has that title, and the config
	 * item of type "add" always goes last.
	 */
	private List<HomeShortcut> mergeItems(List<HomeShortcut> items,
			ArrayList<QuickAccessItem> entries) {
		Map<String, HomeShortcut> itemsMap = new HashMap<String, HomeShortcut>();
		boolean hasOtherCate = false;
		HomeShortcut addBtn = null;
		HomeShortcut hotItem = null;
		
		for (HomeShortcut item : items) {
			itemsMap.put(item.url, item);

			if (item.title.compareToIgnoreCase(HOT_APPS_NAME) == 0) {
				hotItem = item;
			}

			if (item.type.compareToIgnoreCase(ADD_TYPE) == 0) {
				addBtn = item;
			}
			
		}

		List<HomeShortcut> merged = new ArrayList<HomeShortcut>();

		for (QuickAccessItem entry : entries) {
			if (entry == null || entry.invalid == 1 || entry.type == EntryType.Empty) {
				continue;
			}

			if (entry.title.compareToIgnoreCase(HOT_APPS_NAME) == 0) {
				hasOtherCate = true;
			}
			
			HomeShortcut homeItem = new HomeShortcut();
			homeItem.bgColor = entry.bgColor;
			homeItem.removed = false;
			homeItem.icon = entry.icon;
			homeItem.deletable = entry.deletable;
			
			if (itemsMap.containsKey(entry.url)) {
				homeItem.serialNumber = itemsMap.get(entry.url).serialNumber;
			} else {
				homeItem.serialNumber = "";
			}

			homeItem.title = entry.title;
			// The merged item's hitCount is set from the row's textColor and its timestamp from
			// edited; isDefault holds only for Default rows.
			homeItem.hitCount = entry.textColor;
			homeItem.type = "site";
			homeItem.url = entry.url;
			homeItem.timestamp = entry.edited;
			homeItem.isDefault = entry.type == EntryType.Default;
			merged.add(homeItem);
		}

		if (!hasOtherCate && (hotItem != null)) {
			merged.add(hotItem);
		}

		merged.add(addBtn);
		
		return merged;
	}

	/**
	 * The provider calls with true and with false return different lists: the first decides
	 * whether seeding is needed, and the second is what gets pruned and sent.
	 */
	private void initQuickAccess() {
		BrowserLog.debug("QuickAccess", "initQuickAccessData");
		List<HomeShortcut> mergedItems = provider.getItems(true);
		for (HomeShortcut item : mergedItems) {
			BrowserLog.debug("QuickAccess", "item : " + item.title + ", type = "
					+ item.type);
		}

		this.emptyLocal = mergedItems == null ? true : mergedItems.isEmpty();
		KApplication app = KApplication.getInstance();

		// Only when the provider is empty: seed from the bundled assets, merged with any raw table
		// rows, then store them and record the asset vcode.
		if (mergedItems == null || mergedItems.isEmpty()) {
			ItemPage page = loadFromAssets();
			if (page == null) {
				return;
			}
			this.items = toItems(page.items);
			ArrayList<QuickAccessItem> entries = null;
			try {
				entries = queryItems();
			} catch (Exception e) {
				e.printStackTrace();
			}
			mergedItems = (entries == null || entries.isEmpty()) ? this.items
					: mergeItems(this.items, entries);
			provider.addItems(mergedItems, null);
			SettingsModel.getInstance().setSpeeddialVcode(page.vcode);

		}

		List<HomeShortcut> itemsCopy = provider.getItems(false);

		CommonPrefs pref = CommonPrefs.getInstance(app);
		// When the flag is set, the first item whose serial is "cms" is deleted from the provider
		// and from the list, and the flag is cleared so this happens once.
		if (pref.isCmsPromotionAdded()) {
			for (int i = 0; i < itemsCopy.size(); i++) {
				HomeShortcut tmpItem = itemsCopy.get(i);
				if (tmpItem != null && "cms".equals(tmpItem.serialNumber)) {
					provider.deleteItem(tmpItem.url, false, null);
					itemsCopy.remove(i);
					break;
				}
			}
			pref.setCmsPromotionAdded(false);
		}
		List<HomeShortcut> removeList = HomeNavAppPromotionUtil.getInstance().collectRemovable(itemsCopy);
		itemsCopy.removeAll(removeList);
		
		int index = HomeNavAppPromotionUtil.getInstance().findAppPromotionIndex(itemsCopy);
		// The app promotion item is removed unless it sits at index 0; an index of -1 means none
		// was found.
		if(index != -1 && index > 0 && index < itemsCopy.size()){
			itemsCopy.remove(index);
		}
		
		// Sends the pruned list without reset, so it fills the normal shortcut list in
		// HomeDataCache.
		notifyItems(itemsCopy, false);
		logItemCounts(itemsCopy);

		//判断显示礼物盒
		if(BrowserConfig.getInstance().isAvazuIconEnabled()) {
			updateGiftBox();
		}
		HomeNavAppPromotionUtil.getInstance().checkAndInsertPromotion();
	}
 

	/**
	 * A stored vcode of 0 or less means no config version is recorded yet; loadDefaultData then
	 * stores one.
	 */
	private void ensureLoaded() {
		if (SettingsModel.getInstance().getSpeeddialVcode() <= 0) {
			loadDefaultData();
		}
	}

	/**
	 * Prefers the downloaded config at the UpdateStorage path for this type and falls back to the
	 * assets. Only the vcode is saved, not the items. Returns true when a config parsed.
	 */
	private boolean loadDefaultData() {
		final int type = getType();
		ItemPage localPage = loadFromFile(UpdateStorage.getInstance()
				.getPath(type));
		final ItemPage config = localPage != null ? localPage
				: loadFromAssets();

		boolean result = false;
		if (config != null) {
			saveVersion(config.vcode);
			result = true;
		}
		return result;
	}

	private void saveVersion(int vcode) {
		SettingsModel.getInstance().setSpeeddialVcode(vcode);
	}

	/**
	 * Kept as fields because the Glide callbacks read them after updateGiftBox has returned.
	 */
	private String giftIconUrl        = null;
	private String giftColor        = null;

	/**
	 * Fills in a default colour and icon when the config gives none. On first run the inserted
	 * flag and prefs are set before the icon download, and the "Market" shortcut is added to the
	 * provider only in onResourceReady. Later, unless the item was deleted, a changed icon URL or
	 * colour is pushed to the existing "Market" row.
	 */
	private void updateGiftBox() {
		CommonPrefs prefs = CommonPrefs.getInstance(getContext());
		giftColor = BrowserConfig.getInstance().getAvazuIconBgColor();
		giftIconUrl = BrowserConfig.getInstance().getAvazuIconUrl();
		if (giftColor == null || giftColor.length() <= 0) {
			giftColor = "#FFFF8000";
		}
		if (giftIconUrl == null || giftIconUrl.length() <= 0) {
			giftIconUrl = "http://cdn.example/static/res/8a/be/icon_giftbox.png";
		}
		if(!prefs.isAvazuInsertedToDb()) {		
			prefs.setAvazuInsertedToDb(true);
			prefs.setAvazuBgColor(giftColor);
			prefs.setAvazuIconUrl(giftIconUrl);

			final HomeShortcut shortcut = new HomeShortcut();
			Glide.with(KApplication.getInstance())
				.asBitmap()
				.load(giftIconUrl)
				.into(new SimpleTarget<Bitmap>() {
						@Override
						public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition){
							shortcut.icon = bitmap;
							shortcut.url = "Market";
							shortcut.title = KApplication.getInstance().getResources().getString(R.string.bf);
							shortcut.bgColor = CommonUtils.parseColorOrDefault(giftColor, Color.BLUE);
							shortcut.iconUrl = giftIconUrl;
							shortcut.priority = 15;
							shortcut.type = "site";
							provider.addItem(shortcut, null);
						}
				});
		}
		if(!prefs.isAvazuDeleted()) {
			if(!prefs.getAvazuIconUrl().equalsIgnoreCase(giftIconUrl)) {
				prefs.setAvazuIconUrl(giftIconUrl);
				Glide.with(KApplication.getInstance())
					.asBitmap()
					.load(giftIconUrl)
					.into(new SimpleTarget<Bitmap>() {
							@Override
							public void onResourceReady(final  Bitmap bitmap,Transition<? super Bitmap> transition){
								provider.updateItemIcon("Market", giftIconUrl, bitmap);
							}
					});
			}
			if(!prefs.getAvazuBgColor().equalsIgnoreCase(giftColor)) {
				prefs.setAvazuBgColor(giftColor);
				provider.updateItemBgColor("Market", giftColor);
			}
		}
	}


	/**
	 * reset picks the recent-shortcuts slot in HomeDataCache and one message code; otherwise the
	 * normal shortcuts slot and the other code. The engine receives the message.
	 */
	private void notifyItems(List<HomeShortcut> items, boolean reset) {
		HomeDataCache data = new HomeDataCache();
		Message msg = Message.obtain();
		if (reset) {
			msg.what = 2318;
			data.setRecentShortcuts(items);
		} else {
			msg.what = 2317;
			data.setShortcuts(items);
		}
		msg.obj = data;

		BrowserEngine.getInstance().sendEngineMessage(msg);
	}

	/**
	 * Moves promotion entries into defaultItems and keys the rest by url; when two entries share a
	 * url, the later one wins.
	 */
	private HashMap<String, QuickAccessEntry> splitByPosition(
			List<QuickAccessEntry> items, List<HomeShortcut> defaultItems) {
		HashMap<String, QuickAccessEntry> map = new HashMap<String, QuickAccessEntry>();
		for (QuickAccessEntry i : items) {
			if (i.isPromotion()) {
				defaultItems.add(i);
			} else {
				map.put(i.url, i);
			}
		}

		return map;
	}

	/**
	 * When serials repeat the later entry wins, and entries with an empty serial share a single
	 * key.
	 */
	private HashMap<String, QuickAccessEntry> indexBySerial(
			List<QuickAccessEntry> items) {
		HashMap<String, QuickAccessEntry> map = new HashMap<String, QuickAccessEntry>();
		for (QuickAccessEntry i : items) {
			map.put(i.serialNumber, i);
		}
		return map;
	}

	/**
	 * Moves every entry with position2 >= 0 from the map into a TreeMap keyed by position,
	 * removing it through the iterator so the map keeps only entries without a slot. Two entries
	 * with the same position leave only the later one.
	 */
	@SuppressLint("UseSparseArrays")
	private TreeMap<Integer, QuickAccessEntry> sortByPosition(
			HashMap<String, QuickAccessEntry> map) {
		TreeMap<Integer, QuickAccessEntry> sorted = new TreeMap<Integer, QuickAccessEntry>();
		Iterator<?> entries = map.keySet().iterator();
		while (entries.hasNext()) {
			String key = (String) entries.next();
			QuickAccessEntry entry = map.get(key);
			if (entry.position2 >= 0) {
				sorted.put(entry.position2, map.get(key));
				entries.remove();
			}
		}

		return sorted;
	}

	/**
	 * Reconciles the stored grid with a config page, writes the result and, when rows were
	 * written, re-sends the grid with reset set. page.forceInsert is 1 when "force_insert" is true and
	 * page.forceDelete is 1 when "force_delete" is true. Returns the number of rows written, or 0 when
	 * the provider has no items.
	 */
	private long syncItems(ItemPage page) {
		List<QuickAccessEntry> items = page.items;
		List<HomeShortcut> updateItems = new ArrayList<HomeShortcut>();
		List<HomeShortcut> invalidItems = new ArrayList<HomeShortcut>();
		List<HomeShortcut> promotionItems = new ArrayList<HomeShortcut>();
		List<HomeShortcut> panelAppItems = new ArrayList<HomeShortcut>();
		HashMap<String, QuickAccessEntry> serialMap = indexBySerial(items);
		HashMap<String, QuickAccessEntry> sparseItems = splitByPosition(items,
				promotionItems);
		List<HomeShortcut> allItems = provider.getItems(true);

		if (allItems == null) {
			return 0;
		}

		// Each stored non-promotion item either moves into updateItems or invalidItems, or causes
		// a config entry to be used in its place or dropped.
		for (HomeShortcut c : allItems) {
			if (c.isPromotion()) {
				continue;
			}

			if (!c.url.isEmpty()) {
				c.url = trimTrailingSlash(c.url);
			}

			// An item the user removed that the config still lists stays dropped when it was a
			// default and force_insert is off, and its config entry is discarded so it is not
			// added back. With force_insert on, the item is kept.
			if (c.removed) {

				if (sparseItems.containsKey(c.url)) {
					if (sparseItems.containsKey(c.url)) {
						if (c.isDefault && page.forceInsert == 0) {
							sparseItems.remove(c.url);
							invalidItems.add(c);
						} else {
							updateItems.add(c);
						}
					}
				} else {
					// A removed item matched only by serial also suppresses the config entry
					// carrying that serial, unless force_insert is on.
					if (serialMap.containsKey(c.serialNumber) && page.forceInsert == 0) {
						sparseItems.remove(serialMap.get(c.serialNumber).url);
						serialMap.remove(c.serialNumber);
					}

					invalidItems.add(c);
				}

				continue;
			}

			// A stored item absent from the config is dropped when it is a default and either
			// force_delete is on or it was never edited (timestamp 0). When the config has an item
			// with the same serial, that config item replaces it. Any other item is kept.
			if (!sparseItems.containsKey(c.url)) {
				boolean invalidCondition = c.isDefault && page.forceDelete == 1 ? true
						: c.isDefault && c.timestamp == 0;

				if (invalidCondition || serialMap.containsKey(c.serialNumber)) {
					if (serialMap.containsKey(c.serialNumber)) {
						HomeShortcut item = serialMap.get(c.serialNumber);
						item.isDefault = true;
						updateItems.add(item);
						sparseItems.remove(item.url);
					}
					continue;
				}

				updateItems.add(c);
			} else {
				// A config entry with a fixed slot waits for the fill loop; an entry without one
				// replaces the stored item in its place.
				QuickAccessEntry entry = sparseItems.get(c.url);
				if (entry.position2 >= 0) {
					continue;
				}

				entry.isDefault = true;
				updateItems.add(entry);
				sparseItems.remove(c.url);
			}
		}

		TreeMap<Integer, QuickAccessEntry> sparseSorted = sortByPosition(sparseItems);
		List<HomeShortcut> itemsResult = new ArrayList<HomeShortcut>();
		int cur = 0;
		// Each slot i takes, in order: the config entry fixed at i, then the next update item
		// (with new_promote and new_other items set aside), then a leftover unplaced config entry,
		// then the lowest remaining fixed entry. Example: with fixed entries {0:A, 3:B} and
		// updates [X, Y], total is 4 and the result is A, X, Y, B.
		for (int i = 0, total = items.size() + updateItems.size(); i < total; ++i) {
			if (sparseSorted.containsKey(i)) {
				QuickAccessEntry selItem = sparseSorted.get(i);
				selItem.isDefault = true;
				sparseSorted.remove(i);
				itemsResult.add(selItem);
			} else if (!updateItems.isEmpty() && cur < updateItems.size()) {
				HomeShortcut item = updateItems.get(cur++);
				if ("new_promote".equals(item.type) || "new_other".equals(item.type)) {
					panelAppItems.add(item);
				} else {
					itemsResult.add(item);
				}
			} else if (!sparseItems.isEmpty()) {
				Iterator<Map.Entry<String, QuickAccessEntry>> it = sparseItems
						.entrySet().iterator();
				Map.Entry<String, QuickAccessEntry> entry = it.next();
				QuickAccessEntry selItem = entry.getValue();
				selItem.isDefault = true;
				itemsResult.add(selItem);
				it.remove();
			} else if (!sparseSorted.isEmpty()) {
				int key = sparseSorted.firstKey();
				QuickAccessEntry selItem = sparseSorted.get(key);
				sparseSorted.remove(key);
				selItem.isDefault = true;
				itemsResult.add(selItem);
			}
		}

		// Tail order is dropped items, then panel-app items, then promotion entries.
		itemsResult.addAll(itemsResult.size(), invalidItems);
		itemsResult.addAll(panelAppItems);
		itemsResult.addAll(itemsResult.size(), promotionItems);
		int total = itemsResult.size();
		// total is the size before the move, and remove then add keeps the size unchanged, so with
		// 10 items the first "app_promotion" item ends at index 8, second to last. The "Market"
		// item is moved the same way next.
		for (int i = 0; i < total; i++) {
			if (itemsResult.get(i) != null && "app_promotion"
					.equals(itemsResult.get(i).type)) {
				itemsResult.add(total - 2, itemsResult.remove(i));
				break;
			}
		}
		
		for (int i = 0; i < total; i++) {
			if (itemsResult.get(i) != null && "Market".equals(itemsResult.get(i).url)) {
				itemsResult.add(total - 2, itemsResult.remove(i));
				break;
			}
		}

		long rows = 0;
		// Writes when the provider had items, or when it was empty and the engine is not ready
		// yet.
		if (!BrowserEngine.getInstance().isEngineReady() && emptyLocal || !emptyLocal) {
			rows = provider.insertItemsToDb(itemsResult);
			for (HomeShortcut item : itemsResult) {
				if (item != null && item.iconUrl != null) {

					try {
						// Waits for each icon download in turn; a failure is ignored and leaves
						// that item's icon unchanged.
						Future<Bitmap> bitmap = Glide
								.with(KApplication.getInstance()).asBitmap()
								.load(item.iconUrl).submit();
						Bitmap bm = bitmap.get();
						if (bm != null) {
							item.icon = bm;
							provider.updateImageQuietly(item.url, bm, null);
						}
					} catch (Exception e) {
					}

				}
			}
			// The grid is re-sent with reset only when rows were written.
			if (!(rows <= 0)) {
				List<HomeShortcut> allItemsCopy = provider.getItems(false);
				notifyItems(allItemsCopy, true);
			}
		}
		return rows;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	/**
	 * The file must exist and be readable. A sync runs only when the cloud JSON version is newer
	 * than the last one applied, isNewUserAfterAdoptingMofang holds, and the grid is not
	 * customized. The applied version and vcode are recorded even when no rows were written, so
	 * the same version is not synced again.
	 */
	@Override
	public boolean processFile(String filePath) {
		boolean ret = false;

		File file = new File(filePath);
		if (!file.exists()) {
			return ret;
		}
		if (!file.canRead()) {
			return ret;
		}

		SettingsModel sm = SettingsModel.getInstance();
		int updatedVer = sm.getSpeeddialCloudJsonUpdatedVer();
		int jsonVer = sm.getSpeeddialCloudJsonVer();
		if (updatedVer < jsonVer && sm.isNewUserAfterAdoptingMofang()
				&& !sm.isHomeGridDataCustomized()) {
			ItemPage newConfig = loadFromFile(filePath);
			if (newConfig != null) {
				long effected = syncItems(newConfig);
				ret = effected > 0;

				sm.setSpeeddialCloudJsonUpdatedVer(jsonVer);
				sm.setSpeeddialVcode(newConfig.vcode);

			}
		}
		// Runs whether or not a sync happened, so a version is recorded on any readable file.
		ensureLoaded();

		return ret;
	}

	@Override
	public void onDataCleared() {
	}

	@Override
	public void applyData() {
		initQuickAccess();
	}

	@Override
	public void startUpdate(String path, IDataUpdateComplete callback) {
	}

	/**
	 * Used as the key for UpdateStorage paths and reported back in onUpdateResult.
	 */
	@Override
	public int getType() {
		return 2;
	}

	/**
	 * Reports success only while no load has failed.
	 */
	private void notifyIfReady() {
		if (!loadFailed) {
			updateCallback.onUpdateResult(getType(), true);
		}
	}

	/**
	 * Runs on the main thread; the load that brings pendingLoads to 0 triggers the sync, but only
	 * when the local grid was empty and nothing failed.
	 */
	@Override
	public void onLoaded(LoadRequest<Bitmap> request) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {

				--pendingLoads;
				if (pendingLoads == 0 && updateCallback != null) {
					if (emptyLocal && !loadFailed) {
						if (syncItems(config) > 0) {
							notifyIfReady();
						}
					}
				}
			}
		});
	}

	@Override
	public void onLoadFailed(final LoadRequest<Bitmap> request, Exception e) {
		// loadFailed is set just before notifyIfReady, so that call reports nothing.
		loadFailed = true;
		--pendingLoads;
		notifyIfReady();

		if (request.getKey() != null && !request.getKey().isEmpty()) {
			--MAX_RETRY_COUNT;
			// The delay comes from RETRY_DELAYS_MINUTES at retryIndex, in minutes converted to
			// milliseconds; the third failure waits 4 minutes.
			if (MAX_RETRY_COUNT > 0 && (retryIndex >= 0)&&retryIndex<RETRY_DELAYS_MINUTES.length) {
				ThreadUtils.postOnUiThreadDelayed(new Runnable() {
					@Override
					public void run() {
						Glide.with(KApplication.getInstance())
								.asBitmap()
								.load(request.getKey())
								.into(new SimpleTarget<Bitmap>() {
									@Override
									public void onResourceReady(final Bitmap bitmap,Transition<? super Bitmap> transition) {
										runOnMainThread(new Runnable() {
											public void run() {
												// A successful retry clears loadFailed and settles
												// its pending slot, so the sync can still run if
												// this was the last load.
												--pendingLoads;
												loadFailed = false;
												if (pendingLoads == 0
														&& updateCallback != null) {
													if (emptyLocal
															&& !loadFailed) {
														if (syncItems(config) > 0) {
															notifyIfReady();
														}
													}
												}
											}
										});
									}
								});
					}
				}, RETRY_DELAYS_MINUTES[retryIndex] * 1000 * 60);
				// Counts the scheduled retry as pending. retryIndex stops at the last element, so
				// delays grow 1, 2, 4 ... 64 minutes and then stay at 64.
				++pendingLoads;
				if (RETRY_DELAYS_MINUTES.length != retryIndex + 1) {
					retryIndex++;
				}

			}
		}
	}

    /**
     * Counts the items marked isDefault against the total number of shortcuts.
     */
    private void logItemCounts(List<HomeShortcut> shortcuts) {
        int visible = 0;
        final int total = shortcuts == null ? 0 : shortcuts.size();
        for (HomeShortcut s : shortcuts) {
            if (s.isDefault) {
                ++visible;
            }
        }

    }

	/**
	 * Retry delays in minutes, indexed by retryIndex in onLoadFailed.
	 */
	private int[] RETRY_DELAYS_MINUTES = { 1, 2, 4, 8, 16, 32, 64 };
	private int retryIndex = 0;

	/**
	 * Removes at most one item: the first built-in shortcut whose url is missing from the engine's
	 * home items. A null map leaves the list unchanged. The same list object is modified and
	 * returned.
	 */
	public List<HomeShortcut> removeInvalid(List<HomeShortcut> items) {
		HomeShortcut notValid = null;
		boolean hasNotValid = false;
		Map<String, HomeShortcut> defaultItems = BrowserEngine.getInstance()
				.getHomeItems();
		Iterator<HomeShortcut> iterator = items.iterator();
		while (iterator.hasNext()) {
			HomeShortcut next = iterator.next();
			if (next != null
					&& defaultItems != null
					&& next.isBuiltIn()
					&& !defaultItems.containsKey(next.url)) {
				hasNotValid = true;
				notValid = next;
				break;
			}
		}
		if (hasNotValid) {
			items.remove(notValid);
		}
		return items;
	}

}
