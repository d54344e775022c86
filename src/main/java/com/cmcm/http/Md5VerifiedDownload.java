package com.cmcm.http;

import com.cmcm.utils.HexEncoder;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.DigestInputStream;
import java.security.MessageDigest;

public class Md5VerifiedDownload extends HttpFileDownload {
   public Md5VerifiedDownload() {
   }

   protected int transfer(String url, HttpFileDownload.ChunkWriter chunkWriter, Object objMd5Expected) {
      HttpURLConnection connection = null;
      InputStream bis = null;
      String md5Expected = (String)objMd5Expected;

      try {
         URL e = new URL(url);
         connection = (HttpURLConnection)e.openConnection();
         connection.setConnectTimeout(55000);
         connection.setReadTimeout(55000);
         connection.setUseCaches(false);
         connection.connect();
         if(connection instanceof HttpURLConnection) {
            HttpURLConnection httpConnection = (HttpURLConnection)connection;
            int buffer = httpConnection.getResponseCode();
            if(buffer >= 400) {
               // HTTP error statuses are reported offset by 2000
               int is = 2000 + buffer;
               return is;
            }
         }

         bis = connection.getInputStream();
         MessageDigest digest = null;
         if(md5Expected != null) {
            digest = MessageDigest.getInstance("MD5");
            bis = new DigestInputStream(bis, digest);
         }

         byte[] readBuffer = new byte[8192];

         int bytes;
         while((bytes = bis.read(readBuffer)) > 0) {
            int isTransferedOk = chunkWriter.write(readBuffer, bytes);
            if(isTransferedOk != 1000) {
               return isTransferedOk;
            }

            this.observer.onStatus(2, 1000, this.downloadedBytes, (Object)null);
            this.downloadedBytes += bytes;
            this.allocateBuffer(readBuffer);
         }

         if(digest != null) {
            String md5Actual = HexEncoder.toHex(digest.digest());
            int compareResult = md5Actual.compareToIgnoreCase(md5Expected);
            if(compareResult != 0) {
               return 1009;
            }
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
   }
}
