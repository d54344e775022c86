/*
 * Shows a prompt for HTTP authentication credentials and passes the user's choice to callbacks the
 * caller supplies. The constructor builds the whole dialog at once. It formats a message from the
 * host and realm and creates a two-field SmartDialog with positive and negative button labels. The
 * confirm callback reads okListener and cancelListener only when it fires, so they may be set any
 * time before the user answers. Index 0 sends host, realm, user name and password to the OK
 * listener, any other index calls the cancel listener, and a listener that is null is skipped.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.telbenex.cc.R;

public class HttpAuthenticationDialog {
    private final String host;
    private final String realm;
    private SmartDialog dialog;
    private EditText inputField;
    private OkListener okListener;
    private CancelListener cancelListener;
    private final Context context;

    public interface OkListener {
        void onOk(String site, String realm, String username, String password);
    }

    public interface CancelListener {
        void onCancel();
    }

    public HttpAuthenticationDialog(Context context, String host, String realm) {
        this.context = context;
        this.host = host;
        this.realm = realm;
        // Building here means dialog and inputField are assigned once construction returns, which
        // show depends on.
        buildDialog();
    }

    public void setOkListener(OkListener okListener) {
        this.okListener = okListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public void show()
    {
        dialog.show();
        inputField.requestFocus();
    }


    private void buildDialog() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContent = inflater.inflate(R.layout.aq, null);

        final String messageFormat2 = context.getResources().getString(R.string.vn);

        // Host and realm are passed as the first and second format arguments.
        String message = String.format(messageFormat2, host, realm);
        // Order matters: the second entry is the password label and is passed as the second field
        // below.
        String[] tags = {
            context.getString(R.string.b),
            context.getString(R.string.http_auth_password)
        };
        String positiveLabel = context.getString(R.string.x_);
        String negativeLabel = context.getString(R.string.of);

        dialog = new SmartDialog(context);

        // The positive label is first in this array, and the callback below treats which == 0 as
        // acceptance.
        dialog.buildTwoEditDialog(message, tags[0], tags[1], new String[]{positiveLabel, negativeLabel});
        inputField = (EditText) dialogContent.findViewById(R.id.jl);
        dialog.setConfirmDialogListener(new SmartDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm(int which, String user, String password) {
                if (which == 0) {
                    if (okListener != null) {
                        okListener.onOk(host, realm, user, password);
                    }
                } else {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                }
            }
        });

        // Asks for the soft keyboard to be visible when the dialog window gets focus, so the user
        // can type straight away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

}
