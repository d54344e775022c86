/*
 * Routes calls that page script sends through a JavaScript prompt to registered Java handlers on
 * platform levels below Jelly Bean MR1. At or above that level, registration is refused and every
 * dispatch answers "{}". handlePrompt parses the prompt text as a JSON object into a key map and
 * reads sync, class_name and params. dispatchJsCall then looks up the handler by class name and
 * passes it the params object and its function_name. Handlers are kept in a map that
 * registerHandler fills and clearHandlers empties.
 */
package com.drarivik.browser.core.glue;

import android.os.Build;
import android.text.TextUtils;
import android.webkit.JsPromptResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridge {
    public static final boolean nativeSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? true : false;

    private Map<String, IKJs2JavaHandler> handlers = new HashMap<String, IKJs2JavaHandler>();

    public void registerHandler(String className, IKJs2JavaHandler handler) {
        // On native-support levels, KWebView exposes handlers through the provider's JavaScript
        // interface instead, so nothing is stored here.
        if (nativeSupported) {
            return;
        }

        // Empty names and null handlers are dropped silently. A repeated name replaces the earlier
        // handler.
        if (TextUtils.isEmpty(className) || handler == null) {
            return;
        }

        handlers.put(className, handler);
    }

    public void clearHandlers() {
        handlers.clear();
    }

    public String dispatchJsCall(String className, Object params) {
        if (nativeSupported) {
            return "{}";
        }

        // Only a JSONObject payload for a registered class is dispatched. Anything else, including
        // null params, answers "{}".
        if (hasHandler(className) && params != null && params instanceof JSONObject) {

            String functionName = null;
            JSONObject jsonParams = (JSONObject) params;
            String result = "{}";
            try {
                // A missing function_name key throws JSONException, and a non-string value skips
                // the handler; both leave the reply as "{}".
                Object functionObj = jsonParams.get("function_name");
                if (functionObj instanceof String) {
                    functionName = (String) functionObj;
                    // Whatever the handler returns becomes the reply unchanged.
                    result = handlers.get(className).handleJs2Java(params, functionName);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return result;
        }

        return "{}";
    }

    private boolean hasHandler(String className) {
        return nativeSupported ? false : handlers.containsKey(className);
    }

    /**
     * @param json JSON格式: {"sync": true, "class_name": "class_name", "params": {"key1": "value", "key2": 3}}
     */
    public boolean handlePrompt(String json, JsPromptResult result) {

        if (!TextUtils.isEmpty(json)) {
            Map<String, Object> params = parseJsonParams(json);
            if (params != null) {

                Object syncObj = params.get("sync");
                if (syncObj instanceof Boolean) {
                    boolean isSync = (Boolean) syncObj;
                    // Async calls release the prompt with "{}" before the handler runs, and the
                    // handler's reply is discarded. Sync calls wait and send the reply back.
                    // Example: {"sync": false, ...} confirms "{}" at once and still dispatches.
                    if (!isSync) {
                        result.confirm("{}");
                    }
                    Object classObj = params.get("class_name");
                    // A missing or non-string class_name becomes null, which never matches because
                    // registerHandler rejects empty names.
                    String className = classObj instanceof String ? (String) classObj : null;
                    Object jsonParams = params.get("params");
                    String response = dispatchJsCall(className, jsonParams);
                    if (isSync) {
                        result.confirm(response);
                    }
                    // True whenever sync is a Boolean, even if no handler was found.
                    return true;
                }
            }
        }

        // Empty text, unparsable or key-less JSON, and a missing or non-Boolean sync all end here:
        // the prompt is confirmed with "{}" and false is returned.
        result.confirm("{}");
        return false;
    }

    private Map<String, Object> parseJsonParams(String json) {
        Map<String, Object> params = null;
        try {
            JSONObject jsonObject = new JSONObject(json);

            if (jsonObject != JSONObject.NULL) {
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    // The map is created lazily, so a JSON object with no keys, such as {}, yields
                    // null just as a parse failure does.
                    if (params == null) {
                        params = new HashMap<String, Object>();
                    }

                    String key = iterator.next();
                    params.put(key, jsonObject.get(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return params;
    }
}
