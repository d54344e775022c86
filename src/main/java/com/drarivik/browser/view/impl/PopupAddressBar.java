/*
 * Drives a drop-down browser address bar that switches among home page, web page and address-entry
 * modes. setMode picks a transition from the previous currentMode to the requested one and loads
 * its start and end values into the shared AnimState. It then runs the single shared ValueAnimator
 * with one of three update listeners, which interpolate translations, alpha and the painter offset
 * on every frame. Page callbacks (onUrlChanged, setTitle, setSecurityIcon) update the shown title,
 * the https flag and the security level. applyStyle turns a style code from getBaseStyle or
 * getAddressBarStyle into resources for the styled child views. Taps go to onClick, which clears
 * the input, starts voice search, opens the engine menu or calls the address bar listener.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.KTabController;
import com.drarivik.browser.MainController;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.home.view.AsyncImageView;
import com.drarivik.browser.model.impl.SearchEngineRepository;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.report.HomepageReport2;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.controller.ChoiceSearchEngineController;
import com.drarivik.browser.style.PopupAddressBarStyle;
import com.drarivik.browser.ui.widget.BgPainter;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.view.AddressInputEditText;
import com.drarivik.safe.SafeService;
import com.telbenex.cc.R;

import java.util.HashMap;

/**
 * 用作向下弹出的地址栏
 */
public class PopupAddressBar extends FrameLayout implements View.OnClickListener, KTabController.IKTabStateChangedListener {
    /**
     * Optional callback told before the engine menu opens; when it is null, nobody is notified.
     */
    private OnClickSelectEngine engineClickListener;
    private RelativeLayout engineContainer;
    private BgPainter painter;
    private AsyncImageView engineIconView;
    private ImageView siteIcon;
    private View bgView;
    private View barFrame;
    TextView urlView;
    TextView actionView;
    AddressInputEditText inputView;
    private InputMethodManager inputMethodManager;
    ImageView clearIcon;
    ImageButton closeButton;
    /**
     * Action-view texts chosen by resetAddressBarState; emptyHint also decides in onClick which
     * action a tap triggers.
     */
    private String searchHint;
    private String addressHint;
    String emptyHint;
    private String pageTitle;
    private AddressBar.OnAddressBarClickListener addressBarListener;
    private SmartInputPage.OnEngineSearchChangeListener engineChangeListener;
    /**
     * -1 marks no security state, and clearSecurityIcon resets to it; SafeService decides which
     * category any other value belongs to.
     */
    private int securityLevel = -1;
    /**
     * Recorded from the scheme of the last URL in onUrlChanged; read by the lock decision in
     * setSecurityIcon, by setNightModeBg and by the home/web transitions.
     */
    private boolean httpsLock = false;
    private ImageView securityIconView;
    /**
     * Mode the bar is in, None until the first setMode; setMode reads it as the source of a
     * transition and overwrites it only after starting the animation.
     */
    private MainController.PageType currentMode = MainController.PageType.None;
    /**
     * When true, closeButton is shown while the input is empty and fades with the input during
     * transitions; initViews starts it false.
     */
    boolean showCloseButton = false;
    private boolean nightMode;
    private boolean privateBrowsing;
    /**
     * One shared set of start and end values; each animate method rewrites it before starting
     * transitionAnimator, and the update listeners read it on every frame.
     */
    private AnimState animState;
    /**
     * Single animator reused for every transition, so starting one replaces the previous
     * listeners; setMode cancels a running one first.
     */
    private ValueAnimator transitionAnimator;
    /**
     * Created lazily by setTransitionListener; holds at most one listener per target mode.
     */
    private HashMap<MainController.PageType, Animator.AnimatorListener> transitionListeners;
    /**
     * Created on first use and kept; each one only reads animState, so one instance serves every
     * transition that uses it.
     */
    private MainTransitionUpdater mainUpdater;
    private HomeTransitionUpdater homeUpdater;
    private AddressTransitionUpdater addressUpdater;

