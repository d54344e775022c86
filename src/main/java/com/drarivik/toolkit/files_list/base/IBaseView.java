/*
 * Contract by which a view receives the presenter that drives it.
 */
package com.drarivik.toolkit.files_list.base;

public interface IBaseView<T> {
    void setPresenter(T presenter);
}
