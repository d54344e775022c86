/*
 * Shows recent search history as rows of two entries in a ScrollView, with a trending section
 * inflated from a stub when the setting is on. Taps, the clear button and long-press menu choices
 * are all forwarded to an OnHistoryClickListener as the history string. setNightModeStyle stores
 * the style mode that setHistory later uses for colors and icons, so rows keep the style in effect
 * when they were built. mDivider separates the trending section from the history and is shown only
 * when both are present.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.style.SearchAddressBarStyle;
import com.drarivik.browser.ui.smart.widget.SmartListDialog;
import com.drarivik.browser.ui.widget.HapticUtils;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.List;

public class SearchCategoryView extends ScrollView implements
        View.OnClickListener, View.OnLongClickListener {
    private View mDivider;
    private View mDivider2;
    private View mSearchHistoryLayout;
    private ViewGroup mSearchHistoryView;
    private LinearLayout mSearchHistoryTitleLayout;
    private TextView mSearchHistoryTitle;
    private ImageView mClearHistory;
    private View mHotSpotsView;
    private LayoutInflater mLayoutInflater;
    private OnHistoryClickListener mOnHistoryClickListener;

    /**
     * Style mode passed to SearchAddressBarStyle when new history rows are built.
     */
    private int mSearchAddressbarStyle;

    public static final int HISTORYS_SIZE = 3;

    public interface OnHistoryClickListener {
        void onHistoryClick(String history);

        void onHistoryContextMenuOpen(String history);

        void onHistoryContextMenuDelete(String history);

        void onHistoryContextMenuClear();
    }

    public SearchCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The child views exist only after inflation, so they are looked up here, and
     * setNightModeStyle and setHistory need this to have run first. The stub is inflated once, and
     * mHotSpotsView staying null marks the trending section as absent.
     */
    @Override
    protected void onFinishInflate() {
        mLayoutInflater = LayoutInflater.from(getContext());
        mDivider = findViewById(R.id.iv);
        mDivider2 = findViewById(R.id.ix);
        if (SettingsModel.getInstance().isTrendingSearchEnabled()) {
            if (mHotSpotsView == null) {
                mHotSpotsView = ((ViewStub) findViewById(R.id.o0)).inflate();
            }

            if (mHotSpotsView != null) {
                ((SearchHotSpotsView) mHotSpotsView).HomePageShow(true);
                ((SearchHotSpotsView) mHotSpotsView).setDivider(mDivider);
                mDivider.setVisibility(View.VISIBLE);
            }
        }

        mSearchHistoryLayout = (ViewGroup) findViewById(R.id.wh);
        mSearchHistoryView = (ViewGroup) findViewById(R.id.wm);
        mSearchHistoryTitleLayout = (LinearLayout) findViewById(R.id.wl);
        mSearchHistoryTitle = (TextView) findViewById(R.id.wk);
        mClearHistory = (ImageView) findViewById(R.id.g0);
        mClearHistory.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mClearHistory) {
            if (mOnHistoryClickListener != null) {
                mOnHistoryClickListener.onHistoryContextMenuClear();
            }
        } else {
            // Only cells bound with a String tag respond. A second cell left empty for an odd
            // count has no tag or listener.
            if (v.getTag() != null && v.getTag() instanceof String && mOnHistoryClickListener != null) {
                String history = (String)v.getTag();
                mOnHistoryClickListener.onHistoryClick(history);
            }
        }

    }

    public void setNightModeStyle(int mode) {
        mSearchAddressbarStyle = mode;
        mSearchHistoryTitle.setTextColor(getResources().getColor(SearchAddressBarStyle.getResource(mode, 4)));
        mSearchHistoryTitleLayout.setBackgroundColor(getResources().getColor(SearchAddressBarStyle.getResource(mode, 16)));
        mClearHistory.setImageResource(SearchAddressBarStyle.getResource(mode, 15));
        mDivider.setBackgroundColor(getResources().getColor(SearchAddressBarStyle.getResource(mode, 17)));
        // The divider is shown only when the trending section exists and history is visible.
        if (mHotSpotsView != null && mSearchHistoryLayout.getVisibility() == View.VISIBLE) {
            mDivider.setVisibility(View.VISIBLE);
        }
        mDivider2.setBackgroundColor(getResources().getColor(SearchAddressBarStyle.getResource(mode, 17)));
    }



    /**
     * Old rows are removed first, and null or empty input hides the history section and its
     * divider. Each row inflates two cells: the first is always bound, and the second only when
     * the pair has a second entry. For example, 5 strings give 3 rows, and the last row shows one
     * entry.
     */
    public void setHistory(List<String> rawhistories) {
        List<HistorysItem> histories = generateItems(rawhistories);
        mSearchHistoryView.removeAllViews();
        if (histories == null || histories.size() == 0) {
            mSearchHistoryLayout.setVisibility(View.GONE);
            mDivider.setVisibility(View.GONE);
        } else {
            if (mHotSpotsView == null) {
                mDivider.setVisibility(View.GONE);
            }else{
                mDivider.setVisibility(View.VISIBLE);            
            }
            if (histories.size() > 0) {
                mSearchHistoryLayout.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < histories.size(); ++i) {
                HistorysItem row = histories.get(i);
                String item1 = null;
                String item2 = null;
                if (row == null) {
                    continue;
                }
                item1 = row.item1;
                item2 = row.item2;

                ViewGroup rowLayout = (ViewGroup) mLayoutInflater.inflate(
                        R.layout.fz, null);
                ViewGroup histroytext1Layout = (ViewGroup) rowLayout
                        .findViewById(R.id.website_nav1);
                ViewGroup histroytext2Layout = (ViewGroup) rowLayout
                        .findViewById(R.id.website_nav2);
                TextView histroytext1 = (TextView) histroytext1Layout
                        .findViewById(R.id.zq);
                TextView histroytext2 = (TextView) histroytext2Layout
                        .findViewById(R.id.zq);
                ImageView histroyimage1 = (ImageView) histroytext1Layout
                        .findViewById(R.id.qu);
                ImageView histroyimage2 = (ImageView) histroytext2Layout
                        .findViewById(R.id.qu);
                histroytext1.setText(item1);
                histroytext1.setTextColor(getResources().getColor(SearchAddressBarStyle.getResource(mSearchAddressbarStyle, 4)));
                histroyimage1.setImageResource(SearchAddressBarStyle.getResource(mSearchAddressbarStyle, 10));

                histroytext1Layout.setTag(item1);
                histroytext1Layout.setOnClickListener(this);
                histroytext1Layout.setOnLongClickListener(this);

                if (item2 != null) {
                    histroytext2.setText(item2);
                    histroytext2.setTextColor(getResources().getColor(SearchAddressBarStyle.getResource(mSearchAddressbarStyle, 4)));
                    histroytext2Layout.setOnClickListener(this);
                    histroytext2Layout.setOnLongClickListener(this);
                    histroytext2Layout.setTag(item2);
                    histroyimage2.setImageResource(SearchAddressBarStyle.getResource(mSearchAddressbarStyle, 10));
                }
                mSearchHistoryView.addView(rowLayout);
            }
        }
    }

    /**
     * Pairs up to the first 6 strings, giving at most 3 rows. An even index starts a new pair and
     * the next odd index fills its second slot, so ["a","b","c"] gives {a,b} and {c,null}. Null
     * input returns null, which setHistory treats as empty.
     */
    private List<HistorysItem> generateItems(List<String> rawhistories) {
        List<HistorysItem> histories = null;
        if (rawhistories == null) {
            return null;
        } else {
            histories = new ArrayList<SearchCategoryView.HistorysItem>();
            int size = Math.min(rawhistories.size(), 6);
            // Index 0 is even, so this first instance is always replaced before use.
            HistorysItem item = new HistorysItem();
            for (int i = 0; i < size; ++i) {
                if (i % 2 == 0) {
                    item = new HistorysItem();
                    item.item1 = rawhistories.get(i);
                    histories.add(item);
                } else {
                    if (item != null) {
                        item.item2 = rawhistories.get(i);
                    }
                }
            }
        }
        return histories;
    }

    /**
     * One displayed row; item2 stays null when the row has a single entry.
     */
    public static class HistorysItem {
        String item1;
        String item2;
    }

    public OnHistoryClickListener getOnHistoryClickListener() {
        return mOnHistoryClickListener;
    }

    public void setOnHistoryClickListener(
            OnHistoryClickListener onHistoryClickListener) {
        mOnHistoryClickListener = onHistoryClickListener;
    }

    private SmartListDialog createListDialog(final View itemview) {
        if (itemview == null) {
            return null;
        }

        // The menu always offers ft to open, g8 to delete and f3 to clear all, whatever the item.
        Integer[] items = { R.string.ft, R.string.g8, R.string.f3 };
        final SmartListDialog dialog = new SmartListDialog(mContext);

        dialog.setItems(items, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                dialog.dismiss();
                if (mOnHistoryClickListener == null) {
                    return;
                }
                Object menuTag = view.getTag(R.id.z3);
                if (menuTag == null) {
                    return;
                }

                Integer menuId = (Integer) menuTag;
                // The long-pressed cell's tag is its history string, set in setHistory.
                String itemData = (String) itemview.getTag();

                switch (menuId) {
                case R.string.ft:
                    mOnHistoryClickListener.onHistoryContextMenuOpen(itemData);
                    break;
                case R.string.g8:
                    mOnHistoryClickListener.onHistoryContextMenuDelete(itemData);
                    break;
                case R.string.f3:
                    mOnHistoryClickListener.onHistoryContextMenuClear();
                    break;
                default:
                    break;
                }
            }
        });

        return dialog;
    }

    @Override
    public boolean onLongClick(View v) {
        // Any view given this listener gets the menu, and returning true consumes the long press
        // so no tap follows.
        SmartListDialog dlg = createListDialog(v);
        if (dlg != null) {
            HapticUtils.performHaptic(v);
            dlg.show();
        }

        return true;
    }
}
