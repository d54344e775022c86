/*
 * Keeps the stored status of browser extensions in line with the apps installed on the device.
 * updateExtStatus works on a background thread. It first marks stored extensions whose package is
 * gone as status 1, then finds launcher apps whose package starts with "cmbrowser.ext" and passes
 * each one, read from its installed package, to updateExtension. The server sync also calls
 * updateExtension, with fromDb set. Either way it compares installed and server versions through
 * parseVersionCode to pick status 2 or 3, and it saves the result through ExtManager.
 */
package com.drarivik.browser.ext.app_monitor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.ext.ExtManager;
import com.drarivik.browser.ext.ICMBExtension;
import com.drarivik.browser.ext.impl.ExtensionInfo;
import com.drarivik.browser.ext.request.ExtInfoQuery;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.browser.utils.CommonPrefs;
import com.drarivik.logging.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppMonitorUtil {
    private static final String TAG = "AppMonitorUtil";
    public static long parseVersionCode(String versionName) {
        long versionCode = 0;
        try {
            String regex1="(\\d*)\\.(\\d*)\\.(\\d*)\\.(\\d*)";
            String regex2="(\\d*)\\.(\\d*)\\.(\\d*)";
            Pattern pattern1 = Pattern.compile(regex1);
            Pattern pattern2 = Pattern.compile(regex2);
            Matcher matcher1 = pattern1.matcher(versionName);
            Matcher matcher2 = pattern2.matcher(versionName);
            if(matcher1.find()){
                versionCode = Long.parseLong(matcher1.group(1)+matcher1.group(2)+matcher1.group(3)+matcher1.group(4),10);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    versionCode = versionCode - 1000;
                }
            }else if(matcher2.find()){
                // Three-part names get a 0 between the first two groups and a 1000 suffix, so
                // "2.0.1" becomes "2"+"0"+"0"+"1"+"1000" = 20011000.
                versionCode = Long.parseLong(matcher2.group(1)+"0"+matcher2.group(2)+matcher2.group(3)+"1000",10);
            }else if(TextUtils.isDigitsOnly(versionName)){
                versionCode = Long.parseLong(versionName,10);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    versionCode = versionCode - 1000;
                }
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    /**
     * Schedules the refresh on ThreadManager and returns at once; the steps below run in order on
     * that thread.
     */
    public static void updateExtStatus() {
        BrowserLog.debug(TAG,"updateExtStatus");

        ThreadManager.post(1, new Runnable() {
            @Override
            public void run() {
                ArrayList<ICMBExtension> extensions = ExtManager.getInstance().getExtensions();
                for (ICMBExtension ext : extensions) {
                    BrowserLog.debug(TAG,"delete parse : packageName = " + ext.getPackageName() + ", status = " + ext.getType() + ", isinstalled = " + BrowserUtils.isAppInstalled(KApplication.getInstance(),ext.getPackageName()));
                    // Only records not already at status 1 whose package is missing are rewritten,
                    // so repeated runs do not rewrite unchanged rows.
                    if(ext.getType() != 1 && !BrowserUtils.isAppInstalled(KApplication.getInstance(),ext.getPackageName())) {
                        ext.setType(1);
                        ExtManager.getInstance().updateExtension(ext);
                    }
                }
                // When this package is absent and the device is below Android O, a first-launch
                // flag is set and KBrowserService is started with the RESET_EXT_APPLOCK action;
                // failures are only logged.
                if(!BrowserUtils.isAppInstalled(KApplication.getInstance(), "cmbrowser.ext.fbdownloader")) {
                    try {
                        if (KApplication.getInstance().getApplicationContext() != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            CommonPrefs.getInstance(KApplication.getInstance()).setFbDownloaderFirstLaunch(true);
                            Intent intent = new Intent(KApplication.getInstance().getApplicationContext(), KBrowserService.class);
                            intent.setAction("RESET_EXT_APPLOCK");
                            KApplication.getInstance().getApplicationContext().startService(intent);
                        }
                    } catch (Exception e) {
                        DebugLog.log(TAG, e.toString());
                    }
                }

                // Runs after the uninstalled pass, so installed extensions found here move to
                // status 2 or 3 even if an earlier run left them at 1. A package with several
                // launcher activities appears once per activity and is processed each time, and
                // updateExtension ignores a null from loadExtInfo.
                List<String> packageNames = getLauncherExtPackages();
                if(packageNames != null && packageNames.size() > 0) {
                    for(String name : packageNames) {

                        BrowserLog.debug(TAG,"update parse : packageName = " + name);
                        updateExtension(ExtInfoQuery.loadExtInfo(KApplication.getInstance(), name),false);
                    }
                }
            }
        });
    }

    // Status values: 1 = not installed, 2 = installed, 3 = upgrade available
    public static void updateExtension(ICMBExtension extension, boolean fromDb) {
        if(null == extension) {
            return;
        }
        // With fromDb the argument is the server record, compared with the installed package:
        // installed "2.0.0" (20001000) below server "2.0.1" (20011000) gives 3, an equal or newer
        // install gives 2, and no installed package gives 1.
        if(fromDb) {
            ExtensionInfo apkExtension = ExtInfoQuery.loadExtInfo(KApplication.getInstance(), extension.getPackageName());
            if(apkExtension != null) {
                if(parseVersionCode(apkExtension.getVersion()) < parseVersionCode(extension.getVersion())) {
                    extension.setType(3);
                } else {
                    extension.setType(2);
                }
            } else {
                extension.setType(1);
            }
            ExtManager.getInstance().updateExtension(extension);
        } else {
            // Otherwise the argument was read from the installed package, so the roles swap. The
            // stored record for the id holds the server version, and 3 means that stored version
            // is higher than the installed one. The stored record, not the argument, receives the
            // status.
            ICMBExtension localExt = ExtManager.getInstance().getExtensionById(extension.getId());
            if (localExt != null) {
                if(parseVersionCode(localExt.getVersion()) > parseVersionCode(extension.getVersion())) {
                    localExt.setType(3);
                } else {
                    localExt.setType(2);
                }
                ExtManager.getInstance().updateExtension(localExt);
            } else {
                // With no stored record for this id, the record is inserted rather than updated.
                extension.setType(2);
                ExtManager.getInstance().insertExtension(extension);
            }
        }
    }

    /**
     * Collects package names of launcher activities that start with "cmbrowser.ext". Returns an
     * empty list when the application context is unavailable or the package query throws.
     */
    private static synchronized List<String> getLauncherExtPackages() {
        ArrayList<String> pacakgeList = new ArrayList<String>();
        List<ResolveInfo> resolveInfoList = null;
        if (KApplication.getInstance() != null && KApplication.getInstance().getApplicationContext() != null) {
            PackageManager pckManager = KApplication.getInstance().getApplicationContext().getPackageManager();
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                resolveInfoList = pckManager.queryIntentActivities(intent, 0);
            } catch (Exception e) {
                resolveInfoList = null;
            }
        }
        String packageName;
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            for (int i = 0; i < resolveInfoList.size(); i++) {
                ResolveInfo app = resolveInfoList.get(i);
                packageName = app.activityInfo.packageName;
                if (packageName.startsWith("cmbrowser.ext")) {
                    pacakgeList.add(packageName);
                }
            }
        }
        return pacakgeList;
    }
}
