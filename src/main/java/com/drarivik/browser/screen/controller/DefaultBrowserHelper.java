/*
 * Prompts the user to make this app the default browser and handles the answer. When queryBrowsers
 * finds none, a web VIEW intent tagged with the set_browser_congratulation extra goes to the
 * system resolver, optionally followed by SetDefaultBrowserActivity. Otherwise layout ge is shown
 * in a ToolkitActivity. handleDefaultBrowserResult recognises the returning intent by that extra,
 * then toasts and reports the outcome.
 */
package com.drarivik.browser.screen.controller;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarivik.browser.report.DefaultBrowserReport;
import com.drarivik.browser.screen.SetDefaultBrowserActivity;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.utils.BrowserUtils;
import com.drarivik.toolkit.ToolkitActivity;
import com.telbenex.cc.R;

public class DefaultBrowserHelper {
	
	/**
	 * True only after the ToolkitActivity path; the resolver path resets it to false, even when
	 * starting the resolver fails.
	 */
	public static boolean promptShowing = false;
	/**
	 * Counts results without this app as default and is reset on success; the failure toast shows
	 * only from the second one on, e.g. 1 gives no toast, 2 does.
	 */
	public static int mismatchCount = 0;
	public static void promptSetDefaultBrowser(final Context ctx, boolean back)
	{
		if(BrowserUtils.queryBrowsers(ctx).size() <= 0){
	        try {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.putExtra("set_browser_congratulation", "set_browser_congratulation");
                String url = "http://www.browser.example";
                intent.addCategory("android.intent.category.BROWSABLE");
                Uri uri = Uri.parse(url);
                intent.setData(uri);

                // Open the system chooser so the user can pick the default browser
                ComponentName name = new ComponentName(
                        "android",
                        "com.android.internal.app.ResolverActivity");
                // If this component cannot be started, startActivity throws and the catch shows
                // the failure toast and reports the failure.
                intent.setComponent(name);
                ctx.startActivity(intent);
                
                // Unless back is set, SetDefaultBrowserActivity opens 300 ms after the resolver.
                if(!back)
                {
                	final long DELAY = 300; 
                	ThreadManager.postDelayed(0, new Runnable() {     
                		@Override 
                		public void run() {
                			ctx.startActivity(new Intent(ctx, SetDefaultBrowserActivity.class));
                		}  
                	}, DELAY);
                }
            } catch (Exception e) {
                Toast.makeText(ctx.getApplicationContext(), ctx.getResources().getString(R.string.u9), Toast.LENGTH_SHORT).show();
                DefaultBrowserReport.reportDefaultBrowser(2, DefaultBrowserReport.defaultValue);
            }
	        promptShowing = false;
	}else {
        	promptShowing = true;
        	if(ctx instanceof ToolkitActivity)
        	{
        		((Activity)ctx).setContentView(R.layout.ge);
        	}else {
        		ToolkitActivity.launch(ctx, R.layout.ge);
        	}
        }
	}
	
	public static void promptSetDefaultBrowserNow(Context ctx)
	{
		promptSetDefaultBrowser(ctx, false);
	}
	public static boolean handleDefaultBrowserResult(final Context context, Intent data) {
		String token = null;
		if (data != null) {
			try {
				token = data.getStringExtra("set_browser_congratulation");
			} catch (RuntimeException e) {
			}
		}
		// A missing intent or extra, or a RuntimeException while reading it, leaves token null, so
		// the method returns false.
		if (!TextUtils.isEmpty(token) && token.equals("set_browser_congratulation")) {
		
			if (BrowserUtils.isDefaultBrowser(context.getApplicationContext())) {
				mismatchCount  = 0;
				Toast.makeText(context.getApplicationContext(), context.getResources().getString(R.string.ua), Toast.LENGTH_SHORT).show();
				DefaultBrowserReport.reportDefaultBrowser(1, DefaultBrowserReport.defaultValue);
				return true;
			} else {
				if(++mismatchCount > 1)
				{
					Toast.makeText(context, context.getResources().getString(R.string.u9), Toast.LENGTH_SHORT).show();
				}
				DefaultBrowserReport.reportDefaultBrowser(2, DefaultBrowserReport.defaultValue);
				// Any intent with the token counts as handled, whether or not the app became
				// default.
				return true;
			}
		}
		
		return false;
	}
}
