/*
 * Performs HTTP GET requests for the news SDK and turns each response body into a result object. A
 * lazily created singleton keeps one tracer, taken from the SDK initializer when it is built or
 * set later. The static executeGet tells that tracer and the initializer's listener the outcome,
 * then hands the body to a transformer; requestNewsList goes through it. requestNewsLoad and
 * requestNewsDetail repeat the same request-and-report steps inline, using the initializer's own
 * tracer instead of the stored one. fetchUserProfile and fetchToken make quiet requests that
 * report nothing and yield null on any non-200 status.
 */
package com.cmcm.onews.transport;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.onews.perf.PerformanceTimer;
import com.cmcm.onews.loader.NewsLoadParams;
import com.cmcm.onews.model.ITransformer;
import com.cmcm.onews.model.NewsDetailResult;
import com.cmcm.onews.model.ONewsScenario;
import com.cmcm.onews.model.ProfileResult;
import com.cmcm.onews.model.ResponseBody;
import com.cmcm.onews.sdk.NewsSdk;
import com.cmcm.onews.sdk.SdkListener;
import com.cmcm.onews.sdk.SdkLogger;
import com.cmcm.onews.util.ErrorTranslator;

public class ONewsHttpClient {

    /**
     * Volatile, so a thread that sees a non-null value in the unlocked check of getInstance also
     * sees the fully constructed client.
     */
    private static volatile ONewsHttpClient instance = null;
    /**
     * Used only by requestNewsList through executeGet; the other request methods ask the
     * initializer for its tracer on every call instead.
     */
    private IHttpTracer tracer = null;

    /**
     * The tracer is read from the initializer only once, here; if no initializer is registered
     * yet, the field stays null until setTracer is called.
     */
    private ONewsHttpClient() {
        SdkListener listener = NewsSdk.LEGACY_INSTANCE.getInitializer();
        if (listener != null) {
            this.setTracer(listener.getTracer());
        }
    }

