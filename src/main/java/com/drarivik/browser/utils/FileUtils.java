package com.drarivik.browser.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Writes all of in to file, replacing what it held, and closes in. False when the copy fails;
     * a partly written file is then deleted.
     */
    public static boolean copyStream(InputStream in, File file) {
        FileOutputStream out = null;
        boolean done = false;
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file, false);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            done = true;
        } catch (IOException e) {
            BrowserLog.warn("FileUtils", "copy to " + file + " failed: " + e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                done = false;
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                done = false;
            }
            if (!done) {
                file.delete();
            }
        }
        return done;
    }
}
