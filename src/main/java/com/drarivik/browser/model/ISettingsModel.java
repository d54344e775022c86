/*
 * Settings item type that extends ISubject and reports whether it is enabled.
 */
package com.drarivik.browser.model;

import com.drarivik.browser.base.ISubject;

/**
 * 设置项数据接口
 */
public interface ISettingsModel extends ISubject {

    public boolean isEnabled();


}
