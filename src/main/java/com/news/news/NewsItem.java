package com.news.news;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One news entry of a channel list, read from the server's JSON.
 */
public class NewsItem {

    /** How the detail of an item is shown. */
    public enum ContentType {
        webPage, nativePage, video, ad
    }

    /** Which kind of load brought an item into the list. */
    public enum ItemSource {
        INDEX, PULL_DOWN, PULL_UP
    }

    private String id;
    private String title;
    private String url;
    private String newsType;
    private long newsTypeId;
    private int displayStyle;
    private ContentType contentType = ContentType.webPage;
    private List<String> images = new ArrayList<String>();
    private long publishTime;
    private boolean read;
    private ItemSource source;

    /**
     * Keys: id, title, url, newstype, typeid, display, ctype (a ContentType name), images (an
     * array of urls) and pubtime (seconds).
     */
    public static NewsItem fromJson(JSONObject json) {
        NewsItem item = new NewsItem();
        item.id = json.optString("id");
        item.title = json.optString("title");
        item.url = json.optString("url");
        item.newsType = json.optString("newstype", null);
        item.newsTypeId = json.optLong("typeid");
        item.displayStyle = json.optInt("display");
        String ctype = json.optString("ctype");
        for (ContentType type : ContentType.values()) {
            if (type.name().equalsIgnoreCase(ctype)) {
                item.contentType = type;
            }
        }
        JSONArray images = json.optJSONArray("images");
        if (images != null) {
            for (int i = 0; i < images.length(); i++) {
                String image = images.optString(i);
                if (image.length() > 0) {
                    item.images.add(image);
                }
            }
        }
        item.publishTime = json.optLong("pubtime");
        return item;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getNewsType() {
        return newsType;
    }

    public long getNewsTypeId() {
        return newsTypeId;
    }

    public int getDisplayStyle() {
        return displayStyle;
    }

    public ContentType getContentType() {
        return contentType;
    }

    public List<String> getImages() {
        return images;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public ItemSource getSource() {
        return source;
    }

    public void setSource(ItemSource source) {
        this.source = source;
    }
}
