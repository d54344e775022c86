/*
 * Request for the QR code extension: unpackParams takes the "url" field out of the params JSON,
 * and the handler opens that URL in BrowserActivity with the EXT_RESULT action, attaching the
 * request's extension as an extra.
 */
package com.drarivik.browser.ext.request.handler;

import android.content.Intent;
import android.net.Uri;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.ext.IRequest;
import com.drarivik.browser.ext.IRequestHandler;
import com.drarivik.browser.ext.request.ExtRequest;
import com.drarivik.browser.screen.BrowserActivity;
import com.drarivik.browser.utils.BrowserLog;

import org.json.JSONObject;

public class QrCodeExtRequest extends ExtRequest {

    @Override
    public IRequestHandler getHandler() {
        return new IRequestHandler() {
            @Override
            public void handle(IRequest request) {
                BrowserLog.debug("QRExtRequest_handler", "handleRequest()");
                // Depends on unpackParams having added the url param; if the params extra was
                // missing, the list is empty and get(0) throws.
                Param param = request.getParams().get(0);
                BrowserLog.debug("QRExtRequest_handler", "param=<" + param.getKey() + "," + param.getValue() + ">");

                Intent intent = new Intent();
                intent.setClassName(KApplication.getInstance(),
                        BrowserActivity.class.getName());
                intent.setAction("com.drarivik.browser.action.EXT_RESULT");
                Uri data = Uri.parse(param.getValue());
                intent.setData(data);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_serial_data",
                        getExtension());
                KApplication.getInstance().startActivity(intent);
            }
        };
    }

    @Override
    public String getAction() {

        return "browser.ext.intent.action.EXT_PACKAGE";
    }

    @Override
    public void fillIntent(Intent intent) {

    }

    @Override
    public void unpackParams(String paramsString) {
        try {
            if (paramsString != null) {
                JSONObject res = new JSONObject(paramsString);
                // A missing "url" key makes get throw JSONException, and a non-string value fails
                // the cast; either is rethrown unchanged, and setIntent catches and logs it.
                String url = (String) res.get("url");
                params.add(new SimpleParam("url", url));
            }
        } catch (Throwable throwable) {
            // rethrow never returns; the throw here only satisfies the compiler's flow check.
            throw rethrow(throwable);
        }
    }

    // rethrows a checked throwable without declaring it
    private static<T extends Throwable> RuntimeException rethrow(Throwable throwable)
            throws T
        {
            // The cast to T is unchecked and erased, so the original throwable, checked or not,
            // propagates as it is.
            throw (T) throwable;
    }

}
