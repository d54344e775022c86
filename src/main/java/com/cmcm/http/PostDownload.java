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

   public boolean execute(String url, String filePath, Download.DownloadObserver ob, Object objPostData) {
      this.url = url;
      boolean result = false;
      if(url != null) {
         this.observer = ob;

         int e;
         try {
            this.observer.onStatus(1, 1000, 0, (Object)null);
            e = this.postRequest(url, objPostData);
            if(e != 1000) {
               result = false;
               this.observer.onStatus(3, e, this.downloadedBytes, this.errorMessage);
            } else {
               result = true;
               this.observer.onStatus(3, e, this.downloadedBytes, (Object)null);
            }
         } catch (Exception ex) {
            this.observer.onStatus(3, 1017, this.downloadedBytes, (Object)null);
         }
      }

      return result;
   }

   protected int postRequest(String url, Object objPostData) {
      HttpURLConnection connection = null;
      Object bis = null;
      if(objPostData != null && objPostData instanceof String) {
         try {
            URL e = new URL(url);
            connection = (HttpURLConnection)e.openConnection();
            connection.setConnectTimeout(55000);
            connection.setReadTimeout(55000);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String cmdText = (String)objPostData;
            byte[] postData = cmdText.getBytes();
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.write(postData, 0, postData.length);
            dos.flush();
            int respCode = connection.getResponseCode();
            if(respCode == 200) {
               InputStream bytes = connection.getInputStream();
               bis = bytes;
               // the response body is read to the end and discarded
               ByteArrayOutputStream byteArrayOS = new ByteArrayOutputStream();
               byte[] buf = new byte[1024];

               int read;
               while((read = bytes.read(buf)) != -1) {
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
                  ((InputStream)bis).close();
               } catch (IOException ignored) {
                  ;
               }
            }

            if(connection != null) {
               connection.disconnect();
            }

         }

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
