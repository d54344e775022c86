/*
 * Fills a detected login form with saved credentials. doInBackground looks up the decrypted
 * credentials for the URL in its first argument. onPostExecute stores them in fields and injects
 * the username and password into the WebView through LoginJs. Nothing is filled when no
 * credentials are stored.
 */
package ks.cm.antivirus.privatebrowsing.password;

import android.os.AsyncTask;
import android.webkit.WebView;

import ks.cm.antivirus.privatebrowsing.login.LoginJs;

public class OnLoginFormDetectedTask extends AsyncTask<String,Void,String[]>{
    
    private String username;
    private String password;
    private String url;
    private final WebView webView;
    private static final String TAG = OnLoginFormDetectedTask.class.getSimpleName();

    public OnLoginFormDetectedTask(WebView webView) {
        super();
        this.webView = webView;
    }

    protected String[] fetchCredentials(String ... params) {
        // The URL is used as the lookup key exactly as given, so it must match the host string the
        // credentials were saved under.
        url = params[0];

        return UsernamePasswordManager.getInstance().getCredentials(url);
    }

    protected void handleCredentials(String[] result) {
        super.onPostExecute(result);

        if (result == null) {
            //do nothing
        } else {
            username = result[0];
            password = result[1];

            //Check for Captcha
            if (LoginJs.isCaptchaPresent()) {
                fillCredentials();
            } else {
                fillCredentials();
            }
        }
    }

    private void fillCredentials() {
        // The password can be null when decryption failed, and in that case only the username is
        // filled.
        if (username != null) {
            LoginJs.fillUsername(webView, username);
        }
        if (password != null) {
            LoginJs.fillPassword(webView, password);
        }
    }

    @Override
    protected String[] doInBackground(String... params) {
        return fetchCredentials(params);
    }

    @Override
    protected void onPostExecute(String[] result) {
        handleCredentials(result);
    }
}
