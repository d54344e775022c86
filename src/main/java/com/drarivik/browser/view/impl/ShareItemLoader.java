/*
 * Builds lists of ShareItem entries for a share panel from two sources. One source is a bundled
 * JSON asset, which loadShareItems reads and parseShareItems parses. The other is the set of
 * activities the package manager reports for a share intent, which buildShareItems gathers through
 * queryShareActivities. The methods are static and keep no state, so they can be called in any
 * order. Read and parse failures are swallowed, and callers see them only as a null or shorter
 * list.
 */
package com.drarivik.browser.view.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareItemLoader {

    /**
     * Reads the "data" array of the given object and makes one ShareItem per entry. A missing key
     * or wrong type in any entry throws into the outer catch, which ends the loop. Entries parsed
     * before it stay in the returned list and the rest are dropped. A null object gives an empty
     * list, not null.
     */
    public static List<ShareItem> parseShareItems(final Context context, final JSONObject object) {
        List<ShareItem> shareItems = new ArrayList<>();

        if (object != null) {
            try {
                JSONArray array = object.getJSONArray("data");
                final int length = array.length();
                for (int i = 0; i < length; ++i) {
                    JSONObject entryObject = (JSONObject) array.get(i);
                    ShareItem item = new ShareItem();
                    String icon = entryObject.getString("icon");
                    if (icon.startsWith("assets://")) {
                        String pathInAssets = icon.substring("assets://".length());
                        Bitmap bitmap = null;
                        try {
                            InputStream inputStream = BrowserEngine.getAppContext().getAssets().open(pathInAssets);
                            if (inputStream != null) {
                                try {
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                    inputStream.close();
                                } catch (Exception e) {
                                    // ignore
                                }
                            }
                        } catch (IOException e) {
                            // ignore
                        }
                        // If the asset could not be opened or decoded, bitmap is still null here
                        // and the drawable wraps that null bitmap.
                        item.icon = new BitmapDrawable(context.getResources(), bitmap);
                    }
                    // JSON keys do not match field names: "pkg_name" fills title, "order" fills
                    // duration and "share_pattern_url" fills extra.
                    item.summary = entryObject.getString("text");
                    item.title = entryObject.getString("pkg_name");
                    item.textColor = entryObject.getInt("text_color");
                    item.duration = entryObject.getInt("order");
                    item.extra = entryObject.getString("share_pattern_url");
                    item.highlight = entryObject.getBoolean("hightlight");

                    shareItems.add(item);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return shareItems;
    }

    /**
     * Reads the whole sharedata/sharedata.json asset into memory in 5120-byte chunks, decodes it
     * as UTF-8 and passes the object to parseShareItems. Returns null, not an empty list, when the
     * asset is missing, empty or not valid JSON, so callers must check for null.
     */
    public static List<ShareItem> loadShareItems(Context context) {
        List<ShareItem> shareItems = null;
        JSONObject object = null;
        String fileName = "sharedata/sharedata.json";
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
            byte[] tempbytes = new byte[5120];
            int readCount;
            while ((readCount = inputStream.read(tempbytes)) != -1) {
                arrayOutputStream.write(tempbytes, 0, readCount);
            }
            String ret = new String(arrayOutputStream.toByteArray(), "UTF-8");
            if (!TextUtils.isEmpty(ret)) {
                object = new JSONObject(ret);
            }
        } catch (Exception e) {
            // ignore
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        if (object != null) {
            shareItems = parseShareItems(context, object);
        }

        return shareItems;
    }

    public static List<ResolveInfo> queryShareActivities(Context context, Intent shareIntent) {
        List<ResolveInfo> activities = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        activities = pm.queryIntentActivities(shareIntent, 0);
        return activities;
    }

    /**
     * Turns each activity that handles shareIntent into a preselected ShareItem: package name as
     * title, activity class name as url, label as summary, plus the activity icon. A positive
     * maxItemCount caps the list in the order the package manager returned the activities. With 5
     * activities and maxItemCount 3, only the first 3 are used. Zero or a negative value means no
     * cap.
     */
    public static List<ShareItem> buildShareItems(Context context, Intent shareIntent, int maxItemCount) {
        List<ShareItem> items = new ArrayList<>();

        PackageManager packageManager = context.getPackageManager();

        List<ResolveInfo> activities = queryShareActivities(context, shareIntent);

        if (activities != null) {
            int count = 0;
            if (maxItemCount > 0) {
                count = maxItemCount;
            } else {
                count = activities.size();
            }

            for (ResolveInfo info : activities) {
                if (count <= 0) {
                    break;
                }
                --count;

                ShareItem shareItem = new ShareItem();
                shareItem.selected = true;
                shareItem.title = info.activityInfo.packageName;
                shareItem.url = info.activityInfo.name;
                shareItem.summary = info.loadLabel(packageManager).toString();
                shareItem.icon = info.loadIcon(packageManager);

                items.add(shareItem);
            }

            return items;
        }

        // Null only when the query itself gave null; an empty query gives an empty list.
        return null;
    }
}
