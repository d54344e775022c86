/*
 * Shows the download screen and, when its launching intent carries notification extras, opens a
 * pause or stop dialog for the given download. The int "extra_from" picks the path: the
 * FBDOWNLOADER ordinal first initialises DownloadController and then defers the layout and dialogs
 * to a main-thread post, while any other value sets them up at once. Each resume clears the stored
 * video-download name list and hides the browser toolbar's red point when that toolbar can be
 * reached.
 */
package com.drarivik.toolkit.download;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.NotificationBarReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadInfo;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;

public class DownloadActivity extends ToolkitActivity {
    /**
     * Only ordinals are used, compared against the "extra_from" int, so FBDOWNLOADER is 0 and CMB
     * is 1.
     */
    public static enum DownloadSource {
        FBDOWNLOADER, CMB,
    };

    /**
     * Bound to the main looper, so a posted runnable runs on the UI thread in a later message,
     * after onCreate has returned.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private int fromSource = 0;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // The default 0 equals FBDOWNLOADER.ordinal(), so an intent without this extra also takes
        // the first branch.
        fromSource = intent.getIntExtra("extra_from", 0);
        if (fromSource == DownloadSource.FBDOWNLOADER.ordinal()) {
        	DownloadController.getInstance().init(this);
            // Layout inflation and the dialogs wait for a later main-thread message, so they run
            // after the controller's init call and after onCreate returns.
            mHandler.post(new Runnable() {

               @Override
               public void run() {
            	   setContentView(R.layout.bl);
            	   showNotificationDialogs();
               }
            });
        } else {
     	    setContentView(R.layout.bl);
     	   showNotificationDialogs();
        }
    }
    
    private void showNotificationDialogs() {
        Intent data = getIntent();
        if (data != null) {
            // Any key id other than the -1 default sends one notification-bar report with the
            // fixed action code 7.
            int keyID = data.getIntExtra("download_notification_key_id",-1);
            if(keyID != -1){
                    NotificationBarReport.reportNotificationBarAction(7);
            }
            DownloadInfo info = (DownloadInfo) data.getSerializableExtra("download_notification_info");
            int downloadReason = data.getIntExtra("download_notification_cannot_continue", 0);
            // Reason 1 shows the pause dialog and reason 2 the stop dialog. Any other reason,
            // including the default 0, or a null info shows nothing.
            if (info != null) {
                if (downloadReason == 1) {
                    DownloadDialogHelper.getInstance().showPauseDialog(info);
                } else if (downloadReason == 2) {
                    DownloadDialogHelper.getInstance().showStopDialog(info);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the stored name list is emptied each time the screen comes back
        // to the front.
        BrowserPrefs.getInstance(this).setVideoDownloadNameList("");
        // The red point is cleared only when the browser screen, its controller and its toolbar
        // all exist, so no link in the chain is dereferenced while null.
        if (BrowserActivity.getInstance() != null
                && BrowserActivity.getInstance().getController() != null
                && BrowserActivity.getInstance().getController().getToolBar() != null) {
            BrowserActivity.getInstance().getController().getToolBar().setRedPointVisible(false);
        }
    }
}
