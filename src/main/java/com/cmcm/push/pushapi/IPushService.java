/*
 * Declares the push service contract: start it with parameters, register handles by id, delete
 * stored messages, save common actions, build cache paths and switch it on or off.
 */
package com.cmcm.push.pushapi;

import android.content.Context;

public interface IPushService {

    void init(Context cxt, PushInitParams params);

    void registerHandle(Context cxt, IPushHandle handle, int id);

    int deleteMessage(Context context, int messageId);

    boolean saveCommonAction(Context context, int action, String version);

    String buildPath(Context context, String handleId, int notifyId);

    void setEnabled(boolean enabled);

    boolean isEnabled();
}
