package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import javax.microedition.khronos.opengles.GL10;

/**
 * The version of the GL context the scene was created on. Until a context has been seen, the
 * ES 2 context that GLUIView asks for is assumed.
 */
public class GLConfig {
    private static GLConfig instance;
    private volatile boolean gles20 = true;

    public static synchronized GLConfig getInstance() {
        if (instance == null) {
            instance = new GLConfig();
        }
        return instance;
    }

    public void initialize(GL10 gl) {
        String version = gl.glGetString(GL10.GL_VERSION);
        if (version != null) {
            // For example "OpenGL ES 3.2 ..." or "OpenGL ES-CM 1.1".
            gles20 = !version.contains("ES-CM") && !version.contains("ES-CL");
        }
    }

    public boolean useGles20() {
        return gles20;
    }
}
