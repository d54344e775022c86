/*
 * Base for GL resources tracked by GLResourceManager: each instance gets a cache key when
 * constructed, register adds it to the manager with a cost, and release removes it.
 */
package com.drarivik.browser.tabswitch.gl_draw.data;

import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRenderable;
import com.drarivik.browser.tabswitch.gl_draw.glutil.GLTextureUtils;

public abstract class GLDataResource extends GLRenderable implements
		GLResourceManager.IGLResource {

	public GLDataResource() {
		cacheKey = GLTextureUtils.createKey(2);
	}

	@Override
	public String getCacheKey() {
		return cacheKey;
	}

	public void register(long cost) {
		GLResourceManager.getInstance().addResource(this, cost);
	}

	public void release() {
		GLResourceManager.getInstance().removeResource(this);
	}

	@Override
	public String getTag() {
		return "";
	}

	private String cacheKey;
}
