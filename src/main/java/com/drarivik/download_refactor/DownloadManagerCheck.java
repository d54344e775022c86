/*
 * Runs the pre-flight checks for one download and then hands the request to DownloadController.
 * startDownload posts to the UI thread and asks for storage permission if needed. It then runs
 * checkExistingFile, checkDirectory, checkSpace and checkNetwork in that order, stopping at the
 * first that returns false. When all pass, showPrompt either shows DownloadConfirmDialog or goes
 * straight to finishDownload; the dialog's confirm button clears showSizeDialog and re-enters
 * showPrompt, which then finishes. fileName, downloadDir, showSizeDialog and mobileDataAllowed are
 * mutable fields that the checks, the inner dialogs and finishDownload read and overwrite, so an
 * instance carries one download's state.
 */
package com.drarivik.download_refactor;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.drarivik.android.app.CustomActivity;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.ext.ExtTagUtil;
import com.drarivik.browser.model.impl.DownloadPathProvider;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.PermissionReport;
import com.drarivik.browser.report.WindowReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.smart.widget.BaseRateDialog;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.ui.smart.widget.SmartDialogFactory;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.utils.FileTypeUtils2;
import com.drarivik.browser.utils.VideoDownloadUtils;
import com.drarivik.download_refactor.notification.BaseDialog;
import com.drarivik.download_refactor.netstatus_manager.NetStatusManager;
import com.drarivik.download_refactor.netstatus_manager.NetworkStatusMonitor;
import com.drarivik.logging.DebugLog;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;
import ks.cm.antivirus.async.util.ProcessUtil;

import java.io.File;

import org.chromium.base.ThreadUtils;

/**
 * 检察当前网络-空间等文件
 */
public class DownloadManagerCheck {

    Context appContext;
    private Request request;
    String mimeType;

    private String url;
    String contentType;
    String downloadDir;
    String contentDisposition;
    String fileName;
    /**
     * Name held before the user renamed the file in the confirm dialog; onChoice uses it to move
     * the stored five-star name to the new one.
     */
    private String previousName;
    long fileSize;
    private OnDownloadListener downloadListener;

    /**
     * When true, showPrompt shows the confirm dialog instead of finishing. The constructors set it
     * from the ask-before-download setting, and confirming or renaming clears it.
     */
    boolean showSizeDialog = false;
    boolean pausedByCheck = false;
    /**
     * Stays false unless checkNetwork found the wifi-only setting off, and finishDownload then
     * uses network types 6.
     */
    boolean mobileDataAllowed = false;
    /**
     * Passed to the confirm dialog's showDialog; it is null for instances built with the shorter
     * constructor.
     */
    private SmartDialog.KSmartDialogListener dialogListener;

    public interface OnDownloadListener {
        void onDownloadRequested(Request request);
    }


    public void setShowSizeDialog(boolean show) {
        showSizeDialog = show;
    }

    /**
     * fileName is guessed from the URL, MIME type and content disposition, while the filename
     * argument is stored in contentType. showSizeDialog starts true only when the
     * ask-before-download index is 0.
     */
    public DownloadManagerCheck(Context appContext, Request request, String url,
                                String mimeType, String contentDisposition, long contentLength, String filename) {
        this.appContext = appContext;
        this.request = request;
        this.url = url;
        this.mimeType = mimeType;
        this.contentType = filename;
        this.contentDisposition = contentDisposition;
        this.fileSize = contentLength;
        this.fileName = VideoDownloadUtils.guessFileName(this.url, this.mimeType, this.contentDisposition);
        this.downloadDir = DownloadPathProvider.getDownloadDir("");
        this.dialogListener = null;
        showSizeDialog = SettingsModel.getInstance().getAskBeforeDownloadIndex() == 0;
    }

    /**
     * Same as the other constructor, plus the listener that the confirm dialog receives.
     */
    public DownloadManagerCheck(Context appContext, Request request, String url,
        String mimeType, String contentDisposition, long contentLength, String filename, SmartDialog.KSmartDialogListener mDialogListener) {
        this.appContext = appContext;
        this.request = request;
        this.url = url;
        this.mimeType = mimeType;
        this.contentType = filename;
        this.contentDisposition = contentDisposition;
        this.fileSize = contentLength;
        this.fileName = VideoDownloadUtils.guessFileName(this.url, this.mimeType, this.contentDisposition);
        this.downloadDir = DownloadPathProvider.getDownloadDir("");
        showSizeDialog = SettingsModel.getInstance().getAskBeforeDownloadIndex() == 0;
        this.dialogListener = mDialogListener;
    }

