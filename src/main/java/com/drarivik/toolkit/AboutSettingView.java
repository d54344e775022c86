/*
 * Builds the About settings page and routes each tap on it. setUp attaches this class as the click
 * listener for rows x6, l6, v8, xz and th and for the three legal texts, adds a touch listener to
 * the version row, and reports category 9; onRevealed sends that report again on each reveal.
 * onClick matches the view id to an action: starting an activity, loading a web page, or swapping
 * the activity's content view. onTouch counts presses on the version row as a hidden gesture,
 * using a debug counter when debug logging is on and a three-press version toast otherwise.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cmcm.agent.DeviceInfo;
import com.drarivik.browser.env.BuildFlags;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.screen.CloudCfgActivity;
import com.drarivik.browser.ui.smart.widget.SmartDialogFactory;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.DataCleaner;
import com.drarivik.browser.view.impl.KActivitySpinner;
import com.drarivik.browser.view.impl.KButtonItem;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

public class AboutSettingView extends ToolkitContentView implements View.OnClickListener, View.OnTouchListener {

    public AboutSettingView(Context context) {
        super(context);
    }

    public AboutSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AboutSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Debug press budget; DEBUG_TAPS_INITIAL is derived from it as 21 - 1 = 20.
     */
    private static final int DEBUG_TAPS_START_VALUE = 21;

    private int debugTapsStart = DEBUG_TAPS_START_VALUE;

    private static final int DEBUG_TAPS_INITIAL = DEBUG_TAPS_START_VALUE - 1;

    /**
     * Counts down on each press of the version row while debug logging is on. Starting at 20, the
     * 19th press brings it to 1 and shows a toast, and the 20th brings it to 0; it is never reset,
     * so later presses take it below zero and match neither branch.
     */
    private int debugTapsLeft = DEBUG_TAPS_INITIAL;

    /**
     * Presses left before the version toast. The third press brings it to 0, and because the check
     * is <= 0, every press after that shows the toast again.
     */
    private int versionTapsLeft = 3;

    /**
     * Counts taps on row x6, but only while verbose logging is on. The 11th tap is the first to
     * make row tg visible, and later taps just repeat that.
     */
    private int settingsTapCount = 0;

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.ti);
    }

    @Override
    public void setUp() {
        findViewById(R.id.x6).setOnClickListener(this);

        // The version row gets a touch listener for the press counters and also a click listener.
        // onClick has no case for its id, and onTouch returns false, so the click still reaches
        // onClick.
        KButtonItem btn = (KButtonItem)findViewById(R.id.a1v);
        btn.setOnTouchListener(this);
        btn.setContent(EnvInfo.getVersionName());

        btn.setOnClickListener(this);

        KButtonItem setting = (KButtonItem)findViewById(R.id.l6);
        setting.setOnClickListener(this);

        setting = (KButtonItem)findViewById(R.id.v8);
        setting.setOnClickListener(this);

        KActivitySpinner spinner = (KActivitySpinner)findViewById(R.id.xz);
        spinner.setOnClickListener(this);

        setting = (KButtonItem)findViewById(R.id.th);
        setting.setOnClickListener(this);

        // Each legal text comes from a string resource parsed as HTML, and each is also made
        // clickable so it opens its page inside this activity.
        TextView adChoiceText = (TextView) findViewById(R.id.a0);
        TextView termsText = (TextView) findViewById(R.id.z7);
        TextView privacyText = (TextView) findViewById(R.id.uh);
        adChoiceText.setText(Html.fromHtml(getContext().getResources().getString(R.string.d)));
        termsText.setText(Html.fromHtml(getContext().getResources().getString(R.string.we)));
        privacyText.setText(Html.fromHtml(getContext().getResources().getString(R.string.pw)));
        findViewById(R.id.a0).setOnClickListener(this);
        findViewById(R.id.z7).setOnClickListener(this);
        findViewById(R.id.uh).setOnClickListener(this);

        SettingReport.reportSettingCategory(9);
    }

    /**
     * Stores a show count of 100 and a click count of 3 for every scene in ALL_FB_SCENES. It runs
     * after the feedback group row is tapped, whichever way the group was opened.
     */
    private static void setUpFeedbackScenes(Context context) {
        final CommonPrefs commonPrefs = CommonPrefs.getInstance(context);
        commonPrefs.setSceneShowCount(100, SmartDialogFactory.Scene.ALL_FB_SCENES);
        commonPrefs.setSceneClickCount(3, SmartDialogFactory.Scene.ALL_FB_SCENES);
    }

    /**
     * Returns true only when the package checked below has a launch intent and the view intent
     * starts; a false result on either failure lets the caller fall back to a web page. NEW_TASK
     * is added because the caller passes an application context, and starting an activity from a
     * non-activity context needs that flag.
     */
    private static boolean openFacebookGroup(Context context) {
        PackageManager pkManager = context.getPackageManager();
        if (pkManager.getLaunchIntentForPackage("com.facebook.katana") == null) {
            return false;
        }
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://group/000000000000000"));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(i);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Row tg stays hidden until the x6 tap counter reveals it, and its click listener is
        // attached only at that point.
        case R.id.tg:
            Intent intent = new Intent(getContext(), CloudCfgActivity.class);
            getContext().startActivity(intent);
            break;
        case R.id.x6:
            if (BrowserLog.isVerboseEnabled()) {
                settingsTapCount++;
                if (settingsTapCount > 10) {
                    findViewById(R.id.tg).setVisibility(VISIBLE);
                    findViewById(R.id.tg).setOnClickListener(this);
                }
            }

            break;
        case R.id.l6:
            // The build channel is appended straight onto the referrer parameter, and the page is
            // loaded in the browser with a source tag naming this about page.
            String download = "https://play.google.com/store/apps/details?id=com.telbenex.cc&referrer=utm_source%3Dcmb_homepage_share" + BuildFlags.channel;
            BrowserUtils.loadUrl(getContext(), download, "_load_url_from_kbrowser_setting_about_");
            break;
        case R.id.xz:
            ((Activity)getContext()).setContentView(R.layout.gn);
            break;
        case R.id.v8:
            DataCleaner.openRatePage(getContext().getApplicationContext(), BuildFlags.channel);
            break;
        case R.id.th:
            // Tries to open the group through the installed app first, and loads the group's web
            // page only when that returns false.
            if (!openFacebookGroup(view.getContext().getApplicationContext())) {
                BrowserUtils.loadUrl(getContext(), "https://www.facebook.com/groups/000000000000000/", "_load_url_from_kbrowser_setting_about_");
            }
            setUpFeedbackScenes(getContext());
            break;
        case R.id.a0:
            // Each legal link clears the SettingsModel initialized flag, then writes the page URL
            // and title as extras into the hosting activity's current intent rather than a new
            // one. It then replaces the content with layout gd in place; the uh and z7 cases
            // differ only in their URL and title.
            SettingsModel.getInstance().setInitialized(false);

            Intent adChoiceIntent = ((Activity)getContext()).getIntent();
            adChoiceIntent.putExtra("com.telbenex.cc.setting_clause_load_url", "http://www.vendor.example/protocol/site/ad-choice.html");
            adChoiceIntent.putExtra("com.telbenex.cc.setting_clause_title", getResources().getString(R.string.d));
            ((Activity)getContext()).setContentView(R.layout.gd);
            break;
        case R.id.uh:
            SettingsModel.getInstance().setInitialized(false);

            Intent privacyIntent = ((Activity)getContext()).getIntent();
            privacyIntent.putExtra("com.telbenex.cc.setting_clause_load_url", "http://www.vendor.example/protocol/site/privacy.html");
            privacyIntent.putExtra("com.telbenex.cc.setting_clause_title", getResources().getString(R.string.pw));
            ((Activity)getContext()).setContentView(R.layout.gd);
            break;
        case R.id.z7:
            SettingsModel.getInstance().setInitialized(false);

            Intent termsIntent = ((Activity)getContext()).getIntent();
            termsIntent.putExtra("com.telbenex.cc.setting_clause_load_url", "http://www.vendor.example/protocol/site/tos.html");
            termsIntent.putExtra("com.telbenex.cc.setting_clause_title", getResources().getString(R.string.we));
            ((Activity)getContext()).setContentView(R.layout.gd);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent e) {
        if (DebugLog.debugEnabled) {
            // Only ACTION_DOWN is counted, so each tap counts once however many move or up events
            // follow it.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                debugTapsLeft--;
                if (debugTapsLeft == 1)
                    ToastUtils.showCachedShortToast(getContext(), R.string.ar);
                else if (debugTapsLeft == 0) {
                    // blocks forever, even when interrupted
                    synchronized (this) {
                        while (true) {
                            try {
                                while (true) {
                                    this.wait();
                                }
                            } catch (InterruptedException e1) {
                            }
                        }
                    }
                }
            }
        } else {
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                versionTapsLeft--;
                if (versionTapsLeft <= 0) {
                    // The toast shows the version code and, after the Channel label, the value
                    // returned by DeviceInfo.getPid.
                    String text = "VersionCode:" + EnvInfo.getVersionCode();
                    text += "\nChannel:";

                    text += DeviceInfo.getPid(getContext());
                    ToastUtils.showLongText(getContext(), text);

                }
            }
        }
        // Returning false leaves the event unconsumed, so the row's normal press handling and
        // click still run.
        return false;
    }

    @Override
    public void onRevealed() {
        SettingReport.reportSettingCategory(9);
    }
}
