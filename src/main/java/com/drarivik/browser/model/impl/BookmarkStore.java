/*
 * Keeps an in-memory ordered list of bookmarks, plus a root and a selected bookmark, and forwards
 * tree operations to the bookmark model taken from the engine singleton. Some methods edit the
 * local Vector directly, while others null-check their arguments and pass them to the manager. The
 * two paths never update each other. getBookmarks hands out the live Vector, so callers see later
 * edits.
 */
package com.drarivik.browser.model.impl;

import android.content.Context;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.model.IBookmark;

import java.util.List;
import java.util.Vector;

public class BookmarkStore {

	private IBookmark.Bookmark root;
	private IBookmark.Bookmark selected;
	private Vector<IBookmark.Bookmark> bookmarks = new Vector<IBookmark.Bookmark>();
	/**
	 * Resolved when the store is constructed, so the engine and its model manager must already be
	 * available at that point.
	 */
	private IBookmark manager = BrowserEngine.getInstance().getModelManager().getBookmark();

	public BookmarkStore() {

	}

	public List<IBookmark.Bookmark> getBookmarks() {
		return bookmarks;
	}

	public IBookmark.Bookmark getRoot() {
		return root;
	}

	/**
	 * A non-null list goes to the manager's removeBookmarks, and the local list is left unchanged.
	 */
	public void setBookmarks(List<IBookmark.Bookmark> bookmarks) {
		if (bookmarks != null) {
			manager.removeBookmarks(bookmarks);
		}
	}

	public void setRoot(IBookmark.Bookmark bookmark) {
		this.root = bookmark;
	}

	public IBookmark getManager() {
		return manager;
	}

	public void setSelected(IBookmark.Bookmark bookmark) {
		this.selected = bookmark;
	}

	public IBookmark.Bookmark getSelected() {
		return selected;
	}

	public void addActionListener(
			IBookmark.IBookmarkActionListener listener) {
		manager.addActionListener(listener);
	}

	public void removeActionListener(
			IBookmark.IBookmarkActionListener listener) {
		manager.removeActionListener(listener);
	}

	public void insertAtTop(IBookmark.Bookmark b) {
		if (b != null) {
			// Index 0 shifts existing entries down, so [A, B] becomes [b, A, B].
			bookmarks.add(0, b);
		}
	}

	public void appendBookmark(IBookmark.Bookmark b) {
		if (b != null) {
			manager.syncBookmark(b);
		}
	}

	public void removeBookmark(IBookmark.Bookmark b) {
		if (b != null) {
			// Only hands b to the manager's loadFolderTree, and the local list keeps b.
			manager.loadFolderTree(b);
		}
	}

	public void insertBookmark(IBookmark.Bookmark b, IBookmark.Bookmark parent, IBookmark.Bookmark next) {
		manager.moveBookmarkTo(b, parent, next);
	}

	public void addBookmarks(IBookmark.Bookmark parent, List<IBookmark.Bookmark> items) {
		if (parent == null || items == null) {
			return;
		}
		manager.addChildren(parent, items);
	}

	public void createBookmark(String label, IBookmark.Bookmark parent, IBookmark.Bookmark before,
			IBookmark.BookmarkSource source, Context context) {
		// If either parent or before is null, the import is silently skipped.
		if (parent == null || before == null) {
			return;
		}
		manager.importBookmark(label, parent, before, source, context);
	}

	public void replaceBookmarkList(List<IBookmark.Bookmark> items) {
		// Both branches end with items appended, so the list ends up equal to items in order; a
		// null items throws NullPointerException from addAll.
		if (bookmarks != null && bookmarks.size() > 0) {
			bookmarks.clear();
			bookmarks.addAll(items);
		} else {
			bookmarks.addAll(items);
		}
	}

	public void reorderBookmarks(IBookmark.Bookmark moved, IBookmark.Bookmark next) {
		if (moved == null || next == null) {
			return;
		}
		manager.insertBookmark(moved, next);
	}

	public void moveBookmark(IBookmark.Bookmark moved, IBookmark.Bookmark parent) {
		if (moved == null || parent == null) {
			return;
		}
		manager.setParent(moved, parent);
	}

	public void removeFromList(IBookmark.Bookmark moved) {
		if (bookmarks != null && bookmarks.size() > 0) {
			// Vector.remove drops only the first equal entry, so any duplicates stay.
			bookmarks.remove(moved);
		}
	}

	public void removeFromStore(IBookmark.Bookmark moved) {
		if (moved != null) {
			manager.removeBookmark(moved);
		}
	}

	public void removeBookmarks(List<IBookmark.Bookmark> items) {
		if (bookmarks != null && bookmarks.size() > 0) {
			// Items is iterated only when the local list is non-empty, so a null items throws only
			// in that case.
			for (IBookmark.Bookmark b : items) {
				bookmarks.remove(b);
			}
		}
	}
}
