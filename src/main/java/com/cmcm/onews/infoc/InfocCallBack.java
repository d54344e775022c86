package com.cmcm.onews.infoc;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;

/**
 * Takes the news events that NewsUISdk.reportNewsEvent is given.
 */
public interface InfocCallBack {
    void report(long timestamp, ONews news, ONewsScenario scenario);
}
