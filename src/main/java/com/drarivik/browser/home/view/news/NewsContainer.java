/*
 * Shows a short list of news headlines on the home page, up to sMaxItems rows, and opens the list
 * or an article when tapped. A SequenceAutoRequest drives doRequest, which asks the news session
 * for fresh items and falls back to the session's prefetched cache once if the request times out
 * or fails. Results go through parserNewsList into mUiDataList under mLock, and then updateData
 * posts updateNewsItems to the UI thread to rebuild the rows. Drawing, scrolling and visible-time
 * callbacks call checkNewsReveal, which marks items shown on screen as read and reports each one
 * once. Night-mode notifications recolour the rows while the view is attached.
 */
package com.drarivik.browser.home.view.news;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.MainController;
import com.drarivik.browser.env.EnvState;
import com.drarivik.browser.env.EnvironmentInfo;
import com.drarivik.browser.theme.ThemeResources;
import com.drarivik.browser.home.view.IParentScrolled;
import com.drarivik.browser.home.view.IRequest;
import com.drarivik.browser.home.view.ModuleVisibleTimeChecker;
import com.drarivik.browser.home.view.SequenceAutoRequest;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.utils.NetworkUtils;
import com.drarivik.browser.view.InterceptLinearLayout;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;
import com.news.demo.DemoUIAdapter;
import com.news.news.KLoadListener;
import com.news.news.NewsReporter;
import com.news.news.NewsListResult;
import com.news.news.RefreshTypes;
import com.news.news.NewsItem;
import com.news.session.INewsSession;
import com.news.session.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.chromium.base.ThreadUtils;

public class NewsContainer extends InterceptLinearLayout implements View.OnClickListener, IParentScrolled, IRequest, ModuleVisibleTimeChecker.IVisibleTimeChange, com.drarivik.browser.service.NotificationService.Listener {
    /**
     * Returned by getDelay as the wait between automatic requests: 1,800,000 ms is 30 minutes.
     */
    private static long sDelayDuration = 1800000; //ms
    /**
     * Caps how many parsed items become rows, and through mCount how many are requested.
     */
    private static int sMaxItems = 4;//最多显示的条目
    public static final int mCount = sMaxItems;
    private SequenceAutoRequest mSequenceAutoRequest;
    /**
     * isContinue reads this value; requests continue while it is zero or more.
     */
    private long mCode = 0;
    private Lock mLock = new ReentrantLock();
    /**
     * Ids already reported as shown, so checkNewsReveal marks and reports each id only once.
     */
    private ArrayList<String> mSeenNewsMap = new ArrayList<String>();
    private INewsSession mSession;
    private final long cid = 0;
    /**
     * Stays -1 until a result is parsed, and updateData does nothing while it is negative. After a
     * parse it holds the full result size, before the four-row cap, or 0 when the result matched
     * the rows already shown.
     */
    private int parse_count = -1;
    private RefreshTypes.RefreshType mType;
    private LinearLayout mNewsList;
    private RelativeLayout mLayoutMore;
    /**
     * Row data read by updateNewsItems; parserNewsList replaces it. Both hold mLock while they use
     * it.
     */
    private List<UiData> mUiDataList = new ArrayList<UiData>();
    private boolean mHomeShow = false;
    /**
     * Maps a news id to whether the user opened it here; rows missing from the map are added as
     * false when they are built.
     */
    private Map<String, Boolean> mReadedList = new HashMap<String, Boolean>();
    private ModuleVisibleTimeChecker mVisibleTimeChecker;
    private boolean mIsNightMode ;
    /**
     * Set after the first cache fallback, so later timeouts or failures do not query the cache
     * again.
     */
    private boolean hasLoadCache;

