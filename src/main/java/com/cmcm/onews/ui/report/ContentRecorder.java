package com.cmcm.onews.ui.report;

import android.os.Bundle;

import com.cmcm.onews.infoc.InfocReport;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;

import java.util.ArrayList;
import java.util.List;

/**
 * What the reader did with a news on its detail page (read for how long, shared, came from a
 * push or a related news, the ad shown, a load that timed out), sent as report rows through
 * InfocReport.
 */
public class ContentRecorder {
    static final String READ = "onews_read";
    static final String SHARE = "onews_share";
    static final String STAY = "onews_stay";
    static final String PUSH = "onews_push";
    static final String RELATED = "onews_related_list";
    static final String AD = "onews_detail_ad";
    static final String TIMEOUT = "onews_timeout";

    private static Bundle of(ONews news, ONewsScenario scenario) {
        Bundle params = new Bundle();
        if (news != null) {
            params.putString("contentid", news.getContentId());
            params.putString("cpack", news.getCpack());
        }
        if (scenario != null) {
            params.putString("scenario", scenario.hexId());
        }
        return params;
    }

    private static Bundle related(Bundle params, String relatedContentId, String relatedUpack) {
        params.putString("related_contentid", relatedContentId);
        if (relatedUpack != null) {
            params.putString("related_upack", relatedUpack);
        }
        return params;
    }

    public static void reportRead(ONews news, ONewsScenario scenario, long duration) {
        Bundle params = of(news, scenario);
        params.putLong("duration", duration);
        InfocReport.send(READ, params);
    }

    public static void reportPushRead(ONews news, long duration, String pushId) {
        Bundle params = of(news, null);
        params.putLong("duration", duration);
        params.putString("pushid", pushId);
        InfocReport.send(READ, params);
    }

    public static void reportRelatedRead(ONews news, ONewsScenario scenario, long duration, String relatedContentId) {
        reportRelatedRead(news, scenario, duration, relatedContentId, null);
    }

    public static void reportRelatedRead(ONews news, ONewsScenario scenario, long duration, String relatedContentId,
                                         String relatedUpack) {
        Bundle params = related(of(news, scenario), relatedContentId, relatedUpack);
        params.putLong("duration", duration);
        InfocReport.send(READ, params);
    }

    public static void reportShare(ONews news, ONewsScenario scenario) {
        InfocReport.send(SHARE, of(news, scenario));
    }

    public static void reportPushShare(ONews news, ONewsScenario scenario, String pushId) {
        Bundle params = of(news, scenario);
        params.putString("pushid", pushId);
        InfocReport.send(SHARE, params);
    }

    public static void reportRelatedShare(ONews news, ONewsScenario scenario, String relatedContentId) {
        reportRelatedShare(news, scenario, relatedContentId, null);
    }

    public static void reportRelatedShare(ONews news, ONewsScenario scenario, String relatedContentId,
                                          String relatedUpack) {
        InfocReport.send(SHARE, related(of(news, scenario), relatedContentId, relatedUpack));
    }

    /** A news opened from a push, with the upack of the push's response. */
    public static void reportPushNews(String upack, ONews news) {
        Bundle params = of(news, null);
        params.putString("upack", upack);
        InfocReport.send(PUSH, params);
    }

    /** The related news shown and clicked under a news since the last report. */
    public static void reportRelatedNews(ONewsScenario scenario, List<ONews> shown, List<ONews> clicked,
                                         String upack, String contentId) {
        if (shown.isEmpty() && clicked.isEmpty()) {
            return;
        }
        Bundle params = of(null, scenario);
        params.putString("contentid", contentId);
        params.putString("upack", upack);
        params.putStringArrayList("shown", ids(shown));
        params.putStringArrayList("clicked", ids(clicked));
        InfocReport.send(RELATED, params);
    }

    private static ArrayList<String> ids(List<ONews> list) {
        ArrayList<String> ids = new ArrayList<String>(list.size());
        for (ONews news : list) {
            ids.add(news.getContentId());
        }
        return ids;
    }

    public static void reportAdShow(ONewsScenario scenario, String position, String shown, String type) {
        Bundle params = of(null, scenario);
        params.putString("position", position);
        params.putString("show", shown);
        params.putString("type", type);
        InfocReport.send(AD, params);
    }

    public static void recordTimeout(ONews news, ONewsScenario scenario, String timeout) {
        Bundle params = of(news, scenario);
        params.putString("timeout", timeout);
        InfocReport.send(TIMEOUT, params);
    }

    public static void recordRelatedTimeout(ONews news, ONewsScenario scenario, String relatedContentId,
                                            String timeout) {
        Bundle params = related(of(news, scenario), relatedContentId, null);
        params.putString("timeout", timeout);
        InfocReport.send(TIMEOUT, params);
    }

    public static void recordScenario(ONews news, ONewsScenario scenario, long sessionId) {
        Bundle params = of(news, scenario);
        params.putLong("session", sessionId);
        InfocReport.send(STAY, params);
    }

    public static void recordScenarioTag(ONews news, ONewsScenario scenario, long sessionId, String sourceTag) {
        Bundle params = of(news, scenario);
        params.putLong("session", sessionId);
        params.putString("source", sourceTag);
        InfocReport.send(STAY, params);
    }

    public static void recordScenarioStay(ONews news, ONewsScenario scenario, long sessionId, String sourceTag,
                                          String channelTag) {
        Bundle params = of(news, scenario);
        params.putLong("session", sessionId);
        params.putString("source", sourceTag);
        params.putString("channel", channelTag);
        InfocReport.send(STAY, params);
    }

    public static void recordStayWithTag(ONews news, long sessionId, String pageTag) {
        Bundle params = of(news, null);
        params.putLong("session", sessionId);
        params.putString("page", pageTag);
        InfocReport.send(STAY, params);
    }
}
