package com.telbenex.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.data_manage.provider.quick_access.HomeNavAppPromotionUtil;
import com.drarivik.browser.scheduling.ThreadManager;

public class CloudCfgUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored.
        if ("com.cmplay.activesdk.cloud_cfg.update".equals(intent.getAction())) {
            // The promotion check runs on the data thread. The two schedule calls below run at once and
            // do not wait for it.
            ThreadManager.post(ThreadManager.THREAD_DATA, new Runnable() {
                @Override
                public void run() {
                    HomeNavAppPromotionUtil.getInstance().checkAndInsertPromotion();
                }
            });
            BrowserConfig.scheduleSpeedDialUpdate();
            BrowserConfig.scheduleRecommendUpdate();
        }
    }

}
