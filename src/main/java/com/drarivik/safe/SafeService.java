/*
 * Classifies URLs for safety: checkUrl hands out a request id on the UI thread, runs the lookup on
 * a worker thread started on first use, and later gives every registered listener the id, URL,
 * result code and URL type on the UI thread. The lookup stops at the first hit among allowed and
 * blocked lists, builtin prefix rules, the whitelist database, an hour-long cache of earlier query
 * results, and a new FishUrlQuery request. addAllowedUrl, addBlockedUrl and checkUrl reach the
 * lists and database only through tasks posted to the worker, so these run one at a time in
 * posting order.
 */
package com.drarivik.safe;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.BrowserWebViewClient;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.duba.fishurl.FishUrlQuery;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;

import org.chromium.base.ThreadUtils;

public class SafeService {
    private Handler workerHandler;
    private SafeHandlerThread workerThread;
    private static String threadName = "SafeService";

    private HashSet<PhishingUrlListener> phishingListeners = new HashSet<PhishingUrlListener>();

    /**
     * Order matters because matchBuiltinRules returns the first non-zero match: risky.html gives
     * 11 and unsafe.html gives 10 only because they come before the bare portal prefix, which
     * would otherwise answer 3 for both. isWarningUrl treats 10 and 11 as warning pages, while 3
     * counts as neither.
     */
    private static final Rule[] builtinRules = new Rule[]{
            new UrlPrefixRule("http://portal.browser.example/webpage/risky.html",
                    11),
            new UrlPrefixRule("http://portal.browser.example/webpage/unsafe.html",
                    10),
            new UrlPrefixRule("http://portal.browser.example/", 3),

    };
    private static SafeService instance = null;

    /**
     * Incremented only in checkUrl, which ensureWorkerStarted pins to the UI thread, so ids are
     * handed out from one thread.
     */
    private int requestCounter = 0;

    /**
     * Query results keyed by the full URL; getCachedResult serves an entry for an hour after its
     * timestamp and drops it when older.
     */
    private Hashtable<String, FishUrlQuery.FishResult> resultCache = new Hashtable<String, FishUrlQuery.FishResult>();
    /**
     * Entries are keyed by whatever string was added, and checkUrl and isKnownUrl look up both the
     * full URL and its host, so a host entry matches every URL whose extracted host equals it.
     */
    private UrlCache allowedUrls = new UrlCache();
    private UrlCache blockedUrls = new UrlCache();

    /**
     * Read once from EnvInfo when the worker starts and sent with every FishUrlQuery request.
     */
    private String clientId;

    public interface PhishingUrlListener {
        /**
         * The listener receives itself as the first argument; requestId equals the value checkUrl
         * returned for that URL.
         */
        public void onResult(PhishingUrlListener listener, int requestId,
                             String url, int result, int urlType);
    }

    /**
     * Created lazily on the first call, which must come from the UI thread.
     */
    public static SafeService getInstance() {
        ThreadUtils.assertOnUiThread();
        if (instance == null) {
            instance = new SafeService();
        }
        return instance;
    }

    private static class SafeHandlerThread extends HandlerThread {
        public UrlWhiteDatabase database;

        public SafeHandlerThread(String name) {
            super(name);
        }

        /**
         * super.run loops over queued messages and returns only once the looper quits; the
         * database is then closed on the same thread that opened it in checkUrl, and close errors
         * are ignored.
         */
        @Override
        public void run() {
            super.run();
            if (database != null) {
                try {
                    database.close();
                } catch (Exception e) {
                }

                database = null;
            }
        }
    }

    public void addPhishingUrlListener(PhishingUrlListener listener) {
        ThreadUtils.assertOnUiThread();
        // Listeners live in a HashSet, so adding one twice registers it once and notification
        // order is unspecified.
        phishingListeners.add(listener);
    }

    public void removePhishingUrlListener(PhishingUrlListener listener) {
        ThreadUtils.assertOnUiThread();
        phishingListeners.remove(listener);
    }

