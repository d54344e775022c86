/*
 * Tab strip that stacks two horizontal rows in one frame: an indicator row underneath and a row of
 * equal-width text tabs on top. setHeader builds one tab per title. A tap finds the tab's child
 * index and passes it to setCurrentTab, which marks that tab selected, slides the indicator to it
 * and notifies the listener. The indicator is a single weight-1 child in a row whose weight sum
 * equals the tab count, so it is always one tab wide. The security, private and night-mode flags
 * are read only while tabs are built, so set them before calling setHeader.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.ui.text.font.FontApplier;
import com.drarivik.browser.style.PopupAddressBarStyle;
import com.drarivik.safe.SafeService;
import com.telbenex.cc.R;

public class KTabHeader extends FrameLayout {

    public interface OnTabIndexChangedListener {
        public void onTabChanged(int tabIndex);
    }

    /**
     * One shared static params object, used for both rows added in the constructor so that each
     * fills the frame.
     */
    private static final FrameLayout.LayoutParams matchParentParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    private String[] tabTitles;
    private LinearLayout tabContainer;
    private LinearLayout indicatorContainer;
    private OnTabIndexChangedListener tabIndexListener;
    /**
     * Starts at 0, so the first tab is built selected. setCurrentTab(0) is then ignored and does
     * not notify the listener.
     */
    private int currentTab = 0;
    private View indicatorView;
    private int securityResult;
    private boolean isPrivate;
    private boolean isNightMode;

    public KTabHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The indicator row is added before the tab row, so it is drawn beneath the tabs.
        indicatorContainer = new LinearLayout(context);
        addView(indicatorContainer, matchParentParams);

        indicatorView = new View(context);
        indicatorView.setBackgroundResource(R.drawable.ny);
        // Zero width with weight 1 lets the row's weight sum, set in buildTabs, fix the
        // indicator's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1.0f;
        indicatorContainer.addView(indicatorView, params);

        tabContainer = new LinearLayout(context);
        addView(tabContainer, matchParentParams);
    }

    public View getIndicatorView(){
        return indicatorView;
    }

    public void setOnTabIndexChangedListener(OnTabIndexChangedListener tabIndexListener) {
        this.tabIndexListener = tabIndexListener;
    }

    public void setHeader(String[] tabs) {
        this.tabTitles = tabs;
        buildTabs();
    }

    private void moveIndicator(int index) {
        // The offset is the indicator's own width times the index. With 3 tabs in 300 px the
        // indicator is 100 px wide, so index 2 slides to 200. Before the first layout the width is
        // 0, so the indicator stays at 0.
        indicatorView.animate().translationX(indicatorView.getWidth() * index).start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Re-applies the offset after every layout, so the indicator follows width changes and the
        // first real measurement.
        moveIndicator(currentTab);
    }

    public void setCurrentTab(int index) {
        int size = tabContainer.getChildCount();
        // An index that is out of range or equal to the current one is dropped silently, with no
        // selection change and no callback. The range is the number of tab views, not the title
        // array.
        if (index >= 0 && index < size && index != currentTab) {
            for (int i = 0; i < size; i++) {
                if (index == i) {
                    tabContainer.getChildAt(i).setSelected(true);
                } else {
                    tabContainer.getChildAt(i).setSelected(false);
                }
            }

            currentTab = index;
            moveIndicator(index);
            if (tabIndexListener != null) {
                tabIndexListener.onTabChanged(currentTab);
            }
        }
    }

    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // indexOfChild gives -1 for a view that is not a tab, and setCurrentTab's range check
            // rejects that.
            int checkedIndex = tabContainer.indexOfChild(v);
            setCurrentTab(checkedIndex);
        }
    };

    private void buildTabs() {
        // A null or empty array leaves the existing tabs and weight sum untouched.
        if (tabTitles != null && tabTitles.length != 0) {
            indicatorContainer.setWeightSum(tabTitles.length);
            tabContainer.removeAllViews();
            for (int i = 0; i < tabTitles.length; i++) {
                TextView text = new TextView(getContext());
                FontApplier.applyFont(getContext(), text);
                text.setText(tabTitles[i]);
                // A danger or warning result, or private mode, takes precedence over night mode
                // when choosing the text colour.
                if (SafeService.isDangerType(securityResult)
                        || SafeService.isWarningType(securityResult)
                        || isPrivate) {
                    text.setTextColor(getResources().getColorStateList(R.color.eq));
                } else {
                    if (isNightMode) {
                        text.setTextColor(getResources().getColor(
                                PopupAddressBarStyle.getResource(256, 0)
                        ));
                    } else {
                        text.setTextColor(getResources().getColorStateList(R.color.ep));
                    }
                }
                // The single-argument setTextSize is in scaled pixels.
                text.setTextSize(14);
                text.setOnClickListener(tabClickListener);
                text.setGravity(Gravity.CENTER);
                // currentTab survives rebuilds. If the new titles are fewer than currentTab + 1,
                // no tab is built selected.
                text.setSelected(i == currentTab);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                params.weight = 1.0f;
                tabContainer.addView(text, params);
            }
        }
    }

    public void setIndicatorContainerBg(int res) {
        indicatorContainer.setBackgroundResource(res);
    }

    public void setIndicatorBg(int res) {
        indicatorView.setBackgroundResource(res);
    }

    public void setSecurityResult(int securityResult) {
        this.securityResult = securityResult;
    }

    public void setIsPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public void setIsNightMode(boolean isNightMode) {
        this.isNightMode = isNightMode;
    }
}
