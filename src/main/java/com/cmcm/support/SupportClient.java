package com.cmcm.support;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keeps the app's reports until they can be sent: each committed item becomes one JSON line in
 * the environment's cache folder, and the oldest lines go once the cache limit is reached. No
 * report server is reachable from this build, so nothing is sent from the queue.
 */
public class SupportClient {
    static final String QUEUE_FILE = "report_queue.txt";

    private File queueFile;
    private String agentId;
    private boolean debug;
    private int cacheLimit;

    public synchronized boolean init(ISupportContext supportContext) {
        Context context = supportContext.onStart();
        KSupportEnv.Environment env = supportContext.getEnvironment();
        if (context == null || env == null) {
            return false;
        }
        agentId = supportContext.start();
        debug = Boolean.TRUE.equals(supportContext.isDebug());
        cacheLimit = env.getCacheLimit();
        File dir = new File(context.getFilesDir(), env.getCacheDirName());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        queueFile = new File(dir, QUEUE_FILE);
        return true;
    }

    /**
     * Adds the item to the queue; false before init or when the queue can't be written.
     */
    public synchronized boolean report(ReportItem item) {
        if (queueFile == null) {
            return false;
        }
        try {
            JSONObject line = new JSONObject();
            line.put("action", item.getAction());
            line.put("agent", agentId);
            line.put("immediate", item.isImmediate());
            JSONObject fields = new JSONObject();
            for (Map.Entry<String, String> e : item.getFields().entrySet()) {
                fields.put(e.getKey(), e.getValue());
            }
            line.put("fields", fields);
            List<String> lines = readQueue();
            lines.add(line.toString());
            while (cacheLimit > 0 && lines.size() > cacheLimit) {
                lines.remove(0);
            }
            writeQueue(lines);
            if (debug) {
                Log.d("SupportClient", "queued " + line);
            }
            return true;
        } catch (Exception e) {
            Log.w("SupportClient", "report not queued: " + e);
            return false;
        }
    }

    List<String> readQueue() throws IOException {
        List<String> lines = new ArrayList<String>();
        if (queueFile == null || !queueFile.exists()) {
            return lines;
        }
        BufferedReader reader = new BufferedReader(new FileReader(queueFile));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } finally {
            reader.close();
        }
        return lines;
    }

    private void writeQueue(List<String> lines) throws IOException {
        Writer writer = new FileWriter(queueFile, false);
        try {
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } finally {
            writer.close();
        }
    }
}
