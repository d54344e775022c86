package com.cmcm.onews.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.cmcm.onews.sdk.OnewsResources;

/**
 * The share icon row under a detail: hiding hides every icon, so the caller can then show the
 * icons of the apps that are installed; showing shows the "more" icon, which needs no app, and
 * leaves the app icons as the caller set them.
 */
public class ShareIconBinder {

    public void setIconsVisibility(LinearLayout row, int visibility) {
        if (visibility != View.VISIBLE) {
            for (int i = 0; i < row.getChildCount(); i++) {
                row.getChildAt(i).setVisibility(visibility);
            }
            return;
        }
        View more = row.findViewById(OnewsResources.Ids.more_icon);
        if (more != null) {
            more.setVisibility(View.VISIBLE);
        }
    }
}
