/*
 * Shows up to six trending search words in a grid whose cells each hold a ViewSwitcher of two
 * SearchDrawableTextView children. setData copies the list and builds two index lists over it: one
 * is a fully shuffled order, the other a picked set that mixes commercial and regular words. The
 * adapter reads through one list or the other depending on
 * BrowserConfig.isRandomHotwordsEnabled(). When a cell is rebound to a different word, the hidden
 * child is filled and shown with a staggered slide-and-fade, while refreshItems rewrites only the
 * text of visible cells in place. Flip animations are installed only when mode is
 * SearchHotSpotsView.TYPE_ADDRESS_BAR.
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
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.home.view.SearchHotSpotsView;
import com.drarivik.browser.model.impl.SettingsModel;
import com.telbenex.cc.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SearchHotWordGridView extends GridView {

    private HotWordAdapter adapter;
    private List<TrendingSearchItem> hotWords;
    /**
     * Indices into hotWords chosen by pickIndices; getWord reads them when random hot words are
     * disabled.
     */
    private ArrayList<Integer> selectedIndices;
    /**
     * Every index of hotWords in shuffled order; getWord reads it when random hot words are
     * enabled, and getShuffleList exposes it.
     */
    private ArrayList<Integer> shuffleIndices = new ArrayList<Integer>();
    private HashMap<String, Boolean> statusMap;

    /**
     * Public so the owner can set it; only TYPE_ADDRESS_BAR turns on the flip animations, the
     * alpha reset and the animator setup on cells.
     */
    public byte mode = SearchHotSpotsView.TYPE_ADDRESS_BAR;
    private SearchHotSpotsView.GridViewClickListener clickListener;

    /**
     * Background colours cycled by cell position modulo six, so positions 0 and 6 share a colour.
     */
    private int bgColors[] = {getResources().getColor(R.color.dy), getResources().getColor(R.color.dz), getResources().getColor(R.color.e0), getResources().getColor(R.color.e1), getResources().getColor(R.color.e2), getResources().getColor(R.color.e3)};
    private int textColors[] = {getResources().getColor(R.color.e4), getResources().getColor(R.color.e5), getResources().getColor(R.color.e6), getResources().getColor(R.color.e7), getResources().getColor(R.color.e8), getResources().getColor(R.color.e9)};

    public SearchHotWordGridView(Context context) {
        super(context);
        init(context);
    }

    public SearchHotWordGridView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(Context context) {
        adapter = new HotWordAdapter();
        // The adapter is created once here and kept; setData and refresh only notify it.
        this.setAdapter(adapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets the grid measure every row instead of
        // scrolling inside a bounded height, which suits placing it inside another scrolling
        // parent; the shift keeps the size within the bits MeasureSpec reserves for it.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A null list is ignored and leaves the previous words shown. The list is copied so later
     * changes by the caller don't reach the adapter; an empty list yields no selection and a count
     * of zero.
     */
    public void setData(List<TrendingSearchItem> list, HashMap<String, Boolean> statusMap) {
        if (list == null) return;
        hotWords = new ArrayList<TrendingSearchItem>();
        hotWords.addAll(list);
        this.statusMap = statusMap;
        if (list != null) {
            ArrayList<Integer> commercialIdx = new ArrayList<Integer>();
            ArrayList<Integer> regularIdx = new ArrayList<Integer>();
            shuffleIndices = new ArrayList<Integer>();
            selectedIndices = new ArrayList<Integer>();

            // One pass fills the shuffle list with every index and splits the same indices by
            // isCommercial, so both index lists refer to positions in hotWords.
            for (int i = 0; i < list.size(); i++) {
                shuffleIndices.add(i);
                if (list.get(i).isCommercial()) {
                    commercialIdx.add(i);
                } else {
                    regularIdx.add(i);
                }
            }
            if (!list.isEmpty()) selectedIndices = pickIndices(commercialIdx, regularIdx);
            Collections.shuffle(shuffleIndices);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Chooses six indices, preferring three commercial and three regular, and fills from the other
     * group when one has fewer than three. Examples: 4 commercial and 5 regular gives 3 and 3; 1
     * commercial and 8 regular gives 1 and 5; 7 commercial and 2 regular gives 4 and 2. Each group
     * is shuffled first so the sublists are random picks, and the result is shuffled so commercial
     * words don't always take the first cells.
     */
    private ArrayList<Integer> pickIndices(ArrayList<Integer> commercialIdx, ArrayList<Integer> regularIdx) {
        int nc, nr;
        ArrayList<Integer> indices = new ArrayList<Integer>();
        int commCount = commercialIdx.size();
        int regCount = regularIdx.size();
        if (commCount > 0) {
            Collections.shuffle(commercialIdx);
        }
        if (regCount > 0) {
            Collections.shuffle(regularIdx);
        }
        if (regCount >= 3) {
            if (commCount >= 3) {
                nc = 3;
                nr = 3;
            } else {
                nc = commCount;
                nr = 6 - commCount;
            }
        } else {
            nc = 6 - regCount;
            nr = regCount;
        }
        if (nc > 0) indices.addAll(commercialIdx.subList(0, nc));
        if (nr > 0) indices.addAll(regularIdx.subList(0, nr));

        if (indices.size() > 0) Collections.shuffle(indices);
        return indices;
    }

    public void refresh() {
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    public void setGridViewClickListener(SearchHotSpotsView.GridViewClickListener listener) {
        clickListener = listener;
    }

    /**
     * Walks all six adapter positions, but refreshText skips those without a visible child.
     */
    public void refreshItems() {
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.refreshText(i);
        }
    }

    /**
     * Returns the live list, which setData replaces with a new object, so a held reference stops
     * tracking later data.
     */
    public List<Integer> getShuffleList() {
        return shuffleIndices;
    }

    class HotWordAdapter extends BaseAdapter {

        public Object getItem(int position) {
            return getWord(position);
        }

        @Override
        public int getCount() {
            if (hotWords == null || hotWords.isEmpty()) {
                return 0;
            }
            return 6;
        }

        /**
         * Maps a cell position to a word through the shuffled or the selected index list, chosen
         * on each call from the config flag, and returns null when no words are loaded.
         */
        public TrendingSearchItem getWord(int idx) {
            TrendingSearchItem hotWord = null;
            if (hotWords != null && !hotWords.isEmpty()) {
                int index;
                if (BrowserConfig.isRandomHotwordsEnabled()) {
                    index = shuffleIndices.get(idx);
                } else {
                    index = selectedIndices.get(idx);
                }
                hotWord = hotWords.get(index);
            }
            return hotWord;
        }

        @Override
        public long getItemId(int idx) {
            return idx;
        }

        /**
         * The view's tag holds the word it showed last, which decides whether rebinding animates.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            View v = null;
            ViewSwitcher viewSwitcher = null;
            TrendingSearchItem hotWord = getWord(position);
            // Fresh cells get their animations set once here; recycled cells keep the ones they
            // were given.
            if (view == null) {
                v = View.inflate(getContext(), R.layout.ck, null);
                viewSwitcher = (ViewSwitcher) v.findViewById(R.id.my);
                if (mode == SearchHotSpotsView.TYPE_ADDRESS_BAR) {
                    setFlipAnimations(viewSwitcher, position);
                }
            } else {
                viewSwitcher = (ViewSwitcher) view.findViewById(R.id.my);
                v = view;
            }
            if (hotWord != null) {
                // Records the cell position on the shared item object itself.
                hotWord.setPosition(position);
                TrendingSearchItem lastWord = null;
                if (v.getTag() != null && v.getTag() instanceof TrendingSearchItem) {
                    lastWord = (TrendingSearchItem) v.getTag();
                }
                // Switches only when the cell already showed a word whose title is empty or
                // differs from the new one; a first bind, or the same title again, updates the
                // visible child in place with no animation.
                if (lastWord != null && (lastWord == null || TextUtils.isEmpty(lastWord.getTitle()) || !lastWord.getTitle().equals(hotWord.getTitle()))) {
                    // The hidden child is fully prepared before showNext so the in-animation
                    // reveals finished content.
                    SearchDrawableTextView nextView = (SearchDrawableTextView) viewSwitcher.getNextView();
                    applyBgColor(nextView, position);
                    if (mode == SearchHotSpotsView.TYPE_ADDRESS_BAR) {
                        nextView.resetAlpha();
                        nextView.stopScroll();
                    }
                    nextView.setText(hotWord.getTitle());
                    applyTextColor(nextView, position);
                    nextView.setShowIcon(hotWord.isCommercial() ? true : false);
                    nextView.setMarqueeDelay(10400);
                    if (mode == SearchHotSpotsView.TYPE_ADDRESS_BAR) {
                        nextView.initAnimators();
                    }
                    viewSwitcher.showNext();
                } else {
                    SearchDrawableTextView currentView = (SearchDrawableTextView) viewSwitcher.getCurrentView();
                    applyBgColor(currentView, position);
                    currentView.setText(hotWord.getTitle());
                    applyTextColor(currentView, position);
                    currentView.setShowIcon(hotWord.isCommercial() ? true : false);
                    currentView.setMarqueeDelay(10400);
                    if (mode == SearchHotSpotsView.TYPE_ADDRESS_BAR) {
                        currentView.initAnimators();
                    }
                }
                // The tag is set after binding so the next getView compares against this word.
                v.setOnClickListener(clickListener);
                v.setTag(hotWord);
                viewSwitcher.setTag(position);
            }
            return v;
        }

        private void applyTextColor(TextView textView, int position) {
            if (SettingsModel.getInstance().isNightMode()) {
                textView.setTextColor(getResources().getColor(R.color.dp));
            } else {
                textView.setTextColor(getResources().getColor(R.color.do_rr0));
            }
        }

        private void applyBgColor(SearchDrawableTextView textView, int position) {
            if (SettingsModel.getInstance().isNightMode()) {
                // Both branches pick the same colour by position modulo the array length.
                textView.setBgColor(bgColors[position % bgColors.length]);
            } else {
                textView.setBgColor(bgColors[position % bgColors.length]);
            }
        }

        /**
         * The out-animation slides the current child 40 pixels left while fading it over 200 ms;
         * the in-animation fades the next child in over 200 ms after a 200 ms gap, so the two
         * don't overlap.
         */
        public void setFlipAnimations(final ViewSwitcher viewSwitcher, int position) {
            long duration = 200;
            long gap = 200;
            Animation mLeftOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f
                    , Animation.ABSOLUTE, -40.0f, Animation.RELATIVE_TO_SELF, 0f
                    , Animation.RELATIVE_TO_SELF, 0.0f);
            AlphaAnimation alphaOut = new AlphaAnimation(1f, 0f);
            AlphaAnimation alphaIn = new AlphaAnimation(0f, 1f);
            alphaIn.setDuration(duration);
            alphaIn.setStartOffset(gap);
            alphaIn.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // Resets the shown child's alpha state once it is fully visible.
                @Override
                public void onAnimationEnd(Animation animation) {
                    ((SearchDrawableTextView) viewSwitcher.getCurrentView()).setAlphaState(1);
                }
            });
            AnimationSet outSet = new AnimationSet(true/*shareInterpolator*/);
            outSet.addAnimation(mLeftOut);
            outSet.addAnimation(alphaOut);
            outSet.setDuration(duration);
            // Integer division staggers cells by pairs: positions 0 and 1 start at 0 ms, 2 and 3
            // at 100 ms, 4 and 5 at 200 ms.
            outSet.setStartOffset(position / 2 * 100);
            viewSwitcher.setInAnimation(alphaIn);
            viewSwitcher.setOutAnimation(outSet);
        }

        public void refreshText(int position) {
            // Adapter positions are converted to child indices by subtracting the first visible
            // position; a null child means the cell is off screen and is skipped.
            int idx = position - SearchHotWordGridView.this.getFirstVisiblePosition();
            View v = SearchHotWordGridView.this.getChildAt(idx);
            if (v == null) return;
            ViewSwitcher viewSwitcher = (ViewSwitcher) v.findViewById(R.id.my);
            if (mode == SearchHotSpotsView.TYPE_ADDRESS_BAR) {
                setFlipAnimations(viewSwitcher, position);
            }
            SearchDrawableTextView tv = (SearchDrawableTextView) viewSwitcher.getCurrentView();
            TrendingSearchItem word = getWord(position);
            // Only the text and text colour of the current child change; no switch happens, and an
            // empty title leaves the old text.
            if (tv != null && word != null && !TextUtils.isEmpty(word.getTitle())) {
                tv.setText(word.getTitle());
                applyTextColor(tv, position);
            }
        }
    }

}
