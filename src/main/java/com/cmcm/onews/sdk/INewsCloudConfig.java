/*
 * Supplies the cloud-control key name and the cloud-control version number.
 */
package com.cmcm.onews.sdk;

public interface INewsCloudConfig {
	/**
	 * 获取云控key名称
	 */
	public String getCloudKey();
	/**
	 * 获取云控version
	 */
	public int getCloudVersion();
}
