package com.cmcm.onews.ui.push;

import android.text.TextUtils;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;

import org.json.JSONObject;

/**
 * A pushed news: the push carries the news's own fields (contentid, title, url ...) as the news
 * list does.
 */
public class NewsPushMessage {
    private JSONObject json;

    /**
     * This message holding the pushed news, or null when the push names no news.
     */
    public NewsPushMessage parse(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("contentid"))) {
            return null;
        }
        this.json = json;
        return this;
    }

    /** The pushed news, or null when nothing was parsed. */
    public ONews toNews() {
        if (json == null) {
            return null;
        }
        ONews news = new ONews().loadFromJson(ONewsScenario.defaultScenario(), json);
        return TextUtils.isEmpty(news.getContentId()) ? null : news;
    }
}
