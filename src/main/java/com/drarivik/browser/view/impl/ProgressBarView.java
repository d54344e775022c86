/*
 * A Dialog that declines search requests. Its protected constructor allows creation only from this
 * package or subclasses.
 */
package com.drarivik.browser.view.impl;

import android.app.Dialog;
import android.content.Context;

public class ProgressBarView extends Dialog
{

    @Override
    public boolean onSearchRequested()
    {
        return false;
    }

    protected ProgressBarView(Context context)
    {
        super(context);
    }
}
