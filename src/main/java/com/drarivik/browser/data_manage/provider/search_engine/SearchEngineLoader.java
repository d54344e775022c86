/*
 * Keeps a SearchDataProvider's search engine list filled and picks its default entry. applyData
 * starts one chain: queryEngines asks the provider for its stored engines, and the callback runs
 * applyEngineData, then refreshRemoteEngines, then notifyEngineUpdate, in that order.
 * applyEngineData seeds the provider from an embedded JSON document when the stored data version
 * is behind or the provider has nothing, and refreshRemoteEngines replaces the list from a remote
 * JSON document once per newer config version. Both paths parse JSON into SearchEngineEntity
 * objects, turn them into SearchEngine items whose priority is their list position and whose
 * bitmaps come from assets or Glide, and hand them to the provider with postEvent codes 2315 and
 * 2320. The mobile country code from EnvInfo decides the fallback default engine and the regional
 * search URL given to an engine named yahoo.
 */
package com.drarivik.browser.data_manage.provider.search_engine;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.KApplication;
import com.drarivik.browser.data_manage.manager.IDataEvent;
import com.drarivik.browser.data_manage.manager.IDataUpdateComplete;
import com.drarivik.browser.data_manage.provider.trending_searches.TrendingSearchesManager;
import com.drarivik.browser.entity.SearchEngineEntity;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.home.data.SearchEngine;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.utils.JsonUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the search engine IDataEvent; of its interface methods only applyData does work here,
 * and every read or write of engine rows goes through the provider passed to the constructor.
 */
public class SearchEngineLoader implements IDataEvent{

    private static String searchDirName = "search";
    private static String engineFileName = "searchengines.json";
    /**
     * Keys read from the root object of an engine JSON document by parseEnginesJson; the same
     * shape is used by the embedded defaults and the remote document.
     */
    private static String enginesKey = "engines";
    private static String versionKey = "version";
    private static String forceRecoverKey= "force_recover";
    /**
     * Compared with the JSON version saved in SettingsModel; while the saved value is lower,
     * applyEngineData reseeds the provider from the embedded defaults and then records this value,
     * so raising it forces one reseed on the next run.
     */
    private static int dataVersion = 1;
    private SearchDataProvider provider;
    /**
     * Country codes for which isYahooCountry returns true; a match makes parseEnginesJson move the
     * yahoo entry to the front and call applyYahooUrl, which for codes such as 302 and 228 only
     * changes the URL when the locale also matches.
     */
    private static final String[] yahooCountryCodes = new String[] { "310",
            "311", "312", "313", "314", "315", "316", "234", "235", "302",
            "232", "238", "208", "262", "242", "240", "228", "454", "466",
            "722", "730", "732", "214", "244", "510", "222", "502", "204",
            "716", "515", "525", "520", "734", "452", "334", "724", "404",
            "405", "406" };


    /**
     * The provider is the only storage and event channel used; it must be non-null before
     * applyData is called.
     */
    public SearchEngineLoader(SearchDataProvider dataProvider) {
        this.provider = dataProvider;
    }

    /**
     * Returns false for every path, so this loader handles no files through this entry point.
     */
    @Override
    public boolean processFile(String filePath)   {
        return false;
    }

    /**
     * Runs only when the config advertises a version above the stored cloud version and gives a
     * non-empty URL. The new version is stored before the download, so the same version is tried
     * once: stored 3 and config 4 means one fetch and stored becomes 4; the next call sees 4 < 4
     * as false and skips even if that fetch failed.
     */
    private void refreshRemoteEngines() {

        String jsonUrl =BrowserConfig.getInstance().getSearchEngineConfUrl();
        int version = BrowserConfig.getInstance().getSearchEngineConfVersion();

        if (SettingsModel.getInstance().getCloudSearchEngineJsonVersion() < version&&jsonUrl!=null&&jsonUrl.length() != 0) {

            SettingsModel.getInstance().setCloudSearchEngineJsonVersion(version);
            String json=  fetchUrlContent(jsonUrl);
            List<SearchEngineEntity> itemList = parseEnginesJson(BrowserEngine.getAppContext(),json);

            // No short-name map is needed here, so null is passed and buildEngineItems skips
            // filling one.
            List<SearchEngine> engementList =buildEngineItems(itemList, null);

            // Only a non-empty result replaces stored rows, so a response with no engines array
            // leaves the provider's list as it was.
            if (engementList != null && !engementList.isEmpty()) {

                saveEngines(engementList);
            }
        }
    }

