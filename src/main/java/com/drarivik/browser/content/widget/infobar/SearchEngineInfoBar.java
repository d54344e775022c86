/*
 * A bottom info bar that shows a search engine icon in its initial state and a fixed drawable
 * after switching to the replacement content.
 */
package com.drarivik.browser.content.widget.infobar;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.browser.content.widget.promo.SearchEnginePromo;
import com.telbenex.cc.R;

public class SearchEngineInfoBar extends BottomInfoBar {
    public SearchEngineInfoBar(InfoBarDismissedListener listener, Context context, TipType type) {
        super(listener, context, type);
    }

    @Override
    protected void updateIcon(ImageView icon) {
        // Runs after every render, so the icon changes when the state switches.
        if (state == State.REPLACE)
            icon.setImageResource(R.drawable.rm);
        else
            icon.setImageBitmap(SearchEnginePromo.INSTANCE.createSearchEngineIcon());
        icon.setVisibility(View.VISIBLE);
    }
}
