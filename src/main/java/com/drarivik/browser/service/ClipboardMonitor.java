/*
 * Watches the system clipboard and, when newly copied text yields a web URL, shows a quick-open
 * view for it, unless a browser package is in the foreground. start registers a clip-change
 * listener with the clipboard service and stop removes it. On each change the listener checks the
 * copy-to-open preference, then the foreground processes, then compares against the last handled
 * text before extracting and validating a URL. The listener and the show and hide methods share
 * lastText and the single quickOpenView instance.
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
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.util.log.Logger;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClipboardMonitor {

    private Context context;

    static final String TAG = ClipboardMonitor.class.getSimpleName();

    private ClipboardManager clipboardManager;

    private PrimaryClipListener clipListener;

    private QuickOpenView quickOpenView;

    /**
     * Holds the last non-empty trimmed clipboard text. It is updated before URL extraction, so
     * copying the same text again is ignored even if it held no URL.
     */
    private String lastText;

    public ClipboardMonitor(Context context) {
        this.context = context;
    }

    /**
     * Gathers package names from processes at foreground importance into a set, so a package
     * shared by several processes appears once. The order of the returned array is unspecified.
     */
    private String[] getRunningPackages() {
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager
            .getRunningAppProcesses();
        Set<String> packageInfos = new HashSet<String>();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfos) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                packageInfos.addAll(Arrays.asList(processInfo.pkgList));
            }
        }
        return packageInfos.toArray(new String[packageInfos.size()]);
    }

    public void start() {
        // Exceptions from getting the service or registering are only logged, which may leave the
        // fields null; stop checks for that.
        try {
            clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipListener = new PrimaryClipListener(clipboardManager);
            clipboardManager.addPrimaryClipChangedListener(clipListener);

            Log.i(TAG, ClipboardMonitor.class.getSimpleName() + " onCreate");
        } catch (Exception e) {
            Logger.error(TAG, e.toString());
        }
    }

    /**
     * Reuses the view while it is still showing, so a new URL replaces the shown one rather than
     * opening a second view. Otherwise a fresh view is created.
     */
    protected void showQuickOpen(String text) {
        if (quickOpenView == null || !quickOpenView.isShowing()) {
            quickOpenView = new QuickOpenView(context);
        }
        quickOpenView.setData(text);
        WindowReport.reportWindow((byte) 7, (byte) 1, (byte) 0);
    }

    public void hideQuickOpen() {
        if (quickOpenView != null && quickOpenView.isShowing()) {
            quickOpenView.hide();
        }

    }

    /**
     * Returns true as soon as this app's package or the other listed browser package appears among
     * the foreground packages.
     */
    protected boolean isBrowserRunning() {
        boolean isRun = false;
        String[] packages = getRunningPackages();
        for (String packageName : packages) {
            if (packageName != null) {
                // 判断浏览器进程是否在运行
                if (packageName.equals(context.getPackageName())) {
                    isRun = true;
                    break;
                }
                if (packageName.equals("com.drarivik.browser_fast")) {
                    isRun = true;
                    break;
                }
            }
        }
        return isRun;
    }

    /**
     * The listener is removed only when both the manager and the listener were set by start;
     * otherwise this method just logs.
     */
    public void stop() {
        Log.i(TAG, ClipboardMonitor.class.getSimpleName() + " onDestroy");
        if (clipboardManager != null && clipListener != null) {
            clipboardManager.removePrimaryClipChangedListener(clipListener);
        }
    }

    class PrimaryClipListener implements ClipboardManager.OnPrimaryClipChangedListener {

        private ClipboardManager clipboardManager;

        PrimaryClipListener(ClipboardManager clipboardManager) {
            this.clipboardManager = clipboardManager;
        }

        @Override
        public void onPrimaryClipChanged() {
            // With the preference off, clipboard changes are dropped even though the listener
            // stays registered.
            if (!BrowserPrefs.getInstance(context).isCopyToOpen()) {
                Logger.d(TAG, "[Error] Clipboard listerner should be unregistered.");
                return;
            }
            if (isBrowserRunning()) {
                // 浏览器进程的时候，我们的剪切板监听禁用
                return;
            }
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null) {
                // Only the first item of the clip is read; any further items are ignored.
                ClipData.Item item = clip.getItemAt(0);
                if (item.getText() != null) {
                    String text = item.getText().toString().trim();
                    if (!TextUtils.isEmpty(text) && !text.equals(lastText)) {
                        lastText = text;
                        String url = CommonUtils.extractUrl(lastText);
                        // The URL returned by extractUrl must also match Patterns.WEB_URL in full
                        // before the view is shown.
                        if (!TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url).matches()) {
                            showQuickOpen(url);
                        }
                    }
                }
            }
        }
    }
}
