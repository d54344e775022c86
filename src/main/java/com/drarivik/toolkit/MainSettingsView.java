/*
 * Builds the top-level settings screen. setUp looks up each row, registers this view as the click
 * listener for buttons and as the check listener for switches, then calls onResume to load current
 * values from SettingsModel and the system default-browser state. onResume also runs the
 * default-browser prompting: it may prompt at once, or inflate a tip banner from a ViewStub when
 * DefaultBrowserHelper.mismatchCount is 1. Most clicks swap the activity's content to a
 * sub-settings layout, start an activity or menu, or open a dialog, and log a numeric
 * SettingReport code. onPause pushes model changes to the web settings only after onResume has
 * marked the model initialized.
 */
package com.drarivik.toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.browser.ADBlockActivity;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.ReportHelper;
import com.drarivik.browser.gdpr.GDPR;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.model.impl.SearchEngineRepository;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.notification.SearchNotification;
import com.drarivik.browser.content.widget.promo.SearchEnginePromo;
import com.drarivik.browser.report.NotbarSearchReport;
import com.drarivik.browser.report.SettingReport;
import com.drarivik.browser.report.DefaultBrowserReport;
import com.drarivik.browser.screen.controller.ChoiceSearchEngineController;
import com.drarivik.browser.screen.controller.DefaultBrowserHelper;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.DataCleaner;
import com.drarivik.browser.utils.AppLauncher;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.env.BuildFlags;
import com.drarivik.browser.view.impl.KActivitySpinner;
import com.drarivik.browser.view.impl.KButtonItem;
import com.drarivik.browser.view.impl.KCheckBox;
import com.drarivik.browser.view.impl.KSwitchButton;
import com.telbenex.cc.R;

import java.util.HashMap;

/**
 * Serves as the single click and check listener for all of its rows, so onClick and onCheckChanged
 * dispatch purely on view id; a new row needs a case added in the matching method.
 */
public class MainSettingsView extends ToolkitContentView implements View.OnClickListener, KSwitchButton.OnKCheckBoxOnCheckListener {

    private KButtonItem rateItem;
    private KButtonItem helpItem;
    private KButtonItem clearHistoryItem;
    private KButtonItem gdprItem;
    private KCheckBox intentSwitch;
    private KCheckBox searchSwitch;
    private KCheckBox pushSwitch;

    /**
     * Rows that each open a separate page when clicked, either by replacing the activity content
     * or by starting another activity.
     */
    private KActivitySpinner firstSpinner;
    private KActivitySpinner secondSpinner;
    private KActivitySpinner thirdSpinner;
    private KActivitySpinner fourthSpinner;
    private KActivitySpinner fifthSpinner;
    private KActivitySpinner sixthSpinner;
    private KActivitySpinner seventhSpinner;
    private KActivitySpinner adBlockSpinner;

    private KButtonItem searchEngineItem;
    private KButtonItem shortcutItem;

    /**
     * Stays null until onResume inflates the tip stub, and is non-null afterwards. The null check
     * keeps the stub from being inflated twice, and the tip click cases and onKeyDown rely on it
     * being set.
     */
    private LinearLayout tipLayout;
    /**
     * Whether this app was the default browser when setUp ran. It is captured once and not
     * refreshed by onResume, so the automatic prompt there stays suppressed for this view if the
     * app was already the default at setup.
     */
    private boolean intentEnabled;

    public MainSettingsView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public MainSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainSettingsView(Context context) {
        super(context);
    }

    @Override
    public void setTitle(Activity activity) {
        activity.setTitle(R.string.n5);
    }

