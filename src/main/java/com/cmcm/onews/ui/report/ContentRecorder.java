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
        Bundle b = new Bundle();
        if (news != null) {
            b.putString("contentid", news.getContentId());
            b.putString("cpack", news.getCpack());
        }
        if (scenario != null) {
            b.putString("scenario", scenario.hexId());
        }
        return b;
    }

    private static Bundle related(Bundle b, String relatedContentId, String relatedUpack) {
        b.putString("related_contentid", relatedContentId);
        if (relatedUpack != null) {
            b.putString("related_upack", relatedUpack);
        }
        return b;
    }

    public static void reportRead(ONews news, ONewsScenario scenario, long duration) {
        Bundle b = of(news, scenario);
        b.putLong("duration", duration);
        InfocReport.send(READ, b);
    }

    public static void reportPushRead(ONews news, long duration, String pushId) {
        Bundle b = of(news, null);
        b.putLong("duration", duration);
        b.putString("pushid", pushId);
        InfocReport.send(READ, b);
    }

    public static void reportRelatedRead(ONews news, ONewsScenario scenario, long duration, String relatedContentId) {
        reportRelatedRead(news, scenario, duration, relatedContentId, null);
    }

    public static void reportRelatedRead(ONews news, ONewsScenario scenario, long duration, String relatedContentId,
                                         String relatedUpack) {
        Bundle b = related(of(news, scenario), relatedContentId, relatedUpack);
        b.putLong("duration", duration);
        InfocReport.send(READ, b);
    }

    public static void reportShare(ONews news, ONewsScenario scenario) {
        InfocReport.send(SHARE, of(news, scenario));
    }

    public static void reportPushShare(ONews news, ONewsScenario scenario, String pushId) {
        Bundle b = of(news, scenario);
        b.putString("pushid", pushId);
        InfocReport.send(SHARE, b);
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
        Bundle b = of(news, null);
        b.putString("upack", upack);
        InfocReport.send(PUSH, b);
    }

    /** The related news shown and clicked under a news since the last report. */
    public static void reportRelatedNews(ONewsScenario scenario, List<ONews> shown, List<ONews> clicked,
                                         String upack, String contentId) {
        if (shown.isEmpty() && clicked.isEmpty()) {
            return;
        }
        Bundle b = of(null, scenario);
        b.putString("contentid", contentId);
        b.putString("upack", upack);
        b.putStringArrayList("shown", ids(shown));
        b.putStringArrayList("clicked", ids(clicked));
        InfocReport.send(RELATED, b);
    }

    private static ArrayList<String> ids(List<ONews> list) {
        ArrayList<String> ids = new ArrayList<String>(list.size());
        for (ONews news : list) {
            ids.add(news.getContentId());
        }
        return ids;
    }

    public static void reportAdShow(ONewsScenario scenario, String position, String shown, String type) {
        Bundle b = of(null, scenario);
        b.putString("position", position);
        b.putString("show", shown);
        b.putString("type", type);
        InfocReport.send(AD, b);
    }

    public static void recordTimeout(ONews news, ONewsScenario scenario, String timeout) {
        Bundle b = of(news, scenario);
        b.putString("timeout", timeout);
        InfocReport.send(TIMEOUT, b);
    }

    public static void recordRelatedTimeout(ONews news, ONewsScenario scenario, String relatedContentId,
                                            String timeout) {
        Bundle b = related(of(news, scenario), relatedContentId, null);
        b.putString("timeout", timeout);
        InfocReport.send(TIMEOUT, b);
    }

    public static void recordScenario(ONews news, ONewsScenario scenario, long sessionId) {
        Bundle b = of(news, scenario);
        b.putLong("session", sessionId);
        InfocReport.send(STAY, b);
    }

    public static void recordScenarioTag(ONews news, ONewsScenario scenario, long sessionId, String sourceTag) {
        Bundle b = of(news, scenario);
        b.putLong("session", sessionId);
        b.putString("source", sourceTag);
        InfocReport.send(STAY, b);
    }

    public static void recordScenarioStay(ONews news, ONewsScenario scenario, long sessionId, String sourceTag,
                                          String channelTag) {
        Bundle b = of(news, scenario);
        b.putLong("session", sessionId);
        b.putString("source", sourceTag);
        b.putString("channel", channelTag);
        InfocReport.send(STAY, b);
    }

    public static void recordStayWithTag(ONews news, long sessionId, String pageTag) {
        Bundle b = of(news, null);
        b.putLong("session", sessionId);
        b.putString("page", pageTag);
        InfocReport.send(STAY, b);
    }
}
