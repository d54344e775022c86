/*
 * Shows the app-lock pattern dialog over an activity and, when locking, also announces the lock by
 * a broadcast.
 */
package com.drarivik.app_lock.lockpattern;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.drarivik.browser.KApplication;

public class LockLauncher {

    public static void showLockDialog(Activity activity, int unlockSource,
                                      IAppLock.OnUnlockedListener listener) {
        IAppLock launcher = new DialogLauncher();
        launcher.showDialog(activity, unlockSource, listener);
    }

    private static class DialogLauncher implements IAppLock {
        public void showDialog(Activity activity, int unlockSource,
                               OnUnlockedListener listener) {
            // Builds AppLockDialog with the unlock source and listener, then shows it through the
            // activity's fragment manager under an empty tag.
            DialogFragment dialog = AppLockDialog.newInstance(unlockSource, listener);
            dialog.show(activity.getFragmentManager(), "");
        }

    }

    public static void lockApp(Activity activity, int unlockSource) {
        // Shows the dialog with no unlock listener, then broadcasts the event_activity_locked
        // action from the application context. Any exception from the broadcast is swallowed, so
        // the dialog stays shown.
        showLockDialog(activity, unlockSource, null);
        try {
            Intent intent = new Intent();
            intent.setAction("event_activity_locked");
            KApplication.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
        }
    }


}
