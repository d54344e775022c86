package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import android.opengl.GLDebugHelper;
import android.util.Log;

import java.io.Writer;

/**
 * What the GL tab switcher may rely on in this process. Debugging is switched on with
 * "adb shell setprop log.tag.GLTabSwitch DEBUG"; memory-poor devices drop textures of hidden
 * views and rebuild them from their bitmaps.
 */
public class GLCapabilities {
    private static final String TAG = "GLTabSwitch";
    private static final long LOW_MEMORY_LIMIT = 64L * 1024 * 1024;
    private static GLCapabilities instance;

    private final boolean lowMemory = Runtime.getRuntime().maxMemory() < LOW_MEMORY_LIMIT;

    public static synchronized GLCapabilities getInstance() {
        if (instance == null) {
            instance = new GLCapabilities();
        }
        return instance;
    }

    public boolean isDebugEnabled() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    /** The scene is drawn by GLProgramRenderer, which needs an OpenGL ES 2 context. */
    public boolean useGles2() {
        return GLConfig.getInstance().useGles20();
    }

    public boolean isGLES20() {
        return GLConfig.getInstance().useGles20();
    }

    public boolean shouldReleaseOnHide() {
        return lowMemory;
    }

    /**
     * With memory to spare, released textures keep their bitmaps and can be uploaded again; on a
     * memory-poor device every released texture lets its bitmap go.
     */
    public boolean canReloadTextures() {
        return !lowMemory;
    }

    public int getWrapperFlags() {
        return isDebugEnabled() ? GLDebugHelper.CONFIG_CHECK_GL_ERROR | GLDebugHelper.CONFIG_CHECK_THREAD : 0;
    }

    public Writer getWrapperOptions() {
        if (!isDebugEnabled()) {
            return null;
        }
        return new Writer() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public void write(char[] buf, int offset, int count) {
                for (int i = offset; i < offset + count; i++) {
                    if (buf[i] == '\n') {
                        flush();
                    } else {
                        line.append(buf[i]);
                    }
                }
            }

            @Override
            public void flush() {
                if (line.length() > 0) {
                    Log.d(TAG, line.toString());
                    line.setLength(0);
                }
            }

            @Override
            public void close() {
                flush();
            }
        };
    }
}
