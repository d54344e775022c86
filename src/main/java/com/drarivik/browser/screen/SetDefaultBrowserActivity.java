/*
 * Screen that invites the user to make this browser the default, with text that depends on two
 * boolean intent extras. With the confirm extra, it shows other title and action text, and its
 * action button calls DefaultBrowserHelper.promptSetDefaultBrowser before closing. With the cancel
 * extra, a cancel button appears that hides the main panel and shows a second panel inflated from
 * a ViewStub. Both panels' buttons, and a tap on the outer frame, close the activity.
 */
package com.drarivik.browser.screen;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.report.DefaultBrowserReport;
import com.drarivik.browser.screen.controller.DefaultBrowserHelper;
import com.telbenex.cc.R;

public class SetDefaultBrowserActivity extends CustomActivity {

    private boolean clicked;
    private boolean launchFromConfirm = false;
    public static String EXTRA_CONFIRM_BTN_LAUNCH_VIEW = "confirm_btn_launch_default_browser_view";
    private boolean cancelEnabled = false;
    public static String EXTRA_ENABLE_CANCEL_BTN = "enable_cancel_btn";
    private View mainView = null;
    private LinearLayout inflatedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clicked = false;
        // Both extras default to false when the intent does not carry them.
        launchFromConfirm = getIntent().getBooleanExtra(EXTRA_CONFIRM_BTN_LAUNCH_VIEW, false);
        cancelEnabled = getIntent().getBooleanExtra(EXTRA_ENABLE_CANCEL_BTN, false);
        setContentView(R.layout.g_);
        overridePendingTransition(R.anim.e, R.anim.g);
        initViews();
        DefaultBrowserReport.reportDefaultBrowser(0, 2, DefaultBrowserReport.defaultValue);
    }

    void markClicked() {
        clicked = true;
    }

    private void initViews() {
        mainView = findViewById(R.id.hz);
        FrameLayout frameLayout1 = (FrameLayout) findViewById(R.id.ku);
        // A tap on the outer frame closes the screen.
        frameLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                markClicked();
            }
        });
        String title = getResources().getString(R.string.dm);
        String description = getResources().getString(R.string.dl);
        String install = getResources().getString(R.string.gf);
        TextView titleText = (TextView) findViewById(R.id.il);
        if (launchFromConfirm) titleText.setText(getResources().getString(R.string.dn));
        else titleText.setText(title);
        TextView descText = (TextView) findViewById(R.id.ii);
        descText.setText(description);
        TextView installText = (TextView) findViewById(R.id.gu);
        if (launchFromConfirm) installText.setText(getResources().getString(R.string.gj));
        else installText.setText(install);
        installText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the confirm variant asks for the default browser; the plain variant's
                // button just closes the screen.
                if (launchFromConfirm) DefaultBrowserHelper.promptSetDefaultBrowser(SetDefaultBrowserActivity.this, true);
                finish();
                markClicked();
            }
        });
        TextView cancelBtn = (TextView) findViewById(R.id.fb);
        // Without the extra, the cancel button is GONE, so it takes no layout space.
        if (cancelEnabled) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(getResources().getString(R.string.qj));
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A ViewStub can be inflated only once, so the inflated layout is kept and
                    // reused on later taps.
                    if (inflatedLayout == null) inflateExtraLayout();
                    mainView.setVisibility(View.INVISIBLE);
                    inflatedLayout.setVisibility(View.VISIBLE);
                    markClicked();
                }
            });
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    private void inflateExtraLayout() {
        ViewStub viewStub;
        viewStub = (ViewStub) findViewById(R.id.cy);
        // Inflating replaces the stub in the hierarchy with the returned layout.
        inflatedLayout = (LinearLayout) viewStub.inflate();
        inflatedLayout.startAnimation(AnimationUtils.loadAnimation(SetDefaultBrowserActivity.this, R.anim.p));
        TextView titleText = (TextView) inflatedLayout.findViewById(R.id.zi);
        titleText.setText(getResources().getString(R.string.dk));
        TextView installText = (TextView) inflatedLayout.findViewById(R.id.f0);
        installText.getPaint().setFakeBoldText(true);
        // In the second panel, both this text and the view below simply close the activity.
        installText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView cied = (TextView) inflatedLayout.findViewById(R.id.ex);
        cied.setVisibility(View.GONE);
        View view = (View) inflatedLayout.findViewById(R.id.jn);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
