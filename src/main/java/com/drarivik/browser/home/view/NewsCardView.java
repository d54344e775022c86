/*
 * Shows a home-screen news card once two conditions hold: the view has finished its one-time
 * setup, and either news is unavailable or a feed response has arrived. init builds the
 * controllers and an InitTaskCounter, which listens on the event bus and passes the fetched items
 * to initUI when both conditions are met. initUI only reveals and fills the card when there is at
 * least one item. Clicks on the close and more areas hide the card or open news, and each click is
 * reported.
 */
package com.drarivik.browser.home.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.events.HomepageConfigLoadedEvent;
import com.drarivik.browser.events.ConfigEvent;
import com.drarivik.browser.home.view.pbnews.NewsCard;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.news.NewsEvents;
import com.drarivik.browser.pbnews.NewsController;
import com.drarivik.browser.pbnews.interfaces.INewsToken;
import com.drarivik.browser.report.ReportKeys;
import com.drarivik.browser.StatsReporter2;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.browser.view.InterceptLinearLayout;
import com.drarivik.pbnews.NewsItem;
import com.telbenex.cc.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 新闻Card
 */
public class NewsCardView extends InterceptLinearLayout implements View.OnClickListener {

    private boolean mInited = false;
    @Nullable
    private NewsCard mNewsCard;

    private MainController mController;
    private EventBus mEventBus;
    private NewsController mNewsController;
    private InitTaskCounter mLoadConfigTaskCounter;
    private FrameLayout mCloseLayout;
    private LinearLayout mMoreLayout;

    public NewsCardView(Context context) {
        super(context);
    }

    public NewsCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs once, guarded by mInited. It needs BrowserActivity.getInstance() to be non-null. This
     * view is registered on the controller's event bus while it is attached to a window.
     */
    private void init() {
        if (mInited) {
            return;
        }

        mController = BrowserActivity.getInstance().getMainController();
        mEventBus = mController.getEventBus();
        // The counter registers itself on the bus in its constructor, so it is already subscribed
        // when loadFirst starts the load.
        mLoadConfigTaskCounter = new InitTaskCounter(mEventBus);

        mNewsController = new NewsController(mController.getEventBus());
        // When news is available, a report goes out with 0 in the byte that the feed handler later
        // fills with the item count, and then the first load starts.
        if(mNewsController.isAvailable()){
            StatsReporter2.report((short) StatsReporter2.NEWS_CARD_REPORT_ID,(byte)0,StatsReporter2.NEWS_CARD_CATEGORY,(byte)0,StatsReporter2.NEWS_CARD_POSITION);
            mNewsController.loadFirst();
        }
        if (mNewsController.isAvailable()) {
            int i = 0;
            Iterator<INewsToken> iterator = mNewsController.getSelectedChannels().iterator();
            while (iterator.hasNext()) {
                INewsToken token = iterator.next();
                // One tag view is inflated per selected channel and styled by position; i counts
                // the channels, so only the first gets colour hv and bold type.
                View tagView = LayoutInflater.from(mController.getContext()).inflate(R.layout.gf, null, false);
                TextView tagTv = (TextView) ViewUtils.findView(tagView, R.id.a2p);
                tagTv.setText(token.getName());

                if (i == 0) {       //第一个标签加粗
                    tagTv.setTextColor(ContextCompat.getColor(mController.getContext(), R.color.hv));
                    tagTv.setTypeface(null, Typeface.BOLD);
                } else {
                    tagTv.setTextColor(ContextCompat.getColor(mController.getContext(), R.color.i1));
                }
                i++;
            }
        }

        mInited = true;
        // Runs only after mInited is set; if a feed response has already arrived, this call
        // reaches initUI at once.
        mLoadConfigTaskCounter.onLandingViewInited();
    }

    private void initUI(final List<NewsItem> newsItems) {
        // A null or empty list leaves the visibility unchanged and creates no NewsCard, so
        // mNewsCard stays null.
        if (newsItems != null && !newsItems.isEmpty()) {
            setVisibility(View.VISIBLE);

            mNewsCard = new NewsCard(mController);
            mNewsCard.init(this);
            mNewsCard.setData(newsItems);
        }
    }

