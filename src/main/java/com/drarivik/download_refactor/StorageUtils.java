package com.drarivik.download_refactor;

import android.os.StatFs;

import java.io.File;
import java.util.Locale;

/**
 * Space figures of the volume holding a path. A path that can't be read gives 0 for every figure.
 */
public class StorageUtils {

    private static StatFs statOf(String path) {
        if (path == null) {
            return null;
        }
        // The folder may not exist yet; its nearest existing parent is on the same volume.
        File file = new File(path);
        while (file != null && !file.exists()) {
            file = file.getParentFile();
        }
        if (file == null) {
            return null;
        }
        try {
            return new StatFs(file.getPath());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static long getAvailableSpace(String path) {
        StatFs stat = statOf(path);
        return stat == null ? 0 : stat.getAvailableBytes();
    }

    public static long getTotalSize(String path) {
        StatFs stat = statOf(path);
        return stat == null ? 0 : stat.getTotalBytes();
    }

    public static long getUsedSize(String path) {
        StatFs stat = statOf(path);
        return stat == null ? 0 : stat.getTotalBytes() - stat.getAvailableBytes();
    }

    /** Used share of the volume, 0 to 100. */
    public static int getUsedPercent(String path) {
        long total = getTotalSize(path);
        return total <= 0 ? 0 : (int) (getUsedSize(path) * 100 / total);
    }

    /** 1024-based, one decimal from KB up: 512 gives "512B", 1536 gives "1.5KB". */
    public static String formatSize(long size) {
        if (size < 1024) {
            return size + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }
}
