/*
 * Base for data managers that work on the THREAD_DATA handler thread: runOnLooper runs a task
 * inline when already on that thread and posts it otherwise, while delayed tasks are always
 * posted. postMessage sends a Message carrying a what code and an object to the BrowserEngine
 * singleton.
 */
package com.drarivik.browser.data_manage.manager;

import android.content.Context;
import android.os.Message;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.scheduling.ThreadManager;

public abstract class BaseDataManager extends BaseDataHolder<Object> {
    private boolean isOnLooperThread() {
        return ThreadManager.getHandler(ThreadManager.THREAD_DATA).getLooper().getThread().getId() == Thread.currentThread().getId();
    }

    protected void postMessage(int what, Object param) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = param;
        BrowserEngine.getInstance().sendMessage(msg);
    }

    protected void runOnLooper(Runnable runnable) {
        // Running inline keeps the caller's order; posting would queue the task behind work
        // already waiting.
        if (isOnLooperThread()) {
            runnable.run();
        } else {
            ThreadManager.post(ThreadManager.THREAD_DATA, runnable);
        }
    }

    protected void runOnLooperDelayed(Runnable runnable, long milli) {
        ThreadManager.postDelayed(ThreadManager.THREAD_DATA, runnable, milli);
    }

    protected Context getContext() {
        return BrowserEngine.getAppContext();
    }
}
