/*
 * Redirects drawing into a screen-sized offscreen framebuffer backed by a texture, then draws that
 * texture onto the default framebuffer with a given alpha. Calls to beginRender and endRender must
 * be matched pairs: a depth counter lets only the outermost pair bind and unbind the framebuffer,
 * and an alpha of zero makes that pair skip all work. The framebuffer and texture are rebuilt
 * whenever the screen size changes or either becomes invalid. Every GL step picks either the GLES
 * 1.x extension calls or the GLES 2.0 calls based on GLConfig. A single instance is created lazily
 * and shared.
 */
package com.drarivik.browser.tabswitch.gl_draw.data;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.drarivik.browser.tabswitch.gl_draw.framebuffer.GLFrameBufferHelper;
import com.drarivik.browser.tabswitch.gl_draw.framebuffer.GLFrameBufferHelperCore;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLConfig;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLDrawState;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLMatrixManager;
import com.drarivik.browser.tabswitch.gl_draw.gl_base.GLRender;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLLayer;
import com.drarivik.browser.tabswitch.gl_draw.glview.GLView;
import com.drarivik.logging.DebugLog;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

public class TabSwitchRenderer extends GLCachedResource {
    private static TabSwitchRenderer instance = null;
    /**
     * Layer that holds the offscreen texture; restoreViewport draws it to the screen.
     */
    private GLLayer renderer = new GLLayer();
    /**
     * Index 0 is the framebuffer that gets bound and validated; zero means none, and release
     * zeroes both entries.
     */
    private int[] framebufferIds = new int[2];
    /**
     * Size the framebuffer was last built for, compared with the current screen size.
     */
    private RectF bounds = new RectF();

    /**
     * Count of unmatched beginRender calls; only the changes between 0 and 1 do any work.
     */
    private int nestingDepth = 0;
    /**
     * Set only by the outermost beginRender; endRender reads it to know whether setup was skipped.
     */
    private float alpha = 0;

    private TabSwitchRenderer() {
    }

    public static TabSwitchRenderer getInstance() {
        if (instance == null) {
            instance = new TabSwitchRenderer();
        }
        return instance;
    }

    private boolean isFramebufferReady(GL10 gl) {
        if (!GLConfig.getInstance().useGles20()) {
            return GLFrameBufferHelper.isValid(gl, framebufferIds[0]);
        } else {
            return GLFrameBufferHelperCore.isValid(framebufferIds[0]);
        }
    }

    private void updateFramebuffer(GL10 gl) {
        // Rebuild on a size change, a missing texture, or an invalid framebuffer; rotating from
        // 1080x1920 to 1920x1080 changes the width, for example.
        if (bounds.width() != GLView.screenWidth || bounds.height() != GLView.screenHeight
                || renderer.getTexture() == null || !isFramebufferReady(gl)) {
            long startTime = System.nanoTime();

            bounds.set(0, 0, GLView.screenWidth, GLView.screenHeight);
            // The old framebuffer must be released and the layer reset before a new one is
            // allocated.
            refresh();

            BitmapTexture texture = renderer.getTexture();
            if (texture == null) {
                texture = new BitmapTexture();
            }

            // If allocation fails, no framebuffer is created or registered.
            if (texture.allocate((int) bounds.width(), (int) bounds.height())) {
                renderer.setTexture(texture, true);

                texture = renderer.getTexture();
                renderer.setBounds(new RectF(0, 0, GLView.screenWidth, GLView.screenHeight));
                if (!GLConfig.getInstance().useGles20()) {
                    framebufferIds = GLFrameBufferHelper.create(gl, texture.getSize(), texture.getTextureId(gl));
                } else {
                    framebufferIds = GLFrameBufferHelperCore.create(texture.getSize(),
                            texture.getTextureId(gl));
                }
                // The build time, in nanoseconds, is passed to the resource manager as the delay.
                registerWithDelay(System.nanoTime() - startTime);
            }
        }
    }

