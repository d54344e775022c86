/*
 * Binds FileItem rows for a FilesListView and keeps track of a select mode and a list of selected
 * paths. Each row shows the file name, a subtitle with the modified time and size, and a category
 * icon. In select mode each row also shows a checkbox, and ticking it calls toggleSelection.
 * Changes to the selection turn the view's root menu button on or off and update its select-item
 * text. Deleting goes through the view's deleteFiles, and removeFiles then takes the matching rows
 * out of the list.
 */
package com.drarivik.toolkit.files_list;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.browser.view.IconFontTextView;
import com.drarivik.toolkit.model.FileItem;
import com.telbenex.cc.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FilesListAdapter extends BaseAdapter {

    /**
     * Stored in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckBox checkBox;
        TextView title;
        TextView subtitle;
        FrameLayout iconContainer;
    }


    /**
     * Supplies the context and receives the callbacks for leaving edit mode, deletion, the menu
     * button and the select-item text.
     */
    private FilesListView listView;

    private Context context;
    /**
     * Holds the list passed to the constructor by reference; setItems clears and refills that list
     * in place.
     */
    private List<FileItem> items;

    /**
     * Each path appears at most once, because selectAll and toggleSelection check before adding;
     * leaving select mode empties it.
     */
    private List<String> selectedPaths;
    private boolean selectMode = false;

    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);

    /**
     * Only "offline_pages" changes the row icon in getView.
     */
    private String category = "other";

    public FilesListAdapter(FilesListView fragment, List<FileItem> items, String category)
    {
        this.selectedPaths = new ArrayList<>();
        this.listView = fragment;
        this.context = fragment.getContext();
        this.items = items;
        this.category = category;
    }

    /**
     * Leaves edit mode first, even when no paths are given. It loops over a copy so that removing
     * from items does not break the loop. Example: items a, b, c with paths ["b"] leaves a, c.
     */
    public void removeFiles(String ... paths) {
        listView.exitEditMode();
        if (null == paths || 0 == paths.length) {
            return;
        }

        List<String> removePaths = Arrays.asList(paths);

        List<FileItem> data = new ArrayList<>(items);
        for (FileItem item : data)
        {
            if (null != item && removePaths.contains(item.path)) {
                items.remove(item);
            }
        }
        notifyDataSetChanged();
    }

    public void deleteSelectedFiles() {
        String[] paths = new String[selectedPaths.size()];
        for (int i = 0; i < selectedPaths.size(); i ++) {
            paths[i] = selectedPaths.get(i);
        }

        // An empty selection never reaches the view.
        if (paths.length > 0) {
            listView.deleteFiles(paths);
        }
    }

    /**
     * Does nothing outside select mode; otherwise it adds each missing path and enables the menu
     * button.
     */
    public void selectAll()
    {
        if (selectMode && null != selectedPaths)
        {
            for (FileItem item : items)
            {
                if (!selectedPaths.contains(item.path))
                    selectedPaths.add(item.path);
            }
            listView.setRootMenuButtonEnabled(true);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes only the paths of the current items, then disables the menu button.
     */
    public void deselectAll()
    {
        if (selectMode && null != selectedPaths)
        {
            for (FileItem item : items)
            {
                if (selectedPaths.contains(item.path))
                {
                    selectedPaths.remove(item.path);
                }
            }
            listView.setRootMenuButtonEnabled(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Turning select mode on keeps the current selection; turning it off clears it.
     */
    public void setSelectMode(boolean on)
    {
        selectMode = on;
        if (!selectMode)
        {
            selectedPaths.clear();
        }
        notifyDataSetChanged();
    }

    public void setItems(List<FileItem> data) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids change whenever items are removed.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        final ViewHolder holder;
        if (view == null)
        {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.bs, viewGroup, false);

            holder.checkBox = (CheckBox) view.findViewById(R.id.fg);
            holder.title = (TextView) view.findViewById(R.id.kp);
            holder.subtitle = (TextView) view.findViewById(R.id.kq);
            holder.iconContainer = (FrameLayout) view.findViewById(R.id.ko);

            view.setTag(holder);
        } else
        {
            holder = (ViewHolder) view.getTag();
        }

        // Cleared before setChecked so that a recycled row's old listener cannot toggle another
        // item while its checked state is restored.
        holder.checkBox.setOnCheckedChangeListener(null);

        final FileItem item = items.get(position);
        if (null != item)
        {
            holder.title.setText(item.name);
            holder.subtitle.setText(String.format(Locale.getDefault(), "%s - %s", formatTime(new Date((item.lastModified))), formatSize(item.size)));

            ImageView fallback = (ImageView) holder.iconContainer.findViewById(R.id.nl);
            IconFontTextView iconFont = (IconFontTextView) holder.iconContainer.findViewById(R.id.nk);

            // Reset on every bind because views are recycled. Only "offline_pages" sets an image;
            // other categories keep whatever image the view already shows.
            fallback.setVisibility(View.VISIBLE);
            iconFont.setVisibility(View.GONE);
            switch (category)
            {
                case "offline_pages":
                    fallback.setImageResource(R.drawable.p5);
                    break;
            }

            if (selectMode)
            {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(selectedPaths.contains(item.path));

                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
                    {
                        // Checks selectMode again when the event fires, since the mode may have
                        // changed after binding.
                        if (selectMode)
                        {
                            toggleSelection(item.path);
                        }
                    }
                });
            } else
            {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setOnCheckedChangeListener(null);
            }
        }

        return view;
    }

    /**
     * The button state is worked out from the size before the change. Zero selected means this is
     * the first selection, so it enables. One selected that equals this path means the last one is
     * being removed, so it disables. Then the first matching entry is removed, or the path is
     * added.
     */
    private void toggleSelection(String path)
    {
        if (selectMode && selectedPaths != null)
        {

            if (selectedPaths.size() == 0 && !selectedPaths.contains(path))
            {
                listView.setRootMenuButtonEnabled(true);
            } else
            {
                if (selectedPaths.size() == 1 && selectedPaths.contains(path))
                {
                    listView.setRootMenuButtonEnabled(false);
                }
            }

            if (selectedPaths.contains(path))
            {
                for (Iterator<String> i = selectedPaths.iterator(); i.hasNext();)
                {
                    String entry = i.next();
                    if (TextUtils.equals(entry, path))
                    {
                        i.remove();
                        break;
                    }
                }
            } else
            {
                selectedPaths.add(path);
            }

            // Compares counts only. Example: 3 items with 2 selected, toggling the third gives 3
            // == 3, so setSelectItemText(false).
            if (items.size() == selectedPaths.size()) {
                listView.setSelectItemText(false);
            } else {
                listView.setSelectItemText(true);
            }
        }
    }

    /**
     * A negative size shows the rl string instead of a formatted number.
     */
    private String formatSize(long size) {
        if (size >= 0)
        {
            return Formatter.formatFileSize(context, size);
        }

        return context.getResources().getString(R.string.rl);
    }

    /**
     * Example: a file modified yesterday at 23:00 falls before today's midnight and shows a date;
     * one modified today at 08:00 shows a time.
     */
    private String formatTime(Date date) {
        Date todayStart = getTodayStart();
        if (date.before(todayStart)) {
            return dateFormat.format(date);
        }
        return timeFormat.format(date);
    }

    /**
     * Midnight of the current day in the default calendar and time zone.
     */
    private Date getTodayStart() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
}
