/*
 * Callback pair for a result code with its data item, and for a data update notice.
 */
package com.drarivik.cloudconfig.deepcloudconfig;

public interface SDKDataListener {
    void onDataResult(int result, String dataItem);
    void onDataUpdated();
}
