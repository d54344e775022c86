package com.cmcm.push;

import com.cmcm.push.pushapi.PushConfig;

/**
 * Turns what a push channel delivered into a push message, or null when it holds none.
 */
public abstract class MessageParser {

    public abstract PushConfig parse(Object object);
}
