package com.drarivik.browser.data_manage.provider.quick_access;

import android.graphics.Bitmap;

class QuickAccessItem {

	/** 数据库id */
	public int dbId = -1;

	/** 来源类型 */
	public EntryType type;

	/** 在当前集合中的index,从0开始 */
	public int sortIndex = 0;

	/** 标题 */
	public String title;

	/** url */
	public String url;

	/** 图标 */
	public Bitmap icon;

	/** 被点击次数 */
	public int visitCount = 0;

	/** 优先级 */
	public int priority;

	public int hitCount = 0;

	/** 是否隐藏 */
	public boolean isHidden = false;

	/** 是否固定 */
	public boolean isPinned;

	/** 时间戳 */
	public int timestamp;

	/**
	 * Only id, title and url are set here; type becomes Default, counters start at 0 and the item
	 * is not hidden.
	 */
	public QuickAccessItem(int dbId, String title, String url) {
		this.dbId = dbId;
		this.title = title;
		this.url = url;
		this.type = EntryType.Default;
	}

	/**
	 * isPinned arrives as an int; only the value 1 means pinned, and any other value leaves it
	 * unpinned.
	 */
	public QuickAccessItem(Bitmap icon, String title, String url,
			int sortIndex, int visitCount, int priority, int hitCount,
			int isPinned,int timeStamp) {
		this.icon = icon;
		this.title = title;
		this.url = url;
		this.sortIndex = sortIndex;
		this.type = EntryType.Default;
		this.visitCount = visitCount;
		this.priority = priority;
		this.hitCount = hitCount;
		this.isPinned = isPinned == 1; // 1表示固定
		timestamp = timeStamp;
	}

	@Override
	public String toString() {
		return url + ":" + title;
	}

	/**
	 * The new item shares the same Bitmap instance. Only id, title, url, icon, type, visitCount,
	 * priority, hitCount and isHidden are copied.
	 */
	public QuickAccessItem copy() {
		QuickAccessItem item = new QuickAccessItem(dbId, title, url);
		item.icon = icon;
		item.type = type;
		item.visitCount = visitCount;
		item.priority = priority;
		item.hitCount = hitCount;
		item.isHidden = isHidden;

		return item;
	}

	@Override
	public Object clone() {
		return copy();
	}

	public enum EntryType {

		Default,

		User,

		/** 历史记录 */
		History,

		Fixed,

		/** 用于填补空余 */
		Empty;
	}

}
