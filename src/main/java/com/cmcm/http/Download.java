/*
 * Holds the state of one download run (target URL, file path, cancel flag, byte count, last error
 * text and observer) and declares the observer callback and the abstract download entry point.
 */
package com.cmcm.http;

public abstract class Download {
   static boolean initialized;
   protected String url;
   protected String filePath;
   /**
    * Volatile, so a read on the downloading thread sees the latest write from any other thread.
    */
   protected volatile boolean cancelled;
   protected int downloadedBytes;
   protected String errorMessage;
   protected DownloadObserver observer;

   static {
      Download.initialized = false;
   }

   public Download() {
      this.url = null;
      this.filePath = null;
      this.cancelled = false;
      this.downloadedBytes = 0;
   }


   /**
    * Observer of status change for download operation
    */
   public interface DownloadObserver {
      /**
       * Callers in this package pass type 1 at start, 2 after each chunk and 3 at the end, with
       * ret 1000 for success.
       */
      public void onStatus(int type, int ret, int downloadBytes, Object resultObj);
   }
   
   public boolean isCancelled() {
       return this.cancelled;
   }
   public abstract boolean download(String url, String filePath, DownloadObserver ob, Object objConfig);
}
