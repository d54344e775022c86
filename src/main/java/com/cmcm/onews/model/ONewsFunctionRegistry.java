package com.cmcm.onews.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Function classes that extend ONews. Each entry names the key that a source must hold for the
 * class to be used on it.
 */
public class ONewsFunctionRegistry {

    public static class Entry {
        public final String key;
        public final Class<? extends ONewsFunction> cls;

        public Entry(String key, Class<? extends ONewsFunction> cls) {
            this.key = key;
            this.cls = cls;
        }
    }

    public static final List<Entry> entries = new ArrayList<Entry>();

    public static ArrayList<Class> classesFor(ContentValues values) {
        ArrayList<Class> classes = new ArrayList<Class>();
        for (Entry entry : entries) {
            if (values.containsKey(entry.key)) {
                classes.add(entry.cls);
            }
        }
        return classes;
    }

    public static ArrayList<Class> classesFor(Cursor cursor) {
        ArrayList<Class> classes = new ArrayList<Class>();
        for (Entry entry : entries) {
            if (cursor.getColumnIndex(entry.key) >= 0) {
                classes.add(entry.cls);
            }
        }
        return classes;
    }

    public static ArrayList<Class> classesFor(JSONObject json) {
        ArrayList<Class> classes = new ArrayList<Class>();
        for (Entry entry : entries) {
            if (json.has(entry.key)) {
                classes.add(entry.cls);
            }
        }
        return classes;
    }
}
