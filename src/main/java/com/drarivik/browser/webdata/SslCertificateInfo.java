/*
 * Serializable holder for a certificate's subject, issuer and validity strings, together with its
 * X.509 encoding as raw bytes; WebViewHistoryList copies it to and from a nested Bundle.
 */
package com.drarivik.browser.webdata;

import java.io.Serializable;

/**
 * 用于装载证书信息
 * 
 * 
 */
public class SslCertificateInfo implements Serializable {

	/** 串行化版本号 更改单个属性的类型，将对版本号有影响 */
	private static final long serialVersionUID = -266560541361247203L;

	private String issuedTo;
	private String issuedBy;
	/**
	 * Validity bounds are kept as plain strings; nothing here parses or compares them.
	 */
	private String validNotBefore;
	private String validNotAfter;
	/**
	 * May be null; WebViewHistoryList then omits it from the Bundle and reads it back as null.
	 */
	private byte[] x509Certificate;

	public String getIssuedTo() {
		return issuedTo;
	}

	public void setIssuedTo(String issuedTo) {
		this.issuedTo = issuedTo;
	}

	public String getIssuedBy() {
		return issuedBy;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public String getValidNotBefore() {
		return validNotBefore;
	}

	public void setValidNotBefore(String validNotBefore) {
		this.validNotBefore = validNotBefore;
	}

	public String getValidNotAfter() {
		return validNotAfter;
	}

	public void setValidNotAfter(String validNotAfter) {
		this.validNotAfter = validNotAfter;
	}

	public byte[] getX509Certificate() {
		return x509Certificate;
	}

	public void setX509Certificate(byte[] x509Certificate) {
		this.x509Certificate = x509Certificate;
	}
}
