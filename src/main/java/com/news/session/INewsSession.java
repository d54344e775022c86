/*
 * Defines, as abstract methods only, what a news session must provide: loading, following and
 * subscribing to channels, requesting news lists, and item actions such as saving, removing,
 * marking read and blocking sources. It also covers queries for settings and session state. The
 * void load methods report back through a KLoadListener, so their results arrive through onSucc,
 * onFail or onSocketTimeOut instead of as return values.
 */
package com.news.session;

import android.content.Context;

import com.news.news.KLoadListener;
import com.news.news.NewsChannel;
import com.news.news.NewsItem;
import com.news.news.NewsListResult;
import com.news.news.RefreshTypes;

import java.util.List;

public abstract class INewsSession {

	public abstract void loadChannels(Context context, KLoadListener<List<NewsChannel>> kLoadListener);

	public abstract void followChannel(String key);

	public abstract void setCity(String city);

	public abstract void subscribeChannel(NewsChannel channel);

	public abstract boolean isChannelSubscribed(String key);

	public abstract NewsChannel getCurrentChannel();

	public abstract boolean prefetchNews(long channelId,
			KLoadListener<NewsListResult> kLoadListener);

	public abstract void requestNewsPage(long channelId, RefreshTypes.RefreshType refreshType, KLoadListener<NewsListResult> kLoadListener);


	/**
	 * Unlike requestNewsPage, the caller chooses how many items to request.
	 */
	public abstract void requestNewsList(long channelId, int count,RefreshTypes.RefreshType refreshType, KLoadListener<NewsListResult> kLoadListener);

	public abstract void openNewsDetail(Context context, NewsItem item);

	public abstract void removeNews(String newsId);

	public abstract void removeFavorite(NewsItem newsItem);

	public abstract void saveNews(NewsItem newsItem);

	public abstract void recordNewsView(String newsId);

	public abstract void reportNewsEvent(NewsItem newsItem, String action, String source, String myChannelName);

	public abstract void blockSource(String sourceName);

	public abstract boolean isSourceBlocked(String sourceName);

	public abstract void markNewsRead(NewsItem news);

	/**
	 * Takes a string key, while markNewsRead takes the whole item.
	 */
	public abstract boolean isNewsRead(String refer);

	public abstract boolean hasChannel(String key);

	public abstract boolean isFollowed(String key);

	public abstract short getProductId();

	public abstract SessionSettings getSettings();

	public abstract boolean isLoggedIn();

	public abstract boolean isNightMode();

	/**
	 * A nested interface with no methods.
	 */
	public interface INewsListListener {

	}


}
