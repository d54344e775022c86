/*
 * Shows a banner in the browser root view when a download finishes, with the file name, a type
 * icon and one action button, and hides it on a button click, on a touch of the layout, or after
 * five seconds. Callers set the file name, id and task, then call setVisible(true); the views are
 * inflated lazily on the first setVisible call, and bindContent picks the icon, the button label
 * and fileType from the file name. Each hide path reports its own code to DownloadCompleteReport
 * and posts the hidden state to the main controller's UI handler. The button handler opens offline
 * pages or hands the matching task to VirusDownloadHandler.
 */
package com.drarivik.browser.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcm.support.base.StringUtil;
import com.drarivik.browser.MainController;
import com.drarivik.browser.report.DownloadCompleteReport;
import com.drarivik.browser.screen.VirusDownloadHandler;
import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.utils.FileSizeUtils;
import com.drarivik.browser.utils.FileTypeUtils2;
import com.drarivik.browser.widget.MaterialRippleLayout;
import com.drarivik.download_refactor.DownloadController;
import com.drarivik.download_refactor.DownloadTask;
import com.drarivik.download_refactor.notification.DownloadNotificationManager;
import com.telbenex.cc.R;

import ks.cm.antivirus.async.util.ProcessUtil;

public class DownloadDoneView implements View.OnClickListener {
    private MainController mainController;

    private View downloadDoneLayout;
    private InterceptTouchRelativeLayout downloadDoneLayoutLay;


    private TextView titleText;
    private TextView downloadFileNameText;

    private ImageView downloadIcon;

    private TextView open;
    private TextView install;
    /**
     * Id used in onClick to look up the live task from DownloadController; the task given to
     * setDownloadTask is only the fallback when that lookup finds nothing.
     */
    private long downloadId;
    private String fileName;
    /**
     * Set by bindContent on each show from the file name, and read by onClick to route offline
     * pages; it stays null when the file name is null or empty, or when FileTypeUtils2 returns
     * null.
     */
    private String fileType;
    private DownloadTask downloadTask;
    /**
     * Auto-hide timer; the no-argument Handler binds to the looper of the thread that constructs
     * this object. A message that arrives while the banner is visible hides it, reports code 2 and
     * posts the hidden state; if the banner was already dismissed, nothing happens, so no second
     * report is sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (downloadDoneLayout.getVisibility() == View.VISIBLE) {
                setVisible(false);
                DownloadCompleteReport.reportDownloadComplete(2, fileName);
                notifyVisibility(false);
            }
        }
    };

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Short labels go on the open button and longer ones on the install button, with the other
     * button hidden: a 4-character label shows on open, a 7-character one on install. If the
     * string lookup returns null, both buttons keep their current text and visibility.
     */
    private void showActionLabel(int resId) {
        String label = FileSizeUtils.getString(resId);
        if (label != null) {
            if (label.length()<= 6) {
                open.setText(label);
                open.setVisibility(View.VISIBLE);
                install.setVisibility(View.GONE);
            } else {
                open.setVisibility(View.GONE);
                install.setText(label);
                install.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Needs the views that initViews finds, so it can only run after setVisible(true) has run
     * once; a later setVisible(true) resets both the title and the label through bindContent.
     */
    public void showTitleAndAction(int titleId,int resId){
        titleText.setText(titleId);
        showActionLabel(resId);
    }

    public DownloadDoneView(MainController aController) {
        mainController = aController;
    }

    public void setDownloadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    /**
     * Runs initViews first, so the first call of either kind inflates the layout.
     */
    public void setVisible(boolean visible) {
        initViews();
        if (visible) {

            RelativeLayout.LayoutParams downloadDonePs = (RelativeLayout.LayoutParams) this.downloadDoneLayoutLay.getLayoutParams();
            // Adds a bottom margin from a dimension resource while the toolbar is shown, so the
            // banner sits above the toolbar, and removes the margin otherwise.
            if (mainController.getToolBar().isShown()) {
                int bottomPadding = this.mainController.getContext().getResources().getDimensionPixelSize(R.dimen.bv);
                downloadDonePs.setMargins(0, 0, 0, bottomPadding);
            } else {
                downloadDonePs.setMargins(0, 0, 0, 0);
            }
            this.downloadDoneLayoutLay.setLayoutParams(downloadDonePs);
            bindContent();
            this.downloadDoneLayout.setVisibility(View.VISIBLE);
            this.downloadDoneLayout.startAnimation(AnimationUtils.loadAnimation(mainController.getContext(), R.anim.p));
            // Each show restarts the 5000 ms countdown.
            scheduleAutoHide(5000);
        } else {
            // Hiding uses INVISIBLE rather than GONE and leaves any auto-hide message queued; the
            // handler's visibility check turns that stale message into a no-op.
            this.downloadDoneLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * False before the first setVisible call, because the layout has not been inflated yet.
     */
    public boolean isVisible() {
        return downloadDoneLayout != null && downloadDoneLayout.getVisibility() == View.VISIBLE;
    }

    private void initViews() {
        // Runs once; later calls find downloadDoneLayout set and skip all lookups and listener
        // setup.
        if (downloadDoneLayout == null) {
            BrowserRootView rootView = this.mainController.getRootView();

            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.a29);
            // An inflated ViewStub removes itself from the hierarchy, so this lookup returns null
            // when it has already been inflated, and the views are then found by id directly.
            if (viewStub != null) {
                viewStub.inflate();
            }

            downloadDoneLayout = rootView.findViewById(R.id.j3);
            downloadDoneLayoutLay = (InterceptTouchRelativeLayout) downloadDoneLayout.findViewById(R.id.j0);
            downloadDoneLayoutLay.setIsInterceptTouch(true);
            downloadFileNameText = (TextView) downloadDoneLayout.findViewById(R.id.j9);
            titleText = (TextView) downloadDoneLayout.findViewById(R.id.jd);
            downloadFileNameText.getPaint().setFakeBoldText(true);
            this.downloadIcon = (ImageView) downloadDoneLayout.findViewById(R.id.jh);

            open = (TextView) downloadDoneLayout.findViewById(R.id.j1);
            open.getPaint().setFakeBoldText(true);
            open.setOnClickListener(this);

            install = (TextView) downloadDoneLayout.findViewById(R.id.j2);
            install.getPaint().setFakeBoldText(true);
            install.setOnClickListener(this);

            // A touch-down on the banner hides it, posts the hidden state and reports code 3;
            // returning false leaves the event unconsumed. Touches reported for the view with id
            // j0 are passed over.
            downloadDoneLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (view.getId() == R.id.j0) {
                        return false;
                    } else {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            setVisible(false);
                            notifyVisibility(false);
                            DownloadCompleteReport.reportDownloadComplete(3, fileName);
                            return false;
                        }
                    }

                    return false;
                }
            });

            initRipple();

        }
    }

