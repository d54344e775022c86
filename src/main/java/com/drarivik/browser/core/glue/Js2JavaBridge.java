/*
 * Routes JSON messages that arrive through a WebView JavaScript prompt to Java handlers registered
 * by name. handlePrompt parses the prompt text, reads "sync", "class_name" and "params", and
 * passes them to handleCall, which picks the handler by class name and calls it with the
 * "function_name" field. The handler's returned string becomes the prompt's reply. When
 * supportsNativeBridge is true, registration is ignored and every call answers "{}", so this path
 * only does work on older platforms.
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

/**
 * <b>JavaScript与Java的桥接</b> <br>
 */
public class Js2JavaBridge {

    /**
     * True on API 17 and above; every legacy path in this class then short-circuits.
     */
    public static final boolean supportsNativeBridge = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    private Map<String, IKJs2JavaHandler> handlers;

    public Js2JavaBridge() {
        handlers = new HashMap<String, IKJs2JavaHandler>();
    }

    /**
     * 判断是否有JS回调方法
     **/
    private boolean hasLegacyHandler(String execName) {
        return supportsNativeBridge ? false : handlers.containsKey(execName);
    }

    /**
     * 解析JSON对象
     **/
    private Map<String, Object> parseJsonParams(String message) {
        // Stays null both for malformed text and for a JSON object with no keys, such as "{}", so
        // handlePrompt treats the two cases alike.
        Map<String, Object> map = null;
        try {
            JSONObject json = new JSONObject(message);
            if (json != JSONObject.NULL) {
                Iterator<String> keys = json.keys();
                while (keys.hasNext()) {
                    if (map == null) {
                        map = new HashMap<String, Object>();
                    }
                    String key = keys.next();
                    map.put(key, json.get(key));
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return map;
    }

    public String handleCall(String execName, Object object) {
        // Default reply for every early exit: native bridge, no handler, params not an object,
        // function_name missing or not a string, or a JSON error.
        String response = "{}";
        if (supportsNativeBridge) {
            return response;
        }
        if (hasLegacyHandler(execName) && object != null && object instanceof JSONObject) {
            JSONObject params = (JSONObject) object;
            String functionName;
            try {
                // get throws JSONException when the key is absent; the catch below then leaves the
                // reply as "{}".
                Object fn = params.get("function_name");
                if (!(fn instanceof String)) {
                    return response;
                }
                functionName = (String) fn;
                // The handler receives the whole params object, not just the function name, and
                // its return value is passed back as-is.
                response = handlers.get(execName).handleJs2Java(object, functionName);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        return response;
    }

    public void clearHandlers() {
        handlers.clear();
    }

    public void registerHandler(String execName, IKJs2JavaHandler handler) {
        // Null or empty names and null handlers are dropped silently, and a repeated name replaces
        // the earlier handler.
        if (!supportsNativeBridge && !TextUtils.isEmpty(execName) && handler != null) {
            handlers.put(execName, handler);
        }
    }

    /**
     * 处理Prompt回调方法
     **/
    public boolean handlePrompt(String message, JsPromptResult result) {
        if (!TextUtils.isEmpty(message)) {
            Map<String, Object> jsonObject = parseJsonParams(message);
            if (jsonObject != null) {
                Object sync = jsonObject.get("sync");
                if (sync instanceof Boolean) {
                    final boolean isSync = (Boolean) sync;
                    // In async mode the prompt is answered with "{}" before the handler runs, so
                    // the handler's return value is discarded.
                    if (!isSync) {
                        result.confirm("{}");
                    }
                    Object cls = jsonObject.get("class_name");
                    String execName = cls instanceof String ? (String) cls : null;
                    Object params = jsonObject.get("params");
                    String jsRet = handleCall(execName, params);

                    // Example: {"sync":true,"class_name":"x","params":{"function_name":"f"}} with
                    // a handler under "x" confirms with that handler's reply.
                    if (isSync) {
                        result.confirm(jsRet);
                    }
                    return true;
                }
            }
        }
        // Messages without a boolean "sync" are still confirmed so the prompt does not hang, and
        // false reports the message as not consumed.
        result.confirm("{}");
        return false;
    }

}
