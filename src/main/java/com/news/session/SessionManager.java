package com.news.session;

import android.content.Context;

import com.drarivik.browser.env.EnvInfo;
import com.news.demo.CMBridge;
import com.news.news.NewsLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one news session per product and holds what the sessions share: the loaded pages and
 * the host's report bridge.
 */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    private final Map<Short, INewsSession> sessions = new HashMap<Short, INewsSession>();
    private final NewsLoader loader = new NewsLoader();
    private INewsSession current;
    private short productId;
    private INewsBridge bridge;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return EnvInfo.getContext();
    }

    /** The app's distribution channel, sent with every request. */
    public String getChannelId() {
        return EnvInfo.getInstallChannel();
    }

    public short getProductId() {
        return productId;
    }

    NewsLoader getLoader() {
        return loader;
    }

    /**
     * The session of the product, made on first use; it becomes the current session.
     */
    public synchronized INewsSession getSession(short productId, NewsUIAdapter adapter) {
        INewsSession session = sessions.get(productId);
        if (session == null) {
            session = new NewsSession(this, productId, adapter);
            sessions.put(productId, session);
        }
        this.productId = productId;
        current = session;
        return session;
    }

    public synchronized INewsSession getSession() {
        return current;
    }

    /** The host's report bridge, made on first use from the app context. */
    public synchronized INewsBridge getBridge() {
        if (bridge == null && getContext() != null) {
            bridge = new CMBridge(getContext());
        }
        return bridge;
    }
}
