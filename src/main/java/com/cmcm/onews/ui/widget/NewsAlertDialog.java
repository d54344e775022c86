/*
 * Wraps the platform dialog so that it refuses to appear, and ignores back-key releases, while the
 * activity it was built with is finishing. When a lifecycle helper is present, it is told once the
 * dialog is created and after each successful show.
 */
package com.cmcm.onews.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

public class NewsAlertDialog extends Dialog implements DialogInterface {

    private Context context;

    /**
     * The context is kept only for the finishing-activity checks in onKeyUp and show.
     */
    protected NewsAlertDialog(Context context){ super(context); this.context = context;};

    private DialogLifecycleHelper dialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (dialogHelper != null) {
            dialogHelper.onDialogCreate();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        boolean result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event){
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if ((context != null) && (context instanceof Activity)
                    && ((Activity) context).isFinishing()) {
                // Returning false reports the back key as unhandled, so the dialog does not treat
                // it as a cancel while the activity is going away.
                return  false;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title){
        super.setTitle(title);
    }

    @Override
    public void show(){
        // Do not show the dialog on top of a finishing activity
        if (!(context != null) || !(context instanceof Activity) || !((Activity) context).isFinishing()) {
            super.show();
            // The helper is notified only when super.show actually ran.
            if (dialogHelper != null) {
                dialogHelper.onDialogShow();
            }
        }
    }
}
