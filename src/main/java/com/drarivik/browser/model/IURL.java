package com.drarivik.browser.model;

import android.graphics.Bitmap;

/**
 * URL管理接口
 */
public interface IURL {

    /**
     * url check result
     */
    public interface IUrlReceiver {
        /**
         * 执行结果回调
         */
        void onUrlResult(Object origin, int code);

        /**
         * contains tells whether the checked URL was found.
         */
        void onUrlChecked(Object origin, boolean contains);

        /**
         * Success and failure of an update arrive as separate callbacks, each with the caller's
         * origin.
         */
        void onUrlUpdated(Object origin);

        void onUrlFailed(Object origin);

        void onVisitRecorded(Object origin);

        /** updated tells whether the favicon was stored. */
        void onIconUpdated(Object origin, boolean updated);

        void onTitleUpdated(Object origin);

        void onVisitCount(Object origin, int count);
    }

    /**
     * 更新URL
     *
     * @param title
     * @param url
     * @param receiver
     * @param origin
     */
    void updateUrl(String title, String url, IUrlReceiver receiver, Object origin);


    /**
     * 更新URL
     *
     * @param title
     * @param url
     * @param icon
     * @param receiver
     * @param origin
     */
    void updateUrlWithIcon(String title, String url, Bitmap icon, IUrlReceiver receiver, Object origin);

}
