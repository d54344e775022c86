/*
 * Builds the home page's most-visited list by inflating one row per HistoryItem straight into a
 * LinearLayout parent, rather than backing an AdapterView. Each row's tag holds its HistoryItem,
 * so the click and long-click handlers can recover the entry: a tap opens the URL through the
 * HomeViewDelegate, and a long press opens a menu of tab, background, incognito and delete
 * actions. Night mode is read at construction and updated through NotificationService, and each
 * change restyles and rebuilds every row. The parent and data can arrive later through the
 * setters, and nothing is drawn until notifyDataSetChanged runs with both set.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.home.HomeViewDelegate;
import com.drarivik.browser.model.IHistory;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.manager.DatabaseManager;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.report.UrlReport;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.style.HomeViewStyle;
import com.drarivik.browser.tabswitch.MultiWindowController;
import com.drarivik.browser.ui.smart.widget.SmartListDialog;
import com.drarivik.browser.ui.widget.HapticUtils;
import com.drarivik.browser.utils.ScreenUtils2;
import com.telbenex.cc.R;

import java.util.Vector;

public class MostVisitDataAdapter implements View.OnClickListener,
        View.OnLongClickListener, NotificationService.Listener {

    /**
     * Number of cells per row in the two-cell layout that bindLeftImgRightTextView builds.
     */
    public final static int CONTENT_VIEW_COLUMNS = 2;

    private Context mContext;

    /**
     * Holds the caller's Vector by reference, so changes to it show up only after the next
     * notifyDataSetChanged.
     */
    private Vector<HistoryItem> mData;

    private LayoutInflater mInflater = null;

    private LinearLayout mParent;

    /**
     * Loaded from resources in initUI and used only as the cell height in the two-cell layout.
     */
    private int mTextHeight = 0;

    private HomeViewDelegate mHomeViewDelegate;

    /**
     * The constructor registers for night-mode notifications before the first draw, and
     * setNightModeBg draws at once because the parent is already set.
     */
    public MostVisitDataAdapter(Context context, LinearLayout parent,
            Vector<HistoryItem> data) {
        this.mContext = context;
        this.mParent = parent;
        this.mData = data;
        mInflater = LayoutInflater.from(mContext);
        mIsNightMode = SettingsModel.getInstance().isNightMode();
        setNightModeBg(mIsNightMode);
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY,
                this);
    }

    /**
     * No parent is set here, so the rebuild inside setNightModeBg returns early until setParent
     * and notifyDataSetChanged are called.
     */
    public MostVisitDataAdapter(Context context, Vector<HistoryItem> data) {
        this.mContext = context;
        this.mData = data;
        mInflater = LayoutInflater.from(mContext);
        mIsNightMode = SettingsModel.getInstance().isNightMode();
        setNightModeBg(mIsNightMode);
        NotificationService.getInstance().addListener(NotificationService.CHANNEL_SECONDARY,
                this);
    }

    void setHomeViewDelegate(HomeViewDelegate delegate) {
        mHomeViewDelegate = delegate;
    }

    public void setParent(LinearLayout parent) {
        this.mParent = parent;
    }

    public void setData(Vector<HistoryItem> data) {
        mData = data;
    }

    /**
     * Rebuilds all child views from the current data rather than updating them in place.
     */
    public void notifyDataSetChanged() {
        initUI();
    }

    /**
     * Clears the parent before checking the data, so empty or null data leaves an empty list
     * instead of stale rows. Each item becomes a full-width row 40dp high with no margins.
     */
    private void initUI() {
        if (mParent == null) {
            return;
        }
        mTextHeight = mContext.getResources().getDimensionPixelSize(
                R.dimen.bk);
        mParent.removeAllViews();
        if (mData == null || mData.size() == 0) {
            return;
        }
        int len = getCount();
        for (int i = 0; i < len; i++) {
            addView(getContentView(i, null, null), ViewGroup.LayoutParams.MATCH_PARENT,
                    ScreenUtils2.dpToPx(40.0f), 0, 0, 0, 0);
        }
    }

    public int getCount() {
        return (mData == null || mData.size() == 0) ? 0 : mData.size();
    }

    /**
     * Returns null when the entry at this position is null, and addView then skips it, so null
     * entries leave no gap. The convertView and parent arguments are not read.
     */
    private View getContentView(final int position, final View convertView,
            final ViewGroup parent) {
        View v = null;
        if (mData == null || mData.get(position) == null) {
            return v;
        }
        v = mInflater.inflate(R.layout.dn, null);
        ImageView imgV = (ImageView) v.findViewById(R.id.qu);
        TextView txtV = (TextView) v.findViewById(R.id.zq);
        HistoryItem item = mData.get(position);
        if (item != null) {
            if (item.getIcon() != null) {
                imgV.setImageBitmap(item.getIcon());
            } else {
                imgV.setImageResource(getDefaultIcon());
            }
            // Icons are dimmed only when a real favicon is shown in night mode, and the default
            // icon keeps its normal alpha.
            imgV.setAlpha(HomeViewStyle.getDimAlpha(item.getIcon() != null
                    && mIsNightMode));
            txtV.setText(item.getTitle());
            txtV.setTextColor(getTextColor());
            v.setTag(item);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
        }
        return v;
    }

    private void bindContentViewInternal(View convertView, int position,
            ViewGroup parent) {
        if (convertView != null) {
            bindLeftImgRightTextView(convertView, position, parent);
        }
    }

    /**
     * Position is a row index, not an item index: the row shows items position*2 and position*2+1.
     * With 5 items, row 2 shows only item 4 and the loop stops at the end of the data. The weight
     * sum of 2 and the zero-width, weight-1 cells split the row evenly.
     */
    private void bindLeftImgRightTextView(View convertView, int position,
            ViewGroup parent) {
        if (convertView == null || position < 0
                || position >= mData.size()) {
            return;
        }
        int size = CONTENT_VIEW_COLUMNS;
        // linear layout
        ((LinearLayout) convertView).setWeightSum(size);
        int dataPos = position * size;
        for (int i = 0; i < size; i++) {
            if (dataPos + i >= mData.size()) {
                break;
            }
            View v = null;
            HistoryItem item = mData.get(dataPos + i);
            if (item != null) {
                v = mInflater.inflate(R.layout.ds, null);
                ImageView imgV = (ImageView) v.findViewById(R.id.qu);
                TextView txtV = (TextView) v.findViewById(R.id.zq);
                TextView urlV = (TextView) v.findViewById(R.id.a1l);
                if (item.getIcon() != null) {
                    imgV.setImageBitmap(item.getIcon());
                } else {
                    imgV.setImageResource(getDefaultIcon());
                }
                txtV.setText(item.getTitle());
                txtV.setTextColor(getTextColor());
                urlV.setText(item.getUrl());
                urlV.setTextColor(getTextColor());
                v.setTag(item);
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            } else {
                v = mInflater.inflate(R.layout.ds, null);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, mTextHeight, 1.0f);
            ((LinearLayout) convertView).addView(v, params);
        }
    }

    /**
     * The layout params always fill the parent's width and use the given height and margins, and a
     * null child or null parent adds nothing.
     */
    private void addView(View child, int width, int height, int left, int top,
            int right, int bottom) {
        if (mParent == null || child == null) {
            return;
        }
        if (mParent instanceof LinearLayout) {
            // For linear layout
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.setMargins(left, top, right, bottom);
            mParent.addView(child, layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        HomepageReport2.report(HomepageReport2.ACTION_4,
                HomepageReport2.ACTION_41);
        // The tap is reported before it is handled, so it is counted even when no URL opens.
        processClick(v);
    }

    @Override
    public boolean onLongClick(View v) {
        HomepageReport2.report(HomepageReport2.ACTION_4,
                HomepageReport2.ACTION_42);
        processLongClick(v);
        // Returning true consumes the long press, so no click fires after the menu opens.
        return true;
    }

    private void processClick(View v) {
        if (v == null) {
            return;
        }
        // Any exception, such as a tag of another type or no delegate set, is caught and the tap
        // then does nothing.
        try {
            HistoryItem item = (HistoryItem) v.getTag();
            if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                mHomeViewDelegate.openUrl(item.getUrl());
                UrlReport.reportUrl(21, item.getUrl());
                HomepageReport.reportHomepage((byte) 71);
            }
        } catch (Exception e) {
        }
    }

    private void processLongClick(View v) {
        if (v == null) {
            return;
        }
        HomepageReport2.report(HomepageReport2.ACTION_4,
                HomepageReport2.ACTION_46);
        HistoryItem item = null;
        try {
            item = (HistoryItem) v.getTag();
        } catch (Exception e) {

        }
        if (item == null) {
            return;
        }

        SmartListDialog dlg = createListDialog(v, item);
        if (dlg != null) {
            HapticUtils.performHaptic(v);
            dlg.show();
        }
    }

    /**
     * The menu depends on the tab mode: normal mode offers three entries, and the other mode
     * offers four, including fc, which opens the URL in incognito.
     */
    private SmartListDialog createListDialog(View itemview, final HistoryItem itemData) {
        if (itemview == null) {
            return null;
        }

        Integer[] items;
        if (MultiWindowController.isNormalTabMode()) {
            items = new Integer[] { R.string.fe, R.string.fd, R.string.g8 };
        } else {
            items = new Integer[] { R.string.ff, R.string.fb, R.string.fc,
                    R.string.g8 };
        }
        final SmartListDialog dialog = new SmartListDialog(mContext);

        dialog.setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                dialog.dismiss();
                // The chosen entry's string id is read from the row view's R.id.z3 tag, and a row
                // without that tag only closes the dialog.
                Object menuTag = view.getTag(R.id.z3);
                if (menuTag == null) {
                    return;
                }

                Integer menuId = (Integer) menuTag;
                processMenuItemClick(itemData, menuId);
            }
        });

        return dialog;
    }

    /**
     * Maps a menu string id to an action. fe and ff both open a new tab, fd and fb both open in
     * the background, and g8 deletes the entry. Each delegate action is skipped when no delegate
     * is set, and an empty URL does nothing.
     */
    public void processUrlClick(String url, int id) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        switch (id) {
        case R.string.fe:
            if (mHomeViewDelegate != null) {
                mHomeViewDelegate.openInNewTab(url);
            }
            break;
        case R.string.fd:
            if (mHomeViewDelegate != null) {
                mHomeViewDelegate.openUrlInBackground(url);
            }
            break;
        case R.string.fb:
            if (mHomeViewDelegate != null) {
                mHomeViewDelegate.openUrlInBackground(url);
            }
            break;
        case R.string.fc:
            if (mHomeViewDelegate != null) {
                mHomeViewDelegate.openInIncognito(url);
            }
            break;
        case R.string.ff:
            if (mHomeViewDelegate != null) {
                mHomeViewDelegate.openInNewTab(url);
            }
            break;
        case R.string.g8:
            deleteMostVisit(url);
            break;
        default:
            break;
        }
    }

    private void processMenuItemClick(HistoryItem item, int menuId) {
        if (item == null) {
            return;
        }
        processUrlClick(item.getUrl(), menuId);
    }

    /**
     * Hands the deletion to DatabaseManager.serialExecutor instead of running it on the calling
     * thread. The rows on screen are not rebuilt here.
     */
    private void deleteMostVisit(final String url) {
        BrowserEngine.getInstance().getAppDataManager();
        DatabaseManager.serialExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BrowserEngine.getInstance().getAppDataManager().getHistory()
                        .deleteHistory("", url);

            }
        });
    }

    /**
     * Calls clearHistory on the engine's history store through the same executor, with no receiver
     * to report back.
     */
    public void clearAllMostVisit() {
        BrowserEngine.getInstance().getAppDataManager();
        DatabaseManager.serialExecutor.execute(new Runnable() {

            @Override
            public void run() {
                BrowserEngine.getInstance().getAppDataManager().getHistory()
                        .clearHistory((IHistory.IHistoryReceiver) null, (Object) null);

            }
        });
    }

    private int mTextColor;

    private int mDefaultIcon;

    private void setTextColor(int color) {
        mTextColor = color;
    }

    private int getTextColor() {
        return mTextColor;
    }

    private void setDefaultIcon(int iconId) {
        mDefaultIcon = iconId;
    }

    private int getDefaultIcon() {
        return mDefaultIcon;
    }

    private boolean mIsNightMode = false;

    /**
     * Passes theme key 256 in night mode and 0 otherwise into HomeViewStyle lookups for the text
     * color and default icon, then rebuilds. Every row is recreated, so both values must be set
     * before notifyDataSetChanged.
     */
    private void setNightModeBg(boolean isNightMode) {
        int fromTheme = 0;
        if (isNightMode) {
            fromTheme = 256;
        }
        setTextColor(mContext.getResources().getColor(
                HomeViewStyle.getResource(fromTheme, 29)));
        setDefaultIcon(HomeViewStyle.getResource(fromTheme,
                8));
        notifyDataSetChanged();
    }

    @Override
    public void notify(int channel, Object value, Object data) {
        if (channel == NotificationService.CHANNEL_SECONDARY) {
            // The value must be a Boolean. Anything else throws ClassCastException, and null
            // throws on unboxing. Other channels are ignored.
            mIsNightMode = (Boolean) value;
            // The flag is stored first because getContentView reads it to decide icon dimming
            // during the rebuild.
            setNightModeBg(mIsNightMode);
        }
    }
}
