/*
 * Lets an object render itself as a JSON object through toJson.
 */
package com.cmcm.onews.report;

import org.json.JSONObject;

public interface JSONable {
	public JSONObject toJson();
}
