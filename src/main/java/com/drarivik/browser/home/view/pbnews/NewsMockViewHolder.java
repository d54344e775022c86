/*
 * RecyclerView holder that stores the given item view and adds no binding or state.
 */
package com.drarivik.browser.home.view.pbnews;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * description ：占位View
 */

public final class NewsMockViewHolder extends RecyclerView.ViewHolder {

    public NewsMockViewHolder(View itemView) {
        super(itemView);
    }
}
