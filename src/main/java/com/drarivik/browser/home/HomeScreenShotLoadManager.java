/*
 * Builds a home-page screenshot by stacking an optional middle bitmap, a captured content bitmap
 * and a footer bitmap into one RGB_565 bitmap. It writes the result as PNG on a lazily started
 * HandlerThread. Each save is written to a ".bak" file first and then renamed. A saving flag
 * guarded by the instance monitor, with wait and notifyAll, lets reset block until an in-flight
 * save ends. canUseScreenshot decides whether a startup may use the stored screenshot, and
 * applyScreenshotBackground sets it as a view background and then drops it.
 */
package com.drarivik.browser.home;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.drarivik.browser.core.glue.TabRestoreHelper;
import com.drarivik.browser.env.AppEnvironment;
import com.drarivik.browser.home.view.HomeViewBase;
import com.drarivik.browser.launch.LaunchTracker;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.BrowserUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.chromium.base.ApiCompatibilityUtils;

public class HomeScreenShotLoadManager {

	private static final String TAG = "HomeScreenShotLoadManager";
	private static final String HOME_SCREEN_SHOT = "home_screenshot";
	private static HomeScreenShotLoadManager instance = null;
	
	/**
	 * Returned by getScreenshot; recycleScreenshot only drops the reference and never calls
	 * Bitmap.recycle.
	 */
	private Bitmap screenshot;
	private Bitmap baseScreenshot;
	private Bitmap headerBitmap;
	private Bitmap middleBitmap;
	private Bitmap footerBitmap;
	/**
	 * True while saveScreenshotFile writes; reset waits on the instance monitor until it turns
	 * false.
	 */
	private boolean saving = false;
	
	private Context context;
	private BackgroundHandler backgroundHandler;
	private HandlerThread backgroundThread;
	
	/**
	 * Carried as msg.obj so the background thread knows which bitmap to write and under which file
	 * name.
	 */
	class SaveRequest{
		Bitmap bitmap;
		String fileName;
		
		public SaveRequest(Bitmap bitmap, String fileName){
			this.bitmap = bitmap;
			this.fileName = fileName;
		}
	};
	
	public class BackgroundHandler extends Handler {

		/**
		 * The only message kind; enqueueSave removes pending ones before posting, so at most one
		 * queued save waits behind a running one.
		 */
		static final int MSG_SAVE_INTENTS = 0;

		BackgroundHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			
			switch(msg.what){
			case MSG_SAVE_INTENTS: {
					SaveRequest request = (SaveRequest)msg.obj;
					saveScreenshotFile(request.bitmap, request.fileName);	
				}
				break;
			}
		}
	}
	
	private HomeScreenShotLoadManager() {}

	/**
	 * Locks on the class object, so concurrent first calls create a single instance.
	 */
	public static HomeScreenShotLoadManager getInstance() {
		synchronized (HomeScreenShotLoadManager.class) {
			if (instance == null) {
				instance = new HomeScreenShotLoadManager();
			}
			return instance;
		}
	}

	public synchronized Bitmap getScreenshot() {
		BrowserLog.info(TAG, "getScreenshotImage");
		return screenshot;
	}
	
	public synchronized Bitmap getBaseScreenshot() {
		return baseScreenshot;
	}
	

	public void setFooterBitmap(Context context, Bitmap footerBitmap){
		this.footerBitmap = footerBitmap;
	}
	
	public void setMiddleBitmap(Bitmap middleBitmap){
		this.middleBitmap = middleBitmap;
	}
	
	public static void recycleScreenshot(){
		if(instance != null){
			instance.screenshot = null;
			BrowserLog.info(TAG, "recycle");
		}
	}
	
	public static void recycleBaseHome(){
		if(instance != null){
			instance.baseScreenshot = null;
			BrowserLog.info(TAG, "recyleBaseHome");
		}
	}
	
	/**
	 * Runs on the background thread. The file is written into the app's private files directory
	 * via openFileOutput.
	 */
	private void saveScreenshotFile(Bitmap bitmap, String fileName) {	
		synchronized (this) {
			saving = true;
		}
		
		if (context.getFilesDir() != null) {
			FileOutputStream out = null;
			String tmpName = fileName + ".bak";
			try {
				out = context.openFileOutput(tmpName, Context.MODE_PRIVATE);
				// PNG is lossless, so the quality argument 0 has no effect on the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, out);
				try {
					out.close();
				} catch (IOException e) {
					BrowserLog.error(TAG, "error: close screenshot file output stream");
					// Returning here still runs the finally block, which resets saving and wakes
					// waiters; the .bak file is left and no rename happens.
					return;
				}
				// Nulling out keeps the finally block from closing the stream a second time.
				out = null;
				File dir = BrowserUtils.getFilesDirectory(context);
				File tmpFile = new File(dir, tmpName);
				File realFile = new File(dir, fileName);
				
				//先写临时文件，再重命名为正式文件名
				if(!tmpFile.renameTo(realFile.getAbsoluteFile())){
					BrowserLog.error(TAG, " error: rename screenshot file name");
				}
				BrowserLog.info(TAG, "saveScreenshotImage");
			} catch (FileNotFoundException e) {
				BrowserLog.error(TAG, "save screenshot error");
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
				// Wakes any thread blocked in reset.
				synchronized (this) {
					saving = false;
					notifyAll();
				}
			}
		}
	}
	
	/**
	 * Drops the screenshots, the header and the footer but keeps the middle bitmap. It then blocks
	 * until no save is running, ignoring interrupts and waiting again.
	 */
	public void reset() {
		BrowserLog.info(TAG, "reset");
		recycleScreenshot();
		recycleBaseHome();
		headerBitmap = null;
		footerBitmap = null;
		
		//等待正在进行的保存结束
		synchronized (this) {
			while (saving) {
				try {
					wait();
				} catch (InterruptedException e) {
					//do nothing
				}
			}
		}
		
	}

	/**
	 * The first call starts the thread and captures the context, and later calls keep that first
	 * context. Removing queued messages means only the newest request is still pending, for
	 * example when saves B and C arrive while A is writing.
	 */
	private void enqueueSave(Context context, SaveRequest request){
		if (backgroundHandler == null) {
			backgroundThread = new HandlerThread(getClass().getSimpleName() + "BackgroundThread");
			backgroundThread.start();
			backgroundHandler = new BackgroundHandler(backgroundThread.getLooper());
			this.context = context;
		}
		backgroundHandler.removeMessages(BackgroundHandler.MSG_SAVE_INTENTS);
		backgroundHandler.obtainMessage(BackgroundHandler.MSG_SAVE_INTENTS, request).sendToTarget();
	}
	
	/**
	 * The canvas is as wide as the wider of content and footer, and as tall as middle (if any),
	 * content and footer together. For example, content 1000 px and footer 100 px with no middle
	 * give a 1100 px canvas with the footer
	 * drawn at y=1000. The header is not drawn. Returns null on OutOfMemoryError.
	 */
	private Bitmap combineBitmaps(Bitmap headerBitmap, Bitmap middleBitmap, Bitmap contentBitmap, Bitmap footerBitmap){
		Bitmap screenshot = null;
		
		// With a middle bitmap of 200 px, content of 1000 px and a footer of 100 px, the canvas is
		// 1300 px tall, with content at y=200 and the footer at y=1200.
		int maxWidth = Math.max(0, footerBitmap.getWidth());
		maxWidth = Math.max(maxWidth, contentBitmap.getWidth());
		int maxHeight = contentBitmap.getHeight() + footerBitmap.getHeight();
		if(middleBitmap != null) maxHeight += middleBitmap.getHeight();
		
		try{
			// RGB_565 uses 2 bytes per pixel and no alpha, so a 1080×1100 canvas takes 1080 × 1100
			// × 2 = 2,376,000 bytes.
			screenshot = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.RGB_565);
		}catch(OutOfMemoryError oome){
			return screenshot;
		}
		
		if(screenshot == null) return screenshot;
		
		Canvas canvas = new Canvas(screenshot); 
		if(middleBitmap != null){
			canvas.drawBitmap(middleBitmap, 0, 0, null);
			canvas.drawBitmap(contentBitmap, 0, middleBitmap.getHeight(), null);
			canvas.drawBitmap(footerBitmap, 0, middleBitmap.getHeight() + contentBitmap.getHeight(), null);
		}else{
			
			canvas.drawBitmap(contentBitmap, 0, 0, null);
			canvas.drawBitmap(footerBitmap, 0, contentBitmap.getHeight(), null);
		}
		
		return screenshot;
	}
	
	/**
	 * Returns null when the footer or the content is missing. A true flag leaves the middle bitmap
	 * out; saveScreenshot always passes false.
	 */
	private Bitmap mergeBitmap(Bitmap contentBitmap, boolean isLowerThanEleven){
		Bitmap screenshot = null;
		
		if(footerBitmap == null || contentBitmap == null) return screenshot;
		
		BrowserLog.info(TAG,"mergeBitmap");
		if(isLowerThanEleven){
			screenshot = combineBitmaps(headerBitmap, null, contentBitmap, footerBitmap);
			
		}else{
			screenshot = combineBitmaps(headerBitmap, middleBitmap, contentBitmap, footerBitmap);
		}
		return screenshot;
	
	}
	
	public Bitmap captureView(View view) {
		Bitmap screenshot = null;
		int width = view.getWidth();
		int height = view.getHeight();

		// An unlaid-out or zero-sized view yields null instead of making an empty bitmap.
		if (width == 0 || height == 0)
			return screenshot;
		try {
			screenshot = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(screenshot);
			canvas.drawColor(Color.WHITE); // white background under the view
			view.draw(canvas);
		} catch (OutOfMemoryError outOfMemoryError) {
			// On OutOfMemoryError a partly drawn bitmap is recycled and null is returned.
			if (screenshot != null) {
				screenshot.recycle();
			}
			screenshot = null;
		}
		return screenshot;
	}
	
	/** 保存系统首页缓存 */
	public void saveScreenshot(Context context, HomeViewBase homeView) {
		BrowserLog.info(TAG, "savaSceenshot");
		//完整截图
		Bitmap screenshot = null;
		
		// Content is captured only when the view is taller than it is wide; otherwise mergeBitmap
		// gets null, returns null, and nothing is saved.
		screenshot = homeView != null && homeView.getHeight() > homeView.getWidth() ? homeView.getScreenshotWithoutScroll() : null;
		screenshot = mergeBitmap(screenshot, false);
		if(screenshot != null){
			// The file is named "home_screenshot_whole".
			enqueueSave(context, new SaveRequest(screenshot, HOME_SCREEN_SHOT + "_whole"));
		}
	}
	
	public void applyScreenshotBackground(Activity activity, View container) {
		Bitmap screenshot = getScreenshot();
		if (screenshot != null) {
			// Records launch tracking values before the screenshot is used as a background.
			LaunchTracker.setStartupType(1);
			LaunchTracker.setStartupPage(1);
			ApiCompatibilityUtils.setBackgroundForView(container, new BitmapDrawable(activity.getResources(), screenshot));
			BrowserLog.info(TAG,"use homeScreenshot");
			// The BitmapDrawable holds the bitmap now, so dropping the field means a later call
			// finds nothing and shows the screenshot no more than once.
			recycleScreenshot();
		}
	}
	
	public boolean canUseScreenshot(Activity activity, boolean external, boolean clearEntrance) {
		// True only when not clearing the entrance, willRestoreSession is false, the device is in
		// portrait and the screenshot isn't blocked.
		return !clearEntrance && !willRestoreSession(external) && 
			activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT &&
			!AppEnvironment.isScreenshotBlocked();
	}
	
	/**
	 * True only with a saved session, a history index above 0, and a restore attempt allowed for
	 * the last close time. One of these must also hold: the launch is external, the stop flag is
	 * neither 2 nor 4, or restore-on-start is enabled.
	 */
	private boolean willRestoreSession(boolean external) {
		if (AppEnvironment.hasSavedSession() && AppEnvironment.getSavedHistoryIndex() > 0 
				&& TabRestoreHelper.allowRestoreAttempt(AppEnvironment.getLastLoadClosedTime())) {
			
			int stopFlag = AppEnvironment.getStopFlag();
			if (external || (stopFlag != 2 && stopFlag != 4) || 
					SettingsModel.getInstance().isRestoreTabOnStart()) {
				return true;
			}
		}
		return false;
	}
}
