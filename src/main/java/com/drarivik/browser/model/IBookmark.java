package com.drarivik.browser.model;

import android.content.Context;
import android.graphics.Bitmap;

import com.drarivik.browser.android.provider.BookmarksContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签管理接口
 */
public interface IBookmark {

    /**
     * 程序内部书签对象，按key实现equals
     */
    public static class Bookmark {
        /**
         * These are static but not final. isFolder compares against their current values, not the
         * ones in force at construction.
         */
        public static int TYPE_FOLDER = BookmarksContract.BookmarkConfig.TYPE_FOLDER;
        public static int TYPE_BOOKMARK = BookmarksContract.BookmarkConfig.TYPE_BOOKMARK;
        /**
         * equals compares key only, so every bookmark left at key 0 equals every other, including
         * each createFolder result.
         */
        public int key = 0;
        public int type = TYPE_BOOKMARK;
        public Bitmap favicon;
        public String title;
        public String url;
        public List<Bookmark> children;
        public Bookmark parent;

        /**
         * Only folders get a children list; a plain bookmark keeps children null.
         */
        public Bookmark(boolean folder) {
            type = folder ? TYPE_FOLDER : TYPE_BOOKMARK;
            if (type == TYPE_FOLDER) {
                children = new ArrayList<Bookmark>();
            }
        }

        public boolean isFolder() {
            return type == TYPE_FOLDER;
        }

        @Override
        public boolean equals(Object obj) {
            // null or any non-Bookmark object is never equal.
            if (obj instanceof Bookmark) {
                return ((Bookmark) obj).key == key;
            }
            return false;
        }

        public static Bookmark createFolder(String title) {
            Bookmark b = new Bookmark(true);
            // Folders made here keep key 0 and so compare equal to any other key-0 bookmark.
            b.key = 0;
            b.title = title;
            return b;
        }
    }

    /**
     * Source a bookmark is created in; passed to createBookmark and echoed in onBookmarkCreated.
     */
    enum BookmarkType {
        CHROME, SYSTEM, LOCAL
    }

    public Object getExtra(String key);

    public void putExtra(String key, Object obj);

    /**
     * Returns a boolean result; the outcome is also reported through onBookmarkCreated with a
     * code.
     */
    public boolean createBookmark(String source, Bookmark parent,
                                  Bookmark after, BookmarkType type, Context context);

    public void deleteBookmark(Bookmark record);

    public void moveBookmark(Bookmark record, Bookmark newParent);

    public void updateBookmark(Bookmark record);

    public void addBookmark(Bookmark record);

    public void refreshBookmark(Bookmark record);

    public void addBookmarks(List<Bookmark> records);

    public void addBookmarkBefore(Bookmark record, Bookmark before);

    public void insertBookmark(Bookmark parent, Bookmark record, Bookmark after);

    public void removeBookmark(Bookmark record);

    public void replaceBookmark(Bookmark oldBk, Bookmark newBk);

    public void addChildren(Bookmark parent, List<Bookmark> list);

    /**
     * 书签管理回调接口
     */
    interface IBookmarkActionListener {

        public void onBookmarkCreated(Bookmark bookmark, Bookmark parent, BookmarkType type, int code);

        public void onBookmarkReparented(Bookmark old, Bookmark parent, int code);

        public void onBookmarkMoved(Bookmark old, Bookmark parent, int code);

        public void onBookmarkCopied(Bookmark old, Bookmark newBookmark, boolean deep, int code);

        public void onBookmarkUpdated(Bookmark old, boolean deep);

        public void onBookmarkRemoved(Bookmark newBookmark);

        public void onChildrenAdded(Bookmark parent, List<Bookmark> added);

        public void onChildrenAddedAt(Bookmark parent, List<Bookmark> current, int index);

        public void onBookmarkToggled(Bookmark bookmark, boolean checked);

        public void onBookmarksAdded(List<Bookmark> added, int code);

        public void onBookmarkAdded(Bookmark bookmark);

        public void onBookmarkAddedAt(Bookmark bookmark, int index);
    }

    /**
     * 适配器
     */
    class BookmarkActionAdapter implements IBookmarkActionListener{

        @Override
        public void onBookmarkCreated(Bookmark bookmark, Bookmark parent, BookmarkType type, int code) {

        }

        @Override
        public void onBookmarkReparented(Bookmark old, Bookmark parent, int code) {

        }

        @Override
        public void onBookmarkMoved(Bookmark old, Bookmark parent, int code) {

        }

        @Override
        public void onBookmarkCopied(Bookmark old, Bookmark newBookmark, boolean deep, int code) {

        }

        @Override
        public void onBookmarkUpdated(Bookmark old, boolean deep) {

        }

        @Override
        public void onBookmarkRemoved(Bookmark newBookmark) {

        }

        @Override
        public void onChildrenAdded(Bookmark parent, List<Bookmark> added) {

        }

        @Override
        public void onChildrenAddedAt(Bookmark parent, List<Bookmark> current, int index) {

        }

        @Override
        public void onBookmarkToggled(Bookmark bookmark, boolean checked) {

        }

        @Override
        public void onBookmarksAdded(List<Bookmark> added, int code) {

        }

        @Override
        public void onBookmarkAdded(Bookmark bookmark) {

        }

        @Override
        public void onBookmarkAddedAt(Bookmark bookmark, int index) {

        }
    }

    /**
     * 添加书签操作监听
     *
     * @param listener
     */
    public void addActionListener(IBookmarkActionListener listener);

    /**
     * Counterpart of addActionListener; pass the same listener instance that was added.
     */
    public void removeActionListener(IBookmarkActionListener listener);

}
