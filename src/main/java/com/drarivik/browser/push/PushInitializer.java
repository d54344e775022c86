package com.drarivik.browser.push;

import android.content.Context;

import com.cmcm.push.PushManager;
import com.cmcm.push.pushapi.IPushService;
import com.cmcm.push.pushapi.PushInitParams;
import com.drarivik.browser.env.ChannelPrefs;
import com.telbenex.cc.R;

/**
 * Starts the push module with this app's id, sender token, channel and server, and registers
 * the handler that turns its messages into notifications.
 */
public class PushInitializer {
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext();
        PushInitParams params = new PushInitParams(app.getPackageName(),
                app.getString(R.string.push_sender_id), ChannelPrefs.getChannelId(app),
                app.getString(R.string.push_server_url));
        IPushService service = PushManager.getInstance().getPushService();
        service.registerHandle(app, new PushTaskHandler(app), PushTaskHandler.HANDLE_ID);
        service.init(app, params);
    }
}
