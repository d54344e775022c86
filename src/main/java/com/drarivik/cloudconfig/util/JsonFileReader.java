package com.drarivik.cloudconfig.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads a UTF-8 file that holds one JSON object.
 */
public class JsonFileReader {

    public static JSONObject read(File file) throws IOException, JSONException {
        StringBuilder sb = new StringBuilder();
        Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
        try {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
        } finally {
            reader.close();
        }
        return new JSONObject(sb.toString());
    }
}
