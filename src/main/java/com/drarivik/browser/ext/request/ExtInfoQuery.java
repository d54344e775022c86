/*
 * Reads an installed extension package's ext/info.json asset and turns it into an ExtensionInfo.
 * loadExtInfo first asks getPackageAssets for that package's AssetManager, then reads the file
 * line by line and passes the joined text to ExtensionInfo.fromJson. Failures along the way
 * (package not found, no assets, unreadable file) are logged and end in a null result instead of
 * an exception.
 */
package com.drarivik.browser.ext.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.drarivik.logging.DebugLog;
import com.drarivik.browser.ext.impl.ExtensionInfo;
import com.drarivik.browser.utils.BrowserLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 扩展功能查询类
 */
public class ExtInfoQuery {

    public static ExtensionInfo loadExtInfo(Context context,
            String packageName) {
        ExtensionInfo extInfo = null;
        AssetManager assetManager = getPackageAssets(context,
                packageName);
        // A package that cannot be found yields null here, so callers must check the result before
        // using it.
        if (assetManager == null) {
            BrowserLog.debug("ext.query", "[Ext query] assetManager is nnull");
            return null;
        }
        BufferedReader bis = null;
        // On Android File.separator is "/", so the asset opened below is "ext/info.json" inside
        // the extension's own assets.
        String filePath = "ext" + File.separator;
        DebugLog.log("ext.query", "[Ext query] sourcePath = "+ filePath);
        try {
            InputStream is = assetManager.open(filePath
                    + "info.json");
            bis = new BufferedReader(new InputStreamReader(
                    is));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line endings and the lines are joined with nothing between them; JSON
            // allows raw newlines only as whitespace outside strings, so the parsed result is the
            // same.
            while ((line = bis.readLine()) != null) {
                sb.append(line);
            }
            BrowserLog.debug("ext.query", "[Ext query] info string = "+ sb.toString());
            extInfo = ExtensionInfo.fromJson(sb
                    .toString());

        } catch (IOException e) {
            BrowserLog.debug("ext.query", "[Ext query] info string exception = "+ e.toString());
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the asset stream it wraps.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return extInfo;
    }

    /**
     * 获得扩展功能的Assets
     */
    private static AssetManager getPackageAssets(Context context,
            String packageName) {
        Context otherContext;
        AssetManager assetManager = null;
        try {
            // CONTEXT_IGNORE_SECURITY lets a context be built for another installed package so
            // that its assets can be opened from this process.
            otherContext = context.createPackageContext(packageName,
                    Context.CONTEXT_IGNORE_SECURITY);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            BrowserLog.debug("ext.query", "[Ext query] unable to create context: "+ e);
            return assetManager;
        } catch (NullPointerException npe) {
            BrowserLog.debug("ext.query", "[Ext query] unable to create context: "+ npe);
            return assetManager;
        }
        assetManager = otherContext.getAssets();
        if (assetManager == null) {
            BrowserLog.debug("ext.query", "[Ext query] AssetManager is null");
        }
        return assetManager;
    }
}
