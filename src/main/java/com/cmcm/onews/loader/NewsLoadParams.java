package com.cmcm.onews.loader;

import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * What a detail load asks for: the scenario and the content ids. A load opened from a push is a
 * user action, which the server counts on the detail path.
 */
public class NewsLoadParams {
    private final ONewsScenario scenario;
    private final List<String> contentIds = new ArrayList<String>();
    private boolean fromPush;

    public NewsLoadParams(ONewsScenario scenario) {
        this.scenario = scenario;
    }

    public ONewsScenario getScenario() {
        return scenario;
    }

    public List<String> getContentIds() {
        return contentIds;
    }

    public void setFromPush() {
        fromPush = true;
    }

    public boolean isUserAction() {
        return fromPush;
    }

    public String getPath() {
        return NewsSdk.INSTANCE.getDetailPath();
    }
}
