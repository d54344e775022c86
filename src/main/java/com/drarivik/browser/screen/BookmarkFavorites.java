/*
 * Turns favorite actions on the current page into entries in the shared bookmark store, and keeps
 * the favorited flag and a toast in step with the store's callbacks. BookmarkFavorites is a lazily
 * created singleton. Its getInstance replaces the inherited context on every call, so toasts use
 * the context passed most recently. Each add or remove method registers a one-shot
 * BookmarkActionAdapter before it calls the store; that listener detaches itself on its first
 * matching callback, updates the flag and shows the message. captureThumbnail returns the tab's
 * screenshot and builds a fresh animation view as a side effect.
 */
package com.drarivik.browser.screen;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.model.IBookmark.Bookmark;
import com.drarivik.browser.model.IBookmark.BookmarkActionAdapter;
import com.drarivik.browser.view.impl.BookMarkAnimationView;
import com.telbenex.cc.R;

public class BookmarkFavorites extends Favorites {
    private BookmarkFavorites() {
    }
    
    private static BookmarkFavorites sInstance;
    /**
     * The instance is created on the first call only, but the context is replaced on every call,
     * including later ones.
     */
    public static BookmarkFavorites getInstance(Context ctx) {
        if(sInstance == null) {
            sInstance = new BookmarkFavorites();
        }
        context = ctx;
        return sInstance;
    }
    
    @Override
    public void addBookmark(final String title, final String url) {
        // A null or empty title or url makes the call a no-op: no listener is registered, nothing
        // is added and the flag is unchanged.
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            final IBookmark bookmarkManager = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
            // The listener is registered before addBookmark, so a callback fired during that call
            // is still seen. It removes itself on the first onBookmarkAdded it receives, whichever
            // bookmark that event reports, and then marks the page favorited.
            bookmarkManager.addActionListener(new BookmarkActionAdapter() {
                @Override
                public void onBookmarkAdded(Bookmark folder,
                        Bookmark bookmark, int position) {
                    bookmarkManager.removeActionListener(this);
                    setFavorited(true);
                    Toast.makeText(context, R.string.ac, Toast.LENGTH_SHORT).show();
                }
            });
            
            IBookmark.Bookmark bookmark = new Bookmark(false);
            bookmark.title = title;
            bookmark.url = url;
            // The bookmark goes into a folder object that is built on each call from the same
            // fixed name.
            bookmarkManager.addBookmark(Bookmark.createFolder("abc"), bookmark);
        }
    }
    
    @Override
    public void removeBookmark(final String title, final String url) {
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            final IBookmark bookmarkManager = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
            // This uses the same one-shot pattern as addBookmark, keyed to
            // onBookmarksRemovedByUrl: the first such event clears the flag and shows the removal
            // message.
            bookmarkManager.addActionListener(new BookmarkActionAdapter() {
                @Override
               public void onBookmarksRemovedByUrl(Bookmark bookmark) {
                    bookmarkManager.removeActionListener(this);
                    setFavorited(false);
                    Toast.makeText(context, R.string.ae, Toast.LENGTH_SHORT).show();
                }
            });
            
            IBookmark.Bookmark bookmark = new Bookmark(false);
            bookmark.title = title;
            bookmark.url = url;
            // Only a new Bookmark carrying the title and url is passed, and the store decides
            // which stored entries it matches.
            bookmarkManager.removeBookmarksByUrl(bookmark);
        }
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public Bitmap captureThumbnail(String title, String url) {
        // The screenshot comes from the current tab's delegate and is returned as is; no scaling
        // happens here.
        Bitmap original = tabController.getDelegate().getScreenshot();
        // 5: animation type used for the collect (favorite) action
        animationView = new BookMarkAnimationView(context, 5);
        return original;
    }
    
    @Override
    public void addBookmarkChecked(final String title, final String url) {
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
           
            final IBookmark bookmarkManager = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
            bookmarkManager.addActionListener(new BookmarkActionAdapter() {
                @Override
                public void onBookmarkAdded(Bookmark folder,
                        Bookmark bookmark, int position) {
                    bookmarkManager.removeActionListener(this);
                    // Unlike addBookmark, a negative position leaves the flag unset and shows no
                    // message. For example, position -1 only detaches the listener, while a
                    // position of 0 or more marks the page favorited.
                    if(position >= 0) {
                        setFavorited(true);
                        Toast.makeText(context, R.string.ac, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            IBookmark.Bookmark bookmark = new Bookmark(false);
            bookmark.title = title;
            bookmark.url = url;
            bookmarkManager.addBookmark(Bookmark.createFolder("abc"), bookmark);
        }
    }
    
    /**
     * Same as removeBookmark.
     */
    public void removeFavoriteChecked(final String title, final String url) {
        if(!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
            final IBookmark bookmarkManager = BrowserEngine.getInstance().getAppDataManager().getBookmarks();
            bookmarkManager.addActionListener(new BookmarkActionAdapter() {
                @Override
                public void onBookmarksRemovedByUrl(Bookmark bookmark) {
                    bookmarkManager.removeActionListener(this);
                    setFavorited(false);
                    Toast.makeText(context, R.string.ae, Toast.LENGTH_SHORT).show();
                }
           });
            
            IBookmark.Bookmark bookmark = new Bookmark(false);
            bookmark.title = title;
            bookmark.url = url;
            bookmarkManager.removeBookmarksByUrl(bookmark);
        }
    }
}
