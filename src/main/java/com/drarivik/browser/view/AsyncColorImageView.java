/*
 * Darkens an AsyncImageView's drawable while pressed by multiplying it with a grey color filter,
 * and clears the filter when the touch is released.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.drarivik.browser.home.view.AsyncImageView;

public class AsyncColorImageView extends AsyncImageView {
    private boolean tinted = false;

    public AsyncColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AsyncColorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        // Clear the pressed tint when the touch is released
        if (event.getAction() == MotionEvent.ACTION_UP) {
            setPressed(false);
        }
        return super.onFilterTouchEventForSecurity(event);
    }

    @Override
    public void setPressed(boolean pressed) {
        Drawable d = getDrawable();
        // The tinted flag prevents reapplying the same state; without a drawable nothing changes
        // and the flag stays as it was. super is not called, so only the drawable's filter
        // reflects presses.
        if (d != null && tinted != pressed) {
            tinted = pressed;
            if (tinted) {
                // Multiplying by 0x99 scales each channel to about 60 percent, so white shows as
                // 0x999999.
                d.setColorFilter(Color.rgb(0x99, 0x99, 0x99),
                        PorterDuff.Mode.MULTIPLY);
            } else {
                d.clearColorFilter();
            }
            invalidate();
        }
    }

}