    /**
     * Only passes the attributes on; child views are looked up later in initViews, once inflation
     * has finished.
     */
    public PopupAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks up the inflated children, wires listeners and applies the initial style. setSecurityBg
     * has to run last because applyStyle writes to barFrame, painter, urlView, inputView,
     * clearIcon, actionView, siteIcon and bgView, all found earlier here. nightMode must also be
     * read before that call, since getBaseStyle depends on it.
     */
    private void initViews() {
        Resources resources = getResources();
        searchHint = resources.getString(R.string.x3);
        addressHint = resources.getString(R.string.af);
        emptyHint = resources.getString(R.string.ad);

        // The animator runs from 0 to 1, and the updaters turn its eased fraction into positions,
        // so each transition only has to fill animState with its endpoints.
        animState = new AnimState();
        transitionAnimator = ValueAnimator.ofFloat(0f, 1f);
        transitionAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

        painter = (BgPainter) findViewById(R.id.db);
        painter.setPainterDrawable(R.drawable.i0);

        engineContainer = (RelativeLayout) findViewById(R.id.wn);
        engineIconView = (AsyncImageView) findViewById(R.id.bs);
        siteIcon = (ImageView) findViewById(R.id.br);
        engineContainer.setOnClickListener(this);
        bgView = findViewById(R.id.iy);
        // Shows the icon of the engine saved in settings; it must follow the lookup of
        // engineIconView, which loadEngineIcon checks for null.
        loadEngineIcon(SettingsModel.getInstance().getSearchEngineName());

        securityIconView = (ImageView) findViewById(R.id.kd);
        actionView = (TextView) findViewById(R.id.bw);
        // Hides the keyboard as soon as the action view is pressed; returning false leaves the
        // event unconsumed, so the click listener below still fires.
        actionView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideKeyboard();
                }
                return false;
            }
        });
        actionView.setOnClickListener(this);

        inputView = (AddressInputEditText) findViewById(R.id.bk);
        inputView.addTextChangedListener(new InputTextWatcher());
        urlView = (TextView) findViewById(R.id.bl);
        urlView.setOnClickListener(this);
        clearIcon = (ImageView) findViewById(R.id.bv);
        clearIcon.setOnClickListener(this);
        closeButton = (ImageButton) findViewById(R.id.by);
        closeButton.setOnClickListener(this);
        // The close button starts hidden; resetAddressBarState and the clear handler show it
        // later, and only while showCloseButton is true and the input is empty.
        showCloseButton = false;
        closeButton.setVisibility(GONE);

        barFrame = findViewById(R.id.bh);
        // Clicks on the bar frame itself also reach onClick, whose switch acts only on the child
        // ids it lists.
        setOnClickListener(this);

        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        nightMode = SettingsModel.getInstance().isNightMode();
        // Applies the style for the default securityLevel of -1 and puts urlView at translation 0.
        setSecurityBg(securityLevel);
    }

    @Override
    protected void onFinishInflate() {
        // Views in the layout can be found only from this point, which is why setup is not done in
        // the constructor.
        initViews();
    }

    /**
     * Focuses the input and opens the keyboard after 500 ms rather than at once; the null check
     * keeps the delayed task harmless if inputView was never assigned.
     */
    public void requestInputFocus() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputView != null) {
                    inputView.requestFocus();
                    inputView.showKeyboard();
                }
            }
        }, 500);
    }

    /**
     * Does nothing when either the input method service or the input has not been set up yet.
     */
    public void hideKeyboard() {
        if (inputMethodManager != null && inputView != null) {
            inputMethodManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
        }
    }

    /**
     * Switches the bar to type, with or without animation. A running transition is cancelled
     * first; by Animator rules a cancel still delivers onAnimationEnd, so the old transition's end
     * steps finish before new endpoints are loaded. Only Address↔HomePage, Address↔WebPage and
     * HomePage↔WebPage have animations, so an animated call from the same mode, Search or None
     * animates nothing. currentMode is assigned last, so the helpers still see the source mode.
     */
    public void setMode(MainController.PageType type, boolean hasAnimation) {
        if (transitionAnimator != null && transitionAnimator.isRunning()) {
            transitionAnimator.cancel();
        }
        switch (type) {
            case HomePage:
                // The home page shows no security icon; this call also resets securityLevel to -1
                // and reapplies the base style.
                clearSecurityIcon();
                // Without animation urlView stays at 0; the animated paths overwrite this position
                // on their first frame.
                urlView.setTranslationX(0);
                if (hasAnimation) {
                    switch (currentMode) {
                        case Address:
                            animateAddressToHome();
                            break;
                        case WebPage:
                            animateWebToHome();
                            break;
                    }
                } else {
                    // Non-animated home: only the url text remains, while the input, clear icon,
                    // engine selector and action view are hidden directly.
                    inputView.setVisibility(GONE);
                    clearIcon.setVisibility(GONE);
                    engineContainer.setVisibility(GONE);
                    actionView.setVisibility(GONE);
                }
                break;
            case WebPage:
                if (hasAnimation) {
                    switch (currentMode) {
                        case Address:
                            animateAddressToWeb();
                            break;
                        case HomePage:
                            animateHomeToWeb();
                            break;
                    }
                } else {
                    Resources res = getResources();
                    // Without animation the url text is placed at the a9 offset directly, and the
                    // input-side views are hidden.
                    float startX = res.getDimensionPixelSize(R.dimen.a9);
                    urlView.setTranslationX(startX);
                    inputView.setVisibility(GONE);
                    clearIcon.setVisibility(GONE);
                    engineContainer.setVisibility(GONE);
                    actionView.setVisibility(GONE);
                }
                break;
            case Address:
                // The engine selector and action view must be visible before an animation starts,
                // because the updaters only move and fade them.
                engineContainer.setVisibility(VISIBLE);
                actionView.setVisibility(VISIBLE);
                if (hasAnimation) {
                    switch (currentMode) {
                        case WebPage:
                            animateWebToAddress();
                            break;
                        case HomePage:
                            animateHomeToAddress();
                            break;
                    }
                } else {
                    engineContainer.setVisibility(VISIBLE);
                    actionView.setVisibility(VISIBLE);
                }
                break;
        }
        currentMode = type;
    }

    /**
     * Address→HomePage with MainTransitionUpdater. With dx = a9 and dx2 = z − a6, the engine
     * slides from 0 to −dx and the action view from 0 to dx2. The url text moves from dx to 0
     * while fading in, and the painter's offset goes from −dx2 back to 0. For dx = 40 and dx2 =
     * 24, at fraction 0.5 the engine is at −20, the action view at 12, the url at 20 with alpha
     * 0.5, and the painter offset is −12.
     */
    private void animateAddressToHome() {
        Resources resources = getContext().getResources();
        float dx = resources.getDimensionPixelSize(R.dimen.a9);
        float dx2 = resources.getDimensionPixelSize(R.dimen.z) - resources.getDimensionPixelSize(R.dimen.a6);
        animState.engineStartX = 0;
        animState.engineEndX = -dx;
        animState.actionStartX = 0;
        animState.actionEndX = dx2;
        animState.urlStartX = dx;
        animState.urlEndX = 0;
        animState.offsetStart = -dx2;
        animState.offsetEnd = 0;
        animState.urlStartAlpha = 0f;
        animState.urlEndAlpha = 1f;
        // urlView must be visible before the first frame so that its fade-in from alpha 0 can be
        // seen.
        urlView.setVisibility(VISIBLE);
        if (mainUpdater == null) {
            mainUpdater = new MainTransitionUpdater();
        }
        // super runs first, so the listener registered for HomePage is told before the input and
        // clear icon are hidden.
        Animator.AnimatorListener listener = new ModeAnimatorListener(MainController.PageType.HomePage) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                inputView.setVisibility(GONE);
                urlView.setVisibility(VISIBLE);
                clearIcon.setVisibility(GONE);
                if (showCloseButton) {
                    closeButton.setVisibility(GONE);
                }
            }
        };
        transitionAnimator.setDuration(266L);
        // Clearing both listener lists keeps the shared animator from also running a previous
        // transition's updater or end actions.
        transitionAnimator.removeAllUpdateListeners();
        transitionAnimator.removeAllListeners();
        transitionAnimator.addUpdateListener(mainUpdater);
        transitionAnimator.addListener(listener);
        transitionAnimator.start();
    }

    /**
     * Same endpoints as Address→HomePage, but AddressTransitionUpdater leaves the urlView and
     * inputView translations alone. With hideEngineAtHalf true, the engine slides out in the first
     * half and is hidden at the midpoint.
     */
    private void animateAddressToWeb() {
        Resources resources = getContext().getResources();
        float dx = resources.getDimensionPixelSize(R.dimen.a9);
        float dx2 = resources.getDimensionPixelSize(R.dimen.z) - resources.getDimensionPixelSize(R.dimen.a6);
        animState.engineStartX = 0;
        animState.engineEndX = -dx;
        animState.actionStartX = 0;
        animState.actionEndX = dx2;
        animState.urlStartX = dx;
        animState.urlEndX = 0;
        animState.offsetStart = -dx2;
        animState.offsetEnd = 0;
        animState.urlStartAlpha = 0f;
        animState.urlEndAlpha = 1f;
        animState.hideEngineAtHalf = true;
        urlView.setVisibility(VISIBLE);
        if (addressUpdater == null) {
            addressUpdater = new AddressTransitionUpdater();
        }
        Animator.AnimatorListener listener = new ModeAnimatorListener(MainController.PageType.WebPage) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                inputView.setVisibility(GONE);
                urlView.setVisibility(VISIBLE);
                clearIcon.setVisibility(GONE);
                if (showCloseButton) {
                    closeButton.setVisibility(GONE);
                }
            }
        };
        transitionAnimator.setDuration(266L);
        transitionAnimator.removeAllUpdateListeners();
        transitionAnimator.removeAllListeners();
        transitionAnimator.addUpdateListener(addressUpdater);
        transitionAnimator.addListener(listener);
        transitionAnimator.start();
    }

    /**
     * Reverse of Address→HomePage: the engine goes from −dx to 0 and the action view from dx2 to
     * 0. The url text moves from 0 to dx and fades out, while inputView, on the same translation,
     * fades in. The painter offset goes from 0 to −dx2.
     */
    private void animateHomeToAddress() {
        Resources resources = getContext().getResources();
        float dx = resources.getDimensionPixelSize(R.dimen.a9);
        float dx2 = resources.getDimensionPixelSize(R.dimen.z) - resources.getDimensionPixelSize(R.dimen.a6);
        animState.engineStartX = -dx;
        animState.engineEndX = 0;
        animState.actionStartX = dx2;
        animState.actionEndX = 0;
        animState.urlStartX = 0;
        animState.urlEndX = dx;
        animState.offsetStart = 0;
        animState.offsetEnd = -dx2;
        animState.urlStartAlpha = 1f;
        animState.urlEndAlpha = 0f;
        inputView.setVisibility(VISIBLE);
        // Refreshes the clear icon, close button and action text for whatever the input holds; it
        // runs before currentMode becomes Address, so its mode switch still sees HomePage.
        resetAddressBarState();
        if (mainUpdater == null) {
            mainUpdater = new MainTransitionUpdater();
        }
        Animator.AnimatorListener listener = new ModeAnimatorListener(MainController.PageType.Address) {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Only after the slide does urlView leave the layout and the input take focus and
                // raise the keyboard.
                super.onAnimationEnd(animation);
                urlView.setVisibility(GONE);
                inputView.requestFocus();
                inputView.showKeyboard();
            }
        };
        transitionAnimator.setDuration(266L);
        transitionAnimator.removeAllUpdateListeners();
        transitionAnimator.removeAllListeners();
        transitionAnimator.addUpdateListener(mainUpdater);
        transitionAnimator.addListener(listener);
        transitionAnimator.start();
    }

    /**
     * Web→Address with AddressTransitionUpdater and hideEngineAtHalf false: the engine waits at
     * −dx for the first half and slides to 0 in the second. inputView is parked at dx and
     * engineContainer at −dx before the start, because this updater never moves the input and does
     * not touch the engine before the midpoint.
     */
    private void animateWebToAddress() {
        Resources resources = getContext().getResources();
        float dx = resources.getDimensionPixelSize(R.dimen.a9);
        float dx2 = resources.getDimensionPixelSize(R.dimen.z) - resources.getDimensionPixelSize(R.dimen.a6);
        animState.engineStartX = -dx;
        animState.engineEndX = 0;
        animState.actionStartX = dx2;
        animState.actionEndX = 0;
        animState.urlStartX = 0;
        animState.urlEndX = dx;
        animState.offsetStart = 0;
        animState.offsetEnd = -dx2;
        animState.urlStartAlpha = 1f;
        animState.urlEndAlpha = 0f;
        animState.hideEngineAtHalf = false;
        inputView.setVisibility(VISIBLE);
        inputView.setTranslationX(dx);
        engineContainer.setTranslationX(-dx);
        resetAddressBarState();
        // While it fades out, urlView shows the page title instead of the URL.
        urlView.setText(pageTitle);
        if (addressUpdater == null) {
            addressUpdater = new AddressTransitionUpdater();
        }
        Animator.AnimatorListener listener = new ModeAnimatorListener(MainController.PageType.Address) {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                urlView.setVisibility(GONE);
                inputView.requestFocus();
                inputView.selectAll();
                inputView.showKeyboard();
                // Select-all lets typing replace the current text. Because the action text is set
                // to emptyHint, a tap on actionView takes the secondary path until an edit lets
                // resetAddressBarState show addressHint.
                actionView.setText(emptyHint);
            }
        };
        transitionAnimator.setDuration(266L);
        transitionAnimator.removeAllUpdateListeners();
        transitionAnimator.removeAllListeners();
        transitionAnimator.addUpdateListener(addressUpdater);
        transitionAnimator.addListener(listener);
        transitionAnimator.start();
    }

    /**
     * HomePage→WebPage only slides urlView and fades the security icon, through
     * HomeTransitionUpdater. The url ends at the a5 offset, or, on an https page, at the icon's
     * left margin plus a3. This path uses a plain adapter, so no listener registered through
     * setTransitionListener is notified.
     */
    private void animateHomeToWeb() {
        Resources resources = getContext().getResources();
        float startX = resources.getDimensionPixelSize(R.dimen.a5);
        float endX = startX;
        if (httpsLock) {
            FrameLayout.LayoutParams params = (LayoutParams) securityIconView.getLayoutParams();
            endX = params.leftMargin + resources.getDimensionPixelSize(R.dimen.a3);
        }
        animState.urlStartX = 0;
        animState.urlEndX = endX;
        animState.urlStartAlpha = 0f;
        animState.urlEndAlpha = 1f;
        if (homeUpdater == null) {
            homeUpdater = new HomeTransitionUpdater();
        }
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
            }
        };
        transitionAnimator.setDuration(266L);
        transitionAnimator.removeAllUpdateListeners();
        transitionAnimator.removeAllListeners();
        transitionAnimator.addUpdateListener(homeUpdater);
        transitionAnimator.addListener(listener);
        transitionAnimator.start();
    }

    /**
     * Reverse of HomePage→WebPage, starting from that transition's end offset; when it finishes,
     * the urlView text is replaced by the mq string resource. No registered transition listener is
     * notified here either.
     */
    private void animateWebToHome() {
        Resources resources = getContext().getResources();
        float startX = resources.getDimensionPixelSize(R.dimen.a5);
        float endX = startX;
        if (httpsLock) {
            FrameLayout.LayoutParams params = (LayoutParams) securityIconView.getLayoutParams();
            endX = params.leftMargin + resources.getDimensionPixelSize(R.dimen.a3);
        }
        animState.urlStartX = endX;
        animState.urlEndX = 0;
        animState.urlStartAlpha = 1f;
        animState.urlEndAlpha = 0f;
        if (homeUpdater == null) {
            homeUpdater = new HomeTransitionUpdater();
        }
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                urlView.setText(R.string.mq);
            }
        };
        transitionAnimator.setDuration(266L);
        transitionAnimator.removeAllUpdateListeners();
        transitionAnimator.removeAllListeners();
        transitionAnimator.addUpdateListener(homeUpdater);
        transitionAnimator.addListener(listener);
        transitionAnimator.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bv:
                // setText triggers InputTextWatcher, so resetAddressBarState runs as well; the
                // lines after it repeat the empty-input state.
                inputView.setText("");
                clearIcon.setVisibility(GONE);
                if (showCloseButton) {
                    closeButton.setVisibility(VISIBLE);
                }
                break;
            case R.id.by:
                // Voice search is started through the activity's controller, reached via
                // BrowserActivity.getInstance().
                BrowserActivity.getInstance().getController().startVoiceSearch();
                break;
            case R.id.wn:
                // The outside listener hears of the tap before the menu opens; the engine picked
                // in the menu comes back through searchEngineChangeListener.
                if (this.engineClickListener != null) {
                    this.engineClickListener.onSelect();
                }
                ChoiceSearchEngineController.showSearchEngineMenu(getContext(),
                        searchEngineChangeListener, engineContainer, 0, -10,
                        false, false, (byte) 3);
                break;
            case R.id.bw:
                // Nothing happens when no addressBarListener is set. An empty input, or an action
                // view still showing emptyHint (compared ignoring case), goes to the secondary
                // action. Otherwise a HomepageReport2 event is sent, the primary action runs and
                // the CommonPrefs counter is raised.
                if (addressBarListener != null) {
                    String text = inputView.getText().toString();
                    String hint = actionView.getText().toString();
                    if (TextUtils.isEmpty(text) || hint.equalsIgnoreCase(emptyHint)) {
                        addressBarListener.onSecondaryAction();
                    } else {
                        HomepageReport2.report(HomepageReport2.ACTION_4,
                                HomepageReport2.ACTION_41);
                        addressBarListener.onPrimaryAction();
                        CommonPrefs.getInstance(getContext())
                                .incrementFiveStarSearchUsedNum();
                    }
                }
                break;
        }
    }

    /**
     * Called by the engine menu with the chosen engine: it refreshes the icon first, then forwards
     * the name and type to the outside listener, if one is set.
     */
    private ChoiceSearchEngineController.SearchEngineChangeListener searchEngineChangeListener
            = new ChoiceSearchEngineController.SearchEngineChangeListener() {
        @Override
        public void onChange(String engine, int type) {
            loadEngineIcon(engine);
            if (engineChangeListener != null) {
                engineChangeListener.onEngineSearchChanged(engine, type);
            }
        }
    };

    /**
     * Ignored on the home page, and for null or the __title_bar_loading__ placeholder, so urlView
     * keeps its current text in those cases.
     */
    public void setDisplayUrl(String url) {
        if (currentMode == MainController.PageType.HomePage) return;
        if (url != null && !url.equalsIgnoreCase("__title_bar_loading__")) {
            urlView.setText(url);
        }
    }

    /**
     * Only stores pageTitle, with a null title becoming the wl string resource; ignored on the
     * home page, which leaves the previous pageTitle in place.
     */
    public void setTitle(String title) {
        if (currentMode == MainController.PageType.HomePage) return;
        if (title == null) {
            pageTitle = mContext.getResources().getText(R.string.wl).toString();
        } else {
            pageTitle = title;
        }
    }

    /**
     * The whole call is skipped on the home page; otherwise, after setTitle, urlView ends up
     * showing pageTitle whichever branch of the check runs.
     */
    public void setDisplayTitle(String title) {
        if (currentMode == MainController.PageType.HomePage) return;
        setTitle(title);
        String url = urlView.getText().toString();
        url = UrlUtils.normalizeUrl(url);
        if (TextUtils.isEmpty(url)
                || pageTitle != null && !pageTitle.equalsIgnoreCase(url)) {
            if (TextUtils.isEmpty(pageTitle)) {
                urlView.setText("");
            }
        }
        urlView.setText(pageTitle);
    }

    @Override
    public void onStateChanged(int newState) {

    }

    @Override
    public void onProgressChanged(int progress) {

    }

    @Override
    public void onPageStateChanged(int state) {
    }

    /**
     * Chooses between showing the title and the URL. An empty title while pageTitle still holds
     * the loading placeholder keeps the placeholder, which routes to setTitle plus setDisplayUrl.
     * Any other non-null title, even an empty string, goes to setDisplayTitle, while a null title
     * makes pageTitle the wl string and shows the URL. The https flag is updated last from the URL
     * scheme, so a setSecurityIcon call after this sees the new page's scheme.
     */
    @Override
    public void onUrlChanged(String url, String title) {
        if (url != null) {
            if (TextUtils.isEmpty(title) && pageTitle != null && pageTitle.equalsIgnoreCase("__title_bar_loading__")) {
                title = pageTitle;
            }

            if (url != null && title != null &&
                    !title.equalsIgnoreCase("__title_bar_loading__")) {
                this.setDisplayTitle(title);
            } else {
                this.setTitle(title);
                this.setDisplayUrl(url);
            }
            setHttpsLock(URLUtil.isHttpsUrl(url));
        }
    }

    @Override
    public void onIconChanged(Bitmap icon) {

    }

    /**
     * Only records the flag; nothing is redrawn until the next setSecurityIcon, setNightModeBg or
     * home/web transition reads it.
     */
    private void setHttpsLock(boolean isHttps) {
        httpsLock = isHttps;

    }

    public void setAddressBarClickListener(AddressBar.OnAddressBarClickListener listener) {
        this.addressBarListener = listener;
    }

    public void setSearchEngineChangeListener(SmartInputPage.OnEngineSearchChangeListener listener) {
        this.engineChangeListener = listener;
    }

    /**
     * Stores the level without changing the icon or style; setSecurityIcon is the call that also
     * updates them.
     */
    public void setSecurity(final int security) {
        securityLevel = security;
    }

    /**
     * Only stored; the next getBaseStyle call, made through a security icon or style update, picks
     * it up.
     */
    public void setIsPrivateBrowsing(boolean isPrivateBrowsing) {
        privateBrowsing = isPrivateBrowsing;
    }

    /**
     * Uses getAddressBarStyle on the stored securityLevel and puts urlView at translation 0.
     */
    private void setSecurityBg(final int security) {
        applyStyle(getAddressBarStyle(), 0);
    }

    /**
     * With the night background on, urlView is placed at the security icon's left margin (or at
     * its current translation if there is no icon view). It adds a3 except for a safe level on a
     * non-https page. Example: with leftMargin 16 and a3 20, a danger level gives 36 and a safe
     * http page gives 16. Turning the night background off reapplies the style with urlView at 0.
     */
    public void setNightModeBg(boolean nightModeBg) {
        if (nightModeBg) {
            int style = getAddressBarStyle();
            int start = (int) urlView.getTranslationX();
            if (securityIconView != null) {
                LayoutParams params = (LayoutParams) securityIconView.getLayoutParams();
                start = params.leftMargin;
            }
            if (SafeService.isSafeType(securityLevel)) {
                if (httpsLock) {
                    start += getResources().getDimensionPixelSize(R.dimen.a3);
                }
            } else {
                start += getResources().getDimensionPixelSize(R.dimen.a3);
            }
            applyStyle(style, start);
        } else {
            setSecurityBg(securityLevel);
        }
    }

    /**
     * Ignored on the home page, where securityLevel also stays unchanged. A safe level shows the
     * lock only on https pages and otherwise clears the icon. A whitelisted level shows the
     * verified icon, a danger level the risk icon, and any other level the neutral one.
     */
    public void setSecurityIcon(final int security) {
        if (currentMode == MainController.PageType.HomePage) return;
        securityLevel = security;
        if (SafeService.isSafeType(security)) {
            if (httpsLock) {
                showLockIcon();
            } else {
                clearSecurityIcon();
            }
        } else if (SafeService.isWhitelistType(security)) {
            showVerifiedIcon();
        } else if (SafeService.isDangerType(security)) {
            showRiskIcon();
        } else {
            showNeutralIcon();
        }
    }

    /**
     * Resets securityLevel to -1 and the icon alpha to 1, since HomeTransitionUpdater may have
     * faded the icon. It then hides the icon and applies the base style with urlView at the icon's
     * left margin, without the extra a3 shift.
     */
    private void clearSecurityIcon() {
        securityLevel = -1;
        if (securityIconView != null) {
            securityIconView.setAlpha(1.0f);
            securityIconView.setVisibility(GONE);
            securityIconView.setImageResource(R.drawable.ci);
            int base = getBaseStyle();
            final LayoutParams params = (LayoutParams) securityIconView.getLayoutParams();
            applyStyle(base, params.leftMargin);
        }
    }

    /**
     * Lock and verified icons use the base style; urlView moves past the icon by a3 only outside
     * night mode and private browsing, and otherwise stays at the left margin.
     */
    private void showLockIcon() {
        if (securityIconView != null) {
            securityIconView.setVisibility(VISIBLE);
            securityIconView.setImageResource(R.drawable.ci);
            int base = getBaseStyle();
            final LayoutParams params = (LayoutParams) securityIconView.getLayoutParams();
            int start = params.leftMargin;
            if (nightMode || privateBrowsing) {
            } else {
                start += getResources().getDimensionPixelSize(R.dimen.a3);
            }
            applyStyle(base, start);
        }
    }

    /**
     * Same placement rule as showLockIcon, with a different drawable.
     */
    private void showVerifiedIcon() {
        if (securityIconView != null) {
            securityIconView.setVisibility(VISIBLE);
            securityIconView.setImageResource(R.drawable.m0);
            int base = getBaseStyle();
            final LayoutParams params = (LayoutParams) securityIconView.getLayoutParams();
            int start = params.leftMargin;
            if (nightMode || privateBrowsing) {
            } else {
                start += getResources().getDimensionPixelSize(R.dimen.a3);
            }
            applyStyle(base, start);
        }
    }

    /**
     * Neutral and risk icons force style codes 2 and 3 and always shift urlView by a3, whatever
     * the night or private setting.
     */
    private void showNeutralIcon() {
        if (securityIconView != null) {
            securityIconView.setVisibility(VISIBLE);
            securityIconView.setImageResource(R.drawable.m1);
            final LayoutParams params = (LayoutParams) securityIconView.getLayoutParams();
            int neutral = getResources().getDimensionPixelSize(R.dimen.a3);
            applyStyle(2, params.leftMargin + neutral);
        }
    }

    /**
     * Style 3 here is the same code getAddressBarStyle returns for a danger level.
     */
    private void showRiskIcon() {
        if (securityIconView != null) {
            securityIconView.setVisibility(VISIBLE);
            securityIconView.setImageResource(R.drawable.m2);
            final LayoutParams params = (LayoutParams) securityIconView.getLayoutParams();
            int risk = getResources().getDimensionPixelSize(R.dimen.a3);
            applyStyle(3, params.leftMargin + risk);
        }
    }

    /**
     * Applies one style code to the styled children: the second argument of
     * PopupAddressBarStyle.getResource selects the resource for each view (5 for the frame
     * background, 6 for the painter, 7 and 9 for text colours, and so on). It also sets urlView's
     * translation to start, so each style change repositions the url text. The close button image
     * is updated only while showCloseButton is true.
     */
    private void applyStyle(int type, int start) {
        barFrame.setBackgroundResource(PopupAddressBarStyle.getResource(type, 5));
        painter.setPainterDrawable(PopupAddressBarStyle.getResource(type, 6));
        painter.invalidate();
        urlView.setTranslationX(start);
        inputView.setTextColor(getResources().getColor(PopupAddressBarStyle.getResource(type, 7)));
        clearIcon.setImageResource(PopupAddressBarStyle.getResource(type, 8));
        if (showCloseButton) {
            closeButton.setImageResource(PopupAddressBarStyle.getResource(type, 27));
        }
        actionView.setTextColor(getResources().getColor(PopupAddressBarStyle.getResource(type, 9)));
        siteIcon.setImageResource(PopupAddressBarStyle.getResource(type, 10));
        bgView.setBackgroundResource(PopupAddressBarStyle.getResource(type, 28));
    }

    /**
     * Prefers the engine's bundled large icon and falls back to loading its icon URL; leaves the
     * current icon when the name matches no engine or the view is missing.
     */
    private void loadEngineIcon(String engineName) {
        SearchEngine engine = SearchEngineRepository.getEngineByName(getContext(), engineName);
        if (engineIconView != null && engine != null) {
            if (engine.getLargeIcon() != null) {
                engineIconView.setImageBitmap(engine.getLargeIcon());
            } else {
                engineIconView.setImageURL(engine.getIconUrl());
            }
        }
    }

    /**
     * Whitelisted and safe levels use the base style (0, 1 or 256), a danger level uses 3, and
     * every other level uses 2.
     */
    private int getAddressBarStyle() {
        int style;
        if (SafeService.isWhitelistType(securityLevel) || SafeService.isSafeType(securityLevel)) {
            style = getBaseStyle();
        } else if (SafeService.isDangerType(securityLevel)) {
            style = 3;
        } else {
            style = 2;
        }
        return style;
    }

    // Night mode takes precedence over private browsing.
    private int getBaseStyle() {
        // 0 is returned when neither night mode nor private browsing is on; each code is passed on
        // to PopupAddressBarStyle.getResource.
        int style = 0;
        if (nightMode) {
            style = 256;
        } else if (privateBrowsing) {
            style = 1;
        }
        return style;
    }

    /**
     * Replaces any earlier listener; passing null stops the notification.
     */
    public void setClickSelectEngineListener(OnClickSelectEngine listener) {
        engineClickListener = listener;
    }

    public interface OnClickSelectEngine {
        void onSelect();
    }

    /**
     * Every text change, typed or set through setText, reruns resetAddressBarState so that the
     * clear icon, close button and action text follow the input.
     */
    private class InputTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetAddressBarState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * With text, the clear icon is shown, the close button hidden, and the action text set to
     * searchHint in Search mode or addressHint in Address mode, or left unchanged in other modes.
     * With empty input, the clear icon is hidden, the close button shown if enabled, and the
     * action text set to emptyHint, which onClick treats as the secondary action.
     */
    private void resetAddressBarState() {
        String url = inputView.getText().toString();
        if (!TextUtils.isEmpty(url)) {
            clearIcon.setFocusable(false);
            clearIcon.setVisibility(VISIBLE);
            if (showCloseButton) {
                closeButton.setVisibility(GONE);
            }
            switch (currentMode) {
                case Search:
                    actionView.setText(searchHint);
                    break;
                case Address:
                    actionView.setText(addressHint);
                    break;
            }
        } else {
            clearIcon.setVisibility(GONE);
            if (showCloseButton) {
                closeButton.setVisibility(VISIBLE);
            }
            actionView.setText(emptyHint);
        }
    }

    /**
     * End listener tied to a target mode: on end, including an end delivered after a cancel, it
     * forwards to the listener registered for that mode, if any.
     */
    class ModeAnimatorListener extends AnimatorListenerAdapter {
        private MainController.PageType targetMode;

        ModeAnimatorListener(MainController.PageType mode) {
            targetMode = mode;
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Animator.AnimatorListener listener = getTransitionListener(targetMode);
            if (listener != null) {
                listener.onAnimationEnd(animation);
            }
        }
    }

    /**
     * A null type or listener is ignored, and a second listener for the same type replaces the
     * first.
     */
    public void setTransitionListener(MainController.PageType type, Animator.AnimatorListener listener) {
        if (type != null && listener != null) {
            if (transitionListeners == null) {
                transitionListeners = new HashMap<>();
            }
            transitionListeners.put(type, listener);
        }
    }

    /**
     * Returns null when nothing was ever registered or nothing is registered for this type.
     */
    private Animator.AnimatorListener getTransitionListener(MainController.PageType type) {
        if (transitionListeners != null) {
            return transitionListeners.get(type);
        }
        return null;
    }

    /**
     * Endpoints for one transition: the engine, action, url and offset values are pixel
     * translations, and the url alphas run from 0 to 1. The input, clear icon and close button use
     * one minus the url alpha. hideEngineAtHalf is set only by the Address/Web transitions and
     * read only by AddressTransitionUpdater.
     */
    private class AnimState {
        float engineStartX;
        float engineEndX;
        float actionStartX;
        float actionEndX;
        float urlStartX;
        float urlEndX;
        float urlStartAlpha;
        float urlEndAlpha;
        float offsetStart;
        float offsetEnd;
        boolean hideEngineAtHalf;
    }

    /**
     * Linear blend start + (end − start) × fraction for each pair, with the fraction already eased
     * by the interpolator. urlView and inputView share one translation and opposite alphas, so one
     * fades in as the other fades out. The painter offset is cast to int, which truncates: for a 0
     * to −24 move at fraction 0.3 it becomes (int)(−7.2) = −7.
     */
    private class MainTransitionUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float dx1 = animState.engineEndX - animState.engineStartX;
            float dx2 = animState.actionEndX - animState.actionStartX;
            float dx3 = animState.urlEndX - animState.urlStartX;
            float dx4 = animState.offsetEnd - animState.offsetStart;
            float da = animState.urlEndAlpha - animState.urlStartAlpha;
            float ratio = valueAnimator.getAnimatedFraction();
            float sx1 = animState.engineStartX + dx1 * ratio;
            float sx2 = animState.actionStartX + dx2 * ratio;
            float sx3 = animState.urlStartX + dx3 * ratio;
            int sx4 = (int) (animState.offsetStart + dx4 * ratio);
            float alpha = animState.urlStartAlpha + da * ratio;
            engineContainer.setTranslationX(sx1);
            actionView.setTranslationX(sx2);
            painter.setOffset(0, 0, sx4, 0);
            urlView.setTranslationX(sx3);
            urlView.setAlpha(alpha);
            inputView.setTranslationX(sx3);
            inputView.setAlpha(1 - alpha);
            clearIcon.setAlpha(1 - alpha);
            if (showCloseButton) {
                closeButton.setAlpha(1 - alpha);
            }
            invalidate();
        }
    }

    /**
     * Moves only urlView; the security icon fades with the url alpha only when httpsLock is set,
     * and is otherwise left as it is.
     */
    private class HomeTransitionUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float dx3 = animState.urlEndX - animState.urlStartX;
            float da = animState.urlEndAlpha - animState.urlStartAlpha;
            float ratio = valueAnimator.getAnimatedFraction();
            float sx3 = animState.urlStartX + dx3 * ratio;
            float alpha = animState.urlStartAlpha + da * ratio;
            urlView.setTranslationX(sx3);
            if (httpsLock) {
                securityIconView.setAlpha(alpha);
            }
            invalidate();
        }
    }

    /**
     * Like MainTransitionUpdater, but it leaves the urlView and inputView positions alone and
     * splits the engine motion into halves. With hideEngineAtHalf, the engine covers the whole
     * distance at double speed in the first half and is then hidden: at fraction 0.25 on a 0→−40
     * move it is at −20. Without it, the engine stays put until 0.5 and then moves at double
     * speed: at 0.75 on a −40→0 move it is at −20.
     */
    private class AddressTransitionUpdater implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            float dx1 = animState.engineEndX - animState.engineStartX;
            float dx2 = animState.actionEndX - animState.actionStartX;
            float dx4 = animState.offsetEnd - animState.offsetStart;
            float da = animState.urlEndAlpha - animState.urlStartAlpha;
            float ratio = valueAnimator.getAnimatedFraction();
            float sx2 = animState.actionStartX + dx2 * ratio;
            int sx4 = (int) (animState.offsetStart + dx4 * ratio);
            float alpha = animState.urlStartAlpha + da * ratio;
            if (animState.hideEngineAtHalf) {
                // Below 0.5 the doubled fraction stays under 1, so the engine does not pass its
                // end position before it is hidden.
                if (ratio < 0.5f) {
                    float sx1 = animState.engineStartX + dx1 * (ratio * 2f);
                    engineContainer.setTranslationX(sx1);
                } else {
                    engineContainer.setVisibility(GONE);
                }
            } else {
                if (ratio < 0.5f) {
                } else {
                    float sx1 = animState.engineStartX + dx1 * ((ratio - 0.5f) * 2f);
                    engineContainer.setTranslationX(sx1);
                }
            }
            actionView.setTranslationX(sx2);
            painter.setOffset(0, 0, sx4, 0);
            urlView.setAlpha(alpha);
            inputView.setAlpha(1 - alpha);
            clearIcon.setAlpha(1 - alpha);
            if (showCloseButton) {
                closeButton.setAlpha(1 - alpha);
            }
            invalidate();
        }
    }
}
