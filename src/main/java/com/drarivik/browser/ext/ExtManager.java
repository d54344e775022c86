/*
 * Process-wide singleton facade over extension storage (CMBExtDao), server sync (CMBExtFetcher)
 * and request launching and receiving. Reads go through getExtensions, which drops entries the
 * device cannot use by SDK level or MCC. Writes through updateExtension and insertExtension notify
 * the registered data listeners. launchExtension builds a request with ExtRequest.findRequest and
 * passes it to a fresh RequestLauncher. handleIntent wraps a RequestCatcher and relays each
 * received request to receiveListeners.
 */
package com.drarivik.browser.ext;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alterel.security.util.Singleton;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.ext.app_monitor.AppMonitorUtil;
import com.drarivik.browser.ext.data.CMBExtFetcher;
import com.drarivik.browser.ext.data.ICMBExtFetcher;
import com.drarivik.browser.ext.data.db.CMBExtDao;
import com.drarivik.browser.ext.data.db.ICMBExtDao;
import com.drarivik.browser.ext.request.ExtRequest;
import com.drarivik.browser.ext.request.RequestCatcher;
import com.drarivik.browser.ext.request.RequestLauncher;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Most data methods delegate to CMBExtDao.getInstance(); getExtensions is the one that adds
 * filtering on top.
 */
public class ExtManager implements ICMBExtDao{

    /**
     * getInstance() returns the object that this holder's create() builds.
     */
    private static Singleton<ExtManager> instance = new Singleton<ExtManager>() {
        @Override
        protected ExtManager create() {
            return new ExtManager();
        }
    };

    public static ExtManager getInstance(){
        return instance.get();
    }

    private ArrayList<OnRequestReceiveListener> receiveListeners = new ArrayList<OnRequestReceiveListener>();

    /**
     * A plain unsynchronized list iterated by notifyDataChanged, so a listener must not add or
     * remove listeners from inside onDataChange.
     */
    private ArrayList<OnExtDataChangeListener> dataListeners = new ArrayList<OnExtDataChangeListener>();

    public void addDataChangeListener(OnExtDataChangeListener listener) {
        // Duplicates are kept, so a listener added twice is notified twice; remove drops only the
        // first occurrence.
        this.dataListeners.add(listener);
    }

    public void removeDataChangeListener(OnExtDataChangeListener listener) {
        this.dataListeners.remove(listener);
    }

    public IRequest createRequest(ICMBExtension ext) {
        IRequest request = ExtRequest.findRequest(ext);
        request.setExtension(ext);
        return request;
    }

    public void launchExtension(Context context, int launchType, String command, ICMBExtension extension, OnRequestLaunchListener listener) {
        // A null context or extension returns silently, and the launch listener is never called.
        if (context == null || extension == null){
            return;
        }
        IRequest request = ExtRequest.findRequest(extension);
        request.setLaunchType(launchType);
        request.setTarget(2);
        request.setCommand(command);
        request.setExtension(extension);
        launchRequest(context, request, listener);
    }

    public void launchRequest(Context context, IRequest request, OnRequestLaunchListener listener){
       if(context != null && request != null){
           // A new launcher per call keeps each listener bound to its own launch only.
           ILauncher launcher = new RequestLauncher();
           launcher.setListener(listener);
           launcher.launch(context, request);
       }
    }

    public boolean handleIntent(Intent intent){
        RequestCatcher catcher = new RequestCatcher();
        // Fans each received request out to every entry of receiveListeners in insertion order;
        // the return value is whatever the catcher reports for the intent.
        OnRequestReceiveListener receiveListener = new OnRequestReceiveListener() {
			
			@Override
			public void onRequestReceived(int type, IRequest request) {
				if(receiveListeners != null){
		            for (Iterator<OnRequestReceiveListener> iterator = receiveListeners.iterator(); iterator.hasNext();) {
		                OnRequestReceiveListener listener = iterator.next();
		                listener.onRequestReceived(type, request);
		            }
		        }
			}
		};
        catcher.setListener(receiveListener);
        return catcher.handleIntent(intent);
    }

    public void syncFromServer() {
        BrowserLog.debug("ExtManager", "[Force fetch] Start to sync with server");
        // Fetches only when the fetcher says a sync is due; the outcome is only logged, so callers
        // get no signal.
        if (CMBExtFetcher.getInstance().needSyncWithServer()) {
            CMBExtFetcher.getInstance().fetchExtensions(new ICMBExtFetcher.FetchResultListener() {
                @Override
                public void onSuccess(){
                    BrowserLog.debug("ExtManager", "[Force fetch] Success !!");
                }
                @Override
                public void onFailure(){
                    BrowserLog.debug("ExtManager", "[Force fetch] Failed !!");
                }
            });
        }
    }

