/*
 * Receives the outcome of a load: a typed result, a failure exception or a socket timeout.
 */
package com.news.news;

public interface KLoadListener<T> {

	public void onSucc(T result);

	public void onFail(Exception e);
	
	public void onSocketTimeOut();
}
