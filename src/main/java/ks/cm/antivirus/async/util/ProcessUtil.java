/*
 * Works out which app process the code runs in, and offers helpers for starting processes and
 * finding PIDs. Three static flags record the process kind. setCurrentProcess sets one of them
 * from a name, and isMainProcess and isBrowserProcess detect the name lazily on first query.
 * runCommand starts a process that findPid reads line by line, and findPid closes the reader and
 * destroys the process in a finally block. checkServiceProcess reads the flags, and
 * isPackageProcessRunning reads the system's running-process list.
 */
package ks.cm.antivirus.async.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.utils.CommonUtils;
import com.drarivik.logging.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class ProcessUtil {

	/**
	 * All three false means the process kind is not known yet, which triggers detection in the
	 * query methods.
	 */
	private static boolean mainProcess    = false;
	private static boolean browserProcess = false;
	private static boolean gcmProcess     = false;
	
	/**
	 * Records which process this is, based on the given process name.
	 * @param processName
	 */
	public static void setCurrentProcess(String processName) {
		// A null or empty name changes nothing. A name containing ":kbrowser_service" marks the
		// browser process and ":gcm_service" the GCM process. Any other name, such as the bare
		// package name, marks the main process.
		if (!TextUtils.isEmpty(processName)) {
			if (processName.contains(":kbrowser_service")) {
				browserProcess = true;
			} else if (processName.contains(":gcm_service")) {
				gcmProcess = true;
			} else {
				mainProcess = true;
			}
		}
	}
	
	/**
	 * Executes a shell command.
	 *
	 * @param command
	 *            the command to execute
	 * @param redirectErrorStream
	 *            true if redirect error stream
	 * @return The process.
	 */
	public static Process runCommand(String command, boolean redirectErrorStream) {
		if (TextUtils.isEmpty(command)) {
			throw new IllegalArgumentException("The command cannot be null or empty");
		}
	
		try {
			// An IOException from start() is rethrown unchecked. The caller owns the returned
			// Process and should release it, as findPid does with destroyProcess.
			return  new ProcessBuilder().command(command).redirectErrorStream(redirectErrorStream)
					.start();
		} catch (IOException e) {
			throw ProcessUtil.<RuntimeException>sneakyThrow(e);
		}
	}

	/**
	 * Detects the name of the current process and records it.
	 */
	private static void detectProcessName() {
		String processName = CommonUtils.getProcessName();
		// Asks ActivityManager only if CommonUtils gave no name, the application instance exists,
		// and the SDK is Lollipop or newer.
		if (TextUtils.isEmpty(processName) && KApplication.getInstance() != null
    			&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {	
    		ActivityManager activityManager = (ActivityManager)KApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
    		if (null != activityManager) {
    			List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
    			if (runningProcesses != null) {
    				for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
	    				int pid = processInfo.pid;
	    				// Picks the running-process entry whose pid equals this process's own pid.
	    				if (pid == android.os.Process.myPid()) {
	    					processName = processInfo.processName.trim();
	    					break;
	    				}
    				}
    			}
    		}
    	}
    	// If nothing was found, processName is still null or empty, so no flag gets set.
    	setCurrentProcess(processName);
	}
	
	public static boolean isMainProcess() {
		if (!browserProcess && !mainProcess && !gcmProcess) {
			detectProcessName();
		}
		// Detection failed, so the process is taken to be the browser process. That makes this
		// method return false and isBrowserProcess return true.
		if(!browserProcess && !mainProcess && !gcmProcess) {
			browserProcess = true;
			mainProcess    = false;
			gcmProcess     = false;
		}
		return mainProcess;
	}
	
	public static boolean isBrowserProcess() {
		if (!browserProcess && !mainProcess && !gcmProcess) {
			detectProcessName();
		}
		// Uses the same detection and fallback as isMainProcess, so an undetectable process
		// reports true here.
		if(!browserProcess && !mainProcess && !gcmProcess) {
			browserProcess = true;
			mainProcess    = false;
			gcmProcess     = false;
		}
		return browserProcess;
	}

	public static void checkServiceProcess() {
		// Throws only when debug logging is enabled; otherwise a non-browser process passes
		// silently.
		if (!browserProcess) {
			if (DebugLog.debugEnabled) {
				throw new RuntimeException("Must run in Service Process");
			}
		}
	}
	
	public static boolean isPackageProcessRunning(Context context) {
        boolean result = false;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            if (processInfos != null && processInfos.size() > 0) {
                String packageName = context.getPackageName();

                for (ActivityManager.RunningAppProcessInfo process : processInfos) {
                    // An exact name match is required, so a process named package plus ":suffix"
                    // does not count.
                    if (process.processName.equals(packageName)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }
	
	
	/**
     * Find and returns the PID for a given process by executing ps command.
     *
     *
     * @param processName	The name of the process
     * @return The first PID of the process name. Return -1 if it fails to find the process.
     */
    public static int findPid(String processName) {
    	if (TextUtils.isEmpty(processName)) {
			throw new IllegalArgumentException("The process name cannot be null or empty");
		}
    	Process process = null;
    	BufferedReader reader = null;
    	int pid = -1;
    	try {
	    	//Execute ps command to get the status of the process
	    	process = runCommand("", true);
	    	InputStream is = process.getInputStream();
	    	reader = new BufferedReader(new InputStreamReader(is));
	        String line = null;
	        while ((line = reader.readLine()) != null) {
		    	// A line is matched if it contains the name. When the name has no ":", the line
		    	// must have none either, and the same holds for "/". For example, the name "com.a"
		    	// rejects a line containing "com.a:svc".
		    	if (line.contains(processName) &&
		    			(processName.contains(":") || !line.contains(":")) &&
		    			(processName.contains("/") || !line.contains("/"))) {
		    		String columns[] = line.split("");
		    		if (columns != null && columns.length > 1) {
		    			try {
		    				// The second column is read as the PID. The first successful parse
		    				// ends the loop; a failed parse is logged and the next line is
		    				// checked.
		    				pid = Integer.parseInt(columns[1]);
		    				break;
		    			} catch (NumberFormatException e) {
		    				if (DebugLog.debugEnabled) {
		    					Log.d("ProcessUtil", "Failed to parse pid from " + line + "" + e.toString());
		    				}
		    			}
		    		} else {
		    			if (DebugLog.debugEnabled) {
		    				Log.d("ProcessUtil", "Unexpected ps result: " + line);
		    			}
		    			// A matching line with fewer than two columns stops the search, leaving
		    			// pid at -1.
		    			break;
		    		}
		    	}
	        }
    	} catch (Exception e) {
    		if (DebugLog.debugEnabled) {
    			Log.d("ProcessUtil", "Failed to find pid of " + processName + "" + e.toString());
    		}
    	} finally {
    		FileUtil.closeQuietly(reader);
    		destroyProcess(process);
    	}
    	return pid;
    }
    
    public static void destroyProcess(Process process) {
		try {
			// Accepts null, and ignores any exception thrown by destroy().
			if (process != null) {
				process.destroy();
			}
		} catch (Exception e) {}
	 }	

	/** Rethrows a checked exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
