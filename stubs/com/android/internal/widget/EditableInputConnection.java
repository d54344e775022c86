// Stand-in for Android's hidden com.android.internal.widget.EditableInputConnection: an input connection that edits a TextView's own text.
package com.android.internal.widget;

import android.text.Editable;
import android.view.inputmethod.BaseInputConnection;
import android.widget.TextView;

public class EditableInputConnection extends BaseInputConnection {
    private final TextView textView;

    public EditableInputConnection(TextView textView) {
        super(textView, true);
        this.textView = textView;
    }

    @Override
    public Editable getEditable() {
        return textView.getEditableText();
    }

    @Override
    public boolean beginBatchEdit() {
        textView.beginBatchEdit();
        return true;
    }

    @Override
    public boolean endBatchEdit() {
        textView.endBatchEdit();
        return true;
    }

    @Override
    public boolean performEditorAction(int actionCode) {
        textView.onEditorAction(actionCode);
        return true;
    }
}
