package com.cmcm.onews.ui.detailpage.customstyle;

import android.view.View;

/**
 * The view a detail page shows when its news can't be loaded.
 */
public interface ILoadErrorView {

    enum LoadErrorType {
        NO_NETWORK, WRONG_CONTENT_ID
    }

    View getLoadErrorView();

    /** Shows the error of that type. */
    void showError(LoadErrorType errorType);

    /** Hides the error view. */
    void hideError();
}
