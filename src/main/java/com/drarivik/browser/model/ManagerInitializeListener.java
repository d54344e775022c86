package com.drarivik.browser.model;

/**
 * 各Manager初始化完成回调接口
 *
 */
public interface ManagerInitializeListener {
}
