package com.drarivik.browser.tabswitch.gl_draw.glutil;

import android.opengl.GLES20;

/**
 * Framebuffers for OpenGL ES 2 contexts, laid out as in GLTextureUtils.
 */
public class GLTextureUtilsEs2 {

    public static boolean isFramebuffer(int id) {
        return id != 0 && GLES20.glIsFramebuffer(id);
    }

    public static int[] createFramebuffer(int[] size, int textureId) {
        int[] ids = new int[2];
        int[] tmp = new int[1];
        GLES20.glGenFramebuffers(1, tmp, 0);
        ids[0] = tmp[0];
        GLES20.glGenRenderbuffers(1, tmp, 0);
        ids[1] = tmp[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, ids[0]);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, ids[1]);
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16,
                GLTextureUtils.nextPowerOfTwo(size[0]), GLTextureUtils.nextPowerOfTwo(size[1]));
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, ids[1]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            deleteFramebuffers(ids);
        }
        return ids;
    }

    public static boolean deleteFramebuffers(int[] ids) {
        if (ids == null || (ids[0] == 0 && ids[1] == 0)) {
            return false;
        }
        if (ids[0] != 0) {
            GLES20.glDeleteFramebuffers(1, ids, 0);
        }
        if (ids[1] != 0) {
            GLES20.glDeleteRenderbuffers(1, ids, 1);
        }
        ids[0] = ids[1] = 0;
        return true;
    }
}
