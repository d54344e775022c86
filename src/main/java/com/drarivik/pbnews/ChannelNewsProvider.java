package com.drarivik.pbnews;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.cmcm.onews.model.NewsDetailResult;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.transport.ONewsHttpClient;
import com.cmcm.onews.util.BackgroundThread;
import com.drarivik.pbnews.interfaces.INewsProvider;
import com.drarivik.pbnews.model.ChannelToken;
import com.drarivik.pbnews.model.NewsRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches feeds from the news server through the news SDK, off the main thread, and hands each
 * result to the listener on the main thread under the feed's name. Each channel's feed is asked
 * for under the channel's own scenario; a feed's page count restarts on a load or refresh and
 * grows with each load-more.
 */
public class ChannelNewsProvider implements INewsProvider {
    static final int ACT_LOAD = 1;
    static final int ACT_REFRESH = 2;
    static final int ACT_MORE = 3;

    private final ResponseListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Integer> pages = new HashMap<String, Integer>();

    public ChannelNewsProvider(ResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void fetchNews(NewsRequest request) {
        load(request.getId(), request, ACT_LOAD);
    }

    @Override
    public void fetchNewsFor(String channelName, NewsRequest request) {
        load(channelName, request, ACT_LOAD);
    }

    @Override
    public void refreshNews(NewsRequest request) {
        load(request.getId(), request, ACT_REFRESH);
    }

    @Override
    public void loadMoreNews(NewsRequest request) {
        load(request.getId(), request, ACT_MORE);
    }

    /** The scenario the feed's news is asked for under. */
    protected ONewsScenario scenarioOf(NewsRequest request) {
        return request instanceof ChannelToken ? ((ChannelToken) request).getScenario()
                : ONewsScenario.of(request.getType());
    }

    private void load(final String name, NewsRequest request, int act) {
        final int page;
        synchronized (pages) {
            Integer last = pages.get(name);
            page = act == ACT_MORE && last != null ? last + 1 : 1;
            pages.put(name, page);
        }
        final ONewsScenario scenario = scenarioOf(request);
        final com.cmcm.onews.transport.NewsRequest listRequest =
                com.cmcm.onews.transport.NewsRequest.createListRequest(act, page);
        listRequest.setScenarioId(scenario.hexId());
        listRequest.setCategory(scenario.getCategory());
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                NewsDetailResult result = ONewsHttpClient.getInstance().requestNewsList(scenario, listRequest);
                final List<ONews> news = result.getHeader() == null ? null : result.getNewsList();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (news == null) {
                            listener.onError(name, new VolleyError("no response for " + name));
                        } else {
                            listener.onNewsLoaded(name, toItems(news));
                        }
                    }
                });
            }
        });
    }

    static List<NewsItem> toItems(List<ONews> news) {
        List<NewsItem> items = new ArrayList<NewsItem>(news.size());
        for (ONews n : news) {
            NewsItem item = new NewsItem();
            item.title = n.getTitle();
            item.subTitle = n.getSource();
            item.dateTime = n.getPubtime();
            item.url = n.getUrl();
            item.clicked = n.isRead();
            if (n.getImageList() != null) {
                item.imageUrls.addAll(n.getImageList());
            }
            item.data = n;
            items.add(item);
        }
        return items;
    }
}
