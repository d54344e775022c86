/*
 * Vertical placeholder shown over a list while it loads or when it has nothing to show. The
 * constructor inflates its child layout into itself, looks up a progress bar, an image and a text,
 * and applies the starting loading state. After that, each status change goes through
 * refreshStatus, which alone decides what is visible.
 */
package com.drarivik.toolkit.files_list.widget;

import android.content.Context;
import android.support.annotation.IntDef;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telbenex.cc.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EmptyLayout extends LinearLayout {

    public static final int STATUS_GONE = 1001;
    public static final int STATUS_LOADING = 1002;
    public static final int STATUS_NONE_FEED = 1003;

    @IntDef({STATUS_LOADING, STATUS_NONE_FEED, STATUS_GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EmptyStatus {

    }

    /**
     * Starts as loading, so a freshly built layout shows the spinner before any caller sets a
     * status.
     */
    @EmptyStatus
    private int emptyStatus = STATUS_LOADING;

    private ContentLoadingProgressBar loadingView;
    private ImageView emptyImage;
    private TextView emptyText;

    /**
     * Text shown in the empty state. A change takes effect only at the next refresh, because the
     * setters do not redraw.
     */
    private int noFilesTextResId = R.string.rn;
    private int noFilesResId = R.string.lp;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        initView(context);
    }

    private void initView(Context context) {

        inflate(context, R.layout.dc, this);
        loadingView = (ContentLoadingProgressBar) findViewById(R.id.qm);
        emptyImage = (ImageView) findViewById(R.id.jp);
        emptyText = (TextView) findViewById(R.id.jo);

        refreshStatus();
    }

    public void setEmptyStatus(@EmptyStatus int emptyStatus) {
        this.emptyStatus = emptyStatus;
        refreshStatus();
    }

    @EmptyStatus
    public int getEmptyStatus() {
        return emptyStatus;
    }

    private void refreshStatus() {

        // The gone case hides only the whole layout and leaves the children as they were, so each
        // later status must reset every child it needs.
        switch (emptyStatus) {
            case STATUS_GONE:
                setVisibility(View.GONE);
                break;
            case STATUS_LOADING:
                setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                break;
            case STATUS_NONE_FEED:
                setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);

                emptyImage.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.VISIBLE);
                emptyImage.setImageResource(R.drawable.mc);
                emptyText.setText(noFilesTextResId);

                break;
            // Any other number leaves every visibility untouched.
            default:
                break;
        }
    }

    public void hideEmptyView() {
        emptyStatus = STATUS_GONE;
        refreshStatus();
    }

    /**
     * Neither setter calls refreshStatus; call setEmptyStatus with STATUS_NONE_FEED afterwards to
     * show new text.
     */
    public void setNoFilesResId(int noFilesTextResId, int noFilesResId) {
        this.noFilesTextResId = noFilesTextResId;
        this.noFilesResId = noFilesResId;
    }

    public void setNoFilesResId(int noFilesResId) {
        this.noFilesResId = noFilesResId;
    }
}
