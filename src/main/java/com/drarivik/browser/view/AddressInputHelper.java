/*
 * Provides a strip of five symbol keys and two cursor arrows that is added as its own
 * bottom-anchored application window and edits an AddressInputEditText. The constructor inflates
 * the layout, wires every key to onClick and applies the style for the given mode. showWindow and
 * hideWindow add and remove the strip through WindowManager. A symbol key inserts its own label at
 * the target's selection and drops a dot that would double one beside the cursor. An arrow moves
 * the caret one character. insertText skips when no target is set, but moveCursor reads the target
 * unchecked, so setTargetEditText must come before the arrows are used.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.browser.style.PopupAddressBarStyle;
import com.drarivik.browser.utils.ViewUtils;
import com.telbenex.cc.R;

public class AddressInputHelper extends LinearLayout implements View.OnClickListener {
    private AddressInputEditText targetEditText;

    private TextView symbolButton1;
    private TextView symbolButton2;
    private TextView symbolButton3;
    private TextView symbolButton4;
    private TextView symbolButton5;

    private FrameLayout cursorLeftLayout;
    private FrameLayout cursorRightLayout;

    private ImageView backgroundView;
    private ImageView arrowView;

    private View divider1;
    private View divider2;
    private View divider3;
    private View divider4;
    private View divider5;
    private View divider6;

    private int styleMode;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Direction codes passed from onClick to moveCursor.
     */
    private final int directionLeft = 1;
    private final int directionRight = 2;
    private final int repeatDelay = 500;

    public AddressInputHelper(Context context, int styleMode) {
        super(context);

        // initViews must run first, because setNightModeStyle dereferences the arrow, background
        // and divider views without null checks.
        initViews();

        this.styleMode = styleMode;
        setBackgroundColor(getResources().getColor(PopupAddressBarStyle.getResource(styleMode, 13)));
        setNightModeStyle(styleMode);
    }

    public void setTargetEditText(AddressInputEditText editText) {
        targetEditText = editText;
    }

    private void initViews() {
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // Not focusable keeps key focus in the address field underneath, so typing continues while
        // the strip is shown.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Full width with wrap-content height pins the strip along the bottom edge of the app
        // window.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.windowAnimations = R.style.bm;

        LayoutInflater.from(getContext()).inflate(R.layout.o, this);
        symbolButton1 = (TextView) findViewById(R.id.oc);
        symbolButton2 = (TextView) findViewById(R.id.od);
        symbolButton3 = (TextView) findViewById(R.id.oe);
        symbolButton4 = (TextView) findViewById(R.id.of);
        symbolButton5 = (TextView) findViewById(R.id.og);

        cursorLeftLayout = (FrameLayout) findViewById(R.id.oh);
        cursorRightLayout = (FrameLayout) findViewById(R.id.oi);

        backgroundView = (ImageView) findViewById(R.id.oj);
        arrowView = (ImageView) findViewById(R.id.ok);

        divider1 = findViewById(R.id.o7);
        divider2 = findViewById(R.id.o8);
        divider3 = findViewById(R.id.o9);
        divider4 = findViewById(R.id.o_);
        divider5 = findViewById(R.id.oa);
        divider6 = findViewById(R.id.ob);

        symbolButton1.setOnClickListener(this);
        symbolButton2.setOnClickListener(this);
        symbolButton3.setOnClickListener(this);
        symbolButton4.setOnClickListener(this);
        symbolButton5.setOnClickListener(this);
        cursorLeftLayout.setOnClickListener(this);
        cursorRightLayout.setOnClickListener(this);

    }

    /**
     * Adding a view that is already attached throws; the exception is swallowed, so a repeated
     * call without hideWindow does nothing.
     */
    public void showWindow() {
        try {
            windowManager.addView(this, layoutParams);
        } catch (Exception e) {
        }
    }

    /**
     * Removing a view that is not attached throws and is likewise ignored.
     */
    public void hideWindow() {
        try {
            windowManager.removeView(this);
        } catch (Exception e) {
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.oc:
                // Each symbol key inserts whatever text its button shows, so changing a key's
                // label changes what it types.
                insertText(symbolButton1);
                break;
            case R.id.od:
                insertText(symbolButton2);
                break;
            case R.id.oe:
                insertText(symbolButton3);
                break;
            case R.id.of:
                insertText(symbolButton4);
                break;
            case R.id.og:
                insertText(symbolButton5);
                break;
            case R.id.oh:
                moveCursor(directionLeft);
                break;
            case R.id.oi:
                moveCursor(directionRight);
                break;
            default:
                break;
        }
    }


    /**
     * Only the selection start is used, so a selected range collapses to a caret one step from its
     * start: in "abc" with 1 to 3 selected, right gives a caret at 2. Left at 0 and right at the
     * text length do nothing.
     */
    private void moveCursor(int direction) {
        int cursorPosition = targetEditText.getSelectionStart();
        if (direction == directionLeft && cursorPosition > 0) {
            targetEditText.setSelection(cursorPosition - 1);
        } else if (direction == directionRight && cursorPosition < targetEditText.length()) {
            targetEditText.setSelection(cursorPosition + 1);
        }
    }

    private void insertText(TextView keyButton) {
        if (targetEditText != null) {

            String keyValue = keyButton.getText().toString();
            // 1 marks a key ending with a dot and 2 a key starting with one; endsWith is tested
            // first, so a key that is just "." counts as 1.
            int iStartWith = 0;
            if (keyValue.endsWith(".")) {
                iStartWith = 1;
            } else if (keyValue.startsWith(".")) {
                iStartWith = 2;
            }

            int selectionStart = targetEditText.getSelectionStart();
            int selectionEnd = targetEditText.getSelectionEnd();
            String text = targetEditText.getText().toString();
            String textBefore = text.substring(0, selectionStart);
            String textAfter = text.substring(selectionEnd);

            // Avoid a doubled dot next to the cursor
            if (textBefore.endsWith(".") && iStartWith == 2) {
                keyValue = keyValue.substring(1);
            } else {

                if (textAfter.startsWith(".") && iStartWith == 1) {
                    keyValue = keyValue.substring(0, keyValue.length() - 1);
                }
            }

            if (selectionStart == selectionEnd) {
                targetEditText.getText().insert(selectionStart, keyValue);
            } else if (selectionStart < selectionEnd) {
                synchronized (this) {
                    targetEditText.getText().replace(selectionStart, selectionEnd, keyValue);

                    int start = targetEditText.getSelectionStart();
                    int length = targetEditText.getText().length();
                    if (start < length) {
                        targetEditText.setSelection(selectionStart
                                + keyValue.length(), length);
                    } else {
                        targetEditText.setSelection(selectionStart
                                + keyValue.length());
                    }
                }
            }
        }
    }

    /**
     * Applies one style mode's key colors, backgrounds, arrow and dividers; the button lookups are
     * null-checked but the other views are not, so this runs only after initViews.
     */
    public void setNightModeStyle(int mode) {
        Resources res = getContext().getResources();
        int textColor = res.getColor(PopupAddressBarStyle.getResource(mode, 14));
        int buttonBackground = PopupAddressBarStyle.getResource(mode, 15);
        if (symbolButton1 != null) {
            symbolButton1.setTextColor(textColor);
            symbolButton1.setBackgroundResource(buttonBackground);
        }
        if (symbolButton2 != null) {
            symbolButton2.setTextColor(textColor);
            symbolButton2.setBackgroundResource(buttonBackground);
        }
        if (symbolButton3 != null) {
            symbolButton3.setTextColor(textColor);
            symbolButton3.setBackgroundResource(buttonBackground);
        }
        if (symbolButton4 != null) {
            symbolButton4.setTextColor(textColor);
            symbolButton4.setBackgroundResource(buttonBackground);
        }
        if (symbolButton5 != null) {
            symbolButton5.setTextColor(textColor);
            symbolButton5.setBackgroundResource(buttonBackground);
        }

        int arrowDrawableId = PopupAddressBarStyle.getResource(mode, 26);
        // The same drawable id serves as the background view's background and, decoded and turned
        // 180 degrees, as the arrow image; each call decodes a new bitmap.
        backgroundView.setBackgroundResource(arrowDrawableId);
        Bitmap arrowBitmap = BitmapFactory.decodeResource(res, arrowDrawableId);
        arrowBitmap = ViewUtils.rotateBitmap(180, arrowBitmap);

        arrowView.setImageBitmap(arrowBitmap);

        // Despite the name, this is a resource id passed to setBackgroundResource for all six
        // dividers.
        int dividerColor = PopupAddressBarStyle.getResource(mode, 25);
        divider1.setBackgroundResource(dividerColor);
        divider2.setBackgroundResource(dividerColor);
        divider3.setBackgroundResource(dividerColor);
        divider4.setBackgroundResource(dividerColor);
        divider5.setBackgroundResource(dividerColor);
        divider6.setBackgroundResource(dividerColor);
    }

}
