/*
 * Reads three JavaScript assets from the app's assets on demand: prefetch, autofill password and
 * flash play. Each is kept behind a SoftReference, so the memory can be reclaimed and the asset is
 * simply read again on the next use. injectScript calls loadScript, then reads the cached string
 * and passes it to the tab's active web view through loadUrl. The singleton also registers for
 * network changes while the environment was ready at construction and website preloading is
 * enabled. In that state it records whether the network is wifi-like, which isPrefetchReady uses.
 */
package com.drarivik.browser;

import android.content.Context;
import android.net.NetworkInfo;
import android.util.Log;

import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.http.NetworkStateObserver;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.DeviceUtils;
import com.telbenex.cc.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

public class  PrefetchInjectionHelper implements NetworkStateObserver.NetworkStateListener {
    /**
     * Created lazily by getInstance; the constructor already reads settings and network state.
     */
    private static PrefetchInjectionHelper instance = null;
    private SettingsModel settings = null;
    private boolean networkAvailable = false;
    private boolean prefetchEnabled = false;
    private SoftReference<String> prefetchScript = new SoftReference<String>(null);
    private SoftReference<String> autofillScript = new SoftReference<String>(null);
    private SoftReference<String> flashScript = new SoftReference<String>(null);
    /**
     * The download URL last written into the flash script. Below KitKat, a difference from the
     * current setting makes loadScript reread and rebuild the script.
     */
    protected String flashDownloadUrl = "";

    private PrefetchInjectionHelper() {
        settings = SettingsModel.getInstance();
        // Fixed at construction; refreshNetworkState reads it on every network change.
        prefetchEnabled = EnvInfo.isEnvReady();
        refreshNetworkState();
    }

    public final static PrefetchInjectionHelper getInstance(){
        if(instance == null){
            instance = new PrefetchInjectionHelper();
        }
        return instance;
    }

    @Override
    public void onNetworkChanged(NetworkInfo newInfo) {
        refreshNetworkState();
    }

    // type: 1 = prefetch, 2 = autofill password, 3 = flash play
    private void loadScript(KTab tab, int type) {
        InputStream ins = null;
        String filePath = null;
        switch (type) {
        case 1:
            // A cleared or empty cache triggers a read of the asset; otherwise the cached text is
            // reused.
            if(prefetchScript.get()==null||prefetchScript.get().length()==0) {
                filePath = "javascript/prefetch.js";
            } else {
                return;
            }
            break;
        case 2:
            if(autofillScript.get()==null||autofillScript.get().length()==0) {
                filePath = "javascript/autofillpassword.js";
            } else {
                return;
            }
            break;
        case 3:
            // Reloads when the cache is empty. Below KitKat it also reloads when the setting's URL
            // differs from flashDownloadUrl, unless both are empty. Example: cached "" and setting
            // "" gives no reload; cached "" and setting "u" reloads, and after the load
            // flashDownloadUrl is "u", so the next call reuses the cache.
            if(flashScript.get()==null||flashScript.get().length()==0
                    || (!DeviceUtils.isKitKatOrAbove()
                    && !flashDownloadUrl.equals(settings.getFlashPlayDownloadUrl())
                    && !(flashDownloadUrl.length()==0 && settings.getFlashPlayDownloadUrl().length()==0))) {
                filePath = "javascript/flashplay.js";
            } else {
                return;
            }
            break;
        default:
            return;
        }

        try {
            ins = tab.getActiveWebView().getResources().getAssets().open(filePath);
            // The buffer is sized from available() and filled by a single read. new String(buffer)
            // decodes with the platform default charset.
            byte[] buffer = new byte[ins.available()];
            ins.read(buffer);

            switch (type) {
            case 1:
                prefetchScript = new SoftReference<String>(new String(buffer));
                break;
            case 2:
                autofillScript = new SoftReference<String>(new String(buffer));
                break;
            case 3:
                String tmp = new String(buffer);
                // isKitKat holds "false" on KitKat or above and "true" below it; it replaces
                // ###WEBKIT### in every case.
                String isKitKat = "true";
                if(DeviceUtils.isKitKatOrAbove()){
                    isKitKat = "false";
                }else{
                    // The prompt text and download URL placeholders are filled only below KitKat.
                    tmp = tmp.replace("###PROMPTDOWNLOAD###", BrowserActivity.getInstance().getString(R.string.k5));
                    String url = settings.getFlashPlayDownloadUrl();
                    // A null or empty URL leaves ###FLASHDOWNLOADURL### in place and keeps the old
                    // flashDownloadUrl.
                    if (url != null && !url.equals("")) {
                        tmp = tmp.replace("###FLASHDOWNLOADURL###", url);
                        flashDownloadUrl = url;
                    }
                }
                tmp = tmp.replace("###WEBKIT###", isKitKat);
                flashScript = new SoftReference<String>(tmp);
                break;
            }

        } catch (IOException e) {
            // On a read failure the cache keeps its previous value, so injectScript may get null
            // and inject nothing.
            e.printStackTrace();
        } finally {
            if (ins != null) {
                try {
                    ins.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void injectScript(KTab tab, int type) {
        // Without an active web view, nothing is loaded or injected.
        if (tab.getActiveWebView() == null) {
            return;
        }
        loadScript(tab, type);

        String script = null;
        switch (type) {
        case 1:
            script = prefetchScript.get();
            break;
        case 2:
            script = autofillScript.get();
            break;
        case 3:
            script = flashScript.get();
            break;
        default:
            Log.e("KPrefetchInjectionHelper", "undown type(" + type + ")");
            return;
        }

        // script is null when the asset failed to load, or when the soft reference was cleared
        // between loadScript and get.
        if (script != null) {
            tab.getActiveWebView().loadUrl(script);
        }
    }

    private void refreshNetworkState() {
        // Both conditions register the listener and measure the network; otherwise the listener is
        // removed and prefetching reports not ready.
        if (prefetchEnabled && settings.isPreloadWebsites()) {
            NetworkStateObserver.addListener(this);
            Context context = BrowserActivity.getInstance().getBaseContext();
            networkAvailable = NetworkStateObserver.isOnWifiLikeNetwork(context);
        } else {
            NetworkStateObserver.removeListener(this);
            networkAvailable = false;
        }
    }

    public boolean isPrefetchReady() {
        // The preload setting is checked again here, so turning it off takes effect before the
        // next network change.
        return networkAvailable && settings.isPreloadWebsites();
    }

    public boolean isAutofillEnabled() {
        return settings.isFlashPlaySupportEnable();
    }
}
