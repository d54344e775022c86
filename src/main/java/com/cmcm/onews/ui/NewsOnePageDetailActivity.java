/*
 * Shows one news item in a detail screen. launch puts the news, scenario and source code into
 * intent extras, and onCreate reads them back before binding views, choosing between the content
 * fragment and the no-network layout, and reporting the entry source. The content fragment depends
 * on whether the news counts as flux news and is placed in the content frame. Events delivered on
 * the UI thread drive the action-bar slide, retries, share reports and error layouts, and any
 * other event goes to the fragment. Each pause reports the session read time through a variant
 * picked by the source code and the related-news fields.
 */
package com.cmcm.onews.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.onews.theme.ColorResolver;
import com.cmcm.onews.event.LoadingVisibilityEvent;
import com.cmcm.onews.event.NewsEvent;
import com.cmcm.onews.event.RetryEvent;
import com.cmcm.onews.event.ScrollEvent;
import com.cmcm.onews.event.ShareSourceEvent;
import com.cmcm.onews.event.ContentIdErrorEvent;
import com.cmcm.onews.fragment.NewsOnePageDetailFragment;
import com.cmcm.onews.fragment.NewsOnePageFluxDetailFragment;
import com.cmcm.onews.infoc.ActivityFromReport;
import com.cmcm.onews.infoc.InfocReport2;
import com.cmcm.onews.infoc.PushEntryReport;
import com.cmcm.onews.infoc.RelatedNewsReport;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.NewsUISdk;
import com.cmcm.onews.sdk.OnewsResources.Colors;
import com.cmcm.onews.sdk.OnewsResources.Ids;
import com.cmcm.onews.sdk.OnewsResources.Layouts;
import com.cmcm.onews.sdk.OnewsResources.Strings;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.sdk.UIConfig;
import com.cmcm.onews.ui.report.ContentRecorder;
import com.cmcm.onews.ui.detailpage.DetailPageUtil;
import com.cmcm.onews.ui.widget.FontSizeDialog;
import com.cmcm.onews.ui.widget.NewsDetailActivityErrView;
import com.cmcm.onews.util.NetworkUtil;
import com.cmcm.onews.util.template.WebViewPool;

/**
 * Implements the no-network callback so the non-flux content fragment can hand offline handling
 * back to this screen.
 */
public class NewsOnePageDetailActivity extends NewsBaseActivity implements NewsOnePageListener {
    /**
     * Set when a share chooser opens and cleared in onResume, so repeated share taps before the
     * screen returns open only one chooser; static, so it is shared by every instance.
     */
    public static boolean shareInProgress;
    private ONewsScenario scenario;
    private ONews news;
    /**
     * Entry source code of the most recently created instance; static, so each new instance's
     * onCreate overwrites it for all others. Starts at 1 here and defaults to 50 when the intent
     * lacks the extra.
     */
    public static int lastFromSource = 1;
    private NewsOnePageDetailFragment detailFragment;
    private FragmentManager fragmentManager;

    private ImageView shadowView;
    private RelativeLayout actionBar;
    private LinearLayout fontLayout;
    private FrameLayout contentLayout;
    private NewsDetailActivityErrView errView;

    private boolean animating = false;
    /**
     * Tracks whether the action bar is on screen, so a repeated scroll event in the same direction
     * is ignored instead of restarting the slide.
     */
    private boolean actionBarVisible = true;
    /**
     * Related fields come from intent extras when this screen was opened from another detail
     * screen; when both strings are non-empty, share and read reports take the related branch.
     */
    private String relatedContentId;
    private String relatedUpack;
    /**
     * Source carried over from the screen that opened this related item, 0 when absent; a value of
     * 56 makes back just finish.
     */
    public int relatedFrom = 0;

    /**
     * When false, the next window detach skips the web view reset once because openRelatedNews
     * already did it; the detach then sets this back to true.
     */
    private boolean keepWebView = true;
    /**
     * Sum of the session durations reported on each pause.
     */
    private int readDuration = 0;

    private String pushId;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Stays 0 until a share happens; set to 1 by the action-bar share button or to the value
     * carried by a ShareSourceEvent.
     */
    private int shareSource = 0;

