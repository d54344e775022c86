/*
 * Form for adding a quick-access site from a title and a URL. The confirm button runs submitInput,
 * which requires a non-blank title and a non-empty URL, checks the URL against a scheme list and
 * two patterns, and normalizes web addresses. It then rejects a URL the browser engine already
 * holds as a home URL; any other URL is passed on through QuickSiteSelfDefineView. Background
 * touches and status changes hide the soft keyboard, and the field focused at a status change is
 * remembered so that focus can be restored later.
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

class QuickSiteAddView extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener, FragmentStatus {

    private AddressInputEditText urlEdit;
    private EditText titleEdit;
    /**
     * Field that had focus when the status last moved to 2 through 5; it is refocused on status 1
     * and stays set after use.
     */
    private View lastFocused;
    private Button confirmButton;
    private InputMethodManager inputMethodManager;

    public QuickSiteAddView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        // Fetched before inflating, since every keyboard helper relies on it. Both fields use the
        // Done action and suppress the full-screen extract editor.
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        inflate(getContext(), R.layout.d6, this);

        titleEdit = (EditText) findViewById(R.id.uz);
        titleEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        titleEdit.setOnFocusChangeListener(this);

        urlEdit = (AddressInputEditText) findViewById(R.id.v0);
        urlEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        urlEdit.setOnFocusChangeListener(this);

        confirmButton = (Button) findViewById(R.id.uy);
        confirmButton.setOnClickListener(this);

        // A touch on this view hides the keyboards, and onTouch returns false so the touch still
        // reaches the view's own handling.
        findViewById(R.id.bo).setOnTouchListener(this);
    }

    /**
     * For one fixed id this returns a string resource id instead of a stored tag; every other id
     * uses the normal tag lookup.
     */
    @Override
    public Object getTag(int id) {
        if (id == 2146435074) {
            return R.string.qi;
        }
        return super.getTag(id);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes a touch only when the keyboard was actually hidden. Assumes the context is an
        // Activity; with no focused view the touch is not consumed.
        View focused = ((Activity) getContext()).getCurrentFocus();
        return focused != null && inputMethodManager.hideSoftInputFromWindow(focused.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.uy:
            submitInput();
            break;
        default:
            break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Selecting an existing title on focus lets typing replace it in one step, and an empty
        // title is left alone. The URL field also registers this listener but falls through to the
        // default branch.
        switch (v.getId()) {
        case R.id.uz:
            if (hasFocus && titleEdit.getText().length() > 0) {
                titleEdit.selectAll();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        hideKeyboards();
        return false;
    }

    @Override
    public void onStatusChanged(int status) {
        // Status 1 restores focus to the remembered field. Statuses 2 to 5 remember whichever
        // field is focused, with the URL field winning if both report focus, and then hide the
        // keyboards. Other values do nothing.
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
            if (urlEdit.isFocused()) {
                lastFocused = urlEdit;
            }
            hideKeyboards();
            break;
        default:
            break;
        }
    }

    private void hideKeyboard(View view) {
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Hides the keyboard for both fields, so it works whichever one holds focus.
     */
    private void hideKeyboards() {
        hideKeyboard(titleEdit);
        hideKeyboard(urlEdit);
    }

    private void submitInput() {
        // Only the title is trimmed before the checks; the URL keeps its spaces, and a trimmed
        // lowercase copy is used only for matching. For example, a title of two spaces fails the
        // blank check and shows the first toast, while a non-blank title with a bare host name
        // passes the web pattern and is fixed up before the duplicate check.
        String quickSiteTitle = titleEdit.getText().toString().trim();
        String quickSiteUrl = urlEdit.getText().toString();

        if (TextUtils.isEmpty(quickSiteTitle) || (TextUtils.getTrimmedLength(quickSiteTitle) == 0) ||
                TextUtils.isEmpty(quickSiteUrl)) {
            Toast.makeText(getContext(), getResources().getString(R.string.qa), Toast.LENGTH_SHORT).show();
        } else {
            if (!isValidUrl(quickSiteUrl)) {
                Toast.makeText(getContext(), getResources().getString(R.string.q5), Toast.LENGTH_SHORT).show();
            } else {
                if (Patterns.WEB_URL.matcher(quickSiteUrl.toLowerCase().trim()).matches()) {
                    quickSiteUrl = UrlUtils.fixUrl(quickSiteUrl);
                }
                BrowserEngine browserEngine = BrowserEngine.getInstance();
                // When no engine instance exists, the duplicate check is skipped and the site is
                // added.
                if (browserEngine != null && browserEngine.containsHomeUrl(quickSiteUrl)) {
                    Toast.makeText(getContext(), R.string.qh, Toast.LENGTH_SHORT).show();
                } else {
                    openQuickSite(quickSiteUrl, quickSiteTitle);
                }
            }
        }
    }

    /**
     * Accepts a URL that starts with one of the listed schemes in any letter case, or whose
     * trimmed lowercase form fully matches either the platform web-URL pattern or
     * UrlPatterns.URL_PATTERN. The scheme prefixes are tested on the untrimmed string, so leading
     * spaces stop them from matching.
     */
    private boolean isValidUrl(String url) {
        return (url.toLowerCase().startsWith("file://") || url.toLowerCase().startsWith("ftp://")
                || url.toLowerCase().startsWith("market://") || url.toLowerCase().startsWith("about:")
                || url.toLowerCase().startsWith("wtai://") || url.toLowerCase().startsWith("data://")
                || Patterns.WEB_URL.matcher(url.toLowerCase().trim()).matches()) || UrlPatterns.URL_PATTERN.matcher(url.toLowerCase().trim())
                .matches();
    }

    /**
     * Assumes the view's context is an Activity.
     */
    private void openQuickSite(String url, String title) {
        Activity context = (Activity) getContext();
        QuickSiteSelfDefineView.sendSiteResult(context, url, title);
    }
}
