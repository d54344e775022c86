/*
 * Holds the data shapes shared by the recommended-site code: a list of URLs that the parser and
 * the table both drop, plus the item and payload classes that JSON parsing fills and the database
 * stores.
 */
package com.drarivik.browser.data_manage.provider.recommend;

import java.util.ArrayList;
import java.util.List;

public class RecommandUtil {

	/**
	 * Checked in parseJson, insertItems and queryItems, so a listed URL is dropped whether it
	 * comes from JSON or from stored rows.
	 */
	public static final ArrayList<String> BLOCKED_URLS = new ArrayList<String>() {
		{
			add("http://h5game.example/?f=gg");
		}
	};

	public static final ArrayList<String> EMPTY_URLS = new ArrayList<String>() {
	};

	public static class RecommendItem {

		public static int VIEW_TYPE_LIST = 1;
		public static int VIEW_TYPE_CARD = 2;

		public String title;
		public String url;
		public int advertise;
		public String favicon;
		public boolean visible;

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("title:").append(title);
			sb.append(" url:").append(url);
			sb.append(" advtis:").append(advertise);
			return sb.toString();
		}
	}

	public static interface RecommendJsonNames {

	}

	public static class RecommendPayload {

		// 网址导航列表
		public List<RecommendItem> items;
	}

}
