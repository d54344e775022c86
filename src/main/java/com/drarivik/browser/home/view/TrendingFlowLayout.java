/*
 * Arranges child views into at most mMaxLinesCount rows of up to three, spreading each row's spare
 * width over its children so the row spans the available width. onMeasure rebuilds the rows from
 * scratch with restoreLine and newLine, which share mLines, mLine and mUsedWidth, and sizes the
 * layout from the row heights. onLayout then gives each row its top edge, and Line.layoutView
 * places and widens its children. Children left over once the row limit is reached are not placed.
 * On the first layout pass each placed child, which must be a TextView, receives a randomly chosen
 * background resource.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarivik.browser.utils.ScreenUtils2;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.chromium.base.ThreadUtils;

public class TrendingFlowLayout extends ViewGroup {

    class Line {
        List<View> views = new ArrayList<View>();
        int mWidth = 0; // 此行显示View实际所占的宽度(不包括间距)
        int mHeight = 0; // 此行最高view高度

        public void addView(View v) {
            views.add(v);
            mWidth += v.getMeasuredWidth();
            int h = v.getMeasuredHeight();
            mHeight = mHeight >= h ? mHeight : h;
        }

        public int getViewCount() {
            return views.size();
        }
        
        public List<View> getEveryRowViews() {
            return views;
        }

        // 描绘view
        public void layoutView(int left, int top) {
            // Spare width is split evenly and added to each child, which is then re-measured at
            // the wider size. Example: a 300 px parent without padding, spacing 3 and three 80 px
            // children give xSpace = 300 - 240 - 6 = 54 and disX = 18. The children become 98 px
            // wide at x = 0, 101 and 202, ending at 300.
            int cCount = getViewCount();

            // 计算间距
            int xSpace = TrendingFlowLayout.this.getMeasuredWidth()
                    - getPaddingLeft() - getPaddingRight() - mWidth
                    - mHorizontalSpacing * (cCount - 1);

            // If the children plus spacing overflow the width, a row of several views is not laid
            // out here, while a lone view is placed at its measured size.
            if (xSpace < 0) {
                if(cCount != 1){
                    return;
                }
                View child = views.get(0);
                child.layout(left, top, left + child.getMeasuredWidth(),
                        top + child.getMeasuredHeight());
                return;
            }
            // 计算相邻view之间距离
            int disX = (int) (xSpace / cCount + 0.5);
            // disX comes from integer division before the 0.5 is added, so xSpace 55 over three
            // children gives disX 18 and leaves 1 px unused at the right.
            int tempLeft = left;
            int tempTop = top;
            for (int i = 0; i < cCount; i++) {
                View child = views.get(i);
                int childW = child.getMeasuredWidth();
                int childH = child.getMeasuredHeight();

                // 计算y偏移
                int disY = (int) (((double) mHeight - childH) / 2 + 0.5);
                // disY centres shorter children in the row: a 30 px child in a 41 px row is moved
                // down 6 px.
                if (disY < 0) {
                    disY = 0;
                }
                int resultW = childW + disX;
                child.getLayoutParams().width = resultW;
                if (disX > 0) {
                    child.measure(MeasureSpec.makeMeasureSpec(resultW,
                            MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                            childH, MeasureSpec.EXACTLY));
                }
                // 描绘view的布局
                child.layout(tempLeft, tempTop + disY, tempLeft + resultW,
                        tempTop + disY + childH);
                tempLeft += (resultW + mHorizontalSpacing);

            }
        }
    }

    // 默认间距值
    public static final int DEFAULT_SPACING = 3;
    public static final int TRENDS_BG_RADIUS = 2;
    public static final String WHITE_BG_COLOR = "#E9EFF7";
    public static final String WHITE_FONT_COLOR = "#FFFFFF";
    public static final String WHITE_BG_PRESSED = "#C3C3C3";
    public static final String FONT_COLOR = "#60656A";
    private static final String[] SEARCH_TRENDING_COLORS = {"#FF257ACC", "#FFF05151", "#FF7B5FD3", "#FF1B9970"};
    private static final int[] TEXT_VIEW_BACKGROUND_COLOR = {R.drawable.ce, R.drawable.cf, R.drawable.cg};
    /**
     * These match SEARCH_TRENDING_COLORS by index, and the two lists are drained in step, so each
     * color gets its pressed shade.
     */
    private static final String[] SEARCH_TRENDING_PRESSED_COLORS = { "#FF1C68B0", "#FFD04646", "#FF674CBA", "#FF137F5B" };
    // view之间横向间距
    private int mHorizontalSpacing = DEFAULT_SPACING;
    // view之间纵向间距
    private int mVerticalSpacing = DEFAULT_SPACING;

    private LinkedList<String> mColorList = new LinkedList<String>();
    private LinkedList<String> mPressedColorList = new LinkedList<String>();
  
    /**
     * Starts true, so onLayout positions rows only on passes where changed is true, until the
     * first positioning pass clears it; after that every pass positions them.
     */
    boolean mNeedLayout = true;

    // 已使用宽度
    private int mUsedWidth = 0;

    // 保存所有的行
    public final List<Line> mLines = new ArrayList<Line>();

    // 记录当前正在存储view
    public Line mLine = null;
    
    private int mMaxLinesCount = 3;

    public boolean isOnLayout = true;

    public TrendingFlowLayout(Context context) {
        super(context);
        mLine = new Line();
    }

    /**
     * 设置水平方向间距
     */
    public void setHorizontalSpacing(int pixelSize) {
        if (mHorizontalSpacing != pixelSize) {
            mHorizontalSpacing = pixelSize;
            requestLayoutInner();
        }
    }

    /**
     * 设置纵向间距
     */
    public void setVerticalSpacing(int pixelSize) {
        if (mVerticalSpacing != pixelSize) {
            mVerticalSpacing = pixelSize;
            requestLayoutInner();
        }
    }
    
    public void setMaxLines(int maxLines) {
        if (mMaxLinesCount != maxLines) {
            mMaxLinesCount = maxLines;
            requestLayoutInner();
        }
    }
    
    /**
     * The setters may run off the UI thread; requestLayout is routed to it through ThreadUtils.
     */
    private void requestLayoutInner() {
        ThreadUtils.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingRight() - getPaddingLeft();
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // 每次测量都是新的开始，重新计数
        restoreLine();

        // Rows fill greedily, and mUsedWidth counts the current row's widths plus one spacing
        // after each child. With 300 px available and spacing 3, children of 100, 100 and 120 px
        // bring it to 103, then 206, then 326, which is over 300. The row of two closes, and the
        // third child opens a new row at 123.
        for (int i = 0, cCount = getChildCount(); i < cCount; i++) {

            View child = getChildAt(i);

            if (child.getVisibility() == GONE)
                continue;

            // An EXACTLY spec is relaxed to AT_MOST so children measure at natural size within the
            // available space.
            child.measure(MeasureSpec.makeMeasureSpec(sizeWidth,
                    modeWidth == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                            : modeWidth), MeasureSpec.makeMeasureSpec(
                    sizeHeight, modeHeight == MeasureSpec.EXACTLY ? MeasureSpec.AT_MOST
                            : modeHeight));

            int childW = child.getMeasuredWidth();
            mUsedWidth += childW;
            if (mUsedWidth <= sizeWidth) {
                mLine.addView(child);
                mUsedWidth += mHorizontalSpacing;
                // A row closes at full width or at three views; if newLine hits the row limit,
                // measuring stops and later children are not placed. After a successful newLine
                // the second test sees the fresh empty row, so the row is not closed twice.
                if ((mUsedWidth >= sizeWidth && !newLine())
                        || (mLine.getViewCount() == 3 && !newLine())) {
                    break;
                }
            } else {
                // A child wider than the row takes an empty row alone. Otherwise the current row
                // closes and the child opens the next one, where mUsedWidth restarts at its width
                // plus spacing.
                if (mLine.getViewCount() == 0) {
                    mLine.addView(child);
                    if (!newLine()) {
                        break;
                    }
                } else {
                    if (!newLine()) {
                        break;
                    }
                    mLine.addView(child);
                    mUsedWidth += childW + mHorizontalSpacing;
                }
            }
        }

        // 将当前行加入linesList
        if ((mLine != null) && (mLine.getViewCount() > 0)) {
            // When newLine refused, it had already stored mLine, which is still current, so this
            // check prevents a duplicate row.
            if (!mLines.contains(mLine))
                mLines.add(mLine);
        }

        // 计算自己的高度
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // E.g. rows of 40 and 36 px with spacing 3 and no padding give 79, which resolveSize then
        // fits to the height spec.
        int h = 0;
        int lineCount = mLines.size();
        for (int i = 0; i < lineCount; i++) {
            Line l = mLines.get(i);
            h += l.mHeight; // 加上目前所有行的高度
        }
        // 最后计算上所有间距
        h += mVerticalSpacing * Math.max(0, lineCount - 1);
        h += getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, resolveSize(h, heightMeasureSpec));

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Backgrounds are assigned once, on the first layout, after onMeasure has filled mLines.
        if (isOnLayout) {
            isOnLayout = false;
            setBgColor();
        }

        if (!mNeedLayout || changed) {
            mNeedLayout = false;

            int paddingLeft = getPaddingLeft();
            int paddingTop = getPaddingTop();

            // 遍历所有的行
            int linesCount = mLines.size();
            for (int i = 0; i < linesCount; i++) {
                Line line = mLines.get(i);
                // 将此行的布局排放好
                line.layoutView(paddingLeft, paddingTop);
                // 此行占用的高度加上行间距做为下行的起始值
                paddingTop += line.mHeight + mVerticalSpacing;
            }
        }
    }

    private void restoreLine() {
        mLines.clear();
        mLine = new Line();
        mUsedWidth = 0;
    }

    /**
     * Always stores the current row, and starts a new one only while fewer than mMaxLinesCount
     * rows exist. With the default of 3, the third call returns false and measuring ends.
     */
    private boolean newLine() {
        mLines.add(mLine);
        
        if (mLines.size() < mMaxLinesCount) {
            mLine = new Line();
            mUsedWidth = 0;
            return true;
        } 
        
        return false;
    }
    
    /**
     * Counts the children placed in rows by the last measure, excluding GONE ones and those beyond
     * the row limit.
     */
    public int getShowTotalCount(){
        int sum = 0;
        for (int i = 0; i < mLines.size(); i++) {
            sum += mLines.get(i).getViewCount();
        }
        return sum;
    }

    /**
     * In each row, one random child gets R.drawable.ch and the rest a random
     * TEXT_VIEW_BACKGROUND_COLOR entry, so siblings may share a background. Every child is cast to
     * TextView. nextInt needs a positive bound, and rows are never empty because newLine runs only
     * after a view has joined the current row.
     */
    public void setBgColor() {

        if ((mLines != null) && (mLines.size() != 0)) {
            for (int i = 0; i < mLines.size(); i++) {
                Line line = mLines.get(i);
                List<View> child = line.getEveryRowViews();
                if (child.size() <= 3) {
                    int whiteViewIndex = new Random().nextInt(child.size());
                    for (int j = 0; j < child.size(); j++) {
                        TextView tv = (TextView) child.get(j);
                        if (j == whiteViewIndex) {
                            tv.setBackgroundResource(R.drawable.ch);
                        } else {
                            tv.setBackgroundResource(TEXT_VIEW_BACKGROUND_COLOR[getRandomNum(0, 2)]);
                        }
                    }
                }
            }
        }
    }

    /**
     * The range is inclusive: (0, 2) gives nextInt(3), which indexes all three background entries.
     */
    private int getRandomNum(int pMin, int pMax) {
        Random random = new Random();
        return random.nextInt(pMax - pMin + 1) + pMin;
    }

    private void setOtherBgAndTextColor(TextView view) {
        setBgColorAndFontColor(view, getColor(), getPressedColor(),
                Color.parseColor(WHITE_FONT_COLOR));
    }

    private void setWhiteBgAndTextColor(TextView view) {
        setBgColorAndFontColor(view, WHITE_BG_COLOR, WHITE_BG_PRESSED,
                Color.parseColor(FONT_COLOR));
    }

    private void initColorList() {
        for (String color : SEARCH_TRENDING_COLORS) {
            mColorList.add(color);
        }
    }

    private void initPressedColorList() {
        for (String color : SEARCH_TRENDING_PRESSED_COLORS) {
            mPressedColorList.add(color);
        }
    }

    /**
     * Cycles through the colors in array order, refilling the list once all four have been taken.
     */
    private String getColor() {
        if ((mColorList == null) || (mColorList.size() == 0)) {
            initColorList();
        }
        return mColorList.removeFirst();
    }

    private String getPressedColor() {
        if ((mPressedColorList == null) || (mPressedColorList.size() == 0)) {
            initPressedColorList();
        }
        return mPressedColorList.removeFirst();
    }

    private GradientDrawable createDrawable(int color, int radius) {
        final GradientDrawable gDrawable = new GradientDrawable();
        gDrawable.setGradientType(GradientDrawable.RECTANGLE);
        gDrawable.setColor(color);
        gDrawable.setCornerRadius(radius);
        return gDrawable;
    }

    /**
     * StateListDrawable picks the first matching entry, so pressed-and-enabled must precede
     * enabled, and the empty set comes last as the fallback.
     */
    private StateListDrawable createSelector(Drawable normalDrawable,
            Drawable pressedDrawable) {

        final StateListDrawable stateDrawable = new StateListDrawable();

        // Explicitly set the state pressed and enabled.
        stateDrawable.addState(new int[] { android.R.attr.state_pressed,
                android.R.attr.state_enabled }, pressedDrawable);
        // Explicitly set the enabled state.
        stateDrawable.addState(new int[] { android.R.attr.state_enabled },
                normalDrawable);
        // Base state, not-enabled, not focused and not pressed.
        stateDrawable.addState(new int[] {}, normalDrawable);

        return stateDrawable;
    }

    private void setTrendingBgColor(TextView view, String colorbg,
            String colorPressed) {
        int bgColor = Color.parseColor(colorbg);
        int pressedColor = Color.parseColor(colorPressed);
        Drawable drawables = createSelector(
                createDrawable(bgColor, ScreenUtils2.dpToPx(TRENDS_BG_RADIUS)),
                createDrawable(pressedColor,
                        ScreenUtils2.dpToPx(TRENDS_BG_RADIUS)));
        // setBackground exists only from API 16.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(drawables);
        } else {
            view.setBackground(drawables);
        }
    }

    private void setBgColorAndFontColor(TextView view, String colorbg,
            String colorPressed, int fontColor) {
        setTrendingBgColor(view, colorbg, colorPressed);
        view.setTextColor(fontColor);
    }
}