    public void setDownloadListener(OnDownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * dialogType travels to every prompt, and value 1 makes the confirm dialog mark the download
     * for rate prompts. A null or empty URL is logged, and nothing else happens.
     */
    public void startDownload(final int dialogType) {
        if (TextUtils.isEmpty(url)) {
            BrowserLog.error("DownloadManagerCheck", "params == null or url is empty!");
            return;
        }

        // The checks show dialogs and toasts, so all of them run on the UI thread, and this call
        // may return before any check has run.
        ThreadUtils.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without storage write permission, the permission is requested first. A grant
                // continues with proceed; a denial shows a toast and ends this attempt.
                if(!BrowserActivity.getInstance().hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    PermissionReport.setSource((byte) 3);
                    BrowserActivity.getInstance().requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            new CustomActivity.PermissionGranLister() {
                                @Override
                                public void onPermissionResult(boolean bSuccess) {
                                    if (bSuccess) {
                                        proceed();
                                    } else {
                                        Toast.makeText(BrowserActivity.getInstance(),
                                                R.string.s9,
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });
                } else {
                    proceed();
                }
            }

            // The && chain stops at the first check that returns false. Each false path has
            // already shown a dialog or called showPrompt itself, so nothing more is done here.
            void proceed() {
                if (checkExistingFile(appContext, dialogType)
                        && checkDirectory()
                        && checkSpace(appContext, downloadDir, fileSize)
                        && checkNetwork(appContext, dialogType)) {
                    checkAndPrompt(appContext, dialogType);
                }
            }
        });
    }

    final void checkAndPrompt(Context context, int dialogType) {
        showPrompt(context, dialogType, 0);
    }

    /**
     * alertType only reaches the dialog; with showSizeDialog false, every alert type goes straight
     * to finishDownload.
     */
    private void showPrompt(Context context, int dialogType, int alertType) {
        /*
         * alertType 0 : normal check
         *              1 : for downloading existing file
         *              2 : for non-wifi
         */

        if (showSizeDialog) {
            String fileSizeStr = null;
            // A size of zero or less is treated as unknown and shown with a fixed resource string
            // instead of a formatted size.
            if (fileSize <= 0) {
                Resources res = BrowserEngine.getAppContext().getResources();
                fileSizeStr = res.getString(R.string.h8);
            } else {
                fileSizeStr = Formatter.formatFileSize(appContext, fileSize);
            }
            // The dialog reads this instance's fields, and its confirm button calls back into
            // checkAndPrompt.
            new DownloadConfirmDialog(context, this, fileName,
                new String[]{fileSizeStr}, dialogType).showDialog(alertType, dialogListener);
        } else {
            if (pausedByCheck) {
                request.setControlled(false);
            }
            finishDownload();
        }
    }

    /**
     * Returns true only when the wifi-only setting is off or wifi is connected. Off sets
     * mobileDataAllowed, which finishDownload turns into network types -1 and a NetStatusManager
     * entry.
     */
    final boolean checkNetwork(Context context, int dialogType) {
        boolean ready = true;
        if (!BrowserPrefs.getInstance(appContext).isWifiDownloadOnly()) {
            mobileDataAllowed = true;
        } else {
            // Wifi-only with no wifi: a mobile connection gets the non-wifi prompt (alertType 2),
            // and no connection at all gets the normal prompt. Both return false, so proceed does
            // not prompt a second time.
            if (!NetworkStatusMonitor.getInstance().isWifiConnected()) {
                if (NetworkStatusMonitor.getInstance().isMobileConnected()) {
                    showPrompt(context, dialogType, 2);
                    ready = false;
                } else {
                    checkAndPrompt(context, dialogType);
                    ready = false;
                }
            }
        }

        return ready;
    }

    /**
     * 检日下载的文件是否存在
     */
    final boolean checkExistingFile(Context context, int dialogType) {
        // Earlier records are looked up by this URL through findDownloadInfoByName.
        DownloadInfo dInfo = DownloadController.getInstance().findDownloadInfoByName(url);

        if (dInfo == null) {
            return true;
        }

        // A record in any state other than 8 or 16, or one whose file still exists, triggers the
        // existing-file prompt (alertType 1) and stops the chain.
        if ((dInfo.state != 8 && dInfo.state != 16)
                || (dInfo.filePath != null && new File(dInfo.filePath).exists())) {
            String[] parts = null;
            if (dInfo.filePath != null) {
                parts = dInfo.filePath.split("/");
            }

            String name = null;
            if (parts != null && parts.length > 0) {
                name = parts[parts.length - 1];
            } else {
                name = fileName;
            }

            showPrompt(context, dialogType, 1);
            return false;
        }

        // Reaching here means the record is in state 8 or 16 with no file on disk, so the record
        // is deleted and the check passes.
        DownloadController.getInstance().deleteDownloads(new long[]{dInfo.downloadId}, false);
        return true;
    }

