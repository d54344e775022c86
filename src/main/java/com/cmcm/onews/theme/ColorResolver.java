package com.cmcm.onews.theme;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.cmcm.onews.sdk.NewsSdk;

/**
 * Colours of the news pages, read from the SDK's resources.
 */
public class ColorResolver {

    public static int getColor(int colorRes) {
        Context context = NewsSdk.INSTANCE.getContext();
        return ContextCompat.getColor(context, colorRes);
    }
}
