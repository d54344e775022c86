package com.drarivik.browser.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.provider.Browser;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers around the browser's place on the device: the screen, the default browser, installed
 * apps, storage, and the clipboard text that the address bar may offer.
 */
public class BrowserUtils {
    private static final String PREFS_NAME = "browser_utils";
    private static final String KEY_CLIP_CONSUMED = "clip_consumed";
    private static final String KEY_PENDING_TIP = "pending_tip";
    private static final String KEY_TIP_SHOWN = "pending_tip_shown";
    /** Clips the browser itself copies carry this type, so they are never offered back. */
    private static final String OWN_CLIP_TYPE = "text/cmb.copy";
    private static final Uri PROBE_URL = Uri.parse("http://www.example.com");
    /** The main screen, named so that these helpers need not load it. */
    public static final String BROWSER_ACTIVITY = "com.drarivik.browser.screen.BrowserActivity";

    private static int screenWidth;
    private static int screenHeight;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /** Reads the system values the browser lays itself out by; runs off the UI thread at start. */
    public static void initSystemSettings(Activity activity) {
        init(activity);
    }

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return screenWidth > 0 ? screenWidth : metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return screenHeight > 0 ? screenHeight : metrics().heightPixels;
    }

    public static int getScreenShortEdge() {
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    public static int getScreenLongEdge() {
        return Math.max(getScreenWidth(), getScreenHeight());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The find bar shows "index/count" where the WebView reports the active match (API 16+). */
    public static boolean isFindIndexShown() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    /** Before KitKat the WebView may not redraw a tab that comes back, so its view is rebuilt. */
    public static boolean shouldRefreshTabView() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    // Browsers

    private static Intent browserIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW, PROBE_URL);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    public static List<ResolveInfo> queryActivities(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null ? list : new ArrayList<ResolveInfo>();
    }

    public static List<ResolveInfo> queryBrowsers(Context context) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(browserIntent(), 0);
        return list != null ? list : new ArrayList<ResolveInfo>();
    }

    /** The browser that opens web links without asking, if one is set (none when the chooser shows). */
    private static ResolveInfo getDefaultBrowser(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(browserIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null || "android".equals(info.activityInfo.packageName)) {
            return null;
        }
        for (ResolveInfo browser : queryBrowsers(context)) {
            if (browser.activityInfo != null && browser.activityInfo.packageName.equals(info.activityInfo.packageName)) {
                return info;
            }
        }
        return null;
    }

    public static List<ResolveInfo> queryDefaultBrowsers(Context context) {
        ResolveInfo info = getDefaultBrowser(context);
        return info == null ? new ArrayList<ResolveInfo>() : Collections.singletonList(info);
    }

    /** The browsers whose default has to be cleared before this one can be chosen. */
    public static ArrayList<ResolveInfo> getBrowserResolveInfos(Context context) {
        ArrayList<ResolveInfo> result = new ArrayList<ResolveInfo>();
        for (ResolveInfo info : queryDefaultBrowsers(context)) {
            if (!context.getPackageName().equals(info.activityInfo.packageName)) {
                result.add(info);
            }
        }
        return result;
    }

    public static boolean isDefaultBrowserSet(Context context) {
        return getDefaultBrowser(context) != null;
    }

    public static boolean isDefaultBrowser(Context context) {
        ResolveInfo info = getDefaultBrowser(context);
        return info != null && context.getPackageName().equals(info.activityInfo.packageName);
    }

    /** Opens the system page of the package, where its defaults are cleared. */
    public static Intent createLaunchIntent(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Opens the url in the browser's main screen; source tells MainController where it came from. */
    public static void loadUrl(Context context, String url, String source) {
        Intent intent = new Intent();
        intent.setClassName(context, BROWSER_ACTIVITY);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.putExtra("_load_url_from_kbrowser_", source);
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, source);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openUrl(Context context, String url, String source) {
        loadUrl(context, url, source);
    }

    // Packages

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        return isPackageInstalled(context, packageName);
    }

    /** Installed and not disabled. */
    public static boolean isPackageAvailable(Context context, String packageName) {
        if (!isPackageInstalled(context, packageName)) {
            return false;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // Storage

    public static File getDataDirectory(Context context) {
        return new File(context.getApplicationInfo().dataDir);
    }

    public static File getFilesDirectory(Context context) {
        return context.getFilesDir();
    }

    /** The cache folder on shared storage, or null when that is not mounted. */
    public static String getStoragePath(Context context) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }
        File dir = context.getExternalCacheDir();
        return dir != null ? dir.getAbsolutePath() : null;
    }

    public static String getFallbackStoragePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** One storage the downloads may go to: the internal shared storage or a removable card. */
    public static class StorageVolume {
        private final String path;
        private final boolean removable;

        StorageVolume(String path, boolean removable) {
            this.path = path;
            this.removable = removable;
        }

        public String getPath() {
            return path;
        }

        public String getDisplayName(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
                android.os.storage.StorageVolume volume = sm == null ? null : sm.getStorageVolume(new File(path));
                if (volume != null) {
                    return volume.getDescription(context);
                }
            }
            return new File(path).getName();
        }

        public boolean isAvailable() {
            File dir = new File(path);
            return dir.exists() && dir.canRead();
        }

        public boolean isWritable() {
            return isAvailable() && new File(path).canWrite();
        }

        public boolean isRemovable() {
            return removable;
        }
    }

    /** The roots of the app's external files folders: the primary storage first, then any card. */
    public static List<StorageVolume> getStorageVolumes(Context context) {
        List<StorageVolume> volumes = new ArrayList<StorageVolume>();
        File[] dirs = context.getExternalFilesDirs(null);
        if (dirs == null) {
            return volumes;
        }
        for (int i = 0; i < dirs.length; i++) {
            File dir = dirs[i];
            if (dir == null) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int cut = path.indexOf("/Android/data/");
            if (cut > 0) {
                path = path.substring(0, cut);
            }
            volumes.add(new StorageVolume(path, i > 0));
        }
        return volumes;
    }

    // Clipboard

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static ClipboardManager clipboard(Context context) {
        return (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /** Copies text as the browser's own clip, which is never offered back as a pasted url. */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = clipboard(context);
        if (cm == null || text == null) {
            return;
        }
        ClipData clip = new ClipData(new ClipDescription(text, new String[]{OWN_CLIP_TYPE, ClipDescription.MIMETYPE_TEXT_PLAIN}),
                new ClipData.Item(text));
        cm.setPrimaryClip(clip);
    }

    public static String getClipboardText(Context context) {
        ClipboardManager cm = clipboard(context);
        if (cm == null || !cm.hasPrimaryClip()) {
            return null;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        return text != null && text.length() > 0 ? text.toString() : null;
    }

    public static boolean isClipboardEmpty(Context context) {
        return getClipboardText(context) == null;
    }

    public static boolean hasClipMimeType(Context context, String mimeType) {
        ClipboardManager cm = clipboard(context);
        ClipDescription desc = cm == null || !cm.hasPrimaryClip() ? null : cm.getPrimaryClipDescription();
        return desc != null && desc.hasMimeType(mimeType);
    }

    public static void clearClipboard(Context context) {
        ClipboardManager cm = clipboard(context);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("", ""));
        }
    }

    /**
     * Called when the clip changes: a clip of another app (not of ownType) becomes new, unconsumed
     * text and the pending tip; the browser's own clips count as consumed.
     */
    public static void checkClipboard(Context context, String label, String ownType) {
        boolean own = hasClipMimeType(context, ownType != null ? ownType : OWN_CLIP_TYPE);
        String text = getClipboardText(context);
        SharedPreferences.Editor editor = prefs(context).edit().putBoolean(KEY_CLIP_CONSUMED, own || text == null);
        if (!own && text != null && (label == null || label.equals(text))) {
            editor.putString(KEY_PENDING_TIP, text).putBoolean(KEY_TIP_SHOWN, false);
        }
        editor.apply();
    }

    public static boolean isClipboardConsumed(Context context) {
        return prefs(context).getBoolean(KEY_CLIP_CONSUMED, false);
    }

    public static void markClipboardConsumed(Context context) {
        prefs(context).edit().putBoolean(KEY_CLIP_CONSUMED, true).apply();
    }

    /** The clip's url was opened from the quick-open notification. */
    public static void onUrlOpened(Context context) {
        markClipboardConsumed(context);
        clearPendingTip(context);
    }

    /** True once the tip for the current clip has been shown, so it is not shown twice. */
    public static boolean isPendingTipShown(Context context) {
        return prefs(context).getBoolean(KEY_TIP_SHOWN, false);
    }

    public static String getPendingTip(Context context) {
        return prefs(context).getString(KEY_PENDING_TIP, null);
    }

    public static void clearPendingTip(Context context) {
        prefs(context).edit().remove(KEY_PENDING_TIP).putBoolean(KEY_TIP_SHOWN, true).apply();
    }
}
