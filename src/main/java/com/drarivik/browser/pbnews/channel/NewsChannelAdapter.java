/*
 * Backs a two-column RecyclerView grid where the user arranges news channels: a header row, the
 * selected channels, a divider row, then the unselected channels, all laid out as one flat run of
 * adapter positions. getItemViewType maps a position to one of those four sections, and binding
 * and the move methods reverse the same arithmetic (selected index = position − 1, unselected
 * index = position − selected count − 2). Taps reach an OnItemClickListener with the tapped
 * holder, moveToSelected and moveToUnselected shift a channel between the lists, and long-press
 * drags reorder selected channels through onItemMove.
 */
package com.drarivik.browser.pbnews.channel;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.browser.pbnews.helper.ItemTouchHelperAdapter;
import com.drarivik.browser.pbnews.helper.ItemTouchHelperCallback;
import com.drarivik.browser.pbnews.interfaces.INewsToken;
import com.telbenex.cc.R;

import java.util.ArrayList;

public class NewsChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ItemTouchHelperAdapter {
    /**
     * Attached in the constructor; the long-press handler on movable selected tiles starts drags
     * through it.
     */
    private ItemTouchHelper itemTouchHelper;
    /**
     * Channels shown between header and divider, in display order; index i sits at adapter
     * position i + 1. setChannels stores the caller's list itself, so moves here change that list.
     */
    ArrayList<INewsToken> selectedChannels = new ArrayList<INewsToken>(0);
    /**
     * Channels shown after the divider; index i sits at adapter position selected count + 2 + i.
     */
    ArrayList<INewsToken> unselectedChannels = new ArrayList<INewsToken>(0);

    private RecyclerView recyclerView;

    private OnItemClickListener itemClickListener;

