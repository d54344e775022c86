/*
 * A ViewPager that also declares the KViewPager interface, adding nothing beyond the two standard
 * constructors.
 */
package com.drarivik.browser.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.drarivik.browser.widget.tablayout.KViewPager;

public class GDPRViewPager extends ViewPager implements KViewPager {

    public GDPRViewPager(@NonNull Context context) {
        super(context);
    }

    public GDPRViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
