/*
 * Shows one list made of three sources in a fixed order: IBaiduSuggestion objects first, then
 * RecommendItem entries, then plain history strings. getCount and getItem treat the three lists as
 * one run of positions, and getView picks the row layout from the runtime type of the item at that
 * position. Every row comes from one layout that holds both a history part and a suggestion part,
 * and getView shows one of them. A single click listener serves the delete icon and the two action
 * views, and each row puts its item in the view tag so the listener can tell rows apart. The list
 * methods synchronize on the adapter, so a history update cannot run while a row is being read.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.browser.home.data.IBaiduSuggestion;
import com.drarivik.browser.home.data.RecommendItem;
import com.drarivik.browser.home.view.AsyncImageView;
import com.drarivik.browser.style.SearchAddressBarStyle;
import com.telbenex.cc.R;

import java.util.List;

public class SearchSuggestionAdapter extends BaseAdapter {

    LayoutInflater inflater;

    /**
     * Caches the child views of one inflated row so they are found only once. getView switches
     * between the history parts (divider, title, deleteIcon) and the suggestionContainer parts by
     * toggling visibility.
     */
    private class SuggestionViewHolder {
        View divider;

        TextView title;
        ImageView deleteIcon;

        View searchHeader;
        View suggestionContainer;
        AsyncImageView suggestionIcon;
        TextView suggestionTitle;
        TextView suggestionSubtitle;
        AsyncImageView badgeIcon;
        TextView suggestionTag;

        View leftAction;
        View rightAction;
    }

    Context context;
    /**
     * The three lists are read in the order baiduSuggestions, recommendItems, historyItems, and
     * that order sets which positions belong to which source.
     */
    public List<String> historyItems;
    public List<RecommendItem> recommendItems;
    public List<IBaiduSuggestion> baiduSuggestions;
    /**
     * Passed to SearchAddressBarStyle.getResource to pick the delete icon and the title colour of
     * history rows.
     */
    int theme;

    /**
     * Shared by deleteIcon, leftAction and rightAction. It finds the row's item through the
     * clicked view's tag: the history string for deleteIcon, the IBaiduSuggestion for the action
     * views.
     */
    private View.OnClickListener clickListener;

    /**
     * Copies into the existing list instead of keeping the caller's list, so later changes to that
     * list are not shown. A null argument just empties the history.
     */
    public synchronized void setHistoryItems(List<String> items) {
        historyItems.clear();
        if (items != null) {
            historyItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void setTheme(int type) {
        theme = type;
    }

    @Override
    public synchronized int getCount() {
        int ret = 0;
        ret += baiduSuggestions.size();
        ret += recommendItems.size();
        ret += historyItems.size();
        return ret;
    }

    @Override
    public synchronized Object getItem(int position) {
        Object ret;
        if (baiduSuggestions.size() > position) {
            ret = baiduSuggestions.get(position);
        } else if (recommendItems.size() + baiduSuggestions.size() > position) {
            ret = recommendItems.get(position - baiduSuggestions.size());
        } else {
            int p = position - baiduSuggestions.size() - recommendItems.size();
            // With an empty history the history branch returns null, and getView then leaves the
            // title text and delete tag as they were.
            ret = historyItems.size() == 0 ? null : historyItems.get(p);
        }

        return ret;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        Object object = getItem(position);
        if (object == null || !(object instanceof IBaiduSuggestion)) {
            return super.isEnabled(position);
        }
        return false;
    }

    @Override
    public synchronized View getView(int position, View convertView, ViewGroup parent) {
        Object object = getItem(position);
        View retView;
        SuggestionViewHolder holder;

        // A new row is inflated only when the list has no view to recycle. The holder is stored as
        // the tag so recycled views skip the findViewById calls.
        if (convertView == null) {
            retView = inflater.inflate(R.layout.g7, null);
            holder = new SuggestionViewHolder();
            holder.divider = retView.findViewById(R.id.d);
            holder.title = (TextView) retView.findViewById(R.id.vm);
            holder.deleteIcon = (ImageView) retView.findViewById(R.id.vl);
            // The delete listener is attached once at inflation because it is the same for every
            // row; which entry to delete comes from the tag set in the history branch.
            holder.deleteIcon.setOnClickListener(clickListener);

            holder.searchHeader = retView.findViewById(R.id.ow);

            holder.suggestionContainer = retView.findViewById(R.id.e);
            holder.suggestionTitle = (TextView) retView.findViewById(R.id.b);
            holder.suggestionSubtitle = (TextView) retView.findViewById(R.id.c);
            holder.suggestionIcon = (AsyncImageView) retView.findViewById(R.id.f);

            holder.badgeIcon = (AsyncImageView) retView.findViewById(R.id.zl);
            holder.suggestionTag = (TextView) retView.findViewById(R.id.zm);

            holder.leftAction = retView.findViewById(R.id.q3);
            holder.rightAction = retView.findViewById(R.id.vn);

            retView.setTag(holder);
        } else {
            retView = convertView;
            holder = (SuggestionViewHolder) convertView.getTag();
        }

        if (object instanceof IBaiduSuggestion) {
            IBaiduSuggestion baiduSuggestion = (IBaiduSuggestion) object;
            // Each branch sets the divider and container visibility itself, because a recycled
            // view may last have shown the other kind of row.
            holder.divider.setVisibility(View.GONE);
            holder.suggestionContainer.setVisibility(View.VISIBLE);
            holder.suggestionIcon.setImageResource(baiduSuggestion.getIconResId());
            holder.suggestionTitle.setTextColor(context.getResources().getColorStateList(
                    R.color.en));
            holder.suggestionTitle.setText(baiduSuggestion.getTitle());
            holder.suggestionSubtitle.setText(baiduSuggestion.getSubtitle());
            holder.suggestionTag.setText(baiduSuggestion.getLabel());
            holder.badgeIcon.setImageResource(baiduSuggestion.getBadgeResId());
            retView.setBackgroundResource(R.drawable.cv);

            // Both action views carry the suggestion as their tag and get the shared listener
            // again on each bind, so a view recycled from another row acts on the current
            // suggestion.
            holder.leftAction.setTag(baiduSuggestion);
            holder.rightAction.setTag(baiduSuggestion);
            holder.leftAction.setOnClickListener(clickListener);
            holder.rightAction.setOnClickListener(clickListener);
        } else if (object instanceof RecommendItem) {
            holder.divider.setVisibility(View.GONE);
            holder.suggestionContainer.setVisibility(View.VISIBLE);
            RecommendItem item = (RecommendItem) object;
            String title = item.getTitle();

            int defaultIcon = 0;
            int defaultBadge = 0;

            // Only Movie and Novel have fallback images. Other types keep 0, so empty icon or
            // badge URLs pass resource id 0.
            switch (item.getType()) {
                case Movie:
                    defaultIcon = R.drawable.i_;
                    defaultBadge = R.drawable.rz;
                    break;
                case Novel:
                    defaultIcon = R.drawable.ia;
                    defaultBadge = R.drawable.s0;
                    break;
            }

            // A non-empty URL is loaded through AsyncImageView.setImageURL; otherwise the type's
            // fallback resource is shown.
            if (TextUtils.isEmpty(item.getIconUrl())) {
                holder.suggestionIcon.setImageResource(defaultIcon);
            } else {
                holder.suggestionIcon.setImageURL(item.getIconUrl());
            }

            holder.suggestionTitle.setTextColor(context.getResources().getColorStateList(
                    R.color.en));
            holder.suggestionTitle.setText(title);
            // Empty label and subtitle are set to "" rather than skipped, so a recycled row does
            // not keep text from an earlier item.
            if (TextUtils.isEmpty(item.getLabel())) {
                holder.suggestionTag.setText("");
            } else {
                holder.suggestionTag.setText(item.getLabel());
            }
            if (TextUtils.isEmpty(item.getSubtitle())) {
                holder.suggestionSubtitle.setText("");
            } else {
                holder.suggestionSubtitle.setText(item.getSubtitle());
            }

            if (TextUtils.isEmpty(item.getBadgeUrl())) {
                holder.badgeIcon.setImageResource(defaultBadge);
            } else {
                holder.badgeIcon.setImageURL(item.getBadgeUrl());
            }

            // Recommendation rows turn off clicks on the action views, which may still hold
            // listeners from an earlier suggestion row bound to this recycled view.
            holder.leftAction.setClickable(false);
            holder.rightAction.setClickable(false);
            retView.setBackgroundResource(R.drawable.cv);
        } else {
            // History rows show the divider and plain title and hide the whole suggestion
            // container.
            holder.divider.setVisibility(View.VISIBLE);
            holder.suggestionContainer.setVisibility(View.GONE);
            String item = (String) getItem(position);
            if (item != null) {
                holder.title.setText(item);
                holder.deleteIcon.setTag(item);
            }
            // Icon and text colour are looked up from the current theme on every bind, so a
            // setTheme call shows up on rows rebuilt after it.
            holder.deleteIcon.setImageResource(SearchAddressBarStyle.getResource(theme, 12));
            holder.title.setTextColor(holder.title.getResources().getColor(
                    SearchAddressBarStyle.getResource(theme, 4)));
        }

        return retView;
    }
}