    /**
     * A size of zero or less skips the check. Otherwise a size equal to the free space already
     * fails: 500 MB to fetch with exactly 500 MB free shows the notice and returns false.
     */
    public static boolean checkSpace(Context appContext, String downloadDir, long fileSize) {
        if (fileSize > 0 && fileSize >= StorageUtils.getAvailableSpace(downloadDir)) {
            new NoticeDialog(appContext).show();
            return false;
        }
        return true;
    }

    final boolean checkDirectory() {
        // downloadDir is re-read on every call, so finishDownload builds its path from the
        // directory current at that moment.
        downloadDir = DownloadPathProvider.getDownloadDir("");

        try {
            if (DownloadManager.isDirectoryUsable(downloadDir, null, true)) {
                return true;
            } else {
                new ToolkitLaunchDialog(this).show();
                return false;
            }
        } catch (DownloadException e) {
            e.printStackTrace();
        }
        new ToolkitLaunchDialog(this).show();
        return false;
    }

    public  static class ImageSaverInterface {
        @JavascriptInterface
        public void saveImage(String base64Data, String dst) {
            // dst must be a bare file name. For example, "a/b.png" gives getName "b.png", which
            // differs, so it is rejected, and so are "." and "..". A null dst skips this check.
            if (dst != null && (!dst.equals(new File(dst).getName())
                    || ".".equals(dst) || "..".equals(dst))) {
                BrowserLog.error("DownloadManagerCheck", "invalid image file name");
                return;
            }
            // The current page URL from the activity's controller is passed along with the data.
            Base64ImageSaver.saveBase64Image(base64Data, dst, "", BrowserActivity.getInstance()
                    .getController().getCurrentUrl(), false);
        }
    }

