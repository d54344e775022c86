/*
 * Shows WebView load progress on a ProgressBar, pacing the reported values so the bar starts
 * visible, moves faster early, never goes backward and hides at 100. updateProgress is the entry
 * point: it filters stale reports and reshapes low values through computeProgress, while
 * ProgressState keeps the reported and displayed values between calls. restart clears that state
 * for reuse.
 */
package com.cmcm.onews.ui.detailpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class WebProgressBar extends ProgressBar {
    private ProgressState progressState = new ProgressState();

    public WebProgressBar(Context context) {
        super(context);
    }

    public WebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * With max 100: fakeProgress 40, slowLimit 33, halfProgress 50. Up to 33 the value is scaled
     * by 1.2 and capped at 40 (30 gives 36); from 34 to 50 it is kept; above 50 it is scaled by
     * 1.1 (60 gives 66). The result never drops below what is shown, so 34 after 33 stays at 39.
     */
    private int computeProgress(int newProgress, int maxProgress) {
        if (maxProgress <= 0 || newProgress < 0) {
            return -1;
        }

        int result;
        if (newProgress < maxProgress) {
            int fakeProgress = (int) (maxProgress * 0.4);
            int slowLimit = (int) (fakeProgress / 1.2F);
            int halfProgress = (int) (maxProgress * 0.5);
            if (newProgress <= slowLimit) {
                // 较低的进度按 1.2 倍显示，但不超过总进度的40%
                result = fakeProgress;
                int scaled = (int) (1.2F * newProgress);
                if (scaled <= fakeProgress) {
                    result = scaled;
                }
            } else if (slowLimit >= newProgress || newProgress > halfProgress) {
                // 超过一半后按 1.1 倍显示
                result = (int) (newProgress * 1.1F);
            } else {
                result = newProgress;
            }
        } else {
            result = newProgress;
        }

        if (result > maxProgress) {
            result = maxProgress;
        }

        if (progressState.displayedProgress > result) {
            result = progressState.displayedProgress;
        } else {
            progressState.displayedProgress = result;
        }
        return result;
    }

    /**
     * 复用progressBar，重新开始加载动画
     */
    public void restart() {
        setProgress(0);
        progressState.reset();
        setVisibility(View.VISIBLE);
    }

    /**
     * Values below 20 are raised to 20, and reports no higher than the last are ignored. Above 80
     * the raw value is shown but never below the display, so 85 after 80 stays at 88. Completion
     * at 100 blocks further reports until restart.
     */
    public void updateProgress(int newProgress) {
        if (newProgress < 20) {
            newProgress = 20;
        }

        if (progressState.reportedProgress >= newProgress) {
            return;
        }

        progressState.reportedProgress = newProgress;

        if (newProgress <= 80) {
            // 80%以内使用模拟的进度
            newProgress = computeProgress(newProgress, 100);
        } else if (progressState.displayedProgress > newProgress) {
            newProgress = progressState.displayedProgress;
        } else {
            progressState.displayedProgress = newProgress;
        }

        if (newProgress < 0) {
            return;
        }

        setProgress(newProgress);
        if (newProgress >= 100) {
            progressState.complete();
            setVisibility(View.GONE);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private class ProgressState {
        /**
         * 最大进度
         */
        private final int maxProgress = 100;

        /** true：进度条已完成 */
        private boolean finished = false;

        private int reportedProgress = 0;

        private int displayedProgress = 0;

        public void reset() {
            finished = false;
            reportedProgress = 0;
            displayedProgress = 0;
        }

        public void complete() {
            finished = true;
            reportedProgress = maxProgress;
            displayedProgress = maxProgress;
        }
    }
}
