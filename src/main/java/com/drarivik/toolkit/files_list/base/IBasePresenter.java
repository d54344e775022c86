/*
 * Lifecycle contract that a presenter tied to a view type implements.
 */
package com.drarivik.toolkit.files_list.base;

public interface IBasePresenter<T extends IBaseView> {
    void start();

    void detach();

    void destroy();
}
