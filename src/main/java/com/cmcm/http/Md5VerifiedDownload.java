/*
 * Runs the HTTP file download with a transfer that takes the expected MD5 hex string as its config
 * object and checks the body against it. When a value is given, the input stream is wrapped in a
 * DigestInputStream, so every byte read also feeds the digest. After the body has been written,
 * the hex digest is compared with the expected value and a mismatch returns 1009. A null config
 * skips verification and behaves like the plain transfer.
 */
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
      // Cast sits outside the try, so a non-String config throws to download, which reports it as
      // 1017.
      String md5Expected = (String)objMd5Expected;

      try {
         URL requestUrl = new URL(url);
         connection = (HttpURLConnection)requestUrl.openConnection();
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
         MessageDigest digest = null;
         if(md5Expected != null) {
            digest = MessageDigest.getInstance("MD5");
            // Reads below now pass through the digest, which therefore covers exactly the bytes
            // handed to the ChunkWriter.
            bis = new DigestInputStream(bis, digest);
         }

         byte[] readBuffer = new byte[8192];

         int bytesRead;
         while((bytesRead = bis.read(readBuffer)) > 0) {
            int writeResult = chunkWriter.write(readBuffer, bytesRead);
            if(writeResult != 1000) {
               return writeResult;
            }

            this.observer.onStatus(2, 1000, this.downloadedBytes, null);
            this.downloadedBytes += bytesRead;
            this.allocateBuffer(readBuffer);
         }

         if(digest != null) {
            // compareToIgnoreCase lets an upper- or lower-case expected string match the encoder's
            // output.
            String md5Actual = HexEncoder.toHex(digest.digest());
            if(md5Actual.compareToIgnoreCase(md5Expected) != 0) {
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
