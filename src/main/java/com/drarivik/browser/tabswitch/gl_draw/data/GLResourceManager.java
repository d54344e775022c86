package com.drarivik.browser.tabswitch.gl_draw.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Keeps the GL objects that outlive a single frame (framebuffers and their textures), with the
 * time each took to build, so they can all be unloaded when the GL scene goes away.
 */
public class GLResourceManager {

    public interface IGLResource {
        String getCacheKey();

        String getTag();

        /** Frees the GL objects; the resource builds them again when next used. */
        void unload();
    }

    private static GLResourceManager instance;

    private final LinkedHashMap<String, IGLResource> resources = new LinkedHashMap<String, IGLResource>();
    private final LinkedHashMap<String, Long> costs = new LinkedHashMap<String, Long>();

    public static synchronized GLResourceManager getInstance() {
        if (instance == null) {
            instance = new GLResourceManager();
        }
        return instance;
    }

    public synchronized void addResource(IGLResource resource, long cost) {
        resources.put(resource.getCacheKey(), resource);
        costs.put(resource.getCacheKey(), cost);
    }

    public synchronized void removeResource(IGLResource resource) {
        resources.remove(resource.getCacheKey());
        costs.remove(resource.getCacheKey());
    }

    /** Unloads every resource; each removes itself as it unloads. */
    public void clear() {
        ArrayList<IGLResource> snapshot;
        synchronized (this) {
            snapshot = new ArrayList<IGLResource>(resources.values());
        }
        for (IGLResource resource : snapshot) {
            resource.unload();
        }
        synchronized (this) {
            resources.clear();
            costs.clear();
        }
    }
}
