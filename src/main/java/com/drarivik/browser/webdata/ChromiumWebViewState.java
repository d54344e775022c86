/*
 * Wraps a WebView's saved state as an opaque byte array and converts it to and from a Bundle under
 * the single key WEBVIEW_CHROMIUM_STATE, so both directions depend on that key.
 */
package com.drarivik.browser.webdata;

import android.os.Bundle;

/**
 * 用于保存Chromium WebView的历史记录状态
 * 
 * @see IWebViewHistory
 * @see WebViewHistoryList
 */
public class ChromiumWebViewState implements IWebViewHistory {

	/**
	 * 串行化版本号 更改单个属性的类型，将对版本号有影响
	 */
	private static final long serialVersionUID = 4099877817336591716L;

	/**
	 * WebView保存的状态数据
	 */
	private byte[] chromiumState;

	public byte[] getChromiumState() {
		return chromiumState;
	}

	public void setChromiumState(byte[] chromiumState) {
		this.chromiumState = chromiumState;
	}

	/**
	 * 将ChromiumWebViewState转化为bundle，以便存入磁盘
	 * 
	 * @param state
	 *            ChromiumWebViewState
	 * @return bundle or null
	 */
	public static Bundle toBundle(ChromiumWebViewState state) {

		// A missing state, or one with no byte array, yields null rather than an empty Bundle.
		if (state == null || state.getChromiumState() == null)
			return null;
		Bundle bundle = new Bundle();
		bundle.putByteArray("WEBVIEW_CHROMIUM_STATE",
				state.getChromiumState());
		return bundle;
	}

	/**
	 * 从Bundle中构建ChromiumWebViewState
	 * 
	 * @param bundle
	 *            Bundle
	 * @return ChromiumWebViewState or null
	 */
	public static IWebViewHistory fromBundle(Bundle bundle) {

		if (bundle == null)
			return null;

		byte[] data = bundle
				.getByteArray("WEBVIEW_CHROMIUM_STATE");
		// A Bundle without the key also yields null, so callers must handle a null history.
		if (data == null)
			return null;

		ChromiumWebViewState state = new ChromiumWebViewState();
		state.setChromiumState(data);

		return state;
	}

}