    public boolean isExtendAppInstalled(String pkgName) {
        // Searches the filtered stored list rather than the device's installed apps, so an
        // extension excluded by SDK or MCC reports false.
        ArrayList<ICMBExtension> list = getExtensions();
        BrowserLog.debug("ExtManager", "[ExtManager:isExtendAppExistedOnStore] list size: " + list.size());
        for (ICMBExtension item: list) {
            BrowserLog.debug("ExtManager", "[ExtManager:isExtendAppExistedOnStore] item package name: " + item.getPackageName());
            if (item.getPackageName().equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    public boolean isExtendAppVersionSupported(String pkgName, String version) {
        ArrayList<ICMBExtension> list = getExtensions();
        BrowserLog.debug("ExtManager", "[ExtManager:isExtendAppVersionSupport] list size: " + list.size());
        for (ICMBExtension item: list) {
            BrowserLog.debug("ExtManager", "[ExtManager:isExtendAppVersionSupport] item package name: " + item.getPackageName());
            // Only the first entry with this package is compared; the break stops any later
            // duplicate from being checked.
            if (item.getPackageName().equals(pkgName)) {
                // Compare version (OK) --> return true;
                long requiredVersion = AppMonitorUtil.parseVersionCode(version);
                long extensionVersion = AppMonitorUtil.parseVersionCode(item.getVersion());
                BrowserLog.debug("ExtManager", "[ExtManager:isExtendAppVersionSupport] item ver:" +  extensionVersion + " requireMinVer:" + requiredVersion);
                // Both strings go through parseVersionCode, so the comparison is numeric and a
                // stored version equal to the required one passes.
                if (extensionVersion >= requiredVersion) {
                    return true;
                } else {
                    break;
                }
            }
        }
        return false;
    }


    public int updateExtension(ICMBExtension extension) {
        int ret = CMBExtDao.getInstance().updateExtension(extension);
        // Listeners are told only when the DAO reports at least one changed row; insertExtension
        // notifies unconditionally.
        if (ret > 0) {
            notifyDataChanged();
        }
        return ret;
    }

    public void insertExtension(ICMBExtension extension) {
        CMBExtDao.getInstance().insertExtension(extension);
        notifyDataChanged();
    }

    private void notifyDataChanged() {
        if (dataListeners != null) {
            for (OnExtDataChangeListener listener : dataListeners) {
                listener.onDataChange();
            }
        }
    }

    private ArrayList<ICMBExtension> filterExtensions(ArrayList<ICMBExtension> extensionInfoList) {
        ArrayList<ICMBExtension> newList;
        // Iterating the original while removing from a clone avoids
        // ConcurrentModificationException; an item hit by both rules is removed once, and the
        // second remove does nothing.
        newList = (ArrayList<ICMBExtension>) extensionInfoList.clone();
        for(ICMBExtension item : extensionInfoList) {
            // Example: minSdk "21" on an SDK 19 device is removed. A non-numeric minSdk makes
            // parseInt throw NumberFormatException out of getExtensions.
            if(!TextUtils.isEmpty(item.getMinSdk()) && Integer.parseInt(item.getMinSdk()) > Build.VERSION.SDK_INT) {
                newList.remove(item);
            }
            // Skipped when the blacklist is empty or the device MCC is empty; otherwise contains()
            // needs an exact, case-sensitive match.
            if (item.getMccBlacklist().size() != 0 && !EnvInfo.getMcc().equalsIgnoreCase("") && item.getMccBlacklist().contains(EnvInfo.getMcc())) {
                newList.remove(item);
            }
        }
        return newList;
    }

    public ArrayList<ICMBExtension> getExtensions() {
        // Only this read is filtered; the lookups by id and package and getExtensionCount hit the
        // DAO directly, so the count can exceed getExtensions().size().
        return filterExtensions(CMBExtDao.getInstance().getAllExtensions());
    }

    public ICMBExtension getExtensionById(int id) {
        return CMBExtDao.getInstance().getExtensionById(id);
    }

    public ICMBExtension getExtensionByPackage(String packageName) {
        return CMBExtDao.getInstance().getExtensionByPkg(packageName);
    }

    public int getExtensionCount() {
        return CMBExtDao.getInstance().getExtensionCount();
    }
}
