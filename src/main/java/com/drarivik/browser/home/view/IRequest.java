/*
 * Contract for a repeatable request unit: it reports its delay and blocking type, performs and
 * cancels the work, decides whether to run again, and reports results through OnRequestListener.
 */
package com.drarivik.browser.home.view;

/**
 * 请求单元接口
 */
public interface IRequest {
    /*循环请求参数分类*/
    public static enum RunningType {
        Blocking,
        UnBlocking
    }

    /*请求结果监听*/
    public static interface OnRequestListener {
        public void OnRequestOK(IRequest req);

        public void OnRequestError(IRequest req, String errorMsg);
    }

    /*取得请求时间*/
    public long getDelay();

    /*请求类型，详见类型描述*/
    public RunningType getType();

    public void doRequest();

    /*由请求单元，决定请求是否继续*/
    public boolean isContinue();

    public void cancel();
}
