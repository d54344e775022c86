/*
 * Builds, on a background thread, a list of often-visited URLs that pass a chain of filters, and
 * answers whether a given URL is on that list. start registers for tertiary-channel notifications,
 * builds and resets the five filters, then queues the first refresh. A refresh reads the top
 * visited history items, capped by the record-count setting, logs them, keeps those that every
 * filter accepts, and swaps the result into remindUrls under the instance lock. isRemindUrl reads
 * the list under the same lock. A change to the record count, the last-visit list or the shortcut
 * flags reloads filter state and queues another refresh.
 */
package com.drarivik.browser.peripheral_logic.frequently_visit_remind;

import android.content.Context;
import android.net.Uri;

import com.drarivik.browser.model.impl.HistoryItem;
import com.drarivik.browser.model.impl.SettingsModel;
import com.drarivik.browser.model.impl.UrlSuggestionQuery;
import com.drarivik.browser.scheduling.ThreadManager;
import com.drarivik.browser.service.NotificationService;
import com.drarivik.browser.utils.AppLauncher;
import com.drarivik.browser.utils.BrowserLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FrequentlyVisitRemind implements NotificationService.Listener {

    private Context context;
    /**
     * Null until the first refresh finishes, so isRemindUrl answers false before then; replaced as
     * a whole and only read or written inside synchronized(this).
     */
    private List<String> remindUrls;
    /**
     * Order matters: passesAllFilters stops at the first filter that rejects, so later filters are
     * not consulted for that item.
     */
    private List<IFilter> filters = new ArrayList<IFilter>();

    public FrequentlyVisitRemind() {
    }

    /**
     * Stores the context before anything else, because the background refresh and notify read the
     * field rather than a parameter.
     */
    public void start(Context context) {
        this.context = context;

        NotificationService.getInstance().addListener(
                NotificationService.CHANNEL_TERTIARY, this);
        // Filters are built and reset before the refresh is queued, so the first run already sees
        // the current settings.
        initFilters(this.context);
        refreshRemindList(this.context);
    }

    public void refreshRemindList(final Context context) {
        // Posted to a ThreadManager worker so the history query runs off the caller's thread; the
        // Runnable reads the outer context field, not the context parameter.
        ThreadManager.post(1,
                new Runnable() {

                    @Override
                    public void run() {
                        // The record-count setting is the limit on how many top-visited items the
                        // query returns.
                        long limit = SettingsModel.getInstance()
                                .getRecordCount();
                        Vector<HistoryItem> result = UrlSuggestionQuery
                                .getTopVisitedUrlsLimited(
                                        FrequentlyVisitRemind.this.context,
                                        limit);

                        BrowserLog
                                .info(
                                        "FrequentlyVisitRemind",
                                        "begin getMostVisitedUrlAndFromLimit result------------------------------------------------------------");
                        for (int i = 0; i < result.size(); ++i) {
                            HistoryItem item = result.get(i);
                            BrowserLog.info("FrequentlyVisitRemind", "url="
                                    + item.getUrl() + ", count=" + item.getVisitCount());
                        }
                        BrowserLog
                                .info(
                                        "FrequentlyVisitRemind",
                                        "end----------------------------------------------------------------------------");

                        // Taken on the outer instance, as in isRemindUrl, so a reader sees either
                        // the old list or the new one, never a half-built one.
                        synchronized (FrequentlyVisitRemind.this) {
                            remindUrls = filterUrls(result);
                            BrowserLog
                                    .info(
                                            "FrequentlyVisitRemind",
                                            "begin filter result------------------------------------------------------------");
                            for (int i = 0; i < remindUrls.size(); ++i) {
                                String item = remindUrls.get(i);
                                BrowserLog.info("FrequentlyVisitRemind", item);
                            }
                            BrowserLog
                                    .info(
                                            "FrequentlyVisitRemind",
                                            "end----------------------------------------------------------------------------");
                        }
                    }
                });
    }

    public boolean isRemindUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }

        if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        synchronized (this) {
            return remindUrls == null ? false : remindUrls.contains(url);
        }
    }

    /**
     * Returns true for an empty filter list; otherwise true only if each filter accepts, stopping
     * at the first rejection.
     */
    private boolean passesAllFilters(HistoryItem item, List<IFilter> filters) {
        boolean result = true;
        for (int i = 0; i < filters.size(); ++i) {
            IFilter filter = filters.get(i);
            if (!filter.accept(item)) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Appends to the shared field rather than a new list, then resets every filter so each loads
     * its settings before accept is first called.
     */
    private List<IFilter> initFilters(Context context) {
        // 访问次数过滤器
        filters.add(new VisitCountFilter(context));
        // 被排除了的页面的过滤器
        filters.add(new ExcludedPageFilter(context));
        // 无效url过滤器,过滤掉:file, about:blank
        filters.add(new InvalidUrlFilter(context));
        // 上次已经提醒过的URL过滤器
        filters.add(new LastRemindFilter(context));
        // 添加了快捷方式过滤器
        filters.add(new AddedShortcutFilter(context));

        // Required before any accept: LastRemindFilter and AddedShortcutFilter hold null lists
        // until reset, and VisitCountFilter's threshold stays 0.
        updateFilters();

        return filters;
    }

    private void updateFilters() {
        for (int i = 0; i < filters.size(); ++i) {
            IFilter filter = filters.get(i);
            filter.reset();
        }
    }

    /**
     * An exception from any filter drops only that item and the loop goes on; for example a URL
     * with no scheme makes InvalidUrlFilter throw, so it is left out.
     */
    private List<String> filterUrls(Vector<HistoryItem> result) {
        List<String> urls = new ArrayList<String>();
        for (int i = 0; i < result.size(); ++i) {
            HistoryItem item = result.get(i);
            try {
                if (passesAllFilters(item, filters)) {
                    urls.add(item.getUrl());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    /**
     * oldValue carries the changed setting's key and is cast to String; any of the three keys
     * reloads filter state and queues a new refresh, and other keys do nothing.
     */
    @Override
    public void notify(int channelId, Object oldValue, Object newValue) {
        if (channelId == NotificationService.CHANNEL_TERTIARY) {
            String key = (String) oldValue;
            if (key.equals("record_count") || key.equals("record_count")) {
                updateFilters();
                refreshRemindList(context);
            }
            if (key.equals("last_visit_lists")
                    || key.equals("add_shortcut_flag")) {
                updateFilters();
                refreshRemindList(context);
            }
        }
    }

    public interface RemindCallback {
    }

    /**
     * accept decides one history item; reset reloads whatever settings the filter depends on and
     * runs before the first accept and after each relevant settings change.
     */
    interface IFilter {
        public boolean accept(HistoryItem item);

        public void reset();
    }

    /**
     * Defaults accept every item and make reset a no-op, so a subclass overrides only what it
     * needs.
     */
    abstract class BaseFilter implements IFilter {

        protected Context context;

        public BaseFilter(Context context) {
            this.context = context;
        }

        @Override
        public boolean accept(HistoryItem item) {
            return true;
        }

        @Override
        public void reset() {
        }
    }

    /**
     * Keeps items visited at least minVisitCount times; with a threshold of 5, a count of 4 is
     * rejected and 5 is accepted.
     */
    class VisitCountFilter extends BaseFilter {
        private long minVisitCount;

        public VisitCountFilter(Context context) {
            super(context);
        }

        @Override
        public boolean accept(HistoryItem item) {
            return item.getVisitCount() >= minVisitCount;
        }

        @Override
        public void reset() {
            // Reloaded on each reset, so a new threshold takes effect at the next refresh.
            minVisitCount = SettingsModel.getInstance().getVisitCount();
        }
    }

    /**
     * Rejects an item whose title AppLauncher reports as excluded; if that check throws, result
     * stays true and the item passes.
     */
    class ExcludedPageFilter extends BaseFilter {

        public ExcludedPageFilter(Context context) {
            super(context);
        }

        @Override
        public boolean accept(HistoryItem item) {
            boolean result = true;
            try {
                result = !AppLauncher.isExcluded(context, item.getTitle());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Drops URLs with the "file" scheme and the URL about:blank, both compared
     * case-insensitively.
     */
    class InvalidUrlFilter extends BaseFilter {

        public InvalidUrlFilter(Context context) {
            super(context);
        }

        @Override
        public boolean accept(HistoryItem item) {
            Uri uri = Uri.parse(item.getUrl());
            boolean result = true;
            // Uri.getScheme returns null for a URL without a scheme, so this line throws and
            // filterUrls drops the item.
            if (uri.getScheme().equalsIgnoreCase("file")) {
                result = false;
            } else if (item.getUrl().equalsIgnoreCase("about:blank")) {
                result = false;
            }

            return result;
        }

    }

    /**
     * Rejects URLs that appear, as exact strings, in the last-visit list from settings.
     */
    class LastRemindFilter extends BaseFilter {

        public LastRemindFilter(Context context) {
            super(context);
        }

        private List<String> lastRemindUrls;

        @Override
        public boolean accept(HistoryItem item) {
            return !lastRemindUrls.contains(item.getUrl());
        }

        @Override
        public void reset() {
            // Reloaded whenever notify sees the "last_visit_lists" key.
            lastRemindUrls = SettingsModel.getInstance().getLastVisitList();
            BrowserLog
                    .info("LastFilter",
                            "begin last remind result------------------------------------------------------------");
            for (int i = 0; i < lastRemindUrls.size(); ++i) {
                String item = lastRemindUrls.get(i);
                BrowserLog.info("LastFilter", item);
            }
            BrowserLog
                    .info("LastFilter",
                            "end----------------------------------------------------------------------------");
        }
    }

    /**
     * Rejects URLs that appear, as exact strings, in the shortcut-flag list from settings;
     * reloaded when "add_shortcut_flag" changes.
     */
    class AddedShortcutFilter extends BaseFilter {

        private List<String> addedShortcuts;

        public AddedShortcutFilter(Context context) {
            super(context);
        }

        @Override
        public boolean accept(HistoryItem item) {
            return !addedShortcuts.contains(item.getUrl());
        }

        @Override
        public void reset() {
            addedShortcuts = SettingsModel.getInstance().getShortcutFlags();
            BrowserLog
                    .info("AddedShortcut",
                            "begin added shortcut result------------------------------------------------------------");
            for (int i = 0; i < addedShortcuts.size(); ++i) {
                String item = addedShortcuts.get(i);
                BrowserLog.info("AddedShortcut", item);
            }
            BrowserLog
                    .info("AddedShortcut",
                            "end----------------------------------------------------------------------------");
        }
    }
}
