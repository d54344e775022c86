/*
 * AsyncTask that deletes the credentials stored for the host in its first argument off the UI
 * thread. It returns false for a null argument array or a null host, and the result goes to
 * AsyncTask's own onPostExecute.
 */
package ks.cm.antivirus.privatebrowsing.password;

import android.os.AsyncTask;

public class DeleteUsernamePasswordTask extends AsyncTask<String,Void,Boolean> {

    protected Boolean deleteUsernamePassword(String ... params) {
        if (params == null) {
            return Boolean.valueOf(false);
        }

        return UsernamePasswordManager.getInstance().deleteCredentials(params[0]);
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return deleteUsernamePassword(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }

}
