package com.drarivik.browser.tabswitch.gl_draw.glutil;

import android.graphics.Color;

import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11ExtensionPack;

/**
 * Framebuffers for OpenGL ES 1 contexts (OES extension), resource keys and colour mixing.
 */
public class GLTextureUtils {
    private static final AtomicInteger keyCounter = new AtomicInteger();

    /** A key unique in this process, starting with the kind of resource. */
    public static String createKey(int kind) {
        return kind + "-" + keyCounter.incrementAndGet();
    }

    /** Mixes from into to by ratio (0 gives from, 1 gives to), channel by channel with alpha. */
    public static int mixColor(int from, int to, float ratio) {
        ratio = Math.max(0, Math.min(1, ratio));
        return Color.argb(
                Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * ratio),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * ratio),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * ratio),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio));
    }

    public static boolean isFramebuffer(GL10 gl, int id) {
        return id != 0 && ((GL11ExtensionPack) gl).glIsFramebufferOES(id);
    }

    /**
     * Returns {framebuffer, depth renderbuffer} with the texture attached as colour, or zeros when
     * the framebuffer is incomplete.
     */
    public static int[] createFramebuffer(GL10 gl, int[] size, int textureId) {
        GL11ExtensionPack ext = (GL11ExtensionPack) gl;
        int[] ids = new int[2];
        int[] tmp = new int[1];
        ext.glGenFramebuffersOES(1, tmp, 0);
        ids[0] = tmp[0];
        ext.glGenRenderbuffersOES(1, tmp, 0);
        ids[1] = tmp[0];
        ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, ids[0]);
        ext.glBindRenderbufferOES(GL11ExtensionPack.GL_RENDERBUFFER_OES, ids[1]);
        ext.glRenderbufferStorageOES(GL11ExtensionPack.GL_RENDERBUFFER_OES,
                GL11ExtensionPack.GL_DEPTH_COMPONENT16, nextPowerOfTwo(size[0]), nextPowerOfTwo(size[1]));
        ext.glFramebufferRenderbufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
                GL11ExtensionPack.GL_DEPTH_ATTACHMENT_OES, GL11ExtensionPack.GL_RENDERBUFFER_OES, ids[1]);
        ext.glFramebufferTexture2DOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES,
                GL11ExtensionPack.GL_COLOR_ATTACHMENT0_OES, GL10.GL_TEXTURE_2D, textureId, 0);
        int status = ext.glCheckFramebufferStatusOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES);
        ext.glBindFramebufferOES(GL11ExtensionPack.GL_FRAMEBUFFER_OES, 0);
        if (status != GL11ExtensionPack.GL_FRAMEBUFFER_COMPLETE_OES) {
            deleteFramebuffers(gl, ids);
        }
        return ids;
    }

    /** Deletes {framebuffer, renderbuffer}; false when there was nothing to delete. */
    public static boolean deleteFramebuffers(GL10 gl, int[] ids) {
        if (ids == null || (ids[0] == 0 && ids[1] == 0)) {
            return false;
        }
        GL11ExtensionPack ext = (GL11ExtensionPack) gl;
        if (ids[0] != 0) {
            ext.glDeleteFramebuffersOES(1, ids, 0);
        }
        if (ids[1] != 0) {
            ext.glDeleteRenderbuffersOES(1, ids, 1);
        }
        ids[0] = ids[1] = 0;
        return true;
    }

    static int nextPowerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }
}
