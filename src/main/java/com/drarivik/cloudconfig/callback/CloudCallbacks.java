package com.drarivik.cloudconfig.callback;

/**
 * Holds the app's callback for the cloud config.
 */
public class CloudCallbacks {
    private static volatile InnerCallBack innerCallBack;

    public static void setInnerCallBack(InnerCallBack callBack) {
        innerCallBack = callBack;
    }

    public static InnerCallBack getInnerCallBack() {
        return innerCallBack;
    }
}
