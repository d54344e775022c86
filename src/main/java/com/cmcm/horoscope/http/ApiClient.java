/*
 * Singleton that builds Retrofit service implementations. Calls with an empty base URL or the
 * shared one reuse RetrofitProvider's shared Retrofit. Any other URL gets a fresh Retrofit from
 * the provider's builder, with an OkHttpClient carrying the given interceptor when one is passed.
 * bodyToString renders a request body as UTF-8 text, which SigningInterceptor uses for signing.
 */
package com.cmcm.horoscope.http;

import android.text.TextUtils;

import com.cmcm.horoscope.commonutils.Preconditions;
import com.cmcm.horoscope.http.retrofit.RetrofitProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import okio.Buffer;

import retrofit2.Retrofit;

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
     * Copies the body into an in-memory okio Buffer; a null body or an IOException yields an empty
     * string.
     */
    final String bodyToString(final RequestBody body) {
        if (body == null) return "";
        String result = "";
        try {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            result = buffer.readUtf8();
        } catch (IOException e) {
        }
        return result;
    }

    /**
     * Create an implementation of the API endpoints defined by the {@code service} interface.
     */
    private <S> S createService(String baseUrl, Class<S> serviceClass, final Interceptor interceptor) {
        // URLs are compared as plain text, so one that differs from the shared URL only by a
        // trailing slash still gets its own Retrofit.
        String sharedBaseUrl = Preconditions.requireNonNull(RetrofitProvider.getInstance().getBaseUrl().toString());
        {
            if (!TextUtils.isEmpty(baseUrl) && !sharedBaseUrl.equals(baseUrl)) {
                Retrofit.Builder builder = RetrofitProvider.getInstance().newRetrofitBuilder();
                // HttpUrl.get throws IllegalArgumentException when the text is not a valid http or
                // https URL.
                builder.baseUrl(HttpUrl.get(baseUrl));
                if (interceptor != null) {
                    // Without an interceptor the builder keeps whatever client setting
                    // newRetrofitBuilder gave it.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(interceptor).build();
                    builder.client(okHttpClient);
                }
                return builder.build().create(serviceClass);
            } else {
                return RetrofitProvider.getInstance().create(serviceClass);
            }
        }
    }
}
