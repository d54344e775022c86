/*
 * In-page find bar for a KWebView. show makes the bar visible, binds the web view and this bar's
 * find callbacks, hooks up input listeners, focuses the input, dims the arrows and slides the bar
 * down. Each text change starts findAllAsync. Results come back through findListener, which
 * updates the match count and enables the arrows, and the arrows call findNext. Done only notifies
 * the owner's listener. close reverses show in order: listeners are detached before the text is
 * cleared, matches are cleared while the web view is still bound, and the view is released last.
 * The bar turns GONE when a hide animation ends or is cancelled.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.core.apis.IKFindListener;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.view.AddressInputEditText;
import com.telbenex.cc.R;

public class PageFindView extends RelativeLayout implements View.OnClickListener {

    public interface OnPageFindListener {
        public void onDone();
    }

    private OnPageFindListener listener;
    private KWebView webView;
    private RelativeLayout searchBox;
    private RelativeLayout prevLayout;
    private RelativeLayout nextLayout;
    private AddressInputEditText findInput;
    private TextView countView;
    private TextView doneButton;
    private ImageView prevIcon;
    private ImageView nextIcon;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;

    /**
     * Distance in pixels the bar slides above its resting place when hidden.
     */
    private int barOffset;
    /**
     * Format string that takes the match count as its only argument.
     */
    private String countTemplate;
    /**
     * Active index then total, e.g. 3 and 12 give "3/12".
     */
    private String indexedCountFormat;

    public PageFindView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PageFindView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageFindView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // Requires the layout to contain every id looked up in initViews.
        initViews();
    }

    private void initViews() {
        Resources res = getResources();
        countTemplate = res.getString(R.string.xg);
        indexedCountFormat = "%1$d/%2$d";
        barOffset = res.getDimensionPixelSize(R.dimen.a4);

        doneButton = (TextView) findViewById(R.id.a2b);

        countView = (TextView) findViewById(R.id.a2j);

        searchBox = (RelativeLayout) findViewById(R.id.a2k);
        findInput = (AddressInputEditText) findViewById(R.id.a2i);

        nextLayout = (RelativeLayout) findViewById(R.id.a2f);
        prevLayout = (RelativeLayout) findViewById(R.id.a2d);
        nextIcon = (ImageView) findViewById(R.id.a2e);
        prevIcon = (ImageView) findViewById(R.id.a2c);

        findInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // No extract UI keeps the keyboard from opening a full-screen editor in landscape.
        findInput.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);

        doneButton.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        prevLayout.setOnClickListener(this);

        // Starts with a zero count before any search.
        updateCount(0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a2f:
                findMatch(true);
                break;
            case R.id.a2d:
                findMatch(false);
                break;
            case R.id.a2b:
                if (listener != null) {
                    listener.onDone();
                }
                break;
            default:
                break;
        }
    }

    private IKFindListener findListener = new IKFindListener() {

        @Override
        public void onFindResult(int activeIndex, int matchCount, boolean isDoneCounting) {
            // Once counting is done, the web view's 0-based active index is shown 1-based, so
            // index 0 of 5 matches reads "1/5". With no matches the index is forced to 0 and both
            // arrows are dimmed. Values that arrive while counting is still running are shown as
            // they are.
            if (isDoneCounting) {
                if (matchCount <= 0) {
                    activeIndex = 0;
                    setButtonsEnabled(false, false);
                } else {
                    activeIndex += 1;
                    setButtonsEnabled(true, true);
                }
            }
            updateCount(activeIndex, matchCount);
        }

        @Override
        public void onFindMatchCount(int matchCount) {
            int activeIndex = 0;
            setButtonsEnabled(true, true);
            updateCount(activeIndex, matchCount);
        }
    };

    private void setWebView(KWebView webView) {
        this.webView = webView;
        // Null only clears the field. The find callbacks are registered only on a non-null view.
        if (this.webView != null) {
            this.webView.setFindListener(findListener);
        }
    }

    public void setListener(OnPageFindListener listener) {
        this.listener = listener;
    }

    public void show(KWebView webView) {
        setVisibility(View.VISIBLE);

        setWebView(webView);
        // The listeners added here are removed again in close.
        attachListeners();

        findInput.requestFocus();

        Editable findInputText = findInput.getText();
        findInputText.setSpan(this, 0, findInputText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // The arrows stay dimmed until a result arrives.
        disableButtons();
        slideIn();
    }

    public void close() {
        detachListeners();
        // Text is cleared after the watcher is detached, so clearing does not trigger a search.
        findInput.setText("");
        clearMatches();
        hideKeyboard();
        slideOut();
        // Released last because clearMatches needs the web view.
        setWebView(null);
    }

    public void slideIn() {
        if ((showAnimator != null) && (showAnimator.isRunning())) {
            showAnimator.cancel();
        }
        if ((hideAnimator != null) && (hideAnimator.isRunning())) {
            // Listeners are removed before cancelling, so the hide's cancel callback cannot set
            // GONE while the bar slides back in.
            hideAnimator.removeAllListeners();
            hideAnimator.cancel();
        }
        // Slides from barOffset above its place down to 0 over 200 ms, cancelling a show or hide
        // still running.
        showAnimator = createAnimator(this, "translationY", 200, animatorListener, -barOffset, 0);
        showAnimator.start();
    }

    public void slideOut() {
        if ((hideAnimator != null) && (hideAnimator.isRunning())) {
            hideAnimator.cancel();
        }
        // Slides from rest up by barOffset over 200 ms. The shared listener sets GONE when it
        // finishes.
        hideAnimator = createAnimator(this, "translationY", 200, animatorListener, 0, -barOffset);
        hideAnimator.start();
    }

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        public void onAnimationCancel(Animator animator) {
            // Only the animator currently held as hideAnimator hides the bar. Show animations pass
            // through with no effect.
            if (hideAnimator != null && animator == hideAnimator) {
                setVisibility(View.GONE);
            }
        }

        public void onAnimationEnd(Animator animator) {
            if (hideAnimator != null && animator == hideAnimator) {
                setVisibility(View.GONE);
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Edits are ignored while no web view is bound.
            if (webView != null) {
                CharSequence inputText = findInput.getText();
                // Empty input clears highlights and resets the count instead of searching for an
                // empty string.
                if (inputText.length() == 0) {
                    disableButtons();
                    clearMatches();
                } else {
                    findText(inputText.toString());
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private View.OnFocusChangeListener focusListener =new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus shows the keyboard and swaps the search box background, and losing focus swaps
            // it back.
            if (hasFocus) {
                findInput.showKeyboard();
                searchBox.setBackgroundResource(R.drawable.io);
            } else {
                searchBox.setBackgroundResource(R.drawable.ip);
            }
        }
    };

    private void attachListeners() {
        findInput.setOnFocusChangeListener(focusListener);
        findInput.addTextChangedListener(textWatcher);
    }

    private void detachListeners() {
        findInput.setOnFocusChangeListener(null);
        findInput.removeTextChangedListener(textWatcher);
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(findInput.getWindowToken(), 0);
    }

    private void findText(String findText) {
        if (webView != null) {
            webView.findAllAsync(findText);
        }
    }

    private void clearMatches() {
        if (webView != null) {
            webView.clearMatches();
            updateCount(0, 0);
        }
    }

    private void updateCount(int activeMatchIndex, int matchCount) {
        // The count-only template is the default. When BrowserUtils.isFindIndexShown is true it is
        // replaced by the indexed form, e.g. 2 and 7 give "2/7".
        String text = String.format(countTemplate, new Object[]{Integer.valueOf(matchCount)});
        if (BrowserUtils.isFindIndexShown()) {
            text = String.format(indexedCountFormat, new Object[]{Integer.valueOf(activeMatchIndex), Integer.valueOf(matchCount)});
        }
        countView.setText(text);
    }

    private void findMatch(boolean forward) {
        if (webView != null) {
            // true steps to the next match and false to the previous one. The keyboard is hidden
            // after each step.
            webView.findNext(forward);
            hideKeyboard();
        }
    }

    private void disableButtons() {
        // Dimmed to 0.2 alpha, disabled and made unfocusable, so neither clicks nor key navigation
        // reach the arrows.
        prevIcon.setAlpha(0.2f);
        nextIcon.setAlpha(0.2f);
        prevLayout.setEnabled(false);
        nextLayout.setEnabled(false);
        prevLayout.setFocusable(false);
        nextLayout.setFocusable(false);
    }

    private void setButtonsEnabled(boolean prevEnabled, boolean nextEnabled) {
        if (prevEnabled) {
            prevIcon.setAlpha(1.0f);
        } else {
            prevIcon.setAlpha(0.2f);
        }
        if (nextEnabled) {
            nextIcon.setAlpha(1.0f);
        } else {
            nextIcon.setAlpha(0.2f);
        }
        prevLayout.setEnabled(prevEnabled);
        nextLayout.setEnabled(nextEnabled);
        prevLayout.setFocusable(prevEnabled);
        nextLayout.setFocusable(nextEnabled);
    }

    private ObjectAnimator createAnimator(Object target, String propertyName, int duration, AnimatorListenerAdapter adapter, float... value) {
        // The float values are the animation keyframes, from first to last.
        ObjectAnimator animator = ObjectAnimator.ofFloat(target, propertyName, value);
        animator.addListener(adapter);
        animator.setDuration(duration);
        return animator;
    }
}
