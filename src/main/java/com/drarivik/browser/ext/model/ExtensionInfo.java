/*
 * Holds one extension's metadata parsed from a JSON object and exposes it through the
 * ICMBExtension getters and setters. fromJson builds an instance, requiring an integer "id" and
 * reading every other field with optString. setMccBlacklist turns a bracketed string separated by
 * commas or spaces into list entries. status starts at 1 and changes only through setStatus.
 */
package com.drarivik.browser.ext.model;

import com.drarivik.browser.ext.ICMBExtension;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtensionInfo implements ICMBExtension {
	public int id;
	public String version;
	public String minCmbVersion;
	public String packageName;
	public String thumbUrl;
	public String name;
	public String desc;
	public String menuThumbUrl;
	/**
	 * Entries are appended and never replaced, so each setMccBlacklist call adds to what earlier
	 * calls added.
	 */
	public ArrayList<String> mccBlacklist = new ArrayList<String>();
	public String minSdk;

	public int status = 1;

	private void splitInto(String dirty, ArrayList<String> list) {
		// Strips every square bracket, then splits on runs of whitespace and commas, so "[460,
		// 461]" yields "460" and "461". A leading separator, as in " 460", yields an empty first
		// element, and an empty input yields one empty string.
		String clean = dirty.replace("[", "").replace("]", "");
		String[] split = clean.split("[\\s,]+");
		list.addAll(Arrays.asList(split));
	}

	public static ExtensionInfo fromJson(String json) {
		ExtensionInfo info = null;
		try {
			JSONObject jo = new JSONObject(json);

			info = new ExtensionInfo();
			// getInt throws JSONException when "id" is missing or cannot be read as an int, which
			// makes fromJson return null. Missing optional fields become empty strings through
			// optString.
			info.id = jo.getInt("id");
			info.version = jo.optString("ver");
			info.minCmbVersion = jo.optString("min_cmb_ver");
			info.packageName = jo.optString("pkg_name");
			info.thumbUrl = jo.optString("thumb_url");
			info.name = jo.optString("name");
			info.desc = jo.optString("desc");
			info.menuThumbUrl = jo.optString("menu_thumb_url");
			info.setMccBlacklist(jo.optString("mcc_blacklist"));
			info.minSdk = jo.optString("min_sdk");

		} catch (JSONException e) {
			e.printStackTrace();
			info = null;
		}

		return info;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public void setId(int id) {
		this.id = id;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
	@Override
	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	public void setVersion(String ver) {
		this.version = ver;
	}

	@Override
	public String getVersion() {
		return version;
	}

	@Override
	public void setMinCmbVersion(String version) {
		this.minCmbVersion = version;
	}

	@Override
	public String getMinCmbVersion() {
		return minCmbVersion;
	}

	@Override
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public String getPackageName() {
		return packageName;
	}

	@Override
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	@Override
	public String getThumbUrl() {
		return thumbUrl;
	}

	@Override
	public void setDesc(String desc) {
		this.desc = desc;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public void setMenuThumbUrl(String url) {
		this.menuThumbUrl = url;
	}

	@Override
	public String getMenuThumbUrl() {
		return menuThumbUrl;
	}

	@Override
	public void setMccBlacklist(String blacklist) {
		splitInto(blacklist, mccBlacklist);
	}

	@Override
	public String getMinSdk() {
		return minSdk;
	}

	@Override
	public void setMinSdk(String minSdk) {
		this.minSdk = minSdk;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public ArrayList<String> getMccBlacklist() {
		return mccBlacklist;
	}

	@Override
	public String toString() {
		// Omits menuThumbUrl, mccBlacklist, minSdk and status.
		StringBuilder sb = new StringBuilder();
		sb.append("id = ").append(id).append(", ver = ").append(version)
				.append(", min = ").append(minCmbVersion).append(", pkg = ")
				.append(packageName).append(", name = ").append(name)
				.append(", thumb = ").append(thumbUrl).append(", desc = ")
				.append(desc);
		return sb.toString();
	}
}
