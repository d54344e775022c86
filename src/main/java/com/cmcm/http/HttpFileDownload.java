/*
 * Downloads a URL over HTTP GET into a local file. download opens the file, wraps it in a
 * ChunkWriter, reports the start, then calls transfer. transfer streams the response in 8 KB reads
 * through the writer and reports progress after each chunk. download then passes the returned code
 * to the observer, with the buffer text on success or errorMessage otherwise. transfer is
 * overridable, so a subclass can change how the body is read while download keeps the file
 * handling and reporting.
 */
package com.cmcm.http;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpFileDownload extends Download {
   protected StringBuilder responseBuffer;

   public HttpFileDownload() {
      this.responseBuffer = null;
   }

   /**
    * Creates responseBuffer only the first time a non-null chunk is passed; later calls leave the
    * existing builder as is.
    */
   protected void allocateBuffer(byte[] buffer) {
      if(buffer != null) {
         if(this.responseBuffer == null) {
            this.responseBuffer = new StringBuilder();
         }
      }
   }

   public boolean download(String url, String filePath, Download.DownloadObserver ob, Object objConfig) {
      this.url = url;
      this.filePath = filePath;
      boolean ret = false;
      // A null or empty url or path skips all work and returns false without calling the observer.
      if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(filePath)) {
         this.observer = ob;
         FileOutputStream fileOutput = null;

         int code;
         try {
            fileOutput = new FileOutputStream(filePath);
            HttpFileDownload.ChunkWriter chunkWriter = new HttpFileDownload.ChunkWriter(fileOutput);
            // ob must be non-null from here on, since it is called without a check.
            this.observer.onStatus(1, 1000, 0, null);
            code = this.transfer(url, chunkWriter, objConfig);
            if(code == 1000) {
               ret = true;
               // Falls back to an empty string when no chunk created the buffer, so a successful
               // finish never reports a null object.
               Object responseText = "";
               if(this.responseBuffer != null) {
                  responseText = this.responseBuffer.toString();
               }

               this.observer.onStatus(3, code, this.downloadedBytes, responseText);
            } else {
               ret = false;
               this.observer.onStatus(3, code, this.downloadedBytes, this.errorMessage);
            }
         } catch (FileNotFoundException e) {
            // 1018 means the local file could not be opened, so transfer never ran.
            this.observer.onStatus(3, 1018, this.downloadedBytes, null);
            e.printStackTrace();
            ret = false;
         } catch (Exception e) {
            this.observer.onStatus(3, 1017, this.downloadedBytes, null);
         } finally {
            // Closing here releases the file on success, on an error code and on an exception
            // alike.
            if(fileOutput != null) {
               try {
                  fileOutput.close();
               } catch (IOException e) {
                  e.printStackTrace();
               }
            }

         }

      }
      return ret;
   }

   /**
    * Reports failure as a code instead of throwing. It returns 1000 after a full read, or 2000
    * plus the HTTP status from 400 up (404 gives 2404). It returns the ChunkWriter's code when a
    * write fails or cancellation is seen. Otherwise it returns 1011, 1019, 1020 or 1010 for an
    * unknown host, a timeout, other I/O errors or any other exception.
    */
   protected int transfer(String url, HttpFileDownload.ChunkWriter chunkWriter, Object objConfig) {
      HttpURLConnection connection = null;
      InputStream bis = null;

      try {
         URL requestUrl = new URL(url);
         connection = (HttpURLConnection)requestUrl.openConnection();
         // Connecting and each read are each limited to 55 seconds.
         connection.setConnectTimeout(55000);
         connection.setReadTimeout(55000);
         connection.setUseCaches(false);
         connection.connect();
         if(connection instanceof HttpURLConnection) {
            int responseCode = connection.getResponseCode();
            if(responseCode >= 400) {
               // HTTP error statuses are reported offset by 2000
               return 2000 + responseCode;
            }
         }

         bis = connection.getInputStream();
         byte[] readBuffer = new byte[8192];

         int bytesRead;
         while((bytesRead = bis.read(readBuffer)) > 0) {
            int writeResult = chunkWriter.write(readBuffer, bytesRead);
            if(writeResult != 1000) {
               return writeResult;
            }

            // Progress carries the count before this chunk is added, so the first type-2 call
            // reports 0 and a 20000-byte body reports 0, 8192, 16384.
            this.observer.onStatus(2, 1000, this.downloadedBytes, null);
            this.downloadedBytes += bytesRead;
            this.allocateBuffer(readBuffer);
         }

         return 1000;
      } catch (UnknownHostException e) {
         this.errorMessage = e.getMessage();
         return 1011;
      } catch (SocketTimeoutException e) {
         this.errorMessage = e.getMessage();
         return 1019;
      } catch (IOException e) {
         this.errorMessage = e.getMessage();
         return 1020;
      } catch (Exception e) {
         this.errorMessage = e.getMessage();
         return 1010;
      } finally {
         // Runs on every exit, including the early returns from inside the read loop.
         if(bis != null) {
            try {
               bis.close();
            } catch (IOException ignored) {
               ;
            }
         }

         if(connection != null) {
            connection.disconnect();
         }

      }
   }

   /**
    * Writes each chunk to the file and then checks the enclosing download's cancel flag, so
    * cancellation takes effect between chunks.
    */
   protected class ChunkWriter {
      FileOutputStream output;

      public ChunkWriter(FileOutputStream output) {
         this.output = output;
      }

      /**
       * Returns 1000 to continue, 1006 if the file write fails (checked before cancellation) or
       * 1002 if cancelled; a null output skips writing but still checks cancellation.
       */
      public int write(byte[] buffer, int bytes) {
         int ret = 1000;
         if(this.output != null) {
            try {
               this.output.write(buffer, 0, bytes);
            } catch (IOException e) {
               ret = 1006;
               return ret;
            }
         }

         if(HttpFileDownload.this.isCancelled()) {
            ret = 1002;
         }

         return ret;
      }
   }
}
