/*
 * Serves home page data and search suggestions through one load entry point. A cached value is
 * reported first: memory synchronously on the caller's thread, or disk inside a task submitted to
 * TaskExecutor. The request then goes to the network through dispatchLoad, so a listener can get
 * onLoaded twice for one request. Home data from the network has empty lists filled from default,
 * disk or memory data, and is then written to both caches. startPeriodicRefresh reruns the home
 * data load every three hours. clearAll releases the network client, empties the caches, cancels
 * the timer and drops the singleton.
 */
package com.drarivik.browser.home;

import android.content.Context;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.home.cache.CacheKey;
import com.drarivik.browser.home.cache.FileCacheManager;
import com.drarivik.browser.home.cache.MemoryCacheManager;
import com.drarivik.browser.home.data.HomeData;
import com.drarivik.browser.home.data.HomeItem;
import com.drarivik.browser.home.data.HomeRankedItem;
import com.drarivik.browser.home.data.HotWordList;
import com.drarivik.browser.home.network.HomeNetworkManager;
import com.drarivik.browser.home.network.IHomeDataParser;
import com.drarivik.browser.home.network.parser.HomeDataParser;
import com.drarivik.browser.model.IManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeDataManager implements IManager {

	/**
	 * Created lazily by getInstance and set to null by clearAll, so the next getInstance builds a
	 * fresh manager with a new network client.
	 */
	private static HomeDataManager instance = null;

	/** 销毁时机：clearAll */
	private HomeNetworkManager networkClient = null;
	/** 销毁时机：clearAll */
	private MemoryCacheManager memoryCache = null;
	/** 销毁时机：clearAll */
	private FileCacheManager diskCache = null;

	private CacheKey assetCache = null;

	/**
	 * Created by the first startPeriodicRefresh call and cancelled by clearAll.
	 */
	private Timer refreshTimer = null;

	/**
	 * Read only by the refresh task's callbacks and emptied by clearAll.
	 */
	private LinkedList<LoadListener<HomeData>> loadListeners = null;

	/**
	 * Runs on the Timer thread. The request is seeded with the best data at hand (memory, then
	 * disk, then the bundled default) and marked prefilled, so the default isn't posted first.
	 * Forwarding stops at the first null listener.
	 */
	private TimerTask refreshTask = new TimerTask() {
		@Override
		public void run() {
			final LoadRequest<HomeData> request = new LoadRequest<HomeData>(DataType.HOME_DATA);
			request.setPrefilled(true);
			HomeData homeData = (HomeData) memoryCache.get(request.getType().name());
			if (homeData == null) {
				homeData = (HomeData) diskCache.get(request.getType().name());
			}

			if (homeData == null){
				homeData = readDefaultHomeData();
			}
			request.setResult(homeData);

			// Refresh goes through the current singleton, so after clearAll has nulled it a
			// pending run does nothing.
			if (HomeDataManager.instance != null) {
				HomeDataManager.instance.loadHomeData(request, new LoadListener<HomeData>() {
					@Override
					public void onLoaded(LoadRequest<HomeData> request) {
						if (loadListeners != null) {
							for (LoadListener<HomeData> loadListener : loadListeners) {
								if (loadListener != null) {
									loadListener.onLoaded(request);
								} else {
									break;
								}
							}
						}
					}

					@Override
					public void onLoadFailed(LoadRequest<HomeData> request, Exception error) {
						if (loadListeners != null) {
							for (LoadListener<HomeData> loadListener : loadListeners) {
								if (loadListener != null) {
									loadListener.onLoadFailed(request, error);
								} else {
									break;
								}
							}
						}
					}
				});
			}
		}
	};

	/** 每种请求类型对应的请求ID */
	private HashMap<String, Integer> requestIds = null;

	private Context appContext = null;

	/**
	 * Runs after the field initializers, so every field is still null here. The network client is
	 * initialised before any request can use it.
	 */
	private HomeDataManager() {
		if (networkClient == null) {
			networkClient = new HomeNetworkManager();
			networkClient.init();
		}
		if (memoryCache == null) {
			memoryCache = MemoryCacheManager.getInstance();
		}
		if (diskCache == null) {
			diskCache = FileCacheManager.getInstance();
		}
		if (assetCache == null) {
			assetCache = new CacheKey();
		}
		if (requestIds == null) {
			requestIds = new HashMap<String, Integer>();
		}
		if (appContext == null) {
			appContext = BrowserEngine.getAppContext();
		}
	}

	/**
	 * The class lock ensures that concurrent first calls create only one manager.
	 */
	public static synchronized HomeDataManager getInstance() {
		if (instance == null) {
			instance = new HomeDataManager();
		}
		return instance;
	}

	/**
	 * 释放网络请求，并清除所有缓存
	 */
	public int clearAll() {
		// Always returns 0. Cancelling the timer stops future refresh runs but does not interrupt
		// one that is already running.
		synchronized (this) {
			if (networkClient != null) {
				networkClient.release();
			}
			if (memoryCache != null) {
				memoryCache.resetInstance();
			}
			if (diskCache != null) {
				diskCache.clear();
			}
			if (requestIds != null) {
				requestIds.clear();
			}
			if (loadListeners != null) {
				loadListeners.clear();
			}
			if (refreshTimer != null) {
				refreshTimer.cancel();
			}
			instance = null;
			return 0;
		}
	}

	/**
	 * A null request or type fails at once with IllegalArgumentException; the request passed to
	 * onLoadFailed may itself be null.
	 */
	public <T extends Serializable> void load(final LoadRequest<T> request, final LoadListener<T> listener) {
		if ((request == null) || (request.getType() == null)) {
			if (listener != null) {
				listener.onLoadFailed(request, new IllegalArgumentException("KLoadContext and type cannot be NULL!"));
			}
			return;
		}

		//先读内存
		if (memoryCache.containsKey(request.getType().name())){
			// 获取缓存
			final T cached = (T) memoryCache.get(request.getType().name());
			// 如果内存有，直接取，并上报结果，之后才走网络方法
			if (cached != null && listener != null) {
				// A non-null result keeps loadHomeData from posting the default page. dispatchLoad
				// clears prefilled again.
				request.setPrefilled(true);
				request.setResult(cached);
				listener.onLoaded(request);

				dispatchLoad(request, listener);
				return;
			}
		}

		// Reached when memory has no entry, its value is null, or there is no listener; the disk
		// read and the network dispatch then run off the calling thread.
		Runnable task;
		//然后读文件
		if (diskCache.contains(request.getType().name())) {
			task = new Runnable() {
				@Override
				public void run() {
					// 获取缓存
					final T cached = (T) diskCache.get(request.getType().name());
					// The disk index claimed the key but the read gave nothing, so the request
					// goes straight to the network with no prefilled result.
					if (cached == null) {
						dispatchLoad(request, listener);
					}else {
						// 如果文件有，直接取，并上报结果，之后才走网络方法
						if (cached != null && listener != null) {
							request.setPrefilled(true);
							request.setResult(cached);
							listener.onLoaded(request);
						}
						dispatchLoad(request, listener);
					}
				}
			};
		} else{
			task = new Runnable() {
				@Override
				public void run() {
					dispatchLoad(request, listener);
				}
			};
		}	
		// Submitted under the type name, for example "HOME_DATA" for home data requests.
		TaskExecutor.submit(request.getType().name(), task, true);
	}

	public void startPeriodicRefresh() {
		synchronized (this) {
			// Only the first call schedules anything; later calls are no-ops while the timer
			// exists.
			if (refreshTimer == null) {
				refreshTimer = new Timer();
				// 10800000 ms = 3 × 60 × 60 × 1000. Being positive, the same value is both the
				// delay and the period, so the first refresh comes three hours after start, not
				// immediately.
				final long refreshRate = 10800000L; // 3小时
				refreshTimer.schedule(refreshTask, refreshRate >= 0 ? refreshRate : 0, refreshRate >= 0 ? refreshRate
						: 0);
			}
		}
	}

	private <T extends Serializable> void dispatchLoad(LoadRequest<T> request, LoadListener<T> listener){
		// Clearing the flag means loadHomeData posts the default page only when the request still
		// has no result. Types without a case, such as LOCATION, return without calling the
		// listener at all.
		request.setPrefilled(false);
		switch (request.getType()) {
		case HOME_DATA:
			loadHomeData(request, listener);
			break;
		case SEARCH_ENGINE:
			loadSearchEngine(request, listener);
			break;
		case SEARCH_SUGGESTION:
			loadSuggestions(request, listener);
			break;
		default:
			break;
		}
	}
	
	private <T> void loadSearchEngine(final LoadRequest<T> request, final LoadListener<T> listener) {
	}
	
	/**
	 * 读取服务器搜索热词
	 * 
	 * @param <T>
	 * @param request
	 * @param listener
	 */
	private <T> void loadSuggestions(final LoadRequest<T> request, final LoadListener<T> listener) {
		// 通过网络获取
		int requestId = networkClient.getHotWords(
				request.getValue(),
				new LoadListenerAdapter<List<String>>() {

					@Override
					public void onSuccess(List<String> words) {
						// The result wraps the words with the query string from request.getValue()
						// as its title.
						HotWordList data = new HotWordList();
						data.setTitle(request.getValue());
						data.setWords(words);
						request.setResult((T) data);

						if (listener != null) {
							listener.onLoaded(request);
						}
					}

					@Override
					public void onError(Exception error) {
						if (listener != null) {
							listener.onLoadFailed(request, error);
						}
					}
				});

		// Only the latest request ID per type is kept; an earlier ID for the same type is
		// overwritten.
		synchronized (requestIds) {
			requestIds.put(request.getType().name(), requestId);
		}
	}

	/**
	 * With a listener, no result and no prefill, the bundled default is reported before the
	 * network call starts. The network result is then reported through the same listener,
	 * replacing the request's result.
	 */
	private <T> void loadHomeData(
			final LoadRequest<T> request, final LoadListener<T> listener) {
		//先给出默认的首页
		if (listener != null && request.getResult() == null
				&& !request.isPrefilled()) {
			HomeData homeData = readDefaultHomeData();
			if (homeData != null) {
				request.setResult((T) homeData);
				listener.onLoaded(request);
			}
		}
		final int requestId = networkClient.getHomeData(new LoadListenerAdapter<HomeData>() {
			@Override
			public void onSuccess(HomeData result) {
				fillMissingData(result);
				// fillMissingData runs first, so the listener and both caches see the completed
				// data.
				request.setResult((T)result);
				if (listener != null) {
					listener.onLoaded(request);
				}
			}

			@Override
			public void onError(Exception error) {
				if (listener != null) {
					// The listener gets a fresh IOException in place of the error from the network
					// client.
					listener.onLoadFailed(request,new IOException());
				}
			}
		});
		synchronized (requestIds) {
			requestIds.put(request.getType().name(), requestId);
		}
	}

	/**
	 * An empty list is filled from default, disk or memory data. A source replaces the current
	 * pick only if its version (or items version, for items) is strictly higher and its list is non-empty.
	 * For example, default v3, file v5 and memory v5 give the file's list. Complete data is cached
	 * too.
	 */
	private void fillMissingData(HomeData homeData){
		if (homeData != null) {
			List<HomeRankedItem> extras = homeData.getExtras();
			List<HomeItem> homeItems = homeData.getItems();

			if (extras == null || extras.size() == 0 ||
					homeItems == null || homeItems.size() == 0) {

				//新数据不完整时，用版本更高的旧数据补齐
				HomeData fileHomeData = (HomeData) diskCache.get(DataType.HOME_DATA.name());
				HomeData memoryHomeData = (HomeData)memoryCache.get(DataType.HOME_DATA.name());
				HomeData defaultHomeData = readDefaultHomeData();

				if (extras == null || extras.size() == 0) {
					//读默认
					List<HomeRankedItem> targetExtras = defaultHomeData.getExtras();
					int targetVer = defaultHomeData.getVersion();
					//读文件
					if (fileHomeData != null && fileHomeData.getVersion() > targetVer) {
						if (fileHomeData.getExtras() != null && fileHomeData.getExtras().size() > 0) {
							targetExtras = fileHomeData.getExtras();
							targetVer = fileHomeData.getVersion();
						}
					}
					//读内存
					if (memoryHomeData != null && memoryHomeData.getVersion() > targetVer) {
						if (memoryHomeData.getExtras() != null && memoryHomeData.getExtras().size() > 0) {
							targetExtras = memoryHomeData.getExtras();
							targetVer = memoryHomeData.getVersion();
						}
					}

					homeData.setExtras(targetExtras);
					// The version travels with the list that was chosen, so a filled list carries
					// its source's version, not the new data's. Extras and items are decided
					// independently.
					homeData.setVersion(targetVer);
				}

				if (homeItems == null || homeItems.size() == 0) {
					//读默认
					List<HomeItem> targetItems = defaultHomeData.getItems();
					int targetItemsVersion = defaultHomeData.getItemsVersion();
					//读文件
					if (fileHomeData != null && fileHomeData.getItemsVersion() > targetItemsVersion) {
						if (fileHomeData.getItems() != null && fileHomeData.getItems().size() > 0) {
							targetItems = fileHomeData.getItems();
							targetItemsVersion = fileHomeData.getItemsVersion();
						}
					}
					//读内存
					if (memoryHomeData != null && memoryHomeData.getItemsVersion() > targetItemsVersion) {
						if (memoryHomeData.getItems() != null && memoryHomeData.getItems().size() > 0) {
							targetItems = memoryHomeData.getItems();
							targetItemsVersion = memoryHomeData.getItemsVersion();
						}
					}
					homeData.setItems(targetItems);
					homeData.setItemsVersion(targetItemsVersion);
				}
			}
			// Memory and disk receive the same object under the HOME_DATA key.
			memoryCache.put(DataType.HOME_DATA.name(), homeData);
			diskCache.put(DataType.HOME_DATA.name(), homeData);
		}
	}

	/**
	 * Reads the bundled asset homedefaultdata/homedata.json on every call and parses it. It
	 * returns null when there is no app context, the asset can't be read, or parsing fails. Lines
	 * are joined without separators, which a JSON parser accepts.
	 */
	private HomeData readDefaultHomeData(){
		HomeData homeData = null;
		if (appContext == null) {
			appContext = BrowserEngine.getAppContext();
			if(appContext == null) return homeData;
		}
		InputStream defaultFileInput = null;
		BufferedReader reader = null;
		StringBuilder builder = new StringBuilder();
		try {
			String file = "homedefaultdata/homedata.json";
			defaultFileInput = appContext.getAssets().open(file);
			reader = new BufferedReader(new InputStreamReader(defaultFileInput));
			String line = null;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}

			HomeDataParser parser = new HomeDataParser();
			homeData = parser.parseHomeData(builder.toString());

		} catch (IOException e) {
			e.printStackTrace();
		} catch (IHomeDataParser.DataParseException e) {
			e.printStackTrace();
		} finally{
			// Closing the BufferedReader also closes the wrapped asset stream; the second close
			// below is then a no-op.
			if(reader != null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (defaultFileInput != null) {
				try {
					defaultFileInput.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return homeData;
	}

	/**
	 * Constant names serve as the keys in both caches, in requestIds and in TaskExecutor
	 * submissions; dispatchLoad acts only on HOME_DATA, SEARCH_ENGINE and SEARCH_SUGGESTION.
	 */
	public enum DataType {
		HOME_DATA,
		SEARCH_ENGINE,
		MUTI_WEATHER,
		LOCATION,
		SEARCH_SUGGESTION,
		HOME_NEWS,
		GAME_ADB2
	}
}