    /**
     * Posts message 103 with the boolean as its object to the main controller's UI handler.
     */
    public void notifyVisibility(boolean visible) {
        Handler uiHandler = this.mainController.getUiHandler();
        uiHandler.sendMessage(uiHandler.obtainMessage(103, visible));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.j1:
            case R.id.j2:
                setVisible(false);

                // The notification is cancelled with the stored task's id, not with downloadId.
                if (this.downloadTask != null) {
                    DownloadNotificationManager.cancelNotification(downloadTask.downloadId);
                }

                // The file is opened only in the main process; in any other process the banner is
                // still hidden, the state posted and the click reported.
                if (ProcessUtil.isMainProcess()) {
                    if (fileType != null && fileType.equals("offline_pages")) {
                        MainController.openOfflinePages((Activity) view.getContext());
                    } else {
                        // The live task from DownloadController comes first; the stored task is
                        // used only when the lookup returns null, and if both are null nothing is
                        // opened.
                        DownloadTask task = DownloadController.getInstance().findTask(downloadId);
                        if (task == null && downloadTask != null) {
                            task = downloadTask;
                        }
                        if (task != null) {
                            VirusDownloadHandler.handleDownloadClick(
                                    task.toDownloadInfo());
                        }
                    }
                }
                this.notifyVisibility(false);
                // Code 4 is reported only when the file name is non-empty, unlike the auto-hide
                // and touch paths.
                if (!StringUtil.isEmpty(fileName)) {
                    DownloadCompleteReport.reportDownloadComplete(4, fileName);
                }
                break;
        }
    }

    /**
     * Removing pending messages first makes a repeated show restart the countdown instead of
     * letting an earlier message hide the new banner early.
     */
    private void scheduleAutoHide(long delay) {
        this.handler.removeMessages(0);
        this.handler.sendEmptyMessageDelayed(0, delay);
    }

    /**
     * Rebuilds the banner for the current fileName on each show: it resets fileType, sets the name
     * and the default title, picks an icon by type, then applies the button label.
     */
    private void bindContent() {

        // Default button label. Video and audio switch it to gv, and apk switches it to hf.
        int resourceId = R.string.he;
        fileType = null;
        if (!StringUtil.isEmpty(fileName)) {
            fileType = FileTypeUtils2.getFileType(fileName);
        }

        this.downloadFileNameText.setText(fileName);
        titleText.setText(R.string.i6);
        if (fileType != null) {
            switch (fileType) {
                case "pic":
                    this.downloadIcon.setImageResource(R.drawable.h1);
                    break;
                case "video":
                    this.downloadIcon.setImageResource(R.drawable.mu);
                    resourceId = R.string.gv;
                    break;
                case "audio":
                    this.downloadIcon.setImageResource(R.drawable.gz);
                    resourceId = R.string.gv;
                    break;
                case "apk":
                    // The apk icon is read from the stored task's file path, so this case depends
                    // on setDownloadTask having been called; when no icon is returned, a generic
                    // apk drawable is used.
                    Drawable drawable = FileTypeUtils2.getApkIcon(this.mainController.getContext(), downloadTask.filePath);
                    if (drawable != null) {
                        downloadIcon.setImageDrawable(drawable);
                    } else {
                        this.downloadIcon.setImageResource(R.drawable.gx);
                    }
                    resourceId = R.string.hf;
                    break;
                case "doc":
                    this.downloadIcon.setImageResource(R.drawable.gy);
                    break;
                case "zip":
                    this.downloadIcon.setImageResource(R.drawable.h2);
                    break;
                case "offline_pages":
                    this.downloadIcon.setImageResource(R.drawable.mk);
                    break;
                // Unknown types and a null fileType both fall back to the same generic icon.
                default:
                    this.downloadIcon.setImageResource(R.drawable.h0);
                    break;
            }
        } else {
            this.downloadIcon.setImageResource(R.drawable.h0);
        }
        showActionLabel(resourceId);
    }

    /**
     * Adds a ripple overlay to both action buttons; it is called once, from initViews, after the
     * buttons are found.
     */
    private void initRipple() {
        for (View view : new View[]{this.open, this.install}) {
            MaterialRippleLayout.on(view).rippleColor(this.mainController.getContext().getResources().getColor(R.color.ic)).rippleAlpha(0.2f).rippleOverlay(true).create();
        }
    }

    public String getFileName() {
        return fileName;
    }
}
