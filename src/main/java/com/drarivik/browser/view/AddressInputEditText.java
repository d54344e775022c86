/*
 * Adds keyboard tracking to an EditText through the public keyboardShowing flag. showKeyboard sets
 * the flag to true and notifies the listener. The wrapped input connection clears the flag and
 * reports the keyboard hidden when finishComposingText finds that the visible display frame
 * reaches the root view's full height. While the flag is false, a touch release on the focused
 * field asks for the keyboard again. Copy and paste from the text context menu also mark the
 * clipboard through BrowserUtils.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.RemotableViewMethod;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.logging.DebugLog;

public class AddressInputEditText extends EditText {
    private OnKeyBoardVisibleListener keyboardListener;
    private InputMethodManager inputMethodManager;

    /**
     * Public, and also writable through setKeyBoardShowing; onTouchEvent reads it only to decide
     * whether a release should request the keyboard.
     */
    public boolean keyboardShowing = false;

    public AddressInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setKeyBoardShowing(boolean show) {
        keyboardShowing = show;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;
        // A null event returns false without reaching EditText's own handling.
        if (event == null) {
            return false;
        }

        // With the keyboard already up the touch goes straight to EditText; any exception from it
        // is logged and the touch is reported as not handled.
        if (keyboardShowing) {
            try {
                handled = super.onTouchEvent(event);
            } catch (Exception e) {
                DebugLog.log("onTouchEvent", e.toString());
            }
        } else {

            BrowserLog.debug("keyboard", "isPressed" + this.isPressed());
            BrowserLog.debug("keyboard", "action" + event.getAction());
            BrowserLog.debug("keyboard", "focus" + this.isFocused());

            // hasFocus is checked before super handles this event, so focus that this same release
            // gives the field is not yet seen here.
            if (event.getAction() == MotionEvent.ACTION_UP && hasFocus()) {
                showKeyboard();
            }

            try {
                handled = super.onTouchEvent(event);
            } catch (Exception e) {
                DebugLog.log("onTouchEvent", e.toString());
            }
        }

        return handled;
    }

    /**
     * 显示键盘
     */
    public boolean showKeyboard() {
        // The listener is notified and the flag set to true whether or not the request succeeded;
        // only the returned value shows the showSoftInput result.
        boolean isSuccess = inputMethodManager.showSoftInput(this, 0, null);
        BrowserLog.debug("keyboard", "isSuccess" + isSuccess);
        if (keyboardListener != null && hasFocus()) {
            keyboardListener.onKeyboardShown(this);
        }

        keyboardShowing = true;
        return isSuccess;
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        // Without a window token the view is not attached and nothing is hidden; this method
        // neither notifies the listener nor clears keyboardShowing, which is left to
        // finishComposingText.
        if (this.getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    this.getWindowToken(), 0);
        }

    }

    public OnKeyBoardVisibleListener getOnKeyBoardVisibleListener() {
        return keyboardListener;
    }


    public void setOnKeyBoardVisibleListener(
            OnKeyBoardVisibleListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    /**
     * onKeyboardShown is called from showKeyboard and onKeyboardHidden from
     * KeyboardInputConnection.finishComposingText.
     */
    public interface OnKeyBoardVisibleListener {
        void onKeyboardShown(View v);

        void onKeyboardHidden(View v);
    }


    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // super fills outAttrs and makes the editing connection, which KeyboardInputConnection
        // wraps.
        InputConnection connection = new KeyboardInputConnection(super.onCreateInputConnection(outAttrs), this);
        return connection;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean result = super.onTextContextMenuItem(id);
        // super has already performed the copy or paste before the clipboard is marked; cut and
        // other menu ids leave it unmarked.
        if (id == android.R.id.copy || id == android.R.id.paste) {
            BrowserUtils.markClipboardConsumed(getContext());
        }
        return result;
    }

    @Override
    @RemotableViewMethod
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    /**
     * Passing true to InputConnectionWrapper makes the wrapped connection mutable; every call
     * except finishComposingText passes straight through.
     */
    class KeyboardInputConnection extends InputConnectionWrapper {
        View targetView;

        public KeyboardInputConnection(InputConnection connection, TextView target) {
            super(connection, true);
            targetView = target;
        }


        @Override
        public boolean finishComposingText() {
            boolean result = super.finishComposingText();
            Rect r = new Rect();
            // getRootView is the outer EditText's root; a frame bottom equal to its height means
            // nothing covers the bottom edge. For example, with a root 1920 high, an 800 pixel
            // keyboard leaves the bottom at 1120 and nothing changes, but once it closes the
            // bottom returns to 1920 and the hidden path runs.
            int screenHeight = getRootView().getHeight();
            targetView.getWindowVisibleDisplayFrame(r);

            if (r.bottom == screenHeight) {
                BrowserLog.debug("finishComplsingTextRect", r.toShortString());
                // The getter and the field read here are the same outer field.
                if (getOnKeyBoardVisibleListener() != null) {
                    keyboardListener.onKeyboardHidden(targetView);
                }
                keyboardShowing = false;
            }

            return result;
        }

    }


}
