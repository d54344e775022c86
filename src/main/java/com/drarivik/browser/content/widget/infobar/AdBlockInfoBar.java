/*
 * Builds a bar that closes itself, with a switch that puts the current page's host on or off the
 * ad blocker's white list. The constructor takes the host from the URL and gets the blocker from
 * the activity's controller. createContent reads the host's current white-list state into the
 * switch and wires the toggle to add or remove the host. It also schedules the bar to close after
 * three seconds and reports that the bar was shown.
 */
package com.drarivik.browser.content.widget.infobar;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.drarivik.browser.MainController;
import com.drarivik.browser.report.AdblockReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;

import ks.cm.antivirus.privatebrowsing.adblock.PBAdBlocker;

public class AdBlockInfoBar extends InfoBar {
    private PBAdBlocker adBlocker;
    private String host = null;
    private boolean whiteListed;

    public AdBlockInfoBar(InfoBarDismissedListener listener, String url) {
        super(listener, TipType.SecuritySiteTip);

        // host stays null for a null URL, and Uri.getHost can also return null; in either case the
        // switch changes nothing.
        if (url != null)
            host = Uri.parse(url).getHost();
        MainController controller = BrowserActivity.getInstance().getController();
        if(controller != null) {
            adBlocker = (PBAdBlocker)controller.getAdBlocker(1);
        }
    }

    @Override
    protected Level getLevel() {
        return Level.CUSTOM;
    }

    @Override
    protected Integer getIconRes() {
        return null;
    }

    @Override
    protected int getCustomBackgroundRes() {
        return R.color.a4;
    }

    @Override
    public int getShowCount() {
        // The container's queue puts bars with a higher show count first, so Integer.MAX_VALUE
        // moves this bar ahead of pending bars with lower counts.
        return Integer.MAX_VALUE;
    }

    @Override
    protected View createContent(Context context) {
        View content = LayoutInflater.from(context).inflate(R.layout.cs, null);
        ((TextView)content.findViewById(R.id.au))
                .setText(context.getString(R.string.sz));
        TextView tv = (TextView)content.findViewById(R.id.ay);
        // Reset on each inflation, so a missing blocker or host shows the switch as off.
        whiteListed = false;
        if(adBlocker != null && host != null)
            whiteListed = adBlocker.isWhiteListed(host);
        tv.setText(context.getString(R.string.m));
        KSwitchButton switchButton = (KSwitchButton) content.findViewById(R.id.b0);
        switchButton.setChecked(whiteListed);
        switchButton.setKCheckBoxOnCheckListener(new KSwitchButton.OnKCheckBoxOnCheckListener() {
            @Override
            public void onCheckChanged(View view, boolean checked) {
                // Adding and removing report different event types, each with the host attached.
                if(adBlocker != null && host != null) {
                    if(checked)
                        adBlocker.addWhiteHost(host);
                    else
                        adBlocker.removeWhiteHost(host);
                    AdblockReport.reportAdblock(checked ? AdblockReport.typeFiftyTwo : AdblockReport.typeFiftyThree,
                            0, 0, 0, host);
                }
            }
        });

        // Closes the bar 3000 ms after its content is built, whether or not the user touched the
        // switch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onCloseClicked();
            }
        }, 3000);
        AdblockReport.reportAdblock(AdblockReport.typeFiftyOne, 0, 0, 0, "");
        return content;
    }


    @Override
    protected boolean hasCloseButton() {
        return false;
    }
}
