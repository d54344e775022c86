package com.drarivik.browser.model;

/**
 * 管理类接口<br/>
 *
 */
public interface IManager {
}
