package com.drarivik.browser.http;

import java.util.concurrent.TimeUnit;

import okhttp3.p;
import okhttp3.s;
import okhttp3.u;

/**
 * Fetches a URL and returns the response body when the status is 200.
 */
public class HttpFetcher {
	/**
	 * Returns null on any exception or when the check below fails; the response is closed in every
	 * case.
	 */
	public static String fetch(String url) {
		String result = null;
		u response = null;
		try {
			p client = new p().y()
					.b(false)
					.a(false)
					.a(10, TimeUnit.SECONDS)
					.b(20, TimeUnit.SECONDS)
					.a();
			
			s.a_2 reqBuilder = new s.a_2();
			reqBuilder.a(url);
			s request = reqBuilder.a();
			
			response = client.a(request).a();
			if (response.c() == 200) {
				result = response.h().f();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (response != null) {
				response.close();
			}
		}
		return result;
	}
}
