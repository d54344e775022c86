package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one of the clauses linked from the about page (ad choices, privacy policy, terms). The
 * about page puts the address and the title on the activity intent before opening this page.
 */
public class SettingClauseView extends ToolkitContentView {

    private WebView webView;

    public SettingClauseView(Context context) {
        super(context);
    }

    public SettingClauseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingClauseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(activity.getIntent().getStringExtra("com.telbenex.cc.setting_clause_title"));
    }

    @Override
    public void setUp() {
        // The page fills the container and covers the page below. Its layout gd is also the news
        // list's load-more row, so the WebView and these settings come only here.
        getLayoutParams().height = LayoutParams.MATCH_PARENT;
        setBackgroundColor(Color.WHITE);
        webView = new WebView(getContext());
        // Links in the clause stay on this page.
        webView.setWebViewClient(new WebViewClient());
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.loadUrl(((Activity) getContext()).getIntent()
                .getStringExtra("com.telbenex.cc.setting_clause_load_url"));
    }

    @Override
    public void onRemoved() {
        if (webView != null) {
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
