package com.drarivik.browser.view.impl;

import android.app.Dialog;

public class ProgressBarView extends Dialog
{

    @Override
    public boolean onSearchRequested()
    {
        // Returning false keeps a search request from starting while this dialog is shown.
        return false;
    }

    protected ProgressBarView()
    {
        super(null);
    }
}
