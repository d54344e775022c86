/*
 * Safety tip bar whose text and icon depend on how SafeService classifies the given site id.
 * Whitelisted ids get one text and icon, while other ids share a second text, with their icon
 * chosen by the danger check. It always uses the CUSTOM level with a fixed background and reports
 * Integer.MAX_VALUE as its show count, whatever setShowCount stored.
 */
package com.drarivik.browser.content.widget.infobar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarivik.safe.SafeService;
import com.telbenex.cc.R;

public class SecuritySiteInfoBar extends InfoBar {

    private int siteId;

    public SecuritySiteInfoBar(InfoBarDismissedListener infoBarDismissedListener, int siteId) {
        super(infoBarDismissedListener, TipType.SecuritySiteTip);
        this.siteId = siteId;
    }

    @Override
    protected View createContent(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.cu, null);
        TextView textView = (TextView) content.findViewById(R.id.o5);
        if (SafeService.isWhitelistType(siteId)) {
            textView.setText(context.getString(R.string.sz));
        } else {
            textView.setText(context.getString(R.string.t0));
        }
        return content;
    }

    @Override
    protected Level getLevel() {
        return Level.CUSTOM;
    }

    @Override
    protected Integer getIconRes() {
        // The whitelist check comes first, so an id passing both checks gets the whitelist icon.
        return SafeService.isWhitelistType(siteId) ? R.drawable.me
            : (SafeService.isDangerType(siteId) ? R.drawable.mg : R.drawable.mf);
    }

    @Override
    protected int getCustomBackgroundRes() {
        return R.drawable.cl;
    }

    @Override
    public int getShowCount() {
        return Integer.MAX_VALUE;
    }

}
