/*
 * Shows up to six trending-search entries in a grid that grows to fit every row and ignores move
 * gestures. setData stores the items and builds shuffleList, a random permutation of their
 * indexes. The adapter maps each cell position through that permutation, and reshuffle or new data
 * makes it rebind the cells. Each cell holds a ViewSwitcher with DrawableTextView children: when a
 * cell's title changes, the hidden child is filled and flipped in with staggered slide and fade
 * animations. refreshItem and refreshItems update visible cells in place, without a flip.
 */
package com.drarivik.browser.data_manage.provider.trending_searches;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.drarivik.browser.home.view.HotSpotsView;
import com.drarivik.browser.model.impl.SettingsModel;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class HotWordGridView extends GridView {
    private HotWordAdapter adapter;
    /**
     * Permutation of 0..data.size()-1; cell position i shows data[shuffleList[i]].
     */
    private List<Integer> shuffleList = new ArrayList<Integer>();
    private List<TrendingSearchItem> data;
    private HashMap<String, Boolean> stateMap;
    /**
     * Applied to each row as getView binds it; rows bound earlier keep the listener they were
     * given.
     */
    private HotSpotsView.GridViewClickListener clickListener;

    public HotWordGridView(Context context) {
        super(context);
        initAdapter(context);
    }

    public HotWordGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter(context);
    }

    private void initAdapter(Context context) {
        adapter = new HotWordAdapter();
        setAdapter(adapter);
    }

    // Measure with an unbounded height so every row is laid out.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits the size bits of a MeasureSpec.
        int measureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, measureSpec);
    }

    // Move events are consumed so the grid itself never scrolls.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Down and up events still reach the cells, so taps still fire the click listener.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        } else {
            return super.dispatchTouchEvent(ev);
        }
    }

    public void setData(List<TrendingSearchItem> data, HashMap<String, Boolean> stateMap) {
        // A null list is ignored and the previous items stay shown.
        if (data != null){
            this.data = data;
            this.stateMap = stateMap;
            if (data != null) {
                shuffleList = new ArrayList<Integer>();
                for (int i = 0; i < data.size(); i++) {
                    shuffleList.add(i);
                }
                // Example: four items give [0,1,2,3], shuffled to, say, [2,0,3,1], so cell 0 shows
                // item 2.
                Collections.shuffle(shuffleList);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Changes which item each cell shows; cells whose title changes flip with animation when they
     * are rebound.
     */
    public void reshuffle() {
        if (shuffleList != null) {
            Collections.shuffle(shuffleList);
        }
        adapter.notifyDataSetChanged();
    }

    public void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    class HotWordAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public int getCount() {
            // Up to six cells are shown when data is non-empty. getItemAt indexes shuffleList by
            // cell position, so the count never exceeds its size.
            return data != null && !data.isEmpty() ? Math.min(6, shuffleList.size()) : 0;
        }

        /**
         * Returns null when there is no data. The position must be below getCount; with
         * shuffleList [2,0,3], position 0 gives data[2].
         */
        public TrendingSearchItem getItemAt(int position) {
            TrendingSearchItem item = null;;

            if (data != null && !data.isEmpty()){
                int index = shuffleList.get(position).intValue();
                item = data.get(index);
            }

            return item;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewSwitcher switcher = null;
            TrendingSearchItem item = getItemAt(position);

            View rowView = null;

            // A new row gets its switcher animations once here; a recycled row keeps the ones it
            // already has.
            if (convertView == null) {

                rowView = (LinearLayout)View.inflate(getContext(), R.layout.cj, null);
                switcher = (ViewSwitcher)rowView.findViewById(R.id.my);

                setupAnimations(switcher, position);

            } else {
                switcher = (ViewSwitcher)convertView.findViewById(R.id.my);
                rowView = convertView;
            }

            if (item != null) {
                TrendingSearchItem currentTag = (TrendingSearchItem)rowView.getTag();

                // The row tag holds the item last bound to it. A changed or empty previous title
                // fills the hidden child and flips to it; a first bind (no tag) or the same title
                // updates the visible child without animation.
                if (currentTag != null
                        && (TextUtils.isEmpty(currentTag.getTitle()) || !currentTag.getTitle().equals(item.getTitle()))) {

                    DrawableTextView textView = (DrawableTextView)switcher.getNextView();
                    // resetAlpha keeps the incoming view hidden until the in-animation ends, and
                    // stopScroll drops the offset left from its old text.
                    textView.resetAlpha();
                    textView.stopScroll();
                    textView.setText(item.getTitle());
                    setTextColorByTheme(textView);
                    textView.setShowIcon(item.isCommercial());
                    // The marquee waits 10400 ms before each scroll cycle.
                    textView.setMarqueeDelay(10400);
                    textView.initAnimators();
                    switcher.showNext();
                } else {
                    DrawableTextView textView = (DrawableTextView)switcher.getCurrentView();
                    textView.setText(item.getTitle());
                    setTextColorByTheme(textView);
                    textView.setShowIcon(item.isCommercial());
                    textView.setMarqueeDelay(10400);
                    textView.initAnimators();
                }

                rowView.setOnClickListener(clickListener);
                // Stored so that the next bind of this row can compare titles.
                rowView.setTag(item);
                switcher.setTag(position);

            }

            return rowView;
        }

        private void setTextColorByTheme(TextView textView) {
            if (SettingsModel.getInstance().isNightMode()){
                textView.setTextColor(getResources().getColor(R.color.fh));
            } else {
                textView.setTextColor(getResources().getColor(R.color.ek));
            }
        }

        public void setupAnimations(final ViewSwitcher switcher, int position) {
            // The outgoing view slides 40 px left while it fades from 1 to 0 over 200 ms.
            TranslateAnimation translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE,
                    -40.0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
            AlphaAnimation alphaIn = new AlphaAnimation(1.0f, 0f);
            AlphaAnimation alphaOut = new AlphaAnimation(0f, 1.0f);
            alphaOut.setDuration(200);
            // The incoming view fades from 0 to 1 after a 200 ms offset, so it starts as an
            // outgoing view with no stagger finishes.
            alphaOut.setStartOffset(200);
            alphaOut.setAnimationListener(new Animation.AnimationListener() {

                @Override public void onAnimationStart(Animation animation) {

                }

                @Override public void onAnimationRepeat(Animation animation) {

                }

                // Makes the text opaque again after resetAlpha hid it; without this it stays
                // invisible.
                @Override public void onAnimationEnd(Animation animation) {
                    ((DrawableTextView)switcher.getCurrentView()).setAlphaState(1);
                }
            });
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(translate);
            set.addAnimation(alphaIn);
            set.setDuration(200);
            // Positions 0 and 1 start at once, 2 and 3 after 100 ms, and 4 and 5 after 200 ms.
            set.setStartOffset((position / 2) * 100);
            switcher.setInAnimation(alphaOut);
            switcher.setOutAnimation(set);
        }

        /*
         * 刷新条目
         */
        public void refreshItem(int refreshPosition) {

            // The adapter position becomes a child index by subtracting the first visible
            // position; cells off screen give null and are skipped.
            int visiblePos = getFirstVisiblePosition();
            View rowView = getChildAt(refreshPosition - visiblePos);
            if (null != rowView) {
                ViewSwitcher switcher = (ViewSwitcher)rowView.findViewById(R.id.my);

                setupAnimations(switcher, refreshPosition);

                DrawableTextView textView = (DrawableTextView)switcher.getCurrentView();

                TrendingSearchItem item = getItemAt(refreshPosition);

                // Only the visible child's text and colour change; its animators are not rebuilt
                // and no flip happens.
                if (textView != null && item != null) {

                    if (!TextUtils.isEmpty(item.getTitle())) {
                        textView.setText(item.getTitle());
                        setTextColorByTheme(textView);
                    }
                }

            }
        }

    }

    public void setGridViewClickListener(HotSpotsView.GridViewClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * setTextColorByTheme reads night mode again, so visible cells pick up the current theme.
     */
    public void refreshItems() {
        final int itemCount = adapter.getCount();
        for (int i = 0; i < itemCount; ++i) {
            adapter.refreshItem(i);
        }
    }

    /**
     * Returns the live list, so a caller's changes alter which items the cells show.
     */
    public List<Integer> getShuffleList() {
        return shuffleList;
    }
}
