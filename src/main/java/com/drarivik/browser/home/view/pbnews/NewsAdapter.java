/*
 * Feeds a RecyclerView from one list of Item rows: news, a refresh anchor, a trailing load-more
 * row and placeholder mock rows. The list starts as ten mock rows, and setNews replaces it
 * wholesale. Each incoming NewsItem list passes through populate3PicNewsInList, which wraps every
 * entry and picks a normal or three-picture layout. The rows then go at the top, above the anchor
 * (insertNews), or before the last row (appendNews). getItemViewType maps each Item to a layout
 * code that onCreateViewHolder inflates and onBindViewHolder fills. EventBus events mark, redraw
 * or remove rows that match an ONews.
 */
package com.drarivik.browser.home.view.pbnews;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cmcm.onews.model.ONews;
import com.drarivik.browser.StatsReporter2;
import com.drarivik.browser.pbnews.NewsController;
import com.drarivik.browser.pbnews.interfaces.INewsToken;
import com.alterel.security.util.Validate;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.browser.view.IconFontTextView;
import com.drarivik.browser.view.TypefacedTextView;
import com.drarivik.pbnews.NewsItem;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The Handler field is created with the no-argument constructor, so the adapter must be built on a
 * thread that has a Looper.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final boolean DBG = false;

    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder,
     * onBindViewHolder and onViewRecycled. VIEW_TYPE_UNKNOWN is returned for null items, ad items
     * and positions at or past the end.
     */
    public static final int VIEW_TYPE_NEWS_NORMAL = 0;
    public static final int VIEW_TYPE_NEWS_BIG_PIC = 1;
    public static final int VIEW_TYPE_AD = 2;
    public static final int VIEW_TYPE_NATIVE_AD = 3;
    public static final int VIEW_TYPE_ADMOB_CONTENT_AD = 4;
    public static final int VIEW_TYPE_ADMOB_INSTALL_AD = 5;
    public static final int VIEW_TYPE_NEWS_3_PIC = 6;
    public static final int VIEW_TYPE_LOAD_MORE = 7;
    public static final int VIEW_TYPE_NATIVE_AD_BIG = 8;
    public static final int VIEW_TYPE_ADMOB_CONTENT_AD_BIG = 9;
    public static final int VIEW_TYPE_ADMOB_INSTALL_AD_BIG = 10;
    public static final int VIEW_TYPE_NEWS_MOCK = 11;
    public static final int VIEW_TYPE_REFRESH_ANCHOR = 12;
    public static final int VIEW_TYPE_UNKNOWN = -1;

    /**
     * Passed to every NewsViewHolder when it is created, so clicks on news and ad rows arrive
     * here.
     */
    public interface OnNewsClickHandler {
        void onClick(Item item);

        void onDislikeIconClick(@Nullable ONews news);
    }

    /**
     * Called from onBindViewHolder each time the load-more row is bound, so it can fire again
     * whenever that row scrolls back into view.
     */
    public interface OnLoadMoreEventListener {
        void doLoadMore();
    }

    /**
     * Kept across insertNews calls so that one anchor row marks where the previous batch began; it
     * stays null until the first insertNews.
     */
    private Item mRefreshAnchor;

    /**
     * Read once in the constructor; setNews uses it to choose layouts on narrow screens.
     */
    private int mScreenWidth;

    /**
     * Backs every position; setNews assigns a new list here, so any reference held to the old list
     * stops reflecting the adapter.
     */
    private List<Item> mData;
    private Handler mHandler = new Handler();

    @NonNull
    private final OnNewsClickHandler mOnNewsClickHandler;
    @NonNull
    private final EventBus mEventBus;
    private final INewsToken mNewsToken;

    /**
     * Copied into each holder when it is created and sent with the anchor show report. While it
     * stays -1, onEvent(NewsFeedResult) ignores every result, because it requires category 0.
     */
    private byte mNewsCategory = -1;

    private OnLoadMoreEventListener mOnLoadMoreEventListener;

    /**
     * Attached to anchor rows only when they are created while a load-more listener is set.
     */
    private View.OnClickListener mOnRefreshAnchorClickListener = null;

    /**
     * Mock rows are built before anything else, so getItemCount is ten before any news arrives.
     * Registering with the EventBus is what lets both onEvent methods receive events.
     */
    public NewsAdapter(@NonNull EventBus eventBus,
                       @NonNull OnNewsClickHandler onNewsClickHandler,
                       INewsToken newsToken) {
        mRefreshAnchor = null;
        initMockData();
        mEventBus = eventBus;
        mNewsToken = newsToken;
        mOnNewsClickHandler = onNewsClickHandler;
        mScreenWidth = ScreenUtils2.getScreenWidth();
        mEventBus.register(this);
    }

    /**
     * Like findNewsIndex but compares with equals instead of reference identity, holding mData's
     * monitor during the scan; returns -1 when no news row matches.
     */
    private int findNewsIndexByEqual(NewsItem newsItem) {
        synchronized (mData) {
            for (int i = 0, size = mData.size(); i < size; i++) {
                Item item = mData.get(i);
                if (item.type != Item.TYPE_NEWS) {
                    continue;
                }
                if (item.mData.equals(newsItem)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Inflates one of six ad layouts and wires its title, subtitle and one image. It returns null
     * for a null parent, a missing inflater or a view type outside those six. Only the three big
     * layouts set the cover image as the mask.
     */
    private RecyclerView.ViewHolder getHolderForAd(ViewGroup parent, int viewType) {
        if (null == parent) {
            return null;
        }

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (null == inflater) {
            return null;
        }

        View view = null;
        NewsViewHolder newsViewHolder = null;
        ImageView cover = null;

        switch (viewType) {
            case VIEW_TYPE_ADMOB_INSTALL_AD:
                view = inflater.inflate(R.layout.g2, parent, false);
                break;
            case VIEW_TYPE_ADMOB_CONTENT_AD:
                view = inflater.inflate(R.layout.g0, parent, false);
                break;
            case VIEW_TYPE_NATIVE_AD:
                view = inflater.inflate(R.layout.g5, parent, false);
                break;
            case VIEW_TYPE_NATIVE_AD_BIG:
                view = inflater.inflate(R.layout.g4, parent, false);
                cover = (ImageView) view.findViewById(R.id.wk);
                break;
            case VIEW_TYPE_ADMOB_CONTENT_AD_BIG:
                view = inflater.inflate(R.layout.g1, parent, false);
                cover = (ImageView) view.findViewById(R.id.wk);
                break;
            case VIEW_TYPE_ADMOB_INSTALL_AD_BIG:
                view = inflater.inflate(R.layout.g3, parent, false);
                cover = (ImageView) view.findViewById(R.id.wk);
                break;
        }

        if (null == view) {
            return null;
        }

        newsViewHolder = new NewsViewHolder(view,
                mOnNewsClickHandler);
        newsViewHolder.category = mNewsCategory;
        newsViewHolder.title = (TypefacedTextView) ViewUtils.findView(view,
                R.id.wn);
        newsViewHolder.subTitle = (TypefacedTextView) ViewUtils.findView(view,
                R.id.wm);
        if (null != cover) {
            newsViewHolder.imageMask = cover;
        }

        ImageView imageView = (ImageView) ViewUtils.findView(view,
                R.id.wl);
        newsViewHolder.imageViews.add(imageView);

        return newsViewHolder;
    }

    /**
     * News rows choose among three layouts from their subtype. TYPE_AD sets nothing, so, like
     * unknown types, it yields VIEW_TYPE_UNKNOWN.
     */
    private int getItemViewType(Item item) {
        int viewType = VIEW_TYPE_UNKNOWN;
        if (null == item) {
            return viewType;
        }

        switch (item.type) {
            case Item.TYPE_NEWS:
                if (Item.NEWS_SUB_TYPE_BIG_PIC == item.getNewsSubType()) {
                    viewType = VIEW_TYPE_NEWS_BIG_PIC;
                } else if (Item.NEWS_SUB_TYPE_3_PIC == item.getNewsSubType()) {
                    viewType = VIEW_TYPE_NEWS_3_PIC;
                } else {
                    viewType = VIEW_TYPE_NEWS_NORMAL;
                }
                break;
            case Item.TYPE_LOAD_MORE:
                viewType = VIEW_TYPE_LOAD_MORE;
                break;
            case Item.TYPE_AD:
                break;
            case Item.TYPE_NEWS_MOCK:
                viewType = VIEW_TYPE_NEWS_MOCK;
                break;
            case Item.TYPE_REFRESH_ANCHOR:
                viewType = VIEW_TYPE_REFRESH_ANCHOR;
                break;
            default:
                break;
        }
        return viewType;
    }

    /**
     * Ten placeholder rows with no data. insertNews and appendNews keep them, and only setNews
     * replaces them.
     */
    private void initMockData() {
        mData = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            Item item = new Item(Item.TYPE_NEWS_MOCK);
            mData.add(item);
        }
    }

    /**
     * 根据图片数 pop out 3pic 新闻
     */
    private ArrayList<Item> populate3PicNewsInList(@Nullable List<NewsItem> newsList) {
        if ((newsList == null) || (newsList.size() == 0)) {
            return new ArrayList<Item>();
        }
        ArrayList<Item> res = new ArrayList<Item>();

        ArrayDeque<Item> pic3Pool = new ArrayDeque<>();
        ArrayDeque<Item> normalPool = new ArrayDeque<>();
        Item item;
        int picSize;

        for (NewsItem itemNews : newsList) {
            item = new Item(Item.TYPE_NEWS);
            item.setData(itemNews);
            // Only exactly three image URLs count as a three-picture item; two or four go to the
            // normal pool.
            picSize = (itemNews.imageUrls != null) ? itemNews.imageUrls.size() : 0;

            if (picSize == 3) {
                pic3Pool.add(item);
            } else {
                normalPool.add(item);
            }
        }

        // every fourth slot starting at index 2 takes a 3-pic item if one is left
        Item normalItem = null, pic3Item = null;
        int size = newsList.size();
        // Example: normal N1 to N5 and three-pic P1, P2 give N1 N2 P1 N3 N4 N5 P2. N1 with P1 to
        // P3 gives N1, then P1 as normal because the normal pool is empty, then P2 as three-pic,
        // then P3 as normal.
        for (int i = 0; i < size; i++) {
            if (i % 4 == 2 && !pic3Pool.isEmpty()) {
                pic3Item = pic3Pool.poll();
                if (pic3Item != null) {
                    pic3Item.setNewsSubType(Item.NEWS_SUB_TYPE_3_PIC);
                    res.add(pic3Item);
                }
            } else {
                // When normal items run out, leftover three-pic items fill ordinary slots with the
                // normal subtype, so none are dropped.
                normalItem = normalPool.poll();
                if (normalItem == null) {
                    normalItem = pic3Pool.poll();
                }
                if (normalItem != null) {
                    normalItem.setNewsSubType(Item.NEWS_SUB_TYPE_NORMAL);
                    res.add(normalItem);
                }
            }
        }

        return res;
    }

    /**
     * 追加新闻
     *
     * @param newsList 新闻
     */
    public void appendNews(List<NewsItem> newsList) {
        if ((newsList == null) || (newsList.isEmpty())) {
            int position = mData.size() - 1;
            if (getItemViewType(position) == VIEW_TYPE_LOAD_MORE) {
                mData.remove(position);
                notifyItemRemoved(position);//更新一下
            }
        } else {
            ArrayList<Item> res = populate3PicNewsInList(newsList);//获取处理后可用数据
            int index = mData.size() - 1;
            mData.addAll(index, res);
            notifyItemRangeInserted(index, newsList.size());
        }
    }

    /**
     * Clears the listener first, then drops the load-more row if it is last; an empty list is left
     * untouched.
     */
    public void disableLoadMoreItem() {
        mOnLoadMoreEventListener = null;
        int index = getItemCount();
        if (index != 0) {
            index--;
            if (getItemViewType(index) == VIEW_TYPE_LOAD_MORE) {
                mData.remove(index);
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * 启用加载更多
     *
     * @param listener 监听者
     */
    public void enableLoadMoreItem(OnLoadMoreEventListener listener) {
        int index = getItemCount();
        mOnLoadMoreEventListener = listener;

        index--;
        if (index < 0 || getItemViewType(index) != VIEW_TYPE_LOAD_MORE) {
            mData.add(new Item(Item.TYPE_LOAD_MORE));
            notifyItemInserted(index + 1);//更新到新的
        }
    }

    /**
     * Matches by reference, so only the exact NewsItem instance handed to setNews, insertNews or
     * appendNews is found.
     */
    public int findNewsIndex(NewsItem newsItem) {
        synchronized (mData) {
            for (int i = 0, size = mData.size(); i < size; i++) {
                Item item = mData.get(i);
                if (item.type != Item.TYPE_NEWS) {
                    continue;
                }
                if (item.mData == newsItem) {
                    return i;
                }
            }
        }
        return -1;
    }

    /*
     * 根据信息查找新闻
     */
    public int findONewsIndex(ONews news, boolean copyLiked) {
        // Matches on title, source and original URL. The argument's three values must be non-null,
        // while the stored item's may be null. Only the first match is used: it is marked read
        // and, when copyLiked is set, takes the argument's liked flag.
        if (news == null || mData == null) {
            return -1;
        }

        for (Item item : mData) {
            if (item.type != Item.TYPE_NEWS || !(NewsItem.class.isInstance(item.mData))) {
                continue;
            }

            NewsItem currentNewsItem = (NewsItem) item.mData;
            if (!(ONews.class.isInstance(currentNewsItem.data))) {
                continue;
            }
            ONews storedNews = (ONews) currentNewsItem.data;

            if ((news.getTitle().equals(storedNews.getTitle()))
                    && (news.getSource().equals(storedNews.getSource()))
                    && (news.getOriginalUrl().equals(storedNews.getOriginalUrl()))) {
                currentNewsItem.clicked = true;
                if (copyLiked) {
                    storedNews.setLiked(news.isLiked());
                }
                // indexOf finds this same Item because Item does not override equals. The stored
                // NewsItem is changed in place, and notifyChangedOnews is the caller that redraws
                // it.
                return mData.indexOf(item);
            }
        }

        return -1;
    }

    /**
     * Out-of-range positions and a null list give null rather than throwing.
     */
    public Item getItem(int position) {
        if (mData == null || position < 0 || position >= mData.size()) {
            return null;
        } else {
            return mData.get(position);
        }
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public int getItemIndex(Item item) {
        if (null == mData || 0 == mData.size()) {
            return -1;
        }
        return mData.indexOf(item);
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(mData, position);
    }

    /**
     * Applies the same mapping to any list, not only the adapter's own; positions at or past the
     * end give VIEW_TYPE_UNKNOWN.
     */
    public int getItemViewType(List<Item> list, int position) {
        if (list == null || list.isEmpty() || position >= list.size()) {
            return VIEW_TYPE_UNKNOWN;
        }
        return getItemViewType(list.get(position));
    }

    /**
     * Checks every row, including mock and anchor rows, whose subtype stays at the normal default.
     */
    public boolean has3PicNewsItem() {
        for (Item item : mData) {
            if (item.getNewsSubType() == Item.NEWS_SUB_TYPE_3_PIC) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts rows only: true whenever the list holds two or more rows of any type, including the
     * ten initial mock rows.
     */
    public boolean hasBigPicNewsItem() {
        return mData != null && mData.size() > 1;
    }

    /**
     * 插入新闻
     *
     * @param newsList 新闻
     */
    public void insertNews(List<NewsItem> newsList) {
        if (newsList.isEmpty()) {
            return;
        }
        if ((mRefreshAnchor != null) && (mData.contains(mRefreshAnchor))) {
            // Taking out the existing anchor before re-adding it keeps a single anchor row in the
            // list.
            mData.remove(mRefreshAnchor);
        } else {
            mRefreshAnchor = new Item(Item.TYPE_REFRESH_ANCHOR);
        }

        mData.add(0, mRefreshAnchor);
        ArrayList<Item> res = populate3PicNewsInList(newsList);
        mData.addAll(0, res);
        // Rows were both removed and inserted at shifting positions, so the whole set is
        // refreshed.
        notifyDataSetChanged();
    }

    //如果 url 是新闻 url
    public boolean isNewsUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (mData != null) {
            for (Item item : mData) {
                if (item.type != Item.TYPE_NEWS || !(NewsItem.class.isInstance(item.getData()))) {
                    continue;
                }

                NewsItem newsItem = (NewsItem) item.getData();
                if (TextUtils.isEmpty(newsItem.url)) {
                    continue;
                }
                if (newsItem.url.equals(url)) {
                    return true;
                }
            }
        }

        return false;
    }

    /*
     * 刷新新闻状态
     */
    public void notifyChangedOnews(ONews news, boolean copyLiked) {
        int index = findONewsIndex(news, copyLiked);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Item item = mData.get(position);
        // Switches on the holder's view type, which onCreateViewHolder chose for this position, so
        // each cast matches the holder built there. Mock rows have no case and are left as
        // inflated.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_NEWS_NORMAL:
            case VIEW_TYPE_NEWS_BIG_PIC:
            case VIEW_TYPE_AD:
            case VIEW_TYPE_NEWS_3_PIC:
                ((NewsViewHolder) holder).onBind(item);
                break;
            case VIEW_TYPE_NATIVE_AD:
            case VIEW_TYPE_ADMOB_CONTENT_AD:
            case VIEW_TYPE_ADMOB_INSTALL_AD:
            case VIEW_TYPE_NATIVE_AD_BIG:
            case VIEW_TYPE_ADMOB_CONTENT_AD_BIG:
            case VIEW_TYPE_ADMOB_INSTALL_AD_BIG:
                ((NewsViewHolder) holder).onBind(item);
                break;
            case NewsAdapter.VIEW_TYPE_REFRESH_ANCHOR:
                // Every bind of the anchor row, including rebinds after scrolling, sends a show
                // report tagged with the current category.
                StatsReporter2.report((short) StatsReporter2.REPORT_TYPE,
                        (byte) 0,
                        (byte) 0,
                        mNewsCategory,
                        StatsReporter2.REPORT_ACTION_SHOW);

                break;
            case VIEW_TYPE_LOAD_MORE:
                // Binding the footer is what requests the next page. The assertion holds because
                // appendNews and enableLoadMoreItem keep that row last.
                Validate.assertTrue(position == getItemCount() - 1, "LoadMore should be last item");
                if (mOnLoadMoreEventListener != null) {
                    mOnLoadMoreEventListener.doLoadMore();
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        View itemView = null;
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_NEWS_NORMAL: {
                itemView = inflater.inflate(R.layout.news_item_normal, parent,
                        false);
                NewsViewHolder newsViewHolder = new NewsViewHolder(itemView,
                        mOnNewsClickHandler);
                newsViewHolder.category = mNewsCategory;
                newsViewHolder.title = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.x1);
                newsViewHolder.subTitle = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.x0);
                newsViewHolder.dateTime = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.wp);
                newsViewHolder.likeIcon = (IconFontTextView) ViewUtils.findView(itemView,
                        R.id.ws);
                newsViewHolder.likes = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.wr);
                newsViewHolder.menu = (IconFontTextView) ViewUtils.findView(itemView,
                        R.id.wu);

                ImageView imageView = (ImageView) ViewUtils.findView(itemView,
                        R.id.wv);
                newsViewHolder.imageViews.add(imageView);
                viewHolder = newsViewHolder;
                break;
            }
            case VIEW_TYPE_NEWS_BIG_PIC: {
                itemView = inflater.inflate(R.layout.g8, parent,
                        false);
                NewsViewHolder newsViewHolder = new NewsViewHolder(itemView,
                        mOnNewsClickHandler);
                newsViewHolder.category = mNewsCategory;
                newsViewHolder.title = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.x1);
                newsViewHolder.subTitle = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.x0);
                newsViewHolder.dateTime = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.wp);
                newsViewHolder.likeIcon = (IconFontTextView) ViewUtils.findView(itemView,
                        R.id.ws);
                newsViewHolder.likes = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.wr);
                ImageView imageView = (ImageView) ViewUtils.findView(itemView,
                        R.id.wv);
                newsViewHolder.imageViews.add(imageView);

                newsViewHolder.menu = (IconFontTextView) ViewUtils.findView(itemView,
                        R.id.wu);

                // Only the big-picture news layout sets an image mask here.
                newsViewHolder.imageMask = (ImageView) itemView.findViewById(R.id.x3);
                viewHolder = newsViewHolder;
                break;
            }
            case VIEW_TYPE_AD: {
                itemView = inflater.inflate(R.layout.g5, parent,
                        false);
                NewsViewHolder newsViewHolder = new NewsViewHolder(itemView,
                        mOnNewsClickHandler);
                newsViewHolder.category = mNewsCategory;
                newsViewHolder.title = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.wn);
                newsViewHolder.subTitle = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.wm);
                ImageView imageView = (ImageView) ViewUtils.findView(itemView,
                        R.id.wl);
                newsViewHolder.imageViews.add(imageView);
                viewHolder = newsViewHolder;
                break;
            }
            case VIEW_TYPE_ADMOB_CONTENT_AD:
            case VIEW_TYPE_ADMOB_INSTALL_AD:
            case VIEW_TYPE_ADMOB_CONTENT_AD_BIG:
            case VIEW_TYPE_ADMOB_INSTALL_AD_BIG:
            case VIEW_TYPE_NATIVE_AD:
            case VIEW_TYPE_NATIVE_AD_BIG:
                // Ad holders come from getHolderForAd, which returns null for a view type it does
                // not inflate.
                viewHolder = getHolderForAd(parent, viewType);
                break;
            case VIEW_TYPE_NEWS_3_PIC: {
                itemView = inflater.inflate(R.layout.news_item_three_pics, parent,
                        false);
                NewsViewHolder newsViewHolder = new NewsViewHolder(itemView,
                        mOnNewsClickHandler);
                newsViewHolder.category = mNewsCategory;
                newsViewHolder.title = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.x1);
                newsViewHolder.subTitle = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.x0);
                newsViewHolder.dateTime = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.wp);
                newsViewHolder.likeIcon = (IconFontTextView) ViewUtils.findView(itemView,
                        R.id.ws);
                newsViewHolder.likes = (TypefacedTextView) ViewUtils.findView(itemView,
                        R.id.wr);
                newsViewHolder.menu = (IconFontTextView) ViewUtils.findView(itemView,
                        R.id.wu);
                ImageView imageView = (ImageView) ViewUtils.findView(itemView,
                        R.id.wx);
                newsViewHolder.imageViews.add(imageView);

                imageView = (ImageView) ViewUtils.findView(itemView,
                        R.id.ww);
                newsViewHolder.imageViews.add(imageView);

                imageView = (ImageView) ViewUtils.findView(itemView,
                        R.id.wy);
                newsViewHolder.imageViews.add(imageView);

                viewHolder = newsViewHolder;
                break;
            }
            case VIEW_TYPE_LOAD_MORE:
                itemView = inflater.inflate(R.layout.gd, parent,
                        false);
                viewHolder = new LoadMoreViewHolder(itemView);
                break;
            case VIEW_TYPE_NEWS_MOCK:
                itemView = inflater.inflate(R.layout.news_item_mock, parent, false);
                viewHolder = new NewsMockViewHolder(itemView);
                break;
            case VIEW_TYPE_REFRESH_ANCHOR:
                itemView = inflater.inflate(R.layout.gw, parent, false);
                RefreshAnchorViewHolder anchorViewHolder = new RefreshAnchorViewHolder(itemView);
                viewHolder = anchorViewHolder;
                // Set only if a load-more listener exists when this holder is created; enabling
                // load-more later does not reach anchor holders that already exist.
                if (mOnLoadMoreEventListener != null) {
                    anchorViewHolder.itemView.setOnClickListener(mOnRefreshAnchorClickListener);
                }
                break;

        }
        return viewHolder;
    }

    @SuppressWarnings("unused")
    public void onEvent(NewsController.NewsFeedResult result) {
        // Acts only on type 3 results and only in category 0; hasMore is passed on as the copyLiked
        // flag.
        if (result.type != 3
                || mNewsCategory != 0) {
            return;
        }
        notifyChangedOnews(result.news, result.hasMore);
    }

    @SuppressWarnings("unused")
    public void onEvent(NewsController.NewsHolder holder) {
        if (holder.news != null) {
            removeOnews(holder.news);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_NEWS_NORMAL:
            case VIEW_TYPE_NEWS_3_PIC:
            case VIEW_TYPE_NEWS_BIG_PIC:
                ((NewsViewHolder) holder).onRecycle();
                break;
            case VIEW_TYPE_AD:
            case VIEW_TYPE_NATIVE_AD:
            case VIEW_TYPE_ADMOB_CONTENT_AD:
            case VIEW_TYPE_ADMOB_INSTALL_AD:
            case VIEW_TYPE_NATIVE_AD_BIG:
            case VIEW_TYPE_ADMOB_CONTENT_AD_BIG:
            case VIEW_TYPE_ADMOB_INSTALL_AD_BIG:
                ((NewsViewHolder) holder).onRecycle();
                break;
        }
    }

    /**
     * Removes every matching row, not just the first, using the same title, source and
     * original-URL test as findONewsIndex. The index is read before iterator.remove, so
     * notifyItemRemoved gets the position the row had before removal.
     */
    public void removeOnews(ONews onews) {
        if (onews == null) {
            return;
        }

        Iterator<Item> iterator = mData.iterator();
        while (iterator.hasNext()) {
            Item item = iterator.next();
            if (item.type != Item.TYPE_NEWS || !(NewsItem.class.isInstance(item.mData))) {
                continue;
            }

            NewsItem currentNewsItem = (NewsItem) item.mData;
            if (!(ONews.class.isInstance(currentNewsItem.data))) {
                continue;
            }
            ONews storedNews = (ONews) currentNewsItem.data;

            if ((onews.getTitle().equals(storedNews.getTitle()))
                    && (onews.getSource().equals(storedNews.getSource()))
                    && (onews.getOriginalUrl().equals(storedNews.getOriginalUrl()))) {
                int index = mData.indexOf(item);
                iterator.remove();
                if (index != -1) {
                    notifyItemRemoved(index);
                } else {
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Replaces the whole list, including mock, anchor and load-more rows, with the reordered news.
     * mRefreshAnchor keeps its old Item, but the list no longer contains it, so the next
     * insertNews creates a fresh anchor.
     */
    public void setNews(@NonNull List<NewsItem> newsItems) {
        if (mData != null) {
            mData.clear();
        } else {
            mData = new ArrayList<>();
        }
        // The list cleared above is discarded; this assignment does the replacing.
        mData = populate3PicNewsInList(newsItems);

        int index = 0;
        for (Item item : mData) {
            // On screens 480 wide or narrower, 3-pic layouts are dropped: positions 2, 5 and 9 use
            // BIG_PIC and the rest use NORMAL.
            if (mScreenWidth <= 480) {
                if ((index == 2) || (index == 5) || (index == 9)) {
                    item.setNewsSubType(Item.NEWS_SUB_TYPE_BIG_PIC);
                } else {
                    item.setNewsSubType(Item.NEWS_SUB_TYPE_NORMAL);
                }
            }
            index++;
        }

        notifyDataSetChanged();
    }

    public void setNewsCategory(byte newsCategory) {
        mNewsCategory = newsCategory;
    }

    public void setRefreshAnchorClickListener(View.OnClickListener onRefreshAnchorClickListener) {
        mOnRefreshAnchorClickListener = onRefreshAnchorClickListener;
    }

    /**
     * Inner class, so each instance holds a reference to its adapter. type is fixed at
     * construction, while data and subtype are set afterward, with the subtype defaulting to
     * normal.
     */
    public class Item {
        public static final int TYPE_NEWS = 0;
        public static final int TYPE_AD = 1;
        public static final int TYPE_LOAD_MORE = 2;
        public static final int TYPE_NEWS_MOCK = 3;
        public static final int TYPE_REFRESH_ANCHOR = 4;

        /**
         * Subtype values differ from the view-type codes; getItemViewType translates them.
         */
        public static final int NEWS_SUB_TYPE_NORMAL = 2;
        public static final int NEWS_SUB_TYPE_BIG_PIC = 1;
        public static final int NEWS_SUB_TYPE_3_PIC = 3;

        public final int type;

        /**
         * Holds a NewsItem for rows built by populate3PicNewsInList; mock, load-more and anchor
         * rows created here leave it null.
         */
        private Object mData;

        private int mNewsSubType = NEWS_SUB_TYPE_NORMAL;

        public Item(int type) {
            this.type = type;
        }

        public Object getData() {
            return mData;
        }

        public int getNewsSubType() {
            return mNewsSubType;
        }

        public void setData(Object data) {
            mData = data;
        }

        public void setNewsSubType(int newsSubType) {
            mNewsSubType = newsSubType;
        }
    }
}
