/*
 * Receives history items from the model's list callback and sorts them into QR-code, Today,
 * Yesterday and older buckets, removing duplicate URLs within each bucket. It then hands the
 * groups to the adapter and expands the list's non-empty groups. Kept items without icons are
 * collected by URL; a later duplicate that has an icon lends it to them, and the rest get icons
 * decoded from stored data, which are also written back through the model. When a chain of
 * settings and config checks passes, a promo entry is inserted into Today. The list must be an
 * ExpandableListView, since it is cast to one.
 */
package com.drarivik.toolkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.entity.UrlData;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.model.IHistory.HistoryItem;
import com.drarivik.browser.model.impl.HistoryModel;
import com.drarivik.browser.model.impl.HistoryModel.ListCallback;
import com.drarivik.browser.report.HistoryOperationReport;
import com.drarivik.browser.report.PromotionReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.toolkit.GroupLabels.GroupType;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class HistoryLoader extends ListCallback {

    /**
     * Receives the built groups; its countItems result decides how the list is expanded.
     */
    private HistoryAdapter adapter;
    private ListView listView;
    private List<Pair<GroupType, List<HistoryItem>>> groups;
    private HistoryModel model;

    public HistoryLoader(HistoryModel model, ListView listView, HistoryAdapter adapter) {
        this.model = model;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public void onLoaded(Object param, List<HistoryItem> list) {
        // Each callback rebuilds every group from scratch; the param argument is not used.
        buildGroups(list);
    }

    /**
     * A null list leaves the previous groups in place. seenUrls is cleared only when a bucket is
     * first created, so URL dedup per bucket holds only if each bucket's items arrive together.
     * Otherwise a URL seen in an earlier bucket is dropped from a later one.
     */
    private void buildGroups(List<HistoryItem> from) {
        if (from == null) {
            return;
        }

        // The previous groups are replaced, not merged.
        groups = new ArrayList<Pair<GroupType, List<HistoryItem>>>();
        HashSet<String> seenUrls = new HashSet<String>();
        HashSet<String> seenQrUrls = new HashSet<String>();
        // Maps a URL to the kept items that still lack an icon; an entry is removed once an icon
        // has been copied to its items.
        HashMap<String, ArrayList<HistoryItem>> iconGroup = new HashMap<String, ArrayList<HistoryItem>>();

        ArrayList<HistoryItem> qrcode = null;
        ArrayList<HistoryItem> today = null;
        ArrayList<HistoryItem> yesterday = null;
        ArrayList<HistoryItem> before = null;

        // Hour, minute, second and millisecond are zeroed to mark the start of today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long todayStartDate = calendar.getTimeInMillis();
        // Yesterday starts a fixed 86,400,000 ms before today's midnight. An item at 10:00 today
        // lands in Today, one at 23:00 the day before lands in Yesterday, and anything earlier
        // goes to LongBefore.
        long yesterdayStartDate = todayStartDate - 3600 * 24 * 1000;

        for (HistoryItem item : from) {

            // Items from this source go to their own bucket whatever their date, with a URL set
            // kept apart from the date buckets.
            if (!TextUtils.isEmpty(item.source) && item.source.equals("ext_qrcode")) {
                if (qrcode == null) {
                    seenQrUrls.clear();
                    qrcode = new ArrayList<HistoryItem>();
                }

                // The first item per URL in a bucket is kept and later duplicates are dropped. If
                // a duplicate carries an icon, that icon is first copied onto the kept items still
                // waiting for one.
                if (!seenQrUrls.contains(item.url)) {
                    qrcode.add(item);
                    seenQrUrls.add(item.url);
                    if (null == item.icon) {
                        addToIconGroup(iconGroup, item);
                    }
                } else if (null != item.icon && iconGroup.containsKey(item.url)) {
                    mergeIcon(iconGroup, item);
                }
            } else if (item.date >= todayStartDate) {
                // 添加到Today
                if (today == null) {
                    seenUrls.clear();
                    today = new ArrayList<HistoryItem>();
                }
                if (!seenUrls.contains(item.url)) {
                    today.add(item);
                    seenUrls.add(item.url);
                    if (null == item.icon) {
                        addToIconGroup(iconGroup, item);
                    }
                } else if (null != item.icon && iconGroup.containsKey(item.url)) {
                    mergeIcon(iconGroup, item);
                }
            } else if (item.date >= yesterdayStartDate) {
                // 添加到昨天
                if (yesterday == null) {
                    seenUrls.clear();
                    yesterday = new ArrayList<HistoryItem>();
                }
                if (!seenUrls.contains(item.url)) {
                    yesterday.add(item);
                    seenUrls.add(item.url);
                    if (null == item.icon) {
                        addToIconGroup(iconGroup, item);
                    }
                } else if (null != item.icon && iconGroup.containsKey(item.url)) {
                    mergeIcon(iconGroup, item);
                }
            } else {
                if (before == null) {
                    seenUrls.clear();
                    before = new ArrayList<HistoryItem>();
                }
                if (!seenUrls.contains(item.url)) {
                    before.add(item);
                    seenUrls.add(item.url);
                    if (null == item.icon) {
                        addToIconGroup(iconGroup, item);
                    }
                } else if (null != item.icon && iconGroup.containsKey(item.url)) {
                    mergeIcon(iconGroup, item);
                }
            }
        }
        
        if (BrowserActivity.getInstance() != null) {
            Context context = BrowserActivity.getInstance().getApplicationContext();
            // The promo is considered only when the activity instance exists. shouldShowPromo also
            // guarantees that today is non-null and non-empty before it is used below.
            boolean applyHistoryPromote = shouldShowPromo(context, today);

            if (applyHistoryPromote) {
                //在History页插入CMS广告位
                HistoryItem item = new HistoryItem();

                item.title = context.getResources().getString(R.string.kw);
                item.icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.jc);

                // Puts the entry fourth when Today has at least three items, so with five items it
                // lands between the third and the fourth; otherwise it goes last.
                if (today.size() >= 3) {
                    today.add(3, item);
                } else {
                    today.add(today.size(), item);
                }
            }
        }
        

        // The QR group is added only when non-empty, and always first, so the other group indexes
        // shift by one when it is present.
        if (qrcode != null && qrcode.size() > 0) {
            groups.add(new Pair<GroupType, List<HistoryItem>>(GroupType.Qrcode, qrcode));

            // The report is sent the first time QR history appears, guarded by a stored flag so it
            // is not repeated.
            if (!CommonPrefs.getInstance(KApplication.getInstance()).isHistoryFromQrcode()) {
                HistoryOperationReport.report((byte) 11);
                CommonPrefs.getInstance(KApplication.getInstance()).setHistoryFromQrcode(true);
            }
        }
        // Today, Yesterday and LongBefore are always added, empty if needed, so their headers
        // always show.
        if (today != null) {
            groups.add(new Pair<GroupType, List<HistoryItem>>(GroupType.Today, today));
        } else {
            groups.add(new Pair<GroupType, List<HistoryItem>>(GroupType.Today, new ArrayList<HistoryItem>()));
        }
        if (yesterday != null) {
            groups.add(new Pair<GroupType, List<HistoryItem>>(GroupType.Yesterday, yesterday));
        } else {
            groups.add(new Pair<GroupType, List<HistoryItem>>(GroupType.Yesterday, new ArrayList<HistoryItem>()));
        }
        if (before != null) {
            groups.add(new Pair<GroupType, List<HistoryItem>>(GroupType.LongBefore, before));
        } else {
            groups.add(new Pair<GroupType, List<HistoryItem>>(GroupType.LongBefore, new ArrayList<HistoryItem>()));
        }

        seenUrls.clear();

        // Icons are resolved synchronously before the adapter sees the groups, so rows bind with
        // them already set.
        loadIcons(iconGroup);

        adapter.setGroups(groups);

        // With no items at all, only the first group is expanded so its empty message shows.
        // Otherwise every non-empty group is expanded and empty ones stay collapsed. The count
        // includes any inserted promo entry.
        if (adapter.countItems() == 0) {
            ((ExpandableListView) listView).expandGroup(0);
        } else {
            for (int i = 0; i < groups.size(); i++) {
                Pair<GroupType, List<HistoryItem>> pair = groups.get(i);
                if (pair.first == GroupType.Qrcode && pair.second.size() > 0) {
                    ((ExpandableListView) listView).expandGroup(i);
                }
                if (pair.first == GroupType.Today) {
                    if (pair.second.size() > 0) {
                        ((ExpandableListView) listView).expandGroup(i);
                    }
                } else if (pair.first == GroupType.Yesterday) {
                    if (pair.second.size() > 0) {
                        ((ExpandableListView) listView).expandGroup(i);
                    }
                } else if (pair.second.size() > 0) {
                    ((ExpandableListView) listView).expandGroup(i);
                }
            }
        }
    }

    /**
     * Every nested check must pass: the feature is enabled in config, the stored show count is
     * below the configured limit, the stored timing allows a show, a particular package is not
     * installed, at least 24 hours have passed since install, and Today has items. Only on success
     * does it increment the show count and send the display report, so calling it has side
     * effects.
     */
    private boolean shouldShowPromo(Context context, List<HistoryItem> today) {
        if (BrowserConfig.getInstance().isHistoryPagePromoteEnabled()) {
            if (CommonPrefs.getInstance(context).getHistoryCmsShowCount() < BrowserConfig.getInstance().getHistoryPageShowCount()) {
                if (CommonPrefs.getInstance(context).shouldShowHistoryCms()) {
                    if (!BrowserUtils.isPackageInstalled(context, "com.alterel.security")) {
                        if ((System.currentTimeMillis() - AppEnvironment.getInstallTime()) >= 24 * 60 * 60 * 1000) {
                            if (today != null && today.size() != 0) {
                                //更新展示次数
                                CommonPrefs.getInstance(context).incrementHistoryCmsShowCount();
                                //埋点展示
                                PromotionReport.reportHistoryCms((byte) 1);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Appends the item to the URL's list, creating the list on first use.
     */
    private void addToIconGroup(HashMap<String, ArrayList<HistoryItem>> iconGroup, HistoryItem item) {
        ArrayList<HistoryItem> list;
        if (iconGroup.containsKey(item.url)) {
            list = iconGroup.get(item.url);
        } else {
            list = new ArrayList<>();
        }
        list.add(item);
        iconGroup.put(item.url, list);
    }

    /**
     * Copies the icon to every waiting item for the URL and drops the entry so loadIcons won't
     * fetch it again. Callers check containsKey first, since a missing key would leave the list
     * null.
     */
    private void mergeIcon(HashMap<String, ArrayList<HistoryItem>> iconGroup, HistoryItem item) {
        ArrayList<HistoryItem> list = iconGroup.get(item.url);
        Iterator<HistoryItem> iter = list.iterator();
        while (iter.hasNext()) {
            HistoryItem hi = iter.next();
            hi.icon = item.icon;
        }
        iconGroup.remove(item.url); // 已复制icon，不用保留group
    }

    /**
     * For each URL still waiting, decodes the stored icon bytes once and assigns the same Bitmap
     * to all of that URL's items, persisting each one. URLs with no stored data, or data that
     * fails to decode, are left without an icon.
     */
    private void loadIcons(HashMap<String, ArrayList<HistoryItem>> iconGroup) {
        for (Map.Entry<String, ArrayList<HistoryItem>> entry : iconGroup.entrySet()) {
            byte[] data = UrlData.getIcon(entry.getKey());
            if (data == null) {
                continue;
            }

            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap != null) {
                Iterator<HistoryItem> iter = entry.getValue().iterator();
                while (iter.hasNext()) {
                    HistoryItem item = iter.next();
                    item.icon = bitmap;
                    updateHistoryIcon(item);
                }
            }
        }
    }

    /**
     * Writes the item's title, URL and newly set icon back through the model.
     */
    private void updateHistoryIcon(HistoryItem item) {
        model.updateUrlWithIcon(item.title, item.url, item.icon, null, null);
    }
}
