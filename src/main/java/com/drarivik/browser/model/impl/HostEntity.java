/*
 * Room entity for one row of the Host table, keyed by host, with helpers that choose a display
 * title and its index letter. Equality and hashing use only host, title and iconLoaded, so entries
 * differing only in count, lastVisit or iconUrl compare equal and hash alike.
 */
package com.drarivik.browser.model.impl;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;

import org.jetbrains.annotations.NotNull;

@Entity(tableName = "Host")
public class HostEntity {
	@PrimaryKey
	@NotNull
	public String host;
	public String iconUrl;
	public String title;
	public int count;
	public long lastVisit;
	/**
	 * Stored in the column iconLoad, the name the SQL in HostDaoImpl uses; false unless the
	 * constructor sets it.
	 */
	@ColumnInfo(name = "iconLoad")
	public boolean iconLoaded = false;

	public HostEntity(@NotNull String host, String title, String iconUrl, int count, long lastVisit, boolean iconLoad) {
		this.host = host;
		this.title = title;
		this.count = count;
		this.lastVisit = lastVisit;
		this.iconLoaded = iconLoad;
		this.iconUrl = iconUrl;
	}

	public String getDisplayTitle() {
		// Null, empty or whitespace-only titles fall back to host; a title of " " with host
		// "example.com" displays "example.com".
		return (title == null || title.trim().isEmpty() ? host : title);
	}

	public String getIndexLetter() {
		// Upper-cases the display title and keeps its first character, so "example.com" gives "E";
		// an empty display title gives "W".
		return getDisplayTitle().isEmpty() ? "W" : getDisplayTitle().toUpperCase().substring(0, 1);
	}

	@Override
	public String toString() {
		return "HostEntity{" + "host='" + host + '\'' + ", title='" + title + '\'' + ", count=" + count + ", lastVisit=" + lastVisit + ", iconLoaded=" + iconLoaded + '}';
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o instanceof HostEntity) {
			HostEntity other = (HostEntity) o;
			// host is dereferenced without a null check, so an entity whose host is null throws
			// NullPointerException here and in hashCode.
			if (iconLoaded == other.iconLoaded && host.equals(other.host)) {
				if (title != null) {
					return title.equals(other.title);
				} else {
					return other.title == null;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		int result = host.hashCode();
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + (iconLoaded ? 1 : 0);
		return result;
	}
}
