/*
 * Builds a form with a title field, a URL field and a go button for adding a quick site. On click,
 * empty fields, text not recognised as a URL, and URLs the browser engine already holds as home
 * URLs each show a short toast; otherwise the pair goes to QuickSiteSelfDefineView to be sent to
 * the hosting activity. Fragment status changes remember the focused field and hide the keyboard,
 * and a later status restores that focus. The context must be an Activity, since it is cast when
 * sending results and reading focus.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.utils.UrlPatterns;
import com.drarivik.browser.view.AddressInputEditText;
import com.telbenex.cc.R;

class UrlInputView extends LinearLayout implements View.OnClickListener,
        View.OnFocusChangeListener, View.OnTouchListener, FragmentStatus {
    private EditText titleEdit;
    private AddressInputEditText urlEdit;

    private Button goButton;
    private InputMethodManager inputManager;
    /**
     * Field that had focus at the last hiding status change; null until then and never cleared.
     */
    private View lastFocused;

    public UrlInputView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        inputManager = (InputMethodManager) getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // Inflates the layout into this view itself, so every findViewById below must come after
        // it.
        inflate(getContext(), R.layout.d6, this);

        titleEdit = (EditText) findViewById(R.id.uz);
        titleEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_ACTION_DONE);
        titleEdit.setOnFocusChangeListener(this);

        urlEdit = (AddressInputEditText) findViewById(R.id.v0);
        urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI
                | EditorInfo.IME_ACTION_DONE);
        urlEdit.setOnFocusChangeListener(this);

        goButton = (Button) findViewById(R.id.uy);
        goButton.setOnClickListener(this);

        // Touching this child hides both keyboards without consuming the touch, since onTouch
        // returns false.
        findViewById(R.id.bo).setOnTouchListener(this);

    }

    private void hideKeyboard(View inputView) {
        inputManager.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
    }

    private void addQuickSite(String url, String title) {
        // The cast throws ClassCastException if the view was built with a non-Activity context.
        Activity ctx = (Activity)getContext();
        QuickSiteSelfDefineView.sendSiteResult(ctx, url, title);
    }

    private boolean isUrl(String input) {
        // These schemes pass on their prefix alone, compared case-insensitively, so "about:" with
        // nothing after it is accepted.
        if (input.toLowerCase().startsWith("file://")
                || input.toLowerCase().startsWith("ftp://")
                || input.toLowerCase().startsWith("market://")
                || input.toLowerCase().startsWith("about:")
                || input.toLowerCase().startsWith("wtai://")
                || input.toLowerCase().startsWith("data://")) {
            return true;
        }

        // Otherwise the lowercased, trimmed text must fully match Android's web URL pattern or the
        // app's pattern; "example.com" matches the former even without a scheme.
        if (Patterns.WEB_URL.matcher(input.toLowerCase().trim()).matches()
                || UrlPatterns.URL_PATTERN
                        .matcher(input.toLowerCase().trim()).matches()) {

            return true;
        } else {
            return false;
        }
    }

    private void hideKeyboards() {
        hideKeyboard(titleEdit);
        hideKeyboard(urlEdit);
    }

    private void submitInput() {
        String title = titleEdit.getText().toString().trim();
        // The title is trimmed but the URL is not, so a URL of only spaces is not empty here and
        // goes on to the isUrl check.
        String url = urlEdit.getText().toString();

        // 标题或地址为空时显示toast提示
        if (TextUtils.isEmpty(title) || TextUtils.getTrimmedLength(title) == 0
                || TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(),
                    getResources().getString(R.string.qa), Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (!isUrl(url)) {
                Toast.makeText(
                        getContext(),
                        getResources().getString(R.string.q5),
                        Toast.LENGTH_SHORT).show();
            } else {
            	
            	// Only web-pattern matches are normalised; URLs accepted by prefix or by the app
            	// pattern are checked and saved as typed.
            	if(Patterns.WEB_URL.matcher(url.toLowerCase().trim()).matches()) {
            		url = UrlUtils.normalizeUrl(url);
            	}
                
                BrowserEngine engine = BrowserEngine.getInstance();
                // With no engine instance the URL counts as new and is added without a duplicate
                // check.
                boolean isExists = engine == null ? false : engine
                        .containsHomeUrl(url);
                
                if (isExists) {
                    Toast.makeText(getContext(),
                            R.string.qh,
                            Toast.LENGTH_SHORT).show();
                } else {
                    addQuickSite(url, title);
                }
            }
        }

    }

    @Override
    public void onStatusChanged(int status) {

        // Status 1 restores the remembered focus, 2 to 5 record it and hide the keyboards, and any
        // other value does nothing.
        switch (status) {

        case 1:
            if (lastFocused != null) {
                lastFocused.requestFocus();
            }
            break;
        case 2:
        case 3:
        case 4:
        case 5:
            if (titleEdit.isFocused()) {
                lastFocused = titleEdit;
            }

            // Checked after the title, so if both report focus the URL field is remembered.
            if (urlEdit.isFocused()) {
                lastFocused = urlEdit;
            }

            hideKeyboards();

            break;
        }
    }

    @Override
    public Object getTag(int key) {
        // For this key only, a string resource id is returned in place of a stored tag.
        if (key == 2146435074) {
            return R.string.qi;
        }

        return super.getTag(key);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
        case R.id.uy:
            submitInput();
            break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        switch (v.getId()) {
        case R.id.uz:
            // Selecting the whole title on focus lets typing replace it; the URL field also
            // reports here but has no case.
            if (hasFocus && titleEdit.getText().length() > 0) {
                titleEdit.selectAll();
            }
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboards();
        return false;
    }
    public boolean onTouchEvent(MotionEvent event) {
    	View focused = ((Activity) getContext()).getCurrentFocus();
    	// Consumes the touch only when a view has focus and the keyboard was actually hidden from
    	// its window.
    	return focused != null && inputManager.hideSoftInputFromWindow(focused
				.getWindowToken(), 0);
    }
}