    @Override
    public void setUp() {
        searchSwitch = (KCheckBox)findViewById(R.id.wq);
        searchEngineItem = (KButtonItem)findViewById(R.id.wb);
        shortcutItem = (KButtonItem)findViewById(R.id.wc);
        // The add-shortcut row is hidden unless the promo reports it is not restricted; its
        // listener is still attached below.
        if (!SearchEnginePromo.INSTANCE.isNotRestricted()) {
            shortcutItem.setVisibility(View.GONE);
        }
        firstSpinner = (KActivitySpinner) findViewById(R.id.uc);
        secondSpinner = (KActivitySpinner) findViewById(R.id.xo);
        thirdSpinner = (KActivitySpinner) findViewById(R.id.xs);
        fourthSpinner = (KActivitySpinner) findViewById(R.id.xn);
        fifthSpinner = (KActivitySpinner) findViewById(R.id.xf);
        intentSwitch = (KCheckBox) findViewById(R.id.xc);
        adBlockSpinner = (KActivitySpinner) findViewById(R.id.x7);

        pushSwitch = (KCheckBox) findViewById(R.id.xm);

        clearHistoryItem = (KButtonItem) findViewById(R.id.vh);
        // Replaces the layout params of this child of the clear-history row with wrap-content size
        // and centered gravity, so the child sits in the middle of the row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        clearHistoryItem.findViewById(R.id.rx).setLayoutParams(lp);
        gdprItem = (KButtonItem) findViewById(R.id.xi);
        // The GDPR opt-out row is shown only after the policy has been accepted.
        int gdprVisible = GDPR.isPolicyAccepted(getContext()) ? View.VISIBLE : View.GONE;
        gdprItem.setVisibility(gdprVisible);
        // The string resource is parsed as HTML and turned back into a plain String, so markup
        // tags are dropped and entities decoded, but no styling survives.
        gdprItem.setContent(Html.fromHtml(getContext().getResources().getString(R.string.pv)).toString());
        rateItem = (KButtonItem) findViewById(R.id.xp);
        helpItem = (KButtonItem) findViewById(R.id.xh);
        seventhSpinner = (KActivitySpinner) findViewById(R.id.x5);
        sixthSpinner = (KActivitySpinner) findViewById(R.id.xd);

        searchSwitch.setOnCheckListener(this);
        searchEngineItem.setOnClickListener(this);
        shortcutItem.setOnClickListener(this);
        firstSpinner.setOnClickListener(this);
        secondSpinner.setOnClickListener(this);
        thirdSpinner.setOnClickListener(this);
        fourthSpinner.setOnClickListener(this);
        fifthSpinner.setOnClickListener(this);
        intentSwitch.setOnCheckListener(this);
        adBlockSpinner.setOnClickListener(this);
        rateItem.setOnClickListener(this);
        helpItem.setOnClickListener(this);
        seventhSpinner.setOnClickListener(this);
        sixthSpinner.setOnClickListener(this);

        pushSwitch.setOnCheckListener(this);

        clearHistoryItem.setOnClickListener(this);
        gdprItem.setOnClickListener(this);
        // Taken before onResume runs so the one-time prompt check there can see the state at
        // setup.
        intentEnabled = BrowserUtils.isDefaultBrowser(mContext);
        // Loads the stored values into the controls now that all listeners are in place.
        onResume();

        // Focusable, including in touch mode, so the view can take focus and receive key events
        // such as the back handling in onKeyDown.
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Logs category 100 on setup; onRevealed logs the same value each time the page is shown
        // again.
        SettingReport.reportSettingCategory(100);
    }

    @Override
    public void onBackNavigate() {
        // Re-reads the real default-browser state on return, since the system default can change
        // outside this view, for example through the prompt started from the switch handler.
        super.onBackNavigate();
        intentSwitch.setChecked(BrowserUtils.isDefaultBrowser(mContext));
    }

