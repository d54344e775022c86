package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import android.opengl.GLDebugHelper;
import android.opengl.GLSurfaceView;

import java.io.Writer;

import javax.microedition.khronos.opengles.GL;

/**
 * Wraps the GL interface with GLDebugHelper when debug flags are given; otherwise hands it on.
 */
public class GLContextWrapper implements GLSurfaceView.GLWrapper {
    private final int flags;
    private final Writer log;

    public GLContextWrapper(int flags, Writer log) {
        this.flags = flags;
        this.log = log;
    }

    @Override
    public GL wrap(GL gl) {
        if (flags == 0) {
            return gl;
        }
        return GLDebugHelper.wrap(gl, flags, log);
    }
}
