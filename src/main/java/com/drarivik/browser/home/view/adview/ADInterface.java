/*
 * Groups three callback interfaces for the ad views. JuheAdView implements the visibility check
 * and forwards it, passing itself, to the visible-number listener, which ADViewContainer
 * implements to reveal the ad.
 */
package com.drarivik.browser.home.view.adview;

import android.view.ViewGroup;

public class ADInterface {
    
    /**
     * 广告View可见状态变化的通知
     */
    public interface IADViewVisibleNumChangedNotify {

        /**
         * 广告View可见状态变化时调用
         *
         * @param view       发生变化的广告View
         * @param bAdVisible 是否可见
         */
        public void OnVisibleNumChanged(ViewGroup view, boolean bAdVisible);
    }

    /**
     * FirstVisible   首次判断View可见时调用
     */
    public interface IADScrollModule {
        public void StartAllRequest(int delayMS);

        public void cancelAllRequest();

        public void FirstVisible();
    }
    
    
    /**
     * JuheAdView implements this and calls it with true from fillData; nothing is forwarded while
     * no listener has been set.
     */
    public interface IADViewVisibleChangedNotify {

        /**
         * 检查当前的广告View 是否可见
         *
         * @param bVisible 当前是否可见
         */
        public void checkADVisibleNumChanged(boolean bVisible);
    }
}