    @Override
    public void onClick(View v) {
        byte key = 0;
        switch (v.getId()) {
            case R.id.wo:
                // Each step of the chain is checked before use; the news card setting is switched
                // off before the card is hidden.
                if (BrowserActivity.getInstance() != null
                        && BrowserActivity.getInstance().getMainController() != null
                        && BrowserActivity.getInstance().getMainController().getHomeView() != null) {
                    SettingsModel.getInstance().setNewsCardEnabled(false);
                    ((HomeView) BrowserActivity.getInstance().getMainController().getHomeView()).hideNewsCard();
                }
                ReportKeys.reportNews(2);
                key = ReportKeys.NEWS_CARD_CLOSE;
                break;
            case R.id.tp:
                BrowserActivity.getInstance().getMainController().getEventBus().post(new NewsEvents.ShowNewsEvent(null));
                ReportKeys.reportNews(6);
                key = ReportKeys.NEWS_CARD_MORE;
                break;
            default:
                break;

        }

        ReportKeys.report(ReportKeys.NEWS_CARD, key);
    }

    /**
     * Empty handler; EventBus 2 register throws for a class with no onEvent method, so this gives
     * the view one to subscribe with.
     */
    public void onEventMainThread(ConfigEvent event) {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // init runs here, so mEventBus is normally set by the time onAttachedToWindow checks it;
        // while it is null the view is simply not registered.
        init();
        mCloseLayout = (FrameLayout) findViewById(R.id.wo);
        mCloseLayout.setOnClickListener(this);
        mMoreLayout = (LinearLayout) findViewById(R.id.tp);
        mMoreLayout.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mEventBus != null) {
            mEventBus.register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mEventBus != null) {
            mEventBus.unregister(this);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Collects the readiness signals (landing view set up, feed response, homepage config). It
     * calls initUI once the first two are satisfied and then unsubscribes itself.
     */
    class InitTaskCounter {

        private final EventBus mEventBus;

        private boolean mLandingViewInited = false;
        private HomepageConfigLoadedEvent mHomepageConfigLoadedEvent;
        private NewsController.FeedResponseEvent mNewsFetchedEvent;

        public InitTaskCounter(EventBus bus) {
            mEventBus = bus;
            mEventBus.register(this);
        }

        private void checkReady() {
            boolean fetched = mNewsController.isAvailable();
            // fetched is true when news is unavailable or a response is stored. Example: available
            // with no event gives !(true && true) = false, so it waits; unavailable gives !(false
            // && …) = true, so it goes on with an empty list.
            fetched = !(fetched && (mNewsFetchedEvent == null));

            if (mLandingViewInited && fetched) {
                List<NewsItem> newsItems = mNewsFetchedEvent != null ?
                        mNewsFetchedEvent.getItems() : new ArrayList<>();
                initUI(newsItems);
                // After this, later events no longer reach the counter, so initUI runs only once.
                mEventBus.unregister(this);
            }
        }

        public void onEventMainThread(HomepageConfigLoadedEvent event) {
            mHomepageConfigLoadedEvent = event;
            checkReady();
        }

        public void onEventMainThread(NewsController.FeedResponseEvent event) {
            mNewsFetchedEvent = event;
            checkReady();

            // Runs after checkReady, even if checkReady has just unregistered, and reports only
            // when the landing view, the homepage config and the feed are all present.
            if (mLandingViewInited && mHomepageConfigLoadedEvent != null && mNewsFetchedEvent != null) {
                List<NewsItem> newsItems;
                if (mNewsFetchedEvent != null) {
                    newsItems = mNewsFetchedEvent.getItems();
                } else {
                    newsItems = new ArrayList<NewsItem>();
                }


                // presentType is the item count, or 0xff when the list is null or empty; 3 items
                // give a report byte of 3, while 0xff cast to byte arrives as -1.
                final int P = 0xff;
                int presentType = P;
                if (newsItems != null && !newsItems.isEmpty()) {
                    presentType = newsItems.size();
                }

                StatsReporter2.report((short) StatsReporter2.NEWS_CARD_REPORT_ID, (byte) presentType, StatsReporter2.NEWS_CARD_CATEGORY, (byte) 0, StatsReporter2.NEWS_CARD_POSITION);
            }
        }

        @UiThread
        public void onLandingViewInited() {
            if (!mLandingViewInited) {
                mLandingViewInited = true;
                checkReady();
            }
        }
    }


}
