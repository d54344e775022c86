/*
 * Decides whether a video full-screen workaround applies to the running device. When applied, it
 * uses reflection to replace the surface-holder callback of the platform full-screen video view
 * with a wrapping callback. isSupported filters by API level, release and model, and reads a saved
 * status record to set three static flags. saveStatus writes those flags back as a bar-separated
 * record tagged with format version 2. If reflection fails, apply clears all flags and revokes
 * itself through PatchManager.
 */
package com.drarivik.browser.patchs;

import android.content.Context;
import android.os.Build;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.patchs.v1.SamsungSurfaceHolderCallback;
import com.drarivik.browser.patchs.v1.SurfaceHolderCallback;
import com.drarivik.browser.utils.BrowserLog;

import java.lang.reflect.Field;

public class VideoFullScreenPatch implements Patch {
	
	private static boolean surfaceCallbackEnabled = false;
	public static void setSurfaceCallbackEnabled(boolean enabled) {
		surfaceCallbackEnabled = enabled;
	}
	public static boolean isSurfaceCallbackEnabled() { 
		return surfaceCallbackEnabled;
	}

	private static boolean surfaceViewEnabled = false;
	public static boolean isSurfaceViewEnabled() {
		return surfaceViewEnabled;
	}
	public static void setSurfaceViewEnabled(boolean enabled) {
		surfaceViewEnabled = enabled;
	}

	private static boolean fullScreenEnabled = false;
	public static boolean isFullScreenEnabled() {
		return fullScreenEnabled;
	}
	public static void setFullScreenEnabled(boolean enabled) {
		fullScreenEnabled = enabled;
	}

