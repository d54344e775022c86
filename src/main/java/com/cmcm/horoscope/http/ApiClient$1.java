package com.cmcm.horoscope.http;

import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.s;
import okhttp3.u;

class ApiClient$1 implements Interceptor {
      long timestamp;
      ApiClient client;

      @Override
      public u a(Chain chain) {
              s request = chain.a();
              // The signature covers the request body text and the stored timestamp field, not the
              // current time.
              RequestSigner instance = RequestSigner.of(client.bodyToString(request.d()), timestamp);

              s.a_2 requestBuilder = chain.a().f();
              // Every signer header is added before the request proceeds.
              for (Map.Entry<String, String> entry : instance.buildHeaders().entrySet()) {
                  requestBuilder.b(entry.getKey(), entry.getValue());
              }

              return chain.a(requestBuilder.a());
              }
      }
