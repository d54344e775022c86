package com.drarivik.download_refactor;

/**
 * Implementations get the allocation outcome in one call once allocation ends.
 */
public interface FileAllocateResultHandler {
    /** 
     * 分配完毕回调
     *  
     * @param result : 错误码
     * @param filePath : 分配的文件路径
     */
    void onFileAllocated(int result, String filePath);

}