    private void drawFramebuffer(GL10 gl) {
        GLMatrixManager matrixManager = GLMatrixManager.getInstance();
        // Matched by popState in restoreViewport.
        matrixManager.pushState(gl, true);

        int[] framebufferSize = renderer.getTexture().getSize();
        // Centres the screen inside a possibly larger texture; a 2048x2048 texture on a 1080x1920
        // screen gives offsets 484 and 64.
        float framebufferOffsetX = (framebufferSize[0] - GLView.screenWidth) / 2.0F;
        float framebufferOffsetY = (framebufferSize[1] - GLView.screenHeight) / 2.0F;
        GLDrawState.getInstance().setOffscreen(gl, true, framebufferOffsetX, framebufferOffsetY, framebufferSize[0], framebufferSize[1]);
        matrixManager.setViewport(gl, (int) framebufferOffsetX, (int) framebufferOffsetY, GLView.screenWidth, GLView.screenHeight);

        matrixManager.setMatrixMode(gl, false);
        matrixManager.loadIdentity(gl);
        // Maps screen pixels 1:1 with y starting at 0, then the mode switches back for the drawing
        // that follows.
        matrixManager.ortho(gl, 0, GLView.screenWidth, 0, GLView.screenHeight, 1, -1);

        matrixManager.setMatrixMode(gl, true);
    }

    private void restoreViewport(GL10 gl) {
        GLMatrixManager matrixManager = GLMatrixManager.getInstance();
        matrixManager.setViewport(gl, 0, 0, GLView.screenWidth, GLView.screenHeight);
        GLDrawState.getInstance().setOffscreen(gl, false, 0, 0, GLView.screenWidth, GLView.screenHeight);

        matrixManager.popState(gl, true);
        // The layer is drawn after the default framebuffer is bound, using the alpha set in
        // beginRender.
        renderer.draw(gl);
    }

    public void endRender(GL10 gl) {
        nestingDepth--;
        // An endRender without a matching beginRender.
        if (nestingDepth < 0)
            throw new RuntimeException();

        // Inner pairs and zero-alpha pairs did no setup, so there is nothing to undo.
        if (nestingDepth > 0 || alpha == 0)
            return;

        lock();
        if (!GLConfig.getInstance().useGles20()) {
            ((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        restoreViewport(gl);
        unlock();
    }

    // Only the outermost begin/end pair redirects drawing into the framebuffer.
    public void beginRender(GL10 gl, float alpha) {
        nestingDepth++;
        if (nestingDepth != 1)
            return;

        // Kept so the matching endRender knows whether to skip its work.
        this.alpha = alpha;
        if (alpha == 0)
            return;

        lock();
        // The framebuffer must exist and its texture must be loaded before drawing is redirected
        // into it.
        updateFramebuffer(gl);
        renderer.getTexture().load(gl);
        drawFramebuffer(gl);

        renderer.setAlpha(alpha);
        if (!GLConfig.getInstance().useGles20()) {
            ((GL11ExtensionPack) gl).glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, framebufferIds[0]);
            // Clears the previous frame's content from the texture.
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        }
        unlock();
    }

    public void refresh() {
        lock();
        release();
        renderer.reset();
        unlock();
    }

    @Override
    public void release() {
        try {
            if (!GLConfig.getInstance().useGles20()) {
                // On the GLES 1.x path, deletion needs a current GL; ids are cleared and
                // unregistered if deletion succeeded or an id was still set.
                if ((GLRender.getGL() != null && GLFrameBufferHelper.delete(GLRender.getGL(),
                        framebufferIds)) || framebufferIds[0] != 0) {
                    unregister();
                    framebufferIds[0] = framebufferIds[1] = 0;
                }
            } else {
                if (GLFrameBufferHelperCore.delete(framebufferIds)
                        || framebufferIds[0] != 0) {
                    unregister();
                    framebufferIds[0] = framebufferIds[1] = 0;
                }
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so refresh still resets the layer.
            DebugLog.debug("unload", e.toString());
        }
    }
}
