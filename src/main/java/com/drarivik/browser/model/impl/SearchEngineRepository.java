package com.drarivik.browser.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.data_manage.DataManager;
import com.drarivik.browser.data_manage.provider.search_engine.SearchEngineLoader;
import com.drarivik.browser.home.data.HomeDataCache;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.home.network.IHomeDataParser;
import com.drarivik.browser.home.network.parser.KeywordListParser;
import com.drarivik.browser.http.UrlFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * The search engines the search provider has loaded into the home data, looked up by name.
 */
public class SearchEngineRepository {
    /** The loaded engines, in their order; empty before the provider has loaded them. */
    public static List<SearchEngine> getEngines(Context context) {
        List<SearchEngine> result = new ArrayList<SearchEngine>();
        HomeDataCache homeData = BrowserEngine.getInstance().getHomeData();
        if (homeData != null && homeData.getEngines() != null) {
            result.addAll(homeData.getEngines());
        }
        return result;
    }

    /**
     * The loaded engine whose short name or name is the given one, ignoring case, else the
     * built-in engine of that short name; null if none.
     */
    public static SearchEngine getEngineByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (SearchEngine engine : getEngines(context)) {
            if (name.equalsIgnoreCase(engine.getShortName()) || name.equalsIgnoreCase(engine.getName())) {
                return engine;
            }
        }
        return ((SearchEngineLoader) DataManager.getInstance().getSearchProvider().getDataEvent()).getBuiltinEngine(name);
    }

    /** The engines with only the one of the given short name marked default. */
    public static List<SearchEngine> getEnginesWithDefault(Context context, String name) {
        List<SearchEngine> engines = getEngines(context);
        for (SearchEngine engine : engines) {
            engine.setDefault(name != null && name.equalsIgnoreCase(engine.getShortName()));
        }
        return engines;
    }

    /**
     * Asks the engine's suggest service for the query; blocks, so it runs off the main thread.
     * Returns null when the engine has no suggest URL or the request fails.
     */
    public static Vector<String> fetchSuggestions(SearchEngine engine, Context context, String query) {
        if (engine == null || TextUtils.isEmpty(query)) {
            return null;
        }
        String url = engine.getSuggestUrlFor(query);
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            return new Vector<String>(KeywordListParser.getInstance().parseKeywordList(UrlFetcher.fetch(url)));
        } catch (IHomeDataParser.DataParseException e) {
            return null;
        }
    }
}
