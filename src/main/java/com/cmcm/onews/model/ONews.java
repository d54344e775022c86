/*
 * Holds one news item and moves it between four forms: a server JSON object (loadFromJson), a row
 * in a per-scenario SQLite table (createTable, loadFromCursor), ContentValues (toContentValues,
 * fromContentValues) and a JSON object built for toString. Several fields are kept twice, as
 * JSON-array text and as a parsed ArrayList, and the setters and loaders rebuild the list with
 * parseStringList or jsonArrayToStringList whenever the text changes. The action string drives
 * three derived flags (large image, no cover, video), recomputed whenever action is loaded or set.
 * Extra ONewsFunction objects, chosen by ONewsFunctionRegistry, are created during each load and
 * then take part in every write. Column names used by the table, cursor, ContentValues and JSON
 * paths must stay in step.
 */
package com.cmcm.onews.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.util.DatabaseUtil;

/**
 * 新闻对象的定义
 */
public class ONews implements Serializable {

    /**
     * Fixed value so that Java serialization keeps matching this class; changing it makes
     * previously serialized objects fail to deserialize.
     */
    private static final long serialVersionUID = 7981560250804078637L;

	/**
	 * Most fields below map to a column of the same lowercase name; the exceptions are newsScore,
	 * stored as "newsyscore", and parentCid, stored as "x_parent_cid".
	 */
	private String title;
	private String contentId;
	private String author;
	private String ctype;
	private String summary;
	private String pubtime;
	/**
	 * Numeric code kept as text; getThumbnailType decodes it with Integer.decode, so "0x02" and
	 * "2" both yield 2.
	 */
	private String display;
	/**
	 * JSON array text; imageList holds its parsed form and is refreshed by setImages,
	 * loadFromCursor and loadFromJson.
	 */
	private String images;
	private String source;
	private String originalUrl;
	private String url;
	/**
	 * Compared as exact strings by the update...Flag methods; change it only through setAction or
	 * a loader so the three derived flags follow.
	 */
	private String action;
	private String comments;
	private String keywords;
	private String tags;
	private String categories;
	private String newsScore;
	private String socialScore;
	private String eroticScore;
	private String clickCount;
	private String likeCount;
	private String dislikeCount;
	private String shareCount;
	private String commentCount;
	/**
	 * Expected to be JSON object text, because toJsonObject parses it with new JSONObject before
	 * embedding it.
	 */
	private String cpack;
	private String body;
	private String bodyImages;
	private String headImage;
	/**
	 * The x_ counters and flags default to 0 both here and in the table; loadFromJson never sets
	 * them, so a JSON-loaded item keeps its current values.
	 */
	private int xBookmark = 0;
	private int xOffline = 0;
	private String stime;
	private int xStimes = 0;
	private int xCtimes = 0;
	private int xSeq = 0;
	private long bodySize;
	/**
	 * An int rather than a boolean so it maps straight to the INTEGER isread column; isRead()
	 * treats only 1 as read.
	 */
	private int isRead = 0;
	private int flag;
	private int stick;
	/**
	 * After loadFromJson this is an absolute time in epoch seconds when stick is 1, otherwise 0;
	 * the cursor and ContentValues paths copy it unchanged.
	 */
	private long stickTtl;
	private String data;
	private String bodyVideos;
	private String parentCid;
	private String dtitle;
	private String lastUpdateTime;
    private String cpid;
    private String misc = "";
    private String editorTag;
    private String pullTime;
    private String lastModifyTime;
    private int bodyImgCount = 0;


    private int duration = 0;
    private String titleBg = "";
    private String icon = "";
    private String borderImg = "";
    private String tag = "";
    private String clickTitle = "";
    private String clickType = "";
    private String clickParam = "";
    /**
     * fromContentValues and loadFromCursor replace a null or empty stored value with "1";
     * loadFromJson falls back to "1" only when the key is absent.
     */
    private String canComment = "1";
    private String info = "";
    /**
     * Stored as an INTEGER column; hasNoThirdAds reports true only for 0.
     */
    private int thirdAds;

    /**
     * These three flags are derived from action and are not written by any of the output methods.
     */
    private boolean isLargeImage;
    private boolean isNoCover;
    private boolean isVideo;
    /**
     * Kept in memory only; none of toContentValues, toJsonObject or the table includes it.
     */
    private boolean pinned;
    /**
     * Extension objects keyed by each one's hashCode, so an object with the same key replaces the
     * earlier one. Stays null until the first function is added, which is why every use checks for
     * null.
     */
    private SparseArray<ONewsFunction> functions;
    /**
     * Holds the liked state: loaders fill it from ONewsStat.isLiked, isLiked returns it, and
     * setLiked and updateLiked change it.
     */
    private boolean statRead = false;
    private String localTag;
    private String pendingInfo = "";

    private String cachedKey = null;
    private String cachedValue = null;
    private ArrayList<String> imageList;
    /**
     * Filled only from the "thumbnail" field of each bodyvideos element, by loadFromCursor and
     * loadFromJson; setBodyVideos leaves it unchanged.
     */
    private ArrayList<String> thumbnails;
    private ArrayList<String> keywordList;
    private ArrayList<String> categoryList;
    private ArrayList<String> commentList;
    private ArrayList<String> bodyImageList;
    private ArrayList<String> dataList;
    private ArrayList<String> bodyVideoList;
    private ArrayList<String> editorTagList;
    private List<String> tagList;

    /**
     * Package-private and set only by setRawJson; no output method writes it.
     */
    JSONObject rawJson;
    ArrayList<ONews> relatedNews = null;

    public ONews setNewsScore(String newsScore) {
        this.newsScore = newsScore;
        return this;
    }

    public String getComments() {
        return comments;
    }

    public ONews setSocialScore(String socialScore) {
        this.socialScore = socialScore;
        return this;
    }

    /**
     * Returns the live list, not a copy. It stays null when the item came from JSON without a
     * keywords array and keywords was never set.
     */
    public ArrayList<String> getKeywordList() {
        return keywordList;
    }

    public ONews setEroticScore(String eroticScore) {
        this.eroticScore = eroticScore;
        return this;
    }

    public String getCategories() {
        return categories;
    }

    public ONews setClickCount(String clickCount) {
        this.clickCount = clickCount;
        return this;
    }

