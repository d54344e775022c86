package com.cmcm.onews.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;

import com.cmcm.onews.infoc.InfocReport;
import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.util.DBBackgroundThread;

/**
 * The SDK's local service: while the host has it enabled (NewsUISdk.setServiceEnabled), it keeps
 * the read marks of the stored news and reports how each detail page was read.
 */
public class LocalServiceSdk {
    private static volatile boolean enabled = false;

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** Marks the stored news of the scenario as read, off the caller's thread. */
    public static void markNewsRead(final Context context, final String contentId, final ONewsScenario scenario) {
        if (!enabled || context == null || contentId == null || scenario == null) {
            return;
        }
        DBBackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("isread", 1);
                try {
                    context.getContentResolver().update(scenario.scenarioUri(), values, "contentid=?",
                            new String[]{contentId});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** How a one-page detail was read, when it is closed. */
    public static void reportReadInfo(Context context, ONews news, ONewsScenario scenario, int from, int percent,
                                      String upack, int share, int time, String relatedContentId,
                                      String relatedUpack) {
        if (!enabled || news == null) {
            return;
        }
        Bundle params = of(news, scenario, from, percent);
        params.putString("upack", upack);
        params.putInt("share", share);
        params.putInt("time", time);
        params.putString("related_contentid", relatedContentId);
        params.putString("related_upack", relatedUpack);
        InfocReport.send("onews_read_info", params);
    }

    /** How a web detail page was read, when it is closed. */
    public static void reportDetailStay(Context context, ONews news, ONewsScenario scenario, int from, int percent,
                                        String pageTag, int shareState, int extraState, String sourceTag,
                                        String channelTag) {
        if (!enabled || news == null) {
            return;
        }
        Bundle params = of(news, scenario, from, percent);
        params.putString("page", pageTag);
        params.putInt("share", shareState);
        params.putInt("extra", extraState);
        params.putString("source", sourceTag);
        params.putString("channel", channelTag);
        InfocReport.send("onews_detail_stay", params);
    }

    private static Bundle of(ONews news, ONewsScenario scenario, int from, int percent) {
        Bundle params = new Bundle();
        params.putString("contentid", news.getContentId());
        params.putString("cpack", news.getCpack());
        if (scenario != null) {
            params.putString("scenario", scenario.hexId());
        }
        params.putInt("from", from);
        params.putInt("percent", percent);
        return params;
    }
}
