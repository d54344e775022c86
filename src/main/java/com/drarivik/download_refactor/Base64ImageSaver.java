package com.drarivik.download_refactor;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import com.drarivik.browser.model.impl.DownloadPathProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves an image given as a data URL ("data:image/png;base64,...") into the download folder and
 * lists it as a finished download (not in private browsing).
 */
public class Base64ImageSaver {

    /** Data that can't be read or written saves nothing. */
    public static void saveBase64Image(String dataUrl, String fileName, String mimeType,
            String referer, boolean privateBrowsing) {
        if (dataUrl == null || !dataUrl.startsWith("data:")) {
            return;
        }
        int comma = dataUrl.indexOf(',');
        if (comma < 0) {
            return;
        }
        String header = dataUrl.substring(5, comma);
        if (TextUtils.isEmpty(mimeType)) {
            int semicolon = header.indexOf(';');
            mimeType = semicolon >= 0 ? header.substring(0, semicolon) : header;
        }
        byte[] data;
        try {
            data = header.endsWith(";base64")
                    ? Base64.decode(dataUrl.substring(comma + 1), Base64.DEFAULT)
                    : Uri.decode(dataUrl.substring(comma + 1)).getBytes("UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return;
        }
        if (data.length == 0) {
            return;
        }
        if (TextUtils.isEmpty(fileName)) {
            String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
            fileName = "image_" + System.currentTimeMillis() + (ext == null ? "" : "." + ext);
        }
        String dir = DownloadPathProvider.getDownloadDir("");
        new File(dir).mkdirs();
        File file = new File(dir, DownloadPathProvider.getAvailableFileName(fileName, dir));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data);
        } catch (IOException e) {
            file.delete();
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        if (!privateBrowsing) {
            DownloadController.getInstance().startDownload(new Base64ImageRequest(
                    Uri.fromFile(file).toString(), file.getPath(), mimeType, data.length, referer), referer);
        }
    }
}
