/*
 * A placeholder shown when a news list has no data, with a title and a retry button looked up
 * after inflation. applyStyle takes the background, text colour and button background for a style
 * from ThemeResources. A click on the retry button is passed to the OnRetryListener when one is
 * set.
 */
package com.news.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarivik.browser.theme.ThemeResources;
import com.telbenex.cc.R;

public class NewsListEmptyView extends FrameLayout implements View.OnClickListener {

    private TextView titleView;
    private Button retryButton;
    private OnRetryListener retryListener;

    public NewsListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyStyle(int style) {
        // Each getResId call returns a resource for the style; the second argument selects which
        // resource.
        setBackgroundResource(ThemeResources.getResId(style, 3));
        Resources resource = getContext().getResources();
        int textColor = resource.getColor(ThemeResources.getResId(style, 7));

        // The null checks let applyStyle run before onFinishInflate, in which case only the
        // background changes.
        if (titleView != null) {
            titleView.setTextColor(textColor);
        }
        if (retryButton != null) {
            retryButton.setTextColor(textColor);
            retryButton.setBackgroundResource(ThemeResources.getResId(style, 6));
        }
    }

    public OnRetryListener getOnRetryListener() {
        return retryListener;
    }

    @Override
    public void onClick(View view) {
        // With no listener set, a click does nothing.
        if (retryListener != null) {
            retryListener.onRetry();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.u0);
        retryButton = (Button) findViewById(R.id.uv);
        // This view listens only to the retry button, so onClick means a retry request.
        retryButton.setOnClickListener(this);
    }

    public void setEmptyDataTextViewContent(CharSequence notifyText) {

        // Any CharSequence is accepted, so styled text keeps its spans.
        // Null or empty text hides both the title and the retry button. This must be called after
        // onFinishInflate.
        if (TextUtils.isEmpty(notifyText)) {
            // GONE takes both views out of the layout, leaving only the styled background visible.
            titleView.setVisibility(GONE);
            retryButton.setVisibility(GONE);

        } else {
            titleView.setVisibility(VISIBLE);
            retryButton.setVisibility(VISIBLE);

            titleView.setText(notifyText);
        }
    }

    public void setOnRetryListener(OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    public interface OnRetryListener {

        void onRetry();
    }
}
