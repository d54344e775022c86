/*
 * Declares how an ONews is filled from a JSONObject, ContentValues or Cursor, and written to a
 * JSONObject or ContentValues; there is no method for writing to a cursor.
 */
package com.cmcm.onews.model;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

public interface ONewsFunction {

    public void fillFromJson(ONews news, JSONObject object);

    public void writeToJson(ONews news, JSONObject object);

    public void writeToValues(ONews news, ContentValues values);

    public void fillFromValues(ONews news, ContentValues values);

    public void fillFromCursor(ONews news, Cursor cursor);

}
