/*
 * Base class for app dialogs: a subclass fills title, items, buttons and type, and implements
 * beforeShow, onChoice and onCanceled. showDialog builds a SmartDialog from those fields on the UI
 * thread. It sends each close event first to onChoice and then to an optional extra listener,
 * sends confirmed edit-box input to onTextInput, and sends cancel to onCanceled. The context comes
 * from BrowserActivity.getInstance() when none is passed in. If there is no context, nothing is
 * shown.
 */
package com.drarivik.download_refactor.notification;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.view.TypefacedTextView;

import org.chromium.base.ThreadUtils;

public abstract class BaseDialog {
    protected Context context = null;
    protected String title;
    protected String[] items;
    protected String[] buttons;
    /**
     * Passed as the first argument of SmartDialog.setupDialogNoSubtitle; stays 0 unless a subclass
     * sets it.
     */
    protected int type = 0;

    /**
     * Runs on the UI thread just before the SmartDialog is built, so a subclass can still change
     * title, items or buttons here.
     */
    public abstract void beforeShow();

    /**
     * The context is read once, here; if BrowserActivity.getInstance() returns null, every later
     * showDialog call returns null and shows nothing.
     */
    public BaseDialog() {
        context = getActivityContext();
    }

    public BaseDialog(Context context) {
        this.context = context;
    }

    public static Context getActivityContext() {
        return BrowserActivity.getInstance();
    }

    /**
     * Uses the dialog's own text size (0) and no extra listener.
     */
    public SmartDialog show() {
        return showDialog(0, null);
    }

    /**
     * Falls back to BrowserActivity.getInstance() when no context was given, and to the
     * application in a process without that screen (the download service).
     */
    protected String getText(int resId) {
        if (context != null) {
            return context.getString(resId);
        }
        Context activity = getActivityContext();
        return (activity != null ? activity : KApplication.getInstance()).getString(resId);
    }

    /**
     * Returns the shown dialog, or null when the context is null or when the call is made off the
     * UI thread.
     */
    public SmartDialog showDialog(final int textSize,
            final SmartDialog.KSmartDialogListener listener) {
        if (context != null) {
            // Off the UI thread this call returns null and re-posts itself after 1 ms with the
            // same textSize and listener.
            if (!ThreadUtils.runningOnUiThread()) {
                ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(textSize, listener);
                    }
                }, 1);
            } else {
                beforeShow();
                SmartDialog dialog = new SmartDialog(context);
                // A textSize of 0 leaves SmartDialog's default size unchanged.
                if (textSize != 0) {
                    dialog.setTextSize(textSize);
                }
                dialog.setupDialogNoSubtitle(type, title, items, buttons);
                dialog.setDialogListener(new SmartDialog.KSmartDialogListener() {
                    @Override
                    public void onDialogClosed(int which,
                            boolean[] checked) {
                        // The subclass reacts before the caller's listener, so the listener
                        // already sees any state onChoice changed.
                        onChoice(which, checked);
                        if (listener != null) {
                            listener.onDialogClosed(which,
                                    checked);
                        }
                    }
                });
                dialog.setConfirmOneEditListener(new SmartDialog.ConfirmOneEditDialogListener() {
                    @Override
                    public void onConfirm(int result, EditText address,
                            TypefacedTextView host, TextView fileName,
                            View urlEdit) {
                        // Only result 0 is forwarded; the text is the trimmed address field
                        // followed directly by the trimmed host text, with no separator.
                        if (result == 0) {
                            onTextInput(result,
                                    address.getText().toString().trim()
                                            + host.getText().toString().trim());
                        }
                    }
                });
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        onCanceled(dialogInterface);
                    }
                });
                dialog.showSafely();
                return dialog;
            }
        }
        return null;
    }

    public abstract void onChoice(int result, boolean[] selected);

    public void onTextInput(int result, String text) {
    }

    public abstract void onCanceled(DialogInterface dialog);

}
