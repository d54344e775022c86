/*
 * Shows a push message as a full-screen activity built from intent extras, and reports the click
 * on its own thread as soon as it is created. Each text view whose extra is empty is hidden, and
 * the message area is sized to fit its text within the screen. Any click on the content or on
 * either button finishes the screen; the f9 button then opens "update_url" in Google Play, falling
 * back to the browser. The static sCurrentActivity keeps at most one instance showing, and leaving
 * the foreground finishes it.
 */
package com.drarivik.browser.push;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cmcm.push.PushManager;
import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.UrlUtils;
import com.drarivik.browser.utils.BrowserUtils;
import com.telbenex.cc.R;

public class PushMsgActivity extends CustomActivity implements View.OnClickListener {

    /**
     * Set in onStart and cleared in onStop only if it still points to that instance, so a newer
     * instance finishes the older one without being cleared by it.
     */
    static PushMsgActivity sCurrentActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fq);

        findViewById(android.R.id.content).setOnClickListener(this);
        findViewById(R.id.f7).setOnClickListener(this);
        findViewById(R.id.f9).setOnClickListener(this);
        // Consuming every touch on qx keeps those taps from reaching the content view, whose click
        // listener closes the screen.
        findViewById(R.id.qx).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        bindPushContent();
        reportPushClick();
    }

    private void reportPushClick() {
        // Push is initialised before the thread uses PushManager's singleton and context.
        PushInitializer.init(KApplication.getInstance());
        final Intent intent = getIntent();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String pushId = intent.getStringExtra("pushid");
                String report_ratio = intent.getStringExtra("report_ratio");
                try {
                    // Action 2 is reported with report_ratio parsed as an int; a missing or
                    // non-numeric ratio raises NumberFormatException, and no report is sent.
                    PushManager.getInstance().reportAction(PushManager.getInstance().getContext(), pushId,
                            2, Integer.valueOf(report_ratio));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, "reportClick").start();
    }

    private void bindPushContent() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String version = intent.getStringExtra("udpate_version");
        String subTitle = intent.getStringExtra("update_subtitle");
        String msg = intent.getStringExtra("content");
        String btLeft = intent.getStringExtra("update_btn_left");
        String btRight = intent.getStringExtra("update_btn_right");

        LinearLayout textSetsLayout = (LinearLayout) findViewById(R.id.is);
        // Measured with unspecified size before any text is set or hidden, so textsHeight is the
        // height of the layout as inflated.
        textSetsLayout.measure(0, 0);
        int textsHeight = textSetsLayout.getMeasuredHeight();
        setTextOrHide((TextView) findViewById(R.id.zq), title);
        setTextOrHide((TextView) findViewById(R.id.yn), subTitle);
        setTextOrHide((TextView) findViewById(R.id.a1u), version);
        setTextOrHide((TextView) findViewById(R.id.gy), msg);
        setTextOrHide((TextView) findViewById(R.id.f7), btLeft);
        setTextOrHide((TextView) findViewById(R.id.f9), btRight);
        ScrollView scrollView = (ScrollView) findViewById(R.id.w9);
        TextView msgView = (TextView) findViewById(R.id.gy);
        if (TextUtils.isEmpty(msg)) {
            scrollView.setVisibility(View.GONE);
        } else {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Width is capped at the screen width and height is unlimited, so the measured height
            // is the whole message's height at that width.
            msgView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            ViewGroup.LayoutParams lp = scrollView.getLayoutParams();
            // The scroll area takes the smaller of the space left on screen and the full message
            // height: screen 1920, texts 600, message 2000 gives 1320 and scrolls; message 400
            // gives 400.
            lp.height = Math.min(metrics.heightPixels - textsHeight, msgView.getMeasuredHeight());
        }
    }

    private void setTextOrHide(TextView text, String content) {
        if (TextUtils.isEmpty(content)) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(content);
        }
    }

    @Override
    public void onClick(View v) {
        // Finishes on every click before acting; for f9 the Google Play or browser launch still
        // goes ahead, and any exception from it is swallowed.
        finish();
        if (v.getId() == R.id.f9) {
            try {
                final String urlString = getIntent().getStringExtra("update_url");
                // When Google Play does not take the URL, it is loaded in the browser with a tag
                // naming this source.
                if (!UrlUtils.openInGooglePlay(this, urlString)) {
                    BrowserUtils.loadUrl(this, urlString,"_load_url_from_open_gp_");
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (sCurrentActivity != null) {
            sCurrentActivity.finish();
            sCurrentActivity = null;
        }
        sCurrentActivity = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (sCurrentActivity == this) {
            sCurrentActivity = null;
        }
        // Any stop finishes the screen, so it never stays in the back stack.
        finish();
    }

}
