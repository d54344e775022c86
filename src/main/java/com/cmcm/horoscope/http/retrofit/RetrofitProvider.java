package com.cmcm.horoscope.http.retrofit;

import com.drarivik.browser.CloudConfigReader;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * The shared Retrofit of the horoscope service. Its address comes from the cloud config
 * ("horoscope" / "api_base_url"); without one it points at this machine.
 */
public final class RetrofitProvider {
    private static final String DEFAULT_BASE_URL = "http://localhost/";

    private static volatile RetrofitProvider instance;

    private final OkHttpClient client;
    private final Retrofit retrofit;

    private RetrofitProvider() {
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        String configured = CloudConfigReader.getString(3, "horoscope", "api_base_url", DEFAULT_BASE_URL);
        HttpUrl base = HttpUrl.parse(configured);
        retrofit = newRetrofitBuilder().baseUrl(base != null ? base : HttpUrl.get(DEFAULT_BASE_URL)).build();
    }

    public static RetrofitProvider getInstance() {
        if (instance == null) {
            synchronized (RetrofitProvider.class) {
                if (instance == null) {
                    instance = new RetrofitProvider();
                }
            }
        }
        return instance;
    }

    public HttpUrl getBaseUrl() {
        return retrofit.baseUrl();
    }

    /** A builder that shares the client; the caller sets the base URL. */
    public Retrofit.Builder newRetrofitBuilder() {
        return new Retrofit.Builder().client(client);
    }

    public <S> S create(Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
