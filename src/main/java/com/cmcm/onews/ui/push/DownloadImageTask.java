/*
 * Downloads one image off the UI thread and hands the decoded Bitmap to a callback on the UI
 * thread. doInBackground opens the first URL argument as a stream and decodes it, and
 * onPostExecute passes the result, which may be null, to the callback given at construction.
 */
package com.cmcm.onews.ui.push;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Integer, Bitmap> {
    private ImageLoadCallBack callback;

    public DownloadImageTask(ImageLoadCallBack callback) {
        this.callback = callback;
    }

    protected Bitmap loadBitmap(String... params) {
        String url = params[0];
        Bitmap bitmap;
        InputStream in = null;
        try {
            in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        } catch (OutOfMemoryError e) {
            bitmap = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }

    protected void deliverBitmap(Bitmap bitmap) {
        this.callback.onBitmapLoaded(bitmap);
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        return loadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverBitmap(result);
    }

    public interface ImageLoadCallBack {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
