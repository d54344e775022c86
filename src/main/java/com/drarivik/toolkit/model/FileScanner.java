/*
 * Finds and deletes files under the root returned by the download path provider, using RxJava
 * streams. A shared instance builds a stream of root paths, walks each root recursively and emits
 * plain files. searchFiles filters these by type and readability and collects them as FileItems.
 * deleteFiles walks the paths it is given and deletes each file it finds. Both do their work on
 * the io scheduler once subscribed.
 */
package com.drarivik.toolkit.model;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.utils.FileTypeUtils2;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileScanner {

    /**
     * Volatile, so the double-checked lock in getInstance publishes a fully built object to other
     * threads.
     */
    private static volatile FileScanner sInstance = null;

    public static FileScanner getInstance() {
        if (sInstance == null) {
            synchronized (FileScanner.class) {
                if (sInstance == null) {
                    sInstance = new FileScanner();
                }
            }
        }

        return  sInstance;
    }

    /**
     * Dropping the instance makes the next getInstance build a new one, which reads the top
     * context again.
     */
    public static void resetInstance() {
        sInstance = null;
    }

    private Context context;

    private FileScanner() {
        context = KApplication.getInstance().getTopContext();
    }

    private List<String> getStoragePaths() {
        List<String> storagePathList = new ArrayList<>();
        // The scan covers just this single root path.
        storagePathList.add(DownloadPathProvider.getDownloadPath(null));

        return storagePathList;
    }

    private Observable<File> buildFileStream() {
        // distinct removes repeated roots so no tree is walked twice. The filter drops null or
        // empty paths before they become File objects.
        return Observable.fromIterable(getStoragePaths())
                .distinct()
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String path) {
                        return !TextUtils.isEmpty(path);
                    }
                })
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String path) {
                        return new File(path);
                    }
                })
                .flatMap(new Function<File, Observable<File>>() {
                    @Override
                    public Observable<File> apply(File root) {
                        return walkFiles(root);
                    }
                });
    }

    // Recursively emits every file below a directory, or the file itself
    private Observable<File> walkFiles(File root) {
        // Directories themselves are never emitted, only files, so an empty directory yields
        // nothing.
        if (root.isDirectory()) {
            return filesToStream(root.listFiles())
                    .flatMap(new Function<File, Observable<File>>() {
                        @Override
                        public Observable<File> apply(File file) {
                            return walkFiles(file);
                        }
                    });
        }

        return Observable.just(root);
    }

    private Observable<File> filesToStream(File[] files) {
        // listFiles returns null when the directory cannot be read or an I/O error occurs. That
        // case becomes an empty stream rather than an error.
        return files == null ? Observable.<File>empty() : Observable.fromArray(files);
    }

    public Single<List<FileItem>> searchFiles(final String type) {
        // Results follow walk order, not any sort; with no matches, the Single emits an empty
        // list.
        return buildFileStream()
                .filter(new Predicate<File>() {
                    @Override
                    public boolean test(File file) {
                        return isDeletable(file) && FileTypeUtils2.matchesType(file.getPath(), type);
                    }
                })
                .map(new Function<File, FileItem>() {
                    @Override
                    public FileItem apply(File file) {
                        return new FileItem(file.getName(), file.getPath(), file.length(), file.lastModified());
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io());
    }

    /**
     * Emits one Boolean per file found, true when that file was deleted. Folders are left in
     * place. A path that does not exist is still passed to delete, which returns false. Nothing
     * runs until the stream is subscribed.
     */
    public Observable<Boolean> deleteFiles(String... path) {
        return Observable.fromArray(path)
                .filter(new Predicate<String>() {
                    @Override
                    public boolean test(String path) {
                        return !TextUtils.isEmpty(path);
                    }
                })
                .map(new Function<String, File>() {
                    @Override
                    public File apply(String path) {
                        return new File(path);
                    }
                })
                .flatMap(new Function<File, Observable<File>>() {
                    @Override
                    public Observable<File> apply(File file) {
                        return walkFiles(file);
                    }
                })
                .map(new Function<File, Boolean>() {
                    @Override
                    public Boolean apply(File file) {
                        return file.delete();
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Missing, zero-byte and unreadable files are left out, as are paths the type helper marks as
     * excluded.
     */
    private boolean isDeletable(File file) {
        return file != null
                && file.exists()
                && file.length() > 0
                && file.canRead()
                && !FileTypeUtils2.isExcludedPath(file.getPath());
    }
}
