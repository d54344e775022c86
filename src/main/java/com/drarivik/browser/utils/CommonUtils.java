/*
 * Collects static helpers used across the browser: package and install queries, whole-file reading
 * with JSON parsing on top, recursive deletion, a device-specific system UI flag, color parsing,
 * reading the current process name, picking a single URL out of free text, host extraction, and
 * local day and UTC hour counters. readJsonFile builds on readFileToString. extractUrl first
 * splits text into ASCII tokens and then hands them to findSingleUrl. Many of the helpers report
 * failure by returning null, an empty string, false or a default rather than throwing.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;

import com.drarivik.browser.KApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    private static int cachedValue = -1;

    /**
     * Looks up this app's ApplicationInfo through the package manager and returns its data
     * directory with a trailing separator, so a caller can append a file name directly.
     */
    public static String getDataDir(Context context) {
        ApplicationInfo applicationInfo=null;
		try {
			applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			
		}
        return applicationInfo.dataDir+ File.separator;
    }
    
    /**
     * 删除文件或目录
     */
    public static boolean deleteFileOrDir(String filePath) {
    	// Returns true whenever the path existed, whatever the delete calls report, and false only
    	// when nothing was there; directories are emptied depth-first because File.delete does not
    	// remove a directory that still has entries.
    	boolean result = true;
        File f = new File(filePath);
        if (f.exists()) {
	        if (f.isDirectory()) {
	            for (File file : f.listFiles()) {
	                deleteFileOrDir(file.getAbsolutePath());
	            }
	            f.delete();
	        } else {
	        	f.delete();
	        }
        }else{
        	result = false;
        }
        return result;
    }
    
    /**
     * 是否未更新过
     */
    public static boolean isNeverUpdated(final String packageName) {
        // An install that has never been updated has equal first-install and last-update times; a
        // missing package or any other failure from the package manager yields false.
        boolean isNeverUpdate = false;
        final PackageManager pm = KApplication.getInstance().getPackageManager();
        try {
            final PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            BrowserLog.verbose("CommonUtils", "App first install : "
                    + pkgInfo.firstInstallTime
                    + ", update = " + pkgInfo.lastUpdateTime);
            if (pkgInfo.firstInstallTime == pkgInfo.lastUpdateTime) {
                isNeverUpdate = true;
            }
        } catch (Throwable localNameNotFoundException) {
            // package not found
        }
        return isNeverUpdate;
    }

    /**
     * Returns null when the file does not exist or reading fails, otherwise the bytes decoded with
     * the platform default charset.
     */
    public static String readFileToString(String filePath) {
        File share = new File(filePath);
        if (!share.exists()) {
            return null;
        }
        String rst = null;
        InputStream strm = null;
        BufferedInputStream buffer = null;
        try {
            strm = new FileInputStream(share) ;
            buffer = new BufferedInputStream(strm);
            // The array is sized from available() and filled by a single read, so the whole file
            // is taken in one call; the finally block closes both streams on success and on
            // failure.
            byte ce[] = new byte[buffer.available()];
            buffer.read(ce);
            rst = new String(ce);
        } catch (Exception e) {
            e.printStackTrace(); 
        } finally {
            if (strm != null) {
                try {
                    strm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }         
        }
        return rst;
    }
    
    /**
     * Returns null when the file is missing, empty, unreadable or not a valid JSON object; parse
     * errors are only printed.
     */
    public static JSONObject readJsonFile(String filePath) {
        String jsonStr = readFileToString(filePath);
        JSONObject json = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
       
        return json;
    }
    
    /**
     * True when the app runs under the package its resources were built for, not a repackaged
     * copy.
     */
    public static boolean checkPackageName(String packageName) {
        // The generated R class lives in the package the resources were built under, so its name
        // equals packageName + ".R" only when the two packages match.
        return com.telbenex.cc.R.class.getName().equals(packageName + ".R");
    }

    /**
     * Acts only when both build fields are present, the manufacturer matches ignoring case and the
     * hardware name contains mx2 or mx3; the view is then asked to hide the navigation bar.
     */
    public static void applyMeizuSystemUiFix(View view) {
        String manufacturer = Build.MANUFACTURER;
        String hardware = Build.HARDWARE;
        if (manufacturer == null || hardware == null) {
            return;
        }

        if (manufacturer.toLowerCase().equals("meizu") &&
                (hardware.toLowerCase().contains("mx2") || hardware.toLowerCase()
                        .contains("mx3"))) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * Color.parseColor throws for strings it cannot read, such as an unknown name or malformed
     * hex, and any such exception returns def unchanged, e.g. "#zz0000" gives def while "#ff0000"
     * gives opaque red.
     */
    public static int parseColorOrDefault(final String param, int def)
    {
        int color = def;
        try
        {
            color = Color.parseColor(param);
        }
        catch (Exception ignored)
        {
        }
        return color;
    }
    
    /**
     * /proc/self/cmdline holds the command line with NUL-separated arguments; up to 256 bytes are
     * read once, and trim strips trailing NULs because they lie below the space character. Returns
     * "" when the file is empty, missing or unreadable.
     */
    public static String getProcessName() {
        File cmdlineFile = new File("/proc/self/cmdline");

        FileInputStream fi = null;
        try {
            fi = new FileInputStream(cmdlineFile);
            byte[] bytes = new byte[256];
            int num = fi.read(bytes);
            if (num > 0) {
                return new String(bytes, 0, num).trim();
            } else {
                return "";
            }
        } catch (FileNotFoundException e) {
            BrowserLog.error("CommonUtils", "proc/self/cmdline not found");
            return "";
        } catch (IOException e) {
            BrowserLog.error("CommonUtils", "read cmdline error");
            return "";
        } finally {
            try {
                if (fi != null) {
                    fi.close();
                }
            } catch (IOException e) {
                
            }
        }
    }

    /**
     * Returns a URL only when exactly one whitespace-free ASCII run in msg matches
     * Patterns.WEB_URL, e.g. "看 a.com 吧" yields the single run "a.com" and returns it.
     */
    public static String extractUrl(String msg) { 
        char[] c = msg.toCharArray();   
        StringBuilder tmp = null;   
        boolean hasEng = false;
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < c.length; i++) {   
           // A char survives the cast through byte unchanged only in the range 0 to 127, so this
           // test keeps ASCII and treats every other character, as well as space and newline, as a
           // separator.
           if ((char)(byte)c[i] == c[i] && (char)(byte)c[i] != ' ' && (char)(byte)c[i] != '\n') {
                   // hasEng is false right after a separator, so a non-empty builder at that point
                   // is a finished run: it is stored and a new builder started, while consecutive
                   // ASCII characters keep appending to the same builder.
                   if (tmp == null || (!hasEng && tmp.length() > 0)) {
                       if (tmp != null) {
                           list.add(tmp.toString());
                       }

                       tmp = new StringBuilder();
                   }

                   tmp.append(c[i]);
                   hasEng = true;
           } else {
               hasEng = false;
           }
        }   
        
        // The last run has no separator after it, so it is flushed here.
        if (tmp != null && tmp.length() > 0) {
            list.add(tmp.toString());
        }

        return findSingleUrl(list);
    }
    
    /**
     * Keeps the first match and stops at the second, since the count can then no longer be 1; zero
     * or several matches give null, e.g. ["a.com", "b.org"] gives null. slashFound only records
     * that a first match was seen.
     */
    private static String findSingleUrl(List<String> urls) {
        int cnt = 0;
        
        String url = null;
        boolean slashFound = false;
        
        for (String t : urls) {
            boolean match = Patterns.WEB_URL.matcher(t).matches();
            if (match) {
                ++cnt;
                if (slashFound) {
                    break;
                }
                slashFound = true;
                url = t;
            }
        }
        
        return (cnt == 1) ? url : null; 
    }
    
    public static String extractDomain(String Url) {
    	// Null or empty input gives "", as does input with no dot-separated word run.
    	if( Url == null || Url.length()==0 )  
    		return "";
    	
        String host = "";
        Matcher matcher = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+", Pattern.CASE_INSENSITIVE).matcher(Url);   
        if(matcher.find())   
        	host =  matcher.group();

        return host;
    }
    
    public static int getDaysSinceEpoch() {
        // Adding the zone's raw offset shifts UTC milliseconds to local standard time before
        // dividing, so the day number rolls over at local midnight; getRawOffset excludes daylight
        // saving. E.g. at UTC+8, 20:00 UTC on day N counts as day N+1.
        long offset = TimeZone.getDefault().getRawOffset();
        long since = (System.currentTimeMillis() + offset) / 1000L / 3600L / 24L;
        return (int) since;
    }
    
    public static int getHoursSinceEpoch() {
        // Unlike the day count, hours are counted in UTC with no zone offset.
        long since = System.currentTimeMillis() / 1000L / 3600L;
        return (int) since;
    }
}
