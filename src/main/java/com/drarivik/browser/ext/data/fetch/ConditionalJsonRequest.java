/*
 * Defines a Volley GET request whose response body is parsed as a JSON object, with
 * conditional-response handling. parseNetworkResponse decodes the body as UTF-8, logs the cache
 * validator headers and turns some status codes into errors. Otherwise it returns the parsed
 * object together with a cache entry built from the response headers.
 */
package com.drarivik.browser.ext.data.fetch;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.drarivik.browser.utils.BrowserLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConditionalJsonRequest extends JsonRequest<JSONObject> {
    private static final String logTag = ConditionalJsonRequest.class.getSimpleName();

    public ConditionalJsonRequest(String url, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        // The request has no body, so null is passed as the body.
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            String jsonString = new String(networkResponse.data, "UTF-8");

            String eTag = networkResponse.headers.get("ETag");
            String lastModifiedDate = networkResponse.headers.get("Last-Modified");
            String networkStatus = networkResponse.headers.get("X-Android-Response-Source");

            BrowserLog.debug(logTag,
                    "eTag: " + eTag + ", Last Modified Date: " + lastModifiedDate
                            + ", network status: " + networkStatus);

            // Only when the X-Android-Response-Source header is present are 304 and 403 turned
            // into a plain VolleyError, so the error listener fires instead of the success
            // listener. Without that header a 304 falls through to JSON parsing, where an empty
            // body would raise JSONException and yield a ParseError.
            if (networkStatus != null && networkResponse.statusCode == 304) {
                return Response.error(new VolleyError());
            } else if (networkStatus != null && networkResponse.statusCode == 403) {
                // the same as 304
                return Response.error(new VolleyError());
            }
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(networkResponse));
        } catch (UnsupportedEncodingException e) {
            BrowserLog.debug(logTag, "unable to decode response data: " + e);
        } catch (JSONException e) {
            BrowserLog.debug(logTag, "unable to parse JSON: " + e);
            return Response.error(new ParseError(e));
        } catch (NoSuchFieldError e) {
            BrowserLog.debug(logTag, "a field that does not exist: " + e);
        }

        // Decode failures are only logged, and null is returned instead of an error
        // response.
        return null;
    }
}