    /**
     * Finds the RecyclerView inside parentView, gives it a 2-column grid, attaches this adapter
     * and wires drag support; both lists start empty, so only header and divider show until
     * setChannels runs.
     */
    public NewsChannelAdapter(View parentView, int recyclerViewId) {
        recyclerView = (RecyclerView) parentView.findViewById(recyclerViewId);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(parentView.getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Header and divider span both columns so each fills its own row; channel tiles take one
        // column, giving two tiles per row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (getItemViewType(position)) {
                    case 1:
                    case 3:
                        return 1;
                    case 0:
                    case 2:
                        return 2;
                    default:
                        return 2;
                }
            }
        });
        recyclerView.setAdapter(this);

        // The callback is handed this adapter, which implements the ItemTouchHelperAdapter hooks
        // for move, select and clear.
        ItemTouchHelper.Callback callback = new ItemTouchHelperCallback(this);
        itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Works in list indices, not adapter positions. Index 0 is refused at either end so the fixed
     * first channel stays put; a null list, out-of-range or equal indices return false. Example: 4
     * elements, from 3 to 1: element 3 is removed, then inserted at 1, pushing old 1 and 2 up one.
     */
    private static boolean moveItem(ArrayList<INewsToken> list, int from, int to){
        if(list != null){
            int count = list.size();
            if(from >= 1 && from < count
                    && to >=1 && to < count){
                if(from != to){
                    INewsToken token = list.get(from);
                    list.remove(from);
                    list.add(to, token);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes a selected tile's holder, moves its channel to the end of unselectedChannels and
     * returns it, or null if the holder is not in the selected section. Example: 3 selected, 2
     * unselected, position 2 gives index 1; afterwards counts are 2 and 3, so the row animates to
     * 2 + 3 + 1 = 6, the new last position.
     */
    public INewsToken moveToUnselected(ChannelViewHolder viewholder) {
        int from = viewholder.getAdapterPosition();
        int selectedCount = selectedChannels.size();
        int to = from - 1;
        if (to >= 0 && to <= selectedCount - 1) {
            INewsToken channel = selectedChannels.get(to);
            selectedChannels.remove(to);
            unselectedChannels.add(channel);
            notifyItemMoved(from, selectedChannels.size() + unselectedChannels.size() + 1);
            return channel;
        } else {
            return null;
        }
    }

    @Override
    public void onItemClear(int position) {
        int to = position - 1;
        if (selectedChannels == null || to == dragPosition) {
            return;
        }
        int count = selectedChannels.size();
        if(to >= 1 && to < count
                && dragPosition >=1 && dragPosition < count){
            INewsToken token = selectedChannels.get(to);
            if(dragPosition > to){

            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Null becomes an empty list, so counting and indexing never see null; the lists are kept as
     * given, not copied, and everything is redrawn.
     */
    public void setChannels(ArrayList<INewsToken> channel, ArrayList<INewsToken> spareChannels) {
        if (channel == null) {
            channel = new ArrayList<INewsToken>(0);
        }
        selectedChannels = channel;

        if (spareChannels == null) {
            spareChannels = new ArrayList<INewsToken>(0);
        }
        unselectedChannels = spareChannels;

        notifyDataSetChanged();
    }

    /**
     * Index in selectedChannels (adapter position − 1) of the item whose drag began, set by
     * onItemSelected and compared in onItemClear.
     */
    private int dragPosition;

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Both adapter positions become selectedChannels indices and only a real move is animated;
        // true is returned even when moveItem refuses, such as a drag onto the header, divider,
        // fixed first channel or an unselected tile.
        if(moveItem(selectedChannels, fromPosition - 1, toPosition - 1)){
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    /**
     * Takes an unselected tile's holder, appends its channel to selectedChannels and returns it,
     * or null if not in the unselected section. Example: 3 selected, position 5 gives index 5 − 3
     * − 2 = 0; after adding, the target is the new selected count, 4, just before the divider.
     */
    public INewsToken moveToSelected(ChannelViewHolder viewholder) {
        int from = viewholder.getAdapterPosition();
        int unselectedPos = from - selectedChannels.size() - 2;
        if (unselectedPos >= 0 && unselectedPos <= unselectedChannels.size() - 1) {
            INewsToken channel = unselectedChannels.get(unselectedPos);
            unselectedChannels.remove(unselectedPos);
            selectedChannels.add(channel);
            notifyItemMoved(from, selectedChannels.size() - 1 + 1);
            return channel;
        }
        return null;
    }

    @Override
    public void onItemSelected(int position) {
        dragPosition = position - 1;
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the header and the divider, so with both lists empty there are
        // still 2 items.
        return selectedChannels.size() + unselectedChannels.size() + 2;
    }

    // 0: header, 1: selected channel, 2: divider, 3: unselected channel
    @Override
    public int getItemViewType(int position) {
        // Example: with 3 selected, position 0 is the header, 1–3 selected, 4 the divider, 5
        // onward unselected; with none selected the divider sits at 1.
        if (position == 0) {
            return 0;
        } else if (position == selectedChannels.size() + 1) {
            return 2;
        } else if (position > 0 && position < selectedChannels.size() + 1) {
            return 1;
        } else {
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 0:
                break;
            case 2:
                break;
            case 1:
                if (holder instanceof ChannelViewHolder) {
                    final ChannelViewHolder channelHolder = (ChannelViewHolder) holder;

                    // Position 1 maps to index 0, the fixed channel.
                    final INewsToken channel = selectedChannels.get(position - 1);
                    if (channel != null) {
                        channelHolder.title.setText(channel.getName());
                    }

                    // the first selected channel is fixed
                    final boolean canClick = position - 1 != 0;
                    TextView title = channelHolder.title;
                    int textColor = canClick ?
                            ContextCompat.getColor(title.getContext(), R.color.hz)
                            : ContextCompat.getColor(title.getContext(), R.color.i2);
                    View remove = channelHolder.action;
                    // Both branches set visibility and the long-click listener because holders are
                    // recycled between positions; without the else, a holder reused for the fixed
                    // tile would keep its remove button and drag listener.
                    if (canClick) {
                        remove.setVisibility(View.VISIBLE);
                        remove.setClickable(true);
                        title.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                if (itemTouchHelper != null) {
                                    itemTouchHelper.startDrag(channelHolder);
                                    return false;
                                }
                                return false;
                            }
                        });
                    } else {
                        remove.setVisibility(View.GONE);
                        title.setOnLongClickListener(null);
                    }
                    title.setTextColor(textColor);
                }
                break;
            case 3:
                if (holder instanceof ChannelViewHolder) {
                    ChannelViewHolder channelHolder = (ChannelViewHolder) holder;

                    // Skips the header, the selected rows and the divider to get the unselected
                    // index.
                    INewsToken channel =
                            unselectedChannels.get(position - selectedChannels.size() - 2);
                    if (channel != null) {
                        channelHolder.title.setText(channel.getName());
                    }
                }
                break;
        }
    }

    /**
     * Header and divider get plain holders that bind nothing; both channel types share one item
     * layout but differ in what is clickable.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.news_channel_my_title, parent, false);
                holder = new RecyclerView.ViewHolder(view) {
                };
                break;
            case 2:
                view = inflater.inflate(R.layout.news_channel_more_title, parent, false);
                holder = new RecyclerView.ViewHolder(view) {
                };
                break;
            case 1:
                view = inflater.inflate(R.layout.news_channel_item, parent, false);
                final ChannelViewHolder channelHolder = new ChannelViewHolder(view);
                channelHolder.title = (TextView) view.findViewById(R.id.uc);
                channelHolder.action = view.findViewById(R.id.ua);
                // On a selected tile only the remove button is clickable; it passes the holder so
                // the listener can resolve its current position, for example through
                // moveToUnselected.
                channelHolder.action.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onRemoveClick(channelHolder);
                        }
                    }
                });
                channelHolder.itemView.setBackgroundResource(R.color.i5);
                holder = channelHolder;
                break;
            case 3:
                view = inflater.inflate(R.layout.news_channel_item, parent, false);
                final ChannelViewHolder viewHolder = new ChannelViewHolder(view);
                viewHolder.title = (TextView) view.findViewById(R.id.uc);
                viewHolder.action = view.findViewById(R.id.ua);
                // On an unselected tile the whole row is the tap target, handing the holder on for
                // a lookup such as moveToSelected.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(viewHolder);
                        }
                    }
                });

                holder = viewHolder;
                break;
        }
        return holder;
    }

    /**
     * onItemClick fires for an unselected tile, onRemoveClick for a selected tile's remove button.
     */
    public interface OnItemClickListener {
        void onItemClick(ChannelViewHolder holder);

        void onRemoveClick(ChannelViewHolder holder);
    }
}
