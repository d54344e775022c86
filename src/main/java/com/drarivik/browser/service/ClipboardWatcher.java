/*
 * Watches the system clipboard and, when newly copied text holds a web URL, shows a QuickOpenView
 * prompt offering to open it. start registers a ClipboardListener and stop removes it. Between
 * those calls, each clip change is checked against the copy-to-open preference, whether this
 * browser is in the foreground, and the last text seen. The watcher keeps at most one prompt in
 * quickOpenView, replacing it once it is no longer showing.
 */
package com.drarivik.browser.service;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.WindowReport;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.logging.DebugLog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClipboardWatcher {
    static final String TAG = ClipboardWatcher.class.getSimpleName();
    private Context context;
    private ClipboardManager clipboardManager;
    private ClipboardListener listener;
    private String lastText;
    private QuickOpenView quickOpenView;

    public ClipboardWatcher(Context context) {
        this.context = context;
    }

    public void start() {
        try {
            // Failures here are only logged and can leave clipboardManager or listener null, which
            // stop then tolerates.
            clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            listener = new ClipboardListener(clipboardManager);
            clipboardManager.addPrimaryClipChangedListener(listener);
            Log.i(TAG, ClipboardWatcher.class.getSimpleName() + " onCreate");
        } catch (Exception e) {
        	DebugLog.log(TAG, e.toString());
        }
    }

    public void dismissView() {
        if (quickOpenView != null && quickOpenView.isShowing()) {
            quickOpenView.hide();
        }
    }

    protected void showUrl(String url) {
        // A prompt still on screen is reused, so a new copy only swaps its URL and restarts its
        // timeout; a hidden or never-created prompt is replaced by a fresh overlay window.
        if (quickOpenView == null
                || !quickOpenView.isShowing())
            quickOpenView = new QuickOpenView(context);

        quickOpenView.setData(url);
        WindowReport.reportWindow((byte)7, (byte)1, (byte)0);
    }

    /**
     * True when this app's package or com.drarivik.browser_fast owns a foreground process. The
     * copy prompt is then skipped.
     */
    protected boolean isSelfForeground() {
        boolean isSelf = false;

        for (String packageName : getForegroundPackages()) {
            if (packageName != null
                    && (packageName.equals(context.getPackageName()) ||
                    packageName.equals("com.drarivik.browser_fast"))) {
                isSelf = true;
                break;
            }
        }
        return isSelf;
    }

    /**
     * Gathers package names from every process at foreground importance; one process can host
     * several packages, and the set drops duplicates.
     */
    private String[] getForegroundPackages() {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        Set<String> foregroundPackages = new HashSet<>();
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                foregroundPackages.addAll(Arrays.asList(appProcess.pkgList));
        }
        return foregroundPackages.toArray(new String[foregroundPackages.size()]);
    }

    public void stop() {
        Log.i(TAG, ClipboardWatcher.class.getSimpleName() + " onDestroy");
        // Guards against start having failed or never run.
        if (clipboardManager != null && listener != null) {
            clipboardManager.removePrimaryClipChangedListener(listener);
        }
    }

    class ClipboardListener implements ClipboardManager.OnPrimaryClipChangedListener {

        private ClipboardManager clipboardManager;

        ClipboardListener(ClipboardManager clipboardManager) {
            this.clipboardManager = clipboardManager;
        }


        @Override
        public void onPrimaryClipChanged() {
            // if copy-to-open is turned off, the clipboard listener should be unregistered
            if (!BrowserPrefs.getInstance(context).isCopyToOpen()) {
                BrowserLog.warn(TAG, "[Error] Clipboard listerner should be unregistered.");
                return;
            }

            // Copies made while this browser is in front never trigger the prompt.
            if (isSelfForeground()) return;

            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData == null) return;

            // Only the first item of the clip is examined.
            ClipData.Item item = clipData.getItemAt(0);

            if (item.getText() == null) return;

            String text = item.getText().toString().trim();

            // lastText is updated before URL extraction, so copying the same trimmed text again
            // does nothing even if it held no URL; copying "  abc " and then "abc" passes this
            // check only the first time.
            if (!TextUtils.isEmpty(text) && !text.equals(lastText)) {
                lastText = text;
                text = CommonUtils.extractUrl(lastText);
                // Whatever CommonUtils.extractUrl returns must match Patterns.WEB_URL in full, not
                // merely contain a URL.
                if (!TextUtils.isEmpty(text) && Patterns.WEB_URL.matcher(text).matches()) {
                    showUrl(text);
                }
            }
        }
    }
}
