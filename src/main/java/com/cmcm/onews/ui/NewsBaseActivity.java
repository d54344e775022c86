/*
 * Base activity that registers with EventBus2 between onCreate and onDestroy and moves each
 * received event onto the UI thread for onEventInUiThread. Subclasses override that method and
 * loadInBackground, which is posted to BackgroundThread at creation. A SessionTracker runs from
 * onResume to onPause, and its duration feeds InfocManager and reportEvent. showToast animates a
 * toast only if a subclass has assigned the three toast fields.
 */
package com.cmcm.onews.ui;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.onews.event.IEventListener;
import com.cmcm.onews.event.EventBus2;
import com.cmcm.onews.event.NewsEvent;
import com.cmcm.onews.infoc.InfocReport;
import com.cmcm.onews.infoc.InfocManager;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.NewsUISdk;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.util.BackgroundThread;
import com.cmcm.onews.util.NetworkUtil;
import com.cmcm.onews.util.DisplayInfo;
import com.cmcm.onews.util.SessionTracker;

public class NewsBaseActivity extends FragmentActivity implements IEventListener {

	protected RelativeLayout toastLayout;
	protected TextView toastText;
	protected ObjectAnimator toastAnimator;

	protected SessionTracker sessionTracker = new SessionTracker();
	/**
	 * Set in onCreate and cleared after onDestroy; volatile so that background tasks see the
	 * current value.
	 */
	protected volatile boolean alive = false;
	protected int pendingCount = 0;
	/**
	 * Taken from the ":from" intent extra, defaulting to 1.
	 */
	protected int fromSource = 1;

    /**
     * The default only logs in debug builds; subclasses override it to react to events.
     */
    protected void onEventInUiThread(NewsEvent event){
        if (SdkLogger.DEBUG)
            SdkLogger.log("    * RECV : " + event);
    }

	/**
	 * Runs on BackgroundThread, not the UI thread; the default does nothing.
	 */
	protected void loadInBackground() {
	}

	protected void showToast(String str) {
		// Does nothing unless all three toast views are set. Cancelling first restarts a toast
		// that is already running.
		if (toastAnimator != null && toastLayout != null && toastText != null) {
			toastAnimator.cancel();
			toastLayout.setVisibility(View.VISIBLE);
			toastText.setText(str);
			toastAnimator.setDuration(2000);
			toastAnimator.start();
		}
	}
	
	protected void reportEvent(int eventId) {
        final InfocReport infoc = new InfocReport();
        // Display type is 1 when DisplayInfo is enabled, otherwise 2.
        infoc.setDisplayType(DisplayInfo.getInstance(NewsSdk.LEGACY_INSTANCE.getContext()).isEnabled() ? 1 : 2);
        infoc.setSession(sessionTracker.getDuration());
        infoc.setNetworkType(NetworkUtil.getNetworkType(NewsSdk.LEGACY_INSTANCE.getContext()));
        infoc.setEventId(eventId);
        infoc.report();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		alive = true;
		
		// Paired with unregister in onDestroy, so events arrive only while the activity exists.
		EventBus2.getInstance().register(NewsBaseActivity.this);
		
		final Intent intent = getIntent();
		if (intent != null) {
    		fromSource = intent.getIntExtra(":from", 1);
    	}

        BackgroundThread.post(new Runnable() {

            @Override
            public void run() {
                NewsBaseActivity.this.loadInBackground();
            }
        });

		BackgroundThread.post(new Runnable() {
			
			@Override
			public void run() {
				// Forwards the tab table name and its bundle only when the name is non-empty and a
				// report callback is set.
				if(intent != null && !TextUtils.isEmpty(intent.getStringExtra(":tab_infoc_table")) && NewsUISdk.INSTAMCE.getReportCallback() != null) {
					NewsUISdk.INSTAMCE.getReportCallback().onReport(intent.getStringExtra(":tab_infoc_table"), intent.getBundleExtra(":tab_infoc_data"));
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		EventBus2.getInstance().unregister(NewsBaseActivity.this);
		super.onDestroy();
		alive = false;
	}
	
	@Override
	public final void onHandleEvent(final NewsEvent event) {
		// Handling always runs on the UI thread, whatever thread posted the event. The method is
		// final, so subclasses cannot override it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				onEventInUiThread(event);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The tracker is stopped before its duration is read and handed to InfocManager.
		sessionTracker.stop();
		InfocManager.getInstance().setSession(sessionTracker.getDuration());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Restarting on each resume pairs with the stop in onPause.
		sessionTracker.start();
	}

}