    /**
     * Double-checked locking: the first check skips the lock once the instance exists, and the
     * second check inside the lock stops two racing threads from each building one.
     */
    public static ONewsHttpClient getInstance() {
        if (instance == null) {
            synchronized (ONewsHttpClient.class) {
                if (instance == null) {
                    instance = new ONewsHttpClient();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only when the status is 200 and nothing threw; the transformer gets the body
     * only in that case, after the tracer and listener callbacks have run.
     */
    public static boolean executeGet(ONewsScenario scenario, NewsRequest req, ITransformer transformer, IHttpTracer tracer) {
        if (tracer != null) {
            try {
                // An exception thrown by the tracer here is printed and ignored, so a faulty
                // tracer cannot stop the request.
                tracer.onRequest(req);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        final PerformanceTimer timer = new PerformanceTimer("request");
        timer.start();
        // Stays -1 when creating the request throws before any status is read, so the failure
        // report can tell "no status" from a real HTTP code.
        int retCode = -1;
        boolean isFailed = false;
        // Stays null when the failure is a non-200 status rather than an exception, so
        // ErrorTranslator.translate may receive null.
        Exception ex = null;
        String json = null;
        try {
            if (SdkLogger.enabled)
                SdkLogger.log("[httpGetRequest start]", Log.VERBOSE);
            HttpRequest request = HttpRequestFactory.create(req.getUrl());
            if (SdkLogger.enabled)
                SdkLogger.log("[httpGetRequest end]", Log.VERBOSE);
            retCode = request.getStatusCode();
            if (SdkLogger.enabled)
                SdkLogger.log("[httpGetRequest retCode==" + retCode, Log.VERBOSE);
            if (retCode == 200) {
                json = request.getResponseBody();
                if (SdkLogger.enabled)
                    SdkLogger.log("[httpGetRequest json ok", Log.VERBOSE);
            }else{
                isFailed = true;
            }
        } catch (Exception e) {
            if (SdkLogger.enabled)
                SdkLogger.log("[httpGetRequest end==>failed]" + e.getMessage(), Log.VERBOSE);
            isFailed = true;
            ex = e;
        }
        if (isFailed) {
            if (tracer != null) {
                tracer.onFailure(req, ex, retCode);
                if (SdkLogger.enabled)
                    SdkLogger.log("[httpGetRequest end==>failed call back]", Log.VERBOSE);
            }
            if (NewsSdk.LEGACY_INSTANCE.getInitializer() != null) {
                // A status of 0 is reported as -1, matching the no-status case; for example, a 404
                // is passed on as 404 with a null exception, while a thrown exception is passed on
                // as -1 with that exception.
                NewsSdk.LEGACY_INSTANCE.getInitializer().onFailure(
                        req.getName(),
                        (int) timer.getResult().getElapsed(),
                        retCode == 0 ? -1 : retCode,
                        ErrorTranslator.translate(ex),
                        NewsSdk.LEGACY_INSTANCE.getConfig().getCommonParams(NewsSdk.LEGACY_INSTANCE.getContext()));
            }
        } else {
            if (tracer != null) {
                try {
                    // The body is passed to the tracer before the transformer sees it; a tracer
                    // exception is printed and does not block the transform.
                    tracer.onSuccess(req, json);
                    if (SdkLogger.enabled)
                        SdkLogger.log("[httpGetRequest end==>ok call back]", Log.VERBOSE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (NewsSdk.LEGACY_INSTANCE.getInitializer() != null) {
                NewsSdk.LEGACY_INSTANCE.getInitializer().onSuccess(
                        req.getName(),
                        (int) timer.getResult().getElapsed(),
                        NewsSdk.LEGACY_INSTANCE.getConfig().getCommonParams(NewsSdk.LEGACY_INSTANCE.getContext()));
            }
            // Not wrapped in a try, so an exception from the transformer propagates out of
            // executeGet after success has already been reported.
            transformer.transform(json);
        }
        return !isFailed;
    }

    /**
     * Builds one request for several content ids; the user-action flag chooses the request type
     * and whether the raw body is also stored as the extra response.
     */
    public NewsDetailResult requestNewsLoad(final NewsLoadParams params, boolean refresh) {
        final ONewsScenario scenario = params.getScenario();
        // Content ids ["a", "b", "c"] become the single parameter "a,b,c".
        String ids = TextUtils.join(",", params.getContentIds());
        NewsRequest request;
        if (params.isUserAction()) {
            request = NewsRequest.createUserActionRequest();
            request.setPath(params.getPath());
        } else {
            request = NewsRequest.createDetailRequest();
        }
        request.setScenarioId(scenario.hexId());
        request.setTag(scenario.getTag());
        request.setIds(ids);

        NewsDetailResult callback = new NewsDetailResult();
        callback.setScenario(scenario);
        callback.setRefresh(refresh);
        PerformanceTimer timer = new PerformanceTimer("requestNewsDetail");
        timer.start();
        String json = null;
        boolean isError = false;
        Exception ex = null;
        int retCode = -1;
        try {
            HttpRequest httpRequest = HttpRequestFactory.create(request.getUrl());
            retCode = httpRequest.getStatusCode();
            if (retCode == 200) {
                json = httpRequest.getResponseBody();
            } else {
                isError = true;
            }
            // Runs on a non-200 status as well, storing a null response; it is skipped only when
            // creating the request or reading its status throws.
            callback.setUserAction(params.isUserAction());
            if (params.isUserAction()) {
                callback.setExtraResponse(json);
            }
            callback.setResponse(json);
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
            ex = e;
        }
        if (isError) {
            if (NewsSdk.LEGACY_INSTANCE.getInitializer() != null) {
                NewsSdk.LEGACY_INSTANCE.getInitializer().onFailure(
                        request.getName(),
                        (int) timer.getResult().getElapsed(),
                        retCode == 0 ? -1 : retCode,
                        ErrorTranslator.translate(ex),
                        NewsSdk.LEGACY_INSTANCE.getConfig().getCommonParams(NewsSdk.LEGACY_INSTANCE.getContext()));
                // The tracer is fetched from the initializer here, not from the instance field,
                // and is called only when an initializer exists.
                if (NewsSdk.LEGACY_INSTANCE.getInitializer().getTracer() != null)
                NewsSdk.LEGACY_INSTANCE.getInitializer().getTracer().onFailure(request, ex, retCode);
            }

        } else {
            if (SdkLogger.enabled) {
                // The URL is logged only on success, and only while SDK logging is enabled.
                SdkLogger.info("[Request] " + request.getUrl());
            }
            if (NewsSdk.LEGACY_INSTANCE.getInitializer() != null) {
                NewsSdk.LEGACY_INSTANCE.getInitializer().onSuccess(
                        request.getName(),
                        (int) timer.getResult().getElapsed(),
                        NewsSdk.LEGACY_INSTANCE.getConfig().getCommonParams(NewsSdk.LEGACY_INSTANCE.getContext()));
                if (NewsSdk.LEGACY_INSTANCE.getInitializer().getTracer() != null)
                NewsSdk.LEGACY_INSTANCE.getInitializer().getTracer().onSuccess(request, json);
            }
        }
        return callback;
    }

    public NewsDetailResult requestNewsList(final ONewsScenario scenario, NewsRequest request) {
        // Same as the three-argument overload with userAction false.
        return requestNewsList(scenario, request, false);
    }

    /**
     * The result object is also the transformer, so its response is filled only through transform
     * on success; the boolean returned by executeGet is dropped.
     */
    public NewsDetailResult requestNewsList(final ONewsScenario scenario, NewsRequest request, boolean userAction) {
        NewsDetailResult callback = new NewsDetailResult();
        callback.setUserAction(userAction);
        callback.setScenario(scenario);
        executeGet(scenario, request, callback, tracer);
        return callback;
    }

    public NewsDetailResult requestNewsDetail(String id, final ONewsScenario scenario) {
        // Same as the three-argument overload with refresh false.
        return requestNewsDetail(id, scenario, false);
    }

    /**
     * Follows requestNewsLoad for a single id, always as a detail request and without setting the
     * user-action flag or an extra response.
     */
    public NewsDetailResult requestNewsDetail(String id, final ONewsScenario scenario, boolean refresh) {
        NewsRequest request = NewsRequest.createDetailRequest();
        request.setScenarioId(scenario.hexId());
        request.setTag(scenario.getTag());
        request.setIds(id);

        NewsDetailResult callback = new NewsDetailResult();
        callback.setScenario(scenario);
        callback.setRefresh(refresh);
        PerformanceTimer timer = new PerformanceTimer("requestNewsDetail");
        timer.start();
        String json = null;
        boolean isError = false;
        Exception ex = null;
        int retCode = -1;
        try {
            HttpRequest httpRequest = HttpRequestFactory.create(request.getUrl());
            retCode = httpRequest.getStatusCode();
            if (retCode == 200) {
                json = httpRequest.getResponseBody();
            } else {
                isError = true;
            }
            // On a non-200 status this stores null; if the request throws, it is skipped and the
            // response is left unset.
            callback.setResponse(json);
        } catch (Exception e) {
            e.printStackTrace();
            isError = true;
            ex = e;
        }
        if (isError) {
            if (NewsSdk.LEGACY_INSTANCE.getInitializer() != null) {
                NewsSdk.LEGACY_INSTANCE.getInitializer().onFailure(
                        request.getName(),
                        (int) timer.getResult().getElapsed(),
                        retCode == 0 ? -1 : retCode,
                        ErrorTranslator.translate(ex),
                        NewsSdk.LEGACY_INSTANCE.getConfig().getCommonParams(NewsSdk.LEGACY_INSTANCE.getContext()));
                if (NewsSdk.LEGACY_INSTANCE.getInitializer().getTracer() != null)
                NewsSdk.LEGACY_INSTANCE.getInitializer().getTracer().onFailure(request, ex, retCode);
            }

        } else {
            if (SdkLogger.enabled) {
                SdkLogger.info("[Request] " + request.getUrl());
            }
            if (NewsSdk.LEGACY_INSTANCE.getInitializer() != null) {
                NewsSdk.LEGACY_INSTANCE.getInitializer().onSuccess(
                        request.getName(),
                        (int) timer.getResult().getElapsed(),
                        NewsSdk.LEGACY_INSTANCE.getConfig().getCommonParams(NewsSdk.LEGACY_INSTANCE.getContext()));
                if (NewsSdk.LEGACY_INSTANCE.getInitializer().getTracer() != null)
                NewsSdk.LEGACY_INSTANCE.getInitializer().getTracer().onSuccess(request, json);
            }
        }
        return callback;
    }

    /**
     * Replaces the tracer used by later requestNewsList calls; requestNewsLoad and
     * requestNewsDetail are unaffected.
     */
    public void setTracer(IHttpTracer tracer) {
        this.tracer = tracer;
    }

    public ProfileResult fetchUserProfile() {
        NewsRequest request = NewsRequest.createProfileRequest();
        ProfileResult result = new ProfileResult();
        try {
            HttpRequest httpRequest = HttpRequestFactory.create(request.getUrl());
            // Data is null for any non-200 status; when an exception is thrown, setData is never
            // called and the exception is only printed.
            result.setData(httpRequest.getStatusCode() == 200 ? httpRequest.getResponseBody() : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String fetchToken() {
        NewsRequest request = NewsRequest.createTokenRequest();
        ResponseBody result = new ResponseBody();
        try {
            HttpRequest httpRequest = HttpRequestFactory.create(request.getUrl());
            // A non-200 status stores a null body, and a thrown exception skips setBody entirely;
            // in both cases no listener or tracer is told.
            result.setBody(httpRequest.getStatusCode() == 200 ? httpRequest.getResponseBody() : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.getBody();
    }

    /**
     * onRequest is called only by executeGet, before the request is sent; onFailure and onSuccess
     * are called by every request method except fetchUserProfile and fetchToken.
     */
    public interface IHttpTracer {
        void onRequest(NewsRequest request);

        void onFailure(NewsRequest request, Exception e, int retCode);

        void onSuccess(NewsRequest request, String response);
    }

}
