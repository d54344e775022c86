/*
 * Wraps an INewsProvider created by NewsFactory. When CloudConfig enables news, it prefetches each
 * configured feed and then serves load, refresh and load-more requests from page controllers. Each
 * request stores one callback per feed id. Provider responses come back through the
 * ResponseListener methods, which post a FeedResponseEvent on the bus and then call and clear the
 * matching callback. Saving a channel selection stores the channel types and runs provider setup
 * again.
 */
package com.drarivik.browser.pbnews;

import android.support.annotation.NonNull;

import com.android.volley.VolleyError;
import com.cmcm.onews.model.ONews;
import com.drarivik.util.log.Logger;
import com.drarivik.browser.CloudConfig;
import com.drarivik.browser.pbnews.interfaces.INewsPageController;
import com.drarivik.browser.pbnews.interfaces.INewsToken;
import com.drarivik.browser.pbnews.channel.ChannelUtils;
import com.drarivik.pbnews.DefaultNewsProvider;
import com.drarivik.pbnews.FallbackNewsProvider;
import com.drarivik.pbnews.NewsFactory;
import com.drarivik.pbnews.NewsItem;
import com.drarivik.pbnews.ResponseListener;
import com.drarivik.pbnews.interfaces.INewsProvider;
import com.drarivik.pbnews.model.NewsRequest;

