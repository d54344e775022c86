package com.drarivik.browser.home.data;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A search engine as the home page and the address bar use it. Its URLs are templates in which
 * {searchTerms} stands for the query and {inputEncoding} for the charset.
 */
public class SearchEngine {
    private static final String SEARCH_TERMS = "{searchTerms}";
    private static final String INPUT_ENCODING = "{inputEncoding}";

    private String name;
    private String shortName;
    private String searchUrl;
    private String suggestUrl;
    private String inputEncoding;
    private String logoUrl;
    private String iconUrl;
    private String faviconUrl;
    private String thumbnailUrl;
    private Bitmap icon;
    private Bitmap largeIcon;
    private int priority;
    private boolean isDefault;
    private boolean enabled = true;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public void setSearchUrl(String searchUrl) {
        this.searchUrl = searchUrl;
    }

    public String getSuggestUrl() {
        return suggestUrl;
    }

    public void setSuggestUrl(String suggestUrl) {
        this.suggestUrl = suggestUrl;
    }

    public String getInputEncoding() {
        return inputEncoding;
    }

    public void setInputEncoding(String inputEncoding) {
        this.inputEncoding = inputEncoding;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getFaviconUrl() {
        return faviconUrl;
    }

    public void setFaviconUrl(String faviconUrl) {
        this.faviconUrl = faviconUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The search page for the query. */
    public String getSearchUrlFor(String query) {
        return fill(searchUrl, query);
    }

    /** The suggestion request for the query. */
    public String getSuggestUrlFor(String query) {
        return fill(suggestUrl, query);
    }

    /** The search page for the query, with the first occurrence of from in the template replaced by to. */
    public String replaceTemplate(String from, String to, String query) {
        String template = searchUrl == null ? null : searchUrl.replaceFirst(java.util.regex.Pattern.quote(from),
                java.util.regex.Matcher.quoteReplacement(to));
        return fill(template, query);
    }

    private String fill(String template, String query) {
        if (template == null) {
            return null;
        }
        String charset = TextUtils.isEmpty(inputEncoding) ? "UTF-8" : inputEncoding;
        String encoded;
        try {
            encoded = URLEncoder.encode(query == null ? "" : query, charset);
        } catch (UnsupportedEncodingException e) {
            charset = "UTF-8";
            try {
                encoded = URLEncoder.encode(query == null ? "" : query, charset);
            } catch (UnsupportedEncodingException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
        return template.replace(INPUT_ENCODING, charset).replace(SEARCH_TERMS, encoded);
    }
}
