package com.cmcm.push.pushapi;

import android.text.TextUtils;

import com.cmcm.push.PushInfoHolder;

/**
 * What the push module starts with: the app id, the sender token used to register for messages,
 * the channel, and the server that registrations and message actions are reported to.
 */
public class PushInitParams {
    private final String appId;
    private final String token;
    private final String channel;
    private final String serverUrl;

    public PushInitParams(String appId, String token, String channel, String serverUrl) {
        this.appId = appId;
        this.token = token;
        this.channel = channel;
        this.serverUrl = serverUrl;
    }

    public String getAppId() {
        return appId;
    }

    public String getToken() {
        return token;
    }

    public String getChannel() {
        return channel;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Usable only with an app id, a token and a server.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(serverUrl);
    }

    /**
     * True when any value differs from the push info held now (or none is held).
     */
    public boolean isChanged() {
        PushInfoHolder holder = PushInfoHolder.getInstance();
        return !TextUtils.equals(appId, holder.getAppId())
                || !TextUtils.equals(token, holder.getToken())
                || !TextUtils.equals(channel, holder.getChannel())
                || !TextUtils.equals(serverUrl, holder.getServerUrl());
    }
}
