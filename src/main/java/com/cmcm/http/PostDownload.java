/*
 * Sends a string as an HTTP POST form body and reports the outcome through the observer, without
 * writing any file. execute reports the start, calls postRequest, and reports the final code with
 * errorMessage on failure or null on success. postRequest returns 1000 after a 200 response whose
 * body has been read to the end, and 2000 plus the status for any other response. It returns 1001
 * when the post data is not a String, and otherwise the same exception codes as the GET download.
 * download does no work and returns true.
 */
package com.cmcm.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

public class PostDownload extends Download {
   protected StringBuilder responseBuffer;

   public PostDownload() {
      this.responseBuffer = null;
   }

   /**
    * filePath is ignored. A null url returns false without touching the observer; otherwise ob
    * must be non-null.
    */
   public boolean execute(String url, String filePath, Download.DownloadObserver ob, Object objPostData) {
      this.url = url;
      boolean result = false;
      if(url != null) {
         this.observer = ob;

         int code;
         try {
            this.observer.onStatus(1, 1000, 0, null);
            code = this.postRequest(url, objPostData);
            if(code != 1000) {
               result = false;
               // downloadedBytes is never changed in this class, so both final reports carry 0.
               this.observer.onStatus(3, code, this.downloadedBytes, this.errorMessage);
            } else {
               result = true;
               this.observer.onStatus(3, code, this.downloadedBytes, null);
            }
         } catch (Exception ex) {
            this.observer.onStatus(3, 1017, this.downloadedBytes, null);
         }
      }

      return result;
   }

   protected int postRequest(String url, Object objPostData) {
      HttpURLConnection connection = null;
      InputStream bis = null;
      // instanceof already rejects null, so null or any non-String yields 1001 without opening a
      // connection.
      if(objPostData != null && objPostData instanceof String) {
         try {
            URL requestUrl = new URL(url);
            connection = (HttpURLConnection)requestUrl.openConnection();
            connection.setConnectTimeout(55000);
            connection.setReadTimeout(55000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String cmdText = (String)objPostData;
            // getBytes uses the platform default charset, not the one named in the header.
            byte[] postData = cmdText.getBytes();
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.write(postData, 0, postData.length);
            dos.flush();
            // getResponseCode blocks until the status arrives; anything other than 200, even 201
            // or 204, becomes 2000 plus the code, for example 2201.
            int respCode = connection.getResponseCode();
            if(respCode == 200) {
               InputStream responseStream = connection.getInputStream();
               bis = responseStream;
               // the response body is read to the end and discarded
               ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
               byte[] buf = new byte[1024];

               int read;
               while((read = responseStream.read(buf)) != -1) {
                  byteArrayOS.write(buf, 0, read);
               }
            } else {
               // HTTP error statuses are reported offset by 2000
               return 2000 + respCode;
            }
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

         // Reached only after a 200 response whose body was fully consumed.
         return 1000;
      } else {
         return 1001;
      }
   }

   @Override
   public boolean download(String url, String filePath, Download.DownloadObserver ob, Object objConfig) {
      return true;
   }
}
