/*
 * Builds display strings for sizes, progress, speed and remaining time, and picks a free file path
 * in a directory by adding a counter through indexedFileName. Size text needs the KApplication
 * instance and is empty when that is null. Time text is put together from string resources read
 * through FileSizeUtils.
 */
package com.drarivik.download_refactor;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.utils.FileSizeUtils;
import com.telbenex.cc.R;

import java.io.File;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class DownloadUtils {
    /**
     * Seeded from the uptime clock when the class loads.
     */
    public static final Random random = new Random(SystemClock.uptimeMillis());

    /**
     * Captures the quoted name in a Content-Disposition value. For example, attachment;
     * filename="a.txt" yields a.txt, while an unquoted filename does not match.
     */
    private static final Pattern filenamePattern = Pattern
            .compile("attachment;\\s*filename\\s*=\\s*\"([^\"]*)\"");

    private static final Object lock = new Object();

    public static String formatFileSize(long size) {
        Context context = KApplication.getInstance();
        if (context == null) {
            return "";
        }
        // A negative size shows the R.string.rl text instead of a formatted number.
        return size >= 0 ? Formatter.formatFileSize(context, size) : context.getString(R.string.rl);
    }


    /**
     * The current size comes first, then a slash, then the total.
     */
    public static String formatProgress(long total, long current) {
        return String.format(Locale.getDefault(), "%s/%s", formatFileSize(current),
                formatFileSize(total));
    }

    /**
     * Tries the name itself, then name(1), name(2) and so on until no such file exists in fileDir,
     * and returns that absolute path. A null or empty name is returned unchanged.
     */
    public static String uniqueFilePath(String originFileName, String fileDir) {
        if (!TextUtils.isEmpty(originFileName)) {
            int index = 1;
            String fileName = originFileName;
            while (true) {
                if (index > 1) {
                    // Subtracting 1 keeps the suffix one behind the loop counter, so the second
                    // attempt is name(1).
                    fileName = indexedFileName(originFileName, index - 1);
                }
                File file = new File(fileDir, fileName);
                if (!file.exists()) {
                    originFileName = file.getAbsolutePath();
                    break;
                }
                ++index;
            }
        }
        return originFileName;
    }

    public static String indexedFileName(String file, int index) {
        if (!TextUtils.isEmpty(file)) {
            // Splits at the last dot, so a.tar.gz with index 2 becomes a.tar(2).gz. A name with no
            // dot becomes name(2), and .bashrc becomes (2).bashrc.
            int position = file.lastIndexOf('.');
            if (position == -1) {
                file = String.format(Locale.US, "%s(%d)", file, index);
            } else {
                file = String.format(Locale.US, "%s(%d)%s", file.substring(0, position), index, file
                        .subSequence(position, file.length()).toString());
            }
        }

        return file;
    }

    public static void sendCloseSystemDialogs(Context context) {
        Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(intent);
    }

    /**
     * The lower steps switch at 1000 and 1024000 rather than powers of 1024. For example, 1010
     * prints 1KB/s and 1024000 prints 1.0MB/s. The decimal separator follows the default locale.
     */
    public static String formatSpeed(long speed) {
        return speed < 1000 ? speed + "B/s" :
                speed < 1024000 ?
                        String.format("%.0fKB/s", speed / 1024.0) :
                        speed < 1048576000 ?
                                String.format("%.1fMB/s", speed / 1048576.0) :
                                String.format("%.2fGB/s", speed / 1073741824.0);
    }

    /**
     * A zero or negative speed returns the speed text itself, such as 0B/s. Otherwise the
     * remaining seconds are bucketed by whole units: 90000 bytes at 1000 B/s is 90 s, shown as 1
     * plus the R.string.hr text. When no bytes remain, R.string.r4 is used, and the result is
     * wrapped in the R.string.hp format.
     */
    public static String formatRemainingTime(long remianingBytes, long currentSpeed) {
        if (currentSpeed <= 0) {
            return formatSpeed(currentSpeed);
        } else {
            String remianingTime;
            if (remianingBytes > 0) {
                long time = remianingBytes / currentSpeed;
                if (time < 60) {
                    remianingTime = String.valueOf(time) + FileSizeUtils.getString(R.string.hs);
                } else if (time < 3600) {
                    remianingTime = String.valueOf(time / 60) + FileSizeUtils.getString(R.string.hr);
                } else {
                    remianingTime = String.valueOf(time / 3600) + FileSizeUtils.getString(R.string.hq);
                }
            } else {
                remianingTime = FileSizeUtils.getString(R.string.r4);
            }
            return String.format(FileSizeUtils.getString(R.string.hp),
                    remianingTime);
        }
    }

}
