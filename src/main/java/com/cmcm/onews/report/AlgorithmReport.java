package com.cmcm.onews.report;

import com.cmcm.onews.model.ONews;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.util.ReportThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells the news server which news of a scenario were shown and clicked, for its ranking. The
 * events are kept until the list is hidden or flushed, then posted together with how long the
 * list was in view.
 */
public class AlgorithmReport {
    static final int ACT_DISPLAY = 1;
    static final int ACT_CLICK = 2;

    private final ONewsScenario scenario;
    private final List<JSONable> events = new ArrayList<JSONable>();
    private long startedAt;

    public AlgorithmReport(ONewsScenario scenario) {
        this.scenario = scenario;
    }

    /** Drops whatever was kept. */
    public synchronized void init() {
        events.clear();
        startedAt = 0;
    }

    /** The list came into view; its time in view counts from here. */
    public synchronized void start() {
        if (startedAt == 0) {
            startedAt = System.currentTimeMillis();
        }
    }

    public void reportDisplay(ONews news) {
        add(news, ACT_DISPLAY);
    }

    public void reportClick(ONews news) {
        add(news, ACT_CLICK);
    }

    private synchronized void add(ONews news, int act) {
        if (news != null) {
            events.add(new Event(news.getContentId(), news.getCpack(), act, System.currentTimeMillis()));
        }
    }

    /**
     * Posts the kept events, if any, and starts a new period.
     */
    public void flush() {
        final JSONObject batch;
        synchronized (this) {
            if (events.isEmpty()) {
                startedAt = 0;
                return;
            }
            batch = new JSONObject();
            try {
                batch.put("scenario", scenario.hexId());
                batch.put("duration", startedAt == 0 ? 0 : System.currentTimeMillis() - startedAt);
                JSONArray data = new JSONArray();
                for (JSONable event : events) {
                    data.put(event.toJson());
                }
                batch.put("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            events.clear();
            startedAt = 0;
        }
        ReportThread.post(new Runnable() {
            @Override
            public void run() {
                send(batch.toString());
            }
        });
    }

    private static void send(String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(NewsSdk.INSTANCE.getReportUrl()).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            if (SdkLogger.DEBUG) {
                SdkLogger.log("[AlgorithmReport] " + code);
            }
        } catch (Exception e) {
            SdkLogger.logError("[AlgorithmReport] " + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static class Event implements JSONable {
        private final String contentId;
        private final String cpack;
        private final int act;
        private final long time;

        Event(String contentId, String cpack, int act, long time) {
            this.contentId = contentId;
            this.cpack = cpack;
            this.act = act;
            this.time = time;
        }

        @Override
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("contentid", contentId);
                json.put("cpack", cpack);
                json.put("act", act);
                json.put("time", time / 1000);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return json;
        }
    }
}
