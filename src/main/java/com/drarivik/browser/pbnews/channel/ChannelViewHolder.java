package com.drarivik.browser.pbnews.channel;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.drarivik.browser.pbnews.helper.ItemTouchHelperViewHolder;

/**
 * A channel row: its name and the view that removes or adds it. The row is lifted while dragged.
 */
public class ChannelViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    public TextView title;
    public View action;

    public ChannelViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onItemSelected() {
        itemView.setAlpha(0.7f);
        itemView.setScaleX(1.1f);
        itemView.setScaleY(1.1f);
    }

    @Override
    public void onItemClear() {
        itemView.setAlpha(1f);
        itemView.setScaleX(1f);
        itemView.setScaleY(1f);
    }
}
