/*
 * Fetches a configuration and then a thumbnail image for one home shortcut, and writes both into
 * the quick-access store. requestUpdate passes the grid id and URL to the grid manager with this
 * handler as listener, and results return through onGridResult by update type. A parsed
 * configuration is applied to the shortcut on the UI thread and then chains a shortcut request for
 * config.url. A failed bitmap decode with a known URL schedules another requestUpdate after a
 * growing delay, limited by a retry counter shared by every handler.
 */
package com.drarivik.browser.model.impl.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.provider.quick_access.QuickAccessProvider;
import com.drarivik.browser.home.data.HomeShortcut;
import com.drarivik.browser.utils.RequestResult;
import com.drarivik.browser.utils.StringUtils;

import org.chromium.base.ThreadUtils;

public class GridUpdateHandler implements UpdateGridManager.UpdateGridListener {

    private UpdateGridManager gridManager = null;

    /**
     * Minutes to wait before each retry. The index stops at the last entry, so every retry after
     * the seventh waits 64 minutes.
     */
    private int[] retryDelays = new int[]{1, 2, 4, 8, 16, 32, 64};
    private int retryIndex = 0;
    private boolean addMode;
    /**
     * This field is static, so the budget is shared by all handlers. It is pre-decremented and
     * tested only after the other retry conditions pass, so at most 19 retries are scheduled in
     * total (values 19 down to 1).
     */
    private static int remainingRetries = 20;
    private HomeShortcut site;

    public GridUpdateHandler(HomeShortcut site){
        gridManager = new UpdateGridManager();
        this.site = site;
        this.addMode = true;
    }

    /**
     * 触发一个图标下载过程
     *
     * @param gridId 千格ID
     */
    public void requestUpdate(int gridId, String url) {
        // The listener is set before starting, including on retries, so each result reaches this
        // handler.
        gridManager.setListener(this);
        gridManager.startUpdate(gridId, url);
    }

    @Override
    public void onGridResult(final int gridId, final RequestResult result, UpdateGridManager.UpdateType updateType) {

        switch (updateType) {
            case INFORMATION:
                // 图标信息更新完成，开始更新图标
                if (result.isSuccess()) {
                    // A null config stops the chain: nothing is written and no thumbnail is
                    // requested.
                    final UpdateGridManager.GridConfig config = gridManager.parseGridConfig((String) result.getData());
                    if (config != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            public void run() {
                                // An existing title is kept; only a null or empty title takes the
                                // configured name.
                                if (StringUtils.isNullOrEmpty(site.title)){
                                    site.title = config.name;
                                }
                                site.bgColor = config.bgColor;
                                site.category = config.url;
                                site.type = "site";
                                DataManager.getInstance().getQuickAccessProvider().updateItem(site.url,site,null);
                            }
                        });
                        // This runs on the callback thread right after the UI task is posted, so
                        // the thumbnail request can start before the UI-thread write has finished.
                        gridManager.updateShortcut(gridId, config.url);
                    }
                }
                break;
            case SHORTCUT:
                // The data is read here so the runnable captures it; null data simply leaves the
                // bitmap null.
                final byte[] bytes = (byte[]) result.getData();
                ThreadUtils.runOnUiThread(new Runnable() {
                    public void run() {
                        Bitmap thumb = null;
                        // If decoding runs out of memory, the error is swallowed and thumb stays
                        // null, so the case is treated like a failed download and may be retried.
                        try {
                            if (bytes != null) thumb = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        } catch (OutOfMemoryError e) {
                        }
                        QuickAccessProvider provider = DataManager.getInstance().getQuickAccessProvider();
                        // Bitmaps of one byte or less are rejected as degenerate, and nothing is
                        // stored for them.
                        if (thumb != null && result.isSuccess() && thumb.getByteCount() > 1) {
                            if (addMode) {
                                provider.updateImage(site.url, thumb, null);
                            } else {
                                provider.updateImageQuietly(site.url, thumb, null);
                            }
                        }

                        // Retry with growing delays while the shared retry budget lasts
                        if (thumb == null && result.getUrl() != null && !result.getUrl().isEmpty() && --remainingRetries > 0) {
                            // The retry calls requestUpdate again with the URL carried by the
                            // result. Example: the first delay is 1 * 1000 * 60 = 60000 ms, the
                            // next is 2 minutes, and so on up to 64 minutes.
                            ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    requestUpdate(gridId, result.getUrl());
                                }
                            }, retryDelays[retryIndex] * 1000 * 60);
                            // The index advances until it reaches the last position (6), then
                            // stays there.
                            if (retryDelays.length != retryIndex + 1) {
                                retryIndex++;
                            }
                        }
                    }
                });
                break;
        }
    }
}
