/*
 * AsyncTask that stores one login. The constructor encrypts the password on the calling thread,
 * and doInBackground writes host, username and ciphertext through UsernamePasswordManager.
 */
package ks.cm.antivirus.privatebrowsing.password;

import android.os.AsyncTask;

public class SaveUsernamePasswordTask extends AsyncTask<String,Void,Boolean>{
    
    private String host;
    private String username;
    private String encryptedPassword;
    
    public SaveUsernamePasswordTask(String host, String username, String password) {
        super();
        this.host = host;
        this.username = username;
        this.encryptedPassword = UsernamePasswordManager.getInstance().encrypt(password);
    }

    protected Boolean save(String... params) {
        // execute() with no arguments passes an empty array, not null, so saving goes ahead. A
        // failed encryption leaves the ciphertext null, and savePassword then returns false.
        if (params == null) {
            return false;
        }

        return UsernamePasswordManager.getInstance().savePassword(host, username, encryptedPassword);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return save(params);
    }
}
