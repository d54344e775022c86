package com.news.news;

import com.drarivik.util.log.Logger;
import com.news.base.http.HttpError;
import com.news.base.http.HttpManager;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the pages of each channel and keeps the items loaded so far, newest first. A pull from
 * the top asks for items newer than the first one held, a pull from the bottom for items older
 * than the last; the answer is added at that end. An empty answer to a pull ends as NONEWDATA
 * (top) or NOMOREDATA (bottom).
 */
public class NewsLoader {
    private final Map<Long, List<NewsItem>> pages = new HashMap<Long, List<NewsItem>>();
    private final Map<Long, Integer> pageNumbers = new HashMap<Long, Integer>();

    /** Address of the channel list. */
    public static String channelsUrl() {
        return UrlConfig.getBaseUrl() + "channels";
    }

    /** The items held for the channel, as a result that is OK when there are any. */
    public synchronized NewsListResult getCached(long channelId) {
        NewsListResult result = new NewsListResult();
        List<NewsItem> items = pages.get(channelId);
        if (items != null) {
            result.getItems().addAll(items);
        }
        result.setStatus(result.getItems().isEmpty() ? NewsListResult.ResultStatus.NONEWDATA
                : NewsListResult.ResultStatus.OK);
        result.setSource(NewsItem.ItemSource.INDEX);
        return result;
    }

    /** Drops the item from every channel held. */
    public synchronized void remove(String newsId) {
        for (List<NewsItem> items : pages.values()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                if (newsId != null && newsId.equals(items.get(i).getId())) {
                    items.remove(i);
                }
            }
        }
    }

    /** count 0 leaves the size of the page to the server. */
    public void load(final long channelId, int count, RefreshTypes.RefreshType type,
                     final KLoadListener<NewsListResult> listener) {
        NewsRefreshRequest request;
        synchronized (this) {
            List<NewsItem> items = pages.get(channelId);
            Integer page = pageNumbers.get(channelId);
            int next = page == null ? 1 : page + 1;
            if (type == RefreshTypes.RefreshType.IndexPullDown && items != null && !items.isEmpty()) {
                request = NewsRefreshRequest.newPullDownRequest(channelId, count,
                        items.get(0).getPublishTime(), next, new Listener(channelId, listener));
            } else if (type == RefreshTypes.RefreshType.IndexPullUp && items != null && !items.isEmpty()) {
                request = NewsRefreshRequest.newPullUpRequest(channelId, count,
                        items.get(items.size() - 1).getPublishTime(), next, new Listener(channelId, listener));
            } else {
                request = new NewsRefreshRequest(type, channelId, count, null, 0,
                        new Listener(channelId, listener));
            }
        }
        HttpManager.getInstance().send(request);
    }

    private synchronized void store(long channelId, RefreshTypes.RefreshType type, NewsListResult result) {
        List<NewsItem> items = pages.get(channelId);
        if (items == null || type == RefreshTypes.RefreshType.IndexRefresh) {
            items = new ArrayList<NewsItem>();
            pages.put(channelId, items);
            pageNumbers.put(channelId, 0);
        }
        List<NewsItem> loaded = result.getItems();
        if (type == RefreshTypes.RefreshType.IndexPullUp) {
            items.addAll(loaded);
        } else {
            items.addAll(0, loaded);
        }
        if (type != RefreshTypes.RefreshType.IndexRefresh) {
            Integer page = pageNumbers.get(channelId);
            pageNumbers.put(channelId, page == null ? 1 : page + 1);
            if (loaded.isEmpty()) {
                result.setStatus(type == RefreshTypes.RefreshType.IndexPullUp
                        ? NewsListResult.ResultStatus.NOMOREDATA : NewsListResult.ResultStatus.NONEWDATA);
            }
        }
    }

    private class Listener implements NewsRefreshRequest.RefreshListener {
        private final long channelId;
        private final KLoadListener<NewsListResult> listener;

        Listener(long channelId, KLoadListener<NewsListResult> listener) {
            this.channelId = channelId;
            this.listener = listener;
        }

        @Override
        public void onSuccess(RefreshTypes.RefreshType refreshType, NewsListResult result) {
            store(channelId, refreshType, result);
            if (listener != null) {
                listener.onSucc(result);
            }
        }

        @Override
        public void onFailure(RefreshTypes.RefreshType refreshType, Exception error) {
            if (listener == null) {
                return;
            }
            if (error instanceof HttpError && error.getCause() instanceof SocketTimeoutException) {
                listener.onSocketTimeOut();
            } else {
                listener.onFail(error);
            }
        }

        @Override
        public void onFinish() {
            Logger.debug("NewsLoader", "request done for channel " + channelId);
        }
    }
}
