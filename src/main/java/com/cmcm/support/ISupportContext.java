package com.cmcm.support;

import android.content.Context;

/**
 * Context supplied by a project to the support framework.
 */
public interface ISupportContext {
    /**
     * Implemented by a project to supply its context and settings to the support framework.
     */
    String start();

    Context onStart();

    Boolean isDebug();

    KSupportEnv.Environment getEnvironment();

}
