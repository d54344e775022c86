/*
 * Defines the bookmark tree model and the operations on it. Bookmark nodes point to their parent,
 * and folders hold a children list. Operations take these nodes as arguments.
 * IBookmarkActionListener declares one callback per kind of operation, each carrying the affected
 * nodes plus a count, code, id or flag. Listeners are added and removed through addActionListener
 * and removeActionListener. BookmarkActionAdapter gives an empty base for them.
 */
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
         * These are public static but not final, copied from BookmarksContract.BookmarkConfig when
         * the class loads. The constructor and isFolder can only tell folders apart while the two
         * values differ.
         */
        public static int TYPE_FOLDER = BookmarksContract.BookmarkConfig.TYPE_FOLDER;
        public static int TYPE_BOOKMARK = BookmarksContract.BookmarkConfig.TYPE_BOOKMARK;
        /**
         * Identity used by equals. It is 0 until something assigns it.
         */
        public int key = 0;
        public int type = TYPE_BOOKMARK;
        public Bitmap favicon;
        public String title;
        public String url;
        /**
         * Non-null only for nodes built as folders. A plain bookmark leaves it null, so check
         * isFolder before using it.
         */
        public List<Bookmark> children;
        public Bookmark parent;

        /**
         * The flag alone picks the type. Only the folder branch allocates children, starting as an
         * empty ArrayList.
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

        /**
         * Compares key alone, so nodes with different titles or URLs are equal when their keys
         * match. For example, every node still at key 0 equals every other such node.
         * List.contains and List.remove on children follow this rule too.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Bookmark) {
                return ((Bookmark) obj).key == key;
            }
            return false;
        }

        /**
         * Builds a folder with an empty children list and key 0. Its url and parent stay null, so
         * it equals any other unkeyed node until a key is set.
         */
        public static Bookmark createFolder(String title) {
            Bookmark folder = new Bookmark(true);
            folder.key = 0;
            folder.title = title;
            return folder;
        }
    }

    /**
     * Source a bookmark is created in; passed to importBookmarks and echoed in onBookmarksImported.
     */
    enum BookmarkType {
        CHROME, SYSTEM, LOCAL
    }

    public Object getExtra(String key);

    public void putExtra(String key, Object obj);

    /**
     * Returns a boolean result; the outcome is also reported through onBookmarksImported with a
     * code.
     */
    public boolean importBookmarks(String source, Bookmark parent,
                                  Bookmark folder, BookmarkType type, Context context);

    public void loadFolder(Bookmark folder);

    public void addBookmarkIfNew(Bookmark folder, Bookmark record);

    public void removeBookmarksByUrl(Bookmark record);

    public void checkBookmarked(Bookmark record);

    public void loadFolderTree(Bookmark root);

    public void removeBookmarks(List<Bookmark> records);

    public void addBookmark(Bookmark folder, Bookmark record);

    public void reorderBookmark(Bookmark record, Bookmark previous, Bookmark next);

    public void removeBookmark(Bookmark record);

    public void moveBookmark(Bookmark newParent, Bookmark record);

    public void addChildren(Bookmark parent, List<Bookmark> list);

    /**
     * 书签管理回调接口
     */
    interface IBookmarkActionListener {

        public void onBookmarksImported(Bookmark parent, Bookmark folder, BookmarkType type, int count);

        public void onBookmarkReparented(Bookmark newParent, Bookmark bookmark, int count);

        public void onBookmarkAdded(Bookmark folder, Bookmark bookmark, int code);

        public void onBookmarkAddedIfNew(Bookmark folder, Bookmark bookmark, boolean duplicated, int id);

        public void onBookmarkChecked(Bookmark bookmark, boolean exists);

        public void onFolderTreeLoaded(Bookmark root);

        public void onFolderLoaded(Bookmark folder, List<Bookmark> children);

        public void onChildrenAdded(Bookmark parent, List<Bookmark> children, int count);

        public void onBookmarkReordered(Bookmark bookmark, boolean success);

        public void onBookmarksRemoved(List<Bookmark> removed, int count);

        public void onBookmarksRemovedByUrl(Bookmark bookmark);

        public void onBookmarkRemoved(Bookmark bookmark, int count);
    }

    /**
     * 适配器
     */
    class BookmarkActionAdapter implements IBookmarkActionListener{

        @Override
        public void onBookmarksImported(Bookmark parent, Bookmark folder, BookmarkType type, int count) {

        }

        @Override
        public void onBookmarkReparented(Bookmark newParent, Bookmark bookmark, int count) {

        }

        @Override
        public void onBookmarkAdded(Bookmark folder, Bookmark bookmark, int code) {

        }

        @Override
        public void onBookmarkAddedIfNew(Bookmark folder, Bookmark bookmark, boolean duplicated, int id) {

        }

        @Override
        public void onBookmarkChecked(Bookmark bookmark, boolean exists) {

        }

        @Override
        public void onFolderTreeLoaded(Bookmark root) {

        }

        @Override
        public void onFolderLoaded(Bookmark folder, List<Bookmark> children) {

        }

        @Override
        public void onChildrenAdded(Bookmark parent, List<Bookmark> children, int count) {

        }

        @Override
        public void onBookmarkReordered(Bookmark bookmark, boolean success) {

        }

        @Override
        public void onBookmarksRemoved(List<Bookmark> removed, int count) {

        }

        @Override
        public void onBookmarksRemovedByUrl(Bookmark bookmark) {

        }

        @Override
        public void onBookmarkRemoved(Bookmark bookmark, int count) {

        }
    }

    /**
     * 添加书签操作监听
     *
     * @param listener
     */
    public void addActionListener(IBookmarkActionListener listener);

    public void removeActionListener(IBookmarkActionListener listener);

}
