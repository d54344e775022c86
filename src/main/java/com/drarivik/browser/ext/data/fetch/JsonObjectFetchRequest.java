/*
 * Performs a Volley GET request whose response body is decoded as UTF-8 and parsed into a
 * JSONObject. The parse step logs cache-related headers and turns 304 and 403 responses into
 * errors, but only when the X-Android-Response-Source header is present. Any other response is
 * returned as the parsed object with a cache entry built from its headers. Decoding, JSON and
 * missing-field failures are logged and reported as a ParseError.
 */
package com.drarivik.browser.ext.data.fetch;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.drarivik.util.log.Logger;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectFetchRequest extends JsonRequest<JSONObject> {

    private static final String logTag = JsonObjectFetchRequest.class.getSimpleName();

    public JsonObjectFetchRequest(String url, Response.Listener<JSONObject> listener, Response
            .ErrorListener errorListener) {
        // A null body is passed, so nothing is sent with the GET; the listener gets the parsed
        // object and errorListener gets any error Response.
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always decoded as UTF-8, ignoring any charset given in the headers.
            String jsonString = new String(response.data, "UTF-8");
            // Get response headers for logging
            String eTag = response.headers.get("ETag");
            String lastModify = response.headers.get("Last-Modified");
            String networkStatus = response.headers.get("X-Android-Response-Source");
            Logger.debug(logTag, "eTag: " + eTag + ", Last Modified Date: " + lastModify + ", network status: " + networkStatus);
            // Both status checks need the header, so a 304 without X-Android-Response-Source falls
            // through and its body is parsed as JSON.
            if (networkStatus != null && response.statusCode == 304) {
                return Response.error(new VolleyError());
            } else if (networkStatus != null && response.statusCode == 403) {
                return Response.error(new VolleyError());
            } else {
                return Response.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            Logger.debug(logTag, "unable to decode response data: " + e);
        } catch (JSONException je) {
            Logger.debug(logTag, "unable to parse JSON: " + je);
        } catch (NoSuchFieldError ne) {
            Logger.debug(logTag, "a field that does not exist: " + ne);
        }
        // Every caught decoding, JSON or missing-field failure ends here and returns an error
        // Response.
        return Response.error(new ParseError(response));
    }
}
