package com.drarivik.browser.screen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.utils.BrowserLog;
import com.telbenex.cc.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saves what the browser screen shows as a PNG in the pictures folder and tells the gallery.
 */
public class ScreenCapture {
    private static ScreenCapture instance;

    private final Context context;

    private ScreenCapture(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized ScreenCapture getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenCapture(context);
        }
        return instance;
    }

    /** Captures the top activity; returns the file written, or null when nothing could be saved. */
    public File start() {
        Activity activity = KApplication.getInstance() == null ? null : KApplication.getInstance().getTopActivity();
        View view = activity == null ? null : activity.getWindow().getDecorView();
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Screenshots");
        String name = "browser_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".png";
        File file = new File(dir, name);
        FileOutputStream out = null;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            out = new FileOutputStream(file);
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("cannot write " + file);
            }
        } catch (IOException e) {
            BrowserLog.warn("ScreenCapture", "save failed: " + e);
            Toast.makeText(context, R.string.screenshot_failed, Toast.LENGTH_SHORT).show();
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // already written or failed above
                }
            }
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        Toast.makeText(context, R.string.screenshot_saved, Toast.LENGTH_SHORT).show();
        return file;
    }
}
