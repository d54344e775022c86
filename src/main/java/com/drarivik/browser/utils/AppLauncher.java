package com.drarivik.browser.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.browser.core.glue.KWebView;

import java.util.HashSet;
import java.util.Set;

/**
 * Home screen shortcuts of the browser and of single pages, and sharing a page with other apps.
 */
public class AppLauncher {
    /** The action of a page shortcut; IntentUtils treats it like VIEW. */
    public static final String launchAction = "com.drarivik.browser.action.LAUNCH_SHORTCUT";
    /** A view request from the browser's own widgets and notifications. */
    public static final String viewAction = "com.drarivik.browser.action.VIEW";

    private static final String PREFS_NAME = "app_launcher";
    private static final String KEY_TITLES = "shortcut_titles";

    /** Set while the share chooser is open. */
    private static boolean sharing = false;

    /** A home screen shortcut that opens the browser itself. */
    public static void addShortcut(Context context) {
        Intent intent = new Intent();
        intent.setClassName(context, BrowserUtils.BROWSER_ACTIVITY);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        requestShortcut(context, "browser", label.toString(), intent);
    }

    /** A home screen shortcut that opens url in the browser. */
    public static void addShortcut(Context context, String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String label = TextUtils.isEmpty(title) ? url : title;
        Intent intent = new Intent();
        intent.setClassName(context, BrowserUtils.BROWSER_ACTIVITY);
        intent.setAction(launchAction);
        intent.setData(Uri.parse(url));
        if (requestShortcut(context, "page:" + url, label, intent)) {
            SharedPreferences prefs = prefs(context);
            Set<String> titles = new HashSet<String>(prefs.getStringSet(KEY_TITLES, new HashSet<String>()));
            titles.add(label);
            prefs.edit().putStringSet(KEY_TITLES, titles).apply();
        }
    }

    /** Pages that already have a shortcut are not suggested again. */
    public static boolean isExcluded(Context context, String title) {
        return title != null && prefs(context).getStringSet(KEY_TITLES, new HashSet<String>()).contains(title);
    }

    /** The launcher confirmed a new shortcut. */
    public static void onShortcutAdded(Context context) {
        Toast.makeText(context.getApplicationContext(), com.telbenex.cc.R.string.shortcut_added, Toast.LENGTH_SHORT).show();
    }

    public static void sharePageContent(KWebView webView, Activity activity, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(title) ? url : title + "\n" + url);
        sharing = true;
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /** The share chooser is gone (it does not survive a configuration change). */
    public static void resetSharing() {
        sharing = false;
    }

    public static boolean isSharing() {
        return sharing;
    }

    private static boolean requestShortcut(Context context, String id, String label, Intent intent) {
        if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            return false;
        }
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        ShortcutInfoCompat info = new ShortcutInfoCompat.Builder(context, id)
                .setShortLabel(label)
                .setIcon(IconCompat.createWithResource(context, icon))
                .setIntent(intent)
                .build();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent added = PendingIntent.getBroadcast(context, 0, new Intent(context, ShortCutAddReceiver.class), flags);
        return ShortcutManagerCompat.requestPinShortcut(context, info, added.getIntentSender());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