    public NewsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the current mode, so the first build uses the right colours.
        mIsNightMode = SettingsModel.getInstance().isNightMode();
        mVisibleTimeChecker = new ModuleVisibleTimeChecker(this, this);
    }

    /**
     * Uses getGlobalVisibleRect to test whether any part of each row is on screen. The NewsItem
     * comes from the tag that updateNewsItems put on the row's R.id.uh view.
     */
    private void checkNewsReveal() {
        for (int index = 0; index < mNewsList.getChildCount(); index++) {
            Rect rect = new Rect();
            boolean shown = mNewsList.getChildAt(index)
                    .getGlobalVisibleRect(rect);
            NewsItem news = (NewsItem) mNewsList.getChildAt(index)
                    .findViewById(R.id.uh).getTag();
            String newsId = news.getId();
            if (shown && !mSeenNewsMap.contains(newsId)) {
                mSession.markNewsRead(news);
                String newsType = news.getNewsType();
                if (newsType != null) {
                    NewsReporter.reportShow((short) 10, newsType);
                }
                mSeenNewsMap.add(newsId);
            }
        }
    }

    /**
     * Asks the session for its prefetched items; a successful load goes through the same
     * parserNewsList path as a network result.
     */
    private void getNewsCacheData() {
        if (mSession != null) {
            mSession.prefetchNews(cid, new KLoadListener<NewsListResult>() {

                public void startLoad() {
                }

                @Override
                public void onSucc(NewsListResult result) {
                    parserNewsList(result);
                }

                @Override
                public void onSocketTimeOut() {

                }

                @Override
                public void onFail(Exception e) {

                }

                public void endLoad() {
                }
            });
        }
    }

    /**
     * Chooses the refresh type from the saved last-request time, then requests mCount items. On
     * success the rows are rebuilt and the auto-request sequence is told the request finished.
     */
    private void getOnlineNewsData() {
        if (mSession != null) {

            long lastRequestTime = SettingsModel.getInstance().getLastNewsRequestTime();
            long sinceLastRequest = System.currentTimeMillis() - lastRequestTime;
            // The division applies before the cast. Whole hours since the last request pick the
            // refresh type. For example, 90 minutes is 5,400,000 / 3,600,000 = 1, which gives
            // IndexRefresh. Anything under an hour gives IndexPullDown.
            int hoursSinceRequest = (int) (sinceLastRequest / (60 * 60 * 1000));
            if (hoursSinceRequest >= 1) {
                mType = RefreshTypes.RefreshType.IndexRefresh;
            } else {
                mType = RefreshTypes.RefreshType.IndexPullDown;
            }

            mSession.requestNewsList(cid, mCount, mType,
                    new KLoadListener<NewsListResult>() {
                        public void startLoad() {

                        }

                        @Override
                        public void onSucc(NewsListResult result) {
                            parserNewsList(result);
                            updateNetData();
                        }

                        @Override
                        public void onSocketTimeOut() {
                            if (!hasLoadCache) {
                                getNewsCacheData();
                                updateCacheData();
                                hasLoadCache = true;
                            }

                        }

                        @Override
                        public void onFail(Exception e) {
                            if (!hasLoadCache) {
                                getNewsCacheData();
                                updateCacheData();
                                hasLoadCache = true;
                            }
                        }

                        public void endLoad() {

                        }
                    });
        }
    }

    /**
     * Called from onFinishInflate, so the child views exist when they are looked up. The "more"
     * row stays hidden until updateNewsItems first fills the list.
     */
    private void initUI() {
        DemoUIAdapter.makeUIAdapter();
        mNewsList = (LinearLayout) findViewById(R.id.uk);
        mLayoutMore = (RelativeLayout) findViewById(R.id.re);
        mLayoutMore.setVisibility(View.GONE);
        mLayoutMore.setOnClickListener(this);

        mSession = SessionManager.getInstance().getSession((short) 10,
                com.news.session.NewsUIAdapter.getInstance());

    }

    /**
     * Tints the "more" arrow image with SRC_ATOP: white in night mode and black otherwise. Each
     * call decodes the drawable resource again.
     */
    private void setNightImg(ImageView nextImg, boolean isNightMode) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.i4);
        if (bitmap != null) {
            Bitmap grayBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(grayBitmap);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(filter);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            Drawable drawableNight = new BitmapDrawable(mContext.getResources(), bitmap);
            drawableNight.clearColorFilter();
            if (isNightMode) {

                drawableNight.setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_ATOP);
            } else {

                drawableNight.setColorFilter(Color.BLACK,PorterDuff.Mode.SRC_ATOP);
            }

            drawableNight.setBounds(0, 0, drawableNight.getMinimumWidth(),
                    drawableNight.getMinimumHeight());
            nextImg.setImageDrawable(drawableNight);
        }
    }

    private void updateCacheData() {
        updateData(true);
    }

    /**
     * The negative check skips calls made before any parse. The UI work is posted to the UI thread
     * because the load listeners may run elsewhere. Rows are rebuilt only when parse_count is
     * positive, while network results report OnRequestOK even when nothing changed.
     */
    private void updateData(boolean isCache) {
        if (parse_count >= 0) {
            ThreadUtils.postOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (parse_count > 0) {
                        updateNewsItems();
                        setVisibility(View.VISIBLE);
                    }
                    if (!isCache) {
                        mSequenceAutoRequest.OnRequestOK(NewsContainer.this);
                    }
                }
            });

        }
    }

    private void updateNetData() {

        updateData(false);
    }

    /**
     * Returns without changes when there is no data, so the current rows stay on screen. Otherwise
     * it removes every row and inflates one row per entry; since the list starts empty,
     * getChildAt(i) is the row just inflated.
     */
    private void updateNewsItems() {
        mLock.lock();
        if (mUiDataList.isEmpty()) {
            mLock.unlock();
            return;
        }
        mNewsList.removeAllViews();

        for (int i = 0; i < mUiDataList.size(); i++) {
            inflate(getContext(), R.layout.dz, mNewsList);

            View item = mNewsList.getChildAt(i);
            NewsItem news = mUiDataList.get(i).mNews;
            item.findViewById(R.id.uh).setTag(news);
            item.findViewById(R.id.uh).setOnClickListener(this);

            TextView textTitl = (TextView) item.findViewById(R.id.a3i);
            View divider = item.findViewById(R.id.jc);

            // The list's own tag holds the last item, which onDestroy reads back.
            if (i == mUiDataList.size() - 1) {
                mNewsList.setTag(news);
            }


            int height = getContext().getResources().getDimensionPixelOffset(R.dimen.d2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            // The first row's divider spans the full width; later dividers get the R.dimen.d3
            // margin on both sides.
            if (i == 0) {
                params.setMargins(0, 0, 0, 0);
            } else {
                int margin = getContext().getResources().getDimensionPixelOffset(R.dimen.d3);
                params.setMargins(margin,
                        0,
                        margin,
                        0);
            }
            divider.setLayoutParams(params);


            ImageView imgMask = (ImageView) item.findViewById(R.id.o_);
            textTitl.setText(mUiDataList.get(i).mTitl);

            if (null == mReadedList.get(news.getId())) {
                mReadedList.put(news.getId(), false);
            }

            // A title shows in the read colour if it was opened here or if the session reports its
            // id as subscribed.
            updateTextColor(textTitl, mReadedList.get(news.getId()) || mSession.isChannelSubscribed(news.getId()));


            if(divider!=null) {
                if (mIsNightMode) {
                    divider.setBackgroundColor(getResources().getColor(ThemeResources.getResId(0x100, 2)));
                } else {
                    divider.setBackgroundColor(getResources().getColor(ThemeResources.getResId(0, 2)));
                }
            }
            String imgUrl = "";

            if (mUiDataList.get(i).mImage != null) {
                imgUrl = mUiDataList.get(i).mImage;
            }
            // Rows without an image hide the image view and use two title lines and the shorter
            // R.dimen.bm height; other rows load their first image URL with Glide.
            if (TextUtils.isEmpty(imgUrl)) {
                imgMask.setVisibility(View.GONE);
                textTitl.setMaxLines(2);
                ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
                layoutParams.height = (int) getContext().getResources().getDimension(R.dimen.bm);
                item.setLayoutParams(layoutParams);
            } else {
                Glide.with(getContext()).load(imgUrl).into(imgMask);
            }
        }
        mLayoutMore.setBackgroundResource(ThemeResources.getResId( mIsNightMode?0x100:0,5));
        updateTextColor((TextView) mLayoutMore.findViewById(R.id.tm), false);
        setNightImg((ImageView) mLayoutMore.findViewById(R.id.tn), mIsNightMode);
        mLayoutMore.setVisibility(View.VISIBLE);

        mLock.unlock();
    }

    /**
     * Picks the text colour from ThemeResources: the first argument is 0x100 in night mode and 0
     * by day, and the second is 1 for read and 0 for unread.
     */
    private void updateTextColor(TextView textTitl, boolean readed) {
        int daynight = 0;
        if(mIsNightMode){
            daynight = 0X100;
        }

        int isLook = 0;
        if(readed){
            isLook = 1;
        }

        textTitl.setTextColor(getContext().getResources().
                getColor(ThemeResources.getResId(daynight, isLook)));
    }

    /**
     * Does nothing when the module is unavailable. If news is available it schedules a request,
     * with a delay argument of 1 when EnvState asks for immediate requests and 2500 otherwise, and
     * shows the view when rows already exist. If not, it hides the view and cancels any pending
     * request. In both cases the visibility checker is told about the change.
     */
    public void HomePageShow(boolean show) {


    	if (!NewsController.isModuleAvailable(mContext)) {
    		return;
    	}

        mHomeShow = show;
        if (NewsController.isNewsAvailable()) {

            mSequenceAutoRequest.StartRequest(this, EnvState.isImmediateRequest() ? 1 : 2500);

            if (mNewsList.getChildCount() > 0) {
                setVisibility(View.VISIBLE);
            }
        } else {

            this.setVisibility(View.GONE);
            mSequenceAutoRequest.CancelPenddingRequest(this);
        }

        mVisibleTimeChecker.OnParentVisibleChange(show);
    }

    @Override
    public void OnParentScrollChanged() {

        // Visible-time tracking only runs while the home page is shown and this view is visible.
        if (mHomeShow && this.getVisibility() == View.VISIBLE) {
            mVisibleTimeChecker.OnScrollChange();
        }
    }

    @Override
    public void OnVisibleTimeChange(View view, int time) {

        if (time > 0 && mHomeShow) {

            checkNewsReveal();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Checks reveals on each draw, so rows that come on screen are counted without waiting for
        // a scroll event.
        if (mHomeShow) {
            checkNewsReveal();
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onClick(View v) {
        // The "more" row opens the full news list and saves when it was clicked; any other click
        // comes from a row's R.id.uh view, whose tag holds its NewsItem.
        if (v.getId() == R.id.re) {

            com.drarivik.browser.screen.BrowserActivity.getInstance().getMainController().openNewsList();
            SettingsModel.getInstance().setNewsMoreClickTime(System.currentTimeMillis());

        } else {
            NewsItem news = (NewsItem) v.getTag();
            news.setRead(true);
            MainController controller = com.drarivik.browser.screen.BrowserActivity.getInstance().getMainController();
            controller.getHomeNewsController().openNewsDetail(controller.getCurrentTab(), news);
            TextView textTitl = (TextView) v.findViewById(R.id.a3i);
            textTitl.setText(news.getTitle());

            updateTextColor(textTitl, true);

            boolean isNetAvailabel = NetworkUtils.isNetworkAvailable(KApplication.getInstance());

            HashMap<String, String> valueMap = new HashMap<>(2);
            valueMap.put("value", isNetAvailabel ? "0" : "1");
            valueMap.put("value2", EnvironmentInfo.getInfo());

            mSession.saveNews(news);
            mSession.removeNews(news.getId());
            // Recording the read state here keeps the read colour when the rows are rebuilt later.
            mReadedList.put(news.getId(), true);

        }
    }

    /**
     * Reads the item that updateNewsItems stored on the list tag, which is the last row built.
     */
    public void onDestroy() {
        NewsItem newsItem = (NewsItem) mNewsList.getTag();
        mSession.removeFavorite(newsItem);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initUI();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int newMeasureWidthSpec = widthMeasureSpec;
        // In landscape the width passed on is reduced to 70% with the same mode, so 1000 px
        // becomes 700 px; portrait passes the spec unchanged.
        if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            widthSize = (int) (widthSize * 0.7f);
            newMeasureWidthSpec = MeasureSpec.getMode(widthMeasureSpec) | widthSize;
            super.onMeasure(newMeasureWidthSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        mVisibleTimeChecker.OnSizeChanged();
    }

    /**
     * When rows exist, it compares titles at matching positions, but only while the new result has
     * a different count. If each compared title matches, it sets parse_count to 0 and keeps the
     * current rows. For example, with 4 rows shown and 10 new items, only indexes 0 to 3 are
     * compared. If the counts are equal, the loop stops at index 0 and the rows are replaced.
     * Otherwise the list is rebuilt from at most the first four items, each with its first image
     * if it has one.
     */
    protected void parserNewsList(NewsListResult result) {
        mLock.lock();
        List<NewsItem> newsList = result.getNewsList();
        parse_count = newsList.size();
        if(mUiDataList.size() > 0) {
            boolean newsSame = false;
            for(int index=0; index<parse_count;++index){
                
            	// Stops at the end of the shorter list, or at once when both lists have the same
            	// length.
            	if(index >= mUiDataList.size() || parse_count == mUiDataList.size()) {
            		break;
            	}

            	String titleBase = mUiDataList.get(index).mTitl;
                String titleNew = newsList.get(index).getTitle();
                if(titleBase!=null && titleNew!=null) {
                    newsSame =  titleBase.equals(titleNew) ? true : false;
                }

                if(!newsSame) {
                    break;
                }
            }

            if(newsSame) {
                parse_count = 0;
                mLock.unlock();
                return;
            }
        }

        // A result with no items leaves the old rows in place.
        if (parse_count > 0) {
            mUiDataList.clear();
        }

        for (int i = 0; i < parse_count; i++) {
            if (i >= sMaxItems) {//最多展示4条
                break;
            }
            String title = newsList.get(i).getTitle();
            String url = newsList.get(i).getUrl();
            NewsItem newsItem = newsList.get(i);
            String imageUrl = null;
            List<String> images = newsList.get(i).getImages();

            if (images != null && images.size() > 0) {
                imageUrl = images.get(0);
            }

            UiData data = new UiData(title, url, imageUrl, newsItem);
            mUiDataList.add(data);
        }
        mLock.unlock();
    }

    @Override
    public void cancel() {
    }

    @Override
    public void doRequest() {

    	if (!NewsController.isModuleAvailable(mContext)) {
    		return;
    	}

        try {
            getOnlineNewsData();
        } catch (Exception ex) {
            DebugLog.log("NewsContainer", ex.toString());
        }


    }

    @Override
    public long getDelay() {
        return sDelayDuration;
    }

    @Override
    public RunningType getType() {
        // Gives the auto-request sequence the Blocking running type.
        return RunningType.Blocking;
    }

    @Override
    public boolean isContinue() {
        return mCode < 0 ? false : true;
    }

    public void setAutoRequest(SequenceAutoRequest sequenceAutoRequest) {
        mSequenceAutoRequest = sequenceAutoRequest;
    }


    /**
     * Listens for night-mode changes only while attached. A change made while detached is applied
     * here by sending the flipped value through notify.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Night mode changes are followed while attached; one missed while detached is caught up.
        NotificationService.getInstance().addListener(NotificationService.TYPE_NIGHT_MODE, this);
        if (mIsNightMode != SettingsModel.getInstance().isNightMode()) {
            notify(NotificationService.TYPE_NIGHT_MODE, !mIsNightMode, null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        NotificationService.getInstance().removeListener(NotificationService.TYPE_NIGHT_MODE, this);
        super.onDetachedFromWindow();
    }

    @Override
    public void notify(int id, Object value, Object extra) {
        // Stores the new mode and rebuilds the rows, so titles, dividers, the "more" row and its
        // arrow use the matching colours.
        if (id == NotificationService.TYPE_NIGHT_MODE) {
            mIsNightMode = (Boolean) value;
            updateNewsItems();
        }
    }

    /**
     * Holds one row's title, link, first image URL and source item, copied out of the result by
     * parserNewsList.
     */
    class UiData {
        UiData(String titl, String url, String image, NewsItem news) {
            mTitl = titl;
            mUrl = url;
            mImage = image;
            mNews = news;
        }

        String  mUrl;
        String  mTitl;
        String  mImage;
        NewsItem mNews;
    }
}
