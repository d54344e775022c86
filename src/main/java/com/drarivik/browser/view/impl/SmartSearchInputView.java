/*
 * Implements a search input page that shows saved search history and live suggestions and submits
 * the typed word to the current search engine. History database work runs on dataHandler, which
 * posts each resulting list back to uiHandler so that the category views are filled on the
 * handler's own thread. Suggestions are fetched through HomeDataManager, and only the newest
 * request's words reach the adapter. Submitting saves the word unless input is locked, builds the
 * engine's search URL and starts the hide transition. When the address bar finishes switching
 * mode, the new URL and the page-cleared event go to pageStateListener.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.home.HomeDataManager;
import com.drarivik.browser.home.LoadListener;
import com.drarivik.browser.home.LoadRequest;
import com.drarivik.browser.home.SearchHistoryTable;
import com.drarivik.browser.home.data.HotWordList;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.home.view.SearchCategoryView;
import com.drarivik.browser.http.HttpException;
import com.drarivik.browser.http.HttpMsg;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.SearchContentReport;
import com.drarivik.browser.style.ListViewStyle;
import com.drarivik.browser.style.SearchAddressBarStyle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmartSearchInputView extends FrameLayout implements
        TextView.OnEditorActionListener, HttpMsg.HttpMsgListener, SmartInputPage {

    private HomeSearchAddressBar addressBar;
    private EditText inputEdit;
    private InputMethodManager inputMethodManager;

    /**
     * Handles search-history table work by the msg.what code: 0 loads, 1 deletes one entry, 2
     * clears all and 3 saves a word. Every reply goes to uiHandler with code 3, carrying the new
     * list or null.
     */
    private class MessageHandler extends Handler {
        SmartSearchInputView owner;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    // history data
                    List<String> res = SearchHistoryTable.querySearchHistory(0,
                            String.valueOf(6));
                    // The history is capped at 6 entries, with the limit passed as a string. Code
                    // 3 on uiHandler pushes the list into every category view.
                    owner.uiHandler
                            .obtainMessage(3,
                                    res).sendToTarget();
                    return;
                case 3:

                    // save a submitted search word
                    if (msg.obj instanceof String) {
                        // Saving sends no reply, so the shown history only changes on the next
                        // load.
                        SearchHistoryTable.saveSearch((String) msg.obj, 0);
                    }
                    return;
                case 1:

                    // delete one history entry and reload the list
                    if (msg.obj instanceof String) {
                        SearchHistoryTable.deleteByTitle((String) msg.obj);
                        // The list is queried again after the delete so the views stop showing the
                        // removed title.
                        List<String> history = SearchHistoryTable
                                .querySearchHistory(0, String
                                        .valueOf(6));
                        owner.uiHandler
                                .obtainMessage(3,
                                        history).sendToTarget();
                    }
                    return;
                case 2:

                    // clear the whole history
                    SearchHistoryTable.clearAll();
                    // Sends null as the history, so each category view gets setHistory(null) after
                    // a clear.
                    owner.uiHandler.obtainMessage(
                            3, null)
                            .sendToTarget();
                    return;
                default:
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the view. Code 0 starts a suggestion request, 1 gives suggestion words to the
     * adapter and 3 gives history to the category views.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    requestSearchSuggestions();
                    return;
                case 1:

                    // The instanceof check also drops a null word list, so the adapter keeps its
                    // previous items in that case.
                    if (msg.obj instanceof List<?>) {
                        suggestionAdapter
                                .setHistoryItems((List<String>) msg.obj);
                    }
                    return;
                case 3: {
                    // Every child of contentView is cast to SearchCategoryView, so a child of any
                    // other type would throw ClassCastException here.
                    int childCount = contentView.getChildCount();
                    // set data
                    List<String> data = (List<String>) msg.obj;
                    for (int i = 0; i < childCount; i++) {
                        SearchCategoryView v = (SearchCategoryView) contentView
                                .getChildAt(i);
                        v.setVisibility(View.VISIBLE);
                        v.setHistory(data);
                    }
                    return;
                }
                default:
            }
        }
    };
    /**
     * Holds the most recent suggestion request, or null when the last input was empty or no engine
     * was loaded. Responses are matched against it by identity.
     */
    private LoadRequest<HotWordList> suggestionRequest = null;

    public SmartSearchInputView(Context context) {
        super(context);
    }

    public SmartSearchInputView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void dismissPage() {
        // The page is cleared only after the address bar's mode-switch animation reports its end.
        transitionToPage(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                finishTransition();
            }
        });
    }

    /**
     * Ends a transition by hiding the soft keyboard, then telling the listener the page is
     * cleared.
     */
    private void finishTransition() {
        hideKeyboard(inputEdit);
        if (pageStateListener != null) {
            pageStateListener.onPageCleared();
        }
    }

    /**
     * Fades the content out and reports the page hidden right away. The caller's listener is tied
     * to the address bar's switch to HomePage or WebPage, chosen by homePage, so it fires when
     * that animation ends and not when the fade ends. With a null addressBar the listener is never
     * called.
     */
    private void transitionToPage(Animator.AnimatorListener listener) {
        animateContentAlpha(false);
        if (pageStateListener != null) {
            pageStateListener.onPageHidden();
        }
        if (addressBar != null) {
            if (homePage) {
                addressBar.switchMode(MainController.PageType.HomePage, true);
                addressBar.setTransitionListener(MainController.PageType.HomePage, listener);
            } else {
                addressBar.switchMode(MainController.PageType.WebPage, true);
                addressBar.setTransitionListener(MainController.PageType.WebPage, listener);
            }
        }
    }

    private ValueAnimator alphaAnimator;

    /**
     * Fades contentView to fully shown or fully hidden over 266 ms. A fade-in always restarts from
     * 0, while a fade-out starts from the current alpha.
     */
    private void animateContentAlpha(boolean show) {
        final float endAlpha;

        // Per the Animator docs, cancelling a running fade also calls its onAnimationEnd, which
        // snaps alpha to that fade's target before startAlpha is read below.
        if (alphaAnimator != null) {
            alphaAnimator.cancel();
        }
        if (contentView != null) {
            if (show) {
                contentView.setAlpha(0f);
            }
            final float startAlpha = contentView.getAlpha();
            endAlpha = show ? 1.0f : 0.0f;
            // The animator yields a fraction from 0 to 1 that is mapped onto the start and end
            // alphas. For example, fading out from 0.6, a fraction of 0.5 gives 0.6 + 0.5 × (0 −
            // 0.6) = 0.3.
            alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            alphaAnimator
                    .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animator) {
                            float fraction = (Float) animator
                                    .getAnimatedValue();
                            contentView
                                    .setAlpha(startAlpha
                                            + fraction
                                            * (endAlpha - startAlpha));
                        }
                    });
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Setting the exact end value guards against the last update frame stopping
                    // short of it.
                    contentView.setAlpha(endAlpha);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            alphaAnimator.setDuration(266);
            alphaAnimator.start();
        }
    }

    private void requestSearchSuggestions() {

        // The text is captured here so the callbacks below keep the word this request was made
        // for.
        final String text = inputEdit.getText().toString();
        // Empty input or no engine sends no request and clears the previous request from the field.
        suggestionRequest = null;
        if (!TextUtils.isEmpty(text) && searchEngine != null) {
            suggestionRequest = new LoadRequest<HotWordList>(
                    HomeDataManager.DataType.SEARCH_SUGGESTION);
            suggestionRequest.setValue(searchEngine
                    .getSuggestUrlFor(text));
            HomeDataManager.getInstance().load(suggestionRequest,
                    new LoadListener<HotWordList>() {
                        @Override
                        public void onLoaded(
                                LoadRequest<HotWordList> request) {
                            // Identity with the field drops responses from older keystrokes, and
                            // from requests superseded by empty input, so only the latest text's
                            // suggestions are shown.
                            if (suggestionRequest != null
                                    && suggestionRequest == request) {
                                List<String> words = request.getResult()
                                        .getWords();
                                Message msg = uiHandler
                                        .obtainMessage(
                                                1,
                                                words);
                                msg.arg1 = 1;
                                msg.sendToTarget();
                                List<String> entries = new ArrayList<String>();
                                entries.add(text);
                                if (words != null) {
                                    entries.addAll(words);
                                }
                            }
                        }

                        @Override
                        public void onLoadFailed(
                                LoadRequest<HotWordList> request, Exception e) {
                            List<String> entries = new ArrayList<String>();
                            entries.add(text);
                        }
                    });

        }
    }

    /**
     * Reads the engine selected in settings; it may be null, and callers check for that before
     * use.
     */
    public void loadSearchEngine() {
        searchEngine = SettingsModel.getInstance()
                .getCurrentSearchEngine();
    }

    /**
     * An empty word falls back to the input's hint. For example, empty text with the hint "news"
     * searches "news", while an empty hint does nothing.
     */
    private void submitSearch(String text) {
        if (TextUtils.isEmpty(text)) {
            CharSequence defaultText = inputEdit.getHint();
            text = (defaultText == null) ? "" : defaultText.toString();
        }

        if (!TextUtils.isEmpty(text)) {
            if (!inputLocked) {
                dataHandler.obtainMessage(3,
                        text).sendToTarget();
            }
            SettingsModel.getInstance().setSearchWord(text);
            // The engine is read again at submit time so a selection changed in settings is used
            // for this search.
            loadSearchEngine();
            if (searchEngine != null) {
                SettingsModel.getInstance().setSearchWord(text);
                navigateToUrl(searchEngine.getSearchUrlFor(text));
                // The search is only reported when an engine exists and navigation was started.
                SearchContentReport.reportSearchContent(
                        searchEngine.getShortName(), text);
            }
        }
    }

    /**
     * The URL is handed to the listener only after the address bar transition ends.
     */
    private void navigateToUrl(String url) {

        transitionToPage(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // With an empty URL, neither onPageUrlChanged nor finishTransition runs, so the
                // keyboard stays up and onPageCleared is not sent.
                if (!TextUtils.isEmpty(url)) {
                    if (pageStateListener != null)
                        pageStateListener.onPageUrlChanged(url, false);
                    finishTransition();
                }
            }
        });
    }

    /**
     * These HTTP callbacks are empty, so this view takes no action on any HTTP event.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onText(int retCode, HashMap<String, String> headers, int length,
            String data) {
    }

    @Override
    public void onStream(int retCode, HashMap<String, String> headers,
            int length, InputStream data) {
    }

    @Override
    public void onBinary(int retCode, HashMap<String, String> headers,
            int length, byte[] data) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(HttpException exception) {
    }

    /**
     * Does nothing unless both the input manager and the view exist. A RuntimeException from the
     * input manager is swallowed so that closing the page still goes on.
     */
    private void hideKeyboard(View searchInput) {
        if (inputMethodManager != null && searchInput != null) {
            try {
                inputMethodManager.hideSoftInputFromWindow(
                        searchInput.getWindowToken(), 0);
            } catch (RuntimeException e) {
                // failures while hiding the keyboard are ignored
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, Go and Unspecified all submit the current text. Returning true for every action
        // consumes it, so the editor's default handling never runs.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_GO:
            case EditorInfo.IME_ACTION_UNSPECIFIED:
                submitSearch(inputEdit.getText().toString());
                return true;
            default:
                return true;
        }
    }

    public void setOnPageStateChangedListener(
            OnPageStateChangedListener listener) {
        pageStateListener = listener;
    }

    private MessageHandler dataHandler;
    private SearchSuggestionAdapter suggestionAdapter;
    private SearchEngine searchEngine;
    private ListView suggestionList;
    private String query = "";

    @Override
    public void hideKeyboard() {
        hideKeyboard(inputEdit);
    }

    private SearchContentView contentView;
    private SearchCategoryView categoryView;

    /**
     * 设置页面显示样式
     */
    private void setAddressBarStyle(boolean nightMode) {
        // The mode value 256 or 0 is passed on unchanged as the style id to the style lookups, the
        // address bar, the category view and the adapter.
        int nightModeId = nightMode ? 256 : 0;
        int id = SearchAddressBarStyle.getResource(nightModeId,
                5);
        // The same background color is used for the content and the suggestion list so the two
        // match.
        int bgColor = getResources().getColor(id);
        contentView.setBackgroundColor(bgColor);
        addressBar.setAddressBarStyle(nightModeId);

        categoryView.setNightModeStyle(nightModeId);
        suggestionList.setBackgroundColor(bgColor);

        Drawable divider = getResources().getDrawable(
                ListViewStyle.getResource(nightModeId,
                        7));
        suggestionList.setDivider(divider);
        // Sets the divider height to the hairline width from ListViewStyle for this context.
        suggestionList.setDividerHeight(ListViewStyle
                .getHairlineWidth(getContext()));
        suggestionAdapter.setTheme(nightModeId);
    }

    /**
     * Selects which address bar mode, HomePage or WebPage, the page returns to when it is hidden.
     */
    private boolean homePage;

    // when set, submitted words are not saved to the search history
    private boolean inputLocked;

    /**
     * May be null; every use checks it first, so page events are then simply not reported.
     */
    private SmartInputPage.OnPageStateChangedListener pageStateListener;
}
