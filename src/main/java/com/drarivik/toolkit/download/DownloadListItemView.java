/*
 * A checkable download list row whose checked state lives entirely in a child CheckBox found after
 * inflation. setData binds the download id, file name, URL and selection. Only a down and an up
 * that both fall inside a narrow band at the row's start edge toggle the box; every other touch
 * goes to RelativeLayout's own handling. The Checkable methods and setData need that CheckBox, so
 * they work only on a view inflated from a layout.
 */
package com.drarivik.toolkit.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.telbenex.cc.R;

public class DownloadListItemView extends RelativeLayout implements Checkable {
    /**
     * Static and shared by all rows; -1 means not yet read, so the first constructed row loads the
     * pixel size once for every later row.
     */
    private static float edgeWidth = -1;

    private CheckBox checkBox;
    private long downloadId;
    private String fileName;
    private String url;

    /**
     * Set by a down inside the band and cleared on up or cancel, so a toggle needs both ends of
     * one gesture inside the band.
     */
    private boolean touchingCheckArea = false;

    public DownloadListItemView(Context context) {
        super(context);
        initEdgeWidth();
    }

    public DownloadListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEdgeWidth();
    }

    public DownloadListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initEdgeWidth();
    }

    private void initEdgeWidth() {
        if (edgeWidth == -1) {
            edgeWidth = getResources().getDimensionPixelSize(R.dimen.af);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        checkBox = (CheckBox) findViewById(R.id.fg);
    }

    public void setData(long downloadId, String fileName, String url, boolean selected) {
        this.downloadId = downloadId;
        this.fileName = fileName;
        this.url = url;
        setChecked(selected);
    }

    /**
     * The band sits at the right edge in RTL and at the left edge otherwise. For example, with
     * width 400 and edgeWidth 60, RTL accepts x > 340 and LTR accepts x < 60.
     */
    private boolean isInCheckArea(MotionEvent event) {
        if (isLayoutRtl()) {
            return event.getX() > getWidth() - edgeWidth;
        } else {
            return event.getX() < edgeWidth;
        }
    }

    /**
     * A down inside the band is consumed so that the matching up comes back here. A down outside
     * it falls through to super, which decides whether the gesture is taken.
     */
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (isInCheckArea(event)) {
                touchingCheckArea = true;
            } else {
                consumed = false;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (touchingCheckArea && isInCheckArea(event)) {
                toggle();
                sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            } else {
                consumed = false;
            }
            // Reset after every up so that the next gesture starts without a stale band hit.
            touchingCheckArea = false;
            break;
        case MotionEvent.ACTION_CANCEL:
            // Cancel clears the flag and then, through the fall-through, is handled like any
            // unhandled action.
            touchingCheckArea = false;  // fall thru to default
        default:
            consumed = false;
            break;
        }
        // A consumed event only schedules a redraw. Otherwise super's return value becomes the
        // result.
        if (consumed) {
            postInvalidate();
        } else {
            consumed = super.onTouchEvent(event);
        }
        return consumed;
    }

    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    public void toggle() {
        checkBox.toggle();
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public long getDownloadId() {
        return downloadId;
    }
}
