/*
 * Drives an expandable download list with up to four groups, keyed by group type: writable storage
 * volumes (0), the browser's pending download (1), loaded items not in state 8 (2) and items in
 * state 8 (3). A DownloadController observer fills the unfiltered "all" lists. applyFilters copies
 * the items that match the keyword and file type into the shown lists, and rebuildGroups decides
 * which group types appear and in what order. The inner DownloadItemBinder inflates and binds rows
 * and records each bound row by download id in itemViews. Status, progress and scan callbacks can
 * therefore rebind one visible row in place instead of refreshing the whole list. Selection mode
 * keeps checked ids in selectedIds, and row clicks are routed by findGroupOf to a menu,
 * pause/resume logic or the pending-download dialog.
 */
package com.drarivik.toolkit.download;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.DownloadPageReport;
import com.drarivik.browser.screen.VirusDownloadHandler;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartListDialog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.DrawableCache;
import com.drarivik.browser.utils.FileNameUtils;
import com.drarivik.browser.utils.FileTypeUtils2;
import com.drarivik.browser.utils.NetworkUtils;
import com.drarivik.browser.utils.StringUtils;
import com.drarivik.browser.utils.UIUtil;
import com.drarivik.browser.view.IconFontTextView;
import com.drarivik.logging.DebugLog;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadException;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.download_refactor.DownloadManager;
import com.drarivik.download_refactor.DownloadManagerCheck;
import com.drarivik.download_refactor.DownloadTask;
import com.drarivik.download_refactor.DownloadUtils;
import com.drarivik.download_refactor.StorageUtils;
import com.drarivik.download_refactor.Request;
import com.drarivik.download_refactor.dinterface.IDownloadObserver;
import com.drarivik.download_refactor.netstatus_manager.NetStatusManager;
import com.telbenex.cc.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements DownloadListView.HeaderAdapter through getHeaderState and bindHeaderView, which drive
 * the header pinned at the top of the list.
 */
