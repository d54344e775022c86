/*
 * Handles three in-app broadcast actions: a click on a download notification, a request to open
 * the download screen, and a request to open a finished file. A click goes to
 * handleNotificationClick. It looks up the DownloadInfo in the DownloadController singleton and
 * chooses an action from the state and error code, after checking that the target folder is usable
 * and whether a network is up. Resume and restart go through resumeDownloadWithNetworkCheck and
 * restartDownload. These consult the Wi-Fi-only preference and NetStatusManager before acting or
 * showing a DownloadDialogHelper dialog. register must run before unregister.
 */
package com.drarivik.download_refactor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.KBrowserService;
import com.drarivik.browser.android.device.BrowserPrefs;
import com.drarivik.browser.report.NotificationReporter;
import com.drarivik.browser.screen.DownloadOpenHelper;
import com.drarivik.browser.screen.VirusDownloadHandler;
import com.drarivik.browser.utils.NetworkUtils;
import com.drarivik.browser.utils.StringUtils;
import com.drarivik.util.log.Logger;
import com.drarivik.download_refactor.netstatus_manager.NetStatusManager;
import com.drarivik.toolkit.download.DownloadDialogHelper;

import java.io.File;

public class DownloadStatusNotificationReceiver extends BroadcastReceiver {
	
	public void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cmb.com.drarivik.intent.action.download_nofity_onclick");
        filter.addAction("cmb.com.drarivik.intent.action.open_download_activity");
        filter.addAction("cmb.com.drarivik.intent.action.download_nofity_onopen");

