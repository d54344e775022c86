/*
 * Fetches a list of trending search words over HTTP on whatever thread runs it, choosing one of
 * four feeds from the mcc it was given, and stores the parsed list through TrendingSearchDb. run
 * picks the feed in order: a JSON feed for US or ad-allowed mccs, a region JSON feed for India, an
 * XML Atom feed for the mccs in the region table, and the hot-words JSON feed with the mcc
 * appended for anything else. Both fetch methods read the body with readStream, turn it into
 * TrendingSearchItem objects and hand them to saveHotWords, which records the update time and
 * reports the count. Failures are reported through TrendingSearchesManager.report and ReportGate
 * and never thrown to the caller.
 */
package com.drarivik.browser.data_manage.provider.trending_searches;

import android.text.TextUtils;

import com.drarivik.browser.BrowserConfig;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.report.ReportGate;
import com.drarivik.browser.utils.BrowserLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class HotWordsLoader implements Runnable {

    /**
     * isYahooUrl compares request URLs with this field and the next by exact equality, so the JSON
     * parser gets its Yahoo flag only when one of these two is fetched unchanged.
     */
    private final String cmbYoutubeUrl = "https://syndication.site.yahoo.net/sapps/api/v1?appid=YOUR_APP_ID&type=cmbyoutube";
    private final String yahooRegionUrl = "https://syndication.site.yahoo.net/sapps/api/v1?appid=YOUR_APP_ID&region=IN";
    /**
     * The raw mcc is appended with no encoding, so a null mcc would produce a URL ending in the
     * text "null".
     */
    private final String ksHotWordsUrl = "http://hotwords.example/yahoohot?mcc=";
    /**
     * A region code from getRegionCodes is appended, so mcc "450" requests ...?pn=p23.
     */
    private final String trendsFeedUrl = "https://trends.google.com/trends/hottrends/atom/feed?pn=";
    private String mcc;
    private RequestListener listener;
    /**
     * Used for both the connect and the read timeout: 20 * 1000 = 20000 ms, so each of those steps
     * may wait up to 20 seconds.
     */
    private final int timeoutMs = 20 * 1000;

    /**
     * Static, so every loader shares one table; getRegionCodes fills it on first use.
     */
    private static HashMap<String, String> regionCodes;

    /**
     * The listener is only passed on to TrendingSearchDb.saveSearches; the mcc alone decides which
     * feed run fetches.
     */
    public HotWordsLoader(RequestListener listener, final String mcc) {
        this.listener = listener;
        this.mcc = mcc;
    }


    @Override
    public void run() {
        // With the config flag off, nothing is fetched, saved or reported.
        if (!BrowserConfig.isHotwordsInSearchEnabled()) {
            return;
        }

        // The checks are ordered, so an mcc that passes the US or ad-allowed test takes this
        // branch even if the India test would also match.
        if (TrendingSearchesManager.isUsCarrier(mcc) || TrendingSearchesManager.isAdAllowedForMcc(mcc)) {
            fetchJsonFeed(cmbYoutubeUrl);
        } else if (TrendingSearchesManager.isIndiaCarrier(mcc)) {
            fetchJsonFeed(yahooRegionUrl);
        } else {
            if (isSupportedMcc(mcc)) {
                // The region code comes from getRegionCodes, whose keys are the accepted mccs.
                fetchXmlFeed(trendsFeedUrl + getRegionCodes().get(mcc));
            } else {
                fetchJsonFeed(ksHotWordsUrl + mcc);
            }
        }
    }

    /**
     * Keeps the text of each title element inside an item element; titles outside items, such as
     * the feed's own title, are skipped by the inItem flag. Each kept word gets an empty link and
     * type 0.
     */
    public void fetchXmlFeed(String strUrl) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;

        try {
            // start request
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(timeoutMs);
            urlConnection.setReadTimeout(timeoutMs);
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();

            int responseCode = urlConnection.getResponseCode();
            // Only HTTP 200 is parsed; any other status is reported as failure kind 1 with
            // ReportGate code 26, and nothing is saved.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // read result
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                // The whole body is buffered into a String first; readStream also closes the
                // stream.
                parser.setInput(new StringReader(readStream(in)));
                int eventType = parser.getEventType();
                boolean inItem = false;
                List<TrendingSearchItem> wordList = new ArrayList<TrendingSearchItem>();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    String name = parser.getName();
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            if ("item".equals(name)) {
                                inItem = true;
                            } else if ("title".equals(name) && inItem) {
                                // The text event is consumed here, so the loop's own next() then
                                // moves past the event after it, normally the title's end tag;
                                // skipping that is harmless because only item tags change inItem.
                                if (parser.next() == XmlPullParser.TEXT) {
                                    String title = parser.getText();
                                    // Empty titles are dropped, so the list can be shorter than
                                    // the item count or empty; an empty list still goes to
                                    // saveHotWords.
                                    if (!TextUtils.isEmpty(title)) {
                                        TrendingSearchItem item = new TrendingSearchItem();
                                        item.setTitle(title);
                                        item.setLink("");
                                        item.setType(0);
                                        wordList.add(item);
                                    }
                                }
                            }
                            break;
                        // Closing an item ends the window in which titles are collected; this case
                        // then falls into default, which only breaks.
                        case XmlPullParser.END_TAG:
                            if ("item".equals(name)) {
                                inItem = false;
                            }
                        default:
                            break;
                    }
                    eventType = parser.next();
                }

                saveHotWords(wordList);

            } else {
                TrendingSearchesManager.report(2, 1, 0);
                ReportGate.report((byte) 26, "responseCode=" + responseCode);
                BrowserLog.debug("HotWords", "none success response: " + responseCode);
            }

        } catch (Exception ex) {
            // Any exception, whether a bad URL, a network error, a timeout or an XML parse error,
            // is reported as failure kind 2 with ReportGate code 25.
            TrendingSearchesManager.report(2, 2, 0);
            ReportGate.report((byte) 25, ex.toString());
        } finally {
            // The stream and connection are released whether or not parsing succeeded, and errors
            // while closing are swallowed.
            try {
                if (null != in) {
                    in.close();
                }
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
            } catch (Exception ex) {
                // closing failures are ignored
            }
        }
    }

    /**
     * Same request setup as fetchXmlFeed but expects a JSON object, which
     * TrendingSearchItem.parseList turns into items using the layout isYahooUrl selects.
     * ReportGate codes 11 and 10 mark the non-200 and exception cases here, apart from the XML
     * feed's 26 and 25.
     */
    public void fetchJsonFeed(String strUrl) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;

        try {
            // start request
            BrowserLog.debug("HotWords", "getting hot words from url: " + strUrl);
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(timeoutMs);
            urlConnection.setReadTimeout(timeoutMs);
            urlConnection.setRequestMethod("GET");
            urlConnection.setInstanceFollowRedirects(true);
            urlConnection.connect();
            in = urlConnection.getInputStream();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // read result
                String jsonStr = readStream(in);
                BrowserLog.debug("HotWords", "success response: " + responseCode);
                BrowserLog.debug("HotWords", "response: " + jsonStr);
                // A body that is not a JSON object, including the empty string readStream returns
                // after a read error, throws JSONException here and ends up as failure kind 2.
                JSONObject jsonObject = new JSONObject(jsonStr);
                List<TrendingSearchItem> searchList = TrendingSearchItem.parseList(jsonObject, isYahooUrl(strUrl));

                saveHotWords(searchList);

            } else {
                TrendingSearchesManager.report(2, 1, 0);
                ReportGate.report((byte) 11, "responseCode=" + responseCode);
                BrowserLog.debug("HotWords", "none success response: " + responseCode);
            }

        } catch (Exception ex) {
            TrendingSearchesManager.report(2, 2, 0);
            ReportGate.report((byte) 10, ex.toString());
        } finally {
            try {
                if (null != in) {
                    in.close();
                }
                if (null != urlConnection) {
                    urlConnection.disconnect();
                }
            } catch (Exception ex) {
                // closing failures are ignored
            }
        }
    }

    /**
     * Re-reads every stored row and reports only the first matching case: code 17 when the query
     * yields null, 18 when fewer than 6 rows are stored, 19 when the stored count differs from
     * count. For example, 10 words saved but 8 rows stored gives 19, and 4 saved with 4 stored
     * gives 18.
     */
    private void checkHotWordCount(int count) {
        List<TrendingSearchItem> list = TrendingSearchDb.queryAll();
        if (list == null) {
            ReportGate.report((byte) 17, "null");
        } else if (list.size() < 6) {
            ReportGate.report((byte) 18, "null");
        } else if (list.size() != count) {
            ReportGate.report((byte) 19, "null");
        }
    }

    /**
     * Reads to end of stream in 1024-byte chunks and decodes all bytes at once as UTF-8, so a
     * multi-byte character split across two chunks still decodes correctly. After an IOException
     * it returns the empty string, because decoding only happens once the loop finishes. The
     * stream is closed on every path, so callers must not reuse it.
     */
    public static String readStream(InputStream is) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        String str = "";
        try {
            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                // Only the first len bytes of the buffer hold data from this read.
                bo.write(buffer, 0, len);
            }
            byte[] bytes = bo.toByteArray();
            str = new String(bytes, "UTF-8");
            BrowserLog.debug("browser", "response = " + str);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * Built on first use. Keys are the mcc strings that isSupportedMcc accepts; 440 and 441 share
     * one code.
     */
    private static HashMap<String, String> getRegionCodes() {
        if (null == regionCodes) {
            regionCodes = new HashMap<String, String>();
            //印尼
            regionCodes.put("510", "p19");
            //韩国
            regionCodes.put("450", "p23");
            //日本
            regionCodes.put("440", "p4");
            regionCodes.put("441", "p4");
            //俄罗斯
            regionCodes.put("250", "p14");
        }
        return regionCodes;
    }

    /**
     * Decides whether run uses the XML feed: true only for the five keys of the region table, and
     * false for null, since a HashMap lookup accepts a null key.
     */
    public static boolean isSupportedMcc(String mcc) {
        return getRegionCodes().containsKey(mcc);
    }

    /**
     * Only when saveSearches returns true does it store the update time in seconds (12345 ms
     * becomes 12), report success with the list size, set TrendingSearchesManager.enabled and
     * check the stored count. A false result is reported as failure kind 3, and any exception,
     * including one from the count check, as kind 2.
     */
    private void saveHotWords(List<TrendingSearchItem> list) {
        try {
            if (TrendingSearchDb.saveSearches(list, listener)) {
                SettingsModel.getInstance().setTrendingSearchUpdateTime(System.currentTimeMillis() / 1000);
                TrendingSearchesManager.report(1, 0, list == null ? 0 : list.size());
                TrendingSearchesManager.enabled = true;
                checkHotWordCount(list.size());
            } else {
                TrendingSearchesManager.report(2, 3, 0);
            }
        } catch (Exception ex) {
            TrendingSearchesManager.report(2, 2, 0);
        }
    }

    /**
     * Exact equality, so the hot-words URL, which always has the mcc appended, never matches.
     */
    private boolean isYahooUrl(String url) {
        return url.equals(cmbYoutubeUrl) || url.equals(yahooRegionUrl);
    }
}
