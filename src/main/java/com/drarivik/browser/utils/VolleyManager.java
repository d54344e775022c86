/*
 * Lazily creates one shared ThrottledRequestQueue that never caches responses and sends requests
 * over HttpURLConnection. The synchronized getter stops concurrent first calls from creating two
 * queues.
 */
package com.drarivik.browser.utils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

public class VolleyManager {

	private static ThrottledRequestQueue requestQueue = null;

	public static synchronized RequestQueue getRequestQueue()
	{
		if (requestQueue == null) {
			NoCache cache = new NoCache();
			BasicNetwork network = new BasicNetwork(new HurlStack());
			requestQueue = new ThrottledRequestQueue(cache, network);
		}
		return requestQueue;
	}
}
