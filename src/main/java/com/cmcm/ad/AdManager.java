/*
 * Keeps one process-wide instance that starts the ad SDK, remembers when each ad key was last
 * loaded, and reads or writes the user-data consent flag. initJuheSDK passes the consent flags to
 * CMAdSdk.initSdkDefault first, then hands the SDK the request config read from a bundled asset,
 * then registers an adapter parameter. recordLoad and getLastLoadTime share the entries list,
 * matching keys without regard to case. setUserConsent and isUserDataAllowed both go through
 * CMAdSdk's local flag on the application context.
 */
package com.cmcm.ad;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.cmcm.cmadsdk.adsdk.CMAdSdk;
import com.cmcm.cmadsdk.adsdk.DefaultAdSdkProvider;
import com.drarivik.util.log.Logger;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.gdpr.GDPR;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Ad管理器，Ad层面全局单件
 */
public class AdManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same entries list.
     */
    private static AdManager instance = new AdManager();
    /**
     * One record per key. Keys compare case-insensitively, and each lookup is a linear scan.
     */
    private List<LoadRecord> entries;

    private AdManager() {
        entries = new ArrayList<LoadRecord>();
    }

    public static AdManager getInstance() {
        return instance;
    }

    /**
     * 读取配置文件
     */
    private String readAsset(Context context, String file) {
        BufferedReader reader = null;
        // Lines are appended with no separator, so a multi-line JSON asset comes back as one
        // joined string.
        StringBuilder sb = new StringBuilder();
        AssetManager am = null;
        try {
            am = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(am.open(file)));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (Exception e) {
            // Any read failure is only printed, and whatever was read before it is returned,
            // possibly an empty string.
            e.printStackTrace();
        } finally {
            // The reader stays null if opening the asset failed, so close is attempted only when a
            // stream was opened.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 记录Ad拉取
     *
     * @param adKey ad标识
     */
    public void recordLoad(String adKey) {
        // A null or empty key is ignored, and no record is created.
        if (!TextUtils.isEmpty(adKey)) {
            for (LoadRecord entry : entries) {
                // A match refreshes the stored time and returns, so "Home" and "home" share one
                // record and no duplicate is added.
                if (adKey.equalsIgnoreCase(entry.key)) {
                    entry.timestamp = System.currentTimeMillis();
                    return;
                }
            }
            LoadRecord next = new LoadRecord(System.currentTimeMillis(), adKey);
            entries.add(next);
        }
    }

    public void initJuheSDK(boolean justForTest) {
        // The test flag is passed unchanged to the remote-flag check and inverted for the
        // local-flag check.
        boolean isEUUser = CMAdSdk.isRemoteFlagSet(KApplication.getInstance(), justForTest);
        boolean allowUserData = CMAdSdk.isLocalFlagSet(KApplication.getInstance(), !justForTest);
        Logger.debug("Ad", "***initJuheSDK*** isEUUser=" + isEUUser + " allowUserData=" + allowUserData);
        // The SDK is initialised before the config and parameter below are applied to it.
        CMAdSdk.initSdkDefault(KApplication.getInstance(), "YOUR_AD_APP_ID", false, isEUUser, allowUserData);
        //直接读配置文件
        String config = readAsset(KApplication.getInstance(), "local_ad_json_data.json");
        DefaultAdSdkProvider.setRequestConfigFlag(config, false);
        // Registers the adapter class name under the "ab" parameter key through the SDK provider.
        CMAdSdk.getAdSdkProvider().addParamIfAbsent("ab", "com.cmcm.ad.AdmobAdLoaderAdapter");
    }

    /**
     * 返回上次拉取时间
     *
     * @param adKey ad标识
     * @return 上次拉取时间，不存在返回0
     */
    public long getLastLoadTime(String adKey) {
        if (!TextUtils.isEmpty(adKey)) {
            for (LoadRecord entry : entries) {
                if (adKey.equalsIgnoreCase(entry.key)) {
                    return entry.timestamp;
                }
            }
        }
        // Unknown, null or empty keys give 0, so a caller subtracting this from the current time
        // gets the full epoch offset.
        return 0;
    }

    /**
     * 设置用户授权
     */
    public void setUserConsent(boolean allow) {
        // Writes the same local flag that isUserDataAllowed reads back.
        CMAdSdk.setLocalFlag(KApplication.getInstance(), allow);
    }

    /**
     * 返回用户授权信息
     */
    public boolean isUserDataAllowed() {
        // The second argument is the inverse of whether GDPR was accepted.
        return CMAdSdk.isLocalFlagSet(KApplication.getInstance(), !GDPR.isGdprAccepted(KApplication.getInstance()));
    }

    private class LoadRecord {
        private long timestamp;
        private String key;

        private LoadRecord(long timestamp, String key) {
            this.timestamp = timestamp;
            this.key = key;
        }
    }

}
