/*
 * Per-tab history that MultiWebViewHistory uses below KitKat: a list of serialized page states
 * with the current index, a private-browsing flag, scale settings and an optional certificate.
 * fromBundle and toBundle map it to and from a Bundle with the keys history, index,
 * privateBrowsingEnabled, scale, textwrapScale and overview, plus a nested certificate Bundle.
 */
package com.drarivik.browser.webdata;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView的历史记录状态
 * 
 * fromBundle()和toBundle()可以互相转化，以方便写入磁盘
 * 
 * @see IWebViewHistory
 * @see ChromiumWebViewState
 * 
 */
public class WebViewHistoryList implements IWebViewHistory {

	/**
	 * 串行化版本号 更改单个属性的类型，将对版本号有影响
	 */
	private static final long serialVersionUID = -6140663535417898378L;

	/** 当前所在位置 */
	private int index = -1;

	/**
	 * Starts at -1 on a new object, but fromBundle sets 0 when the key is missing.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * 每个item为串行化之后的历史页面数据
	 */
	private List<byte[]> pageStates;

	public List<byte[]> getPageStates() {
		return pageStates;
	}

	public void setPageStates(List<byte[]> pageStates) {
		this.pageStates = pageStates;
	}

	/** 是否开启私密浏览 */
	private boolean privateBrowsing;

	public boolean isPrivateBrowsing() {
		return privateBrowsing;
	}

	public void setPrivateBrowsing(boolean privateBrowsing) {
		this.privateBrowsing = privateBrowsing;
	}

	private ViewScaleState viewState;

	public ViewScaleState getViewState() {
		return viewState;
	}

	public void setViewState(ViewScaleState viewState) {
		this.viewState = viewState;
	}

	/**
	 * 证书
	 */
	private SslCertificateInfo certificate;

	public SslCertificateInfo getCertificate() {
		return certificate;
	}

	public void setCertificate(SslCertificateInfo certificate) {
		this.certificate = certificate;
	}

	/**
	 * 从Bundle中构建WebViewHistoryList
	 * 
	 * @param bundle
	 * @return WebViewHistoryList or null
	 */
	public static WebViewHistoryList fromBundle(Bundle bundle) {

		if (bundle == null)
			return null;

		@SuppressWarnings("unchecked")
		ArrayList<byte[]> pageData = (ArrayList<byte[]>) bundle
				.getSerializable("history");

		// Without the history list there is nothing to restore, so the whole result is null even
		// if other keys are present.
		if (pageData == null)
			return null;

		WebViewHistoryList res = new WebViewHistoryList();
		res.setPageStates(pageData);
		res.setIndex(bundle.getInt("index", 0));
		res.setPrivateBrowsing(bundle.getBoolean("privateBrowsingEnabled",
				false));

		// 添加Cerftificate
		Bundle certificate = bundle.getBundle("certificate");

		// Certificate strings default to "", which also replaces a stored null; the certificate
		// bytes stay null when their key was omitted.
		if (certificate != null) {
			SslCertificateInfo info = new SslCertificateInfo();
			info.setIssuedTo(certificate.getString("issued-to", ""));
			info.setIssuedBy(certificate.getString("issued-by", ""));
			info.setValidNotBefore(certificate.getString("valid-not-before", ""));
			info.setValidNotAfter(certificate.getString("valid-not-after", ""));
			info.setX509Certificate(certificate.getByteArray("x509-certificate"));
			res.setCertificate(info);
		}

		// 添加scale
		ViewScaleState state = new ViewScaleState();
		// Defaults chain: scale falls back to 1.0 and textwrapScale to scale, so a Bundle holding
		// only scale 2.0 yields 2.0 for both; overview falls back to false.
		float scale = bundle.getFloat("scale", 1.0f);
		state.setScale(scale);
		state.setTextWrapScale(bundle.getFloat("textwrapScale", scale));
		state.setOverview(bundle.getBoolean("overview"));
		// A view state is always set, which toBundle relies on.
		res.setViewState(state);

		return res;
	}

	/**
	 * 将WebViewHistoryList转化为bundle以便写入磁盘
	 * 
	 * @param state
	 *            WebViewHistoryList
	 * @return Bundle
	 */
	public static Bundle toBundle(WebViewHistoryList state) {

		if (state == null)
			return null;
		List<byte[]> stateSerials = state.getPageStates();
		// A missing page list yields null, matching fromBundle's rule for an absent history key.
		if (stateSerials == null)
			return null;

		Bundle bundle = new Bundle();
		bundle.putInt("index", state.getIndex());
		bundle.putBoolean("privateBrowsingEnabled", state.isPrivateBrowsing());

		// The list must be an ArrayList for this cast to succeed; lists produced by fromBundle
		// are.
		bundle.putSerializable("history", (ArrayList<byte[]>) stateSerials);

		// getViewState() must be non-null here; objects built by fromBundle always have one.
		ViewScaleState scaleState = state.getViewState();
		bundle.putFloat("scale", scaleState.getScale());
		bundle.putFloat("textwrapScale", scaleState.getTextWrapScale());
		bundle.putBoolean("overview", scaleState.isOverview());

		Bundle certificate = certificateToBundle(state.getCertificate());
		if (certificate != null) {
			bundle.putBundle("certificate", certificate);
		}

		return bundle;
	}

	private static Bundle certificateToBundle(SslCertificateInfo certificate) {
		if (certificate == null)
			return null;

		Bundle bundle = new Bundle();
		bundle.putString("issued-to", certificate.getIssuedTo());
		bundle.putString("issued-by", certificate.getIssuedBy());
		bundle.putString("valid-not-before", certificate.getValidNotBefore());
		bundle.putString("valid-not-after", certificate.getValidNotAfter());

		// The key is left out when there are no bytes, so fromBundle reads the bytes back as null.
		if (certificate.getX509Certificate() != null) {
			bundle.putByteArray("x509-certificate",
					certificate.getX509Certificate());
		}

		return bundle;
	}

}
