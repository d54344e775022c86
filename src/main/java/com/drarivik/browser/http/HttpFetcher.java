/*
 * Performs one blocking GET with a newly built OkHttp client and returns the body text only for
 * status 200, otherwise null.
 */
package com.drarivik.browser.http;

import java.net.HttpURLConnection;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a URL and returns the response body when the status is 200.
 */
public class HttpFetcher {
	public static String fetch(String url) {
		String result = null;
		Response response = null;
		try {
			// Redirects are not followed, so a 3xx answer yields null instead of the target's
			// body; connecting times out after 10 seconds and reading after 20.
			OkHttpClient client = new OkHttpClient().newBuilder()
					.followRedirects(false)
					.followSslRedirects(false)
					.connectTimeout(10, TimeUnit.SECONDS)
					.readTimeout(20, TimeUnit.SECONDS)
					.build();
			
			Request.Builder reqBuilder = new Request.Builder();
			reqBuilder.url(url);
			Request request = reqBuilder.build();
			
			response = client.newCall(request).execute();
			if (response.code() == HttpURLConnection.HTTP_OK) {
				result = response.body().string();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing in finally releases the response whether the body was read, skipped or an
			// exception was thrown; exceptions are only printed and lead to null.
			if (response != null) {
				response.close();
			}
		}
		return result;
	}
}
