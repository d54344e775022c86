/*
 * Maps the codes 0 to 4 to lazily started HandlerThreads named by threadNames, and posts Runnables
 * to them. getHandler starts each thread on first request, and postDelayed sends every task
 * through it. Code 2 tasks are wrapped so LaunchTracker is told while they run. Calling
 * initUiHandler before any getHandler(0) binds slot 0 to the caller's own looper instead of
 * starting a new thread.
 */
package com.drarivik.browser.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.drarivik.browser.launch.LaunchTracker;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * 
 * Threadmanager 线程管理类
 * 0 thread_ui, 1 thread_db, 2 thread_data, 3 thread_download_ctrl, 4 InitializeThread
 */
public class ThreadManager {

	private static final ArrayList<Handler> handlers;
	private static final String[] threadNames = new String[]{
		"thread_ui",
		"thread_db",
		"thread_data",
		"thread_download_ctrl",
		"InitializeThread",
	};
	static {		
		// There are five null slots, one per code, so get and set by index work before any thread
		// exists.
		handlers = new ArrayList<Handler>(
				Collections.<Handler> nCopies(5, (Handler)null));
	}
	
	public static void warmUp() {
	}
	
	public static Handler getHandler(int code) {
		if (code < 0 || code >= 5) {
			throw new InvalidParameterException();
		}

		if (handlers.get(code) == null) {
			// The slot is checked again inside the lock so that two callers racing on the same
			// code start only one thread.
			synchronized (handlers) {
				if (handlers.get(code) == null) {
					HandlerThread thread = new HandlerThread(threadNames[code]);
					// Only code 0 keeps the default priority; code 3, for example, gets
					// MIN_PRIORITY.
					if(0 != code) {
						thread.setPriority(Thread.MIN_PRIORITY);
					}
					thread.start();
					handlers.set(code, new Handler(thread.getLooper()));
				}
			}
		}
		return handlers.get(code);
	}

    public static void initUiHandler(){
	    // The no-argument Handler binds to the calling thread's looper, so this must be called on
	    // the thread meant to serve code 0.
	    handlers.set(0,new Handler());
    }
	
	public static void post(int code, Runnable task) {
		postDelayed(code, task, 0L);
	}
	
	public static void postDelayed(int code, Runnable task, long delay) {
		if (code < 0 || code >= 5) {
			throw new InvalidParameterException();
		}
		Handler handler = getHandler(code);
		// tasks on the data thread are flagged to the launch tracker while they run
		if (2 == code) {
			handler.postDelayed(new FlaggedRunnable(task), delay);
		} else {
			handler.postDelayed(task, delay);
		}
	}

	private static class FlaggedRunnable implements Runnable {

		protected Runnable task = null;

		public FlaggedRunnable(Runnable task) {
			this.task = task;
		}

		@Override
		public void run() {
			LaunchTracker.setTaskRunning(true);
			// Exceptions are logged and swallowed so the running flag below is still cleared.
			try {
				this.task.run();
			} catch (Exception e) {
				Log.e("ThreadManager", "task on thread_data failed", e);
			}
			LaunchTracker.setTaskRunning(false);
		}
	}

}
