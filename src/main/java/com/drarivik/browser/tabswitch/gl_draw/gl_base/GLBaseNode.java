package com.drarivik.browser.tabswitch.gl_draw.gl_base;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base of the GL scene objects. lockThread/unlockThread guard the shared scene state between the
 * UI thread and the GL thread; the thread check runs only when GL debugging is on.
 */
public abstract class GLBaseNode extends GLThreadGuard {
    private static final ReentrantLock sceneLock = new ReentrantLock();

    @Override
    public boolean needsThreadCheck() {
        return GLCapabilities.getInstance().isDebugEnabled();
    }

    public void lockThread() {
        checkThread();
        sceneLock.lock();
    }

    public void unlockThread() {
        sceneLock.unlock();
    }
}
