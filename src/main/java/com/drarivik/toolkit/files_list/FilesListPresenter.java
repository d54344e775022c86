/*
 * Loads the file list for one category from the FileScanner singleton and deletes files through
 * it, delivering results on the Android main thread to the attached view. attachView must run
 * before start, because the load callback calls the view without a null check. The load and delete
 * subscriptions are tracked in a CompositeDisposable; destroy disposes it and sets it to null, and
 * any subscription made after that is not tracked. After a deletion completes, an Event is posted
 * on RxBus, and the view reacts to it by reloading.
 */
package com.drarivik.toolkit.files_list;

import android.support.annotation.NonNull;

import com.drarivik.toolkit.files_list.rxbus.RxBus;
import com.drarivik.toolkit.files_list.rxbus.event.Event;
import com.drarivik.toolkit.model.FileItem;
import com.drarivik.toolkit.model.FileScanner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.List;

public class FilesListPresenter implements FilesListContract.Presenter {
    private Disposable deleteDisposable;
    private Disposable loadDisposable;
    private FilesListContract.View view;
    private String category = "other";
    private CompositeDisposable disposables;

    public FilesListPresenter(String category) {
        this.category = category;
        disposables = new CompositeDisposable();
    }

    public void attachView(@NonNull FilesListContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void detach() {
        this.view = null;
    }

    @Override
    public void start() {
        loadFiles(category);
    }

    @Override
    public void destroy() {
        if (disposables != null) {
            disposables.dispose();
            disposables = null;
        }
    }


    public void loadFiles(String category) {
        // CompositeDisposable.remove also disposes, so starting a new load cancels any load still
        // in flight and its stale result never reaches the view.
        if (disposables != null && loadDisposable != null) {
            disposables.remove(loadDisposable);
        }
        loadDisposable = FileScanner.getInstance().searchFiles(this.category)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<FileItem>>() {
                    @Override
                    public void accept(List<FileItem> list) throws Exception {
                        if (list == null || list.size() == 0) {
                            view.showEmptyState();
                        } else {
                            view.clearSelection();
                            view.showFiles(list);
                        }
                    }
                });
        if (disposables != null) {
            disposables.add(loadDisposable);
        }
    }

    @Override
    public void removeFiles(final String... paths) {
        if (disposables != null && deleteDisposable != null) {
            disposables.remove(deleteDisposable);
        }
        deleteDisposable = FileScanner.getInstance().deleteFiles(paths)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer(), new Action() {
                    @Override public void run() throws Exception {
                        if (view != null) {
                            view.onFilesRemoved(paths);
                        }
                        // Type 2 carries the deleted paths and this category; the view's handler
                        // restarts the load for type 2, so a deletion is followed by a rescan.
                        RxBus.getDefault().post(new Event(2, paths, category) );
                    }
                });
        if (disposables != null) {
            disposables.add(deleteDisposable);
        }

    }

    @Override
    public <E> void subscribe(Class<E> eventType, Consumer<E> consumer) {
        // Subscriptions are registered under this presenter as key, so clearSubscriptions can drop
        // all of them together.
        Disposable disposable = RxBus.getDefault().<E>subscribe(eventType, consumer);
        RxBus.getDefault().addSubscription(this, disposable);
    }

    @Override public void clearSubscriptions() {
        RxBus.getDefault().removeSubscriptions(this);
    }
}
