package com.cmcm.onews.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A list or detail response: the header fields at the top of the JSON object and the news in
 * its "data" array, read for the request's scenario.
 */
public class NewsDetailResult implements ITransformer {
    private ONewsScenario scenario;
    private boolean refresh;
    private boolean userAction;
    private String response;
    private String extraResponse;
    private ONewsResponseHeader header;
    private final List<ONews> newsList = new ArrayList<ONews>();

    public void setScenario(ONewsScenario scenario) {
        this.scenario = scenario;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }

    public void setUserAction(boolean userAction) {
        this.userAction = userAction;
    }

    public void setExtraResponse(String extraResponse) {
        this.extraResponse = extraResponse;
    }

    /**
     * A null or unreadable body leaves no header and no news.
     */
    public void setResponse(String json) {
        response = json;
        header = null;
        newsList.clear();
        if (json == null) {
            return;
        }
        try {
            JSONObject root = new JSONObject(json);
            header = new ONewsResponseHeader().fromJson(root);
            header.setScenario(scenario);
            JSONArray data = root.optJSONArray("data");
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null) {
                        newsList.add(new ONews().loadFromJson(scenario, item));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void transform(String json) {
        setResponse(json);
    }

    public ONewsResponseHeader getHeader() {
        return header;
    }

    public List<ONews> getNewsList() {
        return newsList;
    }
}