    /**
     * 转义为可放入 JS 单引号字符串的形式，经 loadUrl 解码后也不会改变脚本结构
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '%' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append('\\').append('u').append(String.format("%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private void finishDownload() {
        // Re-runs checkDirectory, which also refreshes downloadDir before the path below is built.
        // A failure shows the toolkit dialog and starts nothing.
        if (!checkDirectory()) {
            return;
        }
        if (mobileDataAllowed) {
            NetStatusManager.getInstance().addUrl(url);
        }

        request.setAllowedNetworkTypes(mobileDataAllowed ? -1 : 6);
        // path is the name actually used in downloadDir. It can differ from fileName, and the end
        // of this method checks for that.
        String path = DownloadPathProvider.getAvailableFileName(fileName, downloadDir);

        try {
            request.setDestinationDirectory(downloadDir, path);
        } catch (IllegalStateException e) {
            Toast.makeText(appContext, "USB storage unavailable", Toast.LENGTH_SHORT).show();
            return;
        }

        // With no network, only a toast is shown (skipped while the tag_fetch_qr_code tag is set),
        // and the code still goes on to hand the request to DownloadController below.
        if (NetworkStatusMonitor.getInstance().isNetworkUnavailable()) {
            // 当前网络不可用时提示用户
            if(!ExtTagUtil.hasTag("tag_fetch_qr_code"))
                Toast.makeText(appContext, R.string.i_, Toast.LENGTH_SHORT).show();
        } else {
            // 如果下载的文件是图片，则先使用webview获取base64的Data，传给java层解析为文件保存
            String fileType = FileTypeUtils2.getFileType(fileName);
            // Pictures are not queued. The page fetches the URL as a blob, reads it as a data URL
            // and passes it with the chosen name to saveImage; this method then returns before the
            // listener, DownloadController and the name update run.
            if(fileType.equals("pic")) {
                // url and path pass through escapeJsString, so neither can end the quoted string
                // literals they are placed in.
                BrowserActivity.getInstance().getController().getCurrentWebView().loadUrl("javascript:" +
                        "var url='" + escapeJsString(url) + "';" +
                        "var filename='" + escapeJsString(path) + "';" +
                        "var xhr=new XMLHttpRequest();" +
                        "xhr.open('GET',url);" +
                        "xhr.responseType='blob';" +
                        "xhr.onload=function(e){" +
                        "var reader=new FileReader();" +
                        "reader.onloadend=function(){" +
                        "window.imageSaverListener.saveImage(reader.result,filename);};" +
                        "reader.readAsDataURL(xhr.response);};" +
                        "xhr.send();");
                return;
            }
        }

        String refer = null;
        // The referer stays null when the activity or its controller is missing.
        if (BrowserActivity.getInstance() != null && BrowserActivity.getInstance().getController() != null) {
            refer = BrowserActivity.getInstance().getController().getCurrentUrl();
        }

        // The listener sees the request before it is handed to DownloadController.
        if (downloadListener != null) {
            downloadListener.onDownloadRequested(request);
        }
        DownloadController.getInstance().startDownload(request, refer);
        // When the saved name differs from fileName and the download prompt is needed, the
        // five-star name stored for fileName is replaced by path.
        if (!(fileName.equals(path))) {
            BrowserPrefs prefs = BrowserPrefs.getInstance(appContext);
            CommonPrefs commonPrefs = CommonPrefs.getInstance(appContext);
            if (commonPrefs.isDownloadPromptNeeded()) {
                if (DebugLog.debugEnabled) {
                    DebugLog.log("FIVE_STAR / Facebook core member",
                            " update name times 2 from " + fileName + " to " + path);
                }
                prefs.replaceFiveStarVideoName(fileName, path);
            }
        }
    }

    /**
     * Does anything only while the five-star flag is set, so onChoice calls it before clearing
     * that flag.
     */
    private void showRatePrompts() {
        BrowserPrefs prefs = BrowserPrefs.getInstance(appContext);
        CommonPrefs commonPrefs = CommonPrefs.getInstance(appContext);

        if (prefs.isFiveStarVideoDownload()) {
            boolean rateShown = false;
            SmartDialogFactory.Scene scene = SmartDialogFactory.Scene.RATE_TYPE_DOWNLOAD;
            int threshold = BrowserConfig.getInstance().getRateThreshold(scene);
            if (threshold > 0) {
                int showCount = commonPrefs.getRateDownloadShowCount();
                if (showCount < 2) {
                    // A prompt is due after threshold - 1 downloads, then after every threshold
                    // more, for at most two showings. With threshold 3, showCount 0 needs 2
                    // downloads and showCount 1 needs 5.
                    if (prefs.getFiveStarVideoDownloadTimes() >= showCount * threshold + threshold - 1) {
                        // Any exception from building or showing the dialog is swallowed and
                        // leaves rateShown false.
                        try {
                            BaseRateDialog dlg = SmartDialogFactory.createDialog(appContext, scene);
                            rateShown = dlg.shouldShow();
                            if (rateShown) {
                                dlg.dismissDelayed(1000);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // The FB_TYPE_DOWNLOAD prompt is tried only when the rate dialog did not show, using
            // the same formula with its own threshold and count.
            if (!rateShown) {
                SmartDialogFactory.Scene fbScene = SmartDialogFactory.Scene.FB_TYPE_DOWNLOAD;
                int fbThreshold = BrowserConfig.getInstance().getFbThreshold(fbScene);
                if (fbThreshold > 0) {
                    int fbShowCount = commonPrefs.getFbDownloadShowCount();
                    if (fbShowCount < 2) {
                        if (prefs.getFiveStarVideoDownloadTimes() >= (fbShowCount * fbThreshold + fbThreshold - 1)) {
                            try {
                                BaseRateDialog fbDlg = SmartDialogFactory.createDialog(appContext, fbScene);
                                fbDlg.dismissDelayed(1000);
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Confirm dialog for one download, with the file name as title and the size text as its single
     * item. Button 0 confirms and button 1 only reports, while text field 0 can rename the file
     * before confirming.
     */
    class DownloadConfirmDialog extends BaseDialog {

        private int dialogType = 0;

        public DownloadConfirmDialog(Context context, DownloadManagerCheck check, String name,
                                     String[] contents, int type) {
            super(context);
            this.type = 14;
            this.title = name;
            this.items = contents;

            buttons = new String[2];

            buttons[0] = getText(R.string.ge);
            buttons[1] = getText(R.string.gc);

            dialogType = type;
            // For dialogType 1, building the dialog sets the five-star flag (main process only)
            // and may record the file name; onChoice or onCanceled clears the flag again.
            if (dialogType == 1) {
                if (ProcessUtil.isMainProcess()) {
                    BrowserPrefs prefs = BrowserPrefs.getInstance(appContext);
                    prefs.setFiveStarVideoDownload(true);
                    CommonPrefs commonPrefs = CommonPrefs.getInstance(appContext);
                    if (commonPrefs.isDownloadPromptNeeded()) {
                        if (DebugLog.debugEnabled) {
                            DebugLog.log("FIVE_STAR / Facebook core member", "xiutan dl " + fileName);
                        }
                        prefs.addFiveStarVideoName(fileName);
                    }
                }
                WindowReport.reportWindow((byte) 2, (byte) 1, (byte) 2);
            } else {
                WindowReport.reportWindow((byte) 3, (byte) 1, (byte) 2);
            }
        }

        @Override
        public void beforeShow() {

        }

        @Override
        public void onChoice(int which, boolean[] selected) {
            BrowserPrefs prefs = BrowserPrefs.getInstance(appContext);
            if (0 == which) {
                if (dialogType == 1) {
                    WindowReport.reportWindow((byte) 2, (byte) 5, (byte) 2);
                } else {
                    WindowReport.reportWindow((byte) 3, (byte) 5, (byte) 2);
                }
                // In the main process, rate prompts are shown first. Then, if the user renamed the
                // file, the stored five-star name moves from previousName to the new fileName.
                if (ProcessUtil.isMainProcess()) {
                    showRatePrompts();

                    CommonPrefs commonPrefs = CommonPrefs.getInstance(appContext);
                    if (prefs.isFiveStarVideoDownload() && !TextUtils.isEmpty(previousName)
                            && commonPrefs.isDownloadPromptNeeded()) {
                        if (DebugLog.debugEnabled) {
                            DebugLog.log("FIVE_STAR / Facebook core member",
                                    " update name times 1 from " + fileName + " to " + previousName);
                        }
                        prefs.replaceFiveStarVideoName(previousName, fileName);
                    }
                }

                // Clearing showSizeDialog makes the nested showPrompt skip the dialog and call
                // finishDownload, so confirming leads to the actual start.
                showSizeDialog = false;
                checkAndPrompt(appContext, dialogType);
            } else if (1 == which) {
                if (dialogType == 1) {
                    WindowReport.reportWindow((byte) 2, (byte) 4, (byte) 2);
                } else {
                    WindowReport.reportWindow((byte) 3, (byte) 4, (byte) 2);
                }
            }
            // The flag is cleared after either button; onCanceled clears it on cancel.
            if (ProcessUtil.isMainProcess() && prefs.isFiveStarVideoDownload()) {
                prefs.setFiveStarVideoDownload(false);
            }
        }

        @Override
        public void onCanceled(DialogInterface dialog) {
            if (ProcessUtil.isMainProcess()) {
                BrowserPrefs prefs = BrowserPrefs.getInstance(appContext);
                if (prefs.isFiveStarVideoDownload()) {
                    prefs.setFiveStarVideoDownload(false);
                }
            }
        }

        @Override
        public void onTextInput(int which, String input) {
            // Only a non-empty entry in field 0 renames the file. The old name is kept in
            // previousName for onChoice, and showSizeDialog is cleared so the next showPrompt
            // finishes directly.
            if (0 == which) {
                if (!TextUtils.isEmpty(input)) {
                    showSizeDialog = false;
                    previousName = fileName;
                    fileName = input;
                }
            }
        }

    }

    /**
     * Notice shown by checkSpace when space runs short, with one button. All its callbacks do
     * nothing, so it only informs the user.
     */
    static class NoticeDialog extends BaseDialog {
        public NoticeDialog() {
            super();
            initDialog();
        }

        public NoticeDialog(Context context) {
            super(context);
            initDialog();
        }

        public void initDialog() {
            this.type = 0;
            this.title = getText(R.string.r_);
            this.items = null;
            buttons = new String[1];
            buttons[0] = getText(R.string.cr);
        }

        @Override
        public void beforeShow() {

        }

        @Override
        public void onChoice(int which, boolean[] selected) {
        }

        @Override
        public void onCanceled(DialogInterface dialog) {
        }
    }

    /**
     * Shown when the download directory is unusable. Button 0 opens ToolkitActivity with a layout
     * resource; any other choice or a cancel just closes the dialog.
     */
    class ToolkitLaunchDialog extends BaseDialog {
        public ToolkitLaunchDialog(DownloadManagerCheck dlCheck) {
            super();

            this.type = 1;
            this.title = getText(R.string.i7);
            this.items = null;
            buttons = new String[2];
            buttons[0] = getText(R.string.cp);
            buttons[1] = getText(R.string.co);
        }

        @Override
        public void beforeShow() {

        }

        @Override
        public void onChoice(int which, boolean[] selected) {
            if (0 == which) {
                ToolkitActivity.launch(appContext, R.layout.gq);
            }
        }

        @Override
        public void onCanceled(DialogInterface dialog) {

        }

    }
}
