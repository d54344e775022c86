/*
 * Shows trending-search keywords as tappable labels in a TrendingFlowLayout built when inflation
 * finishes. setData shuffles the given list in place, moves type-1 items to its front and keeps
 * it. On first load it adds one bold, single-line TextView per item and caches the list. On later
 * calls it only rebuilds when the flow layout has no children: matching titles rebuild from the
 * new list, otherwise the cache is replaced too. Each TextView carries its item as its tag, and a
 * tap on an item with a title goes to the registered listener. A null list removes all labels.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchItem;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchesManager;
import com.drarivik.browser.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrendingView extends LinearLayout {
    private static final int LAYOUT_PADDING = 6;

    private static final int LAYOUT_LEFT_RIGHT_PADDING = 16;

    private static final int TEXT_VIEW_PADDING_H = 12;

    private static final int TEXT_VIEW_PADDING_V = 8;

    private static final int TEXTVIEW_MIN_WIDTH = 80;

    private static final int TEXTVIEW_FADE_DISTANCE = 14;

    private static final int FONT_TEXT_SIZE = 14;

    private int mTextPaddingV;

    private int mTextPaddingH;

    /**
     * Created in onFinishInflate; setData and displayTextView dereference it, so they need
     * inflation to have finished.
     */
    private TrendingFlowLayout mLayout;

    private boolean mIsLoadedFinished;

    /**
     * Latest list passed to setData, held by reference after being reordered in place.
     */
    private List<TrendingSearchItem> mTrendingSearchDatas = new ArrayList<TrendingSearchItem>();

    /**
     * Copy of the list used by the last initFlowView, against which later titles are compared.
     */
    private List<TrendingSearchItem> mTitleDatasCache = new ArrayList<TrendingSearchItem>();

    private OnItemClickListener mOnItemClickListener;

    private int mTotalDataSize;

    private int mShowCount;
    // 一屏展示的总行数
    private int mShowTotalLineCount;

    public TrendingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TrendingView(Context context) {
        super(context);
    }

    /**
     * 刷新TrendingView
     */
    private void refreshView(List<TrendingSearchItem> datas, boolean isApperence) {
        // Does nothing until initFlowView has filled the cache. Unlike initFlowView, it adds views
        // for the new items but leaves the cache and mIsLoadedFinished unchanged.
        if (mTitleDatasCache == null || mTitleDatasCache.size() == 0) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            displayTextView(i, datas.get(i), isApperence);
        }

        if (mLayout != null) {
            mLayout.isOnLayout = true;
        }
    }

    /**
     * Grows the view from zero around its centre while fading it in over 500 ms; fill-after keeps
     * it at full size and opacity.
     */
    private void viewShowAnim(View view) {
        AnimationSet set = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        set.addAnimation(scaleAnimation);
        set.addAnimation(alphaAnimation);
        set.setDuration(500);
        set.setFillAfter(true);
        set.setFillEnabled(true);
        view.setAnimation(set);
        set.startNow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initFlowlayout();
    }

    private void initFlowlayout() {
        mLayout = new TrendingFlowLayout(getContext());
        int padding = ScreenUtils2.dpToPx((float)LAYOUT_PADDING);
        mLayout.setPadding(padding, padding, padding, padding);
        mLayout.setHorizontalSpacing(ScreenUtils2.dpToPx((float)TEXT_VIEW_PADDING_H));
        mLayout.setVerticalSpacing(ScreenUtils2.dpToPx((float)TEXT_VIEW_PADDING_H));
        addView(mLayout);
        // Label paddings are converted to pixels here, so labels built before inflation finishes
        // would get zero padding.
        mTextPaddingV = ScreenUtils2.dpToPx((float)TEXT_VIEW_PADDING_V);
        mTextPaddingH = ScreenUtils2.dpToPx((float)TEXT_VIEW_PADDING_H);
    }

    /**
     * 全部打乱，并把商业热词放到最前面
     */
    private void reSetCommercialWordPosition(List<TrendingSearchItem> datas) {
        // Shuffles first, then collects type-1 items in their shuffled order and moves them to the
        // front. For example, a shuffled [A, B(1), C, D(1)] becomes [B, D, A, C].
        if (datas == null || datas.size() == 0) {
            return;
        }
        Collections.shuffle(datas);// 向集合中加入随机性
        List<TrendingSearchItem> cacheList = new ArrayList<TrendingSearchItem>();
        int totalSize = datas.size();
        for (int i = 0; i < totalSize; i++) {
            TrendingSearchItem item = datas.get(i);
            if (item.getType() == 1) {
                cacheList.add(item);
            }
        }
        datas.removeAll(cacheList);
        datas.addAll(0, cacheList);// 插入到列表最前面
    }

    public void setData(List<TrendingSearchItem> result) {
        if (result == null) {
            destroyAllChildViews();
            return;
        }
        reSetCommercialWordPosition(result);
        mTrendingSearchDatas = result;
        // The first non-null list always builds the labels directly, whatever the flow layout
        // holds.
        if (!mIsLoadedFinished) {// 第一次加载，执行初始化
            initFlowView(result, false);
            return;
        }
        // After the first load, new data is only stored unless the flow layout is empty.
        if (mLayout.getChildCount() == 0) {// 如果childsView为零
            mLayout.removeAllViews();// 按道理是zero，这里可能重复删除
            calculateDataCount();
            // Same titles: refreshView rebuilds from the new list and keeps the cache. Different
            // titles: initFlowView also replaces the cache.
            boolean isSame = compareTrendingDataIsSame();
            if (isSame) {
                refreshView(result, false);
            } else {
                initFlowView(result, false);
            }
        }
    }

    private void destroyAllChildViews() {
        int childViewCount = mLayout.getChildCount();
        for (int i = 0; i < childViewCount; i++) {
            View itemChild = mLayout.getChildAt(i);
            itemChild.clearAnimation();
        }
        mLayout.removeAllViews();
    }

    private boolean compareTrendingDataIsSame() {
        boolean isSame = false;
        // An empty list on either side counts as the same. Otherwise the lists match only if they
        // have the same size and equal titles at every index.
        if (mTrendingSearchDatas == null || mTrendingSearchDatas.size() == 0
                || mTitleDatasCache == null || mTitleDatasCache.size() == 0) {
            return true;
        }
        if (mTrendingSearchDatas.size() != mTitleDatasCache.size()) {
            return isSame;
        }
        for (int i = 0; i < mTrendingSearchDatas.size(); i++) {
            if (!mTrendingSearchDatas.get(i).getTitle()
                    .equals(mTitleDatasCache.get(i).getTitle())) {
                return isSame;
            }
        }
        return true;
    }

    /**
     * Adds the flow layout's reported count to mShowCount and wraps it modulo data size plus
     * mShowCount. Example: mShowCount 0, count 3 and 10 items give mShowCount 3 and a total of 13,
     * so there is no wrap.
     */
    private void calculateDataCount() {
        mShowTotalLineCount = mLayout.getShowTotalCount();
        mTotalDataSize = mTrendingSearchDatas.size();
        mShowCount = mShowCount + mShowTotalLineCount;
        mTotalDataSize = mTotalDataSize + mShowCount;
        if (mTotalDataSize != 0) {
            if (mShowCount >= mTotalDataSize) {
                mShowCount = mShowCount % mTotalDataSize;
            }
        }
    }

    private void initFlowView(List<TrendingSearchItem> datas,
            boolean isApperence) {
        if (datas == null || datas.size() == 0) {
            return;
        }
        mTitleDatasCache.clear();
        mTitleDatasCache.addAll(datas);
        for (int i = 0; i < datas.size(); i++) {
            displayTextView(i, datas.get(i), isApperence);
        }
        mIsLoadedFinished = true;
        if (mLayout != null) {
            mLayout.isOnLayout = true;
        }
    }

    private void displayTextView(int position, TrendingSearchItem item,
            boolean isApperence) {
        // The position is stamped before the empty-title check, so an item without a title keeps
        // its index but gets no label.
        item.setPosition(position);
        String keyword = item.getTitle();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        TextView tv = new TextView(getContext());
        Paint p = new Paint();
        tv.setText(keyword);
        tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);// 字体加粗
        tv.setMaxLines(1);

        // 文本长度超出View最大宽度时
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);// 设置选择模式，内容较长的话处理为漂移样式
        tv.setHorizontalFadingEdgeEnabled(true);// 字体模糊（或高亮）边缘

        // 初始化tv的padding、的样式
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, FONT_TEXT_SIZE);// 设置字体大小
        tv.setTextColor(Color.WHITE);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(mTextPaddingH, mTextPaddingV, mTextPaddingH,
                mTextPaddingV);

        // A bare Paint with only the text size measures the width, so the bold typeface is not
        // counted.
        p.setTextSize(tv.getTextSize());
        int width = (int) p.measureText(tv.getText().toString());
        // Half the screen minus 32dp of side padding and 6dp of layout padding. On a 1080px screen
        // at density 3: (1080 - 96 - 18) / 2 = 483px.
        int maxWidth = (ScreenUtils2.getScreenWidth()
                - ScreenUtils2.dpToPx((float)(LAYOUT_LEFT_RIGHT_PADDING * 2))
                - ScreenUtils2.dpToPx((float)LAYOUT_PADDING))
                / 2;
        // Overlong text is fixed to maxWidth and fades 14dp at the edge; shorter text is kept
        // between 80dp and maxWidth.
        if (width > maxWidth) {
            tv.setWidth(maxWidth);
            tv.setFadingEdgeLength(ScreenUtils2.dpToPx((float)TEXTVIEW_FADE_DISTANCE));
        } else {
            int minWidth = ScreenUtils2.dpToPx((float)TEXTVIEW_MIN_WIDTH);
            tv.setMaxWidth(maxWidth);
            tv.setMinWidth(minWidth);
        }

        tv.setTag(item);

        Integer.toHexString(tv.getCurrentTextColor());

        if (isApperence) {
            viewShowAnim(tv);
        }

        // 商业热词
        if (item.isCommercial()) {
            Drawable drawable = TrendingSearchesManager.createIconDrawable(tv
                    .getCurrentTextColor());
            tv.setCompoundDrawables(null, null, drawable, null);
        }

        setTextViewClickListener(tv);

        mLayout.addView(tv);
    }

    private void setTextViewClickListener(TextView tv) {
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reads the item back from the tag set in displayTextView. Untagged views and
                // empty titles are ignored, and the listener receives the TextView itself.
                TrendingSearchItem tsi = (TrendingSearchItem) v.getTag();
                if (tsi != null) {
                    String clickItemText = tsi.getTitle();
                    if (TextUtils.isEmpty(clickItemText)) {
                        return;
                    }
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(tv);
                    }
                }
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(TextView item);
    }

}
