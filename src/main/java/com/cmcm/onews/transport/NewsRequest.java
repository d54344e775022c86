package com.cmcm.onews.transport;

import android.net.Uri;
import android.text.TextUtils;

import com.cmcm.onews.sdk.NewsSdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the news server: a name for the reports, a path under the server's address
 * (ending in "?") and its query parameters, followed by the SDK's common parameters.
 */
public class NewsRequest {
    static final String PROFILE_PATH = "news/profile?";
    static final String TOKEN_PATH = "news/token?";

    private final String name;
    private String path;
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    NewsRequest(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public static NewsRequest createDetailRequest() {
        return new NewsRequest("detail", NewsSdk.INSTANCE.getDetailPath());
    }

    /** The path is set by the caller. */
    public static NewsRequest createUserActionRequest() {
        NewsRequest request = new NewsRequest("user_action", NewsSdk.INSTANCE.getDetailPath());
        request.params.put("act", "1");
        return request;
    }

    /** The news related to the ids; setCategory names the category they were shown in. */
    public static NewsRequest createRelatedRequest() {
        return new NewsRequest("related", NewsSdk.INSTANCE.getRecommendPath());
    }

    /**
     * One page of a scenario's news list: act 1 the first page, 2 a pull to refresh, 3 the next
     * page, whose number is given.
     */
    public static NewsRequest createListRequest(int act, int page) {
        NewsRequest request = new NewsRequest("list", NewsSdk.INSTANCE.getFreshPath());
        request.params.put("act", String.valueOf(act));
        request.params.put("page", String.valueOf(page));
        return request;
    }

    public static NewsRequest createProfileRequest() {
        return new NewsRequest("profile", PROFILE_PATH);
    }

    public static NewsRequest createTokenRequest() {
        return new NewsRequest("token", TOKEN_PATH);
    }

    public String getName() {
        return name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setScenarioId(String scenarioId) {
        params.put("scenario", scenarioId);
    }

    public void setTag(String tag) {
        params.put("tag", tag);
    }

    public void setCategory(int category) {
        params.put("category", String.valueOf(category));
    }

    public void setIds(String ids) {
        params.put("contentid", ids);
    }

    public String getUrl() {
        StringBuilder url = new StringBuilder(NewsSdk.INSTANCE.getBaseUrl()).append(path);
        boolean first = true;
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if (!first) {
                url.append('&');
            }
            url.append(param.getKey()).append('=').append(Uri.encode(param.getValue()));
            first = false;
        }
        String common = NewsSdk.INSTANCE.getConfig().getCommonParams(NewsSdk.INSTANCE.getContext());
        if (!TextUtils.isEmpty(common)) {
            url.append(first ? common.substring(1) : common);
        }
        return url.toString();
    }
}
