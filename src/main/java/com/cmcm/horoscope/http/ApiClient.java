package com.cmcm.horoscope.http;

import android.text.TextUtils;

import com.cmcm.horoscope.commonutils.Preconditions;
import com.cmcm.horoscope.http.retrofit.RetrofitProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.m;
import okhttp3.p;
import okhttp3.t;

import okio.c;

import retrofit2.j;

public final class ApiClient {
    private ApiClient() {

    }

    private static class ApiClientHolder {
        final static ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return ApiClientHolder.INSTANCE;
    }

    /**
     * Create an implementation of the API endpoints defined by the {@code service} interface.
     */
    public <S> S createService(String baseUrl, Class<S> serviceClass) {
        return createService(baseUrl, serviceClass, null);
    }

    /**
     * Yields an empty string for a null body or when an IOException is thrown.
     */
    final String bodyToString(final t body) {
        if (body == null) return "";
        String result = "";
        try {
            c buffer = new c();
            body.a(buffer);
            result = buffer.q();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Create an implementation of the API endpoints defined by the {@code service} interface.
     */
    private <S> S createService(String baseUrl, Class<S> serviceClass, final Interceptor interceptor) {
        String requireNonNull = Preconditions.requireNonNull(RetrofitProvider.getInstance().getBaseUrl().toString());
        {
            // A different non-empty base URL gets a newly built Retrofit; an empty or matching URL
            // reuses the shared provider, and the interceptor is then not applied.
            if (!TextUtils.isEmpty(baseUrl) && !requireNonNull.equals(baseUrl)) {
                j.a_2 builder = RetrofitProvider.getInstance().newRetrofitBuilder();
                builder.a(m.e(baseUrl));
                // A dedicated client is attached only when an interceptor is given.
                if (interceptor != null) {
                    p okHttpClient = new p.a_2().a(interceptor).a();
                    builder.a(okHttpClient);
                }
                return builder.a().a(serviceClass);
            } else {
                return RetrofitProvider.getInstance().create(serviceClass);
            }
        }
    }
}
