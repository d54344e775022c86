/*
 * A Dialog with a fixed layout holding a title, message, list, check box and two buttons, which
 * reports its outcome through KDialogListener. Confirming, or tapping an item when no confirm
 * button is visible, reports true with the selection; every cancel path reports false with a code.
 * The check box reads and writes the show-toast setting of SettingsModel, and setContentView
 * inserts caller views into the layout rather than replacing it.
 */
package com.drarivik.browser.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.browser.model.impl.SettingsModel;
import com.telbenex.cc.R;

public class KDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {
    private boolean allowCancelTouch = false;
    private boolean multiChoice = false;
    private boolean cancelable = true;
    private boolean checkedItems[] = null;
    private KDialogListener resultListener = null;
    private View container;
    private View outsideView;
    private TextView titleView;
    private TextView messageView;
    private CheckBox checkBox;
    private ListView listView;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * -1 is reset on every show and remains for cancels not made by the buttons (e.g. back); -2
     * marks the cancel button and -3 an outside tap.
     */
    private int resultCode = -1;
    private int selectedItem = -1;

    private int paddingLeft;
    private int paddingBottom;

    public interface KDialogListener{
        public void onResult(boolean action, int selected, boolean checked[]);
    }

    public KDialog(Context context) {
        this(context, R.layout.d2);
    }

    public KDialog setMessage(String message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return this;
    }

    public KDialog(Context context, int layoutResId) {
        // requestWindowFeature must come before any content is set, which is why it precedes
        // super.setContentView.
        super(context, R.style.as);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        context.getResources();


        // Calls super because this class's override only inserts into the container; here the
        // whole layout is installed.
        super.setContentView(layoutResId);

        outsideView = findViewById(R.id.qy);

        titleView = (TextView) findViewById(R.id.zt);
        listView = (ListView) findViewById(android.R.id.list);
        container = findViewById(R.id.f8);
        confirmButton = (Button) findViewById(android.R.id.button3);
        cancelButton = (Button) findViewById(android.R.id.button1);
        messageView = (TextView) findViewById(android.R.id.message);
        checkBox = (CheckBox)findViewById(R.id.xv);
        // The check box and container (used below) are dereferenced without null checks, so every
        // layout passed in must contain both ids.
        checkBox.setChecked(SettingsModel.getInstance().isShowToast());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                SettingsModel.getInstance().setShowToast(isChecked);
            }
        });

        if( listView != null )
            listView.setOnItemClickListener(this);
        paddingLeft = container.getPaddingLeft();
        paddingBottom = container.getPaddingBottom();
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating with a null parent drops the root's layout attributes from the inflated file.
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        ((ViewGroup)findViewById(R.id.pc)).addView(view, 2);
    }

    @Override
    public void show() {
        // Clearing the code first means a cancel without a button reports -1 rather than a code
        // from an earlier showing.
        resultCode = -1;
        super.show();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Scrolls a single-choice list to the stored selection once the window exists.
        if( listView.getVisibility() == View.VISIBLE && listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE)
            listView.setSelection(selectedItem);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        outsideView.setOnClickListener(this);
        if( confirmButton != null )
            confirmButton.setOnClickListener(this);
        if( cancelButton != null )
            cancelButton.setOnClickListener(this);
        // Clicks on the body container match no branch in onClick, so they do nothing.
        findViewById(R.id.pc).setOnClickListener(this);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    @Override
    public void setTitle(int textId) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(textId);
    }

    /**
     * On true, the listener gets the selected item and checked array; on false, the cancel code
     * arrives in the selected slot and the array is null.
     */
    private final void notifyResult(boolean action) {
        if( resultListener != null ){
            if( action )
                resultListener.onResult(true, selectedItem, checkedItems);
            else
                resultListener.onResult(false, resultCode, null);
        }
    }

    @Override
    public void onClick(View v) {
        if( v.getId() == R.id.qy ) {
            // setCancelable(false) stops outside taps from closing; the buttons still work.
            if( cancelable ) {
                resultCode = -3;
                cancel();
            }
        } else if( v == confirmButton ) {
            // dismiss does not call notifyResult, so confirming reports exactly once.
            notifyResult(true);
            dismiss();
        } else if( v == cancelButton ) {
            resultCode = -2;
            cancel();
        }
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        cancelable = flag;
    }

    @Override
    public void cancel() {
        // Every cancel, including back and outside taps, reports false with the current resultCode
        // before the dialog closes.
        notifyResult(false);
        super.cancel();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // With no visible confirm button, an item tap counts as confirming and closes the dialog.
        if( multiChoice ) {
            checkedItems[position] = listView.isItemChecked(position);
        } else
            selectedItem = position;
        if( confirmButton == null || confirmButton.getVisibility() != View.VISIBLE ) {
            notifyResult(true);
            dismiss();
        }
    }

    @Override
    public boolean onSearchRequested(){
        // Returning false keeps the search key from starting search while the dialog is up.
        return false;
    }
}
