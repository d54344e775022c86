package com.cmcm.push.pushapi;

/**
 * Callback that receives push configurations.
 */
public interface IPushHandle {
    /**
     * Implemented by callers and passed to IPushService.registerHandle along with an id.
     */
    public abstract void setConfig(PushConfig cfg);

    public abstract String getId();
}
