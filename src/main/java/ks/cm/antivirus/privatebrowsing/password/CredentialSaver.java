/*
 * Decides on a background thread what to do with a submitted login, then acts on it on the UI
 * thread. doInBackground takes host, username and password and drops the login when the host is in
 * the ignore table. Otherwise it compares the login with the decrypted stored credentials and
 * builds a PendingPasswordSave marked new or changed. onPostExecute keeps that result in
 * savePrompt and, depending on the save-password setting, either shows a bottom info bar whose
 * button saves it or saves it straight away. The info bar is attached only while the WebView given
 * to the constructor is the current tab's view.
 */
package ks.cm.antivirus.privatebrowsing.password;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.drarivik.logging.DebugLog;
import com.drarivik.browser.KTab;
import com.drarivik.browser.MainController;
import com.drarivik.browser.content.widget.infobar.BottomInfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBar;
import com.drarivik.browser.content.widget.infobar.InfoBarDismissedListener;
import com.drarivik.browser.content.widget.infobar.InfoBarOnShowListener;
import com.drarivik.browser.core.glue.KWebView;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.WindowReport;
import com.drarivik.browser.screen.BrowserActivity;
import com.telbenex.cc.R;

import ks.cm.antivirus.async.CustomAsyncTask;

/**
 * Compares a submitted login with the credentials stored for its host and
 * saves it or offers to save it.
 *
 */
public class CredentialSaver extends CustomAsyncTask<String, Void, PendingPasswordSave> {
    private static final String TAG = CredentialSaver.class.getSimpleName();
    /**
     * WebView the login came from; supplies the info bar's context and is the target of the focus
     * changes and the current-tab check.
     */
    private final WebView webView;

    public CredentialSaver(WebView webView) {
        super();
        this.webView = webView;

    }

    @Override
    protected PendingPasswordSave doInBackground(String... params) {
        // Params must hold at least three values in the order host, username, password; a shorter
        // array throws ArrayIndexOutOfBoundsException.
        String host = params[0];
        String username = params[1];
        String password = params[2];

        // 是否忽略
        boolean isIgnored = PasswordDatabase.getInstance(BrowserActivity.getInstance().getApplicationContext()).isIgnored(host);

        if (DebugLog.debugEnabled) {
            DebugLog.log(TAG, "doInBackground--params=" + host + ", " + username);
        }
        PendingPasswordSave pendingSave = null;
        if (isIgnored) {  // 站点选择忽略则不弹出保存密码对话框
            if (DebugLog.debugEnabled) {
                DebugLog.log(TAG, host + "is ignored");
            }
            pendingSave = null;
        } else {
            // Null when nothing is stored for the host or the stored password is null; otherwise
            // index 1 holds the decrypted password, or null if decryption failed.
            String[] existingCredential = UsernamePasswordManager.getInstance().getCredentials(host);

            // 判断是否新密码
            boolean isNew = existingCredential == null;

            // 判断是否更新密码
            boolean isChanged;
            if (existingCredential == null) {
                isChanged = false;
            } else {
                // Example: stored ("alice", "pw1") and submitted ("alice", "pw2") give isNew false
                // and isChanged true. A null stored password left by a failed decryption never
                // equals the submitted one, so that case also counts as changed.
                if (username.equals(existingCredential[0]) && password.equals(existingCredential[1])) {
                    isChanged = false;
                } else {
                    isChanged = true;
                }
            }
            // Built even when both flags are false; such a result neither prompts nor saves.
            pendingSave = new PendingPasswordSave(host, username, password, isNew, isChanged);
        }
        
        return pendingSave;
    }

    @Override
    protected void onPostExecute(PendingPasswordSave result) {
        super.onPostExecute(result);
        if (result != null) {
            // Kept in a field so the info bar's button handler saves this exact result.
            savePrompt = result;
            // Setting index 0 shows the prompt for new or changed logins. Index 1 saves without
            // asking, and saveIfNeeded still skips unchanged logins. Any other index does nothing.
            if (result.shouldShowInfoBar()) {
                showSaveInfoBar(webView.getContext());
                WindowReport.reportWindow((byte) 4, (byte) 1, (byte) 12);
            } else if (SettingsModel.getInstance().getSavePasswordIndex() == 1) {
                result.saveIfNeeded();
            }
        }
    }
    
    private PendingPasswordSave savePrompt;
    /**
     * Builds the save-password info bar. Its button saves savePrompt, and dismissing it makes the
     * WebView focusable in touch mode again, undoing the focus change made in attachInfoBar.
     */
    private void showSaveInfoBar(Context context) {
        /**
         * When the info bar is shown, the soft keyboard should be hide then
         * recovery when the info bar is dismissed
         */
        
        BottomInfoBar infobar = new BottomInfoBar(new InfoBarDismissedListener(){

            @Override
            public void onDismissed(InfoBar t) {
                    webView.setFocusableInTouchMode(true);

            }
        }, context, InfoBar.TipType.ConfirmSavePassword);
        if (infobar != null){
            infobar.setListener(new BottomInfoBar.BottomInfoBarListener(){

                @Override
                public void onButtonClick(View v) {
                    savePrompt.saveNow();
                    WindowReport.reportWindow((byte) 4, (byte) 3, (byte) 12);
                }

                @Override
                public void onCancel() {
                    WindowReport.reportWindow((byte) 4, (byte) 2, (byte) 12);
                }
                
            });
            infobar.setShowListener(new InfoBarOnShowListener(){

                @Override
                public void onShow(InfoBar t, boolean autoShow) {
                    
                }
                
            });
            infobar.setShowCount(Integer.MAX_VALUE - 300);
            infobar.setContent(context.getString(R.string.sk), context.getString(R.string.sj), context.getString(R.string.rz), context.getString(R.string.si));
            infobar.setPriority(InfoBar.Priority.HIGH);
            attachInfoBar(infobar);
        } 
    }

    
    private void attachInfoBar(BottomInfoBar infobar){
        // Each check returns without showing anything, so the prompt appears only in the tab whose
        // WebView submitted the login.
        MainController controller = BrowserActivity.getInstance().getController();
        if (controller == null){
            return;
        }
        KWebView kWebView = controller.getCurrentKWebView();

        if (kWebView == null || kWebView.getWebView() != webView){
            return;
        }
        KTab curTab = controller.getTabController().getCurrentTab();
        if (curTab == null){
            return;
        }
        // Removes earlier save-password bars from this view's bottom container before the new one
        // is shown.
        if (null != kWebView.getBottomInfobarContainer()){  // 移除底部widget栏的无痕模式密码
            kWebView.getBottomInfobarContainer().removeInfoBarsOfType(InfoBar.TipType.ConfirmSavePassword);
        }
        // Focus is taken off the WebView and the keyboard is hidden while the bar is up; the
        // dismiss listener restores touch-mode focusability.
        webView.setFocusable(false);
        controller.hideKeyboard();
        curTab.showInfoBar(infobar);

    }
    
}
