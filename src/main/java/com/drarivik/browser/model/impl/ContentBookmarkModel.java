/*
 * Keeps a bookmark tree in the app's own bookmarks content provider and edits it for UI callers.
 * Each public operation checks its nodes, posts the provider work through postBackground, then
 * posts a second runnable through postForeground that passes the result to every registered
 * listener. Sibling order is held in the "postion" column: new rows go in front of the lowest
 * position in their folder, reorders take the midpoint between two neighbours, and a folder is
 * respaced when no gap is left. Imports copy rows from other browser providers, either following
 * the source's folder tree or as one flat list. The in-memory Bookmark objects passed in get their
 * key, parent and children updated to match inserts and moves.
 */
package com.drarivik.browser.model.impl;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.android.provider.BookmarksContract;
import com.drarivik.browser.android.provider.BookmarksContract.BookmarkConfig;
import com.drarivik.browser.model.IBookmark;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CursorUtils;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.logging.DebugLog;
import com.drarivik.toolkit.BookmarkProvider;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Rows are never cached here; every read goes to the resolver. Two instances therefore see the
 * same data but keep separate listener lists and attachments.
 */
public class ContentBookmarkModel implements IBookmark {
    /**
     * Every read and write of this list happens inside a runnable given to postForeground,
     * including registration, so iteration and changes share one queue. A listener is not in the
     * list until its registration runnable has run.
     */
    private List<IBookmarkActionListener> listeners = new ArrayList<IBookmarkActionListener>();
    /**
     * Read-and-remove store: getExtra drops the entry it returns, so each value put here can be
     * fetched once.
     */
    private Map<String, Object> attachments = new HashMap<String, Object>();
    private ContentResolver resolver;

    public ContentBookmarkModel(Context context) {
        // Only the ContentResolver is kept; the context itself is not stored.
        resolver = context.getContentResolver();
    }

