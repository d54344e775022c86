package com.drarivik.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.os.FileUtils;

import com.drarivik.logging.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ResourceUtil {

    /**
     * Returns true only when a full copy finished. It returns false both when the copy is skipped
     * and when it fails, so false does not mean the file is missing. The stream opens with append
     * off, so an existing file is truncated before writing.
     */
    public static boolean copyRawResource(int resourceID, File destFile, Context context, boolean upgrade) {
    	long fullSize = getRawResourceSize(resourceID, destFile, context);
    	// Nothing is copied when the file is already up to date.
    	if (!upgrade && destFile.exists() && destFile.length() == fullSize) {
    		return false;
    	}
    	boolean bRet = false;
    	FileOutputStream fosDst = null;
    	InputStream isSrc = null;
    	try {
    		fosDst = new FileOutputStream(destFile, false);
    		isSrc = context.getResources().openRawResource(resourceID);
    		byte[] buffer = new byte[1024];
    		int size = 0;
    		while ((size = isSrc.read(buffer)) > 0) {
    			fosDst.write(buffer, 0, size);
    		}
    		bRet = true;
    	} catch (Exception e) {
    		if (DebugLog.debugEnabled) DebugLog.log("ResourceUtil", "Failed to copy file. e = " + e.toString());
    	} finally {
    		try {
    			if (fosDst != null) {
    				fosDst.close();
    			}
    			if (isSrc != null) {
    				isSrc.close();
    			}
    		} catch (IOException ex) {
    		}
    	}

        return bRet;
    }

    /**
     * Returns 0 when neither lookup finds the resource. In copyRawResource, a 0 size never matches
     * a non-empty file, so that file is copied again.
     */
    public static long getRawResourceSize(int resourceID, File destFile, Context context) {
		long localSize = 0;
		Resources res = context.getResources();
		String rawName = destFile.getName();
		try {
			AssetFileDescriptor assetDesc = res
					.openRawResourceFd(resourceID);
			localSize = assetDesc.getLength();
			return localSize;
		} catch (Resources.NotFoundException e) {
		}
		// Fall back to reading the entry size from the APK itself.
		boolean needHide = false;
		String apkFilePath = context.getPackageCodePath();
		// The entry is looked up under an .mp3 name: "kwatchdog" becomes res/raw/kwatchdog.mp3 and
		// "libx.so" becomes res/raw/libx.mp3. Names with any other extension are not looked up and
		// give 0.
		if (rawName.contains(".jar")) {
			rawName = rawName.replace(".jar", ".mp3");
			needHide = true;
		} else if (rawName.contains(".so")) {
			rawName = rawName.replace(".so", ".mp3");
			needHide = true;
		} else if (!rawName.contains(".")) {
			rawName = rawName + ".mp3";
			needHide = true;
		}
		if (needHide) {
			String entryName = "res/raw/" + rawName;
			ZipFile zipFile;
			try {
				zipFile = new ZipFile(apkFilePath);
				if (zipFile != null) {
					ZipEntry zipEntry = zipFile.getEntry(entryName);
					if (zipEntry != null) {
						localSize = zipEntry.getSize();
					}
				}
				zipFile.close();
			} catch (IOException e) {
			}
		}
		return localSize;
	}

    public static void setFilePermissions(String file, String mode) {
        int permission = 0;

        try {
            // Parse the octal mode string, e.g. "755".
            for (int i = 0; i < mode.length(); i++) {
                // Each character adds three bits: "755" gives 7*64 + 5*8 + 5 = 493. Characters
                // other than 0-7 produce wrong bits rather than an error.
                byte bit = (byte) (mode.charAt(i) - '0');
                permission = (permission << 3) | bit;
            }

            // Uid and gid of -1 leave the owner unchanged; only the mode is set.
            FileUtils.setPermissions(file, permission, -1, -1);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
