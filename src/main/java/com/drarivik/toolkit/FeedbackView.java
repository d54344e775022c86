/*
 * Provides a feedback form with a contact field, a content field, a submit button and a clear
 * button for the contact field. setUp must run first, because it looks up every view and wires the
 * listeners. Two text watchers use the contentHasText and addressHasText flags so that the submit
 * button colour and the clear button visibility change only when a field moves between empty and
 * non-empty. On submit, the content must be non-empty. The keyboard is then hidden and a
 * FeedbackUploader.FeedbackData is built from EnvInfo, the field text and the browser's current
 * page title and domain. The data is uploaded, the host Activity navigates back and a toast is
 * shown.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.screen.FeedbackUploader;
import com.drarivik.browser.utils.ScreenUtils2;
import com.drarivik.browser.view.AddressInputEditText;
import com.telbenex.cc.R;

public class FeedbackView extends ToolkitContentView implements View.OnClickListener {
    
    /**
     * 反馈地址输入框
     */
    private AddressInputEditText addressInput;
    /**
     * 反馈内容输入框
     */
    private AddressInputEditText contentInput;
    /**
     * 提交意见反馈按钮
     */
    private Button submitButton;
    /**
     * 清除反馈地址按钮
     */
    private ImageView clearButton;
    /**
     * 显示提示内容的View
     */
    private TextView hintView;
    /**
     * True while the content field held text at the last watcher call, so afterTextChanged acts
     * only on the empty/non-empty transition rather than on every keystroke.
     */
    private boolean contentHasText = false;
    /**
     * Same transition flag for the contact field; it drives the clear button's visibility.
     */
    private boolean addressHasText = false;

    public FeedbackView(Context context) {
        super(context);
    }

    public FeedbackView (Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FeedbackView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.uh);
    }

    @Override
	public void setUp() {
        // Each field is assigned only here, so the child views must already exist when setUp is
        // called; the other methods use these fields without null checks, except
        // closeAddressPopup.
        addressInput = (AddressInputEditText) findViewById(R.id.ki);
        contentInput = (AddressInputEditText) findViewById(R.id.kh);
        submitButton = (Button) findViewById(R.id.km);
        clearButton =  (ImageView) findViewById(R.id.kj);
        hintView = (TextView) findViewById(R.id.kn);
        submitButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        // The hint string is parsed as HTML, so markup in the resource is shown as styled text
        // instead of literal tags.
        contentInput.setHint(Html.fromHtml(getResources().getString(R.string.jg)));
        addressInput.showKeyboard();
        
        contentInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // Example: the first typed character finds the flag false and the text non-empty,
                // so the second branch applies R.color.ch and sets the flag; later characters
                // match neither branch, so the colour is not reset until the field is emptied
                // again.
                if (contentHasText && TextUtils.isEmpty(contentInput.getText())) {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.cg));
                    contentHasText = false;
                } else if (!contentHasText && !TextUtils.isEmpty(contentInput.getText())) {
                    submitButton.setBackgroundColor(getResources().getColor(R.color.ch));
                    contentHasText = true;
                }
            }
        });
        
        addressInput.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {}
            
            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the clear button's layout space, so the contact field does not
                // shift when the button appears or disappears.
                if (addressHasText && TextUtils.isEmpty(addressInput.getText())) {
                    clearButton.setVisibility(View.INVISIBLE);
                    addressHasText = false;
                } else if (!addressHasText && !TextUtils.isEmpty(addressInput.getText())) {
                    clearButton.setVisibility(View.VISIBLE);
                    addressHasText = true;
                }
            }
        });
        // Puts the caret after any text the fields already hold.
        restoreSelection();
        
        // 以横屏打开时先调整布局
        if (getResources().getConfiguration() != null) {
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyOrientationLayout(orientation);
            }
        }
        
        // Reports a fixed category code every time setUp runs.
        SettingReport.reportSettingCategory(8);
    }

    @Override
	public void onBackNavigate() {
        super.onBackNavigate();
    }
    
    /**
     * Consumes every touch that reaches this view and is not taken by a child, so it does not fall
     * through to the parent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * setSelection(length) places the caret at the end; empty text gives position 0.
     */
    private void restoreSelection() {
        Editable addressText = addressInput.getText();
        addressInput.setSelection(addressText.length());
        
        Editable contentText = contentInput.getText();
        contentInput.setSelection(contentText.length());
    }

    /**
     * Hides the keyboard and detaches the focus listeners from both inputs when the view is taken
     * away.
     */
    @Override
    public void onRemoved() {
        closeAddressPopup();
        addressInput.setOnFocusChangeListener(null);
        contentInput.setOnFocusChangeListener(null);
    }
    
    /**
     * Returns "" when there is no activity instance or controller, or when the title is null or
     * empty, so callers never get null.
     */
    private String getWebTitle() {
        String title = "";
        if (BrowserActivity.getInstance() != null && null != BrowserActivity.getInstance().getController()) {
            title = BrowserActivity.getInstance().getController().getPageTitle();
        }
        return TextUtils.isEmpty(title) ? "" : title;
    }
    
    /**
     * Same fallback as getWebTitle, applied to the current domain.
     */
    private String getWebDomain() {
        String domain = "";
        if (BrowserActivity.getInstance() != null && null != BrowserActivity.getInstance().getController()) {
            domain = BrowserActivity.getInstance().getController().getCurrentDomain();
        }
        return TextUtils.isEmpty(domain) ? "" : domain;
    }
    
    /**
     * Fills only the device and environment fields; submitFeedback adds the contact, content,
     * title and domain afterwards.
     */
    private FeedbackUploader.FeedbackData getFeedInfo() {
        FeedbackUploader.FeedbackData feedbackData = new FeedbackUploader.FeedbackData();
        feedbackData.version = EnvInfo.getVersion();
        feedbackData.syslang = EnvInfo.getSysLang();
        feedbackData.model = EnvInfo.getModel();
        feedbackData.rom = EnvInfo.getRom();
        feedbackData.buildFingerprint = EnvInfo.getBuildFingerprint();
        feedbackData.sysVersion = EnvInfo.getSysVersion();
        feedbackData.networkName = EnvInfo.getNetworkName(mContext);
        feedbackData.phoneType = EnvInfo.getPhoneType(mContext);
        feedbackData.uuid = EnvInfo.getUuid();
        return feedbackData;
    }
    
    /**
     * The casts require contentInput to sit in a LinearLayout and hintView in a RelativeLayout.
     * Landscape uses a content height of 100dp and a hint bottom margin of 6dp; any other
     * orientation uses 189dp and 16dp, converted to pixels by ScreenUtils2.
     */
    private void applyOrientationLayout(int orientation) {
        final LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams)contentInput.getLayoutParams();
        final RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams)hintView.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            contentParams.height = ScreenUtils2.dpToPx(100.0F);
            hintParams.bottomMargin = ScreenUtils2.dpToPx(6.0F);
        } else {
            contentParams.height = ScreenUtils2.dpToPx(189.0F);
            hintParams.bottomMargin = ScreenUtils2.dpToPx(16.0F);
        }
        // Reassigning the params makes the views lay out again; changing the objects in place
        // would not trigger a new layout by itself.
        contentInput.setLayoutParams(contentParams);
        hintView.setLayoutParams(hintParams);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        applyOrientationLayout(newConfig.orientation);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.km:
            // Only a zero-length content field is rejected; whitespace-only text is accepted and
            // submitted.
            if (TextUtils.isEmpty(contentInput.getText())) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.jj), Toast.LENGTH_SHORT).show();
            } else {
                closeAddressPopup();
                submitFeedback();
            }
            break;
        case R.id.kj:
            // Emptying the contact field fires its watcher, which hides the clear button.
            addressInput.setText("");
            break;
        }
    }
    
    private void submitFeedback() {
        // The environment data is gathered first, then the user's text and the page title and
        // domain are added, just before the upload.
        FeedbackUploader.FeedbackData feedbackData = getFeedInfo();
        feedbackData.contact = addressInput.getText().toString();
        feedbackData.content = contentInput.getText().toString();
        feedbackData.title = getWebTitle();
        feedbackData.domain = getWebDomain();
        // After the upload starts, mContext is cast to Activity to navigate back, so this view
        // must be hosted by an Activity context.
        FeedbackUploader.upload(feedbackData, null);
        
        ((Activity)mContext).onBackPressed();
        Toast.makeText(mContext, mContext.getResources().getString(R.string.jk), Toast.LENGTH_SHORT).show();
    }
    
    private void closeAddressPopup() {
        if (addressInput != null) {
            addressInput.hideKeyboard();
        }
    }
}
