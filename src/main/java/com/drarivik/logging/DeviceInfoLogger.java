/*
 * Writes one snapshot of app and device details (version, API level, brand, model, serial, channel
 * ids, total and free memory) to dinfo.log in a package-named external storage folder. The
 * existing file is deleted first, so only the latest snapshot is kept. writeDeviceInfo is
 * synchronized and sets isWriting for the length of its body. A static block fills entryBuffers
 * with empty buffers at class load.
 */
package com.drarivik.logging;

import android.os.Build;
import android.os.Environment;

import com.cmcm.agent.DeviceInfo;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.env.EnvInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class DeviceInfoLogger {

    /**
     * Resolved on the first writeDeviceInfo call and reused afterwards.
     */
    private static String logDir = null;

    private static int maxEntries = 1500;
    /**
     * The static block puts an empty StringBuffer in each of the maxEntries slots, so no slot is
     * null.
     */
    private static StringBuffer[] entryBuffers = new StringBuffer[maxEntries];
    private static int writeIndex;

    static {
        for (int i = 0; i < maxEntries; i++) {
            entryBuffers[i] = new StringBuffer(0);
        }
        writeIndex = 0;
    }

    /**
     * Reset at the end of writeDeviceInfo; the exceptions it throws are caught, so a failed write
     * also clears it.
     */
    private static boolean isWriting = false;

    /**
     * Locks the class, so calls from several threads run one at a time.
     */
    public synchronized static void writeDeviceInfo() {
        isWriting = true;
        if (logDir == null) {
            logDir = Environment.getExternalStorageDirectory() + "/"
                    + KApplication.getInstance().getPackageName();
        }
        FileOutputStream fout = null;
        PrintWriter ps = null;
        int idx = writeIndex;
        int size = entryBuffers.length;
        // Picks the slot before writeIndex, wrapping around: writeIndex 0 gives 1499 and 5 gives
        // 4.
        if (idx == 0) {
            idx = size - 1;
        } else {
            idx--;
        }
        try {
            File mLogFile = new File(logDir, "dinfo.log");
            if (mLogFile != null) {
                if (mLogFile.exists()) {
                    // Deleting before opening in append mode leaves only this call's snapshot in
                    // the file.
                    mLogFile.delete();
                }
                fout = new FileOutputStream(mLogFile, true);
                if (fout != null) {
                    ps = new PrintWriter(fout);
                    // Each field goes on its own line beginning with a space, and the block ends
                    // with "\r".
                    ps.println(new StringBuffer(0)
                            .append(" version: ")
                            .append(EnvInfo.getVersionName())
                            .append("\n apilevel: ")
                            .append(Build.VERSION.SDK_INT)
                            .append("\n brand: ")
                            .append(Build.BRAND)
                            .append("\n model: ")
                            .append(Build.MODEL)
                            .append("\n serial: ")
                            .append(Build.SERIAL)
                            .append("\n main channel: ")
                            .append(DeviceInfo.getPid(KApplication.getInstance()
                                    .getApplicationContext()))
                            .append("\n sub channel: ")
                            .append(DeviceInfo.getPid2(KApplication.getInstance()
                                    .getApplicationContext()))
                            .append("\n total mem: ")
                            .append(EnvInfo.getTotalMemory(KApplication.getInstance()
                                    .getApplicationContext()))
                            .append("\n free mem: ")
                            .append(EnvInfo.getFreeMemory(KApplication.getInstance()
                                    .getApplicationContext())).toString() + "\r");

                    ps.flush();
                }
            }
        } catch (FileNotFoundException fne) {
            // A failure is printed and dropped; no retry follows.
            fne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fout) {
                    fout.close();
                }
                if (null != ps) {
                    ps.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        isWriting = false;
    }
}
