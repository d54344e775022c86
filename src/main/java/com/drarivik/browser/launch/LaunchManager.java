/*
 * Turns the root view's first-draw notification into two staged callbacks on the UI thread. attach
 * registers this object with the BrowserRootView. Each onFirstDraw posts one PostInitTask, and all
 * tasks share mStat and mListener. The first task to run calls onUiReady, and the next calls
 * onUiFinished and resets.
 */
package com.drarivik.browser.launch;

import com.drarivik.browser.ui.BrowserRootView;
import com.drarivik.browser.utils.BrowserLog;

import org.chromium.base.ThreadUtils;

/**
 * 启动管理类<br/>
 * 首次绘制后回调 OnInitUIListener 监听<br/>
 *
 */
public class LaunchManager implements BrowserRootView.OnDrawListener {

    /**
     * 释放引用并重置状态
     */
    private void reset() {
        // Unregisters from the view before dropping it, so the view stops calling back here;
        // STAT_NONE turns any still-queued task into a no-op.
        if (mRootView != null) {
            mRootView.setOnFirstDrawListener(null);
        }
        mStat = STAT_NONE;
        mRootView = null;
        mListener = null;
    }

    private static final int STAT_NONE = 0;
    private static final int STAT_INIT = 1;
    private static final int STAT_POST = 2;
    /**
     * Starts at STAT_INIT, not STAT_NONE. attach never sets it, so after reset has run, a new
     * attach gets no callbacks.
     */
    private int mStat = STAT_INIT;
    private OnInitUIListener mListener;
    private BrowserRootView mRootView;

    public void attach(OnInitUIListener listener, BrowserRootView rootView) {
        mRootView = rootView;
        mListener = listener;
        if (rootView != null) {
            rootView.setOnFirstDrawListener(this);
        }
    }

    @Override
    public void onFirstDraw() {
        // Posting rather than calling directly delays onUiReady until the UI message queue reaches
        // this task.
        ThreadUtils.postOnUiThread(new PostInitTask());
    }

    private class PostInitTask implements Runnable {
        @Override
        public void run() {
            BrowserLog.info("LaunchManager", "onPostInitUI::run postInit mState:" + mStat);
            switch (mStat) {
                case STAT_INIT:
                    if (mListener != null) {
                        mListener.onUiReady();
                    }
                    mStat = STAT_POST;
                    break;
                case STAT_POST:
                    if (mListener != null) {
                        mListener.onUiFinished();
                    }
                    reset();
                    break;
                case STAT_NONE:
                default:
            }
        }
    }

    public interface OnInitUIListener {
        /**
         * 首次绘制后投递到UI消息队列时回调<br/>
         */
        void onUiReady();

        /**
         * 下一次投递执行时回调，之后释放引用<br/>
         */
        void onUiFinished();
    }
}
