/*
 * Lists the dialog kinds a page can raise and a request type built by one of four constructors,
 * one per kind of callback. Each constructor sets only its own holder field. handleDialog groups
 * the four JavaScript types in one branch and returns false for every type.
 */
package com.drarivik.browser;

import android.os.Message;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;

import com.drarivik.browser.core.apis.IKHttpAuthHandler;

public class WebDialogHandler {
    public enum DialogType {
        /** 默认 **/
        DEFAULT_TYPE,
        /** 显示alert对话框 **/
        JS_ALERT,
        /** 显示confirm对话框 **/
        JS_CONFIRM,
        /** 显示prompt对话框 **/
        JS_PROMPT,
        /** 定位授权对话框 **/
        GEO_LOCATION,
        /** 显示授权对话框 **/
        HTTP_AUTH,
        /** 显示表单重发对话框 **/
        FORM_RESUBMISSION,
        /** 显示页面刷新对话框 **/
        JS_BEFORE_UNLOAD,
    }

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static WebDialogHandler instance = null;

    /**
     * The holders have no members; callers can only tell whether one is present by its getter
     * returning non-null.
     */
    private static class JsResultHolder {

    }

    private static class MessageHolder {

    }

    private static class GeoHolder {

    }

    private static class AuthHolder {

    }

    public static class DialogRequest {
        private JsResultHolder jsResult = null;
        private GeoHolder geoCallback = null;
        private AuthHolder authHandler = null;
        private MessageHolder message = null;

        /**
         * Each constructor sets one holder and leaves the other three getters returning null; the
         * arguments are not stored.
         */
        public DialogRequest(String url, String defaultMessage,
                             String defaultValue, JsResult result) {
            jsResult = new JsResultHolder();
        }

        public DialogRequest(String origin, GeolocationPermissions.Callback callback) {
            geoCallback = new GeoHolder();
        }

        public DialogRequest(IKHttpAuthHandler handler, String host, String realm) {
            authHandler = new AuthHolder();
        }

        public DialogRequest(Message dontResend, Message resend) {
            message = new MessageHolder();
        }

        public JsResultHolder getJsResult() {
            return jsResult;
        }

        public GeoHolder getGeoCallback() {
            return geoCallback;
        }

        public AuthHolder getAuthHandler() {
            return authHandler;
        }

        public MessageHolder getMessage() {
            return message;
        }
    }

    private WebDialogHandler() {

    }

    public synchronized static WebDialogHandler getInstance() {
        if (instance == null) {
            instance = new WebDialogHandler();
        }
        return instance;
    }

    public boolean handleDialog(DialogType type, DialogRequest request) {
        // A null type throws NullPointerException at the switch, as with any switch on an enum.
        switch (type) {
            // The four JavaScript types return from inside their case; the other types break to
            // the final return, which also gives false.
            case JS_ALERT:
            case JS_BEFORE_UNLOAD:
            case JS_CONFIRM:
            case JS_PROMPT: {
                if (request.getJsResult() != null) {
                }
                return false;
            }
            case GEO_LOCATION: {
                if (request.getGeoCallback() != null) {
                }
            }
            break;
            case HTTP_AUTH: {
                if (request.getAuthHandler() != null) {
                }
            }
            break;
            case FORM_RESUBMISSION: {
                if (request.getMessage() != null) {
                }
            }
            break;
            default:
                break;
        }
        return false;
    }
}
