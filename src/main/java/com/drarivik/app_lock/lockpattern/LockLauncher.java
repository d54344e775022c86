package com.drarivik.app_lock.lockpattern;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.drarivik.browser.KApplication;

public class LockLauncher {

    public static void showLockDialog(Activity activity, int processId,
                                      IAppLock.OnUnlockedListener listener) {
        IAppLock launcher = new DialogLauncher();
        launcher.showDialog(activity, processId, listener);
    }

    private static class DialogLauncher implements IAppLock {
        public void showDialog(Activity activity, int processId,
                               OnUnlockedListener listener) {
            DialogFragment dialog = AppLockDialog.newInstance(processId, listener);
            dialog.show(activity.getFragmentManager(), "");
        }

    }

    public static void lockApp(Activity activity, int processId) {
        showLockDialog(activity, processId, null);
        try {
            Intent intent = new Intent();
            intent.setAction("event_activity_locked");
            KApplication.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
        }
    }


}
