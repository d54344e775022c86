package com.news.session;

import android.content.Context;

import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.util.log.Logger;
import com.news.base.http.HttpManager;
import com.news.base.http.HttpMsg;
import com.news.news.KLoadListener;
import com.news.news.NewsChannel;
import com.news.news.NewsItem;
import com.news.news.NewsListResult;
import com.news.news.NewsLoader;
import com.news.news.RefreshTypes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The news session of one product: channels, pages through the shared NewsLoader, and the
 * user's read, saved and blocked state for this run of the app.
 */
class NewsSession extends INewsSession {
    private final SessionManager manager;
    private final short productId;
    private final NewsUIAdapter adapter;
    private final NewsLoader loader;
    private final SessionSettings settings = new SessionSettings();

    private final Set<String> followed = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, NewsChannel> subscribed = Collections.synchronizedMap(new LinkedHashMap<String, NewsChannel>());
    private final List<NewsChannel> channels = Collections.synchronizedList(new ArrayList<NewsChannel>());
    private final Set<String> readIds = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> viewedIds = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> blockedSources = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, NewsItem> saved = Collections.synchronizedMap(new LinkedHashMap<String, NewsItem>());
    private volatile NewsChannel currentChannel;
    private volatile String city;

    NewsSession(SessionManager manager, short productId, NewsUIAdapter adapter) {
        this.manager = manager;
        this.productId = productId;
        this.adapter = adapter;
        this.loader = manager.getLoader();
    }

    /**
     * Asks the server for the channel list ("channels" under the news address, {"data": [{id,
     * name}]}).
     */
    @Override
    public void loadChannels(Context context, final KLoadListener<List<NewsChannel>> kLoadListener) {
        HttpMsg msg = new HttpMsg();
        msg.setUrl(NewsLoader.channelsUrl());
        msg.setListener(new HttpMsg.ListenerAdapter() {
            @Override
            public void onTextResponse(int code, java.util.HashMap<String, String> headers, int length,
                                       String contents) {
                try {
                    JSONArray data = new JSONObject(contents).optJSONArray("data");
                    List<NewsChannel> list = new ArrayList<NewsChannel>();
                    for (int i = 0; data != null && i < data.length(); i++) {
                        list.add(NewsChannel.fromJson(data.getJSONObject(i)));
                    }
                    channels.clear();
                    channels.addAll(list);
                    kLoadListener.onSucc(list);
                } catch (JSONException e) {
                    kLoadListener.onFail(e);
                }
            }

            @Override
            public void onError(com.news.base.http.HttpError error) {
                kLoadListener.onFail(error);
            }

            @Override
            public void onFinish() {
                Logger.debug("NewsSession", "channels request done");
            }
        });
        HttpManager.getInstance().send(msg);
    }

    @Override
    public void followChannel(String key) {
        followed.add(key);
    }

    @Override
    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public void subscribeChannel(NewsChannel channel) {
        subscribed.put(String.valueOf(channel.getId()), channel);
        currentChannel = channel;
    }

    @Override
    public boolean isChannelSubscribed(String key) {
        return subscribed.containsKey(key);
    }

    @Override
    public NewsChannel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Hands over the items already loaded for the channel; true when the read was started.
     */
    @Override
    public boolean prefetchNews(long channelId, KLoadListener<NewsListResult> kLoadListener) {
        kLoadListener.onSucc(loader.getCached(channelId));
        return true;
    }

    @Override
    public void requestNewsPage(long channelId, RefreshTypes.RefreshType refreshType,
                                KLoadListener<NewsListResult> kLoadListener) {
        loader.load(channelId, 0, refreshType, kLoadListener);
    }

    @Override
    public void requestNewsList(long channelId, int count, RefreshTypes.RefreshType refreshType,
                                KLoadListener<NewsListResult> kLoadListener) {
        loader.load(channelId, count, refreshType, kLoadListener);
    }

    @Override
    public void openNewsDetail(Context context, NewsItem item) {
        recordNewsView(item.getId());
        if (adapter != null) {
            adapter.startNewsDetailPage(context, item, productId);
        }
    }

    @Override
    public void removeNews(String newsId) {
        loader.remove(newsId);
    }

    @Override
    public void removeFavorite(NewsItem newsItem) {
        if (newsItem != null) {
            saved.remove(newsItem.getId());
        }
    }

    @Override
    public void saveNews(NewsItem newsItem) {
        if (newsItem != null) {
            saved.put(newsItem.getId(), newsItem);
        }
    }

    @Override
    public void recordNewsView(String newsId) {
        viewedIds.add(newsId);
    }

    @Override
    public void reportNewsEvent(NewsItem newsItem, String action, String source, String myChannelName) {
        INewsBridge bridge = manager.getBridge();
        if (bridge != null && newsItem != null) {
            bridge.reportNewsShow((byte) 0, newsItem.getId(), (byte) 0, (byte) 0, productId, action);
        }
    }

    @Override
    public void blockSource(String sourceName) {
        blockedSources.add(sourceName);
    }

    @Override
    public boolean isSourceBlocked(String sourceName) {
        return blockedSources.contains(sourceName);
    }

    @Override
    public void markNewsRead(NewsItem news) {
        news.setRead(true);
        readIds.add(news.getId());
    }

    @Override
    public boolean isNewsRead(String refer) {
        return readIds.contains(refer);
    }

    @Override
    public boolean hasChannel(String key) {
        synchronized (channels) {
            for (NewsChannel channel : channels) {
                if (String.valueOf(channel.getId()).equals(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isFollowed(String key) {
        return followed.contains(key);
    }

    @Override
    public short getProductId() {
        return productId;
    }

    @Override
    public SessionSettings getSettings() {
        return settings;
    }

    /** The browser has no news account; a session is never logged in. */
    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public boolean isNightMode() {
        return SettingsModel.getInstance().isNightMode();
    }
}
