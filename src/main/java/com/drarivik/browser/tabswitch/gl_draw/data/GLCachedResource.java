/*
 * An abstract GL node that a resource manager tracks by a per-instance cache key; subclasses
 * register with a delay value and unregister through the shared manager instance.
 */
package com.drarivik.browser.tabswitch.gl_draw.data;

import com.drarivik.browser.tabswitch.gl_draw.framebuffer.GLFrameBufferHelper;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLBaseNode;

public abstract class GLCachedResource extends GLBaseNode implements GLResourceManager.IGLResource {

    /**
     * Computed once per instance when it is constructed and never reassigned afterwards.
     */
    private String cacheKey = GLFrameBufferHelper.createKey(2);

    @Override
    public String getDebugTag() {
        return "";
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    public void unregister() {
        GLResourceManager.getInstance().unregister(this);
    }

    public void registerWithDelay(long delay) {
        GLResourceManager.getInstance().register(this, delay);
    }
}
