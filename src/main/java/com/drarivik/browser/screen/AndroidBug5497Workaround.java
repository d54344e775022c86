package com.drarivik.browser.screen;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In full screen the window does not resize for the soft keyboard. This watches the visible
 * part of the content and tells the listener when the keyboard opens or closes, with the height
 * that is left for the content.
 */
public class AndroidBug5497Workaround implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface IKeyboardChanged {
        void onKeyboardChanged(boolean bOpen, int keyboardHeightInPx);
    }

    private final View content;
    private final IKeyboardChanged listener;
    private int lastUsableHeight;

    public AndroidBug5497Workaround(Activity activity, IKeyboardChanged listener) {
        FrameLayout frame = (FrameLayout) activity.findViewById(android.R.id.content);
        this.content = frame.getChildAt(0);
        this.listener = listener;
        if (content != null) {
            content.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        if (usableHeight == lastUsableHeight) {
            return;
        }
        lastUsableHeight = usableHeight;
        int fullHeight = content.getRootView().getHeight();
        // A quarter of the screen hidden counts as the keyboard; less is a bar or a cut-out.
        boolean open = fullHeight - usableHeight > fullHeight / 4;
        listener.onKeyboardChanged(open, open ? usableHeight : fullHeight);
    }
}
