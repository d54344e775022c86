/*
 * Downloads one image off the main thread: doInBackground decodes the bitmap at the first URL
 * string, and onPostExecute hands the result, or null, to the callback given at construction.
 */
package com.drarivik.browser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Object, Object> {

	@Override
	protected Object doInBackground(String... params) {
		return loadBitmap(params);
	}

	@Override
	protected void onPostExecute(Object bitmap) {
		onBitmapLoaded((Bitmap) bitmap);
	}

	public interface ImageLoadCallBack {
		public void onImageLoaded(Bitmap bitmap);
	}

	private ImageLoadCallBack callback;

	public DownloadImageTask(ImageLoadCallBack mCallback) {
		callback = mCallback;
	}

	protected Bitmap loadBitmap(String... params) {
		String urlString = params[0];
		Bitmap bitmap = null;
		try {
			URL url = new URL(urlString);
			InputStream in = url.openStream();
			try {
				bitmap = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception | OutOfMemoryError e) {
			bitmap = null;
		}
		return bitmap;
	}

	protected void onBitmapLoaded(Bitmap bitmap) {
		callback.onImageLoaded(bitmap);
	}
};