    public void addAllowedUrl(final String url, final int type) {
        ensureWorkerStarted();

        // Posting keeps the write on the worker, where checkUrl reads the list, and puts it ahead
        // of any checkUrl issued afterwards.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                allowedUrls.put(url, type);
            }
        });
    }

    public void addBlockedUrl(final String url, final int type) {
        ensureWorkerStarted();

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                blockedUrls.put(url, type);
            }
        });
    }

    public static boolean isWhitelistType(int urlType) {
        return urlType == 4;
    }

    public static boolean isWarningType(int urlType) {
        return (urlType == 5)
                || (urlType == 10);
    }

    public static boolean isDangerType(int urlType) {
        return (urlType == 6)
                || (urlType == 11);
    }

    /**
     * Everything outside 4, 5, 6, 10 and 11 counts as safe, including 0 and the types 1 and 2 that
     * checkUrl derives from query results.
     */
    public static boolean isSafeType(int urlType) {
        return (!isWhitelistType(urlType) && !isWarningType(urlType) && !isDangerType(urlType));
    }

    /**
     * No URL has been checked: the result is unset (-1) or the url was empty (0).
     */
    public static boolean isInvalidResult(int result) {
        return result <= 0;
    }

    /**
     * The check has no verdict yet: the lookup failed (1) or gave none (2).
     */
    public static boolean isPendingResult(int result) {
        return result == 1 || result == 2;
    }

    /**
     * Flagged sites, warning or danger, get the security info bar.
     */
    public static boolean needsWarningInfoBar(int urlType) {
        return isWarningType(urlType) || isDangerType(urlType);
    }

    /**
     * True for the browser's own warning pages, which the builtin rules mark as warning or
     * danger.
     */
    public boolean isWarningUrl(String url) {
        int match = matchBuiltinRules(url);
        return isWarningType(match) || isDangerType(match);
    }

    /**
     * Matches the result codes checkUrl gives for the allowed list (7), the blocked list (8) and
     * the two builtin warning pages (10, 11).
     */
    public static boolean isBlockedType(int urlType) {
        return urlType == 7
                || urlType == 8
                || urlType == 10
                || urlType == 11;
    }

    /**
     * Returns the request id at once; the outcome reaches listeners later under that id. Must run
     * on the UI thread because ensureWorkerStarted asserts it.
     */
    public int checkUrl(final String url) {
        ensureWorkerStarted();

        final int id;
        // Kept in a local so the task reaches the thread's database field from the worker itself.
        final SafeHandlerThread worker = workerThread;

        // Request ids skip zero when the counter wraps around.
        requestCounter++;
        // After Integer.MAX_VALUE the counter runs through negative values; only the step from -1
        // to 0 is bumped again, giving 1.
        if (requestCounter == 0) {
            requestCounter++;
        }
        id = requestCounter;

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(url)) {
                    dispatchResult(id, url, 0, 0);
                    return;
                }
                String host = BrowserWebViewClient.extractHost(url);

                // Fast-path; check the in-memory cache directly

                int result = 2;
                int urlType = 0;

                // Allowed entries are checked before blocked ones, so a URL on both lists reports
                // 7. The type comes from the URL entry when it is fresh and otherwise from the
                // host entry.
                if ((allowedUrls.isFresh(url) || allowedUrls.isFresh(host))) {
                    dispatchResult(id, url, 7,
                            allowedUrls.getType(allowedUrls.isFresh(url) ? url : host));
                    return;
                }

                if ((blockedUrls.isFresh(url) || blockedUrls.isFresh(host))) {
                    dispatchResult(id, url, 8,
                            blockedUrls.getType(blockedUrls.isFresh(url) ? url : host));
                    return;
                }

                // Reached only for URLs in neither list; a portal URL gives 10, 11 or 3 with type
                // 0 and skips the database and query.
                int ruleResult = matchBuiltinRules(url);
                if (ruleResult != 0) {
                    // Builtin "fast path" rules that short-circuit safety
                    // checks
                    dispatchResult(id, url, ruleResult, 0);
                    return;
                }


                // Opened lazily on the worker so all database work stays on this thread.
                if (worker.database == null) {
                    worker.database = new UrlWhiteDatabase(BrowserEngine.getAppContext());
                }

                // Query the whitelist database.
                if (worker.database.isWhitelisted(url)) {
                    // A trusted host yields the default 0 here, a stored row its saved type.
                    int type = worker.database.getUrlType(url, 0);
                    dispatchResult(id, url, 4, type);
                    return;
                }

                FishUrlQuery.FishResult fishResult = getCachedResult(url);

                // Look the URL up when nothing fresh is cached.
                if (fishResult == null) {
                    // Runs the FishUrlQuery lookup when no cached result is younger than an hour;
                    // a null answer leaves result 2 and type 0.
                    fishResult = FishUrlQuery.getInstance().queryFish(url, clientId);
                    if (fishResult != null) {
                        // An unknown result is not cached, so the next check for this url queries again.
                        if (fishResult.isFish != FishUrlQuery.RESULT_UNKNOWN) {
                            resultCache.put(url, fishResult);
                        }
                    }
                }

                if (fishResult != null) {
                    // Only query types 1 and 108 are kept, as 1 and 2; any other type reports 0.
                    // For example urlType 108 with isFish 1 dispatches result 5, type 2.
                    switch (fishResult.urlType) {
                        case 1:
                            urlType = 1;
                            break;
                        case 108:
                            urlType = 2;
                            break;
                    }


                    switch (fishResult.isFish) {
                        case FishUrlQuery.RESULT_UNKNOWN:
                            result = 1;
                            break;
                        // Saving here makes later checks of the same URL stop at the whitelist
                        // database for a week with result 4 and this type, before any cache or
                        // query.
                        case 0:
                            if (worker.database != null) {
                                worker.database.saveUrlType(url, urlType);
                            }
                            result = 4;
                            break;
                        case 1:
                            result = 5;
                            break;
                        case 2:
                            result = 6;
                            break;
                    }
                }

                // Also reached with the initial result 2 when the query returned null or an isFish
                // value outside the handled cases.
                dispatchResult(id, url, result, urlType);
            }
        });

        return id;
    }

    private static class UrlCache {
        private class CacheEntry {
            public final int type;
            public final long createdAt;

            public CacheEntry(int type) {
                this.type = type;
                this.createdAt = System.currentTimeMillis();
            }
        }

        /**
         * Ten minutes in milliseconds: 10 * 60 * 1000 = 600000.
         */
        public static final long LIFETIME = 10 * 60 * 1000;

        public static final int MAX_SIZE = 100;

        /**
         * LinkedHashMap keeps insertion order, which put relies on to find the oldest entry.
         */
        private LinkedHashMap<String, CacheEntry> entries = new LinkedHashMap<String, CacheEntry>();

        public void put(String url, int type) {
            // Removing first moves a re-added URL to the end and keeps it from counting toward the
            // size check, so refreshing an entry never evicts another.
            entries.remove(url);

            // With 100 entries already stored, the 101st distinct URL evicts the earliest inserted
            // one.
            if (entries.size() >= MAX_SIZE) {
                // Remove the oldest item from the cache.
                String key = entries.keySet().iterator().next();
                entries.remove(key);
            }

            entries.put(url, new CacheEntry(type));
        }

        public boolean isFresh(String url) {
            CacheEntry entry = entries.get(url);

            if (entry != null) {
                long timestamp = System.currentTimeMillis();
                // An entry is fresh from its creation until exactly 600000 ms later; a clock that
                // moved backwards also makes it stale, and stale entries are removed on read.
                boolean isCached = (timestamp >= entry.createdAt)
                        && (timestamp <= entry.createdAt + LIFETIME);
                if (!isCached) {
                    entries.remove(url);
                }

                return isCached;
            }

            return false;
        }

        /**
         * Does not check age, so callers test isFresh first; a missing entry gives 0.
         */
        public int getType(String url) {
            CacheEntry entry = entries.get(url);
            return entry != null ? entry.type : 0;
        }
    }

    private static interface Rule {
        public int match(String url);
    }

    private static class UrlPrefixRule implements Rule {
        private final int resultType;
        private final String prefix;

        public UrlPrefixRule(String prefix, int resultType) {
            this.prefix = prefix;
            this.resultType = resultType;
        }

        @Override
        public int match(String url) {
            // Case-insensitive prefix test; a URL shorter than the prefix fails and gives 0, which
            // matchBuiltinRules treats as no match.
            return url.regionMatches(true, 0, prefix, 0, prefix.length()) ? resultType
                    : 0;
        }
    }

    public void ensureWorkerStarted() {
        ThreadUtils.assertOnUiThread();
        // A null handler means the worker is not running yet; the thread, its handler and clientId
        // are set up once and kept.
        if (workerHandler == null) {
            clientId = EnvInfo.getUuid();
            workerThread = new SafeHandlerThread(threadName);
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    public boolean isKnownUrl(String url) {
        String host = BrowserWebViewClient.extractHost(url);

        // Checks both lists by URL and host; isFresh also drops expired entries as a side effect.
        return allowedUrls.isFresh(url) || allowedUrls.isFresh(host)
                || blockedUrls.isFresh(url) || blockedUrls.isFresh(host);
    }

    private FishUrlQuery.FishResult getCachedResult(String url) {
        FishUrlQuery.FishResult result = resultCache.get(url);
        if (result != null) {
            // Results stay usable for one hour (3600 * 1000 ms) after their timestamp; an older
            // entry is removed so the caller queries again.
            if (System.currentTimeMillis() <= result.timestamp + 3600 * 1000) {
                return result;
            }
            resultCache.remove(url);
        }
        return null;
    }

    private void dispatchResult(final int requestId, final String url, final int result, final int urlType) {
        // With the isSafeSxDetector setting off, listeners still get the result but the URL type
        // is always reported as 0.
        if (SettingsModel.getInstance().isSafeSxDetector()) {
            notifyListenersOnUi(requestId, url, result, urlType);
        } else {
            notifyListenersOnUi(requestId, url, result, 0);
        }
    }

    private void notifyListenersOnUi(final int requestId, final String url,
                                     final int result, final int urlType) {
        // Called from the worker; the loop runs on the UI thread, the same thread that adds and
        // removes listeners.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (PhishingUrlListener listener : phishingListeners) {
                    listener.onResult(listener, requestId, url, result, urlType);
                }
            }
        });
    }

    /**
     * Executes a match of the URL against builtinRules.
     */
    private int matchBuiltinRules(String url) {
        // Walks the rules in array order and returns the first non-zero result, or 0 when none
        // match.
        for (Rule rule : builtinRules) {
            int match = rule.match(url);
            if (match != 0) {
                return match;
            }
        }

        return 0;
    }

}