    /**
     * Starts this screen only when context, news and scenario are all non-null, otherwise only
     * logs. A non-activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is added;
     * the caller's flags go on top, and the detail-close listener hears of the launch afterwards.
     */
    public static void launch(Context context, ONews news, ONewsScenario scenario, int from, int flags) {
        if (context != null && news != null && scenario != null) {
            Intent intent = new Intent(context, NewsOnePageDetailActivity.class);
            intent.putExtra(":news", news);
            intent.putExtra(":scenario", scenario);
            intent.putExtra(":from", from);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(flags);
            context.startActivity(intent);
            NewsUISdk.INSTAMCE.getDetailCloseListener().onActivityLaunched(intent);
        } else {
            if (SdkLogger.enabled) SdkLogger.debug("从首页新闻列表页进来 崩溃了 有空指针异常");
        }
    }


    /**
     * Sends one action report with the given code and content id; called with 1 from the font
     * button and 3 for shares.
     */
    private static void reportAction(int action, String contentId) {
        InfocReport2 report = new InfocReport2();
        report.setAction(action);
        report.setContentId(contentId);
        report.report();
    }

    /**
     * Dispatches the push id with code 2 and sends a related-news click report; any exception is
     * printed and swallowed so entry still proceeds.
     */
    private void reportRelated(String pushId, String contentId) {
        try {
            NewsSdk.LEGACY_INSTANCE.dispatchPush(2, pushId);
            // Time is whole seconds: 5,500 ms divided by 1000 gives 5 before the int cast.
            new RelatedNewsReport().setType(RelatedNewsReport.TYPE_CLICK).setContentId(contentId).setTime((int) (System.currentTimeMillis() / 1000)).report();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Takes over offline handling only for a non-flux item with a fragment attached and returns
     * true; the switch to the no-net layout is posted to the main looper so it runs on the UI
     * thread from any calling thread. Returns false otherwise so the caller handles it.
     */
    @Override
    public boolean handleNoNetwork() {
        if (news != null && !DetailPageUtil.isFluxNews(news) && detailFragment != null) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    errView.setNoNetLayoutDisplay(true);
                    contentLayout.setVisibility(View.GONE);

                }
            });
            return true;
        }
        return false;
    }

    /**
     * With a network the content is shown. Offline, a first load of a non-flux item still attaches
     * the fragment, which can then call handleNoNetwork. A retry shows loading for 500 ms and then
     * the no-net layout again, and a first load of a flux item goes straight to the no-net layout.
     */
    private void loadData(boolean retry) {
        if (!NetworkUtil.isActiveNetworkAvailable(getApplicationContext())) {

            if (!DetailPageUtil.isFluxNews(news) && !retry) {
                showContent();
            } else if (retry) {
                showLoading();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        hideLoading();

                    }
                }, 500);
            } else {
                errView.setNoNetLayoutDisplay(true);
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            showContent();
        }
    }

    /**
     * A user-initiated back first goes to the SDK back listener, which consumes it by returning
     * true. Sources 50, 99 and 56, or a relatedFrom of 56, just finish. Any other source first
     * starts the SDK launch intent if one is set, printing and ignoring start failures, then
     * finishes.
     */
    private void handleBack(boolean byUser) {
        if (byUser && (NewsUISdk.INSTAMCE.getBackClickListener() != null)
                && NewsUISdk.INSTAMCE.getBackClickListener().onBackClick(this)) {
            return;
        }

        if (50 == lastFromSource || 99 == lastFromSource || 56 == lastFromSource || 56 == relatedFrom) {
            finish();
            return;
        }

        if (NewsSdk.LEGACY_INSTANCE.getLaunchIntent() != null) {
            try {
                startActivity(NewsSdk.LEGACY_INSTANCE.getLaunchIntent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        NewsOnePageDetailActivity.this.finish();
    }

    private void reportFrom(int source) {
        new ActivityFromReport().setFrom(source).report();
    }

    /**
     * Binds the action bar, font, share and content views and wires their clicks. UI-config icon
     * overrides apply only for positive resource ids, and a title background resource wins over a
     * non-zero title colour.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        shadowView = (ImageView) findViewById(Ids.shadow);
        actionBar = (RelativeLayout) findViewById(Ids.rl_actionbar);
        if (NewsUISdk.INSTAMCE.getUiConfig() != null) {
            UIConfig config = NewsUISdk.INSTAMCE.getUiConfig();
            if (config.getTitleBgRes() > 0) {
                actionBar.setBackgroundResource(config.getTitleBgRes());
            } else if (config.getTitleBgColor() != 0) {
                actionBar.setBackgroundColor(config.getTitleBgColor());
            }
            if (config.getShareIconRes() > 0) {
                ((ImageView) findViewById(Ids.rl_share_img)).setBackgroundResource(config.getShareIconRes());
            }
            if (config.getBackIconRes() > 0) {
                ((ImageView) findViewById(Ids.rl_back_img)).setBackgroundResource(config.getBackIconRes());
            }
            if (config.getFontIconRes() > 0) {
                ((ImageView) findViewById(Ids.rl_font_img)).setBackgroundResource(config.getFontIconRes());
            }

        }
        fontLayout = (LinearLayout) findViewById(Ids.rl_font);
        contentLayout = (FrameLayout) findViewById(Ids.content_fragment);

        errView = (NewsDetailActivityErrView) findViewById(Ids.detail_err_view);
        errView.setBlueBgToRefresh();
        findViewById(Ids.rl_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });
        fontLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 做一个弹出窗口
                FontSizeDialog.Builder fontSizeBuilder = new FontSizeDialog.Builder(NewsOnePageDetailActivity.this);
                fontSizeBuilder.buildDialog().show();
                if (news != null && !TextUtils.isEmpty(news.getContentId())) {
                    reportAction(1, news.getContentId());
                }
            }
        });
        findViewById(Ids.rl_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the in-progress check, so the source is 1 even when a chooser is
                // already open.
                shareSource = 1;
                if (!shareInProgress && news != null) {
                    shareInProgress = true;
                    String shareUrl = news.getUrl();
                    String tittleStr = getResources().getString(Strings.onews_sdk_share_title);
                    shareText(shareUrl, tittleStr);
                }
                if (news != null && !TextUtils.isEmpty(news.getContentId())) {
                    reportAction(3, news.getContentId());
                }
                // The share report is sent on every tap, even when no chooser was opened.
                reportShare();
            }
        });
        findViewById(Ids.rl_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the SDK's service-enabled flag on each tap.
                boolean enabled = !NewsUISdk.INSTAMCE.isServiceEnabled();
                NewsUISdk.INSTAMCE.setServiceEnabled(enabled);
            }
        });

        findViewById(Ids.rl_btn).setVisibility(View.GONE);

        errView.setContentIdErrBackBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClicked();
            }
        });

        errView.setNewsRefreshBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh calls loadData with retry=true; offline, that shows loading briefly and
                // then the no-net layout again.
                loadData(true);
            }
        });
    }

    /**
     * Picks one share report. Source 4 uses the push variant with pushId, and source 55 or both
     * related fields being non-empty uses the related variant with the upack. Source 56 uses the
     * related variant without the upack, and anything else the plain report, so source 56 with
     * both related fields set takes the second branch.
     */
    private void reportShare() {
        if (lastFromSource == 4) {
            ContentRecorder.reportPushShare(news, scenario, pushId);
        } else if (lastFromSource == 55 || !TextUtils.isEmpty(relatedContentId) && !TextUtils.isEmpty(relatedUpack)) {
            ContentRecorder.reportRelatedShare(news, scenario, relatedContentId, relatedUpack);
        } else if (lastFromSource == 56) {
            ContentRecorder.reportRelatedShare(news, scenario, relatedContentId);
        } else {
            ContentRecorder.reportShare(news, scenario);
        }
    }

    /**
     * Shows the content frame, hides the no-net layout and attaches a fresh detail fragment; each
     * call replaces any fragment already in the frame.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        errView.setNoNetLayoutDisplay(false);
        attachDetailFragment();
    }

    private void showLoading() {
        errView.showLoading();
    }

    /**
     * Ends the loading state by switching the error view to its no-network display and hiding
     * content; called only after an offline retry.
     */
    private void hideLoading() {
        errView.showNoNet();

        contentLayout.setVisibility(View.GONE);
    }

    private void onBackClicked() {
        handleBack(true);
    }

    /**
     * Fills the base class's toast fields. The five alpha values are spread evenly over the
     * animation, so the toast stays fully opaque for the first three quarters and fades to zero in
     * the last quarter.
     */
    private void initToast() {
        toastLayout = (RelativeLayout) findViewById(Ids.news_toast_bottom);
        toastText = (TextView) findViewById(Ids.news_bottom_toast_text);
        toastAnimator = ObjectAnimator.ofFloat(toastLayout, "alpha", new float[]{1.0F, 1.0F, 1.0F, 1.0F, 0.0F});
    }

    /**
     * Uses the same branch order as reportShare without the source-55 check, each branch reading
     * the session tracker's current duration, so it must run before the tracker is reset.
     */
    private void reportDuration() {

        if (lastFromSource == 4) {
            ContentRecorder.reportPushRead(news, sessionTracker.getDuration(), pushId);
        } else if (!TextUtils.isEmpty(relatedContentId) && !TextUtils.isEmpty(relatedUpack)) {
            ContentRecorder.reportRelatedRead(news, scenario, sessionTracker.getDuration(), relatedContentId, relatedUpack);
        } else if (lastFromSource == 56) {
            ContentRecorder.reportRelatedRead(news, scenario, sessionTracker.getDuration(), relatedContentId);
        } else {
            ContentRecorder.reportRead(news, scenario, sessionTracker.getDuration());
        }
    }

    /**
     * Sends an entry report with from=4 and logs it; onCreate calls it only when the source is 4.
     */
    private static void reportNotificationEntry() {
        PushEntryReport pushEntryReport = new PushEntryReport();
        pushEntryReport.setFrom(4);
        pushEntryReport.report();
        SdkLogger.log("从通知栏进入app report");
    }

    private void setRootBackground() {
        findViewById(Ids.root).setBackgroundColor(ColorResolver.getColor(Colors.onews_sdk_background_normal_white));
    }

    /**
     * Slides the action bar by its own height and returns early when fromView or the bar is null.
     * Direction 1 animates translationY from 0 to -height and hides the shadow at once, and
     * direction 2 animates back to 0 and shows the shadow when the slide ends or is cancelled.
     * With a 120 px bar, direction 1 runs 0 → -120 over 300 ms.
     */
    public void animateActionBar(View fromView, final byte direction) {
        if (fromView == null || actionBar == null) {
            return;
        }

        SdkLogger.debug("mIsAnim ---->" + animating);
        ObjectAnimator animator = null;
        switch (direction) {
            case 1:
                if (!actionBarVisible) {
                    return;
                }
                float[] downFloats = {0, -actionBar.getHeight()};
                shadowView.setVisibility(View.GONE);
                // The flag flips before the animation runs, so a second direction-1 event during
                // the slide returns early.
                actionBarVisible = false;
                SdkLogger.debug("onScrollUp ---->3");
                animator = ObjectAnimator.ofFloat(actionBar, "translationY", downFloats);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(300);
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                    }
                });


                break;
            case 2:
                if (actionBarVisible) {
                    return;
                }
                float[] upFloats = {-actionBar.getHeight(), 0};
                actionBarVisible = true;
                SdkLogger.debug("onScrollDown ---->3");
                animator = ObjectAnimator.ofFloat(actionBar, "translationY", upFloats);
                animator.setInterpolator(new AccelerateDecelerateInterpolator());
                animator.setDuration(300);
                animator.start();
                animator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        shadowView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        animating = false;
                        shadowView.setVisibility(View.VISIBLE);
                    }
                });

                break;
        }
        animating = true;

    }

    /**
     * Ignores events once finishing. Scroll events drive the action bar, retry events reload with
     * their force flag as the retry argument, and share-source events record the source and send
     * the share reports. Content-id errors show the content-id error layout when connected or the
     * no-net layout otherwise, hiding content either way, and loading-visibility events hide or
     * show the font button. Every other event goes to the attached detail fragment.
     */
    @Override
    protected void onEventInUiThread(NewsEvent event) {
        super.onEventInUiThread(event);
        if (isFinishing()) {
            return;
        }
        if (event instanceof ScrollEvent) {
            if (detailFragment != null) {
                // The root layout is taken from the first fragment in the manager, not from the
                // detailFragment field.
                animateActionBar(((NewsOnePageDetailFragment) fragmentManager.getFragments().get(0)).getRootLayout(), (byte) ((ScrollEvent) event).getDirection());
            }
        } else if (event instanceof RetryEvent) {
            loadData(((RetryEvent) event).isForceReload());
        } else if (event instanceof ShareSourceEvent) {
            shareSource = ((ShareSourceEvent) event).getSource();
            if (news != null && !TextUtils.isEmpty(news.getContentId())) {
                reportAction(3, news.getContentId());
            }
            reportShare();
        } else if (event instanceof ContentIdErrorEvent) {
            if (NetworkUtil.isWifiOrMobileConnected(this)) {
                errView.setContentIdErrLayoutDisplay(true);
            } else {
                errView.setNoNetLayoutDisplay(true);
            }
            contentLayout.setVisibility(View.GONE);
            SdkLogger.debug("注意：收到一个错误Contentid");
        } else if (event instanceof LoadingVisibilityEvent) {
            if (((LoadingVisibilityEvent) event).isHidden()) {
                // INVISIBLE rather than GONE keeps the button's space in the action-bar layout.
                fontLayout.setVisibility(View.INVISIBLE);
            } else {
                fontLayout.setVisibility(View.VISIBLE);
            }
        } else if (detailFragment != null) {
            detailFragment.onEventInUiThread(event);
        }
    }

    /**
     * Opens a related item as a fresh instance of this screen and finishes the current one,
     * requiring news, scenario and a non-empty related content id. The UI-config transition
     * applies only when both anim ids are non-negative. The new intent carries source 55 and a
     * related_from of relatedFrom if set, else lastFromSource, so the first entry source survives
     * a chain of related items.
     */
    public void openRelatedNews(ONews news, ONewsScenario scenario, String relatedContentId, String relatedUpack) {
        if (news == null || scenario == null || TextUtils.isEmpty(relatedContentId)) {
            return;
        }

        if (NewsUISdk.INSTAMCE.getUiConfig() != null) {
            if (NewsUISdk.INSTAMCE.getUiConfig().getEnterAnimRes() >= 0
                    && NewsUISdk.INSTAMCE.getUiConfig().getExitAnimRes() >= 0) {
                int enterAnimId = NewsUISdk.INSTAMCE.getUiConfig().getEnterAnimRes();
                int exitAnimId = NewsUISdk.INSTAMCE.getUiConfig().getExitAnimRes();

                overridePendingTransition(enterAnimId, exitAnimId);
            }
        }
        try {
            Intent intent = new Intent(NewsSdk.LEGACY_INSTANCE.getContext(), NewsOnePageDetailActivity.class);
            intent.putExtra(":news", news);
            intent.putExtra(":scenario", scenario);
            intent.putExtra(":related_contentid", relatedContentId);
            intent.putExtra(":related_upack", relatedUpack);
            intent.putExtra(":from", 55);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            if (NewsUISdk.INSTAMCE.getFlags() != 0) {
                // With SDK flags configured, the current intent's flags are copied too, so the new
                // instance starts with the same launch flags plus the SDK's.
                intent.addFlags(getIntent().getFlags());
                intent.addFlags(NewsUISdk.INSTAMCE.getFlags());
            }

            if (relatedFrom != 0) {
                intent.putExtra(":related_from", relatedFrom);
            } else {
                intent.putExtra(":related_from", lastFromSource);
            }

            startActivity(intent);
            finish();
            // Content is blanked and the pooled web view reset now; keepWebView=false makes the
            // coming window detach skip a second reset.
            if (contentLayout != null) {
                contentLayout.setAlpha(0);
                WebViewPool.getInstance().resetContent();
                keepWebView = false;
            }

            SdkLogger.info("打开一个关联新闻");
        } catch (Exception e) {
            SdkLogger.info("打开关联新闻出错了");
            e.printStackTrace();
        }
        // Restores the content alpha after 300 ms; this is posted even when starting the intent
        // failed.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (contentLayout != null) {
                    contentLayout.setAlpha(1);
                }
            }
        }, 300);

    }

    /**
     * Opens a system chooser for a plain-text share. Below API 23 the intent gets
     * FLAG_ACTIVITY_NO_HISTORY, so the chosen target's activity is not kept in the history stack;
     * a missing handler is printed and ignored.
     */
    public void shareText(String content, String subject) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }

        try {
            startActivity(Intent.createChooser(intent, subject));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty url shows a toast. Otherwise the SDK browser hook is tried first, and if it returns
     * false a generic VIEW intent is started, with failures printed and swallowed.
     */
    public void openUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            showToastOnUiThread(getString(Strings.onews_sdk_list_empty_r1));
        } else {
            boolean isOpen = NewsUISdk.INSTAMCE.openBrowser(url);
            if (!isOpen) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts showToast to the UI thread so callers on any thread can use it.
     */
    public void showToastOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * Writes the ctype into the held news object; does nothing before onCreate has read the news.
     */
    public void setNewsCtype(String ctype) {
        if (news != null) {
            news.setCtype(ctype);
        }
    }

    /**
     * Each finish passes 0,0 to suppress the exit transition, including finishes from handleBack
     * and openRelatedNews.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds a new fragment on each call. Flux news gets the flux fragment, and other news the
     * plain one, which also registers this screen as its no-network listener. Replace swaps out
     * any earlier fragment in the frame, and commitAllowingStateLoss lets this run after state has
     * been saved, at the cost of losing the transaction if the screen is then restored.
     */
    void attachDetailFragment() {
        FragmentTransaction trasaction = fragmentManager.beginTransaction();
        if (DetailPageUtil.isFluxNews(news)) {
            detailFragment = NewsOnePageFluxDetailFragment.newInstance(news, scenario, lastFromSource, relatedContentId, relatedUpack);
        } else {
            detailFragment = NewsOnePageDetailFragment.newInstance(news, scenario, lastFromSource, relatedContentId, relatedUpack);
            detailFragment.setNewsOnePageListener(this);
        }
        trasaction.replace(Ids.content_fragment, detailFragment, NewsOnePageDetailFragment.class.getSimpleName());
        trasaction.commitAllowingStateLoss();
    }

    public int getShareSource() {
        return shareSource;
    }

    /**
     * Total of the session durations added on each pause.
     */
    public int getReadDuration() {
        return readDuration;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The SDK back listener can consume the press. Otherwise the default back runs first, then
     * handleBack(false), which skips the listener and may start the SDK launch intent.
     */
    @Override
    public void onBackPressed() {
        if (NewsUISdk.INSTAMCE.getBackClickListener() != null && NewsUISdk.INSTAMCE.getBackClickListener().onBackClick(this)) {
            return;
        }
        super.onBackPressed();
        SdkLogger.info("come in 10");
        handleBack(false);
    }

    /**
     * Sets the layout and background, then reads the extras: scenario as Parcelable, news as
     * Serializable, source defaulting to 50 and related_from defaulting to 0. A source of 4 sends
     * the related click and notification-entry reports. Missing news or scenario finishes before
     * any view is bound; otherwise views are set up, data loaded with retry=false, the toast
     * prepared and the entry source reported.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.onews__activity_onepage_detail);
        setRootBackground();

        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        try {
            String checkStr = getIntent().getStringExtra("SecurityCheck");
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        // Extraction errors are printed and swallowed; the null check below decides whether the
        // screen can go on.
        try {
            scenario = (ONewsScenario) intent.getParcelableExtra(":scenario");
            news = (ONews) intent.getSerializableExtra(":news");
            lastFromSource = intent.getIntExtra(":from", 50);
            relatedContentId = intent.getStringExtra(":related_contentid");
            relatedUpack = intent.getStringExtra(":related_upack");
            relatedFrom = intent.getIntExtra(":related_from", 0);
            if (lastFromSource == 4) {
                reportRelated(intent.getStringExtra(":pushid"), news.getContentId());
                reportNotificationEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (news == null || scenario == null) {
            finish();
            return;
        }

        initViews();
        loadData(false);
        initToast();
        reportFrom(lastFromSource);

    }

    /**
     * Resets the pooled web view content on detach unless openRelatedNews already did; that skip
     * happens once, since keepWebView is restored to true.
     */
    @Override
    public void onDetachedFromWindow() {
        if (keepWebView) {
            WebViewPool.getInstance().resetContent();
        } else {
            keepWebView = true;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Source 99 skips all reporting and the close-listener callback. Otherwise, when the fragment
     * asks for it, event 2 is reported. With a session, news and scenario present, the session
     * duration goes to the initializer, the UI SDK and reportDuration, is added to readDuration,
     * and the tracker is reset, so each pause reports only the time since the last one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SdkLogger.info("come in 9");
        if (lastFromSource == 99) {
            return;
        }
        if (detailFragment != null && detailFragment.isNeedReportActivityOnPause()) {
            reportEvent(2);
            // 如果当前有 session 信息,就立即上报
            if (sessionTracker != null && news != null && scenario != null) {
                if (NewsSdk.INSTANCE.getInitializer() != null) {
                    NewsSdk.INSTANCE.getInitializer().onNewsRead(scenario.getCategory(), sessionTracker.getDuration(),
                            news.getContentId(), NetworkUtil
                                    .getNetworkType(NewsSdk.LEGACY_INSTANCE.getContext()), news.getTitle());
                }
                NewsUISdk.INSTAMCE.reportNewsEvent(sessionTracker.getDuration(), news, scenario);
                readDuration += sessionTracker.getDuration();
                reportDuration();
                sessionTracker.reset();
            }
        }

        NewsUISdk.INSTAMCE.getDetailCloseListener().onActivityPaused(this);
    }

    /**
     * Clears the share-in-progress flag, so coming back from the share chooser re-enables the
     * share button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        SdkLogger.info("come in 8");
        shareInProgress = false;
        NewsUISdk.INSTAMCE.getDetailCloseListener().onActivityResumed(this);
    }
}
