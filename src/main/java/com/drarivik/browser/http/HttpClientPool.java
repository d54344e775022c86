/*
 * Lazily builds and caches two Apache HttpClient instances inside one process-wide singleton.
 * getInstance creates the pool on first use, and getClient(index) fills slot 0 or 1 on demand from
 * createClient. Each client gets 20-second socket and connect timeouts, HTTP/1.1, up to 100 total
 * connections, and http and https schemes on ports 80 and 443 over a thread-safe connection
 * manager. Both accessors are synchronized, so concurrent callers asking for the same index share
 * one client.
 */
package com.drarivik.browser.http;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * A simple HTTP client pool 
 */
public class HttpClientPool {
	private List<HttpClient> clients;

	private static HttpClientPool instance = null;

	public static synchronized HttpClientPool getInstance() {
		if (instance == null) {
			instance = new HttpClientPool();
		}
		return instance;
	}

	private HttpClientPool() {
		// Exactly two null slots exist, so any index other than 0 or 1 makes clients.get throw
		// IndexOutOfBoundsException.
		clients = new ArrayList<HttpClient>(Collections.nCopies(2, (HttpClient) null));
	}

	public synchronized HttpClient getClient(int index) {
		HttpClient client = clients.get(index);
		// If createClient failed and returned null, the slot stays null and the next call for that
		// index tries again.
		if (client == null) {
			client = createClient();
			clients.set(index, client);
		}
		return client;
	}

	@SuppressLint("UseValueOf")
	private HttpClient createClient() {
		HttpClient client = null;
		// Any exception or error during setup leaves client null, so getClient can hand a null
		// client to its caller.
		try {
			HttpParams params = new BasicHttpParams();
			params.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(20000));
			params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, new Integer(20000));
			ConnManagerParams.setMaxTotalConnections(params, 100);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			SchemeRegistry schemeRegistry = new SchemeRegistry();
			schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager connectionManager = new ThreadSafeClientConnManager(params, schemeRegistry);

			client = new DefaultHttpClient(connectionManager, params);
		} catch (Exception e) {
			e.printStackTrace();
			client = null;
		} catch (Throwable e) {
		}
		return client;
	}
}
