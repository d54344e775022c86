/*
 * A home page view that builds its sections lazily from ViewStubs: the speed-dial grid, search
 * box, most-visited sites, trending searches, news, ad and a progress bar. It fills them from
 * HomeDataCache in setData and recolors them for night mode when NotificationService sends a
 * message on the secondary channel. EnterHomePage marks each entry and exit; on entry it arms
 * scroll reports and opens the top-site stream, and on exit it closes it. Scroll callbacks fire
 * one-shot analytics reports, gated by boolean flags that touches or entry arm and reporting
 * clears. setDelegate needs the grid controller that onFinishInflate creates, and it should come
 * before setData so the adapters built there get the delegate.
 */
package com.drarivik.browser.home.view;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.InflateException;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.cmcm.cmadsdk.ads.INativeAd;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.events.AdEventSubscriber;
import com.drarivik.browser.events.AdShowSubscriber;
import com.drarivik.browser.events.HomeMenuSubscriber;
import com.drarivik.browser.events.NativeAdHolder;
import com.drarivik.browser.events.ToggleEvent;
import com.drarivik.browser.events.ToggleEventSubscriber;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.ext.ExtLaunchGate;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.OnExtLaunchListener;
import com.drarivik.browser.ext.OnRequestLaunchListener;
import com.drarivik.browser.style.HomeViewStyle;
import com.drarivik.browser.home.HomeScreenShotLoadManager;
import com.drarivik.browser.home.HomeViewDelegate;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.home.view.adview.ADViewContainer;
import com.drarivik.browser.home.view.news.NewsContainer;
import com.drarivik.browser.home.view.news.NewsController;
import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.HostEntity;
import com.drarivik.browser.model.impl.HostRepository;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.AdReport;
import com.drarivik.browser.report.GridReport;
import com.drarivik.browser.report.HomepageReport;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.report.QrCodeReport;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.report.SearchReport;
import com.drarivik.browser.report.SpeedDialReport;
import com.drarivik.browser.report.SplashReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.KProgressBar;
import com.drarivik.browser.screen.controller.ChoiceSearchEngineController;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.HomeScreenConfig;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.utils.ViewUtils;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchesManager;
import com.drarivik.browser.view.AsyncColorImageView;
import com.drarivik.browser.view.InterceptLinearLayout;
import com.drarivik.browser.view.InterceptRelativeLayout;
import com.drarivik.browser.view.draggrid.DragGridView;
import com.drarivik.browser.view.draggrid.DragGridViewController;
import com.drarivik.browser.view.impl.AddressBar;
import com.drarivik.browser.view.impl.menu.KMenuPopWindow;
import com.drarivik.toolkit.ToolkitActivity;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;
import lib.ui.text.font.FontApplier;

import io.reactivex.Observer;
import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.chromium.base.ThreadUtils;

/**
 * Besides being the home view, it is the click handler for its search and menu buttons, the view
 * factory for the search hint switcher, the scroll-change listener of its scroll view, and a
 * NotificationService listener for night-mode changes.
 */
