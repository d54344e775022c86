/*
 * AsyncTask that clears every saved credential off the UI thread. doInBackground ignores its
 * arguments and returns whether clearAll succeeded, and that result is handed to AsyncTask's own
 * onPostExecute.
 */
package ks.cm.antivirus.privatebrowsing.password;

import android.os.AsyncTask;

public class DeleteAllUsernamePasswordTask extends AsyncTask<String,Void,Boolean>{

    protected Boolean deleteAll(String ... params) {
        return UsernamePasswordManager.getInstance().clearAll();
    }

    protected void handleResult(Boolean result) {
        super.onPostExecute(result);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return deleteAll(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        handleResult(result);
    }
}