    /**
     * The first of the news's categories as a number ("0x0a" or "10"), or 0 when it has none.
     */
    public int getCategory() {
        // The list can be null when the item came from JSON without a categories array, so both
        // null and empty lead to 0.
        ArrayList<String> list = getCategoryList();
        if (list == null || list.isEmpty()) {
            return 0;
        }
        try {
            // Integer.decode accepts decimal, 0x/# hex and leading-zero octal, so "0x0a" and "10"
            // give 10 while "010" gives 8; trim drops surrounding spaces first.
            return Integer.decode(list.get(0).trim());
        } catch (NumberFormatException e) {
            // A non-numeric first entry such as "sports" is treated the same as an empty list.
            return 0;
        }
    }

    public ArrayList<String> getCategoryList() {
        return categoryList;
    }

    public ONews setLikeCount(String likeCount) {
        this.likeCount = likeCount;
        return this;
    }

    public String getNewsScore() {
        return newsScore;
    }

    public ONews setDislikeCount(String dislikeCount) {
        this.dislikeCount = dislikeCount;
        return this;
    }

    public String getEroticScore() {
        return eroticScore;
    }

    public ONews setShareCount(String shareCount) {
        this.shareCount = shareCount;
        return this;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public ONews setCommentCount(String commentCount) {
        this.commentCount = commentCount;
        return this;
    }

    public String getDislikeCount() {
        return dislikeCount;
    }

    public ONews setCpack(String cpack) {
        this.cpack = cpack;
        return this;
    }

    public String getCpack() {
        return cpack;
    }

    public ONews setBody(String body) {
        this.body = body;
        return this;
    }

    public String getBody() {
        return body;
    }

    public ONews setBodyImages(String bodyImages) {
        this.bodyImages = bodyImages;
        // Null, empty or the literal text "null" give an empty list rather than null, because
        // parseStringList never returns null.
        this.bodyImageList = parseStringList(bodyImages);
        return this;
    }

    public String getBodyImages() {
        return bodyImages;
    }

    public ONews setHeadImage(String headImage) {
        this.headImage = headImage;
        return this;
    }

    public String getHeadImage() {
        return headImage;
    }

    public int getFlag() {
        return flag;
    }

    public void setData(String data) {
        this.data = data;
        // Returns void, unlike most setters here, so it cannot be chained; the parsed dataList is
        // rebuilt the same way as in the other list setters.
        this.dataList = parseStringList(data);
    }

    public int getStick() {
        return stick;
    }

    public void setBodyVideos(String bodyVideos) {
        this.bodyVideos = bodyVideos;
        this.bodyVideoList = parseStringList(bodyVideos);
    }

    public long getStickTtl() {
        return stickTtl;
    }

    public void setDtitle(String dtitle) {
        this.dtitle = dtitle;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public ONews setParentCid(String parentCid) {
        this.parentCid = parentCid;
        return this;
    }

    public boolean isRead() {
        // Any stored value other than 1, such as 2, counts as unread.
        return isRead == 1;
    }

    public ONews setLastUpdateTime(String lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        return this;
    }

    public String getLastUpdateTime() {
        return lastUpdateTime;
    }

    public ONews setCpid(String cpid) {
        this.cpid = cpid;
        return this;
    }

    public String getCpid() {
        return cpid;
    }

    /**
     * Builds a new item through the public setters, so the list fields and action flags are
     * derived exactly as when set by hand. The numeric keys are unboxed with intValue or
     * longValue, and getAs... returns null for an absent key, so every numeric key used below must
     * be present; toContentValues always puts all of them.
     */
    public static ONews fromContentValues(ContentValues values) {
        ONews news = new ONews();
        news.setContentId(values.getAsString("contentid"));
        news.setCtype(values.getAsString("ctype"));
        news.setTitle(values.getAsString("title"));
        news.setAuthor(values.getAsString("author"));
        news.setSummary(values.getAsString("summary"));
        news.setPubtime(values.getAsString("pubtime"));
        news.setDisplay(values.getAsString("display"));
        news.setImages(values.getAsString("images"));
        news.setSource(values.getAsString("source"));
        news.setOriginalUrl(values.getAsString("originalurl"));
        news.setUrl(values.getAsString("url"));
        // setAction also recomputes isLargeImage, isNoCover and isVideo.
        news.setAction(values.getAsString("action"));
        news.setComments(values.getAsString("comments"));
        news.setKeywords(values.getAsString("keywords"));
        news.setTags(values.getAsString("tags"));
        news.setCategories(values.getAsString("categories"));
        news.setNewsScore(values.getAsString("newsyscore"));
        news.setSocialScore(values.getAsString("socialscore"));
        news.setEroticScore(values.getAsString("eroticscore"));
        news.setClickCount(values.getAsString("clickcount"));
        news.setLikeCount(values.getAsString("likecount"));
        news.setDislikeCount(values.getAsString("dislikecount"));
        news.setShareCount(values.getAsString("sharecount"));
        news.setCommentCount(values.getAsString("commentcount"));
        news.setCpack(values.getAsString("cpack"));
        news.setBody(values.getAsString("body"));
        news.setBodyImages(values.getAsString("bodyimages"));
        news.setHeadImage(values.getAsString("headimage"));
        news.setBodySize(values.getAsLong("bodysize").longValue());
        news.setFlag(values.getAsInteger("flag").intValue());
        news.setStick(values.getAsInteger("stick").intValue());
        news.setStickTtl(values.getAsLong("stickttl").longValue());
        news.setData(values.getAsString("data"));
        // setBodyVideos fills only bodyVideoList; thumbnails and the liked flag are not set on
        // this path.
        news.setBodyVideos(values.getAsString("bodyvideos"));
        news.setDtitle(values.getAsString("dtitle"));
        news.setCpid(values.getAsString("cpid"));
        news.setEditorTag(values.getAsString("editortag"));
        news.setPullTime(values.getAsString("pulltime"));
        news.setLastModifyTime(values.getAsString("lastmodifytime"));
        news.setBodyImgCount(values.getAsInteger("bodyimgcnt").intValue());
        news.setMisc(values.getAsString("misc"));
        news.setDuration(values.getAsInteger("duration").intValue());
        news.setThirdAds(values.getAsInteger("thirdads").intValue());
        news.setTitleBg(values.getAsString("titlebg"));
        news.setIcon(values.getAsString("icon"));
        news.setBorderImg(values.getAsString("borderimg"));
        news.setTag(values.getAsString("tag"));
        news.setClickTitle(values.getAsString("clicktitle"));
        news.setClickType(values.getAsString("clicktype"));
        news.setClickParam(values.getAsString("clickparam"));
        news.setXBookmark(values.getAsInteger("x_bookmark").intValue());
        news.setXOffline(values.getAsInteger("x_offline").intValue());
        news.setXCtimes(values.getAsInteger("x_ctimes").intValue());
        news.setXStimes(values.getAsInteger("x_stimes").intValue());
        news.setXSeq(values.getAsInteger("x_seq").intValue());
        news.setStime(values.getAsString("stime"));
        news.setIsRead(values.getAsInteger("isread").intValue());
        news.setParentCid(values.getAsString("x_parent_cid"));
        news.setLastUpdateTime(values.getAsString("lastupdatetime"));
        String canComment = values.getAsString("cancomment");
        // A missing or empty value becomes "1", matching the field's default.
        news.setCanComment(TextUtils.isEmpty(canComment) ? "1" : canComment);
        // Assigned directly because there is no setter for info.
        news.info = values.getAsString("info");
        // Runs once per registry entry, each time asking classesFor(values) which classes to
        // attach. Each class is created with its no-argument constructor, filled from the same
        // values and stored under its hashCode. Failures in newInstance are logged under the tag
        // news_loader.
        for (int i = 0; i < ONewsFunctionRegistry.entries.size(); i++) {
            ArrayList classes = ONewsFunctionRegistry.classesFor(values);
            if (classes != null && classes.size() > 0) {
                for (Class cls : (ArrayList<Class>) classes) {
                    ONewsFunction function = null;
                    try {
                        function = (ONewsFunction) cls.newInstance();
                    } catch (InstantiationException e) {
                        Log.e("news_loader", Log.getStackTraceString(e));
                    } catch (IllegalAccessException e) {
                        Log.e("news_loader", Log.getStackTraceString(e));
                    }
                    function.fillFromValues(news, values);
                    if (news.functions == null) {
                        news.functions = new SparseArray<ONewsFunction>();
                    }
                    news.functions.put(function.hashCode(), function);
                }
            }
        }
        return news;
    }

	/**
	 * Writes every persisted field under its column name, including all the int and long columns
	 * that fromContentValues later unboxes.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("contentid", contentId);
		values.put("ctype", ctype);
		values.put("title", title);
		values.put("author", author);
		values.put("summary", summary);
		values.put("pubtime", pubtime);
		values.put("display", display);
		values.put("images", images);
		values.put("source", source);
		values.put("originalurl", originalUrl);
		values.put("url", url);
		values.put("action", action);
		values.put("comments", comments);
		values.put("keywords", keywords);
		values.put("tags", tags);
		values.put("categories", categories);
		// The column is spelled "newsyscore" in every path: table, cursor, ContentValues and JSON.
		values.put("newsyscore", newsScore);
		values.put("socialscore", socialScore);
		values.put("eroticscore", eroticScore);
		values.put("clickcount", clickCount);
		values.put("likecount", likeCount);
		values.put("dislikecount", dislikeCount);
		values.put("sharecount", shareCount);
		values.put("commentcount", commentCount);
		values.put("cpack", cpack);
		values.put("body", body);
		values.put("bodyimages", bodyImages);
		values.put("headimage", headImage);
        values.put("bodysize", bodySize);
        values.put("flag", flag);
        values.put("stick", stick);
        values.put("stickttl", stickTtl);
        values.put("data", data);
        values.put("bodyvideos", bodyVideos);
        values.put("dtitle", dtitle);
        values.put("editortag", editorTag);
        values.put("pulltime", pullTime);
        values.put("lastmodifytime", lastModifyTime);
        values.put("bodyimgcnt", bodyImgCount);
        values.put("misc", misc);
        values.put("titlebg", titleBg);
        values.put("icon", icon);
        values.put("borderimg", borderImg);
        values.put("tag", tag);
        values.put("clicktitle", clickTitle);
        values.put("clicktype", clickType);
        values.put("clickparam", clickParam);
        values.put("x_bookmark", xBookmark);
        values.put("x_offline", xOffline);
        values.put("x_ctimes", xCtimes);
        values.put("x_stimes", xStimes);
        values.put("x_seq", xSeq);
        values.put("stime", stime);
        values.put("isread", isRead);
        values.put("x_parent_cid", parentCid);
        values.put("lastupdatetime", lastUpdateTime);
        values.put("cpid", cpid);
        values.put("duration", duration);
        values.put("cancomment", canComment);
        values.put("info", info);
        values.put("thirdads",thirdAds);
        // Functions write after the base keys, so a function that puts a key already present
        // replaces the base value.
        if (functions != null && functions.size() > 0) {
            for (int i = 0; i < functions.size(); i++) {
                ONewsFunction function = functions.valueAt(i);
                function.writeToValues(this, values);
            }
        }
        return values;
    }

    public ONews setEditorTag(String editorTag) {
        this.editorTag = editorTag;
        // Editor tags must be JSON array text; plain text that is not an array prints the parse
        // error and leaves an empty list.
        this.editorTagList = parseStringList(editorTag);
        return this;
    }

    public ONews setPullTime(String pullTime) {
        this.pullTime = pullTime;
        return this;
    }

    public ONews setLastModifyTime(String lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
        return this;
    }

    public int getXSeq() {
        return xSeq;
    }

    /**
     * Fills this instance in place from the cursor's current row and returns it. Every column is
     * looked up by name with getColumnIndexOrThrow, so a table missing any of these columns makes
     * the call throw IllegalArgumentException. Fields are assigned directly rather than through
     * setters, so each parsed list is rebuilt here by hand.
     */
    public ONews loadFromCursor(ONewsScenario scenario, Cursor cursor) {
        contentId = cursor.getString(cursor.getColumnIndexOrThrow("contentid"));
        ctype = cursor.getString(cursor.getColumnIndexOrThrow("ctype"));
        title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        author = cursor.getString(cursor.getColumnIndexOrThrow("author"));
        summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
        pubtime = cursor.getString(cursor.getColumnIndexOrThrow("pubtime"));
        display = cursor.getString(cursor.getColumnIndexOrThrow("display"));
        images = cursor.getString(cursor.getColumnIndexOrThrow("images"));
        imageList = parseStringList(images);
        source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
        originalUrl = cursor.getString(cursor.getColumnIndexOrThrow("originalurl"));
        url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
        action = cursor.getString(cursor.getColumnIndexOrThrow("action"));
        // The three flags depend only on action, which was read just above.
        updateLargeImageFlag();
        updateNoCoverFlag();
        updateVideoFlag();
        comments = cursor.getString(cursor.getColumnIndexOrThrow("comments"));
        commentList = parseStringList(comments);
        keywords = cursor.getString(cursor.getColumnIndexOrThrow("keywords"));
        keywordList = parseStringList(keywords);
        tags = cursor.getString(cursor.getColumnIndexOrThrow("tags"));
        tagList = parseStringList(tags);
        categories = cursor.getString(cursor.getColumnIndexOrThrow("categories"));
        categoryList = parseStringList(categories);
        newsScore = cursor.getString(cursor.getColumnIndexOrThrow("newsyscore"));
        socialScore = cursor.getString(cursor.getColumnIndexOrThrow("socialscore"));
        eroticScore = cursor.getString(cursor.getColumnIndexOrThrow("eroticscore"));
        clickCount = cursor.getString(cursor.getColumnIndexOrThrow("clickcount"));
        likeCount = cursor.getString(cursor.getColumnIndexOrThrow("likecount"));
        dislikeCount = cursor.getString(cursor.getColumnIndexOrThrow("dislikecount"));
        shareCount = cursor.getString(cursor.getColumnIndexOrThrow("sharecount"));
        commentCount = cursor.getString(cursor.getColumnIndexOrThrow("commentcount"));
        cpack = cursor.getString(cursor.getColumnIndexOrThrow("cpack"));
        body = cursor.getString(cursor.getColumnIndexOrThrow("body"));
        bodyImages = cursor.getString(cursor.getColumnIndexOrThrow("bodyimages"));
        bodyImageList = parseStringList(bodyImages);
        headImage = cursor.getString(cursor.getColumnIndexOrThrow("headimage"));
        bodySize = cursor.getLong(cursor.getColumnIndexOrThrow("bodysize"));
        flag = cursor.getInt(cursor.getColumnIndexOrThrow("flag"));
        stick = cursor.getInt(cursor.getColumnIndexOrThrow("stick"));
        stickTtl = cursor.getLong(cursor.getColumnIndexOrThrow("stickttl"));
        data = cursor.getString(cursor.getColumnIndexOrThrow("data"));
        dataList = parseStringList(data);
        bodyVideos = cursor.getString(cursor.getColumnIndexOrThrow("bodyvideos"));
        bodyVideoList = parseStringList(bodyVideos);
        // The same text is parsed a second time as a JSONArray so that the thumbnail field of each
        // object element can be read. parseJsonArray gives null for null or malformed text, and
        // extractFieldList turns null into an empty list.
        JSONArray bodyVideoArray = parseJsonArray(bodyVideos);
        thumbnails = extractFieldList(bodyVideoArray, "thumbnail");
        dtitle = cursor.getString(cursor.getColumnIndexOrThrow("dtitle"));
        cpid = cursor.getString(cursor.getColumnIndexOrThrow("cpid"));
        editorTag = cursor.getString(cursor.getColumnIndexOrThrow("editortag"));
        editorTagList = parseStringList(editorTag);
        pullTime = cursor.getString(cursor.getColumnIndexOrThrow("pulltime"));
        lastModifyTime = cursor.getString(cursor.getColumnIndexOrThrow("lastmodifytime"));
        bodyImgCount = cursor.getInt(cursor.getColumnIndexOrThrow("bodyimgcnt"));
        thirdAds= cursor.getInt(cursor.getColumnIndexOrThrow("thirdads"));
        xBookmark = cursor.getInt(cursor.getColumnIndexOrThrow("x_bookmark"));
        xOffline = cursor.getInt(cursor.getColumnIndexOrThrow("x_offline"));
        xCtimes = cursor.getInt(cursor.getColumnIndexOrThrow("x_ctimes"));
        xStimes = cursor.getInt(cursor.getColumnIndexOrThrow("x_stimes"));
        xSeq = cursor.getInt(cursor.getColumnIndexOrThrow("x_seq"));
        stime = cursor.getString(cursor.getColumnIndexOrThrow("stime"));
        isRead = cursor.getInt(cursor.getColumnIndexOrThrow("isread"));
        parentCid = cursor.getString(cursor.getColumnIndexOrThrow("x_parent_cid"));
        lastUpdateTime = cursor.getString(cursor.getColumnIndexOrThrow("lastupdatetime"));
        duration = cursor.getInt(cursor.getColumnIndexOrThrow("duration"));
        misc = cursor.getString(cursor.getColumnIndexOrThrow("misc"));
        titleBg = cursor.getString(cursor.getColumnIndexOrThrow("titlebg"));
        icon = cursor.getString(cursor.getColumnIndexOrThrow("icon"));
        borderImg = cursor.getString(cursor.getColumnIndexOrThrow("borderimg"));
        tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
        clickTitle = cursor.getString(cursor.getColumnIndexOrThrow("clicktitle"));
        clickType = cursor.getString(cursor.getColumnIndexOrThrow("clicktype"));
        clickParam = cursor.getString(cursor.getColumnIndexOrThrow("clickparam"));
        canComment = cursor.getString(cursor.getColumnIndexOrThrow("cancomment"));
        // Older or incomplete rows may hold null here; they fall back to "1".
        if (TextUtils.isEmpty(canComment)) {
            canComment = "1";
        }
        // Looks up the liked state for this contentId in the given scenario, one lookup per loaded
        // row.
        statRead = ONewsStat.isLiked(scenario, contentId);
        info = cursor.getString(cursor.getColumnIndexOrThrow("info"));
        // Same extension step as in fromContentValues, with classes chosen by classesFor(cursor)
        // and filled from the current row.
        for (int i = 0; i < ONewsFunctionRegistry.entries.size(); i++) {
            ArrayList classes = ONewsFunctionRegistry.classesFor(cursor);
            if (classes != null && classes.size() > 0) {
                for (Class cls : (ArrayList<Class>) classes) {
                    ONewsFunction function = null;
                    try {
                        function = (ONewsFunction) cls.newInstance();
                    } catch (InstantiationException e) {
                        Log.e("news_loader", Log.getStackTraceString(e));
                    } catch (IllegalAccessException e) {
                        Log.e("news_loader", Log.getStackTraceString(e));
                    }
                    function.fillFromCursor(this, cursor);
                    if (functions == null) {
                        functions = new SparseArray<ONewsFunction>();
                    }
                    functions.put(function.hashCode(), function);
                }
            }
        }
        return this;
    }

    /**
     * Fills this instance from one server item and returns it. The keys read with getString
     * (contentid, ctype, title, summary, pubtime, display, url, action) are required: a missing
     * one raises JSONException, which is caught and printed. Fields assigned before that key keep
     * their new values and all later fields keep their old ones. Keys read with opt... give "", 0
     * or null when absent.
     */
    public ONews loadFromJson(ONewsScenario scenario, JSONObject json) {
        try {
            contentId = json.getString("contentid");
            ctype = json.getString("ctype");
            title = json.getString("title");
            author = json.optString("author");
            summary = json.getString("summary");
            pubtime = json.getString("pubtime");
            display = json.getString("display");
            cpid = json.optString("cpid");
            // Array fields are replaced only when the key holds an array; otherwise both the text
            // and the list keep their previous values, which on a new instance are null.
            JSONArray jsonImages = json.optJSONArray("images");
            if (jsonImages != null) {
                images = jsonImages.toString();
                imageList = jsonArrayToStringList(jsonImages);
            }
            source = json.optString("source");
            originalUrl = json.optString("originalurl");
            url = json.getString("url");
            action = json.getString("action");
            // action is read with getString above, so a successful load always reaches this point
            // with it set.
            updateLargeImageFlag();
            updateNoCoverFlag();
            updateVideoFlag();
            JSONArray jsonComments = json.optJSONArray("comments");
            if (jsonComments != null) {
                comments = jsonComments.toString();
                commentList = jsonArrayToStringList(jsonComments);
            }
            JSONArray jsonKeywords = json.optJSONArray("keywords");
            if (jsonKeywords != null) {
                keywords = jsonKeywords.toString();
                keywordList = jsonArrayToStringList(jsonKeywords);
            }
            JSONArray jsonTags = json.optJSONArray("tags");
			if(jsonTags !=null){
				tags = jsonTags.toString();
				tagList = jsonArrayToStringList(jsonTags);
			}
            JSONArray jsonCategories = json.optJSONArray("categories");
            if (jsonCategories != null) {
                categories = jsonCategories.toString();
                categoryList = jsonArrayToStringList(jsonCategories);
            }
            newsScore = json.optString("newsyscore");
            socialScore = json.optString("socialscore");
            eroticScore = json.optString("eroticscore");
            clickCount = json.optString("clickcount");
            likeCount = json.optString("likecount");
            dislikeCount = json.optString("dislikecount");
            shareCount = json.optString("sharecount");
            commentCount = json.optString("commentcount");
            cpack = json.optString("cpack");
            body = json.optString("body");
            // String.valueOf on a missing array returns the text "null"; parseStringList and
            // toJsonObject both treat that text as empty.
            bodyImages = String.valueOf(json.optJSONArray("bodyimages"));
            bodyImageList = parseStringList(bodyImages);
            headImage = json.optString("headimage");
            String size = json.optString("bodysize");
            // An empty or absent bodysize leaves bodySize unchanged; the value is read as text and
            // converted with Long.valueOf.
            if (!TextUtils.isEmpty(size)) {
                bodySize = Long.valueOf(size);
            }
            flag = json.optInt("flag");
            stick = json.optInt("stick");
            if (stick == 1) {
                // Turns the server's relative value into epoch seconds: a stickttl of 3600
                // received at 1,000,000 s gives 1,003,600. Items that are not stuck get 0.
                stickTtl = json.optLong("stickttl") + System.currentTimeMillis() / 1000;
            } else {
                stickTtl = 0;
            }
            JSONArray jsonData = json.optJSONArray("data");
            if (jsonData != null) {
                data = jsonData.toString();
                dataList = jsonArrayToStringList(jsonData);
            }
            JSONArray jsonBodyVideos = json.optJSONArray("bodyvideos");
            if (jsonBodyVideos != null) {
                bodyVideos = jsonBodyVideos.toString();
                // bodyVideoList comes from the serialized text, while thumbnails come from the
                // objects inside the array.
                bodyVideoList = parseStringList(bodyVideos);
                thumbnails = extractFieldList(jsonBodyVideos, "thumbnail");
            }
            dtitle = json.optString("dtitle");
            editorTag = json.optString("editortag");
            editorTagList = parseStringList(editorTag);
            pullTime = json.optString("pulltime");
            // Not taken from the JSON: the field is stamped with the local time in milliseconds as
            // decimal text, unlike stickTtl, which uses seconds.
            lastModifyTime = Long.toString(System.currentTimeMillis());
            duration = json.optInt("duration",0);
            bodyImgCount= json.optInt("bodyimgcnt",0);
            misc = json.optString("misc");
            thirdAds=json.optInt("thirdads",0);
            titleBg = json.optString("titlebg");
            icon = json.optString("icon");
            borderImg = json.optString("borderimg");
            tag = json.optString("tag");
            clickTitle = json.optString("clicktitle");
            clickType = json.optString("clicktype");
            clickParam = json.optString("clickparam");
            // The "1" fallback applies only when the key is missing; an empty string from the
            // server is kept.
            canComment = json.optString("cancomment", "1");
            statRead = ONewsStat.isLiked(scenario, contentId);
            info = json.optString("info");
            // Same extension step with classesFor(json). Here instantiation failures are wrapped
            // in RuntimeException and thrown, whereas the cursor and ContentValues paths only log
            // them.
            for (int i = 0; i < ONewsFunctionRegistry.entries.size(); i++) {
                ArrayList classes = ONewsFunctionRegistry.classesFor(json);
                if (classes != null && classes.size() > 0) {
                    for (Class cls : (ArrayList<Class>) classes) {
                        ONewsFunction function = (ONewsFunction) cls.newInstance();
                        function.fillFromJson(this, json);
                        if (functions == null) {
                            functions = new SparseArray<ONewsFunction>();
                        }
                        functions.put(function.hashCode(), function);
                    }
                }
            }
        } catch (JSONException e) {
            // The object keeps whatever was assigned before the failing key, and the method still
            // returns this.
            e.printStackTrace();
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

	/**
	 * Empty, so it carries only the BaseColumns constants _ID and _COUNT.
	 */
	public interface Columns extends BaseColumns {

    }

    /**
     * Gives one table per scenario, named with the prefix "tbl_onews__" followed by
     * scenario.plainId(). dropOnewsTables matches on the same prefix, so the two must change
     * together.
     */
    public static String getTableName(ONewsScenario scenario) {
		return "tbl_onews__" + scenario.plainId();
	}

	/**
	 * Parses JSON-array text into strings and never returns null. Null, empty or the literal
	 * "null" give an empty list, and text that is not an array prints the error and gives an empty
	 * list. Elements are converted with getString, so [1,"a"] becomes ["1","a"].
	 */
	public static ArrayList<String> parseStringList(String string) {
		ArrayList<String> stringList = new ArrayList<String>();
		if (!TextUtils.isEmpty(string) && !"null".equals(string)) {
			try {
				JSONArray array = new JSONArray(string);
				if (array.length() != 0) {
					for (int i = 0, n = array.length(); i < n; i++) {
						stringList.add(array.getString(i));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return stringList;
	}

    /**
     * Does the same conversion for an array that is already parsed; a null or empty array gives an
     * empty list. An exception stops the loop and keeps the elements added before it.
     */
    public static ArrayList<String> jsonArrayToStringList(JSONArray array) {
        ArrayList<String> stringList = new ArrayList<String>();
        if (array != null && array.length() != 0) {
            try {
                for (int i = 0, n = array.length(); i < n; i++) {
                    stringList.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return stringList;
    }

    /**
     * Collects one field from each object element; non-object elements are skipped. An object
     * without the field adds "", because optString returns an empty string for a missing key. For
     * example, [{"thumbnail":"a"},5,{}] with "thumbnail" gives ["a",""].
     */
    public static ArrayList<String> extractFieldList(JSONArray array, String field) {
        ArrayList<String> stringList = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                if (object != null) {
                    String value = object.optString(field);
                    if (value != null) {
                        stringList.add(value);
                    }
                }
            }
        }
        return stringList;
    }

    /**
     * Returns null both for null input and for text that is not a JSON array, so callers must
     * accept null.
     */
    public static JSONArray parseJsonArray(String string) {
        try {
            if (string != null) {
                return new JSONArray(string);
            }
        } catch (JSONException e) {
            // not a JSON array: fall through and return null
        }
        return null;
    }

	/**
	 * Drops every table carrying the per-scenario prefix, for all scenarios at once, using the
	 * table list from DatabaseUtil.tableNames.
	 */
	public static void dropOnewsTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : DatabaseUtil.tableNames(db)) {
            if (table.startsWith("tbl_onews__")) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
        }
	}

	/**
	 * Creates the scenario table and then an index on contentid; the index takes the same name as
	 * the table. A SQLiteFullException during either step is logged under "sqlerr" and not
	 * rethrown.
	 */
	public static void createScenarioTable(SQLiteDatabase db, ONewsScenario scenario) {
        try {
            createTable(getTableName(scenario), db);
            DatabaseUtil.createIndex(db, getTableName(scenario), getTableName(scenario), "contentid");
        }catch (SQLiteFullException e){
            Log.e("sqlerr",Log.getStackTraceString(e));
        }
	}

	/**
	 * The trailing numbers give each column's position, with _id as the INTEGER PRIMARY KEY.
	 * Because of IF NOT EXISTS, an existing table keeps its old columns. A column added here
	 * therefore has to reach old tables some other way before loadFromCursor reads it, since that
	 * method throws on a missing column.
	 */
	private static void createTable(String name, SQLiteDatabase db) {
		String sql = "CREATE TABLE IF NOT EXISTS " + name
				+ "("
				+ "_id INTEGER PRIMARY KEY," // 0
				+ "contentid TEXT," // 1
				+ "ctype TEXT," // 2
				+ "title TEXT," // 3
				+ "author TEXT," // 4
				+ "summary TEXT," // 5
				+ "pubtime TEXT," // 6
				+ "display TEXT," // 7
				+ "images TEXT," // 8
				+ "source TEXT," // 9
				+ "originalurl TEXT," // 10
				+ "url TEXT," // 11
				+ "action TEXT," // 12
				+ "comments TEXT," // 13
				+ "keywords TEXT," // 14
				+ "tags TEXT," // 15
				+ "categories TEXT," // 16
				+ "newsyscore TEXT," // 17
				+ "socialscore TEXT," // 18
				+ "eroticscore TEXT," // 19
				+ "clickcount TEXT," // 20
				+ "likecount TEXT," // 21
				+ "dislikecount TEXT," // 22
				+ "sharecount TEXT," // 23
				+ "commentcount TEXT," // 24
				+ "cpack TEXT," // 25
				+ "body TEXT," // 26
				+ "bodyimages TEXT," // 27
				+ "headimage TEXT," // 28
				+ "x_bookmark INTEGER DEFAULT 0," // 29
				+ "x_offline INTEGER DEFAULT 0," // 30
				+ "stime TEXT," // 31
				+ "x_ctimes INTEGER DEFAULT 0," // 32
				+ "x_stimes INTEGER DEFAULT 0," // 33
				+ "x_seq INTEGER DEFAULT 0," // 34
                + "bodysize INTEGER DEFAULT 0," // 35
                + "isread INTEGER DEFAULT 0," // 36
                + "flag INTEGER DEFAULT 0," // 37
                + "stick INTEGER DEFAULT 0," // 38
                + "stickttl INTEGER DEFAULT 0," // 39
                + "data TEXT," // 40
                + "bodyvideos TEXT," // 41
                + "x_parent_cid TEXT," // 42
                + "dtitle TEXT," // 43
                + "lastupdatetime TEXT," // 44
                + "cpid TEXT," // 45
                + "editortag TEXT," // 46
                + "pulltime TEXT," // 47
                + "lastmodifytime TEXT," // 48
                + "duration INTEGER DEFAULT 0," // 49
                + "bodyimgcnt INTEGER DEFAULT 0," // 50
                + "misc TEXT," // 51
                + "titlebg TEXT," // 52
                + "icon TEXT," //53
                + "borderimg TEXT," // 54
                + "tag TEXT," // 55
                + "clicktitle TEXT," // 56
                + "clicktype TEXT," // 57
                + "clickparam TEXT," // 58
                + "cancomment TEXT," // 59
                + "info TEXT," // 60
                + "thirdads INTEGER DEFAULT 0"+ // 61

                ");";
		// The full CREATE statement is logged only while SdkLogger.enabled is set.
		if (SdkLogger.enabled) {
			SdkLogger.log(sql);
		}
        try {
            // A SQLException is printed rather than thrown, so callers are not told that creation
            // failed.
            db.execSQL(sql);
        }catch(SQLException e){
            e.printStackTrace();
        }


	}

    public void setBodyImgCount(int bodyImgCount) {
        this.bodyImgCount = bodyImgCount;
    }

    public void setBodySize(long bodySize) {
        this.bodySize = bodySize;
    }

    /**
     * Copies a fixed subset of content fields through the setters, so images, bodyImages,
     * categories and comments get their parsed lists rebuilt. action is not copied, so the three
     * flags stay as they were. cpack is overwritten only when the other item has a non-empty one.
     * Counters, x_ fields, stick data, functions and the liked state are left untouched.
     */
    public void copyFrom(ONews other) {
        setBody(other.getBody());
        setHeadImage(other.getHeadImage());
        setBodyImages(other.getBodyImages());
        setTitle(other.getTitle());
        setImages(other.getImages());
        setOriginalUrl(other.getOriginalUrl());
        setUrl(other.getUrl());
        setPubtime(other.getPubtime());
        setSource(other.getSource());
        setSummary(other.getSummary());
        setAuthor(other.getAuthor());
        setCategories(other.getCategories());
        setComments(other.getComments());
        setEroticScore(other.getEroticScore());
        setNewsScore(other.getNewsScore());
        setCtype(other.getCtype());
        setCpid(other.getCpid());
        if (!TextUtils.isEmpty(other.getCpack())) {
            setCpack(other.getCpack());
        }
    }

    /**
     * This changes both the in-memory flag and the value stored through ONewsStat, written as 1 or
     * 0. setLiked changes only the in-memory flag.
     */
    public void updateLiked(ONewsScenario scenario, boolean liked) {
        statRead = liked;
        ONewsStat.updateLiked(scenario, contentId, liked ? 1 : 0);
    }

    public void setLocalTag(String localTag) {
        this.localTag = localTag;
    }

    public void setRawJson(JSONObject rawJson) {
        this.rawJson = rawJson;
    }

    public void setLiked(boolean liked) {
        this.statRead = liked;
    }

    public String getPendingInfo() {
        return pendingInfo;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setStickTtl(long stickTtl) {
        this.stickTtl = stickTtl;
    }

    public void setCanComment(String canComment) {
        this.canComment = canComment;
    }

    /**
     * Overwritten by the next setAction or load, which recompute isVideo from action.
     */
    public void setVideo(boolean video) {
        isVideo = video;
    }

    public String getLocalTag() {
        return localTag;
    }

    public void setThirdAds(int thirdAds){
        this.thirdAds=thirdAds;
    }

    public void setTitleBg(String titleBg) {
        this.titleBg = titleBg;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public ONews setXStimes(int xStimes) {
        this.xStimes = xStimes;
        return this;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Reflects the state that loaders read from ONewsStat, or the last value set through setLiked
     * or updateLiked.
     */
    public boolean isLiked() {
        return statRead;
    }

    public int getDuration() {
        return duration;
    }

    public ONews setXCtimes(int xCtimes) {
        this.xCtimes = xCtimes;
        return this;
    }

    public void setBorderImg(String borderImg) {
        this.borderImg = borderImg;
    }

    public ONews setXSeq(int xSeq) {
        this.xSeq = xSeq;
        return this;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * True only when thirdAds is exactly 0; any other value, including a negative one, means
     * third-party ads are present.
     */
    public boolean hasNoThirdAds(){return this.thirdAds ==0;}

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setClickTitle(String clickTitle) {
        this.clickTitle = clickTitle;
    }

    public boolean isLargeImage() {
        return isLargeImage;
    }

    public void setStick(int stick) {
        this.stick = stick;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public boolean isNoCover() {
        return isNoCover;
    }

    public boolean isVideo() {
        return isVideo;
    }

    public void setClickParam(String clickParam) {
        this.clickParam = clickParam;
    }

    public void setXBookmark(int xBookmark) {
        this.xBookmark = xBookmark;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setMisc(String misc) {
        this.misc = misc;
    }

    public void setXOffline(int xOffline) {
        this.xOffline = xOffline;
    }

    public int getXStimes() {
        return xStimes;
    }

    public ONews setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public int getXCtimes() {
        return xCtimes;
    }

    public ONews setCtype(String ctype) {
        this.ctype = ctype;
        return this;
    }

    /**
     * Level 0 gives a short line, for example "[  7]ONEWS : abc" for xSeq 7 and contentId "abc",
     * because %3d pads to three places. Any other level returns the full JSON from toString.
     */
    public String describe(int level) {
        StringBuilder description = new StringBuilder();
        switch (level) {
            case 0:
                description.append(String.format("[%3d]ONEWS : %s", xSeq, contentId));
                break;
            default:
                return toString();
        }
        return description.toString();
    }

    public ONews setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContentId() {
        return contentId;
    }

    public ONews setAuthor(String author) {
        this.author = author;
        return this;
    }

    public String getCtype() {
        return ctype;
    }

    public ONews setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ONews setPubtime(String pubtime) {
        this.pubtime = pubtime;
        return this;
    }

    public String getAuthor() {
        return author;
    }

    public ONews setDisplay(String display) {
        this.display = display;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public ONews setImages(String images) {
        this.images = images;
        // imageList is rebuilt at the same time, so the text and the list stay in step.
        this.imageList = parseStringList(images);
        return this;
    }

    public String getPubtime() {
        return pubtime;
    }

    public ONews setSource(String source) {
        this.source = source;
        return this;
    }

    /**
     * The thumbnail type that the display code ("0x02" ...) names, or null when the code is
     * missing or unknown.
     */
    public ThumbnailType getThumbnailType() {
        if (TextUtils.isEmpty(display)) {
            return null;
        }
        try {
            // "0x02" decodes to 2 before it is passed to ThumbnailType.fromType; text that is not
            // a number is treated like a missing code.
            return ThumbnailType.fromType(Integer.decode(display.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public String getDisplay() {
        return display;
    }

    public ONews setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
        return this;
    }

    public String getImages() {
        return images;
    }

    public ArrayList<String> getImageList() {
        return imageList;
    }

    public ONews setUrl(String url) {
        this.url = url;
        return this;
    }

    public ArrayList<String> getThumbnails() {
        return thumbnails;
    }

    public ONews setAction(String action) {
        this.action = action;
        // All three flags are recomputed here so that they always match the new action.
        updateLargeImageFlag();
        updateNoCoverFlag();
        updateVideoFlag();
        return this;
    }

    public String getSource() {
        return source;
    }

    public ONews setComments(String comments) {
        this.comments = comments;
        this.commentList = parseStringList(comments);
        return this;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public ONews setKeywords(String keywords) {
        this.keywords = keywords;
        this.keywordList = parseStringList(keywords);
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ONews setTags(String tags) {
        this.tags = tags;
        this.tagList = parseStringList(tags);
        return this;
    }

    public String getAction() {
        return action;
    }

    public ONews setCategories(String categories) {
        this.categories = categories;
        this.categoryList = parseStringList(categories);
        return this;
    }

    @Override
    public String toString() {
        // Produces the full JSON, including body, so the result can be large.
        return toJsonObject().toString();
    }

	/**
	 * Builds the JSON used by toString. images, bodyimages and bodyvideos are embedded as parsed
	 * arrays, and cpack and info as parsed objects. comments, keywords, tags, categories and data
	 * are put as their raw text. A JSONException from any of these parses is printed, and the keys
	 * put before it are returned.
	 */
	private JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
            json.put("contentid", contentId);
            json.put("ctype", ctype);
            json.put("title", title);
            json.put("author", author);
            json.put("summary", summary);
            json.put("pubtime", pubtime);
            json.put("display", display);
            if(!TextUtils.isEmpty(images)) {
                JSONArray jsonImages = new JSONArray(images);
                json.put("images", jsonImages);
            }
            json.put("source", source);
            json.put("originalurl", originalUrl);
            json.put("url", url);
            json.put("action", action);
            json.put("comments", comments);
            json.put("keywords", keywords);
            json.put("tags", tags);
            json.put("categories", categories);
            json.put("newsyscore", newsScore);
            json.put("socialscore", socialScore);
            json.put("eroticscore", eroticScore);
            json.put("clickcount", clickCount);
            json.put("likecount", likeCount);
            json.put("dislikecount", dislikeCount);
            json.put("sharecount", shareCount);
            json.put("commentcount", commentCount);
            if(!TextUtils.isEmpty(cpack)) {
                JSONObject cpObject = new JSONObject(cpack);
                json.put("cpack", cpObject);
            }
            json.put("body", body);
            // The check for the literal "null" matches the text that loadFromJson stores when
            // bodyimages is absent.
            if(!TextUtils.isEmpty(bodyImages) && !"null".equals(bodyImages)) {
                JSONArray bodyImgs = new JSONArray(bodyImages);
                json.put("bodyimages", bodyImgs);
            }
            json.put("headimage", headImage);
            json.put("x_bookmark", xBookmark);
            json.put("x_offline", xOffline);
            json.put("x_stimes", xStimes);
            json.put("x_ctimes", xCtimes);
            json.put("x_seq", xSeq);
            json.put("x_offline", xOffline);
            json.put("bodysize", bodySize);
            json.put("isread", isRead);
            json.put("flag", flag);
            json.put("stick", stick);
            json.put("stickttl", stickTtl);
            json.put("data", data);
            if(!TextUtils.isEmpty(bodyVideos)) {
                JSONArray bodyVideosAr = new JSONArray(bodyVideos);
                json.put("bodyvideos", bodyVideosAr);
            }
            json.put("x_parent_cid", parentCid);
            json.put("dtitle", dtitle);
            json.put("lastupdatetime", lastUpdateTime);
            json.put("cpid", cpid);
            json.put("editortag", editorTag);
            json.put("pulltime", pullTime);
            json.put("lastmodifytime", lastModifyTime);
            json.put("duration", duration);
            json.put("bodyimgcnt", bodyImgCount);
            json.put("misc", misc);
            json.put("titlebg", titleBg);
            json.put("icon", icon);
            json.put("borderimg", borderImg);
            json.put("tag", tag);
            json.put("clicktitle", clickTitle);
            json.put("clicktype", clickType);
            json.put("clickparam", clickParam);
            json.put("thirdads",thirdAds);
            json.put("cancomment", canComment);
            if(!TextUtils.isEmpty(info)) {
                JSONObject infoObject = new JSONObject(info);
                json.put("info", infoObject);
            }
            // Each attached function adds its own keys last, after all the base fields.
            if (functions != null && functions.size() > 0) {
                for (int i = 0; i < functions.size(); i++) {
                    ONewsFunction function = functions.valueAt(i);
                    function.writeToJson(this, json);
                }
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

    private void updateLargeImageFlag() {
        // Only the exact strings "0x02", "0x08" or "0x80" mark a large image; "0x2" or "2" do not
        // match, and a null action gives false.
        if ("0x02".equals(getAction()) || "0x08".equals(getAction()) || "0x80".equals(getAction())) {
            isLargeImage = true;
        } else {
            isLargeImage = false;
        }
    }
    private void updateNoCoverFlag(){
        // Only "0x01", "0x80" and "0x40000" have a cover; any other action, including null, sets
        // isNoCover to true.
        if ("0x01".equals(getAction()) || "0x80".equals(getAction()) || "0x40000".equals(getAction())){
            isNoCover = false;
        }else{
            isNoCover = true;
        }
    }

    private void updateVideoFlag(){
        // "0x01" and "0x40000" mark video, and both also count as having a cover. For example,
        // action "0x80" gives large image true, no cover false and video false.
        if ("0x01".equals(getAction()) || "0x40000".equals(getAction())){
            isVideo = true;
        }else{
            isVideo = false;
        }
    }
}