import de.greenrobot.event.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsController implements INewsPageController, ResponseListener {

    static public class NewsFeedResult {

        public ONews news;
        public List<NewsItem> items;
        public int type;
        public boolean hasMore = false;
    }

    static public class NewsHolder {
        public ONews news;
    }

    private INewsProvider provider;
    private ArrayList<NewsRequest> feeds;
    /**
     * Keyed by feed id. A second request for the same id before its response replaces the first
     * callback, so only the latest one is called. After delivery the entry is set to null rather
     * than removed.
     */
    private HashMap<String, INewsPageController.OnNewsLoaded> loadCallbacks = new HashMap<>(10);

    @Retention(RetentionPolicy.SOURCE)
    public @interface NEWS_SOURCE {

    }

    @NonNull
    private EventBus eventBus;

    public NewsController(@NonNull EventBus eventBus) {
        this.eventBus = eventBus;
        initProvider();
    }

    /**
     * Action 1 fetches, 2 refreshes and 3 loads more. Any other value registers the callback but
     * starts nothing. A token that is not a NewsRequest is ignored, and its callback is never
     * called.
     */
    private void dispatchLoad(int action, INewsToken feedItem, OnNewsLoaded callback) {
        if (feedItem instanceof NewsRequest) {
            NewsRequest feed = (NewsRequest) feedItem;
            if (Logger.DEBUG) {
                Logger.debug(ChannelUtils.TAG,
                        "loadImpl " + feedItem.getName() + " " + feed
                                .getId());
            }

            if (callback != null) {
                // A null callback leaves any callback already stored for that id in place.
                loadCallbacks.put(feed.getId(), callback);
            }

            if (action == 1) {
                provider.fetchNews(feed);
            } else if (action == 2) {
                provider.refreshNews(feed);
            } else if (action == 3) {
                provider.loadMoreNews(feed);
            }
        } else if (Logger.DEBUG) {
            Logger.debug(ChannelUtils.TAG,
                    "workaround. the type of token should be NewsFeed");
        }
    }

    /**
     * 初始化这个Controller和它使用的provider
     */
    private void initProvider() {
        // When news is disabled, provider and feeds keep their previous values, so a re-init from
        // setSelectedChannels keeps any earlier provider.
        if (!CloudConfig.isNewsEnabled()) {
            if (Logger.DEBUG) {
                Logger.debug(ChannelUtils.TAG, "News is disabled by CloudConfig");
            }
        } else {
            // A null factory sets provider to null but leaves feeds as it was. A factory whose
            // provider is null also leaves feeds untouched.
            NewsFactory newsFactory = NewsFactory.create();
            if (newsFactory != null) {
                provider = newsFactory.createProvider(this);
                if (provider != null) {
                    feeds = newsFactory.getFeedItems();
                    for (NewsRequest feedItem : feeds) {
                        if (feedItem != null) {
                            provider.fetchNewsFor(feedItem.getId(),
                                    feedItem);
                        }
                    }
                }
            } else {
                provider = null;
            }
            if (Logger.DEBUG && provider == null) {
                Logger.debug(ChannelUtils.TAG, "Fail to create mNewsProvider");
            }
        }
    }

    /**
     * Returns 1 with no provider, 3 for DefaultNewsProvider, 2 for FallbackNewsProvider and 0 for
     * any other provider. DefaultNewsProvider is tested first.
     */
    public int getProviderType() {
        if (provider == null) {
            return 1;
        } else if (provider instanceof DefaultNewsProvider) {
            return 3;
        } else if (provider instanceof FallbackNewsProvider) {
            return 2;
        }
        return 0;
    }

    public boolean isAvailable() {
        return provider != null;
    }

    @Override
    public void loadNews(@NonNull INewsToken feedItem,
                         @NonNull OnNewsLoaded callback) {
        dispatchLoad(1, feedItem, callback);
    }

    @Override
    public void onError(String name, VolleyError error) {
        if (Logger.DEBUG) {
            Logger.debug(ChannelUtils.TAG, "onErrorResponse " + name);
        }

        eventBus.post(new FeedResponseEvent(name, new ArrayList<NewsItem>()));

        OnNewsLoaded callback = loadCallbacks.get(name);
        if (callback != null) {
            callback.onLoadFailed();
            loadCallbacks.put(name, null);
        }
    }

    @Override
    public void onNewsLoaded(String name, List<NewsItem> feeds) {
        if (Logger.DEBUG) {
            Logger.debug(ChannelUtils.TAG,
                    "onOneFeedResponse " + name + " " + (feeds != null ? feeds
                            .size() : 0));
        }
        eventBus.post(new FeedResponseEvent(name, feeds));
        OnNewsLoaded callback = loadCallbacks.get(name);
        if (callback != null) {
            callback.onNewsLoaded(feeds == null ? new ArrayList<NewsItem>(0)
                    : feeds);
            loadCallbacks.put(name, null);
        }
    }

    public class FeedResponseEvent {

        private final String requestId;
        private final List<NewsItem> items;

        public FeedResponseEvent(String reqId, List<NewsItem> data) {
            requestId = reqId;
            items = data;
        }

        public List<NewsItem> getItems() {
            return items;
        }
    }

    @Override
    public void setSelectedChannels(ArrayList<INewsToken> feeds) {
        // Types are saved in the given order, so an empty selection saves a zero-length array.
        // initProvider then rebuilds the provider and prefetches every feed again, but only when
        // news is enabled.
        Byte[] types = new Byte[feeds.size()];
        for (int i = 0, j = types.length; i < j; i++) {
            types[i] = feeds.get(i).getType();
        }
        ChannelUtils.saveChannelTypes(types);

        initProvider();
    }

    @Override
    public void onNewsMapLoaded(Map<String, List<NewsItem>> allFeeds) {
        if (Logger.DEBUG) {
            Logger.debug(ChannelUtils.TAG, "onAllFeedResponse ");
        }

        int count = 0;
        if (allFeeds != null) {
            for (Map.Entry<String, List<NewsItem>> entry : allFeeds.entrySet()) {
                List<NewsItem> item = entry.getValue();
                if (item != null) {
                    for (NewsItem f : item) {
                        // Counts the items received, null entries aside.
                        if (f != null) {
                            ++count;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void refreshNews(@NonNull INewsToken feedItem,
                            @NonNull OnNewsLoaded callback) {
        dispatchLoad(2, feedItem, callback);
    }

    @Override
    public ArrayList<INewsToken> getSelectedChannels() {
        ArrayList<INewsToken> channels;
        if (!isAvailable()) {
            channels = new ArrayList<>();
        } else {
            channels = new ArrayList<>(feeds.size());
            for (int i = 0; i < feeds.size(); ++i) {
                NewsRequest feedItem = feeds.get(i);
                if (feedItem != null) {
                    channels.add(feedItem);
                }
            }
        }

        return channels;
    }

    @Override
    public void loadMoreNews(@NonNull INewsToken feedItem,
                             @NonNull OnNewsLoaded callback) {
        dispatchLoad(3, feedItem, callback);
    }

    @Override
    public ArrayList<INewsToken> getDefaultChannels() {
        ArrayList<INewsToken> channels;
        if (!isAvailable()) {
            channels = new ArrayList<>(0);
        } else {
            channels = NewsFactory.create().getChannelTokens();
            if (channels == null) {
                channels = new ArrayList<>(0);
            }
        }

        return channels;
    }

    public void loadFirst() {
        // Fetches only the first feed and registers no callback, so the result reaches bus
        // subscribers, plus any callback still stored for that id.
        if (provider != null && feeds != null && !feeds.isEmpty()) {
            provider.fetchNews(feeds.get(0));
        }
    }
}