    @Override
    public boolean importBookmarks(final String source, final Bookmark parent, final Bookmark folder,
                                  final BookmarkType type, final Context context) {
        // isValidNode accepts a non-null folder, or a non-folder with a non-empty url; anything
        // else returns before any work is queued.
        if (!isValidNode(parent) || !isValidNode(folder)) {
            return false;
        }
        // Taken on the caller's thread, so the logged time includes the wait in the background
        // queue as well as the import itself.
        final long startTime = System.currentTimeMillis();
        postBackground(new Runnable() {

            @Override
            public void run() {
                int importCount = 0;
                // The import runs at the lowest thread priority and the earlier priority is put
                // back after the result is posted.
                final int priority = Thread.currentThread().getPriority();
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                // A folder argument that is not a folder ends the task here with an exception,
                // before the try block, so no listener is told.
                if (folder.type != Bookmark.TYPE_FOLDER) {
                    throw new RuntimeException("node type is invalide!");
                }
                try {
                    // Any exception, including the NoSuchFieldException raised when a source lacks
                    // expected columns, becomes a count of 0. Rows inserted before the failure
                    // stay in the provider.
                    importCount = importFromSource(source, parent, folder, type,
                            context);
                } catch (Exception e) {
                    e.printStackTrace();
                    importCount = 0;
                }
                final int fImportCount = importCount;
                // Listeners get the count, and then the count and elapsed milliseconds are written
                // to the debug log.
                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onBookmarksImported(parent, folder, type, fImportCount);
                        }
                        long timeUsed = System.currentTimeMillis() - startTime;
                        StringBuilder builder = new StringBuilder();
                        builder.append("import :").append(fImportCount).append(" Records");
                        builder.append(" time used: ").append(timeUsed);
                        BrowserLog.debug("Import bookmark: ", builder.toString());
                    }
                });
                // Puts back the priority saved at the start of the task, because the same pooled
                // thread may run later tasks.
                Thread.currentThread().setPriority(priority);

            }
        });
        // The result is always false; the import outcome reaches callers only through
        // onBookmarksImported.
        return false;
    }

    @Override
    public void addBookmark(final Bookmark node, final Bookmark bookmark) {
        // Both the target folder and the new entry must pass isValidNode; otherwise nothing is
        // queued and no listener is called.
        if (!isValidNode(node) || !isValidNode(bookmark)) {
            return;
        }
        postBackground(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                int folderCount = 0;

                try {
                    // Inserts bookmark as a new row inside node and sets bookmark.key and bookmark.parent.
                    insertIntoFolder(node, bookmark);

                    // For a plain bookmark, folderCount becomes the number of subfolders in node:
                    // rows whose type is TYPE_FOLDER and whose folder_id is node.key. A folder
                    // being added leaves it at 0.
                    if (!bookmark.isFolder()) {
                        StringBuilder where = new StringBuilder();
                        where.append("bookmark").append("=1 AND ");
                        where.append("type").append("=? AND ");
                        where.append("folder_id").append("=?");

                        String[] projection = { "postion" };
                        String sortOrder = "postion ASC";

                        cursor = resolver.query(BookmarksContract.CONTENT_URI, projection,
                                where.toString(), new String[] { Integer.toString(Bookmark.TYPE_FOLDER),
                                        Integer.toString(node.key) }, sortOrder);
                        // If the insert or the query throws, the empty catch leaves folderCount at
                        // 0, and listeners are still called below.
                        folderCount = cursor.getCount();
                    }
                } catch (Exception e) {

                } finally {
                    CursorUtils.close(cursor);
                }
                final int fFolderCount = folderCount;
                // The count is copied into a final local because the anonymous runnable can only
                // capture final values.
                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onBookmarkAdded(node, bookmark, fFolderCount);
                        }
                    }
                });
            }
        });
    }

    /** Removes the bookmarks of node.url; the favorite star's remove waits for onBookmarksRemovedByUrl. */
    @Override
    public void removeBookmarksByUrl(final Bookmark node) {
        if (!isValidNode(node)) {
            return;
        }
        postBackground(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    // A folder is removed by its own row id. A non-folder is matched by url
                    // instead, so every bookmark row with that url goes, in any folder.
                    if (node.isFolder()) {
                        // Cleanup folder
                        Uri uri = ContentUris.withAppendedId(BookmarksContract.CONTENT_URI, node.key);
                        resolver.delete(uri, null, null);
                    } else if (!TextUtils.isEmpty(node.url)) {
                        // Cleanup bookmarks
                        StringBuilder where = new StringBuilder();
                        where.append("bookmark").append("=1 AND ");
                        where.append("url").append("=?");
                        String[] projection = { "_id" };
                        // The url is normalized the same way as on insert, so stored and searched
                        // forms match.
                        cursor = resolver.query(BookmarksContract.CONTENT_URI, projection, where.toString(),
                                new String[] { UrlUtils.normalize(node.url) }, null);
                        // Rows are deleted one at a time by id. An exception stops the loop,
                        // leaving later matches in place, but listeners are still notified.
                        while (cursor.moveToNext()) {
                            int id = cursor.getInt(0);
                            Uri uri = ContentUris.withAppendedId(BookmarksContract.CONTENT_URI, id);
                            resolver.delete(uri, null, null);
                        }
                    }
                } catch (Exception ignore) {
                } finally {
                    CursorUtils.close(cursor);
                }

                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onBookmarksRemovedByUrl(node);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void removeBookmark(final Bookmark node) {
        if (!isValidNode(node)) {
            return;
        }
        postBackground(new Runnable() {
            @Override
            public void run() {
                int removeCount = 0;

                try {
                    // Deletes only the row with node.key. removeCount stays 0 when no row matched
                    // or the delete threw.
                    Uri uri = ContentUris.withAppendedId(BookmarksContract.CONTENT_URI, node.key);
                    removeCount += resolver.delete(uri, null, null);
                } catch (Exception e) {

                }
                final int removedCount = removeCount;
                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onBookmarkRemoved(node, removedCount);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void removeBookmarks(final List<Bookmark> nodes) {
        // nodes itself is not checked for null. Invalid items are skipped, and an exception ends
        // the loop, so the reported count covers only the rows deleted before it.
        postBackground(new Runnable() {
            @Override
            public void run() {
                int removeCount = 0;

                try {
                    for (Bookmark item : nodes) {
                        if (!isValidNode(item)) {
                            continue;
                        }
                        Uri uri = ContentUris.withAppendedId(BookmarksContract.CONTENT_URI, item.key);
                        removeCount += resolver.delete(uri, null, null);
                    }
                } catch (Exception ignore) {
                }

                final int removedCount = removeCount;
                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onBookmarksRemoved(nodes, removedCount);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void reorderBookmark(final Bookmark node, final Bookmark previous, final Bookmark next) {
        postBackground(new Runnable() {
            @Override
            public void run() {
                // success turns false only when placeBookmark throws, for example when both
                // neighbours are null or a neighbour row cannot be read.
                boolean success = true;

                try {
                    // A null next or previous becomes 0, meaning no neighbour on that side; when
                    // both are null, placeBookmark throws and success is false. node.parent must
                    // be set.
                    int afterKey = next == null ? 0 : next.key;
                    int beforeKey = previous == null ? 0 : previous.key;
                    placeBookmark(node.key, node.parent.key, beforeKey, afterKey);
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                final boolean pSuccess = success;
                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onBookmarkReordered(node, pSuccess);
                        }
                    }
                });
            }
        });
    }

    private long getPosition(int nodeId) {
        // Id 0 stands for no neighbour, so it gives position 0 without a query.
        long position = 0;
        if (nodeId == 0) {
            return position;
        }

        String[] projection = { "postion" };
        Cursor cursor = null;
        try {
            Uri uri = ContentUris.withAppendedId(BookmarksContract.CONTENT_URI, nodeId);
            cursor = resolver.query(uri, projection, null, null, null);
            // When nodeId has no row, moveToFirst fails and the read below throws. The exception
            // passes up through placeBookmark to reorderBookmark, which reports failure.
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex("postion");
            position = cursor.getLong(idx);
        } finally {
            CursorUtils.close(cursor);
        }
        return position;
    }

    private boolean setPosition(int nodeId, long position) {
        Uri uri = ContentUris.withAppendedId(BookmarksContract.CONTENT_URI, nodeId);
        ContentValues values = new ContentValues();
        values.put("postion", position);
        // True only when exactly one row changed. placeBookmark does not check the result.
        return resolver.update(uri, values, null, null) == 1;
    }

    /**
     * Places nodeId relative to rows previousId and nextId, where 0 means no neighbour on that side, by
     * writing a new position; at least one must be given. With only one, the node goes one step
     * below nextId or one step above previousId.
     */
    private void placeBookmark(int nodeId, int parentId, int previousId, int nextId) {
        long pos;

        if (previousId == 0 && nextId == 0) {
            throw new IllegalArgumentException("Previous or next node id is required");
        } else if (previousId == 0) {
            // The node goes one step before next. If POSITION_STEP were 10 and next sat at 500,
            // the node would get 490.
            pos = getPosition(nextId) - BookmarkConfig.POSITION_STEP;
        } else if (nextId == 0) {
            pos = getPosition(previousId) + BookmarkConfig.POSITION_STEP;
        } else {
            long lower = getPosition(previousId);
            long upper = getPosition(nextId);
            // range counts the whole numbers strictly between the two positions. abs makes it the
            // same whichever neighbour is higher. Examples: 100 and 101 give 0, 100 and 102 give
            // 1, 100 and 104 give 3.
            long range = Math.abs(upper - lower) - 1;
            range = range < 0 ? 0 : range;
            if (range == 0) {
                // No gap left between the neighbours: respace the folder and try again
                renumberFolder(parentId);
                // After renumberFolder, neighbours are one delta apart, so the second pass
                // normally finds a gap.
                placeBookmark(nodeId, parentId, previousId, nextId);
                return;
            } else if (range == 1) {
                // With exactly one free number, as between 100 and 102, that number, 101, is used.
                pos = lower + 1;
            } else {
                // range/2 is long division before rounding, so 100 and 104 give range 3, 3/2 = 1,
                // and pos 101.
                pos = lower + Math.round(range / 2);
            }
        }
        setPosition(nodeId, pos);
    }

    private void renumberFolder(int folderId) {
        String[] projection = { "_id", "postion" };
        String where = "bookmark = 1 AND folder_id = ?";
        String[] whereArgs = new String[] { Integer.toString(folderId) };
        String sortOrder = "postion ASC";

        Cursor cursor = null;
        try {
            cursor = resolver.query(BookmarksContract.CONTENT_URI, projection, where, whereArgs, sortOrder);
            int count = cursor.getCount();
            int delta;
            // maxPos is how many standard steps fit in MAX_POSITION. If count+2 of them fit, rows
            // are spaced by POSITION_STEP; otherwise MAX_POSITION is split into count+2 equal
            // parts so the last row still stays below the maximum.
            long maxPos = BookmarkConfig.MAX_POSITION / BookmarkConfig.POSITION_STEP;

            if (maxPos >= count + 2) {
                delta = BookmarkConfig.POSITION_STEP;
            } else {
                delta = BookmarkConfig.MAX_POSITION / (count + 2);
            }
            // Positions start at one delta rather than 0. A folder of 3 rows gets delta, 2·delta
            // and 3·delta in their current order.
            int initial = delta;

            // All ids are collected in sorted cursor order before any update, so the writes run
            // only after the cursor has been read through. The set also drops a repeated id.
            LinkedHashSet<Integer> positions = new LinkedHashSet<Integer>();
            while (cursor.moveToNext()) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                positions.add(id);
            }
            for (Integer id : positions) {
                ContentValues values = new ContentValues();
                values.put("postion", initial);

                Uri uri = ContentUris.withAppendedId(BookmarksContract.CONTENT_URI, id);
                resolver.update(uri, values, null, null);
                initial += delta;
            }
        } finally {
            CursorUtils.close(cursor);
        }
    }

    /** Tells whether node.url is bookmarked; the address bar's check waits for onBookmarkChecked. */
    @Override
    public void checkBookmarked(final Bookmark node) {
        if (!isValidNode(node)) {
            return;
        }
        postBackground(new Runnable() {
            @Override
            public void run() {
                // hasBookmarkUrl is false for a folder or empty url and when its query fails, so
                // those cases report "not bookmarked".
                final boolean exists = hasBookmarkUrl(node);

                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onBookmarkChecked(node, exists);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void moveBookmark(final Bookmark newParent, final Bookmark node) {
        // node must also have a non-null parent, because reparentBookmark reads node.parent.key. A
        // missing parent throws, and the catch below leaves the count at 0.
        if (!isValidNode(newParent) || !isValidNode(node)) {
            return;
        }
        postBackground(new Runnable() {
            @Override
            public void run() {
                int changedCount = 0;
                try {
                    // Moves node under newParent; reparentBookmark takes the new parent first.
                    // The number of changed rows is reported, or 0 on failure.
                    changedCount += reparentBookmark(newParent, node);
                } catch (Exception ignore) {
                }
                final int fChangedCount = changedCount;
                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onBookmarkReparented(newParent, node, fChangedCount);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void addChildren(final Bookmark node, final List<Bookmark> nodes) {
        if (!isValidNode(node)) {
            return;
        }
        postBackground(new Runnable() {
            @Override
            public void run() {
                int insertCount = 0;
                try {
                    // The list is walked from its end. Each moved child goes one step in front of
                    // the folder's current first row, so the last item is placed first and the
                    // first item ends up in front. [A, B, C] is placed as C, then B, then A, which
                    // reads A, B, C when sorted by position.
                    ListIterator<Bookmark> it = nodes.listIterator(nodes.size());
                    while (it.hasPrevious()) {
                        Bookmark child = it.previous();
                        if (!isValidNode(child)) {
                            continue;
                        }
                        // A child that already belongs to node is only rewritten in place and adds
                        // 0 to the count. A child without a parent throws, which ends the loop
                        // with the count reached so far.
                        insertCount += reparentBookmark(node, child);
                    }
                } catch (Exception ignore) {
                }
                final int movedCount = insertCount;
                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onChildrenAdded(node, nodes, movedCount);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadFolder(final Bookmark folder) {
        if (!isValidNode(folder)) {
            return;
        }
        // The list is created on the caller's thread, filled in the background and handed to
        // listeners in the foreground. If loading fails part way, listeners get the rows read so
        // far.
        final List<Bookmark> nodes = new ArrayList<Bookmark>();
        postBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    loadChildren(folder, nodes);
                } catch (Exception ignored) {
                }
                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onFolderLoaded(folder, nodes);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void loadFolderTree(final Bookmark node) {
        if (!isValidNode(node)) {
            return;
        }
        postBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Rebuilds node.children in place with folders only, down to every depth.
                    // Listeners get the same node object back, not a new list.
                    loadFolderRecursive(node);
                } catch (Exception ignored) {
                }
                postForeground(new Runnable() {
                    @Override
                    public void run() {
                        for (IBookmarkActionListener listener : listeners) {
                            listener.onFolderTreeLoaded(node);
                        }
                    }
                });
            }
        });
    }

    private int importBrowserBookmarks(int rootNodeId) throws NoSuchFieldException {
        Cursor cursor = null;
        int importCount = 0;

        // Provider URIs are tried in order, and the first one whose query returns a cursor is
        // used. An IllegalArgumentException, as the resolver raises for an unknown URI, moves on
        // to the next.
        final Uri[] BOOKMARKS_URI = { Uri.parse("content://com.android.browser/bookmarks"),
                Uri.parse("content://browser/bookmarks"),
                Uri.parse("content://com.sec.android.app.sbrowser/bookmarks"),
                Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks"), };

        final String[] PROJECTION = { "_id", "url", "bookmark", "title", "favicon" };

        final String selection = "bookmark = 1";

        try {
            for (Uri url : BOOKMARKS_URI) {
                try {
                    cursor = resolver.query(url, PROJECTION, selection, null, null);
                    if (cursor != null) {
                        break;
                    }
                } catch (final IllegalArgumentException e) {

                }
            }

            // When no provider answered, nothing is imported and 0 is returned.
            if (cursor == null) {
                return importCount;
            }

            // Every projected column must exist in the source, or the import aborts before any
            // insert, with the source's column names as the message.
            if (!Arrays.asList(cursor.getColumnNames()).containsAll(Arrays.asList(PROJECTION))) {
                throw new NoSuchFieldException(Arrays.toString(cursor.getColumnNames()));
            }

            List<ContentValues> importData = new ArrayList<ContentValues>();
            // Positions start one step before the target folder's first row and go one step lower
            // per row. Sorted by position, the imported rows therefore come in the reverse of the
            // cursor order, ahead of what the folder held before.
            int pos = nextPosition(rootNodeId);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();

                String url = cursor.getString(1);
                String title = cursor.getString(3);

                values.put("url", UrlUtils.normalize(url));
                values.put("title", title);
                // The source's timestamps are not read here, so both dates are the time of the
                // import.
                values.put("date", System.currentTimeMillis());
                values.put("created", System.currentTimeMillis());
                values.put("bookmark", 1);
                values.put("type", BookmarkConfig.TYPE_BOOKMARK);
                values.put("folder_id", rootNodeId);
                values.put("postion", pos);

                // Favicon
                if (!cursor.isNull(4)) {
                    values.put("favicon", cursor.getBlob(4));
                }

                importData.add(values);
                pos -= BookmarkConfig.POSITION_STEP;
            }

            if (importData.size() > 0) {
                // bulkInsert returns the number of rows the provider inserted, which becomes the
                // import count.
                importCount += resolver.bulkInsert(BookmarksContract.CONTENT_URI,
                        importData.toArray(new ContentValues[importData.size()]));
            }

        } finally {
            CursorUtils.close(cursor);
        }
        return importCount;
    }

    private int importChildren(Uri uri, Integer rootNode, int rootNodeId) throws NoSuchFieldException {
        Cursor cursor = null;
        int importCount = 0;
        final String[] PROJECTION = { "_id", "url", "title", "created", "folder", "parent", "favicon" };
        // A null rootNode starts at the source's root row, id 1. Otherwise the children of that
        // source row are read.
        boolean isRootFolder = rootNode == null;
        String selection = isRootFolder ? "_id = 1" : "parent = " + rootNode;

        try {
            cursor = resolver.query(uri, PROJECTION, selection, null, null);

            // When the source provider cannot be queried at the top level, the import falls back
            // to the flat copy from the first browser provider that answers.
            if (isRootFolder && cursor == null) {
                return importBrowserBookmarks(rootNodeId);
            }
            boolean rootFallback;
            // With no root row, its children are queried directly instead. rootFallback makes sure
            // those top-level rows are inserted rather than treated as the uninserted root.
            if (isRootFolder && cursor.getCount() == 0) {
                cursor.close();
                selection = "parent = 1";
                cursor = resolver.query(uri, PROJECTION, selection, null, null);
                rootFallback = true;
            } else {
                rootFallback = false;
            }

            if (!Arrays.asList(cursor.getColumnNames()).containsAll(Arrays.asList(PROJECTION))) {
                throw new NoSuchFieldException(Arrays.toString(cursor.getColumnNames()));
            }

            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();

                final int nodeId = cursor.getInt(0);
                final String url = cursor.getString(1);
                final String title = cursor.getString(2);

                values.put("url", UrlUtils.normalize(url));
                values.put("title", title);
                values.put("date", cursor.getLong(3));
                values.put("created", cursor.getLong(3));
                // nextPosition is asked again for each row and each insert lands in front, so
                // inserted siblings are ordered in reverse. For the uninserted root row the value
                // is computed but not stored.
                values.put("postion", nextPosition(rootNodeId));
                values.put("bookmark", 1);
                final boolean isFolder = cursor.getInt(4) != 0;
                values.put(
                        "type",
                        isFolder ? BookmarkConfig.TYPE_FOLDER
                                : BookmarkConfig.TYPE_BOOKMARK);
                values.put("folder_id", rootNodeId);

                if (!cursor.isNull(6)) {
                    values.put("favicon", cursor.getBlob(6));
                }
                // A folder row listed as its own child would recurse without end, so such a row is
                // skipped, with a console log.
                if (rootNode != null && nodeId == rootNode && isFolder) {
                    DebugLog.logToConsole(this.getClass().getSimpleName(),
                            "MEIZU bug detected, skipping...");
                    continue;
                }
                // The source root row itself is not copied; its children go straight into rootNodeId
                int resultId = rootNodeId;
                // Only the top-level root row, when found, is left uninserted. Its children are
                // then imported straight into rootNodeId through the recursive call below.
                if (!isRootFolder || rootFallback) {
                    Uri resultUri = resolver.insert(BookmarksContract.CONTENT_URI, values);
                    importCount++;
                    Cursor idCursor = null;
                    try {
                        // The new row's id is read back through the URI returned by insert. If no
                        // row comes back, resultId stays rootNodeId and that folder's children are
                        // flattened into the parent.
                        idCursor = resolver.query(resultUri, new String[] { "_id" }, null, null, null);
                        if (idCursor.moveToFirst()) {
                            resultId = idCursor.getInt(0);
                        }
                    } finally {
                        if (idCursor != null) {
                            idCursor.close();
                        }
                    }
                }

                if (isFolder) {
                    // Recurses with the source id as the next parent and the newly inserted id as
                    // the target folder. Nested counts are added to this level's count.
                    importCount += importChildren(uri, nodeId, resultId);
                }
            }
        } finally {
            CursorUtils.close(cursor);
        }
        return importCount;
    }

    private int importFlat(Uri uri, Integer rootNode, int rootNodeId) throws NoSuchFieldException {
        Cursor cursor = null;
        int importCount = 0;
        final String[] PROJECTION = { "_id", "url", "title", "created", "bookmark", "favicon" };
        String selection = "bookmark = 1";
        try {
            // A null cursor fails at the column check below with an exception that the
            // importBookmarks task turns into a count of 0.
            cursor = resolver.query(uri, PROJECTION, selection, null, null);
            if (!Arrays.asList(cursor.getColumnNames()).containsAll(Arrays.asList(PROJECTION))) {
                throw new NoSuchFieldException(Arrays.toString(cursor.getColumnNames()));
            }

            List<ContentValues> importData = new ArrayList<ContentValues>();
            // Like importBrowserBookmarks, positions step downward from the folder's front, so
            // sorted order is the reverse of the cursor order. Source folders are not recreated;
            // every row becomes a plain bookmark.
            int pos = nextPosition(rootNodeId);
            while (cursor.moveToNext()) {
                ContentValues values = new ContentValues();

                final String url = cursor.getString(1);
                final String title = cursor.getString(2);

                values.put("url", UrlUtils.normalize(url));
                values.put("title", title);
                // Unlike the system-browser flat path, the source's creation time is kept for both
                // dates.
                values.put("date", cursor.getLong(3));
                values.put("created", cursor.getLong(3));
                values.put("bookmark", 1);
                values.put("type", BookmarkConfig.TYPE_BOOKMARK);
                values.put("folder_id", rootNodeId);
                values.put("postion", pos);

                // Favicon
                if (!cursor.isNull(5)) {
                    values.put("favicon", cursor.getBlob(5));
                }

                importData.add(values);
                pos -= BookmarkConfig.POSITION_STEP;
            }

            if (importData.size() > 0) {
                importCount += resolver.bulkInsert(BookmarksContract.CONTENT_URI,
                        importData.toArray(new ContentValues[importData.size()]));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return importCount;
    }

    private boolean hasRows(Uri uri, String[] projection, String selection) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, selection, null, null);
            // A null cursor and an empty result both count as "no rows".
            if (cursor == null || cursor.getCount() <= 0) {
                return false;
            }
            return true;
        } finally {
            CursorUtils.close(cursor);
        }
    }

    private boolean isSourceAvailable(BookmarkType type) {
        boolean available = false;
        String[] projection = { "url" };

        if (type == BookmarkType.SYSTEM) {
            Uri uri = Uri.parse("content://com.android.browser/bookmarks");
            // The system browser counts as present if its root row or any child of it is readable.
            // LOCAL is always treated as present, and any other type is not.
            available = hasRows(uri, projection, "_id = 1") || hasRows(uri, projection, "parent = 1") ? true : false;
        } else if (type == BookmarkType.CHROME) {
            Uri uri = Uri.parse("content://com.android.chrome.browser/bookmarks");
            available = hasRows(uri, projection, "bookmark = 1");
        } else if (type == BookmarkType.LOCAL) {
            available = true;
        }
        return available;
    }

    private int importFromSource(String source, Bookmark parent, Bookmark folder, BookmarkType type,
                                 Context context) throws NoSuchFieldException {
        int importCount = 0;
        // An unavailable source returns 0 without creating the target folder.
        if (isSourceAvailable(type)) {
            if (type != BookmarkType.LOCAL) {
                // Inserting folder under parent first gives folder.key the new row id, which the
                // imports below use as their target; LOCAL imports use folder.key as it is.
                insertIntoFolder(parent, folder);
            }
            if (type == BookmarkType.SYSTEM) {
                Uri uri = Uri.parse("content://com.android.browser/bookmarks");
                importCount = importChildren(uri, null, folder.key);
            } else if (type == BookmarkType.CHROME) {
                Uri uri = Uri.parse("content://com.android.chrome.browser/bookmarks");
                importCount = importFlat(uri, null, folder.key);
            } else if (type == BookmarkType.LOCAL) {
                BookmarkProvider pro = new BookmarkProvider(context);
                // LOCAL imports are handed to BookmarkProvider with the caller's source string,
                // and its count is returned as it is.
                importCount = pro.importBookmarks(source, folder.key);
            }
        }
        return importCount;
    }

    private int nextPosition(int parentFolder) {
        int pos = 0;

        String where = "bookmark=1 AND folder_id=?";

        String[] projection = { "postion" };
        String sortOrder = "postion ASC";

        Cursor cursor = null;
        try {
            cursor = resolver.query(BookmarksContract.CONTENT_URI, projection, where,
                    new String[] { Integer.toString(parentFolder) }, sortOrder);

            // The first row of the ascending query is the folder's lowest position, and the new
            // row goes one step before it. If POSITION_STEP were 10 and the lowest were 500, the
            // result would be 490. An empty folder starts at MAX_POSITION.
            pos = -BookmarkConfig.POSITION_STEP;
            if (cursor.moveToNext()) {
                pos += cursor.getInt(0);
            } else {
                pos = BookmarkConfig.MAX_POSITION;
            }
        } catch (Exception e) {
        } finally {
            CursorUtils.close(cursor);
        }
        return pos;
    }

    public byte[] getFavicon(String url) {
        Cursor c = null;

        StringBuilder where = new StringBuilder();
        where.append("favicon").append(" IS NOT NULL AND ");
        where.append("url").append("=?");
        String[] projection = { "favicon" };
        // If the query throws before icon is reset, this empty array is returned. Otherwise null
        // means no stored icon.
        byte[] icon = new byte[0];
        try {
            c = resolver.query(BookmarksContract.CONTENT_URI, projection, where.toString(),
                    new String[] { UrlUtils.normalize(url) }, null);
            icon = null;
            // Any row with a non-null favicon for the normalized url is used, whichever folder it
            // is in.
            icon = c.moveToNext() ? c.getBlob(0) : null;
        } catch (Exception ignored) {
        } finally {
            CursorUtils.close(c);
        }
        return icon;
    }

    private int insertIntoFolder(Bookmark folder, Bookmark node) {
        int result = 1;
        // New rows always go in front of the folder's current first entry.
        int pos = nextPosition(folder.key);

        ContentValues values = new ContentValues();
        values.put("title", node.title);
        values.put("bookmark", 1);
        values.put("folder_id", folder.key);
        values.put("type", node.type);
        values.put("postion", pos);
        values.put("created", System.currentTimeMillis());
        values.put("date", System.currentTimeMillis());
        // Folder rows get no url or favicon columns.
        if (node.type != Bookmark.TYPE_FOLDER) {
            values.put("url", UrlUtils.normalize(node.url));
            if (node.favicon != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // An in-memory icon is stored as PNG bytes. Without one, an icon already stored
                // for the same url on another row is reused.
                node.favicon.compress(Bitmap.CompressFormat.PNG, 100, bos);
                values.put("favicon", bos.toByteArray());
            } else {
                values.put("favicon", getFavicon(node.url));
            }
        }

        Uri uri = resolver.insert(BookmarksContract.CONTENT_URI, values);
        if (uri != null) {
            // The provider's row id becomes the node key, and node is attached to folder only
            // after a successful insert. A null URI leaves node unchanged and returns -1.
            node.key = (int) ContentUris.parseId(uri);
            node.parent = folder;
            folder.children.add(node);
            if ( node.type != Bookmark.TYPE_FOLDER ) {
                // For bookmarks, the engine's web icon database is asked to keep the icon for the
                // normalized page url.
                BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase()
                        .retainIconForPageUrl( UrlUtils.normalize( node.url ) );
            }
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * Package-private and runs on the caller's thread. The return value is the number of updated
     * rows, and 0 when the parent is unchanged.
     */
    int reparentBookmark(Bookmark newParent, Bookmark node) {
        int result = 0;

        // node.parent must be non-null here. Moving to the same parent only rewrites title, url
        // and favicon through updateBookmarkRow, and the position stays as it was.
        if (newParent.key == node.parent.key) {
            updateBookmarkRow(node);
        } else {
            // A moved row goes in front of the new folder's current first entry.
            int pos = nextPosition(newParent.key);

            StringBuilder where = new StringBuilder();
            where.append("bookmark").append("=1 AND ");
            where.append("_id").append("=?");

            ContentValues values = new ContentValues();
            values.put("date", System.currentTimeMillis());
            values.put("folder_id", newParent.key);
            values.put("postion", pos);

            // An empty or null title or url is not written, so the stored value is kept.
            if (node.title != null && node.title.length() > 0) {
                values.put("title", node.title);
            }

            if (node.type == Bookmark.TYPE_BOOKMARK && node.url != null && node.url.length() > 0) {
                values.put("url", UrlUtils.normalize(node.url));
            }

            // The where clause also requires bookmark=1, so a matching id without that flag is
            // left alone and the result is 0.
            result = resolver.update(BookmarksContract.CONTENT_URI, values, where.toString(),
                    new String[] { Integer.toString(node.key) });
            // The in-memory tree is updated whatever the update returned, so a failed write still
            // moves node in memory.
            if (node.parent != null && node.parent.children != null) {
                node.parent.children.remove(node);
            }

            node.parent = newParent;
            newParent.children.add(node);
        }
        return result;
    }

    private void updateBookmarkRow(Bookmark node) {
        Cursor c = null;
        StringBuilder where = new StringBuilder();
        where.append("bookmark").append("=1 AND ");
        where.append("_id").append("=?");
        Uri uri = BookmarksContract.CONTENT_URI;
        String[] projection = { "type" };
        int type;
        try {
            // The stored type is read first, so whether url and favicon are written depends on the
            // row rather than on node.type. A missing row or a failed query writes nothing.
            c = resolver.query(uri, projection, where.toString(), new String[] { Integer.toString(node.key) }, null);
            if (!c.moveToNext()) {
                return;
            }
            type = c.getInt(0);
        } catch (Exception ignore) {
            return;
        } finally {
            CursorUtils.close(c);
        }
        ContentValues values = new ContentValues();
        // Title is written even when null, unlike in reparentBookmark.
        values.put("title", node.title);
        values.put("date", System.currentTimeMillis());
        if (type == Bookmark.TYPE_BOOKMARK) {
            values.put("url", UrlUtils.normalize(node.url));
            // Without an in-memory icon the stored favicon is left as it is.
            if (node.favicon != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                node.favicon.compress(Bitmap.CompressFormat.PNG, 100, bos);
                values.put("favicon", bos.toByteArray());
            }
        }
        resolver.update(uri, values, where.toString(), new String[] { Integer.toString(node.key) });
    }

    private void loadChildren(Bookmark folder, List<Bookmark> nodes) {
        StringBuilder where = new StringBuilder();
        where.append("bookmark").append("=1 AND ");
        where.append("folder_id").append("=?");
        Uri uri = BookmarksContract.CONTENT_URI;
        String[] projection = BookmarksContract.PROJECTION;
        String sortOrder = "postion ASC";
        Cursor c = null;
        try {
            c = resolver.query(uri, projection, where.toString(), new String[] { Integer.toString(folder.key) },
                    sortOrder);
            // Rows arrive in ascending position order, which is the order listeners see.
            while (c.moveToNext()) {
                Bookmark node = null;
                // Indexes 0, 1, 2, 8 and 13 follow the column order of
                // BookmarksContract.PROJECTION and must change with it.
                int iType = c.getInt(13);
                if (iType == Bookmark.TYPE_FOLDER) {
                    node = new Bookmark(true);
                } else {
                    node = new Bookmark(false);
                    node.url = c.getString(2);
                    byte[] faviconData = c.getBlob(8);
                    if (faviconData != null && faviconData.length > 0) {
                        Bitmap bitmap = null;
                        try {
                            // A decode that fails or runs out of memory leaves favicon unset
                            // instead of ending the load.
                            bitmap = BitmapFactory.decodeByteArray(faviconData, 0, faviconData.length);
                        } catch (OutOfMemoryError oom) {
                        }
                        if (bitmap != null) {
                            node.favicon = bitmap;
                        }
                    }
                }
                node.key = c.getInt(0);
                node.title = c.getString(1);
                // Each loaded node points back to folder, but folder.children is not changed.
                // Results go only into nodes, and an exception ends the loop with the rows read so
                // far.
                node.parent = folder;
                nodes.add(node);
            }
        } catch (Exception ignored) {
        } finally {
            CursorUtils.close(c);
        }
    }

    private void loadFolderRecursive(Bookmark root) {
        StringBuilder where = new StringBuilder();
        where.append("bookmark").append("=1 AND ");
        where.append("type").append("=? AND ");
        where.append("folder_id").append("=?");
        Uri uri = BookmarksContract.CONTENT_URI;
        String[] projection = { "_id", "title" };
        String sortOrder = "postion ASC";
        Cursor c = null;
        try {
            c = resolver.query(uri, projection, where.toString(), new String[] {
                    Integer.toString(Bookmark.TYPE_FOLDER), Integer.toString(root.key) }, sortOrder);
            // The old children are dropped only after the query succeeds. A failed query leaves
            // them in place.
            root.children.clear();
            while (c.moveToNext()) {
                Bookmark node = new Bookmark(true);
                node.key = c.getInt(0);
                node.title = c.getString(1);
                // Each subfolder is loaded depth-first with one query per folder. A failure inside
                // a nested call is caught there, so its siblings still load.
                loadFolderRecursive(node);
                node.parent = root;
                root.children.add(node);
            }
        } catch (Exception ignored) {
        } finally {
            CursorUtils.close(c);
        }
    }

    private boolean isValidNode(Bookmark node) {
        // Folders need no url. Any non-folder with a null or empty url is rejected by every caller
        // that checks.
        return node != null && (node.isFolder() || !TextUtils.isEmpty(node.url));
    }

    @Override
    public void addActionListener(final IBookmarkActionListener listener) {
        // Registration is queued on the same thread that runs the listener loops, so the list is
        // never changed during an iteration.
        postForeground(new Runnable() {
            @Override
            public void run() {
                listeners.add(listener);
            }
        });
    }

    @Override
    public void removeActionListener(final IBookmarkActionListener listener) {
        postForeground(new Runnable() {
            @Override
            public void run() {
                listeners.remove(listener);
            }
        });
    }

    @Override
    public void putExtra(String name, Object value) {
        attachments.put(name, value);
    }

    @Override
    public Object getExtra(String name) {
        // Removing after reading makes each extra a one-time hand-off; a second call for the same
        // name returns null.
        Object value = attachments.get(name);
        attachments.remove(name);
        return value;
    }

    private void postForeground(Runnable r) {
        // Every listener callback and listener-list change in this class goes through
        // ThreadManager.post with id 0.
        ThreadManager.post(0, r);
    }

    private void postBackground(Runnable r) {
        // All provider reads and writes in the public operations go through ThreadManager.post
        // with id 1.
        ThreadManager.post(1, r);
    }

    @Override
    public void addBookmarkIfNew(final Bookmark node, final Bookmark bookmark) {
        // Both the folder and the new entry must pass isValidNode, or nothing is queued.
        if (!isValidNode(node) || !isValidNode(bookmark)) {
            return;
        }
        postBackground(new Runnable() {
            @Override
            public void run() {
                // When bookmark's url is already stored as a bookmark, nothing is inserted and
                // listeners get true with id -1.
                if (hasBookmarkUrl(bookmark)) {
                    postForeground(new Runnable() {
                        @Override
                        public void run() {
                            for (IBookmarkActionListener listener : listeners) {
                                listener.onBookmarkAddedIfNew(node, bookmark, true, -1);
                            }
                        }
                    });

                } else {
                    int result = -1;
                    try {
                        // bookmark is inserted as a child of node, because insertBookmarkReturnId
                        // takes the folder first; result is the new row id or -1.
                        result = insertBookmarkReturnId(node, bookmark);
                    } catch (Exception ex) {
                    }
                    final int resultid = result;
                    postForeground(new Runnable() {

                        @Override
                        public void run() {
                            for (IBookmarkActionListener listener : listeners) {
                                listener.onBookmarkAddedIfNew(node, bookmark, false, resultid);
                            }
                        }
                    });
                }
            }
        });
    }

    private boolean hasBookmarkUrl(Bookmark node) {
        boolean ischeckUrl = false;

        Cursor c = null;
        // An empty url returns false without a query. Only rows of type TYPE_BOOKMARK with the
        // same normalized url count, in any folder.
        if (!TextUtils.isEmpty(node.url)) {
            try {
                StringBuilder where = new StringBuilder();
                where.append("bookmark").append("=1 AND ");
                where.append("type").append("=? AND ");
                where.append("url").append("=?");
                String[] projection = { "_id" };

                c = resolver.query(BookmarksContract.CONTENT_URI, projection, where.toString(), new String[] {
                        Integer.toString(Bookmark.TYPE_BOOKMARK), UrlUtils.normalize(node.url) }, null);
                // A query failure leaves the result false, so the entry is treated as new.
                ischeckUrl = c.getCount() > 0;
            } catch (Exception ex) {
            } finally {
                CursorUtils.close(c);
            }
        }
        return ischeckUrl;

    }

    private int insertBookmarkReturnId(Bookmark folder, Bookmark node) {
        int result = -1;
        // Same insert as insertIntoFolder, placed in front of the folder's first entry, but it
        // returns the new row id instead of 1.
        int pos = nextPosition(folder.key);

        ContentValues values = new ContentValues();
        values.put("title", node.title);
        values.put("bookmark", 1);
        values.put("folder_id", folder.key);
        values.put("type", node.type);
        values.put("postion", pos);
        values.put("created", System.currentTimeMillis());
        values.put("date", System.currentTimeMillis());
        if (node.type != Bookmark.TYPE_FOLDER) {
            values.put("url", UrlUtils.normalize(node.url));
            if (node.favicon != null) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                node.favicon.compress(Bitmap.CompressFormat.PNG, 100, bos);
                values.put("favicon", bos.toByteArray());
            } else {
                values.put("favicon", getFavicon(node.url));
            }
        }

        Uri uri = resolver.insert(BookmarksContract.CONTENT_URI, values);
        if (uri == null) {
            result = -1;
        } else {
            // The id is cast to int and becomes node.key, and node is attached to folder; a null
            // URI leaves node unchanged and returns -1.
            node.key = (int) ContentUris.parseId(uri);
            node.parent = folder;
            folder.children.add(node);
            if ( node.type != Bookmark.TYPE_FOLDER ) {
                BrowserEngine.getInstance().getCoreEnv().getWebIconDatabase()
                        .retainIconForPageUrl( UrlUtils.normalize( node.url ) );
            }
            result = node.key;
        }
        return result;
    }

}
