/*
 * Mutable holder for one fetch result, identified either by a HomeDataManager.DataType source or
 * by a string tag, plus a completion flag and an optional url, label and payload. None of its
 * fields are synchronized or volatile.
 */
package com.drarivik.browser.home;

/** 专门保存结果，数据 */
public class ResultHolder<Result>{
	private HomeDataManager.DataType source = null;
	private String tag = null;
	private boolean done = false; // 是否获取完成，默认为假。
	private Result result = null;
	private String url = null;
	private String label = null;
	private Object payload;

	/**
	 * Each constructor sets only one identifier and leaves the other null, so getSource or getTag
	 * returns null depending on which constructor was used.
	 */
	public ResultHolder(HomeDataManager.DataType src) {
		this.source = src;
	}

	public ResultHolder(String tag) {
		this.tag = tag;
	}

	public HomeDataManager.DataType getSource() {
		return source;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setDone(boolean done) {
		this.done = done;
	}

	public String getUrl() {
		return url;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTag() {
		return tag;
	}

	public Result getResult() {
		return result;
	}

	public boolean isDone() {
		return done;
	}
}