    /**
     * Performs a blocking GET and returns the body only for HTTP 200; any other status or an
     * IOException gives null. The finally block shuts down the connection manager on every path,
     * including the early return with the body.
     */
    private String fetchUrlContent(String url) {

        HttpClient client =new DefaultHttpClient();
        HttpGet get =new HttpGet(url);

        try {
            HttpResponse response = client.execute(get);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Entry point for the data chain; all work happens later in the provider's query callback.
     */
    @Override
    public void applyData() {
        queryEngines();
    }

    /**
     * Normalises default flags first, then saves; event 2315 is posted only when the provider
     * reports at least one saved row, and that count is returned.
     */
    private long saveEngines(List<SearchEngine> engines) {

        List<SearchEngine> prepareEngines = prepareEngines(engines);
        long count = provider.saveAll(prepareEngines);
        if (count > 0) {
            provider.postEvent(prepareEngines, 2315);
        }

        return count;
    }

    /**
     * Expects a non-empty list, since the first entry is read unchecked; saveEngines is only
     * reached after refreshRemoteEngines has checked that. When some entry is flagged default and
     * the first entry is enabled, the list is kept as given; when the first entry is disabled and
     * an engine name is saved, defaults are recomputed by markDefaultEngine; with no saved name
     * the list is kept. With no entry flagged default, markDefaultEngine always decides.
     */
    private List<SearchEngine> prepareEngines(List<SearchEngine> engines) {

        String curEngineName = SettingsModel.getInstance().getSearchEngineName();

        SearchEngine loadEngine = engines.get(0);
        List<SearchEngine> result = new ArrayList();
        boolean containDefault = false;

        for (SearchEngine engine : engines) {
            if (engine.isDefault()) {
                containDefault = true;
                break;
            }
        }

        if (containDefault) {
          
            if (loadEngine.isEnabled())
            {
                result.addAll(engines);
            } else if (curEngineName != null && curEngineName.length() != 0)
            {
                result.addAll(markDefaultEngine(engines));
            } else {
                result.addAll(engines);
            }
        } else {
          
            result.addAll(markDefaultEngine(engines));
        }

        return result;
    }

    /**
     * When the provider has a stored default-or-first engine, every entry whose name matches it
     * ignoring case becomes default and all others are cleared; if none matches, that stored
     * engine is inserted at index 0 so the saved list still contains it. Example: stored "Bing",
     * incoming [Google, bing] gives [Google(false), bing(true)].
     */
    private List<SearchEngine> markDefaultEngine(List<SearchEngine> engineList) {


        List<SearchEngine> result = new ArrayList();
        List<SearchEngine> dbList =  provider.getDefaultOrFirst();

        if (dbList != null && dbList.size() != 0) {


            SearchEngine defaultEngine = dbList.get(0);
            String defaultName = defaultEngine.getName();

            boolean containDefault = false;

            for (SearchEngine engine : engineList) {

                if (defaultName.equalsIgnoreCase(engine.getName())) {

                    engine.setDefault(true);
                    containDefault = true;
                } else {
                    engine.setDefault(false);
                }

                result.add(engine);
            }

            if (!containDefault) {
           
                result.add(0, defaultEngine);
            }

        } else {
            // Without a stored engine only the first entry already flagged default keeps the flag:
            // flags [false, true, true] become [false, true, false]; with no flags at all, none
            // ends up default.
            boolean defaultSettled = false;

            for (SearchEngine engine : engineList) {

                if (engine.isDefault() && !defaultSettled) {

                    engine.setDefault(true);
                    defaultSettled = true;

                } else {

                    engine.setDefault(false);
                }

                result.add(engine);
            }
        }

        return result;
    }

    /**
     * Without an application context nothing is queried and no event is posted.
     */
    private void queryEngines() {

        Context context = BrowserEngine.getAppContext();

        if(context==null) return;


        // Order in the callback matters: seeding must finish before the remote refresh may
        // overwrite it, and notifyEngineUpdate reads the provider last so event 2320 carries the
        // final list.
        provider.queryAll(new SearchDataProvider.QueryCallback() {
            @Override
            public void onQueried(List<SearchEngine> engines) {


                applyEngineData(engines);
                refreshRemoteEngines();
                notifyEngineUpdate();
            }
        });
    }

    private static String defaultEnginesJson(){

        return "{\n"
                + "    \"version\": 1,\n" + "    \"force_recover\":\"false\",\n"
                + "    \"engines\": [\n"
                + "        {\n"
                + "            \"search_engine_name\": \"Google\",\n"
                + "            \"domain\": \"google.com\",\n"
                + "            \"favicon_uri\": \"http://www.google.com/favicon.ico\",\n"
                + "            \"search_uri\": \"https://www.google.com/search?ie={inputEncoding}&source=android-browser&q={searchTerms}\",\n"
                + "            \"encoding\": \"UTF-8\",\n"
                + "            \"suggest_uri\": \"http://www.google.com/complete/search?output=firefox&hl=en&q={searchTerms}\",\n"
                + "            \"search_icon\":\"assets://search/Google.png\",\n"
                + "            \"search_logo\":\"assets://search/Google_logo.png\",\n"
                + "            \"default_search_engine\":\"false\",\n"
                + "            \"serialNumber\": \"google\"\n"
                + "        },\n"
                + "        {\n"
                + "            \"search_engine_name\": \"Bing\",\n"
                + "            \"domain\": \"bing.com\",\n"
                + "            \"favicon_uri\": \"http://www.bing.com/favicon.ico\",\n"
                + "            \"search_uri\": \"http://www.bing.com/search?q={searchTerms}\",\n"
                + "            \"encoding\": \"UTF-8\",\n"
                + "            \"suggest_uri\": \"http://www.google.com/complete/search?output=firefox&hl=en&q={searchTerms}\",\n"
                + "            \"search_icon\":\"assets://search/Bing.png\",\n"
                + "            \"search_logo\":\"assets://search/Bing_logo.png\",\n"
                + "            \"default_search_engine\":\"false\",\n"
                + "            \"serialNumber\": \"bing\"\n"
                + "        },\n"
                + "        {\n"
                + "            \"search_engine_name\": \"YouTube\",\n"
                + "            \"domain\": \"youtube.com\",\n"
                + "            \"favicon_uri\": \"http://www.youtube.com/favicon.ico\",\n"
                + "            \"search_uri\": \"http://www.youtube.com/results?search_query={searchTerms}\",\n"
                + "            \"encoding\": \"UTF-8\",\n"
                + "            \"suggest_uri\": \"http://www.google.com/complete/search?output=firefox&hl=en&q={searchTerms}\",\n"
                + "            \"search_icon\":\"assets://search/YouTube.png\",\n"
                + "            \"search_logo\":\"assets://search/YouTube_logo.png\",\n"
                + "            \"default_search_engine\":\"false\",\n"
                + "            \"serialNumber\": \"youtube\"\n"
                + "        },\n"
                + "        {\n"
                + "            \"search_engine_name\": \"Amazon\",\n"
                + "            \"domain\": \"amazon.com\",\n"
                + "            \"favicon_uri\": \"http://www.amazon.com/favicon.ico\",\n"
                + "            \"search_uri\": \"http://www.amazon.com/s/field-keywords={searchTerms}\",\n"
                + "            \"encoding\": \"UTF-8\",\n"
                + "            \"suggest_uri\": \"http://www.google.com/complete/search?output=firefox&hl=en&q={searchTerms}\",\n"
                + "            \"search_icon\":\"assets://search/Amazon.png\",\n"
                + "            \"search_logo\":\"assets://search/Amazon_logo.png\",\n"
                + "            \"default_search_engine\":\"false\",\n"
                + "            \"serialNumber\": \"amazon\"\n"
                + "        \n"
                + "        },\n"
                + "        {\n"
                + "            \"search_engine_name\": \"Yandex\",\n"
                + "            \"domain\": \"yandex.com\",\n"
                + "            \"favicon_uri\": \"http://www.yandex.ru/favicon.ico\",\n"
                + "            \"search_uri\": \"http://www.yandex.ru/yandsearch?text={searchTerms}\",\n"
                + "            \"encoding\": \"UTF-8\",\n"
                + "            \"suggest_uri\": \"http://www.google.com/complete/search?output=firefox&hl=en&q={searchTerms}\",\n"
                + "            \"search_icon\":\"assets://search/Yandex.png\",\n"
                + "            \"search_logo\":\"assets://search/Yandex_logo.png\",\n"
                + "            \"default_search_engine\":\"false\",\n"
                + "            \"serialNumber\": \"yandex\"\n"
                + "        },\n"
                + "        {\n"
                + "            \"search_engine_name\": \"Baidu\",\n"
                + "            \"domain\": \"baidu.com\",\n"
                + "            \"favicon_uri\": \"http://www.baidu.com/favicon.ico\",\n"
                + "            \"search_uri\": \"http://www.baidu.com/s?from=BAIDU_PARTNER_ID&word={searchTerms}\",\n"
                + "            \"encoding\": \"UTF-8\",\n"
                + "            \"suggest_uri\": \"http://www.google.com/complete/search?output=firefox&hl=en&q={searchTerms}\",\n"
                + "            \"search_icon\":\"assets://search/Baidu.png\",\n"
                + "            \"search_logo\":\"assets://search/Baidu_logo.png\",\n"
                + "            \"default_search_engine\":\"false\",\n"
                + "            \"serialNumber\": \"baidu\"\n"
                + "        },\n"
                + "        {\n"
                + "            \"search_engine_name\": \"DuckDuckGo\",\n"
                + "            \"domain\": \"duckduckgo.com\",\n"
                + "            \"favicon_uri\": \"http://www.duckduckgo.com/favicon.ico\",\n"
                + "            \"search_uri\": \"http://www.duckduckgo.com/?q={searchTerms}\",\n"
                + "            \"encoding\": \"UTF-8\",\n"
                + "            \"suggest_uri\": \"http://www.google.com/complete/search?output=firefox&hl=en&q={searchTerms}\",\n"
                + "            \"search_icon\":\"assets://search/DuckDuckGo.png\",\n"
                + "            \"search_logo\":\"assets://search/DuckDuckGo_logo.png\",\n"
                + "            \"default_search_engine\":\"false\",\n"
                + "            \"serialNumber\": \"duckduckgo\"\n"
                + "        },\n"
                + "        {\n"
                + "            \"search_engine_name\": \"Naver\",\n"
                + "            \"domain\": \"naver.com\",\n"
                + "            \"favicon_uri\": \"http://www.naver.com/favicon.ico\",\n"
                + "            \"search_uri\": \"http://search.naver.com/search.naver?query={searchTerms}\",\n"
                + "            \"encoding\": \"UTF-8\",\n"
                + "            \"suggest_uri\": \"http://www.google.com/complete/search?output=firefox&hl=en&q={searchTerms}\",\n"
                + "            \"search_icon\":\"assets://search/Naver.png\",\n"
                + "            \"search_logo\":\"assets://search/Naver_logo.png\",\n"
                + "            \"default_search_engine\":\"false\",\n"
                + "            \"serialNumber\": \"naver\"\n"
                + "        }\n"
                + "    ]\n"
                + "}\n"
                + "";
    }

    /**
     * Reseeds when the saved JSON version is below dataVersion or the provider returned null or
     * nothing; in that case the provider's rows are replaced by the parsed defaults in dbList. The
     * map collects each seeded engine by short name so the saved engine name can be checked
     * against it below.
     */
    private void applyEngineData(List<SearchEngine> dbList){

        String curEngineName = SettingsModel.getInstance().getSearchEngineName();

        if( SettingsModel.getInstance().getSearchEngineJsonVersion() < dataVersion||
                dbList == null||dbList.isEmpty()) {

            SettingsModel.getInstance().setSearchEngineJsonVersion(dataVersion);

            dbList = new ArrayList();
            Map<String, SearchEngine> map = new HashMap<String, SearchEngine>();

            String json = defaultEnginesJson();
            List<SearchEngineEntity> itemList =parseEnginesJson(BrowserEngine.getAppContext(), json);

            List<SearchEngine> saveList = buildEngineItems(itemList, map);

            if( saveList!=null&& saveList.size() > 0)
            {
                for(SearchEngine engine:saveList)
                {
                    // The saved engine name is compared with each short name ignoring case, so
                    // "google" marks the Google entry as default.
                    if( curEngineName!=null&& curEngineName.length() != 0&&
                            engine.getShortName().equalsIgnoreCase(curEngineName))
                    {
                        engine.setDefault(true);
                    }

                    dbList.add(engine);
                }
            }

            // The engine in use is not among the defaults: look it up in the built-in list
            if( curEngineName!=null&& curEngineName.length() != 0&& !map.containsKey(curEngineName))
            {
                // A saved engine that the seeded list lacks is taken from the built-in resource
                // list and put first, flagged default; if the built-in list lacks it too, nothing
                // is added.
                SearchEngine engine = getBuiltinEngine(curEngineName);
                if (engine != null) {

                    engine.setDefault(true);
                    dbList.add(0, engine);
                }
            }

            // The saved count is not checked; the list is posted below either way.
            provider.saveAll(dbList);
        }

        // The country-based default is applied only when no engine name is saved, and only when
        // the engine was never marked as modified or the saved country code differs from the
        // current one. Storing the current code and the modified flag makes a later run with the
        // same code skip this block.
        if (!SettingsModel.getInstance().isModifySearchEngine() || !SettingsModel.getInstance().getCurrentMcc().equals(EnvInfo.getMcc()))
        {

            if (curEngineName == null || curEngineName.length() == 0) {

                SettingsModel.getInstance().setCurrentMcc(EnvInfo.getMcc());
                SettingsModel.getInstance().setModifySearchEngine(true);
                setDefaultEngine(dbList);
            }
        }

        // Posted whether or not a reseed happened; without a reseed this is the list the provider
        // returned to the query.
        provider.postEvent(dbList, 2315);

        // An empty result is reported under code 30 together with SearchBackendHandler's
        // description of the files.
        if (dbList == null || dbList.size() == 0) {

            ReportGate.report((byte) 30, "load data empty " + SearchBackendHandler.describeFiles());
        }
    }

    // Picks the default engine by mobile country code
    private void setDefaultEngine(List<SearchEngine> models) {

        // Example: code "450" picks "Naver" and "250" picks "Yandex"; any other value, including
        // null, picks "Yahoo".
        String mccMnc = EnvInfo.getMcc();
        String defaultName;
        if ("460".equals(mccMnc)) {
            defaultName = "Baidu";
        } else if ("450".equals(mccMnc)) {
            defaultName = "Naver";
        } else if ("250".equals(mccMnc)) {
            defaultName = "Yandex";
        } else {
            defaultName = "Yahoo";
        }

        // Only the first model whose short name equals the chosen name exactly, with case, is
        // flagged; the others keep their flags.
        for (SearchEngine model : models) {
            if (defaultName.equals(model.getShortName())) {
                model.setDefault(true);
                break;
            }
        }

        // The provider is told the chosen name even when no model in the list matched it.
        provider.setDefault(defaultName, null);
    }

    /**
     * Reads the provider's current engines after any remote refresh and posts them as event 2320.
     */
    private void notifyEngineUpdate() {

        List<SearchEngine> defaultList = provider.getCurrentEngines();
        provider.postEvent(defaultList, 2320);
    }


    /** The engine of that short name in the built-in list, or null. */
    public SearchEngine getBuiltinEngine(String shortName) {
        // Builds every built-in engine, icons included, on each call just to return one; the
        // lookup is by exact short name, and a later duplicate short name replaces an earlier one
        // in the map.
        Map<String, SearchEngine> apkMap = new HashMap<String, SearchEngine>();
        buildEngineItems(loadBuiltinEngines(), apkMap);
        return apkMap.get(shortName);
    }

    /**
     * Reads the string array resource named search_engines from the app package; each string is
     * handed to SearchEngineEntity with the flag false, while parsed JSON entries use true.
     * Returns null when there is no application context.
     */
    private List<SearchEngineEntity> loadBuiltinEngines() {

        List<SearchEngineEntity> engines = null;

        Context context = BrowserEngine.getAppContext();
        if (context != null) {

            Resources res = context.getResources();
            int resId = res.getIdentifier("search_engines", "array", context.getPackageName());
            String[] names = res.getStringArray(resId);
            if (names != null) {
                engines = new ArrayList();

                for (String name : names) {
                    SearchEngineEntity entity = new SearchEngineEntity(context, name, false);
                    engines.add(entity);
                }
            }

        }

        return engines;
    }

    /**
     * The root version and force_recover values are read once and stamped on every entity, and a
     * document without an engines array yields an empty list.
     */
    private List<SearchEngineEntity> parseEnginesJson(Context context, String json) {

        List<SearchEngineEntity> list = new ArrayList<SearchEngineEntity>();

        JSONObject root = JsonUtils.toJSONObject(json);
        boolean forceRecover = root.optBoolean(forceRecoverKey);
        String version = root.optString(versionKey);
        JSONArray arr = root.optJSONArray(enginesKey);
        if (arr == null) {
            return list;
        }

        // Entries keep document order, except that a yahoo entry, matched ignoring case, in a
        // listed country gets a regional URL and is moved to the front: [Google, Bing, yahoo]
        // under code "310" becomes [yahoo, Google, Bing], so yahoo later gets priority 0.
        for (int  i=0; i<arr.length(); i++) {
            JSONObject engineObj = arr.optJSONObject(i);
            SearchEngineEntity engine = new SearchEngineEntity(context, engineObj.toString(), true);
            engine.setVersion(version);
            engine.setForceRecover(forceRecover);


            if (engine.getName().equalsIgnoreCase("yahoo")&&isYahooCountry())
            {
                applyYahooUrl(engine);
                list.add(0, engine);
            } else {
                list.add(engine);
            }
        }


        return list;
    }


    /**
     * Priority equals the index in the given list, so the order chosen by parseEnginesJson becomes
     * the stored priority. The optional map is keyed by short name and a later duplicate
     * overwrites an earlier one; without a context or with an empty list the result is empty,
     * never null.
     */
    private List<SearchEngine> buildEngineItems(List<SearchEngineEntity> list, Map<String, SearchEngine> map) {

        List<SearchEngine> result = new ArrayList();

        Context context = BrowserEngine.getAppContext();
        if (context != null && !list.isEmpty()) {


            for (int i = 0; i < list.size(); i++) {

                SearchEngine item = toEngineItem(context, list.get(i), i);
                if (map != null) {
                    map.put(item.getShortName(), item);
                }

                result.add(item);
            }
        }

        return result;
    }

    /**
     * Copies the entity fields one by one; note that the small icon is loaded from the logo URL
     * and the large icon from the icon URL. Each call loads two bitmaps and may wait on the
     * network.
     */
    private SearchEngine toEngineItem(Context context, SearchEngineEntity entity, int priority) {

        SearchEngine item = new SearchEngine();
        item.setPriority(priority);
        item.setShortName(entity.getShortName());
        item.setInputEncoding(entity.getInputEncoding());
        item.setSearchUrl(entity.getSearchUrl());
        item.setSuggestUrl(entity.getSuggestUrl());
        item.setLogoUrl(entity.getLogoUrl());
        item.setIconUrl(entity.getIconUrl());
        item.setThumbnailUrl(entity.getThumbnailUrl());
        item.setDefault(entity.isDefault());
        item.setEnabled(entity.isEnabled());
        item.setIcon(loadIcon(entity.getLogoUrl()));
        item.setLargeIcon(loadIcon(entity.getIconUrl()));
        item.setName(entity.getName());
        item.setDefault(entity.isDefault());

        return item;
    }

    private Bitmap loadIcon(String iconPath) {


        InputStream input = null;
        Bitmap bitmap = null;

        if (iconPath.startsWith("assets://")) {


            String assetsPath = iconPath.replaceAll("assets://", "");

            try {
                input = BrowserEngine.getAppContext().getAssets().open(assetsPath);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {


            try {
                bitmap =  Glide.with(KApplication.getInstance()).asBitmap().load(iconPath).submit().get();
            } catch (Exception ignored) {
            }

            if (bitmap == null) {

                preloadIcon(iconPath);
            }
        }

        // decodeStream returns null for data it cannot decode; the stream is closed on both the
        // normal and the failing path.
        if (input != null) {

            try {
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } catch (IOException e) {
                try {
                    input.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    /**
     * Does nothing; the listener is never called from here.
     */
    @Override
    public void startUpdate(String dir,IDataUpdateComplete listener) {

    }

    @Override
    public int getType() {
        return 1;
    }

    private void preloadIcon(String path) {

        // Starts an asynchronous Glide load; the callback body is empty, so the bitmap is not
        // stored on any engine item.
        Glide.with(KApplication.getInstance()).asBitmap().load(path).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object o, Transition transition) {

                onIconLoaded((Bitmap)o, transition);
            }

            public void onIconLoaded(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
            }
        });
    }

    /**
     * Always reports false.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void onDataCleared() {

    }

    /**
     * Exact string match of the current country code against yahooCountryCodes; a null or empty
     * code returns false.
     */
    private boolean isYahooCountry() {
        String curMcc = EnvInfo.getMcc();
        if (!TextUtils.isEmpty(curMcc)) {
            for (String mcc : yahooCountryCodes) {
                if (mcc.equals(curMcc)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only when a country code is known and TrendingSearchesManager does not classify it as a
     * US carrier.
     */
    public static boolean shouldShowTrending() {
        String mcc = EnvInfo.getMcc();
        return !TextUtils.isEmpty(mcc) && !TrendingSearchesManager.isUsCarrier(mcc);
    }

    // Points the Yahoo engine at the regional search host for the current country code
    private void applyYahooUrl(SearchEngineEntity entity) {
     
        // Codes 302 and 228 also depend on the locale tag, and an unmatched tag or an unlisted
        // code keeps the URL from the JSON. Example: code "228" with locale de_CH gives tag
        // "de-CH", which matches "de-ch" ignoring case and selects the ch host.
        String currentMcc = EnvInfo.getMcc();
        if(!TextUtils.isEmpty(currentMcc)){
            if (currentMcc.equalsIgnoreCase("310") ||
                    currentMcc.equalsIgnoreCase("311") ||
                    currentMcc.equalsIgnoreCase("312") ||
                    currentMcc.equalsIgnoreCase("313") ||
                    currentMcc.equalsIgnoreCase("314") ||
                    currentMcc.equalsIgnoreCase("315") || currentMcc.equalsIgnoreCase("316")) {
                entity.setSearchUrl("https://search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("234") || currentMcc.equalsIgnoreCase("235")) {
                entity.setSearchUrl("https://uk.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            } else if (currentMcc.equalsIgnoreCase("302")) {
                String locale = getLocaleTag();
                if (!TextUtils.isEmpty(locale)) {
                    if ("en-ca".equalsIgnoreCase(locale)) {
                        entity.setSearchUrl("https://ca.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
                    } else if ("fr-ca".equalsIgnoreCase(locale)) {
                        entity.setSearchUrl("https://qc.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
                    }
                }
            } else if (currentMcc.equalsIgnoreCase("232")) {
                entity.setSearchUrl("https://at.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("238")) {
                entity.setSearchUrl("https://dk.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("208")) {
                entity.setSearchUrl("https://fr.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            } else if (currentMcc.equalsIgnoreCase("262")) {
                entity.setSearchUrl("https://de.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            } else if (currentMcc.equalsIgnoreCase("242")) {
                entity.setSearchUrl("https://no.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("240")) {
                entity.setSearchUrl("https://se.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("228")) {
                String locale = getLocaleTag();
                if (!TextUtils.isEmpty(locale)) {
                    if ("de-ch".equalsIgnoreCase(locale)) {
                        entity.setSearchUrl("https://ch.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
                    } else if ("fr-ch".equalsIgnoreCase(locale)) {
                        entity.setSearchUrl("https://chfr.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
                    } else if ("it-ch".equalsIgnoreCase(locale)) {
                        entity.setSearchUrl("https://chit.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
                    }
                }
            } else if (currentMcc.equalsIgnoreCase("454")) {
                entity.setSearchUrl("https://hk.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("466")) {
                entity.setSearchUrl("https://tw.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            } else if (currentMcc.equalsIgnoreCase("722")) {
                entity.setSearchUrl("https://ar.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("730")) {
                entity.setSearchUrl("https://cl.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("732")) {
                entity.setSearchUrl("https://co.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("214")) {
                entity.setSearchUrl("https://es.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            } else if (currentMcc.equalsIgnoreCase("244")) {
                entity.setSearchUrl("https://fi.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("510")) {
                entity.setSearchUrl("https://id.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("222")) {
                entity.setSearchUrl("https://it.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            } else if (currentMcc.equalsIgnoreCase("502")) {
                entity.setSearchUrl("https://malaysia.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("204")) {
                entity.setSearchUrl("https://nl.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("716")) {
                entity.setSearchUrl("https://pe.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("515")) {
                entity.setSearchUrl("https://ph.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("525")) {
                entity.setSearchUrl("https://sg.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            } else if (currentMcc.equalsIgnoreCase("520")) {
                entity.setSearchUrl("https://th.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("734")) {
                entity.setSearchUrl("https://ve.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("452")) {
                entity.setSearchUrl("https://vn.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhs-examplepartner_001&p={searchTerms}");
            } else if (currentMcc.equalsIgnoreCase("334")) {
                entity.setSearchUrl("https://mx.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            } else if (currentMcc.equalsIgnoreCase("724")) {
                entity.setSearchUrl("https://br.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            } else if (currentMcc.equalsIgnoreCase("404") || currentMcc.equalsIgnoreCase("405") ||
                    currentMcc.equalsIgnoreCase("406")) {
                entity.setSearchUrl("https://in.search.yahoo.com/yhs/mobile/search?hspart=examplepartner&hsimp=yhsm-examplepartner_057&p={searchTerms}&type=cmbyoutube");
            }
        }
    }

    /**
     * Builds language plus a hyphen and country when the country is set: fr with CA gives "fr-CA",
     * while a bare "fr" gives "fr", which matches none of the regional branches in applyYahooUrl.
     */
    private String getLocaleTag() {
        Locale locale = KApplication.getInstance().getResources().getConfiguration().locale;
        StringBuilder localeTag = new StringBuilder();
        localeTag.append(locale.getLanguage());
        if (!TextUtils.isEmpty(locale.getCountry())) {
            localeTag.append('-');
            localeTag.append(locale.getCountry());
        }
        return localeTag.toString();
    }
}
