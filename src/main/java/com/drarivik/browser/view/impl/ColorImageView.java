/*
 * Darkens its drawable while pressed by multiplying it with a gray tint, and removes the tint when
 * the pressed state ends or a touch is released. A flag records the current tint, so the filter
 * changes and the view redraws only on a real change.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ColorImageView extends ImageView {

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        // Touch events pass this filter before normal handling, so the tint clears as soon as the
        // finger lifts, before the pressed state changes.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            updatePressedTint(false);
        } 
        return super.onFilterTouchEventForSecurity(event);
    }
    
    @Override
    public void setPressed(boolean pressed) {
        updatePressedTint(pressed);
        super.setPressed(pressed);
    }
    
    private boolean pressed = false;
    private void updatePressedTint(boolean pressed) {
        Drawable d = getDrawable();
        if (d != null) {
            if (this.pressed != pressed) {
                this.pressed = pressed;
                if (this.pressed) {
                    // Multiplying by gray 153 scales each color channel to 60%, so 200 becomes
                    // 120.
                    d.setColorFilter(Color.rgb(153, 153, 153), PorterDuff.Mode.MULTIPLY);
                    
                } else {
                    d.clearColorFilter();
                }
                invalidate();
            }
            
        }
    }
}
