package com.drarivik.browser.cmb_update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a file on the calling thread, reporting to an observer.
 */
public class DownloadFile {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_HTTP = 1;
    public static final int ERROR_IO = 2;
    public static final int ERROR_CANCELLED = 3;

    private static final int TIMEOUT_MS = 30000;

    public interface Observer {
        void onStart();

        /** @return false to stop the download */
        boolean onProgress(long progress);

        void onComplete(boolean result, int errCode, String errMsg);
    }

    /**
     * Saves url to path, replacing what is there. A failed or stopped download leaves no file.
     *
     * @return whether the whole body was saved
     */
    public static boolean download(String url, String path, Observer observer) {
        observer.onStart();
        File target = new File(path);
        HttpURLConnection connection = null;
        int errCode = ERROR_NONE;
        String errMsg = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                errCode = ERROR_HTTP;
                errMsg = "http " + code;
            } else {
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buffer = new byte[8192];
                    long total = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        total += n;
                        if (!observer.onProgress(total)) {
                            errCode = ERROR_CANCELLED;
                            errMsg = "cancelled";
                            break;
                        }
                    }
                } finally {
                    out.close();
                    in.close();
                }
            }
        } catch (IOException e) {
            errCode = ERROR_IO;
            errMsg = e.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        boolean result = errCode == ERROR_NONE;
        if (!result) {
            target.delete();
        }
        observer.onComplete(result, errCode, errMsg);
        return result;
    }
}
