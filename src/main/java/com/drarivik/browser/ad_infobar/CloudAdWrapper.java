/*
 * Sets up the cloud configuration SDK once per process, then asks it in the background to fetch
 * fresh config. The first initialize call with a non-null context gives the SDK a channel and a
 * callback with app details, runs the loader, marks init finished and queues a sync. Later calls
 * are skipped while the SDK reports itself initialized. pullConfig and refresh post a loader pull
 * to the same ThreadManager queue, 2, that the first sync uses. The click handlers do nothing.
 */
package com.drarivik.browser.ad_infobar;

import android.content.Context;

import com.cmcm.support.base.StringUtil;
import com.drarivik.browser.env.AppEnv;
import com.drarivik.browser.env.ChannelPrefs;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.logging.DebugLog;
import com.drarivik.cloudconfig.callback.InnerCallBack;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigLoader;
import com.drarivik.cloudconfig.deepcloudconfig.CloudConfigManager;

class CloudAdWrapper implements IAdWrapper {
    private Context context;

    public CloudAdWrapper() {
    }

    @Override
    public void onCloseClicked() {
    }

    @Override
    public void onContentClicked() {
    }

    @Override
    public void onActionClicked() {
    }

    /**
     * Only forwards to initialize, so both entry points share the same once-only guard.
     */
    @Override
    public void init(final Context context) {
        initialize(context);
    }

    public void initialize(final Context context) {
        if (context == null) {
            return;
        }
        this.context = context;

        // The SDK's own initialized flag is the guard, so a second wrapper or a second call leaves
        // the first channel and callback in place.
        if (!com.drarivik.cloudconfig.base.CloudConfigSdk.isInitialized()) {
            String channel = ChannelPrefs.getChannelId(context);
            // An unset or empty stored channel is sent to the SDK and the callback as "10000".
            if (StringUtil.isEmpty(channel)) {
                channel = "10000";
            }

            com.drarivik.cloudconfig.base.CloudConfigSdk.init(context);
            com.drarivik.cloudconfig.base.CloudConfigSdk.setChannel(channel, "cmb");
            final String appChannel = channel;

            // Country, language and user id are reported as empty strings. The package name comes
            // from the context given to this first call, which the callback keeps.
            InnerCallBack cb = new InnerCallBack() {
                @Override
                public String getCountry() {
                    return "";
                }

                @Override
                public String getLanguage() {
                    return "";
                }

                @Override
                public String getPackageName() {
                    return context.getPackageName();
                }

                @Override
                public String getChannel() {
                    return appChannel;
                }

                @Override
                public String getAppVersion() {
                    return AppEnv.getAppVersion();
                }

                @Override
                public String getUserId() {
                    return "";
                }

            };
            com.drarivik.cloudconfig.callback.CallBackManager.setInnerCallBack(cb);

            // A failing loader init is only logged, and onInitFinished still runs after it, so the
            // SDK is marked finished even when no config was loaded.
            try {
                CloudConfigLoader.getInstance().init();
            } catch (Exception e) {
                DebugLog.log("AdMagicCube", e.toString());
            }
            com.drarivik.cloudconfig.base.CloudConfigSdk.onInitFinished();

            ThreadManager.post(2, new Runnable() {
                @Override
                public void run() {
                    CloudConfigManager.getInstance().syncConfig();
                }
            });

        }


    }

    @Override
    public void pullConfig() {
        refresh();
    }

    public void refresh() {
        ThreadManager.post(2, new Runnable() {
            @Override
            public void run() {
                try {
                    CloudConfigLoader.getInstance().pullConfig();
                } catch (Exception e) {
                    DebugLog.log("AdMagicCube pull cloud config", e.toString());
                }
            }
        });
    }
}
