package com.news.news;

import com.drarivik.util.log.Logger;

/**
 * A load listener that only needs the result: failures and timeouts are logged.
 */
public abstract class NewsCallback<T> implements KLoadListener<T> {

    @Override
    public void onFail(Exception e) {
        Logger.log("NewsCallback", "load failed", e);
    }

    @Override
    public void onSocketTimeOut() {
        Logger.log("NewsCallback", "load timed out");
    }
}
