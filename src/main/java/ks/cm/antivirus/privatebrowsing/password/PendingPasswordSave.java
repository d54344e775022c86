/*
 * Holds one submitted login together with whether it is new for its host or differs from the
 * stored one, and decides whether to prompt or to save. Saving starts a SaveUsernamePasswordTask,
 * which encrypts the password and writes it in the background.
 */
package ks.cm.antivirus.privatebrowsing.password;

import com.drarivik.logging.DebugLog;
import com.drarivik.browser.model.impl.SettingsModel;

public class PendingPasswordSave {
    private static final String TAG = PendingPasswordSave.class.getSimpleName();
    final String host;
    final String username;
    final String password;
    final boolean isNew;
    final boolean isChanged;

    public PendingPasswordSave(String host, String username, String password, boolean isNew, boolean isChanged) {
        this.host = host;
        this.username = username;
        this.password = password;
        this.isNew = isNew;
        this.isChanged = isChanged;
    }

    public void saveIfNeeded() {
        // A login identical to the stored one is not saved again.
        if (isNew || isChanged) {
            doSave();
        }
    }

    public void saveNow() {
        doSave();
    }

    private void doSave() {
        DebugLog.logToConsole(TAG, "onSave");
        (new SaveUsernamePasswordTask(host, username, password)).execute();
    }

    public boolean shouldShowInfoBar() {
        // Only setting index 0 leads to a prompt; with index 1, CredentialSaver calls saveIfNeeded
        // instead.
        return (isNew || isChanged) && (SettingsModel.getInstance().getSavePasswordIndex() == 0);
    }
}
