package com.drarivik.browser.view;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

/**
 * To be used with ViewPager to provide a tab indicator component which give constant feedback as to
 * the user's scroll progress.
 * <p>
 * To use the component, simply add it to your view hierarchy. Then in your
 * {@link android.app.Activity} or {@link android.support.v4.app.Fragment} call
 * {@link #setViewPager(android.support.v4.view.ViewPager)} providing it the ViewPager this layout
 * is being used for.
 * <p>
 * The colors can be customized in two ways. The first and simplest is to provide an array of colors
 * via {@link #setSelectedIndicatorColors(int...)} and {@link #setDividerColors(int...)}. The
 * alternative is via the {@link TabColorizer} interface which provides you complete control over
 * which color is used for any individual position.
 * <p>
 * The views used as tabs can be customized by calling {@link #setCustomTabView(int, int)},
 * providing the layout ID of your custom layout.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private int tabLayoutResId;
	private int tabTitleResId;

	/***************************************************************
	 * 定义选择回调
	 ****************************************************************/
	public interface OnTabSelectedListener {
		public void onTabSelected(int lastTab, TextView lastTabView, int selectedTab,
                                  TextView currTabView);
	}

    private ViewPager.OnPageChangeListener pageChangeListener;
	private OnTabSelectedListener tabSelectedListener;

	/**
	 * The tab last reported to the listener; scrollToTab passes it as lastTab.
	 */
	private int selectedPosition;
	private TextView[] tabViews;
	private final SlidingTabStrip tabStrip;
	private final InternalPageChangeListener internalPageChangeListener = new InternalPageChangeListener();

	/**
	 * 当点击某个tab时,然后给viewpage发消息
	 */
	private ViewPager viewPager;
	/**
	 * Set when the pager selects a page; while set, scrollToTab keeps the previous selection until
	 * it is called with the pager's current item, which clears it.
	 */
	private boolean isPageSettling;

	public SlidingTabLayout(final Context context) {
		this(context, null);
	}

	public SlidingTabLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTabLayout(final Context context, final AttributeSet attrs, final int defaultStyle) {
		super(context, attrs, defaultStyle);
		// Disable the Scroll Bar
		setHorizontalScrollBarEnabled(false);
		// Make sure that the Tab Strips fills this View
		setFillViewport(true);
		// Create Tab strip
		tabStrip = new SlidingTabStrip(context);
		addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setCustomTabColorizer(final TabColorizer tabColorizer) {
		tabStrip.setCustomTabColorizer(tabColorizer);
	}

	public void setSelectedIndicatorColors(final int... colors) {
		tabStrip.setIndicatorColors(colors);
	}

	public void setDividerColors(final int... colors) {
		tabStrip.setDividerColors(colors);
	}

	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener) {
		this.pageChangeListener = listener;
	}

	/**
	 * 设置tab的模板以及文本
	 *
	 * @param layoutResId
	 *            layout的ID
	 * @param titleViewId
	 *            layout里面文本框id
	 */
	public void setCustomTabView(final int layoutResId, final int titleViewId) {
		this.tabLayoutResId = layoutResId;
		this.tabTitleResId = titleViewId;
	}

	/**
	 * Set the {@link ViewPager} for use in this view. The tab titles are taken from the adapter
	 * of the view pager.
	 *
	 * @param viewPager
	 *            the ViewPager to link to
	 */
	public void setViewPager(final ViewPager viewPager) {
		// Tabs are built here at once, so setCustomTabView must be called first for its layout to
		// be used.
		if (this.viewPager != null) {
			this.viewPager.removeOnPageChangeListener(internalPageChangeListener);
		}
		this.viewPager = viewPager;
		if (viewPager != null) {
			viewPager.addOnPageChangeListener(internalPageChangeListener);
			selectedPosition = this.viewPager.getCurrentItem();
			populateTabStrip(this.viewPager.getAdapter(), selectedPosition);
		}
	}

	/**
	 * 直接比如此adapter,需要自己关联viewpage
	 *
	 *
	 */
	public void setAdapter(final PagerAdapter adapter) {
		// With no linked pager the tabs are built with tab 0 selected.
		int currentItem = 0;
		if (viewPager != null) {
			viewPager.setAdapter(adapter);
			currentItem = viewPager.getCurrentItem();
		}
		populateTabStrip(adapter, currentItem);
	}

	/**
	 * Create a default view to be used for tabs. This is called if a custom tab view is not set via
	 * {@link #setCustomTabView(int, int)}.
	 */
	protected TextView createTabView(final Context context) {
		final TextView textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		textView.setTypeface(Typeface.DEFAULT_BOLD);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// If we're running on Honeycomb or newer, then we can use the Theme's
			// selectableItemBackground to ensure that the View has a pressed state
			final TypedValue outValue = new TypedValue();
			getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
			textView.setBackgroundResource(outValue.resourceId);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// If we're running on ICS or newer, enable all-caps to match the Action Bar tab style
			textView.setAllCaps(true);
		}

		final int padding = (int) (16 * getResources().getDisplayMetrics().density);
		textView.setPadding(padding, padding, padding, padding);

		return textView;
	}

	/**
	 * Rebuilds every tab and replaces tabViews. With a custom layout the title is looked up by
	 * tabTitleResId; if that finds nothing and the inflated root is a TextView, the root is used
	 * instead.
	 */
	private void populateTabStrip(final PagerAdapter adapter, int currentItem) {
		tabStrip.removeAllViews();
		final TabClickListener tabClickListener = new TabClickListener();
		final int count = adapter.getCount();
		tabViews = new TextView[count];
		for (int i = 0; i < count; i++) {
			View tabView = null;
			TextView textView = null;
			if (tabLayoutResId != 0) {
				tabView = LayoutInflater.from(getContext()).inflate(tabLayoutResId, tabStrip, false);
				textView = (TextView) tabView.findViewById(tabTitleResId);
			}
			if (tabView == null) {
				tabView = createTabView(getContext());
			}
			if (textView == null && TextView.class.isInstance(tabView)) {
				textView = (TextView) tabView;
			}
			textView.setText(adapter.getPageTitle(i));
			tabView.setOnClickListener(tabClickListener);
			tabStrip.addView(tabView);
			tabViews[i] = textView;
		}
		// The starting tab is reported once, with the same index as both last and selected;
		// skipped when there are no tabs.
		if (tabSelectedListener != null && count > 0) {
			selectedPosition = currentItem;
			tabSelectedListener.onTabSelected(currentItem, tabViews[currentItem], currentItem,
					tabViews[currentItem]);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (viewPager != null) {
			selectedPosition = viewPager.getCurrentItem();
			scrollToTab(selectedPosition, 0);
		}

	}

	/**
	 * Scrolls the strip toward tabIndex and decides which tab counts as selected. The switch has
	 * hysteresis: dragging from tab 1 to 2 selects tab 2 at 60% of the way, while dragging back
	 * from tab 2 reselects tab 1 only once the offset falls to 40%.
	 */
	private void scrollToTab(final int tabIndex, final float positionOffset) {
		final int tabStripChildCount = tabStrip.getChildCount();
		if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
			return;
		}

		// 这里是tab被点击时，判断最近的tab
		int lastTab = selectedPosition;
		int recentTab = viewPager.getCurrentItem();
		// After onPageSelected, scroll callbacks for other positions keep the earlier selection,
		// so the settle can't flip it.
		if (isPageSettling) {
			if (recentTab == tabIndex) {
				// 当前已经在那个page上了,就不要忽略这个设置
				isPageSettling = false;
			} else {
				// 调用with,说动画在播放的过程中,不要做干预
				recentTab = lastTab;
			}
		} else {
			// 在view滑动的过程中,tabIndex的值是另外一个,比如从tab1滑到tab2的时候,中间这个tabIndex一直都是recenttab-1
			if (recentTab == tabIndex) {
				if (positionOffset >= .6) {
					recentTab++;
				}
			} else if (recentTab - 1 == tabIndex) {
				if (positionOffset <= .4) {
					recentTab--;
				}
			}
		}

		final View selectedChild = tabStrip.getChildAt(tabIndex);
		if (null != selectedChild) {
			int extraOffset = 0;
			if (tabIndex == 0) {
				extraOffset = 0;
			} else {
				final View lastChild = tabStrip.getChildAt(tabIndex - 1);
				// Scrolls so the previous tab stays visible at the left edge: with 120px tabs, tab
				// 2 starts at 240, giving 120; at offset 0.5 another 60 is added, giving 180.
				extraOffset = selectedChild.getLeft() - lastChild.getWidth();
				if (positionOffset > 0) {
					extraOffset += (int) (lastChild.getWidth() * positionOffset);
				}
			}
			scrollTo(extraOffset, 0);
			// selectedPosition is updated after the callback, so the listener receives the old
			// index as lastTab; there is no callback when nothing changed.
			if (lastTab != recentTab) {
				if (tabSelectedListener != null) {
					tabSelectedListener.onTabSelected(lastTab, tabViews[lastTab], recentTab,
							tabViews[recentTab]);
				}
				selectedPosition = recentTab;
			}
		}
	}

	public void setOnTabSelectedListener(final OnTabSelectedListener tabSelectedListener) {
		this.tabSelectedListener = tabSelectedListener;
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			// If our layout has changed (being measured for the first time for example)
			// we'll need to scrollToTab as our scroll range will have changed
			if (viewPager != null) {
				scrollToTab(viewPager.getCurrentItem(), 0);
			}
		}
	}

	private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
		private int scrollState;

		@Override
		public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			final int tabStripChildCount = tabStrip.getChildCount();
			// Positions without a tab are ignored.
			if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
				return;
			}

			tabStrip.onViewPagerPageChanged(position, positionOffset);

			scrollToTab(position, positionOffset);

			if (pageChangeListener != null) {
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

		}

		@Override
		public void onPageScrollStateChanged(final int state) {
			// Remembered so onPageSelected can tell whether a drag or settle is under way.
			scrollState = state;
			if (pageChangeListener != null) {
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(final int position) {
			isPageSettling = true;
			// During a drag or settle onPageScrolled moves the strip; only an idle selection is
			// applied here. isPageSettling is set either way.
			if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
				tabStrip.onViewPagerPageChanged(position, 0f);
				scrollToTab(position, 0);
			}
			if (pageChangeListener != null) {
				pageChangeListener.onPageSelected(position);
			}
		}

	}

	private class TabClickListener implements OnClickListener {
		@Override
		public void onClick(final View v) {
			if (viewPager != null) {
				for (int i = 0; i < tabStrip.getChildCount(); i++) {
					if (v == tabStrip.getChildAt(i)) {
						// Jumps straight to the tab, without a smooth scroll.
						viewPager.setCurrentItem(i, false);
						return;
					}
				}
			}
		}
	}

	/**
	 * 按位置提供指示条和分隔线的颜色
	 */
	public interface TabColorizer {
		public int getIndicatorColor(int position);

		public int getDividerColor(int position);
	}
}
