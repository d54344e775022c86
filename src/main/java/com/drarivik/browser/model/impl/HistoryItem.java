package com.drarivik.browser.model.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Comparator;
import java.util.Locale;

/**
 * One row of the URL suggestions and of the most visited list. The source type tells where it
 * came from (0 typed by the user, 1 site entity, 2 history, 3 bookmark, 4 special row, 5 search
 * suggestion, 6 top visited); the match type tells how it matched the input (0 none, 1 host,
 * 2 URL, 3 title, 4 special).
 */
public class HistoryItem {
    private final String title;
    private final String url;
    private final String host;
    private final int sourceType;
    private final int visitCount;
    private final long date;
    private final long created;
    private final int weight;
    private final byte[] favicon;
    private int matchType;
    private Bitmap icon;
    private boolean iconDecoded;

    public HistoryItem(String title, String url, String host, int sourceType, int visitCount,
                       long date, long created, int weight, byte[] favicon, int matchType) {
        this.title = title;
        this.url = url;
        this.host = host;
        this.sourceType = sourceType;
        this.visitCount = visitCount;
        this.date = date;
        this.created = created;
        this.weight = weight;
        this.favicon = favicon;
        this.matchType = matchType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public int getType() {
        return sourceType;
    }

    public int getFlag() {
        return sourceType;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    /** The favicon, decoded on first use; null when there is none or it can't be decoded. */
    public synchronized Bitmap getIcon() {
        if (!iconDecoded) {
            iconDecoded = true;
            if (favicon != null && favicon.length > 0) {
                try {
                    icon = BitmapFactory.decodeByteArray(favicon, 0, favicon.length);
                } catch (OutOfMemoryError ignore) {
                    icon = null;
                }
            }
        }
        return icon;
    }

    private static int byUse(HistoryItem a, HistoryItem b) {
        if (a.weight != b.weight) {
            return a.weight > b.weight ? -1 : 1;
        }
        if (a.visitCount != b.visitCount) {
            return a.visitCount > b.visitCount ? -1 : 1;
        }
        long lastA = Math.max(a.date, a.created);
        long lastB = Math.max(b.date, b.created);
        return lastA == lastB ? 0 : (lastA > lastB ? -1 : 1);
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ENGLISH);
    }

    /** URLs that start with the query first, then the most used, then the shortest. */
    public static class UrlMatchComparator implements Comparator<HistoryItem> {
        private final String query;

        public UrlMatchComparator(String query) {
            this.query = lower(query);
        }

        @Override
        public int compare(HistoryItem a, HistoryItem b) {
            boolean startA = lower(a.url).startsWith(query);
            boolean startB = lower(b.url).startsWith(query);
            if (startA != startB) {
                return startA ? -1 : 1;
            }
            int use = byUse(a, b);
            if (use != 0) {
                return use;
            }
            return lower(a.url).length() - lower(b.url).length();
        }
    }

    /** Titles where the query comes earliest first, then the most used. */
    public static class TitleMatchComparator implements Comparator<HistoryItem> {
        private final String query;

        public TitleMatchComparator(String query) {
            this.query = lower(query);
        }

        @Override
        public int compare(HistoryItem a, HistoryItem b) {
            int indexA = lower(a.title).indexOf(query);
            int indexB = lower(b.title).indexOf(query);
            if (indexA < 0) {
                indexA = Integer.MAX_VALUE;
            }
            if (indexB < 0) {
                indexB = Integer.MAX_VALUE;
            }
            if (indexA != indexB) {
                return indexA < indexB ? -1 : 1;
            }
            return byUse(a, b);
        }
    }
}
