/*
 * Sits between the password tasks and PasswordDatabase and keeps passwords encrypted at rest. A
 * lazily created singleton opens the Android KeyStore and makes sure an RSA key pair exists under
 * a fixed alias. encrypt uses the public key from that entry's certificate and returns Base64;
 * decrypt reverses this with the private key. savePassword expects an already encrypted password
 * and replaces whatever the host had, while getCredentials decrypts the password it reads. Crypto
 * failures are logged when debugging and turned into a null result.
 */
package ks.cm.antivirus.privatebrowsing.password;

import android.annotation.TargetApi;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import com.drarivik.logging.DebugLog;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.ui.widget.ToastUtils;
import com.telbenex.cc.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

import org.chromium.base.ThreadUtils;

/**
 * Stores login credentials in the local database. Passwords are encrypted
 * with an RSA key pair kept in the Android KeyStore.
 */
@TargetApi(18)
public class UsernamePasswordManager {

    /**
     * Null when the AndroidKeyStore provider is unavailable; createKey, encrypt and decrypt then
     * return false or null.
     */
    private KeyStore keyStore = null;
    /**
     * Used for key generation, for every PasswordDatabase lookup and for the save toast.
     */
    private final Context context;

    private UsernamePasswordManager() {
        //Use the application context, just to be safe
        if (BrowserActivity.getInstance() != null) {
            context = BrowserActivity.getInstance().getApplicationContext();
        } else {
            context = KApplication.getInstance().getApplicationContext();
        }

        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
        } catch (KeyStoreException e) {
            DebugLog.logToConsole("UsernamePasswordManager", "Failed to get an instance of KeyStore"+e);
        }

        
        // Runs once, when the holder class first loads. If it fails, the key entry is missing, so
        // encrypt and decrypt return null.
        createKey();
    }

    /**
     * The holder class is loaded on the first call, so construction is lazy and, by class
     * initialization rules, happens only once even under concurrent calls.
     */
    public static UsernamePasswordManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean createKey() {
        if (keyStore == null) {
            return false;
        }


        try {
            // The AndroidKeyStore must be loaded before it can be queried; otherwise containsAlias
            // throws KeyStoreException.
            keyStore.load(null);
            // If the key alias already exists, the existing key is used
            if (keyStore.containsAlias("cmsecurity_privatebrowsing_userpassword_key")) {
                return true;
            }

         // The certificate is valid from now until one year later. An existing alias is reused as
         // it is, so later runs keep the first key.
         Calendar startDate = Calendar.getInstance();
         Calendar oneYearLater = Calendar.getInstance();
         oneYearLater.add(Calendar.YEAR, 1);

         // Generating with the AndroidKeyStore provider stores the pair under the alias, so the
         // returned KeyPair need not be kept.
         KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
         generator.initialize(new KeyPairGeneratorSpec.Builder(context)
         .setAlias("cmsecurity_privatebrowsing_userpassword_key")
         .setSubject(new X500Principal("CN=PrivateBrowsingUsernamePassword, O=Example Org, C=CN"))
         .setSerialNumber(BigInteger.ONE)
         .setStartDate(startDate.getTime())
         .setEndDate(oneYearLater.getTime())
         .build());
         generator.generateKeyPair();
         return true;
        } catch (IOException | NoSuchAlgorithmException | CertificateException
                | KeyStoreException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
            DebugLog.log("UsernamePasswordManager", "Failed to create key"+e);
            return false;
        }catch (IllegalArgumentException e) {
            DebugLog.log("UsernamePasswordManager", "Failed to create key"+e);
            return false;
        }catch (IllegalStateException e) {
            DebugLog.log("UsernamePasswordManager", "Failed to create key"+e);
            return false;
        }catch (NullPointerException e) {
            if(DebugLog.debugEnabled)
            DebugLog.log("UsernamePasswordManager", "Failed to create key"+e);
            return false;
        }catch (RuntimeException e) {
            if(DebugLog.debugEnabled)
            DebugLog.log("UsernamePasswordManager", "Failed to create key"+e);
            return false;
        }
    }

    /**
     * Takes the plaintext string, and returns
     * the base-64 encoded encrypted string
     * @param plainText
     * @return
     */
    public String encrypt(String plainText) {
        // A null plaintext or a missing keystore gives null, which savePassword then rejects.
        if(keyStore == null || plainText == null)
            return null;
        try {
            KeyStore.PrivateKeyEntry privateKey = null;
            try {
                privateKey = (KeyStore.PrivateKeyEntry)keyStore.getEntry("cmsecurity_privatebrowsing_userpassword_key", null);
            } catch (NullPointerException e) {
                if(DebugLog.debugEnabled)
                DebugLog.log("UsernamePasswordManager", "Failed to get private key entry" + e);
                return null;
            }catch (RuntimeException e) {
                if(DebugLog.debugEnabled)
                DebugLog.log("UsernamePasswordManager", "Failed to get private key entry" + e);
                return null;
            }
            if(privateKey == null)
                return null;
            // Encryption needs only the public key, which is read from the certificate stored with
            // the entry.
            PublicKey publicKey = privateKey.getCertificate().getPublicKey();
            // PKCS#1 v1.5 padding limits one plaintext to the modulus length in bytes minus 11, so
            // a longer password fails in doFinal and yields null. The padding is random, so the
            // same password encrypts to a different string each time.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedData = null;
            try {
                encryptedData = cipher.doFinal(plainText.getBytes("UTF-8"));
            } catch (IllegalBlockSizeException | BadPaddingException | UnsupportedEncodingException | RuntimeException e) {
                if(DebugLog.debugEnabled)
                DebugLog.log("UsernamePasswordManager", "Failed to encrypt string" + e);
                return null;
            }
            // Base64.DEFAULT wraps long output into lines, and decrypt decodes with the same flag.
            return Base64.encodeToString(encryptedData, Base64.DEFAULT);
        } catch (NoSuchPaddingException | InvalidKeyException | NoSuchAlgorithmException | UnrecoverableEntryException | KeyStoreException e) {
            if(DebugLog.debugEnabled)
            DebugLog.log("UsernamePasswordManager", "Failed to encrypt string" + e);
            return null;
        }

    }
   /**
     * Takes the base-64 encoded encrypted string, and returns
     * the decrypted form
     * @param cipherText
     * @return
     */
    private String decrypt(String cipherText) {
        // Any failure, including a malformed Base64 string, ends in null through the outer catch.
        if(keyStore == null)
            return null;

        try {
            KeyStore.PrivateKeyEntry privateKey = null;
            try {
                privateKey = (KeyStore.PrivateKeyEntry)keyStore.getEntry("cmsecurity_privatebrowsing_userpassword_key", null);
            } catch (NullPointerException e) {
                if(DebugLog.debugEnabled)
                DebugLog.log("UsernamePasswordManager", "Failed to get private key entry" + e);
                return null;
            }catch (RuntimeException e) {
                if(DebugLog.debugEnabled)
                DebugLog.log("UsernamePasswordManager", "Failed to get private key entry" + e);
                return null;
            }
            if(privateKey == null)
                return null;
            PrivateKey key = privateKey.getPrivateKey();

            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] base64Bytes = Base64.decode(cipherText, Base64.DEFAULT);
            byte[] decryptedData = null;
            try {
                decryptedData = cipher.doFinal(base64Bytes);
            } catch (IllegalBlockSizeException | BadPaddingException e) {
                if(DebugLog.debugEnabled)
                DebugLog.log("UsernamePasswordManager", "Failed to decrypt string" + e);
                return null;
            }
            // With no charset given, the platform default is used, which on Android is UTF-8,
            // matching the bytes encrypt produced.
            return new String(decryptedData);
        } catch (Exception e) {
            if(DebugLog.debugEnabled)
            DebugLog.log("UsernamePasswordManager", "Failed to decrypt string" + e);
            return null;
        }
    }
    /**
     * Stores the username-password pair in the local DB, replacing
     * the credentials saved for the host
     * @param host
     * @param username
     * @param password
     * @return
     */
    public boolean savePassword(String host, String username, String password) {
        // The password here must already be ciphertext from encrypt; a null left by a failed
        // encryption stops the save.
        if(username == null || password == null)
            return false;
        // Deleting first leaves only the new row for the host, so getCredentials, which reads the
        // first row, returns the latest save. For example, saving ("bob", x) after ("alice", y)
        // for one host drops alice.
        PasswordDatabase.getInstance(context).deleteCredentials(host);
        boolean success = PasswordDatabase.getInstance(context).insertCredentials(host, username, password);
        if (success) {
            if (SettingsModel.getInstance().getSavePasswordIndex() == 0){    // 自动保存模式不弹出toast
                // savePassword runs on an AsyncTask background thread, so the toast is posted to
                // the UI thread. It is shown only with setting index 0, the mode in which the user
                // was asked first.
                ThreadUtils.postOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(context, R.string.sh);
                    }
                });
            }
        }
        return success;
    }

    /**
     * Returns the username password for the identifier passed, returns null otherwise
     * @param host
     * @return
     */
    public String[] getCredentials(String host){
        // Returns null when nothing is stored or the stored password is null. A failed decryption
        // sets index 1 to null but still returns the array with the username.
        String[] credentials = PasswordDatabase.getInstance(context).getCredentials(host);
        if(credentials == null || credentials[1] == null) {
            return null;
        }else{
            credentials[1] = decrypt(credentials[1]);
            return credentials;
        }
    }

    /**
     * Deletes the credentials saved for the given host from the local DB
     * @param host
     * @return
     */
    public boolean deleteCredentials(String host) {
        return PasswordDatabase.getInstance(context).deleteCredentials(host);
    }

    /**
     * Clears local database
     * @return success or failure
     */
    public boolean clearAll() {
        // Only the credentials table is cleared; ignored hosts stay.
        return PasswordDatabase.getInstance(context).clearCredentials();
    }

    private static class InstanceHolder{
        private static final UsernamePasswordManager INSTANCE = new UsernamePasswordManager();
    }
}
