package com.drarivik.browser.home.data;

/** A recommended keyword or work (a movie or a novel) shown among the suggestions. */
public class RecommendItem {

    public enum Type {
        Movie,
        Novel
    }

    private final Type type;
    private final String title;
    private final String keyword;
    private final String link;

    private String subtitle;
    private String label;
    private String summary;
    private String footer;
    private String iconUrl;
    private String badgeUrl;
    private String coverUrl;
    private String bannerUrl;

    public RecommendItem(Type type, String title, String keyword, String link) {
        this.type = type;
        this.title = title;
        this.keyword = keyword;
        this.link = link;
    }

    public Type getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getLink() {
        return link;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLabel() {
        return label;
    }

    public String getSummary() {
        return summary;
    }

    public String getFooter() {
        return footer;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBadgeUrl() {
        return badgeUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }
}
