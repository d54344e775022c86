package com.drarivik.browser.install

import android.content.Context

// True while the app has not been updated since it was first installed.
fun Context.isNeverUpdated(): Boolean {
    val packageInfo = packageManager.getPackageInfo("com.telbenex.cc", 0)
    // Both timestamps stay equal until the first update replaces the package.
    return packageInfo.firstInstallTime == packageInfo.lastUpdateTime
}
