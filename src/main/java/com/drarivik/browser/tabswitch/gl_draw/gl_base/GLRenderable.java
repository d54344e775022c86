package com.drarivik.browser.tabswitch.gl_draw.gl_base;

/**
 * Base of the scene objects that own GL data (quads, nine-patch frames, framebuffers).
 */
public abstract class GLRenderable extends GLBaseNode {
}
