/*
 * Serializable record of one history entry: its position, several forms of its URL, title,
 * referrer, scroll position and a set of flags, plus an optional IWebViewHistory with extra saved
 * state. It holds data only, and each setter changes only its own field.
 */
package com.drarivik.browser.webdata;

import java.io.Serializable;

/**
 * 历史记录数据结构
 * 
 * 
 */
public class WebHistoryItem2 implements Serializable {
	/**
	 * 串行化版本号
	 */
	private static final long serialVersionUID = 4584364797401511349L;

	/** 在历史记录中的位置 */
	private int position;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	/** URL */
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** 标题 */
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** 是否为当前活动item */
	private boolean active;

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** 原始的URL */
	private String originalUrl;

	public String getOriginalUrl() {
		return originalUrl;
	}

	public void setOriginalUrl(String originalUrl) {
		this.originalUrl = originalUrl;
	}

	/** 被格式化后的URL */
	private String formattedUrl;

	public String getFormattedUrl() {
		return formattedUrl;
	}

	public void setFormattedUrl(String formattedUrl) {
		this.formattedUrl = formattedUrl;
	}

	private int scrollPosition;

	public int getScrollPosition() {
		return scrollPosition;
	}

	public void setScrollPosition(int scrollPosition) {
		this.scrollPosition = scrollPosition;
	}

	/** 是否被保存了 */
	private boolean saved;

	public boolean isSaved() {
		return saved;
	}

	public void setSaved(boolean saved) {
		this.saved = saved;
	}

	private boolean pinned;

	public boolean isPinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	/** 是否隐藏 */
	private boolean hidden;

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/** 保存的某些额外状态 */
	private IWebViewHistory state;

	/**
	 * IWebViewHistory extends Serializable, so this nested state is written along with the item
	 * when the item is serialized.
	 */
	public IWebViewHistory getState() {
		return state;
	}

	public void setState(IWebViewHistory state) {
		this.state = state;
	}

	/**
	 * 还原
	 */
	private boolean needsRestore;

	public boolean needsRestore() {
		return needsRestore;
	}

	public void setNeedsRestore(boolean needsRestore) {
		this.needsRestore = needsRestore;
	}

	/**
	 * Starts as true, while every other flag here starts as false.
	 */
	private boolean enabled = true;

	/** 是否允许 */
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Referrer
	 **/
	private String referrer;

	public String getReferrer() {
		return referrer;
	}

	public void setReferrer(String referrer) {
		this.referrer = referrer;
	}

	/**
	 * dirty and restored are independent flags; setting one never changes the other.
	 */
	private boolean dirty = false;

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * 恢复过
	 */
	private boolean restored = false;

	public void setRestored(boolean restored) {
		this.restored = restored;
	}

	/** 是不是恢复过 */
	public boolean isRestored() {
		return restored;
	}

	/**
	 * 上次刷新位置
	 */
	private int lastScrollHint = -1;

	/**
	 * 设置上次滚动刷新的位置
	 * 
	 */
	public void setLastScrollHint(int height) {
		// The field starts at -1 before any call here, so a stored height of 0 stays distinct from
		// no value.
		this.lastScrollHint = height;
	}

	/**
	 * 上次滚动刷新的位置
	 * 
	 * @return
	 */
	public int getLastScrollHint() {
		return lastScrollHint;
	}
}
