/*
 * Asks the update server whether a newer version of one handler's data type exists. run lets the
 * handler prepare, then posts a gzip-enabled multipart form, and the HTTP client reports back
 * through onStart, onResponse and onError. A 200 response is decompressed when marked gzip, read
 * as UTF-8, parsed into an UpdateResponse tagged with the handler's type and passed to the
 * observer. A non-200 status, a transport error or an exception while building the request or
 * reading the body reports onResult(false, null).
 */
package com.drarivik.browser.data_manage.manager.update;

import android.annotation.SuppressLint;

import com.cmcm.agent.DeviceInfo;
import com.drarivik.browser.BrowserEngine;
import com.drarivik.browser.env.EnvInfo;
import com.drarivik.browser.http.ClientMultipartFormPost;
import com.drarivik.browser.http.HttpClientPool;
import com.drarivik.browser.http.MultipartBuilder;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.browser.utils.Md5Utils;
import com.drarivik.logging.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class UpdateInqure implements ClientMultipartFormPost.IObserver, Runnable {

	/**
	 * Parsed reply. status and flag stay 0, i.e. CODE_NONE and FLAG_OFF, when the server omits
	 * them, and version and data stay null.
	 */
	public static class UpdateResponse {
		public static int CODE_NONE = 0; // 无更新可用
		public static int CODE_UPDATE = 1; // 有新版本可用
		public static int CODE_FORCE = 2; // 强制更新
		public static int FLAG_ON = 1; // 有新文件或信息
		public static int FLAG_OFF = 0; // 无新文件或信息
		
		int status;
		String version;
		int flag;
		String data;
		
		int type;
	}

	public interface IObserver {
		void onResult(boolean result, UpdateResponse response);
	}

	private IObserver observer;
	private IUpdateHandler handler;
	private long lastTime;

	/**
	 * Shared by every instance and sent as the request's flag field, so setting it affects all
	 * later inquiries.
	 */
	public static int flag = 0;//整个升级大标志
	public UpdateInqure(IUpdateHandler handler,
			IObserver observer) {
		this.observer = observer;
		this.handler = handler;
	}

	@Override
	public void run() {
		handler.prepare();
		sendRequest();
	}

	@SuppressLint("UseValueOf")
	private void sendRequest() {
		try {
			ClientMultipartFormPost conn = new ClientMultipartFormPost(
					HttpClientPool.getInstance().getClient(1), this);
			conn.setGzipEnabled(true);
			MultipartBuilder mb = new MultipartBuilder();

			String protocver = "2";
			mb.addField("protocver", protocver);

			// sig is derived from this same ran value, so the nonce must be drawn before signing.
			int ran = randomNonce();
			mb.addField("ran", String.valueOf(ran));

			String sig = sign(ran);
			mb.addField("sig", sig);
			
			mb.addField("flag", String.valueOf(flag));
			
			String data = buildRequestBody();
			mb.addField("data", data);
			conn.post(buildUrl(), mb, false, false, null);
		} catch (Exception e) {
			e.printStackTrace();
			BrowserLog.error("UpdateInqure", e.toString());
			observer.onResult(false, null);
		} catch(Error e) {
			DebugLog.log("UpdateInqure", e.toString());
			observer.onResult(false, null);
		} 
	}

	private void parseResponse(String content) {
		boolean result = false;
		UpdateResponse response = null;
		try {
			// The top-level value is cast to JSONObject, so a non-object reply throws and is
			// reported as a failure.
			JSONObject jb = (JSONObject) new JSONTokener(content).nextValue();
			if (jb == null) {
				result = false;
			} else {
				response = new UpdateResponse();
				
				if (!jb.isNull("status")) {
					response.status = jb.getInt("status");
				}
				if (!jb.isNull("ver")) {
					response.version = jb.getString("ver");
				}
				if (!jb.isNull("flag")) {
					response.flag = jb.getInt("flag");
				}
				if (!jb.isNull("data")) {
					response.data = decodeData(jb.getString("data"));
				}
				
				response.type = handler.getType();
				
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			BrowserLog.error("UpdateInqure", e.toString());
			result = false;
		}

		observer.onResult(result, response);
	}
	
	private void parseGzipEntity(HttpEntity entity) {
		try {
			String content = readStream(
					new GZIPInputStream(entity.getContent()), "UTF-8");
			parseResponse(content);
		} catch (Exception e) {
			observer.onResult(false, null);
			e.printStackTrace();
			BrowserLog.error("UpdateInqure", e.toString());
		}
	}

	private void parsePlainEntity(HttpEntity entity) {
		try {
			String content = readStream(entity.getContent(), "UTF-8");
			parseResponse(content);
		} catch (Exception e) {
			observer.onResult(false, null);
			e.printStackTrace();
			BrowserLog.error("UpdateInqure", e.toString());
		}
	}
	
	/**
	 * Example body: module is the type name, e.g. search_engine for type 1, and ver is "0" for a
	 * handler whose version was never set. A JSONException stops filling the object, and the keys
	 * already added are still sent.
	 */
	private String buildRequestBody() {
		JSONObject jb = new JSONObject();
		try {
			jb.put("module", IUpdateHandler.TYPE_NAMES[handler.getType()]);
			jb.put("ver", handler.getVersion());
			jb.put("apkver", EnvInfo.getVersionName());
			jb.put("local", EnvInfo.getLocale());
			jb.put("channel", DeviceInfo.getPid(BrowserEngine.getAppContext()));
			
		} catch (JSONException e) {
			e.printStackTrace();
			BrowserLog.error("UpdateInqure", e.toString());
		}

		return jb.toString();
	}
	
	/**
	 * Reads 1024-byte chunks until end of stream and decodes the whole buffer at once, so
	 * multi-byte characters split across chunks stay intact. Returns null if reading fails.
	 */
	private String readStream(InputStream is, String charset) {

		String result = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int r = 0;
		try {
			do {
				r = is.read(data, 0, data.length);
				if (r != -1) {
					bos.write(data, 0, r);
				}
			} while (r != -1);
			result = new String(bos.toByteArray(), charset);
		} catch (IOException e) {
			e.printStackTrace();
			BrowserLog.error("UpdateInqure", e.toString());
		} finally {
			try {
				is.close();
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
				BrowserLog.error("UpdateInqure", e.toString());
			}
		}
		return result;
	}

	private String decodeData(String data) {
		return data;
	}

	private String buildUrl() {
		String url = "https://update.example/get";
		url = String.format(url, handler.getType());
		return url;
	}
	
	/**
	 * Yields 0 to 999998 inclusive, since the bound given to nextInt is exclusive.
	 */
	private int randomNonce() {
		return new Random().nextInt(999999);
	}
	
	/**
	 * MD5 of the nonce's decimal digits followed by a constant suffix; nonce 42 is hashed as "42"
	 * plus that suffix.
	 */
	private String sign(int nonce) {
		return Md5Utils.md5(String.format("%d%s",
				nonce, "YOUR_SIGN_SALT"));
	}

	@Override
	public void onStart(Object arg) {
		lastTime = System.currentTimeMillis();
	}

	@Override
	public void onResponse(Object arg, HttpResponse response) {

		HttpEntity entity = response.getEntity();
		int status = response.getStatusLine().getStatusCode();
		// Any status other than 200, including redirects, ends the inquiry as a failure without
		// reading the body.
		if (status != HttpStatus.SC_OK) {
			BrowserLog.error("UpdateInqure", "status=%d", status);
			observer.onResult(false, null);
			return;
		}

		Header head = response.getFirstHeader("Content-Encoding");
		// The header value is compared exactly, so only the lowercase value gzip selects
		// decompression.
		if (head != null && head.getValue().equals("gzip")) {
			parseGzipEntity(entity);
		} else {
			parsePlainEntity(entity);
		}

	}

	@Override
	public void onError(Object arg, Exception e) {
		BrowserLog.error("UpdateInqure", e.toString());
		observer.onResult(false, null);
	}

}
