/*
 * Wraps the app's bookmark store, taken from the BrowserEngine singleton, and forwards folder
 * loads, edits, moves and imports to it, dropping most calls whose required arguments are null.
 * Alongside that it keeps state the store never sees: a primary and a secondary bookmark, and a
 * Vector of items that callers fill with setItems and trim with the remove methods. openFolder
 * ties the two together by recording the folder as primary before asking the store to load it.
 * Listeners are registered on the store itself rather than kept here.
 */
package com.drarivik.browser.model.impl;

import android.content.Context;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IBookmark.Bookmark;
import com.drarivik.browser.model.IBookmark.IBookmarkActionListener;

import java.util.List;
import java.util.Vector;

/**
 * 管理Bookmark数据
 */
public class BookmarkManager {

	private IBookmark bookmarkStore;
	private Bookmark primaryItem;
	private Bookmark secondaryItem;
	/**
	 * Live shared list: getItems returns this same Vector, so a caller holding it sees every later
	 * setItems, remove or addItemFirst call.
	 */
	private Vector<Bookmark> items;

	public BookmarkManager() {
		// The store reference is taken once here and reused by every forwarding method below.
		bookmarkStore = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
		items = new Vector<>();
	}

	/**
	 * 添加外部监听事件
	 * 
	 * @param listener
	 *            外部监听
	 */
	public void addListener(IBookmarkActionListener listener) {
		bookmarkStore.addActionListener(listener);
	}

	/**
	 * 移除外部监听事件
	 */
	public void removeListener(IBookmarkActionListener listener) {
		bookmarkStore.removeActionListener(listener);
	}

	public IBookmark getBookmarkStore() {
		return bookmarkStore;
	}

	public Bookmark getPrimaryItem() {
		return primaryItem;
	}

	public Bookmark getSecondaryItem() {
		return secondaryItem;
	}

	public List<Bookmark> getItems() {
		return items;
	}

	/**
	 * Unlike openFolder, this loads the folder without changing primaryItem.
	 */
	public void loadFolder(Bookmark bookmark) {
		if (bookmark != null)
			bookmarkStore.loadFolder(bookmark);
	}

	/**
	 * Opens a folder: it becomes the primary item and its children are loaded, arriving through
	 * onFolderLoaded.
	 */
	public void openFolder(Bookmark bookmark) {
		if (bookmark != null) {
			primaryItem = bookmark;
			bookmarkStore.loadFolder(bookmark);
		}
	}

	public void loadFolderTree(Bookmark bookmark) {
		if (bookmark != null)
			bookmarkStore.loadFolderTree(bookmark);
	}

	public void deleteBookmark(Bookmark bookmark) {
		if (bookmark != null)
			bookmarkStore.removeBookmark(bookmark);
	}

	public void deleteBookmarks(List<Bookmark> bookmarks) {
		if (bookmarks != null)
			bookmarkStore.removeBookmarks(bookmarks);
	}

	public void moveBookmark(Bookmark parent, Bookmark bookmark) {
		if (parent != null && bookmark != null)
			bookmarkStore.moveBookmark(parent, bookmark);
	}

	public void insertBookmarks(Bookmark parent, List<Bookmark> bookmarks) {
		if (parent != null && bookmarks != null)
			bookmarkStore.addChildren(parent, bookmarks);
	}

	/**
	 * The only forwarding method without a null check; bookmark, previous and next reach the store
	 * as given, null included.
	 */
	public void reorderBookmark(Bookmark bookmark, Bookmark previous, Bookmark next) {
		bookmarkStore.reorderBookmark(bookmark, previous, next);
	}

	public void addBookmark(Bookmark folder, Bookmark bookmark) {
		if (folder != null && bookmark != null)
			bookmarkStore.addBookmark(folder, bookmark);
	}

	/**
	 * Only folder and parent are checked; source, type and the context are passed on even when
	 * null.
	 */
	public void importBookmarks(String source, Bookmark parent, Bookmark folder, IBookmark.BookmarkType type, Context activityContext) {
		if (folder != null && parent != null)
			bookmarkStore.importBookmarks(source, parent, folder, type, activityContext);
	}

	/**
	 * 修改当前列表内容
	 * 
	 * @param items
	 *            Bookmark集合
	 */
	public void setItems(List<Bookmark> items) {
		// Both branches end by copying the new items in, so the old content is always replaced; a
		// null argument makes addAll throw NullPointerException.
		if (this.items != null && this.items.size() > 0) {
			this.items.clear();
			this.items.addAll(items);
		} else {
			this.items.addAll(items);
		}
	}

	/**
	 * 移除特定元素
	 */
	public void removeItem(Bookmark bookmark) {
		if (items != null && items.size() > 0) {
			// Vector.remove removes only the first element equal to the argument.
			items.remove(bookmark);
		}
	}

	public void removeItems(List<Bookmark> bookmarks) {
		if (items != null && items.size() > 0) {
			// The argument list is only read when the current list is non-empty, so a null
			// argument is tolerated on an empty list but throws otherwise.
			for (Bookmark bookmark : bookmarks) {
				items.remove(bookmark);
			}
		}
	}

	/**
	 * 在当前开头添加元素
	 */
	public void addItemFirst(Bookmark bookmark) {
		// Shifts the existing items one place right; a null bookmark is ignored rather than
		// stored.
		if (bookmark != null)
			items.add(0, bookmark);
	}

	public void setPrimaryItem(Bookmark primaryItem) {
		this.primaryItem = primaryItem;
	}

	public void setSecondaryItem(Bookmark selectedItem) {
		this.secondaryItem = selectedItem;
	}
}
