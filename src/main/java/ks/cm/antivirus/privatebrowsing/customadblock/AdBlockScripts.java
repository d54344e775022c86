/*
 * Loads two JavaScript files from the app assets once and keeps their text in a lazily created
 * singleton, so the assets are read only on the first getInstance call.
 */
package ks.cm.antivirus.privatebrowsing.customadblock;

import android.content.Context;

import com.drarivik.browser.screen.BrowserActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AdBlockScripts {

    private static AdBlockScripts instance = null;
    /**
     * Declared before the script fields because field initializers run in order and readAsset
     * needs this context.
     */
    private Context context = BrowserActivity.getInstance().getController().getContext();

    public String addScript = readAsset("add_custom_ad.js");
    public String hideScript = readAsset("hide_custom_ad.js");

    private AdBlockScripts() {
    }
    
    public static synchronized AdBlockScripts getInstance() {
        if (instance == null) {
            instance = new AdBlockScripts();
        }
        return instance;
    }

    /**
     * Returns null when the asset cannot be opened or read, so either script field may be null.
     */
    private String readAsset(String fileName) {
        String jsContent = null;
        try {
            InputStream ins = context.getAssets().open(fileName);
            jsContent = readStream(ins);
            if (ins != null) {
                ins.close();
            }
        } catch (Exception e) {
        }
        return jsContent;
    }
    /**
     * Joins lines with a single newline and adds none at the end, so line endings are normalized
     * and a final newline is dropped.
     */
    private String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder strBuilder = new StringBuilder();
        Boolean firstLine = true;
        String line;
        while ((line = reader.readLine()) != null) {
            if (firstLine) {
                strBuilder.append(line);
                firstLine = false;
            } else {
                strBuilder.append("\n").append(line);
            }
        }
        reader.close();
        return strBuilder.toString();
    }
}
