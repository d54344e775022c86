/*
 * RecyclerView holder that only passes its item view to the base class and binds nothing itself.
 */
package com.drarivik.browser.home.view.pbnews;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {
    private TextView mTextView;
    public LoadMoreViewHolder(View itemView) {
        super(itemView);
    }
}
