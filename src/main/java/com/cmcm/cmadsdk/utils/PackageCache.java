/*
 * Keeps an in-memory list of PackageInfo and lets callers drop or refresh single entries under a
 * private lock. The single instance is built during class initialization from AdSdk.getContext(),
 * so that context must exist before the class is first used. Both update methods do nothing while
 * the list is still null.
 */
package com.cmcm.cmadsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

import com.cmcm.cmadsdk.adsdk.AdSdk;

public class PackageCache {
    private static PackageCache instance;

    static {
        instance = new PackageCache();
    }

    private Context context;
    private PackageManager packageManager;
    private List<PackageInfo> installedPackages;
    private Object lock;

    private PackageCache() {
        this.lock = new Object();
        context = AdSdk.getContext();
        packageManager = context.getPackageManager();
    }

    public static synchronized PackageCache getInstance() {
        return instance;
    }

    /**
     * Removes only the first entry with that package name; with no match the list stays unchanged.
     */
    public void removePackage(String packageName) {
        synchronized (this.lock) {
            if (this.installedPackages != null) {
                int i = 0;
                while (true) {
                    if (i >= this.installedPackages.size()) {
                        break;
                    }
                    if (this.installedPackages.get(i).packageName.equals(packageName)) {
                        this.installedPackages.remove(i);
                        break;
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Looks the package up first, so a package that is not installed throws, is caught, and leaves
     * the list untouched. Otherwise the first entry with that name is removed and fresh info is
     * appended at the end.
     */
    public void addPackage(String packageName, Context context) {
        try {
            synchronized (this.lock) {
                if (this.installedPackages != null) {
                    PackageInfo p = context.getPackageManager().getPackageInfo(packageName, 0);
                    for (int i = 0; i < this.installedPackages.size(); i++) {
                        if (this.installedPackages.get(i).packageName.equals(packageName)) {
                            this.installedPackages.remove(i);
                            break;
                        }
                    }
                    this.installedPackages.add(p);
                }
            }
        } catch (Exception e) {
        }
    }
}