    @Override
    public void onResume() {
        searchSwitch.setChecked(SettingsModel.getInstance().isNotificationSearch());
        String engineName = SettingsModel.getInstance().getSearchEngineName();
        SearchEngine searchEngine = SearchEngineRepository.getEngineByName(mContext, engineName);
        // If the stored name maps to no engine, or the engine has no short name, the row keeps its
        // previous text.
        if (searchEngine != null && !TextUtils.isEmpty(searchEngine.getShortName())) {
            searchEngineItem.setContent(searchEngine.getShortName());
        }
        intentSwitch.setChecked(BrowserUtils.isDefaultBrowser(mContext));

        pushSwitch.setChecked(SettingsModel.getInstance().isNewsNotificationPushOn());

        // onPause checks this flag before it syncs the web settings, so it must be set here.
        SettingsModel.getInstance().setInitialized(true);
        if (DefaultBrowserHelper.promptShowing) {
            // 如果没有其他默认的浏览器，提示一次就自动开启
            if ((BrowserUtils.queryDefaultBrowsers(mContext).size() <= 0) && !intentEnabled) {
                DefaultBrowserHelper.promptSetDefaultBrowserNow(getContext());
            }
            // Cleared whether or not the prompt fired, so each raising of the flag leads to at
            // most one prompt.
            DefaultBrowserHelper.promptShowing = false;
        }
        // The tip appears only when the mismatch count is exactly 1 and tipLayout is still null. A
        // count of 0, which onRemoved sets, or of 2 shows nothing, and a ViewStub can be inflated
        // only once.
        if (DefaultBrowserHelper.mismatchCount == 1 && null == tipLayout) {
            // The tip's buttons below are wired to this view's onClick, which handles their ids by
            // hiding tipLayout.
            tipLayout = (LinearLayout) ((ViewStub) findViewById(R.id.x3)).inflate();
            tipLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.p));
            TextView monitor = (TextView) tipLayout.findViewById(R.id.ex);
            monitor.setText(getResources().getString(R.string.d4));
            monitor.setOnClickListener(this);
            TextView setDefault = (TextView) tipLayout.findViewById(R.id.f0);
            setDefault.setText(getResources().getString(R.string.gj));
            setDefault.setOnClickListener(this);
            View ignore = tipLayout.findViewById(R.id.jn);
            ignore.setOnClickListener(this);
            TextView message = (TextView) tipLayout.findViewById(R.id.zi);
            message.setText(getResources().getString(R.string.ob));
            // Text between single quotes is shown bold and orange
            String msg = message.getText().toString();
            // Example: for "Tap 'Set' now", begin is 4 and end is 8, so the spans cover indices 5
            // to 7, "Set". A single quote gives begin == end and no styling, and a quote at index
            // 0 is left unstyled because begin must be above 0.
            int begin = msg.indexOf("\'");
            int end = msg.lastIndexOf("\'");
            SpannableString sp = new SpannableString(msg);
            if (begin > 0 && end > 0 && begin != end) {
                sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), begin + 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF8000"));
                sp.setSpan(fcs, begin + 1, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            message.setText(sp);
            // Logs that the tip was shown, tagged with the current shared defaultValue.
            DefaultBrowserReport.reportDefaultBrowser(0, 3, DefaultBrowserReport.defaultValue);
        }
    }

    @Override
    public void onPause() {
        SettingsModel settings = SettingsModel.getInstance();
        if (settings.isInitialized()) {
            settings.syncWebSettings();
            settings.refreshWebSettings();
        }
    }

    @Override
    public void onRemoved() {
        // 关闭工具面板默认不显示提示
        DefaultBrowserHelper.mismatchCount = 0;
        DataCleaner.reset();
    }

    @Override
    public void onCheckChanged(View view, boolean checkState) {
        switch (view.getId()) {
        case R.id.wq:
            SettingsModel.getInstance().setNotificationSearch(checkState);
            if (checkState) {
                SearchNotification.show();
                // Both branches send the same event name with action 3 for on and 4 for off and
                // engine 0, mirrored by the notification-bar report bytes.
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("action", "3");
                data.put("engine", "0");
                ReportHelper.reportEvent("cmbrowser_browsing_search", data);
                NotbarSearchReport.reportNotbarSearch((byte) 3, (byte) 0);
            } else {
                SearchNotification.cancel();
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("action", "4");
                data.put("engine", "0");
                ReportHelper.reportEvent("cmbrowser_browsing_search", data);
                NotbarSearchReport.reportNotbarSearch((byte) 4, (byte) 0);
            }
            if (checkState) {
                SettingReport.reportSettingResult(2, "on");
            } else {
                SettingReport.reportSettingResult(2, "off");
            }
            break;
        case R.id.xc:
            // Stores the requested value, but the report label below depends on the actual system
            // default at this moment, not on checkState.
            CommonPrefs.getInstance(KApplication.getInstance()).setDefaultBrowser(checkState);
            // Later DefaultBrowserReport calls in this view pass this shared value, so after the
            // switch is toggled they carry 1.
            DefaultBrowserReport.defaultValue = 1;
            DefaultBrowserHelper.promptSetDefaultBrowserNow(getContext());
            if (BrowserUtils.isDefaultBrowser(mContext)) {
                SettingReport.reportSettingResult(1, "intent off");
            } else {
                SettingReport.reportSettingResult(1, "intent on");
            }
            break;
        case R.id.xm:
            SettingsModel.getInstance().setNewsNotificationPushOn(checkState);
            if (checkState) {
                SettingReport.reportSettingResult(6, "on");
            } else {
                SettingReport.reportSettingResult(6, "off");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        Activity activity = (Activity) getContext();
        switch (v.getId()) {
        // The cases for ex, f0 and jn are the tip banner's buttons, reachable only after onResume
        // has inflated tipLayout; each one hides the banner first.
        case R.id.ex:
            tipLayout.setVisibility(View.GONE);
            DefaultBrowserReport.reportDefaultBrowser(0, 0, 2, DefaultBrowserReport.defaultValue);
            break;
        case R.id.f0:
            tipLayout.setVisibility(View.GONE);
            DefaultBrowserHelper.promptSetDefaultBrowserNow(getContext());
            DefaultBrowserReport.reportDefaultBrowser(0, 0, 1, DefaultBrowserReport.defaultValue);
            break;
        // The ignore button dismisses the banner without logging anything.
        case R.id.jn:
            tipLayout.setVisibility(View.GONE);
            break;
        case R.id.uc:
            // setContentView replaces the whole activity content with the sub-page layout, so this
            // view is no longer on screen after the switch.
            activity.setContentView(R.layout.gj);
            SettingReport.reportSettingResult(20, "");
            break;
        case R.id.xo:
            activity.setContentView(R.layout.gl);
            SettingReport.reportSettingResult(50, "");
            break;
        case R.id.vh:
            showClearHistoryDialog();
            SettingReport.reportSettingResult(10, "");
            break;
        case R.id.xn:
            activity.setContentView(R.layout.gk);
            SettingReport.reportSettingResult(30, "");
            break;
        case R.id.xs:
            activity.setContentView(R.layout.gm);
            SettingReport.reportSettingResult(40, "");
            break;
        case R.id.xf:
            activity.setContentView(R.layout.gg);
            SettingReport.reportSettingResult(60, "");
            break;
        case R.id.xp:
            // Runs the removal cleanup before leaving for the rate page, then turns off the rate
            // tips flag in the model.
            onRemoved();
            DataCleaner.openRatePage(getContext().getApplicationContext(), BuildFlags.DEFAULT);
            SettingsModel.getInstance().setGpRateTips(false);
            SettingReport.reportSettingResult(7, "");
            break;
        case R.id.wb:
            // The anonymous listener only copies the chosen engine name into the row; the other
            // arguments are passed to the controller unchanged.
            ChoiceSearchEngineController.showSearchEngineMenu(getContext(),
                    new ChoiceSearchEngineController.SearchEngineChangeListener() {

                        @Override
                        public void onChange(String engine, int engineType) {
                            searchEngineItem.setContent(engine);
                        }
                    }, searchEngineItem, 0, -50, true, true, (byte) 2);
            SettingReport.reportSettingResult(3, "");
            break;
        case R.id.x5:
            activity.setContentView(R.layout.gb);
            SettingReport.reportSettingResult(9, "");
            break;
        case R.id.x7:
            // Starts the ad-block screen as a separate activity with source extra 1, unlike the
            // sibling rows that swap this activity's content.
            Intent i = new Intent(activity, ADBlockActivity.class);
            i.putExtra(ADBlockActivity.SOURCE_EXTRA, 1);
            activity.startActivity(i);
            SettingReport.reportSettingResult(4, "");
            break;
        case R.id.xd:
            activity.setContentView(R.layout.gf);
            SettingReport.reportSettingResult(5, "");
            break;
        case R.id.xh:
            activity.setContentView(R.layout.br);
            SettingReport.reportSettingResult(8, "");
            break;
        case R.id.wc:
            // Uses the application instance rather than the activity context to add the shortcut.
            AppLauncher.addShortcut(KApplication.getInstance());
            SettingReport.reportSettingResult(66, "");
            break;
        case R.id.xi:
            BrowserUtils.openUrl(getContext(), GDPR.getOptOutUrl(), "");
            SettingReport.reportSettingResult(67, "");
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && tipLayout != null
                && tipLayout.getVisibility() == View.VISIBLE) {
            tipLayout.setVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows a confirmation dialog; a result of 0 counts as confirmation, and any other result
     * leaves everything unchanged.
     */
    public void showClearHistoryDialog() {
        final Context context = getContext();
        SmartDialog confirmDialog = new SmartDialog(context);
        confirmDialog.setupDialogNoSubtitle(
                1,
                context.getString(R.string.v0),
                null,
                new String[] { context.getString(R.string.oa),
                        context.getString(R.string.ct) });
        confirmDialog.setDialogListener(new SmartDialog.KSmartDialogListener() {

            @Override
            public void onDialogClosed(int result, boolean[] checks) {
                if (result == 0) {
                    // commit() writes synchronously, so both flags
                    // are stored before the model reset below.
                    SharedPreferences stateInfo = ((Activity) context).getSharedPreferences("stateInfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = stateInfo.edit();
                    editor.putBoolean("ClearHistory", false);
                    editor.putBoolean("NotAsk", false);
                    editor.commit();

                    // Resets SettingsModel to its defaults, then calls onResume so the switches
                    // and engine row show the new values.
                    SettingsModel.getInstance().resetToDefaults();
                    onResume();
                }
            }
        });
        confirmDialog.showSafely();
    }

    @Override
    public void onRevealed() {
        SettingReport.reportSettingCategory(100);
    }

}
