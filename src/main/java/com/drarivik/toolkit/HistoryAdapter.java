/*
 * Feeds an expandable history list whose groups are (type, items) pairs handed in by setGroups,
 * and handles taps on the child rows itself. One kind of entry is recognized by a title equal to a
 * particular string resource. That entry is laid out differently and gets no long-press menu, and
 * a click on it opens a store listing and removes it from Today instead of opening a URL.
 * cachedCount holds the total number of children and is reset to -1 by every method that changes
 * the lists, so countItems recomputes it. As a SectionIndexer the adapter maps group indexes to
 * flat child positions and back, not counting group headers.
 */
package com.drarivik.toolkit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.drarivik.browser.model.IHistory.HistoryItem;
import com.drarivik.browser.report.HistoryOperationReport;
import com.drarivik.browser.report.PromotionReport;
import com.drarivik.browser.report.UrlReport;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.DataCleaner;
import com.drarivik.browser.view.IconFontTextView;
import com.drarivik.toolkit.GroupLabels.GroupType;
import com.telbenex.cc.R;

import java.util.Iterator;
import java.util.List;

class HistoryAdapter extends BaseExpandableListAdapter implements OnTouchListener, OnClickListener, OnLongClickListener,
        SectionIndexer {

    private Context context;


    /**
     * Owner of the list, used to refresh, to delete stored visits, to show the item menu and to
     * leave with a chosen URL.
     */
    private HistoryView historyView;

    HistoryAdapter(Context c, HistoryView frag) {
        historyView = frag;
        context = c;
        groups = null;
        // -1 means the child total must be recounted; countItems fills it in lazily.
        cachedCount = -1;
    }

    private List<Pair<GroupType, List<HistoryItem>>> groups;
    private int cachedCount;

    public void setGroups(List<Pair<GroupType, List<HistoryItem>>> list) {
        groups = list;
        cachedCount = -1;
        // The owning view is refreshed before the adapter notifies its observers, so both work
        // from the new groups.
        historyView.refresh();
        notifyDataSetChanged();
    }

    /**
     * Removes the entry equal to the given one from whichever group holds it. It also deletes that
     * page's visits from the history store, matched by title, URL and the item's date at day
     * granularity.
     */
    public void removeItem(HistoryItem item) {
        if (groups == null)
            return;

        for (Pair<GroupType, List<HistoryItem>> p : groups) {
            List<HistoryItem> list = p.second;
            Iterator<HistoryItem> iter = list.iterator();
            while (iter.hasNext()) {
                HistoryItem h = iter.next();
                if (item.equals(h)) {
                    historyView.history.deleteVisitsOfDay(item.title, item.url, item.date, "yyyy-MM-dd");
                    list.remove(item);
                    cachedCount = -1;
                    notifyDataSetChanged();
                    // Leaves only the scan of the current group; later groups are still searched
                    // for another equal entry.
                    break;
                }
            }
        }
    }

    /**
     * Sums the children of all groups; for example, groups of 2, 5 and 3 items give 10, which
     * stays cached until a list changes. A null group list returns 0 without touching the cache.
     */
    public int countItems() {
        if (groups == null)
            return 0;
        if (-1 != cachedCount)
            return cachedCount;

        int count = 0;
        for (Pair<GroupType, List<HistoryItem>> p : groups) {
            count += p.second.size();
        }

        cachedCount = count;
        return count;
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups == null ? 0 : groups.get(groupPosition).second.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition).first;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups == null ? null : groups.get(groupPosition).second.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Keeps the three header child views in the header's tag so that recycled headers skip the
     * lookups.
     */
    class GroupViewHolder {
        TextView title;
        IconFontTextView icon;
        View divider;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View ret = convertView;
        TextView title = null;
        IconFontTextView icon = null;
        View divider = null;

        if (ret == null) {
            ret = LayoutInflater.from(context).inflate(R.layout.bv, null);
            title = (TextView) ret.findViewById(R.id.lq);
            icon = (IconFontTextView) ret.findViewById(R.id.lp);
            divider = ret.findViewById(R.id.a26);
            GroupViewHolder holder = new GroupViewHolder();
            holder.title = title;
            holder.icon = icon;
            holder.divider = divider;
            ret.setTag(holder);
        } else {
            GroupViewHolder holder = (GroupViewHolder) ret.getTag();
            title = holder.title;
            icon = holder.icon;
            divider = holder.divider;
        }
        // The empty message is shown only for an expanded group with no items, so a collapsed
        // empty group shows just its header.
        View emptyView = ret.findViewById(R.id.lm);
        emptyView.setVisibility(isExpanded && isEmptyGroup(groupPosition) ? View.VISIBLE : View.GONE);

        title.setText(GroupLabels.getGroupLabel(context, groups.get(groupPosition).first));
        // Switches between two icon-font glyphs to reflect whether the group is expanded.
        icon.setText(isExpanded ? R.string.m5 : R.string.m4);

        // With the loader's group order, index 2 is LongBefore when no QR group was added and
        // Yesterday when one was.
        divider.setVisibility(groupPosition == 2 ? View.GONE : View.VISIBLE);

        return ret;
    }

    /**
     * Needs groups to be set, and the position must exist.
     */
    public boolean isEmptyGroup(int groupPosition) {
        return groups.get(groupPosition).second.size() == 0;
    }
    /**
     * Both branches set every property they touch, because a recycled row may last have shown the
     * other kind of entry.
     */
    private void bindChildView(View parentView, final HistoryItem item) {
        final View top = parentView.findViewById(R.id.ow);
        final View bottom = parentView.findViewById(R.id.oo);
        View row = parentView.findViewById(R.id.ou);
        final TextView title = (TextView) parentView.findViewById(R.id.zi);
        TextView url = (TextView) parentView.findViewById(R.id.zh);
        ImageView icon = (ImageView) parentView.findViewById(R.id.ln);
        ImageView clear = (ImageView) parentView.findViewById(R.id.ac);

        // The promo row is identified only by its title equalling this string, compared ignoring
        // case.
        if (context.getResources().getString(R.string.kw).equalsIgnoreCase(item.title)) {
            title.setSingleLine(false);
            title.setMaxLines(2);
            url.setVisibility(View.GONE);
            clear.setVisibility(View.VISIBLE);
        } else {
            title.setSingleLine(true);
            url.setVisibility(View.VISIBLE);
            url.setSingleLine(true);
            url.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            clear.setVisibility(View.GONE);
        }
        //add ontouch listener
        row.setOnTouchListener(this);
        // The adapter itself handles touch, click and long press; the item travels in the row's
        // tag for those handlers to read.
        row.setOnClickListener(this);
        row.setOnLongClickListener(this);
        row.setTag(item);
        // On every row the top divider is hidden and the bottom one is shown.
        top.setVisibility(View.GONE);
        top.setBackgroundResource(R.drawable.d4);
        bottom.setVisibility(View.VISIBLE);
        bottom.setBackgroundResource(R.drawable.d4);
        title.setText(item.title);

        // Cleared explicitly so a recycled row doesn't keep an old URL.
        if (!TextUtils.isEmpty(item.url))
            url.setText(item.url);
        else
            url.setText("");

        // Falls back to a default drawable so a recycled row doesn't keep another page's icon.
        if (item.icon != null) {
            icon.setImageBitmap(item.icon);
        } else {
            icon.setImageResource(R.drawable.m3);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        View ret = convertView;
        if (ret == null) {
            ret = LayoutInflater.from(context).inflate(R.layout.bw, null);
        }

        // The row layout is inflated once and rebound for each child.
        bindChildView(ret, groups.get(groupPosition).second.get(childPosition));

        return ret;
    }

    /**
     * Removes the first promo entry from the Today group only, then stops; the caller resets the
     * cached count and notifies. Returning straight after the removal means the iterator is never
     * advanced over the modified list.
     */
    private void removeTodayEntry() {
        for (Pair<GroupType, List<HistoryItem>> group : groups) {
            if (group.first == GroupType.Today) {
                Iterator<HistoryItem> iter = group.second.iterator();
                while (iter.hasNext()) {
                    HistoryItem item = iter.next();
                    if (context.getResources().getString(R.string.kw).equalsIgnoreCase(item.title)) {
                        group.second.remove(item);
                        return;
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns the flat child index where a group starts, clamping out-of-range sections. With
     * group sizes 2, 5 and 3, section 2 gives 7, section 9 is clamped to 2 and also gives 7, and
     * -1 gives 0.
     */
    @Override
    public int getPositionForSection(int section) {
        // If section less than 0, change it to 0.
        if (section < 0) {
            section = 0;
        }
        int position = 0;
        if (groups == null)
            return position;
        // If section more than the group size, change it to last.
        if (section >= groups.size()) {
            section = groups.size() - 1;
        }
        for (Pair<GroupType, List<HistoryItem>> p : groups) {
            if (section == 0) {
                return position;
            }
            position += p.second.size();
            section--;
        }
        return position;
    }

    /**
     * Walks the groups, subtracting each size in turn. With sizes 2, 5 and 3, position 4 passes
     * the first group (4 - 2 = 2) and falls in section 1. Position 10 or more returns -1, as does
     * a null list.
     */
    @Override
    public int getSectionForPosition(int position) {
        if (groups == null)
            return -1;
        int section = 0;
        for (Pair<GroupType, List<HistoryItem>> p : groups) {
            if (position < p.second.size()) {
                return section;
            }
            position -= p.second.size();
            section++;
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section objects are provided, only the index mapping.
        return null;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so click and long-click detection still
        // run.
        return false;
    }

    @Override
    public boolean onLongClick(View v) {
        // Always returns true, which consumes the press so no click follows; untagged rows and the
        // promo row get no menu.
        switch (v.getId()) {
            case R.id.ou:
                HistoryItem item = (HistoryItem) v.getTag();
                if (null == item)
                    return true;
                if (context.getResources().getString(R.string.kw).equalsIgnoreCase(item.title)) {
                    return true;
                }
                //弹出
                historyView.showItemMenu(item);
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ou:
                HistoryItem item = (HistoryItem) v.getTag();
                if (item != null) {
                    if (context.getResources().getString(R.string.kw).equalsIgnoreCase(item.title)) {
                        //这里走广告拉新流程
                        DataCleaner.openMarket(context.getApplicationContext(),
                                "com.alterel.security&referrer=utm_source%3Dcmb_historyrecord_20170612", false);
                        PromotionReport.reportHistoryCms((byte) 2);
                        // 更新时间
                        CommonPrefs.getInstance(context).incrementHistoryCmsClickTime();
                        // 记录显示时间
                        CommonPrefs.getInstance(context).setHistoryCmsShowTime();

                        // 从list中移除
                        removeTodayEntry();
                        // Reset because the child total has dropped by one.
                        cachedCount = -1;
                        notifyDataSetChanged();
                    } else {
                        UrlReport.reportUrl(30, item.url);
                        historyView.finishWithUrl(0, item.url);
                    }
                }
                //埋点点击
                HistoryOperationReport.report((byte) 9);
                break;
        }
    }

}
