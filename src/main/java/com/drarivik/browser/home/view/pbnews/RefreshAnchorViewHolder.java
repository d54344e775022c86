/*
 * RecyclerView holder that keeps only the item view passed to its constructor.
 */
package com.drarivik.browser.home.view.pbnews;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RefreshAnchorViewHolder extends RecyclerView.ViewHolder {
    public RefreshAnchorViewHolder(View itemView) {
        super(itemView);
    }
}