public class HomeView extends HomeViewBase implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, ViewSwitcher.ViewFactory,
        HomeViewScroll.OnScrollChangeListenet, NotificationService.Listener {
    public static final String TAG = "HomeView";

    /**
     * Handed to the grid controller in setDelegate, and to the top-site and most-visit adapters
     * when initMostVisitView creates them, so a later change does not reach adapters that already
     * exist.
     */
    private HomeViewDelegate mDelegate;
    private HomeViewScroll mHomeScroll;

    private RelativeLayout mHomeScrollContent;
    private InterceptRelativeLayout mHomeSearchView;
    private TextSwitcher mHomeSearchInput;

    private ImageView mHomeSearchArrowImageView;
    private RelativeLayout mLayoutSearchLogo;
    private AsyncColorImageView mHomeSearchLogo;
    private ImageButton mHomeSearchVoiceBtn;
    private TextView mHomeSearchQRCodeBtn;
    private ADViewContainer mADViewContainer;
    private InterceptLinearLayout mMostVisitLinearLayout;
    private MostVisitDataAdapter mMostVisitAdapter;
    private TextView mMostViewEmptyHint;
    private TextView mMostVisitTitleDeleteIcon;
    private HomeViewMenu mClearMostVisitMenu;
    private InterceptLinearLayout mHomeModuleManager;
    private TextView mHomePageSelectText;
    private ImageView mHomePageManagerIcon;
    private DragGridView mDragGridView;
    private TextView mSpeedDialEditIcon;
    private DragGridViewController mDragGridViewController;
    /**
     * When true, onInterceptTouchEvent takes every touch from the children; nothing in this class
     * sets it to true.
     */
    private boolean mIsExcutingCommand = false;
    /**
     * Set through setInterceptTouchEvent; while true, this view intercepts all touch events.
     */
    private boolean mInterceptTouchEvent = false;
    private INativeAd mCurrentShowAd;
    /**
     * Shared with the news container; EnterHomePage calls startWaitingTasks(!show), so leaving the
     * home page passes true and entering passes false.
     */
    private SequenceAutoRequest mSequenceAutoRequest;
    /**
     * Set by setMutiWinAniState; while true, touches are intercepted so children ignore them
     * during the animation.
     */
    private boolean mIsMutiWinAnimating = false;
    private HomeViewBase.OnHomeDataLoadedListener mOnDataLoadedListener;
    /**
     * The last value EnterHomePage accepted, used to tell a real enter or leave from a repeated
     * call.
     */
    private boolean mIsInHomePage;
    private boolean mIsNightMode;
    private KProgressBar mProgressBar;
    /**
     * Set by PrepareForHomeViewGridEditMode; getScreenshotWithoutScroll returns null while it is
     * true.
     */
    private boolean mIsGridEditStatus = false;
    private LinearLayout mHomeSearchInputView;
    private View mDividingLine;

    public static final int OVERSCROLL_DP = 40;
    private static final int DURATION = 200;
    /**
     * Set on each entry to the home page; leaving subtracts it from the current time to get the
     * stay duration.
     */
    private long mTimeWhenEnterHomePage = 0;

    private OnMoveScrollStateListener mOnMoveScrollStateListener;
    /**
     * These four flags are one-shot report triggers: a touch, a move or an entry sets one to true,
     * and the first matching scroll sends its report and sets it back to false.
     */
    private boolean isReportUpScroll = false;
    private boolean isReportUpToBottom = false;
    private boolean isReportDownScroll = false;
    private Bitmap mGeneralSearchBitmap;

    private SearchHotSpotsView mHomeSearchBuzzLayout;
    private NewsContainer mNewsContainer;
    private TextView mSearchBuzzTitle;
    private View mSearchBuzzLeftImage;
    private TextView mSearchBuzzRightText;
    /**
     * False until the trending block has once been found already visible on an enter, so that
     * first time skips updateUI.
     */
    private boolean mFirstUpdateSearchBuzz = false;

    private TextView mSpeedDialTitle;
    /**
     * Counts entries to the home page; initADView inflates the ad container without forcing only
     * when this is above 1, so the first entry gets no ad.
     */
    private int mEnterHomepageTimes = 0;
    private RecyclerView mTopSiteView;
    private TopSiteAdapter mTopSiteAdapter;
    /**
     * Pointers in the current gesture, as counted by onInterceptTouchEvent.
     */
    private int mPoint = 0;
    private boolean isReportDownToTop = false;
    /**
     * The live top-site subscription, or null when there is none; subscribeTopSite and
     * unsubscribeTopSites use null as the test.
     */
    private Disposable mTopSiteDisposable;


    private HomeViewMenu mSeedDialMenu;

    /**
     * The listener is called at the end of every setData, even when the data is null.
     */
    @Override
    public void setDataLoadedListener(HomeViewBase.OnHomeDataLoadedListener listener) {
        mOnDataLoadedListener = listener;
    }

    /**
     * NotificationService delivers night-mode changes to notify(). The report subject is created
     * here, so reportSpeedDialShow works before any section exists.
     */
    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        NotificationService.getInstance().addListener(
                NotificationService.CHANNEL_SECONDARY, this);
        mIsNightMode = SettingsModel.getInstance().isNightMode();
        initReportSubject();
    }

    /**
     * Registers the event-bus subscribers only if the activity, its controller and the bus all
     * exist at this point; if any is missing, none is registered and nothing here tries again.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (BrowserActivity.getInstance() != null &&
                BrowserActivity.getInstance().getController() != null &&
                BrowserActivity.getInstance().getController().getEventBus() != null) {

            ToggleEventSubscriber toggle = new ToggleEventSubscriber(this);
            BrowserActivity.getInstance().getController().getEventBus().register(toggle);

            AdShowSubscriber adShow = new AdShowSubscriber(this);
            BrowserActivity.getInstance().getController().getEventBus().register(adShow);

            AdEventSubscriber adEvent = new AdEventSubscriber(this);
            BrowserActivity.getInstance().getController().getEventBus().register(adEvent);

            BrowserActivity.getInstance().getController().getEventBus().register(new HomeMenuSubscriber(this));
        }

        mHomeScroll = (HomeViewScroll) findViewById(R.id.ml);

        mHomeScrollContent = (RelativeLayout) findViewById(R.id.m1);

        mContainer = (FrameLayout) findViewById(R.id.hi);
        mInfoBarContainer = (FrameLayout) findViewById(R.id.o1);

        // The speed-dial grid goes into stub mn under the new section order and into mm otherwise.
        // initMostVisitView picks the other stub, so the two sections swap places when the order
        // changes.
        int stubId = HomeScreenConfig.INSTANCE.getNewHomeScreenSectionOrder() ?
                R.id.mn : R.id.mm;
        ViewStub stub = (ViewStub) findViewById(stubId);
        // The layout must be set before inflate; the returned view replaces the stub, so later
        // lookups go through v.
        stub.setLayoutResource(R.layout.gu);
        View v = stub.inflate();

        mDragGridView = (DragGridView) v.findViewById(R.id.lc);
        mSpeedDialEditIcon = (TextView) v.findViewById(R.id.y2);
        mSpeedDialEditIcon.setOnClickListener(this);
        mSpeedDialTitle = (TextView)v.findViewById(R.id.zz);
        FontApplier.applyFont(getContext(), (TextView) v.findViewById(R.id.zz));
        mDragGridViewController = new DragGridViewController(getContext(), mDragGridView);

        mHomeScroll.setOnScrollInterceptListener(new MyOnScrollInterceptListener());
        mHomeScroll.setOnFlyingFinishedListener(new MyOnScrollFlyingFinishedListener());
        mHomeScroll.setOnScrollChangeListenet(this);
        mSequenceAutoRequest = new SequenceAutoRequest();

        mHomeModuleManager = (InterceptLinearLayout) findViewById(R.id.lz);
        mHomePageSelectText = (TextView) mHomeModuleManager.findViewById(R.id.mo);
        FontApplier.applyFont(getContext(), mHomePageSelectText);
        mHomePageManagerIcon = (ImageView) mHomeModuleManager.findViewById(R.id.m0);
        // getContext() must be an Activity here, or the cast throws; request code 21 identifies
        // the result.
        mHomeModuleManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = (Activity) getContext();
                ToolkitActivity.launchForResult(activity,
                        21, R.layout.gh);
                HomepageReport.reportHomepage((byte) 80);
                HomepageReport2.report(HomepageReport2.ACTION_8, HomepageReport2.ACTION_81);
            }
        });

        // This listener removes itself on the first layout and does nothing else;
        // removeOnGlobalLayoutListener exists from API 16, and older releases use the deprecated
        // name.
        mHomeScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= 16) {
                    mHomeScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mHomeScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
    }


    /**
     * The scroll content gets a minimum height equal to the height offered to this view, so short
     * content still fills the viewport. For example, a 1800 px spec gives a minimum of 1800 px. It
     * has to be set before super.onMeasure so this pass sees it.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = findViewById(R.id.m1);
        content.setMinimumHeight(MeasureSpec.getSize(heightMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The layout transition is installed only while on the home page; the background and section
     * colors are reapplied after every size change.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mIsInHomePage)
            InitLayoutAnimation();

        setNightModeBg(SettingsModel.getInstance().isNightMode());
    }

    /**
     * mDragGridViewController is created in onFinishInflate, so calling this before inflation
     * throws a NullPointerException.
     */
    @Override
    public void setDelegate(HomeViewDelegate delegate) {
        mDelegate = delegate;
        mDragGridViewController.setHomeViewDelegate(mDelegate);
    }

    /**
     * Runs once: after a successful inflate mHomeSearchView is non-null and later calls do
     * nothing. With no current search engine, or when the inflate fails, it returns early with the
     * field still null, so the next setData tries again.
     */
    private void initSearchArea() {
        if (mHomeSearchView == null) {
            if (SettingsModel.getInstance().getCurrentSearchEngine() == null) {
                return;
            }
            ViewStub stub = (ViewStub) findViewById(R.id.mf);
            try {
                mHomeSearchView = (InterceptRelativeLayout) stub.inflate();
            } catch (InflateException e) {
                return;
            }
            mLayoutSearchLogo = (RelativeLayout) mHomeSearchView
                    .findViewById(R.id.pm);
            mLayoutSearchLogo.setVisibility(View.VISIBLE);
            mLayoutSearchLogo.setOnClickListener(this);

            mHomeSearchInput = (TextSwitcher) mHomeSearchView
                    .findViewById(R.id.mb);
            mHomeSearchInput.setVisibility(View.VISIBLE);
            // The factory must be set before setText; TextSwitcher builds its two child TextViews
            // through makeView.
            mHomeSearchInput.setFactory(this);
            // The platform fade animations cross-fade the old and new hint text when the switcher
            // text changes.
            Animation in = AnimationUtils.loadAnimation(getContext(),
                    android.R.anim.fade_in);
            Animation out = AnimationUtils.loadAnimation(getContext(),
                    android.R.anim.fade_out);
            mHomeSearchInput.setInAnimation(in);
            mHomeSearchInput.setOutAnimation(out);
            mHomeSearchInput.setText(getResources()
                    .getString(R.string.mq));
            mHomeSearchVoiceBtn = (ImageButton) mHomeSearchView
                    .findViewById(R.id.mg);
            mHomeSearchVoiceBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.uw).setOnClickListener(this);
            mHomeSearchQRCodeBtn = (TextView) mHomeSearchView
                    .findViewById(R.id.me);
            // The QR button is shown only when the QR code extension is installed, and showing it
            // sends a report.
            if (ExtManager.getInstance().isExtendAppInstalled(
                    "cmbrowser.ext.qrcode")) {
                mHomeSearchQRCodeBtn.setVisibility(View.VISIBLE);
                new QrCodeReport(1, 1, 0, 0, "").report();
            } else {
                mHomeSearchQRCodeBtn.setVisibility(View.GONE);
            }

            mHomeSearchVoiceBtn.setVisibility(View.GONE);
            mHomeSearchLogo = (AsyncColorImageView) mHomeSearchView
                    .findViewById(R.id.md);
            mHomeSearchLogo.setVisibility(View.VISIBLE);
            mHomeSearchArrowImageView = (ImageView) mHomeSearchView
                    .findViewById(R.id.m_);
            mHomeSearchArrowImageView.setVisibility(View.VISIBLE);
            // Called only after mLayoutSearchLogo and mHomeSearchLogo are assigned, because
            // updateHomeSearchLogo needs them to show the logo.
            updateSearchEnginLogo(true);
            mHomeSearchView.setVisibility(View.VISIBLE);
            mHomeSearchInput.setOnClickListener(this);

            mHomeSearchVoiceBtn.setOnClickListener(this);
            mHomeSearchQRCodeBtn.setOnClickListener(this);
            mHomeSearchInputView = (LinearLayout) mHomeSearchView
                    .findViewById(R.id.mc);
            mHomeSearchInputView.setVisibility(View.VISIBLE);
            mDividingLine = mHomeSearchView.findViewById(R.id.iy);
        }
    }

    /**
     * Inflates the most-visited section once, into the stub the speed-dial grid did not take. If
     * the inflate throws, the fields stay null and setMostVisitData skips the adapter. On success
     * it applies the colors and starts the top-site subscription.
     */
    private void initMostVisitView() {
        if (mMostVisitLinearLayout == null) {
            int stubId = HomeScreenConfig.INSTANCE.getNewHomeScreenSectionOrder() ?
                    R.id.mm : R.id.mn;
            ViewStub stub = (ViewStub) findViewById(stubId);
            stub.setLayoutResource(R.layout.dq);

            try {
                mMostVisitLinearLayout = (InterceptLinearLayout) stub.inflate();
            } catch (InflateException e) {
                return;
            }

            LinearLayout mostVisitLL = (LinearLayout) mMostVisitLinearLayout .findViewById(R.id.rt);
            TextView mostVisitTitle = (TextView)mMostVisitLinearLayout.findViewById(R.id.zz);
            FontApplier.applyFont(getContext(), mostVisitTitle);
            mostVisitTitle.setText(R.string.no);
            mTopSiteView = (RecyclerView)mMostVisitLinearLayout.findViewById(R.id.rs);
            mMostViewEmptyHint = (TextView) mMostVisitLinearLayout.findViewById(R.id.rr);

            // Spacing is 10 dp converted to pixels, and the grid layout manager uses 5 columns.
            mTopSiteView.addItemDecoration(new GridSpacingItemDecoration(5, ScreenUtils2.dpToPx(10.0F), false,0));
            mTopSiteAdapter = new TopSiteAdapter(mDelegate);
            mTopSiteView.setLayoutManager(new GridLayoutManager(getContext(),5));
            mTopSiteView.setAdapter(mTopSiteAdapter);

            mMostVisitTitleDeleteIcon = (TextView) mMostVisitLinearLayout
                    .findViewById(R.id.ru);
            mMostVisitTitleDeleteIcon.setOnClickListener(this);
            // Holds the most-visited history items; mostVisitLL is the layout it is built on, and
            // it receives the same delegate as the top-site adapter.
            mMostVisitAdapter = new MostVisitDataAdapter(getContext(),
                    mostVisitLL, null);
            mMostVisitAdapter.setHomeViewDelegate(mDelegate);
            setNightModeBg(mIsNightMode);
            subscribeTopSite();

        }
    }

    /**
     * Keeps at most one subscription, with mTopSiteDisposable as the guard. The hosts are read on
     * the io scheduler and delivered on the main thread because the adapter updates views. If
     * observeHosts returns null, nothing subscribes and the next call tries again. Host lists that
     * arrive before the adapter exists are dropped.
     */
    private void subscribeTopSite() {
        if(mTopSiteDisposable == null) {
            Flowable<List<HostEntity>> hosts = HostRepository.INSTANCE.observeHosts();
            if (hosts != null) {
                mTopSiteDisposable = hosts
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<List<HostEntity>>() {
                        @Override
                        public void accept(List<HostEntity> hostEntities) {
                            if(mTopSiteAdapter != null) {
                                mTopSiteAdapter.setHost(hostEntities);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {

                        }
                    });
                }
        }
    }

    /**
     * Nulling the field lets subscribeTopSite subscribe again on the next entry, so top sites
     * update only while the home page is shown.
     */
    private void unsubscribeTopSites() {
        if(mTopSiteDisposable != null) {
            mTopSiteDisposable.dispose();
            mTopSiteDisposable = null;
        }
    }


    /**
     * A night flag of 256 or 0 is passed with a style slot number to HomeViewStyle.getResource to
     * pick a color or drawable. Nothing runs until the trending layout is inflated, and that
     * includes the speed-dial edit icon drawable at the end.
     */
    private void setHomeSearchBuzzNighMode(boolean isNightMode) {
        int nightMode = isNightMode ? 256 : 0;
        Context context = getContext();
        final Resources res = context.getResources();

        if (mHomeSearchBuzzLayout != null) {
            if (mSearchBuzzTitle != null) {
                int color = res.getColor(HomeViewStyle.getResource(
                        nightMode, 27));
                mSearchBuzzTitle.setTextColor(color);
            }

            if (mSearchBuzzLeftImage != null) {
                GradientDrawable background = (GradientDrawable) mSearchBuzzLeftImage.getBackground();
                background.setColor(res.getColor(HomeViewStyle.getResource(
                        nightMode, 9)));
            }

            if (mSearchBuzzRightText != null) {
                int color = res.getColor(HomeViewStyle.getResource(
                        nightMode, 28));
                mSearchBuzzRightText.setTextColor(color);
            }

            if(mSearchBuzzRightText != null) {
                ViewUtils.setRightDrawable(mSearchBuzzRightText, ContextCompat.getDrawable(getContext(),
                        HomeViewStyle.getResource(
                        nightMode, 33)));
            }

            if(mSpeedDialEditIcon != null) {
                ViewUtils.setRightDrawable(mSpeedDialEditIcon, ContextCompat.getDrawable(getContext(),
                        HomeViewStyle.getResource(
                                nightMode, 33)));
            }
        }
    }
    /**
     * Does nothing when the feature is disabled by config. It inflates once, and shows the block
     * only if the user setting is on and the view reports it has something to show.
     */
    private void initHomeSearchBuzzView() {
        if (BrowserConfig.isHomeSearchBuzzEnabled()) {
            if (mHomeSearchBuzzLayout == null) {
                ViewStub stub = (ViewStub) findViewById(R.id.wd);
                mHomeSearchBuzzLayout = (SearchHotSpotsView) stub.inflate();
                mHomeSearchBuzzLayout.setShowType(SearchHotSpotsView.TYPE_HOME_PAGE);
                mSearchBuzzTitle = (TextView) mHomeSearchBuzzLayout
                        .findViewById(R.id.zz);
                FontApplier.applyFont(getContext(), mSearchBuzzTitle);
                mSearchBuzzLeftImage = mHomeSearchBuzzLayout.findViewById(R.id.zu);
                mSearchBuzzRightText = (TextView) mHomeSearchBuzzLayout
                        .findViewById(R.id.zy);
                setHomeSearchBuzzNighMode(SettingsModel.getInstance().isNightMode());
                int visible = (SettingsModel.getInstance().isHomeSearchBuzzEnable() && mHomeSearchBuzzLayout.needShowHomeSearchBuzz())?
                        View.VISIBLE : View.GONE;
                mHomeSearchBuzzLayout.setVisibility(visible);
            }
        }
    }

    /**
     * Order matters: the search area first, then grid shortcuts, most-visited cards and the
     * trending block. The colors are reapplied at the end so the views created in those steps get
     * the current theme.
     */
    @Override
    public void setData(HomeDataCache data) {
        initSearchArea();
        if (data != null) {
            if (mDragGridViewController != null) {
                mDragGridViewController.setData(data.getShortcuts());
            }
            setMostVisitData(data.getCards());
            initHomeSearchBuzzView();
            // In landscape, most-visited, the ad and trending each get full width with 20 dp side
            // margins, centered. onConfigurationChanged applies the same values when the
            // orientation changes.
            if (mMostVisitLinearLayout != null && getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = ScreenUtils2.dpToPx(20.0F);
                params.rightMargin = ScreenUtils2.dpToPx(20.0F);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                mMostVisitLinearLayout.setLayoutParams(params);
                if(mADViewContainer != null) {
                    mADViewContainer.setLayoutParams(params);
                }

                if (mHomeSearchBuzzLayout != null) {
                    mHomeSearchBuzzLayout.setLayoutParams(params);
                }
            }

        }
        if (mOnDataLoadedListener != null)
            mOnDataLoadedListener.onHomeDataLoaded();

        // The module manager section is shown on every setData, whether or not data arrived.
        mHomeModuleManager.setVisibility(VISIBLE);
        setNightModeBg(SettingsModel.getInstance().isNightMode());
    }

    @Override
    public void onHistoryUpdated(Vector<HistoryItem> vector) {
        setMostVisitData(vector);
    }

    /**
     * Builds the most-visited section first if needed. A null or empty vector shows the empty
     * hint, but the vector is still handed to the adapter so the list is redrawn empty.
     */
    private void setMostVisitData(Vector<HistoryItem> vector) {
        initMostVisitView();
        if (mMostVisitAdapter != null) {
            if (vector == null || vector.size() == 0) {
                showMostVisitEmptyHint(true);
                mMostVisitAdapter.setData(vector);
                mMostVisitAdapter.notifyDataSetChanged();
            } else {
                showMostVisitEmptyHint(false);
                mMostVisitAdapter.setData(vector);
                mMostVisitAdapter.notifyDataSetChanged();
            }
        }

        // After the list height changes, trending may have moved into or out of view, so its
        // visibility report is checked again.
        if (mHomeSearchBuzzLayout != null) {
            mHomeSearchBuzzLayout.checkToReportHomePageHotWordsVisibleToUser();
        }
    }

    /**
     * Needs initMostVisitView to have succeeded, since mMostViewEmptyHint is dereferenced
     * directly.
     */
    private void showMostVisitEmptyHint(boolean show) {
        mMostViewEmptyHint.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the scroll offset is saved; restoreState accepts nothing but this State.
     */
    @Override
    public Object saveState() {
        State savedState = new State();
        // Only the vertical offset is kept; the horizontal scroll is not part of the saved state.
        savedState.scrollY = mHomeScroll.getScrollY();

        return savedState;
    }

    /**
     * Disarms the scroll reports before scrolling, so restoring a position does not count as a
     * user scroll. Null scrolls to the top; any object not made by saveState throws
     * IllegalArgumentException.
     */
    @Override
    public void restoreState(Object state) {
        resetReportState();

        if (state == null) {
            mHomeScroll.scrollTo(0, 0);
        } else {
            if (!(state instanceof State)) {
                throw new IllegalArgumentException(
                        "state must be from saveState()");
            }
            State savedState = (State) state;

            mHomeScroll.scrollTo(0, savedState.scrollY);
        }
    }

    /**
     * Disarms all four scroll reports; a new touch or a new entry to the home page arms them
     * again.
     */
    private void resetReportState() {
        isReportUpScroll = false;
        isReportDownScroll = false;
        isReportDownToTop = false;
        isReportUpToBottom = false;
    }

    @Override
    public void onGlobalLayout() {

    }

    /**
     * Works only on vertical changes. Each armed flag sends its report once, then the section
     * visibility check and the child notifications run.
     */
    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (t != oldt) {
            if(mHomeScroll != null && mHomeScroll.getScrollY() == 0 && isReportDownToTop) {
                isReportDownToTop = false;
                HomepageReport2.report(HomepageReport2.ACTION_1, HomepageReport2.ACTION_11);
            }
            // At the bottom when the content height fits in the viewport height plus scrollY. For
            // example, content 3000, height 1800, scrollY 1200 gives 3000 <= 3000, so the report
            // is sent.
            if (mHomeScrollContent.getMeasuredHeight() <= mHomeScroll.getHeight() + mHomeScroll.getScrollY() && isReportUpToBottom) {
                isReportUpToBottom = false;
                HomepageReport2.report(HomepageReport2.ACTION_1, HomepageReport2.ACTION_13);
            }
            // A growing scrollY (t > oldt) sends the up-scroll report and a shrinking one sends
            // the down-scroll report; both are armed only on entry to the home page.
            if (t - oldt > 0 && isReportUpScroll) {
                isReportUpScroll = false;
                HomepageReport2.report(HomepageReport2.ACTION_1, HomepageReport2.ACTION_14);
            }
            if (t - oldt < 0 && isReportDownScroll) {
                isReportDownScroll = false;
                HomepageReport2.report(HomepageReport2.ACTION_1, HomepageReport2.ACTION_12);
            }

            handleScrollChange(l, t, oldl, oldt);
            NotifyChildScrollChanged();
        }

    }

    /**
     * The offsets are not used; it rechecks which sections have come into view, ad included.
     */
    private void handleScrollChange(int l, int t, int oldl, int oldt) {
        if(mHomeScroll != null) {
            updateElementShowStatus(true);
        }
    }

    /**
     * A down event arms the top and bottom reports and starts the pointer count at 1.
     * ACTION_POINTER_2_DOWN carries the second pointer's index bits, so only that pointer matches
     * and mPoint reaches at most 2 in this switch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isReportUpToBottom = true;
                isReportDownToTop = true;
                mPoint = 1;
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                mPoint++;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // a multi-touch gesture in grid edit mode is kept by this view
                if (mPoint >= 2 && isGridEditStatus()) {
                    return true;
                }
                // When the multi-touch case returns early, mPoint is not cleared here; the next
                // down event resets it.
                mPoint = 0;
                break;
        }
        // While a multi-window animation runs, an intercept is requested or a command is running,
        // every event is taken from the children; otherwise the usual ViewGroup logic decides.
        return mIsMutiWinAnimating || mInterceptTouchEvent
                || mIsExcutingCommand ? true : super.onInterceptTouchEvent(ev);
    }

    @Override
    public void setInterceptTouchEvent(boolean intercept) {
        mInterceptTouchEvent = intercept;
    }

    /**
     * Each case matches a view this class gave its click listener: the engine logo, the search
     * hint, voice, the two QR buttons, the most-visited delete icon and the speed-dial edit icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pm:
                ChoiceSearchEngineController.showSearchEngineMenu(
                        getContext(), mListener, mLayoutSearchLogo, 0, -10,
                        false, false,
                        (byte) 1);
                HomepageReport.reportHomepage((byte) 14);
                HomepageReport2.report(HomepageReport2.ACTION_2, HomepageReport2.ACTION_21);
                break;
            case R.id.mb:
                enterSearchInput();
                HomepageReport.reportHomepage((byte) 15);
                HomepageReport2.report(HomepageReport2.ACTION_2, HomepageReport2.ACTION_22);
                break;
            case R.id.mg:
                BrowserActivity.getInstance().getController().startVoiceSearch();
                HomepageReport.reportHomepage((byte) 16);
                HomepageReport2.report(HomepageReport2.ACTION_2, HomepageReport2.ACTION_23);
                break;
            case R.id.me:
            case R.id.uw:
                handleQRCodeClickEvent();
                break;
            case R.id.ru:
                // The menu is built on the first click and reused; its single item opens the clear
                // confirmation.
                if (mClearMostVisitMenu == null) {
                    mClearMostVisitMenu = new HomeViewMenu(getContext())
                            .addItem(R.string.qn, 0, new HomeViewMenu.OnMenuItemClick() {
                                @Override
                                public void onClick(int i) {
                                    showClearMostVisitDialog();
                                }
                            });
                }
                mClearMostVisitMenu.showMenu(v);
                break;
            case R.id.y2:
                // Built once; the label is the upper-cased edit string, and choosing it starts
                // dragging, which puts the grid into edit mode.
                if(mSeedDialMenu == null){
                    Context c = getContext();
                    String editStr = c.getString(R.string.bp).toUpperCase();
                    mSeedDialMenu = new HomeViewMenu(c).addItem(editStr, 0, new HomeViewMenu.OnMenuItemClick() {
                        @Override
                        public void onClick(int i) {
                            mDragGridView.startDrag();
                        }
                    });
                }
                mSeedDialMenu.showMenu(v);
                break;
        }
    }

    /**
     * In the confirmation dialog, button 0 clears every most-visited entry and shows the empty
     * hint, button 1 only sends a report, and any other index does nothing.
     */
    private void showClearMostVisitDialog() {
        HomepageReport2.report(HomepageReport2.ACTION_4, HomepageReport2.ACTION_43);
        HomepageReport2.report(HomepageReport2.ACTION_4, HomepageReport2.ACTION_47);
        SmartDialog smartDialog = new SmartDialog(getContext());
        String[] okRes = {
                getResources().getString(R.string.d1),
                getResources().getString(R.string.d0)
        };
        smartDialog.setupDialogNoSubtitle(1, getResources().getString(
                        R.string.d2),
                new String[] {}, okRes);
        smartDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
            @Override
            public void onDialogClosed(int which, boolean[] checkboxChecked) {
                if (0 == which) {
                    showMostVisitEmptyHint(true);
                    mMostVisitAdapter.clearAllMostVisit();
                    HomepageReport2.report(HomepageReport2.ACTION_4, HomepageReport2.ACTION_44);
                } else {
                    if (1 == which) {
                        HomepageReport2.report(HomepageReport2.ACTION_4, HomepageReport2.ACTION_45);
                    }
                }
            }
        });
        smartDialog.showSafely();
        HomepageReport.reportHomepage((byte) 70);
    }

    /**
     * The extension is looked up and launched only after the permission gate calls allow; deny
     * does nothing. The launch report is sent right after the request, whatever status comes back
     * later; status -1 sends a separate failure report.
     */
    private void handleQRCodeClickEvent() {
        Activity activity = (Activity) getContext();
        ExtLaunchGate.launchWithPermission(activity,
                "cmbrowser.ext.qrcode", new OnExtLaunchListener() {

            @Override
            public void allow() {
                ICMBExtension ext = ExtManager.getInstance()
                        .getExtensionByPackage(
                                "cmbrowser.ext.qrcode");
                ExtManager.getInstance().launchExtension(
                        KApplication.getInstance(), 1, null, ext,
                        new OnRequestLaunchListener() {
                            @Override
                            public void onRequestLaunched(int status,
                                                          IRequest request) {
                                BrowserLog.error("HomeView", "Error status: " + status);
                                if (status == -1) {
                                    new QrCodeReport(2, 1, 99, 0, "")
                                            .report();
                                }
                            }
                        });
                new QrCodeReport(2, 1, 11, 0, "").report();
            }

            @Override
            public void deny() {
            }
        });
    }

    /**
     * Without a grid controller, before inflation, the intent is ignored.
     */
    @Override
    public void addQuickSite(Intent intent) {
        if (mDragGridViewController != null) {
            mDragGridViewController.handleAddIntent(intent);
        }
    }

    /**
     * Any engine change refreshes the logo; the controller name and type are not used.
     */
    private ChoiceSearchEngineController.SearchEngineChangeListener mListener = new ChoiceSearchEngineController.SearchEngineChangeListener() {
        @Override
        public void onChange(String controllerName, int type) {
            updateSearchEnginLogo(true);
        }
    };

    /**
     * The argument is not used; with no current engine the logo stays as it is.
     */
    @Override
    public void updateSearchEnginLogo(boolean hasEngineSelected) {
        SearchEngine currentSearchEngine = SettingsModel.getInstance().getCurrentSearchEngine();
        if (null != currentSearchEngine) {
            updateHomeSearchLogo(currentSearchEngine);
        }
    }

    @Override
    public void setMutiWinAniState(boolean state) {
        mIsMutiWinAnimating = state;
    }

    public OnMoveScrollStateListener getOnMoveScrollStateListener() {
        return mOnMoveScrollStateListener;
    }

    public void setOnMoveScrollStateListener(OnMoveScrollStateListener onMoveScrollStateListener) {
        this.mOnMoveScrollStateListener = onMoveScrollStateListener;
    }

    public interface OnMoveScrollStateListener {
        void onMoveOrScrollEnd();
    }

    /**
     * Draws the scroll view into a white RGB_565 bitmap with four sections hidden: the ad,
     * most-visited, module manager and search hint. It returns null in grid edit mode, before
     * layout, or on OutOfMemoryError. In full screen the status bar height is added: a 1080x1920
     * view with a 72 px status bar gives a 1080x1992 bitmap.
     */
    @Override
    public Bitmap getScreenshotWithoutScroll() {
        if (mIsGridEditStatus) {
            return null;
        }
        Bitmap bitmap = null;
        if (getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }
        try {
            int bitmapHeight = getHeight();
            if (SettingsModel.getInstance().isFullScreen()) {
                int statusBarHeight = BrowserUtils.getStatusBarHeight(BrowserActivity.getInstance());
                if(statusBarHeight >= 0) {
                    bitmapHeight += statusBarHeight;
                    BrowserLog.info("HomeView","HomeView Add statusBar height:"+bitmapHeight);
                }
            }

            bitmap = Bitmap.createBitmap(getWidth(), bitmapHeight,
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            ViewGroup gridLayout = (ViewGroup) mHomeScroll.findViewById(R.id.mj);

            // The transition is removed while sections are hidden and shown so those changes lay
            // out at once, with no animation in the picture. It is put back at the end.
            LayoutTransition layoutTransition = gridLayout.getLayoutTransition();
            gridLayout.setLayoutTransition(null);

            // views hidden while drawing the snapshot, with whether they were visible
            Pair<View, Boolean>[] pairs = new Pair[4];
            pairs[0] = new Pair<View, Boolean>(mADViewContainer,
                    mADViewContainer != null
                            && mADViewContainer.getVisibility() == View.VISIBLE);
            pairs[1] = new Pair<View, Boolean>(mMostVisitLinearLayout,
                    mMostVisitLinearLayout != null
                            && mMostVisitLinearLayout.getVisibility() == View.VISIBLE);
            pairs[2] = new Pair<View, Boolean>(mHomeModuleManager,
                    mHomeModuleManager != null
                            && mHomeModuleManager.getVisibility() == View.VISIBLE);
            pairs[3] = new Pair<View, Boolean>(mHomeSearchInput,
                    mHomeSearchInput != null
                            && mHomeSearchInput.getVisibility() == View.VISIBLE);

            // Saved because hiding sections shortens the content and can clamp the offset; it is
            // put back after the sections are restored.
            int scrollY = mHomeScroll.getScrollY();

            boolean needForceDrawing = false;
            for (Pair<View, Boolean> pair : pairs) {
                if (pair.second) {
                    pair.first.setVisibility(GONE);
                    needForceDrawing = true;
                }
            }

            if (needForceDrawing) {
                // The forced relayout changes the content, so the armed scroll reports are cleared
                // first; they stay off until a touch or entry arms them again.
                resetReportState();
                // The scroll view is measured at exactly the view width and bitmap height, then
                // laid out at its current bounds so the hidden sections leave no gaps before
                // drawing.
                measureChildWithMargins(
                        mHomeScroll,
                        MeasureSpec.makeMeasureSpec(getWidth(),
                                MeasureSpec.EXACTLY),
                        0,
                        MeasureSpec.makeMeasureSpec(bitmapHeight, MeasureSpec.EXACTLY),
                        0);

                mHomeScroll.layout(mHomeScroll.getLeft(), mHomeScroll.getTop(),
                        mHomeScroll.getRight(), mHomeScroll.getBottom());
                mHomeScroll.draw(canvas);
            } else {
                mHomeScroll.draw(canvas);
            }

            // Only views that were visible are shown again, followed by the same measure and
            // layout and the saved scroll offset.
            if (needForceDrawing) {
                for (Pair<View, Boolean> pair : pairs) {
                    if (pair.second) {
                        pair.first.setVisibility(VISIBLE);
                    }
                }
                measureChildWithMargins(
                        mHomeScroll,
                        MeasureSpec.makeMeasureSpec(getWidth(),
                                MeasureSpec.EXACTLY),
                        0,
                        MeasureSpec.makeMeasureSpec(bitmapHeight, MeasureSpec.EXACTLY),
                        0);

                mHomeScroll.layout(mHomeScroll.getLeft(), mHomeScroll.getTop(),
                        mHomeScroll.getRight(), mHomeScroll.getBottom());

                mHomeScroll.setScrollY(scrollY);
            }

            gridLayout.setLayoutTransition(layoutTransition);

        } catch (OutOfMemoryError e) {
            if (null != bitmap) {
                bitmap.recycle();
                bitmap = null;
            }
        }
        return bitmap;
    }

    /**
     * Does nothing if there is no activity instance; otherwise it sends the search-entry report
     * and opens the address bar popup as if the address bar had been clicked.
     */
    private void enterSearchInput() {
        BrowserActivity activity = BrowserActivity.getInstance();
        if (null != activity) {
            // record enter search input
            SearchReport.reportSearchWithFrom((byte) 1, (byte) 2);
            AddressBar addressBar = activity.getController().getAddressBar();
            if (null != addressBar) {
                addressBar.showAddressPopup(AddressBar.ClickSource.CLICK_ADDRESS_BAR.ordinal());
            }
        }
    }

    /**
     * The engine named generalsearch hides the logo and gives the screenshot manager
     * mGeneralSearchBitmap. Any other engine shows the logo and clears that bitmap. An engine with
     * an icon gets its large icon after any pending URL load is cancelled, so that load cannot
     * overwrite it; otherwise the logo is loaded from the icon URL.
     */
    private void updateHomeSearchLogo(SearchEngine main) {
        if (mLayoutSearchLogo != null) {
            if (main.getName().equals("generalsearch")) {
                mLayoutSearchLogo.setVisibility(View.GONE);
                HomeScreenShotLoadManager.getInstance().setMiddleBitmap(mGeneralSearchBitmap);
            } else {
                mLayoutSearchLogo.setVisibility(View.VISIBLE);
                if (mHomeSearchLogo != null) {
                    if (main.getIcon() != null) {
                        mHomeSearchLogo.removeImageURLTask();
                        mHomeSearchLogo.setImageBitmap(main.getLargeIcon());
                    } else {
                        mHomeSearchLogo.setImageURL(main.getIconUrl());
                    }
                }
                HomeScreenShotLoadManager.getInstance().setMiddleBitmap((Bitmap) null);
            }
        }
    }

    /**
     * Reads the controller's editing state, not mIsGridEditStatus, which
     * PrepareForHomeViewGridEditMode sets on its own.
     */
    @Override
    public boolean isGridEditStatus() {
        if (null != mDragGridViewController
                && mDragGridViewController.isEditing()) {
            return true;
        }
        return false;
    }

    @Override
    public void resetGridEditStatus() {
        if (null != mDragGridViewController) {
            mDragGridViewController.exitEditMode();
        }
    }

    /**
     * show true prepares news and trending on every call; the enter or leave work runs only when
     * show differs from mIsInHomePage. The early return happens only when show equals
     * mIsInHomePage, and that would skip the transition block anyway. The stay duration is the
     * time between entering and leaving; entering at 1000 and leaving at 4500 gives 3500 ms.
     */
    @Override
    public void EnterHomePage(boolean show) {
        if(show) {
            // The news card joins the page once its module is available.
            if (mNewsContainer == null && NewsController.isModuleAvailable(getContext())) {
                mNewsContainer = (NewsContainer) ((ViewStub) findViewById(R.id.home_news_stub)).inflate();
                mNewsContainer.setAutoRequest(mSequenceAutoRequest);
            }

            if(mHomeSearchBuzzLayout == null) {
                initHomeSearchBuzzView();
            }

            if(mHomeSearchBuzzLayout != null) {
                if (show == mIsInHomePage && mHomeSearchBuzzLayout.getVisibility() == VISIBLE) {
                    return;
                }
                int visible = (SettingsModel.getInstance().isHomeSearchBuzzEnable() && mHomeSearchBuzzLayout.needShowHomeSearchBuzz()) ?
                        View.VISIBLE : View.GONE;
                // If trending was already visible and stays so, the first time only sets
                // mFirstUpdateSearchBuzz and later times refresh it; if it was hidden and becomes
                // visible, it is refreshed before being shown.
                if(mHomeSearchBuzzLayout.getVisibility() == VISIBLE) {
                    if (visible == VISIBLE) {
                        if (mFirstUpdateSearchBuzz) {
                            mHomeSearchBuzzLayout.updateUI();
                        } else {
                            mFirstUpdateSearchBuzz = true;
                        }
                    }
                } else {
                    if(visible == VISIBLE) {
                        mHomeSearchBuzzLayout.updateUI();
                    }
                }

                mHomeSearchBuzzLayout.setVisibility(visible);
            }
        }

        if (show != mIsInHomePage) {
            if (show) {
                isReportUpScroll = true;
                isReportDownScroll = true;
                HomepageReport2.report(HomepageReport2.ACTION_1, HomepageReport2.ACTION_10);
                HomepageReport2.report(HomepageReport2.ACTION_2, HomepageReport2.ACTION_20);
                // The progress bar is inflated on the first entry; if the inflate throws, a report
                // is sent and the field stays null, so the next entry tries again.
                if (mProgressBar == null) {
                    ViewStub stub = (ViewStub) findViewById(R.id.ui);
                    try {
                        mProgressBar = (KProgressBar) stub.inflate();
                    } catch (Exception e) {
                        ReportGate.report((byte) 28,
                                e.toString());
                    }
                    if (mProgressBar != null) {
                        mProgressBar.setVisibility(VISIBLE);
                    }
                }

                // The counter goes up before initADView, so the first entry sees 1 and skips the
                // unforced ad inflate while the second sees 2.
                mEnterHomepageTimes++;
                initADView(false, true);
                mTimeWhenEnterHomePage = System.currentTimeMillis();
                SplashReport.reportSplashscreen(6,
                        false);

                subscribeTopSite();
            } else {
                long timeNow = System.currentTimeMillis();
                long stayDuration = timeNow - mTimeWhenEnterHomePage;
                if (SettingsModel.getInstance().isShowToast()) {
                    ToastUtils.showLongText(getContext(),
                            "Time stay in home:"
                                    + Long.toString(stayDuration) + "(ms)");
                }

                unsubscribeTopSites();
            }

            // 检测一下数据
            if (mMostVisitLinearLayout != null) {
                if (!SettingsModel.getInstance().isShowHomeMostVisit()) {
                    mMostVisitLinearLayout.setVisibility(View.GONE);
                } else {
                    showMostVisitEmptyHint(mMostVisitAdapter.getCount() == 0);
                }
            }

            if (mNewsContainer != null) {
                mNewsContainer.HomePageShow(show);
            }
            // Tasks waiting in the shared request queue are started with true on leaving and false
            // on entering.
            mSequenceAutoRequest.startWaitingTasks(!show);
            mIsInHomePage = show;

            TrendingSearchesManager.scheduleUpdate(false);
        }
    }

    /**
     * Passes the edit state to each section that has been inflated and keeps it for the screenshot
     * check.
     */
    @Override
    public void PrepareForHomeViewGridEditMode(boolean isEidt) {
        mIsGridEditStatus = isEidt;
        if (mMostVisitLinearLayout != null) {
            mMostVisitLinearLayout.PrepareForHomeViewGridEditMode(isEidt);
        }

        if (mHomeSearchView != null) {
            mHomeSearchView.PrepareForHomeViewGridEditMode(isEidt);
        }

        if (mADViewContainer != null) {
            mADViewContainer.PrepareForHomeViewGridEditMode(isEidt);
        }

        if (mHomeModuleManager != null) {
            mHomeModuleManager.PrepareForHomeViewGridEditMode(isEidt);
        }

        if (mHomeSearchBuzzLayout != null) {
            mHomeSearchBuzzLayout.PrepareForHomeViewGridEditMode(isEidt);
        }
    }


    /**
     * Any menu event from the event bus opens the search input.
     */
    public void onEventMainThread(KMenuPopWindow.MenuEvent event) {
        enterSearchInput();
    }

    /**
     * Enabling builds the ad container if needed (forced, with an ad load) or reloads the existing
     * one; disabling only hides the container.
     */
    public void onEventMainThread(ToggleEvent event) {
        if (event.getEnabled()) {
            if(mADViewContainer == null) {
                initADView(true, true);
            } else {
                mADViewContainer.initNativeAd(true);
            }
        } else {
            if(mADViewContainer != null) {
                mADViewContainer.setVisibility(GONE);
            }
        }
    }

    /**
     * Forces the container to be built without loading a native ad; nothing happens if it already
     * exists.
     */
    public void onShowAdEvent() {
        if(mADViewContainer == null) {
            initADView(true, false);
        }
    }

    /**
     * Returns early, in this order: ads disabled, install too recent, local setting off (which
     * also sends a report), or config off. For example, installed 2 hours ago with a 3 hour delay
     * returns. The container starts hidden and stays null if the inflate throws, so a later call
     * tries again.
     */
    private void initADView(boolean forceInit, boolean loadNativeAd) {
        if (AppEnvironment.isAdDisabled()) {
            return;
        }

        long durTime = System.currentTimeMillis() - AppEnvironment.getInstallTime();
        long homeApperAdTime = BrowserConfig.getAdDelay(BrowserConfig.getAdSlotId());
        if (durTime < homeApperAdTime) {
            return;
        }

        // 全局开关
        boolean adConfigOpen = BrowserConfig.isAdAllowed(BrowserConfig.getAdSlotId());
        // 本地开关
        boolean adLocalOpen = BrowserPrefs.getInstance(getContext())
                .isAdvSettingLocal();

        if (!adLocalOpen) {
            AdReport.reportAd((byte) 14, 1,
                    mCurrentShowAd == null ? "" : mCurrentShowAd.getAdType(),
                    String.valueOf(BrowserConfig.getAdSlotId()));
        }

        if (!adLocalOpen || !adConfigOpen) {
            return;
        }

        if (mADViewContainer == null) {
            if(forceInit || mEnterHomepageTimes > 1) {
                try {
                    ViewStub viewStub = (ViewStub) findViewById(R.id.a1);
                    mADViewContainer = (ADViewContainer) viewStub.inflate();
                    mADViewContainer.setVisibility(GONE);
                    mADViewContainer.initNativeAd(loadNativeAd);
                } catch (Exception e) {
                    DebugLog.log(TAG, "inflate ad_container_stub exception "+ e.toString());

                }
            }
        } else {
            mADViewContainer.initNativeAd(true);
        }
    }

    /**
     * On the secondary channel, op is taken as the new night-mode Boolean; data is not used.
     * Trending is refreshed only when its setting is on.
     */
    @Override
    public void notify(int channel, Object op, Object data) {
        if (channel == NotificationService.CHANNEL_SECONDARY) {
            mIsNightMode = (Boolean) op;
            setNightModeBg(mIsNightMode);
            if(SettingsModel.getInstance().isHomeSearchBuzzEnable()) {
                if(mHomeSearchBuzzLayout != null) {
                    mHomeSearchBuzzLayout.updateUI();
                }
            }
        }
    }

    /**
     * Every view is checked for null, so this can run at any time; sections inflated later are
     * colored by the next call, which is why each inflate path calls it again. A night flag of 256
     * or 0 selects the style variant.
     */
    private void setNightModeBg(boolean isNightMode) {
        int nightMode = isNightMode ? 256 : 0;
        Context context = getContext();
        final Resources res = context.getResources();

        if (mMostVisitLinearLayout != null) {
            TextView textView = (TextView) mMostVisitLinearLayout.findViewById(R.id.zz);
            if (textView != null) {
                int color = res.getColor(HomeViewStyle.getResource(
                        nightMode, 27));
                textView.setTextColor(color);
            }

            if (isNightMode) {
                mMostViewEmptyHint.setTextColor(res.getColor(HomeViewStyle.getResource(
                        nightMode, 27)));
            } else {
                // In day mode the empty hint uses a fixed translucent black instead of a style
                // color.
                mMostViewEmptyHint.setTextColor(Color.parseColor("#66000000"));
            }

            View view = mMostVisitLinearLayout.findViewById(R.id.zu);
            if (view != null) {
                GradientDrawable background = (GradientDrawable) view.getBackground();
                background.setColor(res.getColor(HomeViewStyle.getResource(
                        nightMode, 9)));
            }
            if (mMostVisitTitleDeleteIcon != null) {
                mMostVisitTitleDeleteIcon.setTextColor(res.getColor(HomeViewStyle
                        .getResource(nightMode,
                                28)));
            }
        }


        setBackgroundColor(res.getColor(HomeViewStyle.getResource(nightMode,
                4)));

        if (mHomeSearchArrowImageView != null) {
            mHomeSearchArrowImageView.setImageResource(HomeViewStyle.getResource(
                    nightMode, 17));
        }

        if (mHomeSearchView != null) {
            mHomeSearchView.setBackgroundColor(res.getColor(HomeViewStyle
                    .getResource(nightMode, 18)));
        }

        if (mHomeSearchInputView != null) {
            GradientDrawable myGradientDrawable = (GradientDrawable) mHomeSearchInputView
                    .getBackground();
            myGradientDrawable.setColor(res.getColor(HomeViewStyle.getResource(
                    nightMode, 19)));
        }

        if (mDividingLine != null) {
            mDividingLine.setBackgroundColor(res.getColor(HomeViewStyle
                    .getResource(nightMode, 20)));
        }

        // Setting the hint text again makes the switcher show it in a new child view.
        if (mHomeSearchInput != null) {
            mHomeSearchInput.setText(getResources()
                    .getString(R.string.mq));
        }

        if (mHomeSearchVoiceBtn != null) {
            mHomeSearchVoiceBtn.setImageResource(HomeViewStyle.getResource(
                    nightMode, 22));
        }

        if (mHomeSearchQRCodeBtn != null) {
            mHomeSearchQRCodeBtn.setTextColor(res.getColor(HomeViewStyle.getResource(
                    nightMode, 27)));
        }

        if (mHomePageManagerIcon != null) {
            mHomePageManagerIcon.setImageResource(HomeViewStyle
                    .getResource(nightMode, 30));
        }

        if (mHomePageSelectText != null) {
            mHomePageSelectText.setTextColor(res.getColor(HomeViewStyle.getResource(
                    nightMode, 27)));
        }

        if(mHomeSearchLogo != null) {
            mHomeSearchLogo.setAlpha(HomeViewStyle.getDimAlpha(isNightMode));
        }

        if (mMostVisitTitleDeleteIcon != null) {
            ViewUtils.setRightDrawable(mMostVisitTitleDeleteIcon,
                    ContextCompat.getDrawable(getContext(),
                            HomeViewStyle.getResource(
                                    nightMode, 33)));
        }

        if(mSpeedDialTitle != null) {
            int color = res.getColor(HomeViewStyle.getResource(
                    nightMode, 27));
            mSpeedDialTitle.setTextColor(color);
        }

        setHomeSearchBuzzNighMode(isNightMode);

    }

    /**
     * Posted to the UI thread so children run after the current scroll callback; only direct
     * children of the section container that implement IParentScrolled are told.
     */
    private void NotifyChildScrollChanged() {
        final ViewGroup group = (ViewGroup) mHomeScroll.findViewById(R.id.mj);
        if (group != null) {
            ThreadUtils.postOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < group.getChildCount(); i++) {
                        View v = group.getChildAt(i);
                        if (v instanceof IParentScrolled) {
                            ((IParentScrolled) v).OnParentScrollChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Gives the section container a LayoutTransition so showing or hiding a section is animated;
     * animateParentHierarchy false keeps the animation out of the ancestors, including the scroll
     * view.
     */
    private void InitLayoutAnimation() {
        ViewGroup group = (ViewGroup) mHomeScroll.findViewById(R.id.mj);
        if (group.getLayoutAnimation() == null) {
            LayoutTransition lt = new LayoutTransition();
            lt.setAnimateParentHierarchy(false);
            group.setLayoutTransition(lt);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * The TextSwitcher calls this for each of its two children; the text color follows night mode
     * at creation time and the size is a dimension in pixels.
     */
    @Override
    public View makeView() {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        boolean isNightMode = SettingsModel.getInstance().isNightMode();
        int nightMode = isNightMode ? 256 : 0;
        int color = getContext()
                .getResources()
                .getColor(
                        HomeViewStyle.getResource(nightMode,
                                21));
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext()
                .getResources().getDimensionPixelSize(R.dimen.bj));

        return view;
    }

    /**
     * Each slide animation runs for DURATION (200 ms). The enter variants also make the view
     * visible; the out variants leave visibility to the caller.
     */
    public void enterFromLeftAnim() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.v);
        animation.setDuration(DURATION);
        startAnimation(animation);
        setVisibility(VISIBLE);
    }

    public void enterFromRightAnim() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.z);
        animation.setDuration(DURATION);
        startAnimation(animation);
        setVisibility(VISIBLE);
    }

    public void outToLeftAnim() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.x);
        animation.setDuration(DURATION);
        startAnimation(animation);
    }

    public void outToRightAnim() {
        Animation animation = AnimationUtils.loadAnimation(getContext(),
                R.anim.y);
        animation.setDuration(DURATION);
        startAnimation(animation);
    }

    @Override
    public void onDestroy() {
    }

	/**
	 * Ends any drag in progress on the speed-dial grid.
	 */
	@Override
	public void enableQuickAccessAdd() {
		if (mDragGridViewController != null) {
			mDragGridViewController.endDrag();
		}
	}

	/**
	 * Passes the blocked flag to the grid controller as its moving state, and
	 * isDragGridViewBlocked reads it back; both do nothing without a controller.
	 */
	@Override
	public void setDragGridViewBlocked(boolean blocked) {
		if (mDragGridViewController != null) {
			mDragGridViewController.setMoving(blocked);
		}
	}

	@Override
	public boolean isDragGridViewBlocked() {
		if (mDragGridViewController != null) {
			return mDragGridViewController.isMovingState();
		}
		return false;
	}

    /**
     * Watches gestures on the scroll view without taking them over: onTouchMove and onTouchUp
     * return false. onFling returns true only for a horizontal fling over the ad.
     */
    private class MyOnScrollInterceptListener implements HomeViewScroll.OnScrollInterceptListener {

        @Override
        public boolean onTouchMove(float dx, float dy) {
            // Any move arms the bottom report; being at scrollY 0 with a positive dy sends the top
            // report if it is armed.
            isReportUpToBottom = true;
            if(mHomeScroll != null && mHomeScroll.getScrollY() == 0 && dy > 0 && isReportDownToTop) {
                isReportDownToTop = false;
                HomepageReport2.report(HomepageReport2.ACTION_1, HomepageReport2.ACTION_11);
            }
            return false;
        }

        @Override
        public boolean onFling(float x, float y, int velocityX, int velocityY) {
            // a horizontal fling over the ad area is left to the ad view
            if(mADViewContainer != null){
                Rect rc = new Rect();
                mADViewContainer.getGlobalVisibleRect(rc);
                // The fling's y must fall inside the ad's on-screen rectangle and horizontal speed
                // must be larger, e.g. vx 2000 and vy 500. Then it returns true and the move-end
                // callback is not called.
                if(y >= rc.top && y <= rc.bottom){
                    if(Math.abs(velocityX) > Math.abs(velocityY)){
                        return true;
                    }
                }
            }

            if (mOnMoveScrollStateListener != null) {
                mOnMoveScrollStateListener.onMoveOrScrollEnd();
            }
            return false;
        }

        @Override
        public boolean onTouchUp(float velocityX, float velocityY) {
            if (mOnMoveScrollStateListener != null) {
                mOnMoveScrollStateListener.onMoveOrScrollEnd();
            }
            return false;
        }
    }

    /**
     * Tells the move-state listener when a fling settles, the same as the end of a touch.
     */
    private class MyOnScrollFlyingFinishedListener implements HomeOverScroller.OnFlyingFinishedListener {
        @Override
        public boolean onFlyingFinished() {
            if (mOnMoveScrollStateListener != null) {
                mOnMoveScrollStateListener.onMoveOrScrollEnd();
            }
            return false;
        }
    }

    /**
     * A debounced stream of speed-dial sightings: a burst of reportSpeedDialShow calls gives one
     * report 500 ms after the last one. debounce runs on RxJava's computation scheduler, so the
     * report runs off the main thread.
     */
    PublishSubject reportSubject;

    private void initReportSubject() {
        if(reportSubject == null){
            reportSubject = PublishSubject.create();
            reportSubject
                    .debounce(500, TimeUnit.MILLISECONDS)
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object o) {
                            SpeedDialReport.reportSpeedDialHomepage();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * The value sent is not used; only the timing of the call counts.
     */
    public void reportSpeedDialShow(){
        reportSubject.onNext(1);
    }

    interface OnCheckReport{
        void onReport(boolean isFirst);
    }

    /**
     * One flag per section: true once that section has been reported as seen, and back to false
     * after initElementShowStatus.
     */
    boolean homeSearchViewShow = false;
    boolean homeGridViewShow = false;
    boolean adViewShow = false;
    boolean newsViewShow = false;
    boolean gamesViewShow = false;
    boolean mostVisitViewShow = false;
    boolean newsCardViewShow = false;
    boolean homeManagerViewShow = false;

    /**
     * visibleTop is the bottom of the viewport in scroll coordinates minus 55 dp. Height 1800,
     * scrollY 600 and 55 dp at 3x density (165 px) give 2235. Each section is checked against it,
     * and isReportAdView decides whether the ad reports go out.
     */
    public void updateElementShowStatus(final boolean isReportAdView){
        final int visibleTop = mHomeScroll.getHeight()+mHomeScroll.getScrollY() - ScreenUtils2.dpToPx(55.0F);
        homeSearchViewShow = checkElementShowResult(visibleTop,homeSearchViewShow,mHomeSearchView,new OnCheckReport() {
            @Override
            public void onReport(boolean isFirst) {
                if(isFirst){
                    HomepageReport.reportHomepage((byte) 3);
                }
            }
        });
        homeGridViewShow = checkElementShowResult(visibleTop,homeGridViewShow,mDragGridView,new OnCheckReport() {
            @Override
            public void onReport(boolean isFirst) {
                if(isFirst){
                    GridReport.reportAction("5");
                    HomepageReport2.report(HomepageReport2.ACTION_3, HomepageReport2.ACTION_30);
                    reportSpeedDialShow();
                }
            }
        });
        adViewShow = checkElementShowResult(visibleTop,adViewShow,mADViewContainer,new OnCheckReport() {
            @Override
            public void onReport(boolean isFirst) {
                if(isFirst) {
                    if (isReportAdView) {
                        AdReport.reportAd((byte) 11, 1, mCurrentShowAd == null ? "" : mCurrentShowAd.getAdType(), String.valueOf(BrowserConfig.getAdSlotId()));
                        HomepageReport.reportHomepage((byte) 6);
                        HomepageReport2.report(HomepageReport2.ACTION_5, HomepageReport2.ACTION_50);
                    }
                }
            }
        });
        mostVisitViewShow = checkElementShowResult(visibleTop,mostVisitViewShow,mMostVisitLinearLayout,new OnCheckReport() {
            @Override
            public void onReport(boolean isFirst) {
                if(isFirst){
                    HomepageReport.reportHomepage((byte) 8);
                    HomepageReport2.report(HomepageReport2.ACTION_4, HomepageReport2.ACTION_40);
                }
            }
        });

        homeManagerViewShow = checkElementShowResult(visibleTop,homeManagerViewShow,mHomeModuleManager,new OnCheckReport() {
            @Override
            public void onReport(boolean isFirst) {
                if(isFirst){
                    HomepageReport2.report(HomepageReport2.ACTION_8, HomepageReport2.ACTION_80);
                    if(mHomeSearchBuzzLayout != null && mHomeSearchBuzzLayout.isShowDataFailedForHomePage()){
                        TrendingSearchesManager.report(15,0,0);
                    }
                }
            }
        });

        if (mHomeSearchBuzzLayout != null) {
            mHomeSearchBuzzLayout.checkToReportHomePageHotWordsVisibleToUser();
        }
    }

    // reports an element the first time it scrolls into the visible area
    private boolean checkElementShowResult(int visibleTop, boolean elementShow, View element, OnCheckReport onCheckReport) {
        // Reports only a visible section with height, not yet reported, that the line has passed:
        // with visibleTop 2235, top 2000 and bottom 2400, 2235 > 2000 and 2235 < 4200, so it is
        // reported. The result latches to true.
        if(element != null && element.getVisibility() == VISIBLE && element.getHeight() > 0 && !elementShow) {
            if (visibleTop > element.getTop() && visibleTop < element.getBottom() + mHomeScroll.getHeight()) {
                if (onCheckReport != null) {
                    onCheckReport.onReport(true);
                }
                return true;
            }
        }
        return elementShow;
    }

    /**
     * Keeps the shown ad so later reports carry its type, then checks the ad's visibility right
     * away, since an ad can appear without any scroll. The ad report here is always allowed.
     */
    public void showAdViewEvent(NativeAdHolder holder) {
        mCurrentShowAd = holder.getNativeAd();
        final int visibleTop = mHomeScroll.getHeight()+mHomeScroll.getScrollY() - ScreenUtils2.dpToPx(55.0F);

        adViewShow = checkElementShowResult(visibleTop,adViewShow,mADViewContainer,new OnCheckReport() {
            @Override
            public void onReport(boolean isFirst) {
                if(isFirst) {
                    AdReport.reportAd((byte) 11, 1, mCurrentShowAd == null ? "" : mCurrentShowAd.getAdType(), String.valueOf(BrowserConfig.getAdSlotId()));
                    HomepageReport.reportHomepage((byte) 6);
                    HomepageReport2.report(HomepageReport2.ACTION_5, HomepageReport2.ACTION_50);
                }
            }
        });
    }

    /**
     * Clears every seen flag so each section can be reported again.
     */
    public void initElementShowStatus(){
        homeSearchViewShow = false;
        homeGridViewShow = false;
        adViewShow = false;
        newsViewShow = false;
        gamesViewShow = false;
        mostVisitViewShow = false;
        newsCardViewShow = false;
        homeManagerViewShow = false;
    }

    /**
     * Runs only once most-visited exists. Landscape gives most-visited, the ad and trending 20 dp
     * side margins, centered; portrait gives them full width with no margins.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(mMostVisitLinearLayout != null){
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.leftMargin = ScreenUtils2.dpToPx(20.0F);
                params.rightMargin = ScreenUtils2.dpToPx(20.0F);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                mMostVisitLinearLayout.setLayoutParams(params);
                if (mADViewContainer != null) {
                    mADViewContainer.setLayoutParams(params);
                }

                if(mHomeSearchBuzzLayout != null){
                    mHomeSearchBuzzLayout.setLayoutParams(params);
                }
            } else {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mMostVisitLinearLayout.setLayoutParams(params);
                if (mADViewContainer != null) {
                    mADViewContainer.setLayoutParams(params);
                }

                if(mHomeSearchBuzzLayout != null){
                    mHomeSearchBuzzLayout.setLayoutParams(params);
                }
            }
        }
    }

}
