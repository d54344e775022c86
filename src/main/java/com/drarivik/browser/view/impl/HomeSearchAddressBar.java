/*
 * Home-page address bar that switches between a title state and a search-input state, cross-fading
 * the two with one reused value animator. switchMode picks the transition; animateToSearch and
 * animateToHome set the fade range in a FadeState and restart the animator, FadeUpdateListener
 * applies the alphas, and TransitionEndListener forwards the end to a listener registered for the
 * target mode. Clicks on the clear, action and engine buttons go through onClick. Typing updates
 * the clear button and action label and hides a one-off suggestion popup, which is shown after
 * entering search if a pending tip exists. Child views are looked up once in onFinishInflate.
 */
package com.drarivik.browser.view.impl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.home.view.AsyncImageView;
import com.drarivik.browser.model.impl.SearchEngineRepository;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.controller.ChoiceSearchEngineController;
import com.drarivik.browser.style.SearchAddressBarStyle;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.view.AddressInputEditText;
import com.telbenex.cc.R;

import java.util.HashMap;

public class HomeSearchAddressBar extends RelativeLayout
                implements View.OnClickListener {

    TextView homeTitle;
    private ImageView clearButton;
    private TextView actionButton;
    private View engineButton;
    AddressInputEditText inputEdit;
    private AddressBar.OnAddressBarClickListener clickListener;
    /**
     * Mode before the current switch; switchMode reads it to pick the transition and only then
     * overwrites it.
     */
    private MainController.PageType mode = MainController.PageType.None;
    private FadeState fade;
    /**
     * One animator shared by both transitions; its listeners are cleared and replaced on every
     * start.
     */
    private ValueAnimator animator;
    private FadeUpdateListener fadeListener;
    private AsyncImageView logo;
    /**
     * At most one end listener per target mode, created on first registration.
     */
    private HashMap<MainController.PageType,Animator.AnimatorListener> transitionListeners;
    private String searchHint;
    private String goLabel;
    private InputMethodManager inputManager;
    private SmartInputPage.OnEngineSearchChangeListener engineChangeListener;
    private boolean nightMode;
    private LinearLayout suggestionLayout;
    private TextView suggestionText;
    private TextView suggestionAction;
    private SmartSearchInputView searchInputView;
    private ImageView voiceButton;
    
    public HomeSearchAddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.m5: {
                // The text watcher also fires on this change and refreshes the action label.
                inputEdit.setText("");
                clearButton.setVisibility(GONE);
                break;
            }
            case R.id.m6: {
                if (clickListener != null)
                {
                    // An empty field triggers the secondary action and any text triggers the
                    // primary one; with no listener set, the click does nothing.
                    if (TextUtils.isEmpty(inputEdit.getText().toString()))
                    {
                        clickListener.onSecondaryAction();
                    }
                    else
                    {
                        clickListener.onPrimaryAction();
                    }
                }
                break;
            }
            case R.id.m9:{
                // The menu is anchored to the engine button, and a selection comes back through
                // engineListener.
                ChoiceSearchEngineController.showSearchEngineMenu(getContext(), engineListener, engineButton,
                        0, -10, false, false, (byte)3);
                break;
            }
        }
    }

    public EditText getInputEditText() {
        return inputEdit;
    }
    
    public void setSearchInputView(SmartSearchInputView searchInputView)
    {
        this.searchInputView = searchInputView;
    }
    
    public void setAddressBarClickListener(AddressBar.OnAddressBarClickListener l)
    {
        this.clickListener = l;
    }

    public void setSearchEngineChangeListener(SmartInputPage.OnEngineSearchChangeListener engineChangeListener) {
        this.engineChangeListener = engineChangeListener;
    }
    
    public void setIsNightMode(boolean isNight)
    {
        this.nightMode = isNight;
    }
    
    public void setTransitionListener(MainController.PageType mode,
                                      Animator.AnimatorListener listener) {
        // Null arguments are ignored; registering again for the same mode replaces the earlier
        // listener.
        if (mode != null && listener != null) {
            if (transitionListeners == null) {
                transitionListeners = new HashMap<MainController.PageType, Animator.AnimatorListener>();
            }
            transitionListeners.put(mode, listener);
        }
    }
    
    public void switchMode(MainController.PageType mode, boolean animate) {
        
        // A running transition is cancelled first, so two fades never drive the shared FadeState
        // at once.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        
        // Only HomePage after Search and Search after HomePage animate; other combinations just
        // reset the title offset or show the action button.
        switch (mode)
        {
            case HomePage: {
                homeTitle.setTranslationX(0.0f);
                if (animate) {
                    switch (this.mode)
                    {
                        case Search:{
                            animateToHome();
                            break;
                        }
                    }
                }
                break;
            }
            case Search: {
                actionButton.setVisibility(VISIBLE);
                if (animate) {
                    switch (this.mode)
                    {
                        case HomePage:{
                            animateToSearch();
                            break;
                        }
                    }
                }
                break;
            }
        }
        this.mode = mode;
    }
    
    private Animator.AnimatorListener getTransitionListener(MainController.PageType mode) {
        return transitionListeners != null ? transitionListeners.get(mode) : null;
    }

    /**
     * Shows the pending tip at most once: it stops if the tip was already shown or no tip is
     * pending.
     */
    final void showSuggestion() {
        if(BrowserUtils.isPendingTipShown(mContext))
        {
            return;
        }
        
        String pendingTip = BrowserUtils.getPendingTip(mContext);
        if (pendingTip == null || pendingTip.isEmpty()) {
            return;
        }

        // The popup is built on first use, placed just under the input and 36 px left of its text
        // start, and added to the view given by setSearchInputView.
        if (suggestionLayout == null)
        {
            suggestionLayout = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.m, null);
            if (suggestionLayout == null) {
                return;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            suggestionLayout.setLayoutParams(params);
            
            suggestionLayout.setX(((View)inputEdit.getParent()).getLeft() + inputEdit.getLeft() + inputEdit.getPaddingLeft() - 36);
            suggestionLayout.setY(inputEdit.getBottom());

            searchInputView.addView(suggestionLayout);
        }
        
        
        
        // The tip is consumed here, before binding.
        BrowserUtils.clearPendingTip(mContext);
        
        bindSuggestion(pendingTip);
    }
    
    /**
     * Both suggestion views carry the tip as their tag. Tapping the text fills the input and hides
     * the popup; tapping the action does the same and then runs the primary action.
     */
    private void bindSuggestion(String pendingTip)
    {
        suggestionLayout.setVisibility(VISIBLE);
        
        suggestionText = (TextView)suggestionLayout.findViewById(R.id.tn);
        suggestionText.setVisibility(VISIBLE);
        suggestionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String suggestion = (String)suggestionText.getTag();
                inputEdit.setText("");
                inputEdit.setText(suggestion);
                // Puts the caret after the inserted suggestion.
                inputEdit.setSelection(suggestion.length());
                
                suggestionLayout.setVisibility(GONE);
            }
        });
        suggestionText.setTag(pendingTip);
        
        suggestionAction = (TextView)suggestionLayout.findViewById(R.id.tp);
        suggestionAction.setVisibility(VISIBLE);
        suggestionAction.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String suggestion = (String)suggestionText.getTag();
                inputEdit.setText("");
                inputEdit.setText(suggestion);
                inputEdit.setSelection(suggestion.length());
                
                suggestionLayout.setVisibility(GONE);
                
                clickListener.onPrimaryAction();
            }
        });
        suggestionAction.setTag(pendingTip);
        
        // One theme flag, set from the night-mode setting, selects both the background and the
        // text color.
        int theme = SettingsModel.getInstance().isNightMode() ? 0x100 : 0;
        suggestionLayout.setBackgroundResource(SearchAddressBarStyle.getResource(theme, 13));
        
        int textColor = getResources().getColor(SearchAddressBarStyle.getResource(theme, 14));
        suggestionAction.setTextColor(textColor);
        suggestionText.setTextColor(textColor); 
    }
    
    private void hideSuggestion()
    {
        if (suggestionLayout != null && suggestionLayout.getVisibility() == VISIBLE) {
            suggestionLayout.setVisibility(GONE);
        }
    }
    
    private void initViews() {
        
        Resources res = getResources();
        searchHint = res.getString(R.string.x3);
        goLabel = res.getString(R.string.ad);
        
        fade = new FadeState();
        // Animates 0 to 1; the fade listener maps that fraction onto the start and end alphas of
        // FadeState.
        animator = ValueAnimator.ofFloat(0, 1.0f);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        actionButton = (TextView)findViewById(R.id.m6);
        actionButton.setOnTouchListener(touchListener);
        actionButton.setOnClickListener(this);
        
        inputEdit = (AddressInputEditText)findViewById(R.id.m7);
        inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        // Done is the editor action, and the extract UI is disabled so the keyboard never switches
        // to full-screen editing.
        inputEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        inputEdit.addTextChangedListener(new SearchTextWatcher());
        inputEdit.setOnClickListener(this);
        
        homeTitle = (TextView)findViewById(R.id.m4);
        
        clearButton = (ImageView)findViewById(R.id.m5);
        clearButton.setOnClickListener(this);
        
        engineButton = findViewById(R.id.m9);
        logo = (AsyncImageView)findViewById(R.id.m8);
        voiceButton = (ImageView)findViewById(R.id.m2);
        
        engineButton.setOnClickListener(this);
        
        // The icon for the saved engine is loaded at start; later changes arrive through
        // engineListener.
        loadEngineIcon(SettingsModel.getInstance().getSearchEngineName());
        
        setOnClickListener(this);
        inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    
    /**
     * Fades the title from 1 to 0 over 266 ms. The input is made visible first so it can fade in.
     */
    private void animateToSearch()
    {
        fade.startAlpha = 1.0f;
        fade.endAlpha = 0.0f;
        
        inputEdit.setVisibility(VISIBLE);
        updateClearButton();
        
        Animator.AnimatorListener endListener = new TransitionEndListener(MainController.PageType.Search){
            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs the registered Search listener first, then hides the title, focuses the
                // input, opens the keyboard and offers the suggestion.
                super.onAnimationEnd(animation);
                
                homeTitle.setVisibility(GONE);
                inputEdit.requestFocus();
                inputEdit.showKeyboard();
                showSuggestion();
            }
        };
        animator.setDuration(266);
        // Clearing first keeps an earlier transition's end listener from firing again on this run.
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        if (fadeListener == null) {
            fadeListener = new FadeUpdateListener();
        }
        animator.addUpdateListener(fadeListener);
        animator.addListener(endListener);
        animator.start();
    }
    
    private void animateToHome()
    {
        fade.startAlpha= 0.0f;
        fade.endAlpha = 1.0f;
        
        // The title is made visible before the fade so it can fade back in from 0.
        homeTitle.setVisibility(VISIBLE);
        if (fadeListener == null) {
            fadeListener = new FadeUpdateListener();
        }

        Animator.AnimatorListener endListener = new TransitionEndListener(MainController.PageType.HomePage);
        
        animator.setDuration(266);
        animator.removeAllUpdateListeners();
        animator.removeAllListeners();
        animator.addUpdateListener(fadeListener);
        animator.addListener(endListener);
        animator.start();
    }

    public void hideKeyboard() {
        inputManager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
    }

    /**
     * With text the clear button shows and the action reads searchHint; empty text hides it and
     * shows goLabel.
     */
    private void updateClearButton() {
        if (!TextUtils.isEmpty(inputEdit.getText().toString())){
            clearButton.setVisibility(VISIBLE);
            actionButton.setText(searchHint);
        }  else {
            clearButton.setVisibility(View.GONE);
            actionButton.setText(goLabel);
        }
    }

    /**
     * Prefers the engine's large bitmap and falls back to loading its icon URL; an unknown name
     * leaves the logo unchanged.
     */
    private void loadEngineIcon(String engineName) {
        SearchEngine engine = SearchEngineRepository.getEngineByName(getContext(), engineName);
        if (logo != null && engine != null) {
            if (engine.getLargeIcon() != null) {
                logo.setImageBitmap(engine.getLargeIcon());
            } else {
                logo.setImageURL(engine.getIconUrl());
            }
        }
    }
    
    /**
     * Each resource comes from the style value together with a fixed slot index.
     */
    public void setAddressBarStyle(int style)
    {
        this.setBackgroundResource(SearchAddressBarStyle.getResource(style, 0));
        this.engineButton.setBackgroundResource(SearchAddressBarStyle.getResource(style, 1));
        
        int textColor = getResources().getColor(SearchAddressBarStyle.getResource(style, 2));
        this.homeTitle.setTextColor(textColor);
        this.inputEdit.setTextColor(textColor);
        
        this.clearButton.setImageResource(SearchAddressBarStyle.getResource(style, 8));
        this.voiceButton.setImageResource(SearchAddressBarStyle.getResource(style, 9));
    }

    /**
     * Hides the keyboard on touch-down and returns false, so the click is still delivered.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    hideKeyboard();
                    break;
                }
            }
            return false;
        }
    };

    /**
     * Updates the logo, then notifies the outside listener if one is set.
     */
    private ChoiceSearchEngineController.SearchEngineChangeListener engineListener = new ChoiceSearchEngineController.SearchEngineChangeListener() {
        @Override
        public void onChange(String title, int index) {
            // Current search engine changed
            loadEngineIcon(title);
            if (engineChangeListener != null) {
                engineChangeListener.onEngineSearchChanged(title, index);
            }
        }
    };
    
    /**
     * Any edit first hides the suggestion popup and then refreshes the clear button and action
     * label.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            hideSuggestion();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateClearButton();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    
    /**
     * Forwards the end of a transition to the listener registered for its target mode; with none
     * registered, nothing happens.
     */
    class TransitionEndListener extends AnimatorListenerAdapter {

        private MainController.PageType targetMode;
        
        TransitionEndListener(MainController.PageType mode)
        {
            this.targetMode = mode;
        }
        
        @Override
        public void onAnimationEnd(Animator animation) {
            Animator.AnimatorListener transitionListener = getTransitionListener(targetMode);
            if( transitionListener!= null)
            {
                transitionListener.onAnimationEnd(animation);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        
        // Any finger-up inside the bar hides the suggestion popup before normal dispatch.
        if(ev.getAction() == MotionEvent.ACTION_UP)
        {
            hideSuggestion();
        }

        return super.dispatchTouchEvent(ev);
    }
    
    /**
     * The title gets the interpolated alpha and the input controls get its complement. With a 1 to
     * 0 range and an animated fraction of 0.25, the title is at 0.75 and the controls at 0.25.
     */
    private class FadeUpdateListener implements ValueAnimator.AnimatorUpdateListener{

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float alpha = fade.startAlpha + (fade.endAlpha - fade.startAlpha) * animation.getAnimatedFraction();
            homeTitle.setAlpha(alpha);
            inputEdit.setAlpha(1.0f - alpha);
            clearButton.setAlpha(1.0f - alpha);
            actionButton.setAlpha(1.0f - alpha);
            engineButton.setAlpha(1.0f - alpha);
            invalidate();
        }
    }
    
    /**
     * Fade range, written by the animate methods just before each start and read on every frame.
     */
    private class FadeState{
        float startAlpha;
        float endAlpha;
    }
}
