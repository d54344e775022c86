/*
 * Adapts a flat list of HomeCardInfo items into grid rows of three cells, each with an icon, a
 * title and a divider. getView inflates a row, and setViewHolder resolves its three cells by
 * resource name into a ViewHolder. bindView then fills the cells from the list and blanks any cell
 * past the end. Clicks go from onClick to processClick, which passes the view to a listener set
 * through setOnClickListener, or else sends the item's URL to BrowserEngine. getCount refreshes
 * the cached item count that binding and click checks read.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.home.data.HomeCardInfo;
import com.drarivik.browser.style.PopupAddressBarStyle;
import com.drarivik.browser.utils.CommonPrefs;
import com.telbenex.cc.R;

import java.util.List;

/**
 * 融合热门搜索和热门网站两个领域
 */
public class HotSearchAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    private List<HomeCardInfo> mData;
    private boolean mIsNightMode;
    /**
     * Both counts are recomputed in getCount; bindView and processClick compare indexes against
     * mCount, so they rely on getCount having run for the current list.
     */
    private int mRows = 0;// 视图行数
    private int mCount = 0;// 数据总数
    private static final int PORTRAIT_COLUMN_COUNT = 3;
    private View.OnClickListener mOnClickListener = null;

    /**
     * Cell views are found by name at runtime: BASEID or BASEDIVIDERID plus a one-based column
     * number, looked up as resource type id.
     */
    private static final String RESOURCE_TYPE = "id";
    private static final String BASEID = "website_nav";
    private static final String BASEDIVIDERID = "website_divider";

    private static class ViewHolderItem {
        View mClickView;// 点击区域
        ImageView mImage; // 网站图标
        View mDividerView;// 分界线
        TextView mTitle;// 标题
    }

    private static class ViewHolder {
        /**
         * One slot per column, created up front; setViewHolder fills each slot from the inflated
         * row.
         */
        ViewHolderItem mItem[] = new ViewHolderItem[PORTRAIT_COLUMN_COUNT];

        public ViewHolder() {
            for (int i = 0; i < mItem.length; i++) {
                mItem[i] = new ViewHolderItem();
            }
        }
    }

    public HotSearchAdapter(Context context, List<HomeCardInfo> data) {
        this.mContext = context;
        initData(data);
    }

    /**
     * A null list is ignored, so the previous data and counts stay in place.
     */
    private void initData(List<HomeCardInfo> data) {
        if (data != null) {
            mData = data;
            notifyDataSetChanged();
        }

    }

    public void setData(List<HomeCardInfo> data) {
        initData(data);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    /**
     * 是否是夜间模式
     */
    public void setIsNightMode(boolean isNightMode) {
        // The flag is only stored; rows pick it up the next time bindView runs.
        this.mIsNightMode = isNightMode;
    }

    @Override
    public int getCount() {
        // Returns rows, not items, because each row holds PORTRAIT_COLUMN_COUNT cells; the item
        // total is cached as a side effect for later binding and click checks.
        mCount = (mData == null) ? 0 : mData.size();
        mRows = (mData == null) ? 0 : NoScrollGridView.getRows(PORTRAIT_COLUMN_COUNT, mCount);

        return mRows;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        // A new row is inflated and its cells are resolved once; a recycled row reuses the holder
        // stored as its tag.
        if (convertView == null) {
            view = createView(position, convertView, parent);
            holder = new ViewHolder();
            setViewHolder(view, holder, position);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        bindView(position, holder);
        return view;
    }

    private View createView(int position, View convertView, ViewGroup parent) {
        return LayoutInflater.from(mContext).inflate(R.layout.n, parent, false);
    }

    /**
     * 绑定数据
     */
    private void bindView(int position, final ViewHolder holder) {

        int index = 0;

        for (int i = 0; i < PORTRAIT_COLUMN_COUNT; i++) {
            // Maps a row and column to a list index, e.g. row 2, column 1 gives 2*3+1 = 7.
            index = position * PORTRAIT_COLUMN_COUNT + i;

            ViewHolderItem item = holder.mItem[i];
            if (item != null) {
                // Once past the last item, this cell and every later cell in the row is blanked
                // and made unclickable; with 7 items, row 2 binds index 6 and then clears columns
                // 1 and 2.
                if (index >= mCount) {// 超出数据范围
                    for (int j = i; j < PORTRAIT_COLUMN_COUNT; j++) {
                        if (holder.mItem[j] != null) {
                            holder.mItem[j].mClickView.setBackgroundResource(R.drawable.g1);
                            holder.mItem[j].mClickView.setTag(null);
                            holder.mItem[j].mClickView.setOnClickListener(null);
                            holder.mItem[j].mImage.setImageDrawable(null);
                            holder.mItem[j].mTitle.setText(null);
                        }
                    }
                    break;
                }

                item.mClickView
                        .setBackgroundResource(R.drawable.dc);
                // The list index is stored on the cell so processClick can find the item.
                item.mClickView.setTag(index);
                item.mClickView.setOnClickListener(this);

                final HomeCardInfo data = mData.get(index);
                if (data == null) {// 容灾
                    continue;
                }
                Bitmap icon = data.getIcon();
                if (icon != null) {// 设置网站图标
                    item.mImage.setImageBitmap(icon);
                } else {// 默认图标
                    item.mImage.setImageResource(R.drawable.pe);
                }


                {
                    // 设置标签（列表/网格）夜间显示
                    int type = 0;
                    // The style type is 0x0100 in night mode and 0 otherwise; PopupAddressBarStyle
                    // maps it with selector 0 to the title color and with 20 to the divider
                    // background.
                    if (mIsNightMode) {
                        type = 0x0100;
                    }
                    type = type | 0x00;
                    Resources res = mContext.getResources();
                    item.mTitle
                            .setTextColor(res.getColor(PopupAddressBarStyle
                                    .getResource(type, 0)));
                    item.mDividerView.setBackgroundResource(PopupAddressBarStyle.getResource(type, 20));
                }

                // 设置标签标题
                item.mTitle.setText(data.getTitle());

            }

        }
    }

    /**
     * Returns 0 when any argument is missing, and getIdentifier also yields 0 for an unknown name,
     * so callers treat 0 as absent.
     */
    private int getIdFromName(Context context, String name, String typeName) {
        if (context == null || TextUtils.isEmpty(name)
                || TextUtils.isEmpty(typeName)) {
            return 0;
        }

        Resources resources = context.getResources();
        return resources.getIdentifier(name, typeName,
                context.getPackageName());
    }

    private void setViewHolder(View view, ViewHolder holder, int position) {
        if (view == null || holder == null) {
            return;
        }

        int id;
        for (int i = 0; i < holder.mItem.length; i++) {
            // Column i uses names ending in i+1, e.g. website_nav1 for column 0.
            String idName = BASEID + (i + 1);
            id = getIdFromName(mContext, idName, RESOURCE_TYPE);
            // A cell whose view cannot be resolved keeps empty fields in its holder slot.
            if (id > 0) {
                setViewHolderItem(view.findViewById(id), holder.mItem[i]);
            }

            String dividerIdName = BASEDIVIDERID + (i + 1);
            id = getIdFromName(mContext, dividerIdName, RESOURCE_TYPE);
            if (id > 0) {
                holder.mItem[i].mDividerView = view.findViewById(id);
            }
        }
    }

    private void setViewHolderItem(View clickView, ViewHolderItem item) {
        if (clickView == null || item == null) {
            return;
        }

        item.mClickView = clickView;
        item.mImage = (ImageView) (item.mClickView.findViewById(R.id.qu));
        item.mTitle = (TextView) item.mClickView.findViewById(R.id.zq);
    }


    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View view) {
        // Only the three cell ids are handled; other views using this adapter as their listener
        // are ignored.
        switch (view.getId()) {

            case R.id.website_nav1:
            case R.id.website_nav2:
            case R.id.website_nav3: {
                processClick(view);
                break;
            }
        }
    }

    private void processClick(View view) {
        // The tag is the Integer index set in bindView; blanked cells have no listener, so they
        // never reach this point.
        Integer index = (Integer) view.getTag();
        // Rejects indexes outside the item count cached by the last getCount.
        if (index < 0 || index >= mCount || mData == null) {
            return;
        }
        // An external listener replaces the default action; otherwise the item's URL goes to
        // BrowserEngine as message 2309, which is skipped when the URL is empty.
        if (mOnClickListener != null) {
            mOnClickListener.onClick(view);
        } else {
            HomeCardInfo uiData = mData.get(index);
            if (uiData != null && !TextUtils.isEmpty(uiData.getUrl())) {
                Message msg = Message.obtain();
                msg.what = 2309;

                msg.obj = uiData.getUrl();
                BrowserEngine.getInstance().sendEngineMessage(msg);
            }

        }
        // Counted for every click that passes the index check, whichever path handled it.
        CommonPrefs.getInstance(mContext).incrementFiveStarSearchUsedNum();
    }
}