	@Override
    public boolean isSupported(Context context)
    {
    	if (Build.MODEL == null ||
    		Build.DISPLAY == null || 
    		Build.VERSION.RELEASE == null)
    	{
    		return false;
    	}
    	
    	// Only API levels from ICE_CREAM_SANDWICH to JELLY_BEAN_MR2 pass, and releases starting
    	// with "4.3" are then excluded as well.
    	if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)  {
    		return false;
    	}
    	
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
    		return false;
    	}
    	
    	if (Build.VERSION.RELEASE.startsWith("4.3")) {
    		return false;
    	}
    	
        String surfaceHolderCallback = null;
        String surfaceView = null;
        String fullScreen = null;
        SettingsModel settings = SettingsModel.getInstance();
        if (settings != null)
        {
            String patchStr = settings.getHtml5Patch();
            int patchVer = settings.getHtml5PatchVersion();
            // The saved record is used only when it is format version 2 and longer than one
            // character; otherwise all three flags end up enabled.
            if (patchStr == null ||
            		patchStr.length() <= 1 || 
            		patchVer == 0 ||
            		patchVer != 2)
            {

            }
            else
            {
            	// split takes a regular expression, so the bar is placed in a character class to
            	// be matched literally. The fields are display, release, SDK level, callback flag,
            	// view flag and an optional full-screen flag.
            	String[] strs = patchStr.split("[|]");
                if (strs == null ||
                		strs.length < 5)
                {
					// 本地文件出错
                }
                else
                {
                	int len = strs.length;
                	// Example: a record of this build's display followed by "|4.2.2|17|0|0", read
                	// on a 4.2.2 build at level 17, means both features were recorded off here, so
                	// the patch is reported unsupported.
                	if (Build.DISPLAY.equals(strs[0]) &&
                		Build.VERSION.RELEASE.equals(strs[1]) &&
                		String.valueOf(Build.VERSION.SDK_INT).equals(strs[2]) &&
                		"0".equals(strs[3]) &&
                		"0".equals(strs[4]))
					{
                		// 失败时才返回
                		return false;
					}
					// A record saved on another build still supplies the flags used below.
					surfaceHolderCallback = strs[3];
					surfaceView = strs[4];
					if(len > 5) {
						fullScreen = strs[5];
					}
                }
            }
        }
        
        
        // This check comes after parsing and returns before the flags are assigned, so they keep
        // their earlier values.
        if (Build.MODEL.contains("SM-N900")) {
        	return false;
        }
       	// surfaceholder callback
		if (surfaceHolderCallback != null && 
				surfaceHolderCallback.equals("0"))
		{
			surfaceCallbackEnabled = false;
		}
		else
		{
			surfaceCallbackEnabled = true;
		}
		// surface view
		if (surfaceView != null && 
				surfaceView.equals("0"))
		{
			surfaceViewEnabled = false;
		}
		else
		{
			surfaceViewEnabled = true;
		}
		//fullscreen video
		if(fullScreen != null && fullScreen.equals("0")){
			fullScreenEnabled = false;
		} else {
			fullScreenEnabled = true;
		}
		return true;
	}

    @Override
	public void apply(Context context, Object[] args)
	{
		BrowserLog.info("videopatch", "[HTML5VideoFullScreen::patch] threadid=" + Thread.currentThread().getId() + " thread name="+Thread.currentThread().getName());
		try
		{
			Class videoPlayer = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
			Field mCurrentViewField = PatchManager.getField(videoPlayer, "mHTML5VideoView");
			Object mCurrentView = mCurrentViewField.get(videoPlayer);
			Class fullScreenClass = Class.forName("android.webkit.HTML5VideoFullScreen");

			Field mShcallbackField = PatchManager.getField(fullScreenClass, "mSHCallback");
			Object mShcallback = mShcallbackField.get(mCurrentView);
			Field mVideoSurfaceViewField = PatchManager.getField(fullScreenClass, "mVideoSurfaceView");

			android.view.SurfaceView sv = (android.view.SurfaceView) mVideoSurfaceViewField.get(mCurrentView);

			// Builds that match this release, model prefix and brand get the alternate wrapper.
			// Both branches remove the original callback before adding a wrapper around it, so it
			// is not registered twice.
			if (android.os.Build.VERSION.RELEASE.startsWith("4.1.2")
					&& android.os.Build.MODEL.startsWith("GT-") 
					&& android.os.Build.BRAND.startsWith("samsung"))
			{
				//三星的特殊处理
				sv.getHolder().removeCallback((android.view.SurfaceHolder.Callback)mShcallback);
				sv.getHolder().addCallback(new SamsungSurfaceHolderCallback(mCurrentView, (android.view.SurfaceHolder.Callback)mShcallback, true));
			}
			else
			{
				sv.getHolder().removeCallback((android.view.SurfaceHolder.Callback)mShcallback);				
				sv.getHolder().addCallback(new SurfaceHolderCallback(mCurrentView, (android.view.SurfaceHolder.Callback)mShcallback, true));
			}

		}
		catch (Exception e)
		{
			// With every flag off, saveStatus writes zeros and returns true, so revokePatch
			// removes this patch from the registry.
			surfaceCallbackEnabled = false;
			surfaceViewEnabled = false;
			fullScreenEnabled = false;
			PatchManager.revokePatch(this);
		}
	}

	@Override
	public int getId()
	{
		// Id 0 is the key PatchManager registers this patch under and applyPatch looks up.
		return 0;
	}

	@Override
	public boolean saveStatus(Context context)
	{
		try
		{
			// The layout matches what isSupported parses, for example display|release|sdk|1|0|1.
			StringBuilder patchStr = new StringBuilder();
			patchStr.append(Build.DISPLAY).append('|');
			patchStr.append(Build.VERSION.RELEASE).append('|');
			patchStr.append(Build.VERSION.SDK_INT).append('|');		
			patchStr.append(surfaceCallbackEnabled ? 1 : 0).append('|');
			patchStr.append(surfaceViewEnabled ? 1 : 0).append('|');
			patchStr.append(fullScreenEnabled ? 1 : 0);
			
	        SettingsModel.getInstance().setHtml5Patch(patchStr.toString());
	        SettingsModel.getInstance().setHtml5PatchVersion(2);
		}
		catch (Exception e)
		{
			surfaceCallbackEnabled = false;
			surfaceViewEnabled = false;
			fullScreenEnabled = false;
		}

		// This returns true only when both the callback and the view are off; the full-screen flag
		// does not count. A failed write clears every flag, so it also returns true.
		return !surfaceCallbackEnabled && !surfaceViewEnabled;
	}
}