        // From API 33 the flagged overload is used, and RECEIVER_NOT_EXPORTED keeps out broadcasts
        // from other apps. Older versions only have the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void unregister(Context context) {
        // Android throws IllegalArgumentException when this receiver is not currently registered,
        // for example on a second call.
        context.unregisterReceiver(this);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
        // The constant sits on the left of equals, so an intent with no action matches no branch
        // instead of throwing.
        if (("cmb.com.drarivik.intent.action.download_nofity_onclick")
        		.equals(intent.getAction())) {
            if (intent.hasExtra("download_notification_status_key_id")){
                // -1 marks a missing id, and such intents are dropped.
                int id = intent.getIntExtra("download_notification_status_key_id", -1);
                if (id != -1) {
                	handleNotificationClick(context, id);
                }
            }
        } else if (("cmb.com.drarivik.intent.action.open_download_activity")
        		.equals(intent.getAction())) {
        	KBrowserService.getInstance().openDownloadActivity();
        } else if (("cmb.com.drarivik.intent.action.download_nofity_onopen")
        		.equals(intent.getAction())) {
        	if (intent.hasExtra("download_notification_status_key_id")) {
        		int id = intent.getIntExtra("download_notification_status_key_id", -1);
        		if (id != -1) {
        			DownloadController controller = DownloadController.getInstance();
        			DownloadInfo downloadInfo = controller.getDownloadInfo(id);
        			// The open action does nothing when the info, its path or the file on disk is
        			// missing.
        			if (downloadInfo != null && downloadInfo.filePath != null) {
        				File file = new File(downloadInfo.filePath);
    					if (file.exists()) {
    						// The suffix test ignores case, so App.APK also goes to the installer.
    						if (downloadInfo.filePath.toLowerCase().endsWith(".apk")) {
    							DownloadOpenHelper.recordApkOpen(downloadInfo.getNotificationId());
    							try {
    								Intent installIntent = new Intent(Intent.ACTION_VIEW);
    								// From N on, a file: URI may not leave the app; the installer is
    								// given a content URI it is allowed to read.
    								Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
    										? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
    										: Uri.fromFile(file);
    								installIntent.setDataAndType(uri,"application/vnd.android.package-archive");
    								// NEW_TASK is needed because a receiver's context is not an
    								// activity. The read grant lets the installer open the content
    								// URI.
    								installIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_GRANT_READ_URI_PERMISSION);
    								context.startActivity(installIntent);					
    								} catch (Exception e) {
	    								// Any failure here, such as no installer activity or a
	    								// FileProvider error, is only logged.
	    								Logger.error("NotiOpenApk", e.toString());
    								}
    						} 
    						else {
    							VirusDownloadHandler.openDownloadTask(downloadInfo);
    						}
							
    						// Reported after both branches, including when starting the installer
    						// failed.
    						NotificationReporter.report(5);
    					}
        			}
        		}
        	}
        }
    }	
	
	  /**
	   * Toggles a download from its notification. The int id from the intent widens to long.
	   * hasTask decides between the controller's live task and DownloadDialogHelper, which works
	   * from the stored info. States not listed do nothing.
	   */
	  public void handleNotificationClick(Context context, long id) {
		    DownloadController controller = DownloadController.getInstance();
	        DownloadInfo info = controller.getDownloadInfo(id);
	        if (info == null) {
	        	return;
	        }
	        
	        // Whether the controller still holds a live task is read once, before the state
	        // switch.
	        boolean hasTask = controller.isDownloadValid(id);
	        switch (info.state) {
	            case 1:
	            	if (hasTask) {
	            		controller.pauseDownload(info.downloadId);
	            	} else {
	            		DownloadDialogHelper.getInstance().showPauseDialog(info);
	            	}
	                break;
	            case 2: {
	            	NotificationReporter.report(3);
	            	// Error code 3 skips the pause, but the click is still reported.
	            	if (info.errorCode != 3) {
	                    if (hasTask) {
	                    	controller.pauseDownload(info.downloadId);
	                    } else {
	                    	DownloadDialogHelper.getInstance().showPauseDialog(info);
	                    }
	            	}
	                break;
	            }
	            case 4: {
	            	if (info.errorCode != 12 && info.errorCode != 11 && info.errorCode != 13) {
		            	if (isDownloadPathAccessible(context, info)){
		            		// With no network the controller resumes at once and skips the
		            		// Wi-Fi-only checks. With a network, those checks apply through
		            		// resumeDownloadWithNetworkCheck.
		            		if (!NetworkUtils.isNetworkAvailable(context)) {
		            			controller.resumeDownload(info.downloadId);
		            		} else {
		            			resumeDownloadWithNetworkCheck(info);
		            		}
		            		NotificationReporter.report(4);
		            	}
		            	// Leaves state 4 for every code except 11, 12 and 13, including when the
		            	// folder is unusable.
		            	break;
	            	}
	            	// Reached only for error codes 11, 12 and 13, which pause the download instead
	            	// of resuming it.
	            	controller.pauseDownload(info.downloadId);
	            	NotificationReporter.report(3);
	                break;
		        }
	            case 16: {
	            	if (isDownloadPathAccessible(context, info)) {
	            		// Error 1008 shows the stop dialog when offline and restarts when online.
	            		// Other codes resume.
	            		if (info.errorCode == 1008) {
	            			if (!NetworkUtils.isNetworkAvailable(context)) {
	            				DownloadDialogHelper.getInstance().showStopDialog(info);
	            			} else {
	            				restartDownload(info);
	            			}
	            		} else if (!NetworkUtils.isNetworkAvailable(context)) {
	            			controller.resumeDownload(info.downloadId);
	            		} else {
	            			// Error 1003 with a referring page offers to load it, and 1001
	            			// restarts. Every other code resumes.
	            			if (info.errorCode == 1003) {
	            				String referer = info.referrer;
	            				// An empty referrer lets 1003 fall through to the 1001 test and
	            				// then to a resume.
	            				if (!StringUtils.isNullOrEmpty(referer)) {
	            					DownloadDialogHelper.getInstance().showLoadUrlDialog(info, referer);
	            					break;
	            				}
	            			}
	            			if (info.errorCode == 1001) {
	            				restartDownload(info);
	            				break;
	            			}
	            			resumeDownloadWithNetworkCheck(info);
	            		}
	            	}
	                break;
	            }
	            // Any other state ignores the click.
	            default:
	                break;
	        }
	    }
	  
	  /**
	   * Checks that the download's directory or the default download path can be used.
	   */
	  private boolean isDownloadPathAccessible(Context context, DownloadInfo info){
		  String path = info.filePath;
		  boolean result = false;
		  // A null or empty path returns false without showing the dialog.
		  if (!StringUtils.isNullOrEmpty(path)){
			  path = new File(path).getParent();
			  try {
				// The file's parent folder is tried first, then the default download path from
				// BrowserPrefs.
				if (DownloadManager.isDirectoryUsable(path, null, true)){
					result = true;
				}else{
					path = BrowserPrefs.getInstance(context).getDownloadPath();
					if (path != null && DownloadManager.isDirectoryUsable(path, null, true)){
						result = true;
					}
				}
			} catch (DownloadException e) {
				// A DownloadException leaves result false, so it ends in the change-folder dialog,
				// just like an unusable folder.
				e.printStackTrace();
			}
			  if (!result) {
				  DownloadDialogHelper.getInstance().showChangeFolderDialog();
			  }
	      }
		  return result;
	  }
    
    /**
     * Shows the mobile-data dialog only when all three hold: no Wi-Fi, the Wi-Fi-only preference
     * is on, and NetStatusManager does not allow the name. Every other case goes to
     * resumeOrStartDownload. The application context is used, so no caller context is needed.
     */
    public void resumeDownloadWithNetworkCheck(DownloadInfo info) {
        Context context = KApplication.getInstance().getApplicationContext();

        if (!NetworkUtils.isWifiConnected(context)) {
            if (BrowserPrefs.getInstance(context).isWifiDownloadOnly()) {
                if (!NetStatusManager.getInstance().isAllowed(info.name)) {
                    DownloadDialogHelper.getInstance().showMobileDataResumeDialog(info);
                    return;
                }
            }
            resumeOrStartDownload(info);
        } else {
            resumeOrStartDownload(info);
        }
    }
    
    /**
     * A task the controller still holds is resumed in place. Otherwise DownloadDialogHelper offers
     * a fresh start.
     */
    public void resumeOrStartDownload(DownloadInfo info) {
        DownloadController controller = DownloadController.getInstance();
        if (controller.isDownloadValid(info.downloadId)) {
            controller.resumeDownload(info.downloadId);
            return;
        }
        DownloadDialogHelper.getInstance().showResumeDialog(info);
    }

    /**
     * Uses the same Wi-Fi gate as resumeDownloadWithNetworkCheck. A blocked case shows the
     * redownload dialog, and every other case shows the stop dialog.
     */
    public void restartDownload(DownloadInfo info) {

        Context context = KApplication.getInstance().getApplicationContext();

        if (!NetworkUtils.isWifiConnected(context)) {
            if (BrowserPrefs.getInstance(context).isWifiDownloadOnly()) {
                if (!NetStatusManager.getInstance().isAllowed(info.name)) {
                    DownloadDialogHelper.getInstance().showRedownloadDialog(info);
                    return;
                }
            }
            DownloadDialogHelper.getInstance().showStopDialog(info);
        } else {
            DownloadDialogHelper.getInstance().showStopDialog(info);
        }
    }
}
