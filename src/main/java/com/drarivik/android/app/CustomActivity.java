/*
 * A base FragmentActivity that wraps its context, locks the app again on resume when a lock
 * pattern is set, and runs a runtime-permission flow for two permissions. requestPermission shows
 * an explanation dialog. The dialog then either asks the system or, once the first ask is used up
 * and no rationale is advised, opens the app settings page and marks the permission as pending.
 * The caller's listener gets its answer either in onRequestPermissionsResult, matched by request
 * code, or in onResume when the user returns from settings. Three static maps keyed by permission
 * name hold the request code, dialog id and message resource, while each instance holds its own
 * listeners by request code.
 */
package com.drarivik.android.app;

import lib.ui.context.wrapper.AppContextWrapper;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.webkit.GeolocationPermissions;

import com.drarivik.app_lock.lockpattern.LockLauncher;
import com.drarivik.app_lock.lockpattern.LockPatternSettings;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.PermissionReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.smart.widget.SmartDialog;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.browser.view.PermissionTutorialWindow;
import com.drarivik.logging.DebugLog;
import com.telbenex.cc.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CustomActivity extends FragmentActivity {
    /**
     * Maps a permission name to its request code, which is also the key into permissionListeners
     * and the value matched in onRequestPermissionsResult. Only the two entries from the static
     * block exist, and requestPermission ignores any other permission.
     */
    private static Map<String, Integer> permissionCodes = new HashMap<String, Integer>();
    /**
     * Maps a permission name to the id passed to SmartDialog.setupDialogNoSubtitle.
     */
    private static Map<String, Integer> permissionDialogIds = new HashMap<String, Integer>();
    /**
     * Maps a permission name to the string resource shown in the settings tutorial window.
     */
    private static Map<String, Integer> permissionMessages = new HashMap<String, Integer>();
    /**
     * Static, so one tutorial window is shared by all instances; its onDismiss callback sets this
     * back to null.
     */
    private static PermissionTutorialWindow tutorialWindow;
    /**
     * Listeners waiting for an answer, keyed by request code; a second request for the same
     * permission replaces the earlier listener.
     */
    private Map<Integer, PermissionGranLister> permissionListeners = new HashMap<Integer, PermissionGranLister>();
    /**
     * Set only when the user was sent to the app settings page; onResume reads it, reports the
     * result and clears it.
     */
    private String pendingPermission = null;

    @Override
    protected void attachBaseContext(Context c) {
        // Every subclass gets its base context wrapped by AppContextWrapper before anything else
        // uses it.
        super.attachBaseContext(new AppContextWrapper(c));
    }


    @Override
    protected void onResume() {
        // Exceptions from super.onResume are logged and swallowed so the lock and permission
        // checks below still run.
        try {
            super.onResume();
        } catch (Exception e) {
            DebugLog.log("CustomActivity", e.toString());
        }

        BrowserPrefs browserPrefs =
                BrowserPrefs.getInstance(KApplication.getInstance());

        // No lock pattern set
        if (!LockPatternSettings.getInstance().hasPassword()) {
            // With no pattern set, the screen-off flag is kept false, so it cannot trigger the
            // source 6 lock right after a pattern is later saved.
            browserPrefs.setScreenOff(false, true);
        }

        // Lock timing 1 with the app-quit flag locks with source 4. Lock timing 0 with the
        // screen-off flag and no lock yet locks with source 6.
        if(LockPatternSettings.getInstance().hasPassword() &&
                LockPatternSettings.getInstance().getLockTiming() == 1 &&
                BrowserPrefs.getInstance(KApplication.getInstance()).isAppQuit()){
            LockLauncher.lockApp(this, 4);
        } else {
            if (LockPatternSettings.getInstance().hasPassword()
                    && LockPatternSettings.getInstance().getLockTiming() == 0
                    && BrowserPrefs.getInstance(KApplication.getInstance()).isScreenOff()
                    && !BrowserPrefs.getInstance(KApplication.getInstance()).isLocked(true)) {
                // The screen-off flag is cleared and the locked flag set before launching, so a
                // following resume does not lock again; AppLockDialog clears the locked flag when
                // sources 5 or 6 unlock.
                BrowserPrefs.getInstance(KApplication.getInstance()).setScreenOff(false, true);
                BrowserPrefs.getInstance(KApplication.getInstance()).setLocked(true);
                LockLauncher.lockApp(this, 6);
            }
        }

        // Returning from the app settings page after a permission was requested there
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && pendingPermission != null) {
            // Uses the same report codes as onRequestPermissionsResult: 4 when granted, 5 when
            // not.
            if(hasPermission(pendingPermission)) {
                PermissionReport.reportPermission((byte) 4,
                        pendingPermission);
                // The listener is found by the permission's request code, the key
                // requestPermission stored it under.
                PermissionGranLister l = permissionListeners.get(permissionCodes.get(pendingPermission));
                if (l != null) {
                    l.onPermissionResult(true);
                }
            } else {
                PermissionGranLister l = permissionListeners.get(permissionCodes.get(pendingPermission));
                if (l != null) {
                    l.onPermissionResult(false);
                }
                PermissionReport.reportPermission((byte) 5,
                        pendingPermission);
            }
            // All listeners are dropped here, including any waiting for the other permission.
            permissionListeners.clear();
            pendingPermission = null;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && CommonPrefs.getInstance(this).isLocationPermissionGranted()
                && !hasPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            CommonPrefs.getInstance(BrowserActivity.getInstance()).setLocationPermissionGranted(false);
            GeolocationPermissions.getInstance().clearAll();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public boolean hasPermission(String permission) {
        // Below Android M every permission counts as granted, since grants come with install; from
        // M on, the runtime check decides.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, permission) !=PackageManager.PERMISSION_GRANTED){
            return false;
        }
        return true;
    }

    static {
        // Codes 1 and 2 must stay distinct, because onRequestPermissionsResult finds the
        // permission by searching for its code.
        permissionCodes.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,1);
        permissionCodes.put(Manifest.permission.ACCESS_FINE_LOCATION,2);
        permissionDialogIds.put(Manifest.permission.WRITE_EXTERNAL_STORAGE,21);
        permissionDialogIds.put(Manifest.permission.ACCESS_FINE_LOCATION,22);
        permissionMessages.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, R.string.pm);
        permissionMessages.put(Manifest.permission.ACCESS_FINE_LOCATION, R.string.pj);
    }


    /**
     * Does nothing and never calls the listener when the system is below M, the permission is
     * already granted, or the permission is not in permissionCodes. A caller that needs an answer
     * in those cases has to check hasPermission itself.
     */
    public void requestPermission(final String permission, final PermissionGranLister listener) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this,permission)!=PackageManager.PERMISSION_GRANTED) {
            if(permissionCodes.containsKey(permission)) {
                permissionListeners.put(permissionCodes.get(permission), listener);
                final SmartDialog sd = new SmartDialog(this);
                sd.setupDialogNoSubtitle(permissionDialogIds.get(permission), null, null, null);
                sd.setDialogListener(new SmartDialog.KSmartDialogListener() {
                    @Override
                    public void onDialogClosed(int which, boolean[] isCheckedFlag) {
                        // Button 0 accepts (reported as 2); any other value declines, is reported
                        // as 3 and answers false at once.
                        if (which == 0) {
                            PermissionReport.reportPermission((byte) 2, permission);
                            // When the system advises a rationale, the system request can still be
                            // shown, so it is asked again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(CustomActivity.this,
                                    permission)) {
                                ActivityCompat.requestPermissions(CustomActivity.this, new String[]{permission}, permissionCodes.get(permission));
                            } else {
                                // With no rationale, the first ask still goes to the system and
                                // the saved flag turns off. Later asks fall through to the
                                // settings page, where the permission can still be granted.
                                if (CommonPrefs.getInstance(CustomActivity.this).isFirstTimeAsk(permission)) {
                                    CommonPrefs.getInstance(CustomActivity.this).setFirstTimeAsk(permission, false);
                                    ActivityCompat.requestPermissions(CustomActivity.this, new String[]{permission}, permissionCodes.get(permission));
                                } else {
                                    // Permission can only be granted from the app settings page now
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    startActivity(intent);
                                    // Only one tutorial window shows at a time.
                                    if(tutorialWindow != null && tutorialWindow.isShowing()) {
                                        tutorialWindow.dismiss();
                                    }
                                    tutorialWindow = new PermissionTutorialWindow(sd.getContext(),
                                            new PermissionTutorialWindow.PTutorialWindowListener() {
                                                @Override
                                                public void onDismiss() {
                                                    tutorialWindow = null;
                                                }
                                            });
                                    // Shown after a 200 ms delay, using the dialog's context taken
                                    // before sd is dismissed below.
                                    tutorialWindow.showDelayed(sd.getContext().getString(permissionMessages.get(permission)), 200L);

                                    // onResume picks this up when the user comes back from
                                    // settings.
                                    pendingPermission = permission;
                                }
                            }

                        } else {
                            PermissionReport.reportPermission((byte) 3, permission);
                            listener.onPermissionResult(false);
                        }
                        // The dialog closes after every choice.
                        sd.dismiss();
                    }
                });
                sd.showSafely();

                // Reported as 1 once the dialog has been asked to show.
                PermissionReport.reportPermission((byte) 1, permission);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Finds the permission whose code equals requestCode; codes from other requests match
        // nothing and are ignored. Only the first grant result is read, since each request asks
        // for one permission.
        Iterator<Map.Entry<String,Integer>> it = permissionCodes.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String,Integer> entry = it.next();
            if(entry.getValue() == requestCode) {
                PermissionGranLister l = permissionListeners.get(requestCode);
                if (l != null) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        PermissionReport.reportPermission((byte) 4,
                                entry.getKey());
                        l.onPermissionResult(true);
                    } else {
                        PermissionReport.reportPermission((byte) 5,
                                entry.getKey());
                        l.onPermissionResult(false);
                    }
                    // Removing the listener after one result means it fires at most once per
                    // request.
                    permissionListeners.remove(requestCode);
                }
                return;
            }
        }
    }

    /**
     * Receives true when the permission ended up granted, and false when it was declined or
     * denied.
     */
    public interface PermissionGranLister {
        void onPermissionResult(boolean granted);
    }
}
