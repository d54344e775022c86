/*
 * Shows the news list for one channel and passes user actions on to a news session. After
 * inflation, onFinishInflate fetches a session and loads channels, then posts the result to the
 * main thread. There showNewsList picks a channel, subscribes to it and inflates a NewsListView
 * with this view as its click, shown and appraise listener, then refreshes it and adds it to the
 * container with id ze. A click marks the item read, saves it, opens its detail and removes it
 * from the session. Shown item ids go into one static list shared by the whole process, and on
 * detach the last shown item is handed to session.removeFavorite.
 */
package com.news.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.telbenex.cc.R;
import com.drarivik.util.log.Logger;
import com.news.base.thread.MainThreadExecutor;
import com.news.news.NewsItem;
import com.news.news.NewsCallback;
import com.news.news.NewsChannel;
import com.news.session.INewsSession;
import com.news.session.NewsUIAdapter;
import com.news.session.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class KNewsContentListView extends KNewsContent implements NewsAdapter.OnNewsAppraiseClickListener,
        NewsAdapter.OnNewsClickListener, NewsAdapter.OnNewsShownListener, Observer {
    private INewsSession session;

    private NewsChannel newsType;
    private List<NewsChannel> channels;

    private NewsListView newsListView;

    public KNewsContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void saveNews(NewsItem news) {
        if (session != null) {
            session.saveNews(news);
        }
    }

    private void openNewsItem(final NewsItem n, List<NewsItem> dataList, int position,
            int loadMores) {
        // Only web or native page items with a URL are opened; other items are still saved and
        // removed by onNewsClick.
        if (n != null
                && (n.getContentType() == NewsItem.ContentType.webPage
                        || n.getContentType() == NewsItem.ContentType.nativePage)
                && n.getUrl() != null && session != null) {
            session.openNewsDetail(getContext(), n);
        }
    }

    private void showNewsList(List<NewsChannel> channels) {
        this.channels = channels;

        NewsChannel firstNewsType = pickValidNewsType(channels);
        if (firstNewsType != null) {
            newsType = firstNewsType;

            // Relies on session having been set in onFinishInflate, which is the only caller path
            // here.
            session.subscribeChannel(newsType);

            // Inflated without a parent, so it takes its layout parameters from the addView call
            // below.
            newsListView = (NewsListView) LayoutInflater.from(getContext()).inflate(R.layout.e5, null);

            newsListView.setSession(session);
            newsListView.setLocalStateChangedListener(localStateListener);
            newsListView.setOnNewsClickListener(this);
            newsListView.setOnNewsShownListener(this);
            newsListView.setOnNewsAppraiseClickListener(this);
            newsListView.setNewsType(newsType);
            newsListView.refresh();
            // The layout inflated into this view must contain a ViewGroup with id ze to hold the
            // list.
            ViewGroup container = (ViewGroup) findViewById(R.id.ze);
            container.addView(newsListView);
        }
    }

    // First non-null type that has a name and id 0
    private NewsChannel pickValidNewsType(List<NewsChannel> newsTypeList) {
        // Returns null for a null list, an empty list or no match, and showNewsList then adds
        // nothing.
        NewsChannel newsType = null;
        if (newsTypeList != null) {
            for (NewsChannel type : newsTypeList) {
                if (type != null) {
                    if (!TextUtils.isEmpty(type.getName())
                            && type.getId() == 0) {
                        newsType = type;
                        break;
                    }
                }
            }
        }
        return newsType;
    }

    /**
     * Created on first use by getSeenNewsMapInstance and shared by every instance for the life of
     * the process.
     */
    private static ArrayList<String> seenNewsMap;

    public static ArrayList<String> getSeenNewsMapInstance() {
        if (seenNewsMap == null) {
            seenNewsMap = new ArrayList<String>();
        }
        return seenNewsMap;

    }

    public void reportLastShown() {
        if (newsListView != null) {
            NewsItem news = newsListView.getLastShownNews();
            // newsListView is only set in showNewsList after session was used, so session is
            // non-null here.
            session.removeFavorite(news);
        }
    }

    @Override
    public void onNewsClick(NewsItem n, List<NewsItem> dataList, int position) {
        if (n != null) {
            // The read flag is set before saving, so the saved item carries it.
            n.setRead(true);
            
            saveNews(n);
            openNewsItem(n, dataList, position, 0);
            if (session != null) {
                session.removeNews(n.getId());
            }
        }
        if(newsListView != null){
            // The list is redrawn even when n is null, so read state changes show at once.
            newsListView.notifyDataChanged();
        }
    }

    @Override
    public void onNewsShown(NewsItem n, List<NewsItem> dataList, int index) {
        ArrayList<String> seenNewsMap = getSeenNewsMapInstance();

        // The duplicate check scans the whole list, so each id is stored once however often the
        // item is shown.
        if (!seenNewsMap.contains(n.getId())) {
            seenNewsMap.add(n.getId());
        }
    }

    @Override
    public void onNewsAppraiseClick(NewsItem n, List<NewsItem> dataList, int pos) {

    }

    @Override
    protected void onDetachedFromWindow() {
        // Runs before super so the last shown item is taken while the list is still attached.
        reportLastShown();

        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        session = SessionManager.getInstance()
                .getSession((short) 1, NewsUIAdapter.getInstance());

        session.loadChannels(getContext(), new NewsCallback<List<NewsChannel>>() {
            @Override
            public void onSucc(final List<NewsChannel> list) {
                // The callback may arrive off the main thread, so view work is posted there; a
                // null list is ignored.
                MainThreadExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if (list != null) {
                            showNewsList(list);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        Logger.debug("KNewsContentListView", "update(Observable observable, Object data) ");
        MainThreadExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        },10);
    }

}
