package com.drarivik.browser.data_manage.provider.quick_access;

import android.graphics.Bitmap;

class QuickAccessItem {

	/** 数据库id */
	public int dbId = -1;

	/** 来源类型 */
	public EntryType type;

	/** background column of the old table */
	public int bgColor = 0;

	/** url */
	public String url;

	/** 标题 */
	public String title;

	/** 图标 */
	public Bitmap icon;

	/** invalid column of the old table; 1 marks an empty slot */
	public int invalid = 0;

	/** grid position */
	public int position;

	public int textColor = 0;

	/** 是否隐藏 */
	public boolean isHidden = false;

	/** 是否可删除 */
	public boolean deletable;

	/** edited column of the old table */
	public int edited;

	/**
	 * Only id, url and title are set here; type becomes Default, counters start at 0 and the item
	 * is not hidden.
	 */
	public QuickAccessItem(int dbId, String url, String title) {
		this.dbId = dbId;
		this.url = url;
		this.title = title;
		this.type = EntryType.Default;
	}

	/**
	 * deletable arrives as an int; only the value 1 means deletable, and any other value leaves it
	 * not deletable.
	 */
	public QuickAccessItem(Bitmap icon, String url, String title,
			int bgColor, int invalid, int position, int textColor,
			int deletable,int edited) {
		this.icon = icon;
		this.url = url;
		this.title = title;
		this.bgColor = bgColor;
		this.type = EntryType.Default;
		this.invalid = invalid;
		this.position = position;
		this.textColor = textColor;
		this.deletable = deletable == 1;
		this.edited = edited;
	}

	@Override
	public String toString() {
		return title + ":" + url;
	}

	/**
	 * The new item shares the same Bitmap instance. Only id, url, title, icon, type, invalid,
	 * position, textColor and isHidden are copied.
	 */
	public QuickAccessItem copy() {
		QuickAccessItem item = new QuickAccessItem(dbId, url, title);
		item.icon = icon;
		item.type = type;
		item.invalid = invalid;
		item.position = position;
		item.textColor = textColor;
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
