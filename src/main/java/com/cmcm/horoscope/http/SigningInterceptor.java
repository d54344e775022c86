/*
 * OkHttp interceptor that signs each request: it passes the body text and the stored timestamp to
 * RequestSigner, then adds the resulting headers before the request proceeds. client and timestamp
 * must be set before the first request, because client reads the body and every request is signed
 * with the same timestamp.
 */
package com.cmcm.horoscope.http;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

class SigningInterceptor implements Interceptor {
      long timestamp;
      ApiClient client;

      @Override
      public Response intercept(Chain chain) throws IOException {
              Request request = chain.request();
              RequestSigner signer = RequestSigner.of(client.bodyToString(request.body()), timestamp);

              Request.Builder requestBuilder = chain.request().newBuilder();
              for (Map.Entry<String, String> entry : signer.buildHeaders().entrySet()) {
                  // addHeader appends, so an existing header of the same name stays alongside the
                  // new one.
                  requestBuilder.addHeader(entry.getKey(), entry.getValue());
              }

              return chain.proceed(requestBuilder.build());
              }
      }