public class DownloadListAdapter extends BaseExpandableListAdapter implements DownloadListView.HeaderAdapter {
    private final DownloadItemBinder binder;
    /**
     * Becomes true after updateGroupExpansion first collapses group position 0, so the storage
     * group starts collapsed once and is not forced closed on later refreshes.
     */
    private boolean initialGroupCollapsed = false;
    private final Context context;
    /**
     * Writable storage volumes shown as the children of group type 0, filled once by
     * loadCategories from the constructor.
     */
    private ArrayList<BrowserUtils.StorageVolume> categories = new ArrayList<>();
    /**
     * The "all" lists hold every item of a group, and the matching plain lists hold only the
     * filtered subset that the list shows. applyFilters rebuilds each plain list from its "all"
     * list.
     */
    private ArrayList<DownloadInfo> allActiveItems = new ArrayList<>();
    private ArrayList<DownloadInfo> activeItems = new ArrayList<>();
    private ArrayList<DownloadInfo> allFinishedItems = new ArrayList<>();
    private ArrayList<DownloadInfo> finishedItems = new ArrayList<>();
    private ArrayList<DownloadInfo> allUnfinishedItems = new ArrayList<>();
    private ArrayList<DownloadInfo> unfinishedItems = new ArrayList<>();
    /**
     * Maps download id to item for the finished and unfinished lists only, filled by buildIndex.
     * Callbacks use it for lookups, and its size counts the selectable items for select-all.
     */
    private Map<Long, DownloadInfo> itemsById = new HashMap<>();
    /**
     * Maps download id to the row currently bound to it. bindData drops a row's old mapping before
     * adding the new one, so a reused row is never updated for the id it showed before.
     */
    private Map<Long, DownloadListItemView> itemViews = new HashMap<Long, DownloadListItemView>();
    private final DownloadManagerView managerView;
    private boolean selectionMode = false;
    /**
     * Ids checked in selection mode. It is a List, so contains and remove are linear scans.
     */
    private List<Long> selectedIds = new ArrayList<>();
    /**
     * Maps list position to group type (0-3). Positions shift when groups 1 and 2 appear or
     * disappear, so code must go through getGroupType and must not treat a position as a type.
     */
    private List<Integer> groupTypes;
    /**
     * Case-sensitive substring tested against file names in matchesFilter, while
     * setHighlightedText matches it ignoring case. It must not be null, because String.contains
     * rejects null.
     */
    private String keyword = "";
    /**
     * An empty value matches every item, because every string contains "".
     */
    private String typeFilter = "";
    /**
     * Compares by downloadId, not by object identity, so a fresh DownloadInfo with a known id
     * counts as present.
     */
    private Boolean containsItem(ArrayList<DownloadInfo> downloadInfos, long downloadId) {
        for (DownloadInfo info : downloadInfos) {
            if (info.downloadId == downloadId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refilters from the "all" lists and notifies the list. The group set is not rebuilt here, so
     * group positions keep their types even when a group is filtered empty.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
        applyFilters();
        notifyDataSetChanged();
    }

    /**
     * "all" maps to the empty filter, which matches every item. Example: "apk" keeps only items
     * whose type category string contains "apk".
     */
    public void setTypeFilter(String typeFilter) {
        this.typeFilter = "all".equals(typeFilter) ? "" : typeFilter;
        applyFilters();
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the three shown lists from their unfiltered copies. If the controller has no
     * browser view, the active group is emptied outright even when allActiveItems still held a
     * pending item. Callers are expected to notify the list afterwards.
     */
    private void applyFilters() {
        com.drarivik.browser.view.impl.DownloadInfo active = DownloadController.getInstance().getBrowserView();

        if (active == null) {
            activeItems.clear();
            allActiveItems.clear();
        } else {
            activeItems.clear();
            for (DownloadInfo item : allActiveItems) {
                if (matchesFilter(item)) {
                    activeItems.add(item);
                }
            }
        }

        finishedItems.clear();
        unfinishedItems.clear();
        for (DownloadInfo item : allFinishedItems) {
            if (matchesFilter(item)) finishedItems.add(item);
        }
        for (DownloadInfo item : allUnfinishedItems) {
            if (matchesFilter(item)) unfinishedItems.add(item);
        }
    }

    /**
     * The type category comes from filePath, with the URL as fallback. Both tests must pass.
     * Example: keyword "pdf" does not match "Report.PDF", because contains is case-sensitive.
     */
    private boolean matchesFilter(DownloadInfo info) {
        String typeCategory = FileTypeUtils2.getFileType(info.filePath);
        if (typeCategory == null) {
            typeCategory = FileTypeUtils2.getFileType(info.url);
        }
        // Files of unknown type only match when no type filter is set.
        if (typeCategory == null) {
            typeCategory = "";
        }
        return info.getFileName().contains(this.keyword) && typeCategory.contains(this.typeFilter);
    }

    /**
     * Group types 0 and 3 are always present, and 1 and 2 are added only when their shown lists
     * are non-empty. Example: no pending item and two unfinished items give [0, 2, 3].
     */
    public void rebuildGroups() {
        groupTypes.clear();
        groupTypes.add(0);
        if (activeItems.size() != 0)groupTypes.add(1);
        if (unfinishedItems.size() != 0)groupTypes.add(2);
        groupTypes.add(3);
    }
    /**
     * Starts with groups [0, 3] until the first data load. context must be set before
     * loadCategories runs, because volume lookup needs it. entry is kept as source for the
     * download page report.
     */
    public DownloadListAdapter(DownloadManagerView manager, int entry) {
        this.managerView = manager;
        this.groupTypes = new ArrayList<>();
        groupTypes.add(0);
        groupTypes.add(3);
        context = manager.getContext();
        this.source = entry;
        binder = new DownloadItemBinder(manager);
        loadCategories();
    }

    /**
     * Read-only volumes are skipped, so group 0 lists only volumes that report isWritable.
     */
    private void loadCategories() {
        List<BrowserUtils.StorageVolume> volumes = BrowserUtils.getStorageVolumes(context);
        categories.clear();
        for (BrowserUtils.StorageVolume vol : volumes) {
            if (vol.isWritable()) {
                categories.add(vol);
            }
        }
    }

    /**
     * Orders newest first by comparing the second item's createdDate with the first. Every sorted
     * item needs a non-null createdDate, or compareTo throws.
     */
    class DateComparator implements Comparator<Object> {
        @Override
        public int compare(Object object1, Object object2) {
            return ((DownloadInfo) object2).createdDate.compareTo(((DownloadInfo) object1).createdDate);
        }
    }

    /**
     * Inner helper that reads and changes the outer adapter's lists, selection and row map, so it
     * shares all of their state.
     */
    public class DownloadItemBinder {
        /**
         * Short date and time formats from the default locale, used by formatDate for created
         * dates.
         */
        private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
        private DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        private Resources resources;
        private final DownloadManagerView manager;
        /**
         * Recent speed samples averaged by smoothSpeed. onStatusChanged clears them, so a new
         * state does not average in earlier speeds.
         */
        private LinkedList<Long> speedSamples = new LinkedList<>();
        /**
         * Created lazily by getIconCache and stays null if the computed budget is not positive.
         */
        private DrawableCache iconCache = null;

        public DownloadItemBinder(DownloadManagerView manager) {
            this.manager = manager;
            this.resources = manager.getResources();
        }

        /**
         * Sorts finishedItems newest first in place, then indexes both shown lists by id. Entries
         * already in itemsById are kept, so callers clear the map when items go away.
         * setDownloadInfoList calls this once before applyFilters, while the lists still hold
         * every loaded item, and again through refreshGroups to sort the filtered list.
         */
        void buildIndex() {
            Collections.sort(finishedItems, new DateComparator());
            for (DownloadInfo item : finishedItems) {
                itemsById.put(item.downloadId, item);
            }
            for (DownloadInfo item : unfinishedItems) {
                itemsById.put(item.downloadId, item);
            }
        }

        /**
         * Searches the shown unfinished list, then the active list. Any id found in neither,
         * including ids absent from every list, is treated as group type 3.
         */
        private int findGroupOf(long id) {
            for (DownloadInfo item : unfinishedItems) {
                if (item.downloadId == id) {
                    return 2;
                }
            }
            for (DownloadInfo item : activeItems) {
                if (item.downloadId == id)
                    return 1;
            }
            return 3;
        }

        /**
         * Group type 0 shares activeItems here, because storage rows are not DownloadInfo items.
         * getChildId on a storage row therefore returns the pending item's id when there is one. A
         * childPosition past the end returns null rather than throwing.
         */
        private DownloadInfo getChildItem(int groupPosition, int childPosition) {
            ArrayList<DownloadInfo> list;
            switch (getGroupType(groupPosition)) {
                case 0:
                case 1:
                    list = activeItems;
                    break;
                case 2:
                    list = unfinishedItems;
                    break;
                case 3:
                    list = finishedItems;
                    break;
                default:
                    throw new IllegalStateException("Unknown groupPosition");
            }
            return childPosition >= list.size() ? null : list.get(childPosition);
        }

        /**
         * Finds only finished and unfinished items. The pending item lives only in the active
         * lists and is not put here by buildIndex.
         */
        private DownloadInfo findItemById(long id) {
            return itemsById.get(id);
        }

        /**
         * Inflates a new row with no parent on each call. The cast requires R.layout.bj to have a
         * DownloadListItemView root, otherwise it throws ClassCastException.
         */
        public View inflateItemView() {
            LayoutInflater inflater = LayoutInflater.from(manager.getContext());
            return (DownloadListItemView) inflater.inflate(R.layout.bj, null);
        }

        public View inflateGroupView() {
            LayoutInflater inflater = LayoutInflater.from(manager.getContext());
            return inflater.inflate(R.layout.bk, null);
        }

        /**
         * Does nothing in selection mode. The click handler casts the clicked view's tag under
         * R.id.z3 to Integer and compares it with string ids. R.string.mr asks the manager view to
         * confirm deleting this single id. The dialog is dismissed after any click.
         */
        public void showItemMenu(final long downloadId) {
            if (selectionMode) {
                return;
            }

            Integer[] items = {
                    R.string.mr,
            };

            final SmartListDialog dlg = new SmartListDialog(context);
            dlg.setItems(items, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Object itemTag = view.getTag(R.id.z3);
                    switch ((Integer) itemTag) {
                        case R.string.ms:
                            managerView.showFileLocationOrRestart(downloadId);
                            break;
                        case R.string.mr:
                           managerView.confirmDeleteTasks(new long[]{downloadId});
                            break;
                        default:
                            break;
                    }
                    dlg.dismiss();
                }

            });
            dlg.show();
        }

        /**
         * Copies the boxed selected ids into a long[] and asks the manager view to confirm
         * deleting them. An empty selection does nothing.
         */
        public void removeSelected() {
            long[] items = new long[selectedIds.size()];
            for (int i = 0; i < selectedIds.size(); i++) {
                items[i] = selectedIds.get(i);
            }
            if (items.length > 0) {
                managerView.confirmDeleteTasks(items);
            }
        }

        /**
         * Computed once. The budget is 5 MiB unless available memory is lower, in which case it is
         * a quarter of that memory. Example: availMem of 4,194,304 bytes gives 1,048,576. With no
         * app context the budget stays 5 MiB. A budget of 0 leaves the cache null, and callers
         * check for that.
         */
        public DrawableCache getIconCache() {
            if (iconCache == null) {
                Context appContext = BrowserEngine.getAppContext();
                long maxSize;
                if (appContext != null) {
                    ActivityManager am = (ActivityManager) appContext
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(memoryInfo);
                    long availableMem = memoryInfo.availMem;
                    maxSize = 5 * 1024 * 1024;
                    if (availableMem < maxSize)
                        maxSize = (int) (availableMem / 4);
                } else {
                    maxSize = 5 * 1024 * 1024;
                }

                if (maxSize > 0)
                    iconCache = new DrawableCache((int) maxSize);
            }
            return iconCache;
        }

        /**
         * Returns null when item or context is null. The file type comes from filePath, then from
         * the URL held in fileName. Only the "apk" type consults the cache, keyed by download id.
         * Every other type maps straight to a fixed drawable, with unknown or null types getting
         * R.drawable.h0.
         */
        private Drawable loadIcon(Context context, DownloadInfo item) {
            Drawable icon = null;

            if (item == null || context == null) {
                return icon;
            }

            String path = item.filePath;
            String fileName = item.url;
            long id = item.downloadId;
            String type = null;
            Drawable defaultIcon = context.getResources().getDrawable(R.drawable.h0);
            DrawableCache iconCache = getIconCache();

            type = FileTypeUtils2.getFileType(path);
            if (type == null)
                type = FileTypeUtils2.getFileType(fileName);

            if (type == null) {
                icon = defaultIcon;
            } else if (type.equals("apk")) {
                if (iconCache != null) {
                    icon = iconCache.getDrawable(id);
                }
                if (icon == null) {
                    // The APK icon is read from the file only in state 8. Only BitmapDrawable
                    // results are cached, so a fallback R.drawable.gx is not stored and later
                    // binds try again.
                    if(item.state == 8)
                        icon = FileTypeUtils2.getApkIcon(context, path);
                    if (icon != null && icon instanceof BitmapDrawable) {
                        if (iconCache != null) {
                            iconCache.putDrawable(id, icon);
                        }
                    } else {
                        icon = context.getResources().getDrawable(R.drawable.gx);
                    }
                }
            } else if (type.equals("audio")) {
                icon = context.getResources().getDrawable(R.drawable.gz);
            } else if (type.equals("video")) {
                icon = context.getResources().getDrawable(R.drawable.mu);
            } else if (type.equals("pic")) {
                icon = context.getResources().getDrawable(R.drawable.h1);
            } else if (type.equals("doc")) {
                icon = context.getResources().getDrawable(R.drawable.gy);
            } else if (type.equals("zip")) {
                icon = context.getResources().getDrawable(R.drawable.h2);
            } else if (type.equals("offline_pages")) {
                icon = context.getResources().getDrawable(R.drawable.gy);
            } else {
                icon = context.getResources().getDrawable(R.drawable.h0);
            }

            return icon;
        }

        /**
         * Works only in selection mode. The root menu state is decided before the toggle: adding
         * the first id enables the menu, and removing the last one disables it. Afterwards
         * setSelectItemText(false) runs when every indexed item is selected. Example: 3 indexed
         * items with the third now checked give equal sizes, so false.
         */
        private void toggleSelection(long itemId) {
            if (!selectionMode) {
                return;
            }

            if (selectedIds == null) {
                return;
            }

            if(selectedIds.size() == 0 && !selectedIds.contains(itemId)) {
                manager.setRootMenuEnabled(true);
            } else if(selectedIds.size() == 1 && selectedIds.contains(itemId)){
                manager.setRootMenuEnabled(false);
            }

            if (selectedIds.contains(itemId)) {
                // it.next() is unboxed and compared as a long value, and only the first matching
                // entry is removed.
                for (Iterator<Long> it = selectedIds.iterator(); it.hasNext();) {
                    if (it.next() == itemId) {
                        it.remove();
                        break;
                    }
                }
            } else {
                selectedIds.add(itemId);
            }

            if(itemsById.keySet().size() == selectedIds.size()) {
                manager.setSelectItemText(false);
            } else {
                manager.setSelectItemText(true);
            }
        }

        /**
         * Item rows are unbound before binding, which detaches the checkbox listener so that
         * bindCheckBox's setChecked does not call toggleSelection for the old id.
         * bindCheckListener reattaches the listener at the end of bindData.
         */
        public void bindItem(View rowView, int groupPosition,
                int childPosition, boolean lastChild) {

            if (rowView instanceof DownloadListItemView) {
                unbindItem(rowView);
                setFooterLayout(rowView, lastChild);
            }
            bindData(rowView, groupPosition, childPosition);
        }

        /**
         * In selection mode the checkbox shows and the action area R.id.je hides; outside it the
         * reverse applies. The checked state is set last, while no listener is attached.
         */
        private void bindCheckBox(View view, boolean value) {
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.fg);
            setCheckVisibility(checkBox, selectionMode);
            setCheckVisibility(view.findViewById(R.id.je), !selectionMode);
            updateContentMargins(view);
            checkBox.setChecked(value);
        }

        /**
         * Replaces the params of R.id.w5 on every bind. The 22 right margin is in raw pixels, not
         * converted from dp.
         */
        private void updateContentMargins(View view) {
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.w5);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    context.getResources().getDimensionPixelSize(R.dimen.aw));
            if (selectionMode) {
                lp.setMargins(0, 0, 22, 0);
            } else {
                lp.setMargins(0, 0, 0, 0);
            }
            linearLayout.setLayoutParams(lp);
        }


        /**
         * GONE rather than INVISIBLE, so the hidden view gives up its space in the layout.
         */
        private void setCheckVisibility(View view, boolean visible) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }

        }

        /**
         * Must run after setData so getDownloadId returns the new id for the action listener.
         * Outside selection mode every bind unchecks the box and disables the root menu. The check
         * listener ignores changes made outside selection mode.
         */
        public void bindCheckListener(View rowView) {
            final DownloadListItemView itemView = (DownloadListItemView) rowView;
            View opView = itemView.findViewById(R.id.je);
            opView.setOnClickListener(new DownloadItemBinder.ItemActionListener(itemView
                    .getDownloadId()));

            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.fg);
            if (!selectionMode) {
                checkBox.setChecked(false);
                manager.setRootMenuEnabled(false);
            }
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    if (!selectionMode) {
                        return;
                    }
                    toggleSelection(itemView.getDownloadId());
                }
            });
        }

        /**
         * The action listener set here uses the id the row held before rebinding.
         * bindCheckListener replaces it once the new id is set.
         */
        public void unbindItem(View rowView) {
            final DownloadListItemView itemView = (DownloadListItemView) rowView;
            View opView = itemView.findViewById(R.id.je);
            opView.setOnClickListener(new DownloadItemBinder.ItemActionListener(itemView
                    .getDownloadId()));

            CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.fg);
            checkBox.setOnCheckedChangeListener(null);
        }

        /**
         * Scans itemViews for this row and removes its old entry first, so updates for the
         * previous id cannot reach this reused row. A null item leaves the row unbound. Rows that
         * are not DownloadListItemView are storage rows, where childPosition indexes categories.
         */
        private void bindData(View rowView, int groupPosition, int childPosition) {
            if (rowView instanceof DownloadListItemView) {
                Iterator<?> iter = itemViews.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    if (rowView == entry.getValue()) {
                        itemViews.remove(entry.getKey());
                        break;
                    }
                }

                DownloadInfo item = getChildItem(groupPosition, childPosition);
                if (item != null) {
                    itemViews.put(item.downloadId, (DownloadListItemView) rowView);
                    final DownloadListItemView itemView = (DownloadListItemView) rowView;
                    itemView.setData(item.downloadId, item.getFileName(), item.url, selectedIds.contains(item.downloadId));
                    bindDownloadItem(rowView, item);
                    bindCheckBox(rowView, selectedIds.contains(item.downloadId));
                    bindCheckListener(rowView);
                }
            } else {
                bindGroupItem(rowView, childPosition);
            }
        }

        /**
         * Binding is skipped when the row has no R.id.yl name view. The used percentage is clamped
         * to 0..100. Example: a value of 130 shows as 100 and -5 as 0. The icon is R.drawable.mn
         * when the display name equals R.string.ra, and R.drawable.ms otherwise.
         */
        public void bindGroupItem(View rowView, int childPosition) {
            TextView nameView = (TextView) rowView.findViewById(R.id.yl);
            ImageView iconView = (ImageView) rowView.findViewById(R.id.ym);
            ProgressBar progress = (ProgressBar) rowView.findViewById(R.id.yj);
            TextView progressTxt = (TextView) rowView.findViewById(R.id.yk);

            if (nameView != null) {
                // categories.get throws for a position past the end. A null entry returns with the
                // row left as inflated.
                BrowserUtils.StorageVolume info = categories.get(childPosition);
                if (info == null) {
                    return;
                }
                String rootPath = info.getPath();
                String usedHint = context.getString(R.string.ri);
                String usedSize = StorageUtils.formatSize(StorageUtils.getUsedSize(rootPath));
                String totalHint = context.getString(R.string.s0);
                String totalSize = StorageUtils.formatSize(StorageUtils.getTotalSize(rootPath));
                int value = StorageUtils.getUsedPercent(rootPath);
                if (value < 0) {
                    value = 0;
                } else if (value > 100) {
                    value = 100;
                }
                iconView.setImageDrawable(info.getDisplayName(context).equals(
                        context.getString(R.string.ra)) ? context.getResources()
                                .getDrawable(R.drawable.mn) : context.getResources()
                                .getDrawable(R.drawable.ms));
                nameView.setText(info.getDisplayName(context));
                progress.setProgress(value);
                progressTxt.setText(String.format("%s %s , %s %s", usedHint, usedSize,
                        totalHint, totalSize));
            }
        }

        /**
         * Sets a baseline first (title, empty label, icon, "downloaded/total" size text) and then
         * lets the state switch override parts of it. After the switch, the scan layout is hidden
         * whenever downloads protection is off, whatever the state.
         */
        public void bindDownloadItem(View rowView, DownloadInfo item) {

            int progress = (int) item.getProgressPercent();
            String itemName = "";
            // 9999 is the synthetic item for the browser's pending download
            if(item.downloadId == 9999) {
                com.drarivik.browser.view.impl.DownloadInfo active = DownloadController.getInstance().getBrowserView();
                itemName = FileNameUtils.getLabel(active.getUrl(),
                        active.getFileName(),
                        active.getMimeType());
            } else {
                itemName = item.getFileName();
            }
            setHighlightedText(rowView, resources.getColorStateList(R.color.ev), R.id.jf, itemName);
            setLabelText(rowView, View.VISIBLE, "", resources.getColorStateList(R.color.ax),
                    true);
            setIcon(rowView, loadIcon(context, item));
            setSizeText(rowView, View.VISIBLE,
                    binder.formatProgress(item.totalSize, item.downloadedSize), true);

            // States 1, 2, 4, 8, 16 and 9999 each choose a progress bar and action icon level. Any
            // other state keeps only the baseline binding.
            switch (item.state) {
                case 1:
                    // Shows bar R.id.jb at 0 and a size of "0/total", whatever has been
                    // downloaded.
                    setProgressBars(rowView, 8, 0, false);
                    setLabelText(rowView, View.VISIBLE, resources.getString(R.string.i2),
                            resources.getColorStateList(R.color.ax), true);
                    setSizeText(rowView, View.VISIBLE, formatProgress(item.totalSize, 0), true);
                    setActionIcon(rowView, View.VISIBLE, 2);
                    setActionVisibility(rowView, View.VISIBLE);
                    setLayoutVisibility(rowView, LinearLayout.GONE, false);
                    break;
                case 2:
                    // The bar is indeterminate while the total size is unknown. Other error codes
                    // start the label at formatSpeed(0), "0B/s", until onProgressChanged replaces
                    // it.
                    setProgressBars(rowView, 2, progress, !item.isTotalKnown());
                    setSizeText(rowView, View.VISIBLE,
                            formatProgress(item.totalSize, item.downloadedSize), true);
                    setActionVisibility(rowView, View.VISIBLE);
                    setLayoutVisibility(rowView, LinearLayout.GONE, false);

                    switch (item.errorCode) {
                        case 3:
                            setActionIcon(rowView, View.VISIBLE, 4);
                            setLabelText(rowView, View.VISIBLE,
                                    resources.getString(R.string.hv), resources.getColorStateList(R.color.ax), true);
                            break;

                        default:
                            setActionIcon(rowView, View.VISIBLE, 2);
                            setLabelText(rowView, View.VISIBLE,
                                    binder.formatSpeed(0), resources.getColorStateList(R.color.ax), true);
                            break;
                    }
                    break;
                case 4:
                    // bindErrorState may replace the label and, for unlisted error codes, switch
                    // to bar R.id.jb.
                    setProgressBars(rowView, 4, progress, false);
                    setActionIcon(rowView, View.VISIBLE, 1);
                    setActionVisibility(rowView, View.VISIBLE);
                    setLayoutVisibility(rowView, LinearLayout.GONE, false);
                    bindErrorState(rowView, progress, item.errorCode);
                    break;
                case 8:
                    // Selector 1 hides all three bars. When totalSize is negative the downloaded
                    // size is shown instead. Example: totalSize -1 with 2048 downloaded shows
                    // Formatter's text for 2048 bytes.
                    setProgressBars(rowView, 1, progress, false);
                    setLabelText(rowView, View.VISIBLE, String.format(Locale.getDefault(), "%s - %s",
                            formatDate(item.createdDate),
                            formatSize(item.totalSize < 0 ? item.downloadedSize : item.totalSize)),
                            resources.getColorStateList(R.color.ax), true);
                    setSizeText(rowView, View.GONE, "", false);
                    setActionIcon(rowView, View.VISIBLE, 10);
                    setActionVisibility(rowView, View.VISIBLE);

                    // The extension check ignores case. Only APK files get the virus-scan status
                    // and icon layout.
                    if (item.filePath != null && item.filePath.toLowerCase(Locale.US).endsWith(".apk")){
                        bindScanStatus(rowView, View.VISIBLE, item.pauseReason);
                        setLayoutVisibility(rowView, LinearLayout.VISIBLE, true);
                    } else {
                        setLayoutVisibility(rowView, LinearLayout.GONE, false);
                    }
                    break;
                case 16:
                    // The title is recoloured with R.color.ew here, and bindStatusLabel may set it
                    // back to R.color.ev for some error codes.
                    setProgressBars(rowView, 4, progress, false);
                    setHighlightedText(rowView, resources.getColorStateList(R.color.ew), R.id.jf,
                            item.getFileName());
                    setSizeText(rowView, View.VISIBLE,
                            formatProgress(item.totalSize, item.downloadedSize), true);
                    setActionIcon(rowView, View.VISIBLE, 1);
                    setActionVisibility(rowView, View.VISIBLE);
                    setLayoutVisibility(rowView, LinearLayout.GONE, false);

                    bindStatusLabel(rowView, item);
                    break;
                case 9999:
                    // Uses the same date-and-size label as state 8, but with action level 1 and no
                    // scan layout.
                    setProgressBars(rowView, 1, progress, false);
                    setLabelText(rowView, View.VISIBLE, String.format(Locale.getDefault(), "%s - %s",
                            formatDate(item.createdDate),
                            formatSize(item.totalSize < 0 ? item.downloadedSize : item.totalSize)),
                            resources.getColorStateList(R.color.ax), true);
                    setSizeText(rowView, View.GONE, "", false);
                    setActionIcon(rowView, View.VISIBLE, 1);
                    setActionVisibility(rowView, View.VISIBLE);
                    setLayoutVisibility(rowView, LinearLayout.GONE, false);
                    break;
                default:
                    break;
            }
            if (!SettingsModel.getInstance().isBrowserPrefsDownloadsProtection()) {
                setLayoutVisibility(rowView, LinearLayout.GONE, false);
            }
        }

        /**
         * Error codes 11, 12 and 13 keep bar R.id.ja and set action level 2. Code 11 shows the
         * literal "0 KB/s". Any other code shows R.string.hu and moves the progress to bar
         * R.id.jb.
         */
        private void bindErrorState(View rowView, int progress, int errorCode) {
            switch (errorCode) {
                case 11:
                    setLabelText(rowView, View.VISIBLE, "0 KB/s", resources.getColorStateList(R.color.ax), true);
                    setActionIcon(rowView, View.VISIBLE, 2);
                    break;
                case 12:
                    setLabelText(rowView, View.VISIBLE,
                            resources.getString(R.string.i0),
                            resources.getColorStateList(R.color.ax), true);
                    setActionIcon(rowView, View.VISIBLE, 2);
                    break;
                case 13:
                    setLabelText(rowView, View.VISIBLE,
                            resources.getString(R.string.i1),
                            resources.getColorStateList(R.color.ax), true);
                    setActionIcon(rowView, View.VISIBLE, 2);
                    break;
                default:
                    setLabelText(rowView, View.VISIBLE,
                            resources.getString(R.string.hu),
                            resources.getColorStateList(R.color.ax), true);
                    setProgressBars(rowView, 8, progress, false);
                    break;
            }
        }

        /**
         * Codes 1006 and 1007 switch the title back to R.color.ev. Codes 1008, 1001 and 1003 set
         * action level 3, while the default leaves the level 1 set by the caller.
         */
        private void bindStatusLabel(View rowView, DownloadInfo item) {
            switch (item.errorCode) {
                case 1006:
                    setLabelText(rowView, View.VISIBLE,
                            resources.getString(R.string.hx),
                            resources.getColorStateList(R.color.ax), true);
                    setHighlightedText(rowView, resources.getColorStateList(R.color.ev), R.id.jf,
                            item.getFileName());
                    break;
                case 1007:
                    setLabelText(rowView, View.VISIBLE,
                            resources.getString(R.string.hw),
                            resources.getColorStateList(R.color.ax), true);
                    setHighlightedText(rowView, resources.getColorStateList(R.color.ev), R.id.jf,
                            item.getFileName());
                    break;
                case 1008:
                    setLabelText(rowView, View.VISIBLE,
                            resources.getString(R.string.hz),
                            resources.getColorStateList(R.color.ew), true);
                    setActionIcon(rowView, View.VISIBLE, 3);
                    setActionVisibility(rowView, View.VISIBLE);
                    break;
                case 1001:
                case 1003:
                    setLabelText(rowView, View.VISIBLE,
                            resources.getString(R.string.jf),
                            resources.getColorStateList(R.color.ew), true);
                    setActionIcon(rowView, View.VISIBLE, 3);
                    setActionVisibility(rowView, View.VISIBLE);
                    break;
                default:
                    setLabelText(rowView, View.VISIBLE,
                            resources.getString(R.string.jf),
                            resources.getColorStateList(R.color.ew), true);
                    break;
            }
        }

        /**
         * With init the layout params are replaced with zero margins and height R.dimen.aw;
         * without it only the visibility changes.
         */
        private void setLayoutVisibility(View rowView, int Visibility, boolean init) {
            LinearLayout progressLayout = (LinearLayout) rowView.findViewById(R.id.w5);
            progressLayout.setVisibility(Visibility);
            if (init) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        resources.getDimensionPixelSize(R.dimen.aw));
                lp.setMargins(0, 0, 0, 0);
                progressLayout.setLayoutParams(lp);
            }
        }


        /**
         * Maps virusStatus to a status string, colour and icon level, with statuses 0, 2 and 4
         * sharing one look. Any other status leaves the status text and icon as they were.
         */
        private void bindScanStatus(View rowView, int Visibility, int virusStatus) {
            switch (virusStatus) {
                case -1:
                    setStatusText(rowView, View.VISIBLE, binder.resources.getString(R.string.r4),
                            binder.resources.getColor(R.color.hj));
                    setIconLevel(rowView, View.VISIBLE, 9);
                    break;
                case 0:
                case 2:
                case 4:
                    setStatusText(rowView, View.VISIBLE, binder.resources.getString(R.string.r2),
                            binder.resources.getColor(R.color.c2));
                    setIconLevel(rowView, View.VISIBLE, 8);
                    break;
                case 1:
                    setStatusText(rowView, View.VISIBLE, binder.resources.getString(R.string.r5),
                            binder.resources.getColor(R.color.c4));
                    setIconLevel(rowView, View.VISIBLE, 6);
                    break;
                case 3:
                    setStatusText(rowView, View.VISIBLE, binder.resources.getString(R.string.r1),
                            binder.resources.getColor(R.color.c1));
                    setIconLevel(rowView, View.VISIBLE, 7);
                    break;
                case 5:
                    setStatusText(rowView, View.VISIBLE, binder.resources.getString(R.string.r3),
                            binder.resources.getColor(R.color.c3));
                    setIconLevel(rowView, View.VISIBLE, 5);
                    break;
                default:
                    break;
            }
        }

        private void setIconLevel(View rowView, int visibility, int level) {
             ImageView iv = (ImageView) rowView.findViewById(R.id.w4);
             iv.setVisibility(visibility);
             iv.setImageLevel(level);
        }

        private void setStatusText(View rowView, int visibility, String text, int color) {
            TextView tv = (TextView) rowView.findViewById(R.id.w6);
            tv.setVisibility(visibility);
            tv.setText(text);
            tv.setTextColor(color);
        }

        private void setActionVisibility(View rowView, int visibility) {
            RelativeLayout view = (RelativeLayout) rowView.findViewById(R.id.je);
            view.setVisibility(visibility);
        }

        private void setIcon(View rowView, Drawable drawable) {
            ImageView view = (ImageView) rowView.findViewById(R.id.j7);
            view.setImageDrawable(drawable);
        }

        /**
         * Levels 1 to 4 get a 5 dp left and 16 dp right margin, and other levels get none. The
         * existing params are cast to RelativeLayout.LayoutParams, so the icon's parent must be a
         * RelativeLayout.
         */
        private void setActionIcon(View rowView, int visibility, int level) {
            ImageView view = (ImageView) rowView.findViewById(R.id.ne);
            view.setVisibility(visibility);
            view.setImageLevel(level);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            if (level == 2 || level == 3 || level == 1 || level == 4) {
                params.setMargins(UIUtil.dpToPx(context, 5.0f), 0, UIUtil.dpToPx(context, 16.0f), 0);
            } else {
                params.setMargins(0, 0, 0, 0);
            }
            view.setLayoutParams(params);
        }

        /**
         * init resets the text's margins to zero through setMargins.
         */
        private void setSizeText(View rowView, int visibility, String text, boolean init) {
            TextView view = (TextView) rowView.findViewById(R.id.lk);
            view.setVisibility(visibility);
            view.setText(text);
            if (init) {
                setMargins(view, 0, 0, 0, 0, true);
            }
        }

        private void setLabelText(View rowView, int visibility, String text,  ColorStateList color, boolean init) {
            TextView view = (TextView) rowView.findViewById(R.id.lj);
            view.setVisibility(visibility);
            view.setText(text);
            view.setTextColor(color);
            if (init) {
                setMargins(view, 0, 0, 0, 0, true);
            }
        }

        /**
         * The parameter order is left, right, top, bottom, unlike Android's left, top, right,
         * bottom. With isDpi, only non-zero values are converted from dp. A null view or null
         * params returns without change.
         */
        private void setMargins(TextView textView, int left, int right, int top, int bottom, boolean isDpi) {
            if (textView == null) {
                return;
            }

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            if (lp == null)
                return;

            if (isDpi) {
                if (left != 0) {
                    left = UIUtil.dpToPx(context, left);
                }
                if (right != 0) {
                    right = UIUtil.dpToPx(context, right);
                }
                if (top != 0) {
                    top = UIUtil.dpToPx(context, top);
                }
                if (bottom != 0) {
                    bottom = UIUtil.dpToPx(context, bottom);
                }
            }

            lp.leftMargin = left;
            lp.rightMargin = right;
            lp.topMargin = top;
            lp.bottomMargin = bottom;

            textView.setLayoutParams(lp);
        }

        // shownBar selects the bar to show: 2, 8 or 4; any other value hides all three.
        private void setProgressBars(View rowView, int shownBar, int progress,
                boolean indeterminate) {

            // All three bars receive the progress and indeterminate flag, so a bar shown later by
            // a state change starts with current values.
            ProgressBar pb = (ProgressBar) rowView.findViewById(R.id.j_);
            pb.setProgress(progress);
            pb.setIndeterminate(indeterminate);
            pb.setVisibility(shownBar == 2 ? View.VISIBLE : View.GONE);

            pb = (ProgressBar) rowView.findViewById(R.id.jb);
            pb.setProgress(progress);
            pb.setIndeterminate(indeterminate);
            pb.setVisibility(shownBar == 8 ? View.VISIBLE : View.GONE);

            pb = (ProgressBar) rowView.findViewById(R.id.ja);
            pb.setProgress(progress);
            pb.setIndeterminate(indeterminate);
            pb.setVisibility(shownBar == 4 ? View.VISIBLE : View.GONE);
        }

        /**
         * Replaces the params of R.id.hg with full width, height R.dimen.b0 and alignment to the
         * parent's bottom.
         */
        private void setFooterLayout(View rowView, boolean visible) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimensionPixelSize(R.dimen.b0));
            lp.setMargins(0, 0, 0, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            View footerLayout = rowView.findViewById(R.id.hg);
            footerLayout.setLayoutParams(lp);
        }

        /**
         * Dates before local midnight today show the short date, dates from today show the short
         * time, and null gives an empty string.
         */
        private String formatDate(Date date) {
            return date != null ? (date.before(getTodayStart()) ? dateFormat.format(date)
                    : timeFormat.format(date)) : "";
        }

        /**
         * Midnight of the current day in the default time zone.
         */
        private Date getTodayStart() {
            Calendar calendar = new GregorianCalendar();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            return calendar.getTime();
        }

        /**
         * Gives "downloaded/total"; a negative size shows R.string.rl instead.
         */
        private String formatProgress(long totalSize, long downloadedSize) {
            return String.format(Locale.getDefault(), "%s/%s", formatSize(downloadedSize),
                    formatSize(totalSize));
        }

        /**
         * Each unit switches at 1000 of the smaller unit but divides by 1024. Examples: 999 gives
         * "999B/s", 1500 gives "1KB/s" (1500/1024 = 1.46, printed with no decimals) and 1,048,576
         * gives "1.0MB/s". String.format uses the default locale, so the decimal separator can
         * vary.
         */
        public String formatSpeed(long speed) {
           if(speed < 1000) {
               return speed + "B/s";
           }  else if (speed < 1024 * 1000) {
               return String.format("%.0fKB/s", speed / 1024.0);
           } else if (speed < 1024 * 1024 * 1000) {
               return String.format("%.1fMB/s", speed / (1024.0 * 1024.0));
           } else {
               return String.format("%.2fGB/s", speed / (1024.0 * 1024.0 * 1024.0));
           }
        }

        /**
         * One old sample is dropped only when more than four are held, so after warm-up the
         * average covers the last five. Example: 100, 200, 300, 400 and 500 average to 1500 / 5 =
         * 300. A non-positive average returns the raw speed.
         */
        private synchronized long smoothSpeed(long speed) {
            final int DESIRED_SAMPLES = 4;
            if (speedSamples.size() > DESIRED_SAMPLES) {
                speedSamples.removeFirst();
            }
            speedSamples.add(Long.valueOf(speed));
            long speedTotal = 0;
            for (Long sample : speedSamples) {
                speedTotal += sample.longValue();
            }
            long average = speedTotal / speedSamples.size();
            return average > 0 ? average : speed;
        }

        /**
         * Non-negative sizes use Formatter.formatFileSize, and negative sizes, such as an unknown
         * total, show R.string.rl.
         */
        private String formatSize(long bytes) {
            return bytes >= 0 ? Formatter.formatFileSize(context, bytes) : resources
                    .getString(R.string.rl);
        }

        /**
         * Keeps the id the row had when the listener was attached. Type 3, including any id
         * missing from the unfinished and active lists, opens the item menu. Type 2 handles the
         * click only while the row is still recorded in itemViews. Type 1 opens the
         * pending-download dialog.
         */
        private class ItemActionListener implements View.OnClickListener {
           private long downloadId;
           public ItemActionListener(long id) {
               super();
               downloadId = id;
           }

           @Override
           public void onClick(View view) {
               int groupType = findGroupOf(downloadId);

               if(groupType == 3) {
                 showItemMenu(downloadId);
               } else if (groupType == 2) {
                 View parentView = itemViews.get(downloadId);
                 if (parentView != null) {
                     handleItemClick(parentView, downloadId);
                 }
              } else {
                  showCheckDialog();
              }
           }
       }

        /**
         * With a keyword, the first case-insensitive match is coloured 0xFFF6921D over
         * keyword.length() characters. If there is no match or the span throws, the plain text set
         * beforehand stays.
         */
        private void setHighlightedText(View itemView, ColorStateList color, int id, CharSequence item) {
            TextView textView = (TextView) itemView.findViewById(id);
            String text = item.toString();
            if (keyword != null && keyword.length() > 0) {
                textView.setText(text);
                textView.setTextColor(color);
                try {
                    SpannableString spannableString = new SpannableString(text);
                    int start = text.toLowerCase().indexOf(keyword.toLowerCase());
                    if(start >= 0){
                        spannableString.setSpan(new ForegroundColorSpan(0xFFF6921D),
                                start,
                                start + keyword.length(),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        textView.setText(spannableString);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                textView.setText(text);
                textView.setTextColor(color);
            }
        }
    }

    /**
     * Does nothing when the flag is unchanged. When observing starts with reset, resetData asks
     * the controller to reload, and the results arrive through setDownloadInfoList. addPendingItem
     * runs on both registration and unregistration.
     */
    public void setObserving(boolean observing, boolean reset) {
        if (this.observing == observing)
            return;

        this.observing = observing;
        if (this.observing) {
            DownloadController.getInstance().addObserver(downloadObserver);
            if (reset)
                resetData();
        } else {
            DownloadController.getInstance().removeObserver(downloadObserver);
        }
        addPendingItem();
    }

    // Shows the browser's pending download as a synthetic item with id 9999.
    private void addPendingItem() {
        // When the browser has a pending download, both active lists are replaced by one synthetic
        // item. name receives the browser view's URL and url its file name.
        com.drarivik.browser.view.impl.DownloadInfo active = DownloadController.getInstance().getBrowserView();
        if (active != null) {
            DownloadInfo pending = new DownloadInfo();
            pending.downloadId = 9999;
            pending.name = active.getUrl();
            pending.url = active.getFileName();
            pending.state = 9999;
            pending.filePath = "";
            pending.createdDate = new Date(System.currentTimeMillis());
            pending.downloadedSize = 0;
            pending.totalSize = active.getContentLength();

            activeItems.clear();
            allActiveItems.clear();
            activeItems.add(pending);
            allActiveItems.add(pending);
        }
    }

    /**
     * Clears the selection and all finished and unfinished data. Active lists are kept while the
     * browser view exists, so the pending item survives a reset.
     */
    public void resetData() {
        selectedIds.clear();
        com.drarivik.browser.view.impl.DownloadInfo active = DownloadController.getInstance().getBrowserView();

        if (active == null) {
            activeItems.clear();
            allActiveItems.clear();
        }

        // The lists are cleared before loading because setDownloadInfoList skips ids already
        // present. Without the clear, stale DownloadInfo objects would survive a reload.
        finishedItems.clear();
        allFinishedItems.clear();
        unfinishedItems.clear();
        allUnfinishedItems.clear();
        itemsById.clear();
        // The selection was just emptied, so root menu actions are disabled to match.
        managerView.setRootMenuEnabled(false);
        DownloadController.getInstance().loadDownloads();
        notifyDataSetChanged();
    }

    /**
     * Reloads like resetData but keeps selectedIds and the root menu state, so checked ids survive
     * a state-driven reload.
     */
    public void reloadData() {
        finishedItems.clear();

        com.drarivik.browser.view.impl.DownloadInfo active = DownloadController.getInstance().getBrowserView();

        if (active == null) {
            activeItems.clear();
            allActiveItems.clear();
        }
        allFinishedItems.clear();
        allUnfinishedItems.clear();
        unfinishedItems.clear();
        itemsById.clear();
        DownloadController.getInstance().loadDownloads();
        notifyDataSetChanged();
    }

    /**
     * Re-sorts and re-indexes the shown lists before expanding groups, so rows bind in date order.
     */
    private void refreshGroups() {
        binder.buildIndex();
        updateGroupExpansion();
    }

    /**
     * Receives controller events and keeps the lists, index and visible rows in step with them.
     */
    IDownloadObserver downloadObserver = new IDownloadObserver() {
        @Override
        public void setDownloadInfoList(ArrayList<DownloadInfo> list) {
            if (list == null || list.size() < 0) {
                managerView.refreshTitleState();
                return;
            }

            for (DownloadInfo item : list) {
                Log.e("dstatus fetch ====================", String.valueOf(item.state));
                if (!containsItem(finishedItems, item.downloadId)
                        && !containsItem(unfinishedItems, item.downloadId)) {
                    if (8 == item.state) {
                        finishedItems.add(0, item);
                    } else {
                        unfinishedItems.add(0, item);
                    }
                }
            }
            // The shown lists are copied into the "all" lists before filtering, because
            // applyFilters rebuilds the shown lists from these copies.
            allFinishedItems = (ArrayList<DownloadInfo>) finishedItems.clone();
            allUnfinishedItems = (ArrayList<DownloadInfo>) unfinishedItems.clone();
            binder.buildIndex();
            applyFilters();
            rebuildGroups();
            refreshGroups();
            managerView.refreshTitleState();
        }

        @Override
        public void onTasksRemoved(boolean succ, long[] ids) {
            managerView.exitEditMode();
            for (long id : ids) {
                DownloadInfo item = binder.findItemById(id);
                if (item == null) {
                    notifyDataSetChanged();
                    return;
                }
                int finishedIdx = finishedItems.indexOf(item);
                if (finishedIdx >= 0) {
                    finishedItems.remove(finishedIdx);
                } else {
                    int unfinishedIdx = unfinishedItems.indexOf(item);
                    if (unfinishedIdx >= 0) {
                        unfinishedItems.remove(item);
                    }
                }
            }
            allFinishedItems = (ArrayList<DownloadInfo>) finishedItems.clone();
            allUnfinishedItems = (ArrayList<DownloadInfo>) unfinishedItems.clone();
            resetData();
        }

        @Override
        public void onTaskUpdated(boolean succ, long id, DownloadInfo item) {
            Log.e("dstatus add ====================", String.valueOf(item.state));
            if (!containsItem(finishedItems, id)
                    && !containsItem(unfinishedItems, id)) {
                if (item.state == 8) {
                    finishedItems.add(item);
                    allFinishedItems.add(item);
                } else {
                    unfinishedItems.add(item);
                    allUnfinishedItems.add(item);
                }
            }
            resetData();
        }

        @Override
        public void setDownloadView(com.drarivik.browser.view.impl.DownloadInfo download) {
        }

        @Override
        public void onStatusChanged(long downloadId, int state, int errorCode) {
            Log.e("dstatus status ====================", String.valueOf(state));
            DownloadInfo item = binder.findItemById(downloadId);
            if (item == null)
                return;
            binder.speedSamples.clear();
            item.state = state;
            item.errorCode = errorCode;

            if (state == 8) {
                if (!containsItem(finishedItems, downloadId)) {
                    reloadData();
                    return;
                }
            } else {
                if (!containsItem(unfinishedItems, downloadId)) {
                    reloadData();
                    return;
                }
            }

            View view = itemViews.get(downloadId);
            if (view != null) {
                binder.bindDownloadItem(view, item);
                binder.bindCheckBox(view, selectedIds.contains(item.downloadId));
            }
        }

        @Override
        public void onProgressChanged(long downloadId, long downloadSize, long totalSize, long speed) {
            final DownloadInfo item = binder.findItemById(downloadId);
            if (item == null)
                return;
            if (item.state == 8
                    || item.state == 16)
                return;
            item.downloadedSize = downloadSize;
            item.state = 2;
            item.totalSize = totalSize;

            assert item.totalSize == totalSize;

            final View view = itemViews.get(downloadId);
            if (view != null) {
                if (item.errorCode != 3) {
                    binder.setProgressBars(view, 2, (int) item.getProgressPercent(),
                            !item.isTotalKnown());
                    binder.setLabelText(view,
                            View.VISIBLE,
                            DownloadUtils.formatRemainingTime(item.totalSize - item.downloadedSize,
                                    binder.smoothSpeed(speed)),
                                    binder.resources.getColorStateList(R.color.ax), true);
                    binder.setSizeText(view, View.VISIBLE, binder.formatSpeed(speed), true);
                }
            }
        }

        @Override
        public void onScanStatusChanged(long downloadId, int virusStatus, String message, long extra) {
            DownloadInfo item = binder.findItemById(downloadId);
            if (item == null)
                return;
            // Only the pause reason and the scan status change. The rest of the row keeps its
            // current binding.
            item.pauseReason = virusStatus;

            View view = itemViews.get(downloadId);
            if (view != null) {
                binder.bindScanStatus(view, View.VISIBLE, item.pauseReason);
            }

        }

        @Override
        public DownloadTask getDownloadTask(long downloadId) {
            return null;
        }
    };

    /**
     * Leaving selection mode clears the checked ids. The notify rebinds rows so that checkboxes
     * and action areas switch visibility.
     */
    public void setSelectionMode(boolean enabled) {
        selectionMode = enabled;
        if (!selectionMode) {
            selectedIds.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Each non-empty group is collapsed and then expanded again, which makes its children rebind.
     * Group 0 is never empty, so it is expanded too and then collapsed only on the first pass.
     */
    private void updateGroupExpansion() {
        for (int i = 0; i < getGroupCount(); i++) {
            if (!isGroupEmpty(i)) {
                managerView.getListView().collapseGroup(i);
                notifyDataSetChanged();
                managerView.getListView().expandGroup(i);
                notifyDataSetChanged();
            }
        }
        if (!initialGroupCollapsed) {
            managerView.getListView().collapseGroup(0);
            initialGroupCollapsed = true;
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean areAllItemsEnabled() {
       return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Looks only at the unfinished and finished lists, so a pending item or storage rows alone
     * still count as empty.
     */
    public boolean isEmpty() {
        return unfinishedItems.size() == 0 && finishedItems.size() == 0 ;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Download ids are used directly as combined child ids, and group types as combined group
        // ids.
        return childId;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return groupId;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return groupTypes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Types come from getGroupType, so counts follow whatever groups rebuildGroups kept.
        switch (getGroupType(groupPosition)) {
            case 0: return categories.size();
            case 1: return activeItems.size();
            case 2: return unfinishedItems.size();
            case 3: return finishedItems.size();
            default:
                throw new IllegalStateException("Unknown groupPosition");
        }
    }

    public boolean isGroupEmpty(int groupPosition) {
        // Type 0 is never empty, because storage rows do not depend on download data.
        switch (getGroupType(groupPosition)) {
            case 0:
                return false;

            case 1: return activeItems.size() == 0;
            case 2: return unfinishedItems.size() == 0;
            case 3: return finishedItems.size() == 0;
            default:
                return false;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null; callers read items through getItem instead.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
            // Returns the group type rather than the position, with positions past the end reading
            // as type 3.
            return groupPosition >= groupTypes.size() ? 3 : groupTypes.get(groupPosition);
    }

    @Override
    public int getGroupTypeCount() {
        // Covers the four group types 0 to 3 used by getGroupType.
        return 4;
    }

    public int getGroupType(int groupPosition) {
        return groupPosition >= groupTypes.size() ? 3 : groupTypes.get(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Returns 0 when no item is at that position.
        DownloadInfo item = binder.getChildItem(groupPosition, childPosition);
        if (item != null)
            return item.downloadId;
        return 0;
    }

    public DownloadInfo getItem(int groupPosition, int childPosition) {
        return binder.getChildItem(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Header views found once in bindHeaderView and reused on later calls, on the assumption that
     * the same header view is passed each time.
     */
    TextView groupTitleView = null;
    TextView groupCountView = null;
    View groupDivider = null;
    int lastGroupPosition = -1;
    /**
     * Guards setObserving so the observer is registered or removed only when the flag changes.
     */
    private boolean observing = false;
    private int source = 0;

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        LinearLayout headerView = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            headerView = (LinearLayout) inflater.inflate(R.layout.ae, parent, false);
        } else {
            try {
                headerView = (LinearLayout) convertView;
            } catch (Exception e) {
                DebugLog.log("getGroupView", e.toString());
                return null;
            }
        }

        headerView.setTag(R.id.j7, groupPosition);
        headerView.setTag(R.id.rl, -1);

        View divider = headerView.findViewById(R.id.lh);
        if (groupPosition == 0) {
            divider.setVisibility(View.GONE);
        }

        TextView typeText = (TextView) headerView.findViewById(R.id.oy);
        TextView sizeText = (TextView) headerView.findViewById(R.id.oz);
        View drawLine = headerView.findViewById(R.id.js);
        drawLine.setVisibility(isExpanded && isGroupEmpty(groupPosition) ? View.VISIBLE
                : View.GONE);

        IconFontTextView indicator = (IconFontTextView) headerView.findViewById(R.id.j8);
        indicator.setText(isExpanded ? R.string.m5 : R.string.m4);

        switch (getGroupType(groupPosition)) {
            case 0:
                typeText.setText(context.getResources().getString(R.string.dc));
                sizeText.setVisibility(View.GONE);
                break;
            case 1:
                typeText.setText(R.string.dd);
                sizeText.setText(Html.fromHtml(String.format
                        (context.getResources().getString(R.string.rm),
                        String.valueOf(activeItems.size()))));
                break;
            case 2:
                typeText.setText(R.string.ao);
                sizeText.setText(Html.fromHtml(String.format
                        (context.getResources().getString(R.string.rm),
                        String.valueOf(unfinishedItems.size()))));
                break;
            case 3:
                typeText.setText(R.string.an);
                sizeText.setText(Html.fromHtml(String.format
                        (context.getResources().getString(R.string.rm),
                        String.valueOf(finishedItems.size()))));
                break;
            default:
                throw new IllegalStateException("Unknown groupPosition");
        }

        return headerView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean lastChild,
            View convertView, ViewGroup parent) {
        View rowView;

        if(groupPosition == 0) {
            rowView = binder.inflateGroupView();
        } else  {
            rowView = binder.inflateItemView();
            rowView.setTag(R.id.j7, groupPosition);
            rowView.setTag(R.id.jf, childPosition);
        }
        binder.bindItem(rowView, groupPosition, childPosition, groupPosition == 0 && lastChild);
        return rowView;
    }

    /**
     * Passes the selected ids to removeSelected, which asks the manager view to confirm deleting
     * them when any are selected.
     */
    public void deselectAll() {
        binder.removeSelected();
    }

    @Override
    public int getHeaderState(int groupPosition, int childPosition) {
        int state = 0;
        if (unfinishedItems.size() != 0
                || finishedItems.size() != 0) {
            if (childPosition == getChildrenCount(groupPosition) - 1) {
                state = 2;
            } else if (childPosition != -1
                    || managerView.getListView().isGroupExpanded(groupPosition)) {
                state = 1;
            }
        }
        return state;
    }

    @Override
    public void bindHeaderView(View itemView, int groupPosition, int childPosition, int alpha) {
        int groupType = getGroupType(groupPosition);
        if (lastGroupPosition != groupPosition) {
            if (groupTitleView == null) {
                groupTitleView = (TextView) itemView.findViewById(R.id.oy);
            }
            if (groupCountView == null) {
                groupCountView = (TextView) itemView.findViewById(R.id.oz);
            }
            switch (groupType) {
                case 0:
                    groupTitleView.setText(context.getResources().getString(R.string.dc));
                    groupCountView.setVisibility(View.GONE);
                    break;
                case 1:
                    groupTitleView.setText(R.string.dd);
                    groupCountView.setText(Html.fromHtml(String.format
                            (context.getResources().getString(R.string.rm),
                            String.valueOf(activeItems.size()))));
                    break;
                case 2:
                    groupTitleView.setText(R.string.ao);
                    groupCountView.setText(Html.fromHtml(String.format
                            (context.getResources().getString(R.string.rm),
                            String.valueOf(unfinishedItems.size()))));
                    break;
                case 3:
                    groupTitleView.setText(R.string.an);
                    groupCountView.setText(Html.fromHtml(String.format
                            (context.getResources().getString(R.string.rm),
                            String.valueOf(finishedItems.size()))));
                    break;
                default:
                    throw new IllegalStateException("Unknown groupPosition");
            }
        }

        IconFontTextView indicator = (IconFontTextView) itemView.findViewById(R.id.j8);
        indicator.setText(managerView.getListView().isGroupExpanded(groupPosition) ? R.string.m5
                : R.string.m4);

        if (groupDivider == null) {
            groupDivider = itemView.findViewById(R.id.lh);
        }
        if (groupPosition == 0) {
            groupDivider.setVisibility(View.GONE);
        } else {
            groupDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only indexed finished and unfinished ids are selected. Visible rows are checked through
     * their checkbox, whose listener adds the id through toggleSelection. Rows without a view get
     * their id added directly.
     */
    public void selectAll() {
        if (!selectionMode) {
            return;
        }

        if (selectedIds == null) {
            return;
        }

        for (Long key : itemsById.keySet()) {
            final View view = itemViews.get(key);
            if(!selectedIds.contains(key)){
                if (view == null) {
                    selectedIds.add(key);
                }else{
                    CheckBox checkBox = (CheckBox) view.findViewById(R.id.fg);
                    checkBox.setChecked(true);
                }
            }
        }

        binder.manager.setRootMenuEnabled(true);
    }

    /**
     * Clears the current selection without deleting anything. Visible rows are unchecked, and
     * their listener removes the id. Ids with no row are removed directly, since a Long key makes
     * remove match by object.
     */
    public void deleteSelected() {
        if (!selectionMode) {
            return;
        }

        if (selectedIds == null) {
            return;
        }

        for (Long key : itemsById.keySet()) {
            final View view = itemViews.get(key);
            if (selectedIds.contains(key)) {
                if (view == null) {
                    selectedIds.remove(key);
                } else {
                    CheckBox checkBox = (CheckBox) itemViews.get(key).findViewById(R.id.fg);
                    checkBox.setChecked(false);
                }
            }
        }
        binder.manager.setRootMenuEnabled(false);
    }

    /**
     * Returns null for ids missing from the index, such as the pending item.
     */
    public String getItemPath(long downloadId) {
        DownloadInfo item = binder.findItemById(downloadId);
        return item == null ? null : item.filePath;
    }

    /**
     * Requires a non-null browser view, because its URL is parsed at once. A dialog result of 0
     * empties both active lists. The report is sent after startDownload(1) with the current
     * finished and unfinished counts and the entry source.
     */
    private void showCheckDialog() {

            com.drarivik.browser.view.impl.DownloadInfo info = DownloadController.getInstance().getBrowserView();
            Request request = new Request( Uri.parse(info.getUrl()));
            DownloadManagerCheck check = new DownloadManagerCheck(context, request, info.getUrl(), info.getFileName(), info.getMimeType(),
                    info.getContentLength(), null,new SmartDialog.KSmartDialogListener() {
                        @Override
                        public void onDialogClosed(int dialogResult, boolean[] selectState) {
                            if (dialogResult == 0) {
                                activeItems.clear();
                                allActiveItems.clear();
                            }
                        }
                    });
            check.startDownload(1);

        DownloadPageReport.reportDownloadPage(DownloadPageReport.typeSix, finishedItems.size(), unfinishedItems.size(), source);
    }

    /**
     * Acts only on items in state 8; any other state does nothing.
     */
    public void handleItemClick(View view, final int groupPosition,
            final int childIdx, long childId) {

        DownloadInfo item = binder.getChildItem(groupPosition, childIdx);
        if (item == null)
            return;

        if(item.state == 8 ){
           VirusDownloadHandler.handleDownloadClick(item);
        }
    }

    /**
     * The id must be in the index, because item.state is read without a null check. States 1 and 2
     * pause a task the controller knows, or else open the pause dialog, and state 2 with error 3
     * does nothing. State 4 pauses on errors 11, 12 and 13, and otherwise checks the directory and
     * resumes or starts. State 16 branches on error codes 1008, 1003 and 1001.
     */
    public void handleItemClick(View view, long downloadId) {
        DownloadInfo item = binder.findItemById(downloadId);

        boolean isTaskExist = DownloadController.getInstance().isDownloadValid(downloadId);

        switch (item.state) {
            case 1:
                if (isTaskExist) {
                    DownloadController.getInstance().pauseDownload(item.downloadId);
                } else {
                    DownloadDialogHelper.getInstance().showPauseDialog(item);
                }
                break;
            case 2:
                if (item.errorCode != 3) {
                    if (isTaskExist) {
                        DownloadController.getInstance().pauseDownload(item.downloadId);
                    } else {
                        DownloadDialogHelper.getInstance().showPauseDialog(item);
                    }
                }
                break;
            case 4:
                if ((item.errorCode != 12) && (item.errorCode != 11) && (item.errorCode != 13)) {
                    if (hasWritableDir(item)) {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            DownloadController.getInstance().resumeDownload(item.downloadId);
                        } else {
                            startDownload(item);
                        }
                    }
                } else {
                    DownloadController.getInstance().pauseDownload(item.downloadId);
                }
                break;
            case 8:
                VirusDownloadHandler.handleDownloadClick(item);
                break;
            case 16:
                if (hasWritableDir(item)) {
                    if (item.errorCode == 1008) {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            DownloadDialogHelper.getInstance().showResumeDialog(item);
                        } else {
                            retryDownload(item);
                        }
                        break;
                    }
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        DownloadController.getInstance().resumeDownload(item.downloadId);
                        break;
                    }
                    if (item.errorCode == 1003) {
                        String referer = item.referrer;
                        if (!StringUtils.isNullOrEmpty(referer)) {
                            DownloadDialogHelper.getInstance().showLoadUrlDialog(item, referer);
                            break;
                        }
                    }
                    if (item.errorCode == 1001) {
                        retryDownload(item);
                        break;
                    }
                    startDownload(item);
                }
                break;
            default:
                break;
        }
    }

    private boolean hasWritableDir(final DownloadInfo item) {
        // An empty path returns false with no dialog. Otherwise the file's parent directory is
        // tried first, then the library download path. A null library path or a DownloadException
        // ends in the change-folder dialog and false.
        if (!StringUtils.isNullOrEmpty(item.filePath)) {
            File file = new File(item.filePath);
            String dir = file.getParent();
            try {
                if (DownloadManager.isDirectoryUsable(dir, null, true)) {
                    return true;
                } else {
                    String libPath = SettingsModel.getInstance().getLibraryDownloadPath();
                    if(libPath != null) {
                        if (DownloadManager.isDirectoryUsable(libPath, null, true)) {
                            return true;
                        } else {
                            DownloadDialogHelper.getInstance().showChangeFolderDialog();
                            return false;
                        }
                    }
                }
            } catch (DownloadException e) {
                e.printStackTrace();
            }
            DownloadDialogHelper.getInstance().showChangeFolderDialog();
        }
        return false;
    }

    /**
     * On Wi-Fi, or off Wi-Fi without low data mode, the resume dialog is shown. Only low data mode
     * with a name that NetStatusManager disallows shows the stop dialog.
     */
    public void retryDownload(DownloadInfo info) {
        if (!NetworkUtils.isWifiConnected(context)) {
            if (SettingsModel.getInstance().isLowDataMode()) {
                if (NetStatusManager.getInstance().isAllowed(info.name)) {
                    DownloadDialogHelper.getInstance().showResumeDialog(info);
                } else {
                    DownloadDialogHelper.getInstance().showStopDialog(info);
                }
            } else {
                DownloadDialogHelper.getInstance().showResumeDialog(info);
            }
        } else {
            DownloadDialogHelper.getInstance().showResumeDialog(info);
        }
    }

    public void toggleDownload(DownloadInfo info) {
        // The task is resumed only if the controller still knows the id. Otherwise the user is
        // asked to confirm mobile data.
        if (DownloadController.getInstance().isDownloadValid(info.downloadId)) {
            DownloadController.getInstance().resumeDownload(info.downloadId);
        } else {
            DownloadDialogHelper.getInstance().showMobileDataResumeDialog(info);
        }
    }

    /**
     * Only low data mode off Wi-Fi, with a name that NetStatusManager disallows, shows the
     * mobile-data dialog. Every other case goes through toggleDownload.
     */
    public void startDownload(DownloadInfo item) {
        if (!NetworkUtils.isWifiConnected(context)) {
            if (SettingsModel.getInstance().isLowDataMode()) {
                if (NetStatusManager.getInstance().isAllowed(item.name)) {
                    toggleDownload(item);
                } else {
                    DownloadDialogHelper.getInstance().showMobileDataResumeDialog(item);
                }
            } else {
                toggleDownload(item);
            }
        } else {
            toggleDownload(item);
        }
    }
}
