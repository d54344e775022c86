package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root view of a page inflated by {@link com.drarivik.toolkit.ToolkitActivity#setContentView(int)}.
 * The activity forwards its lifecycle and navigation events to it and asks it to set the title.
 */
public abstract class ToolkitContentView extends FrameLayout {
    /**
     * Must call activity.setTitle for this page. It runs after every push and on the new top page
     * after a back, and that call drives the title animation.
     */
    public abstract void setTitle(Activity activity);

    /*
     * Called by the activity before it goes back; returning true consumes
     * the back event.
     */
    public boolean handleBackPress() {
        return false;
    }

    /*
     * Called after the view has been added to the activity and its title set.
     */
    public void setUp() {
        // deliberate empty
    }

    /*
     * Called when this view is on top again after the view above it was removed.
     */
    public void onRevealed() {
        // deliberate empty
    }

    /*
     * Called when the activity resumes.
     */
    public void onResume() {
        // deliberate empty
    }

    /*
     * Called when the activity pauses.
     */
    public void onPause() {
        // deliberate empty
    }

    /*
     * Called on the top view after a back navigation once its title is set.
     */
    public void onBackNavigate() {
        // deliberate empty
    }

    /*
     * Called when the view is removed by a back navigation or the activity is left.
     */
    public void onRemoved() {
        // deliberate empty
    }

    /*
     * Called on the top view with the activity's result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public ToolkitContentView(Context context) {
        super(context);
    }

    /**
     * Layout inflation uses this two-argument constructor for page roots.
     */
    public ToolkitContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolkitContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
