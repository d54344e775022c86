/*
 * Pairs a view that shows, empties and removes FileItem rows and clears its selection with a
 * presenter that removes files by path and manages RxJava event subscriptions by event class.
 */
package com.drarivik.toolkit.files_list;

import com.drarivik.toolkit.files_list.base.IBasePresenter;
import com.drarivik.toolkit.files_list.base.IBaseView;
import com.drarivik.toolkit.model.FileItem;

import io.reactivex.functions.Consumer;

import java.util.List;

public interface FilesListContract {

    interface View extends IBaseView<Presenter> {

        void showFiles(List<FileItem> files);

        void showEmptyState();

        void onFilesRemoved(String... paths);

        void clearSelection();
    }

    interface Presenter extends IRxBusPresenter {
        void removeFiles(String... paths);
    }

    interface IRxBusPresenter extends IBasePresenter<View> {
        <E> void subscribe(Class<E> eventType, Consumer<E> onNext);

        void clearSubscriptions();
    }
}
