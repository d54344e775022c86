/*
 * Uploads one crash file to a URL as a single-part multipart/form-data POST and reports whether
 * the server accepted it. The request body is written by hand: a part header that names the file,
 * then the raw file bytes, then the closing boundary. The first line of the response decides the
 * result. Every exception lands in one catch, which sets the shared upload-failed flag in
 * CrashReportService and notifies it only once per run of failures.
 */
package com.alterel.base.crash.util.net;

import android.util.Log;

import com.alterel.base.crash.CrashReportService;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CrashUploader {

    public static boolean upload(String fileName, String urlStr, File crashFile){
    	Log.v("crash_sdk", "crash up");
        boolean result = false;
        try{
            // 首先组拼http包内容
            // 分界线的标识符
            String BOUNDARY = "7d51e5840296";
            String CONTENT_DISPOSITION = "Content-Disposition: form-data; name=\"filename\"; filename=\"";
            String LINE_END = "\r\n";
            String PREFIX = "--", END = "--";//开始和结束的标志
            String MULTIPART_FROM_DATA = "multipart/form-data"; //内容类型
            byte[] buf = new byte[1024];
            int read = 0;
            
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.setDoOutput(true);// 允许输出
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA + "; boundary=" + BOUNDARY);
            conn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322;");
            
            // Opening the output stream starts the request, so every setRequestProperty call has
            // to come before this line.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            // With fileName "a.txt", the part opens with "--" plus the boundary and CRLF, then the
            // Content-Disposition header ending in filename="a.txt" and CRLF, then an empty CRLF
            // line that separates the headers from the file bytes.
            StringBuilder sb = new StringBuilder();
            // 第一行
            sb.append(PREFIX).append(BOUNDARY).
                append(LINE_END).append(CONTENT_DISPOSITION).
                append(fileName).append("\"").append(LINE_END);
            sb.append(LINE_END);
            dos.writeBytes(sb.toString());
            dos.flush();
            
            FileInputStream fis = new FileInputStream(crashFile);
            try {
                // fis.read returns -1 at end of file, which ends the loop; an empty crash file
                // gives a part with no content.
                while ((read = fis.read(buf, 0, 1024)) > 0) {
                    dos.write(buf, 0, read);
                }
            } finally {
                fis.close();
            }
            
            // The builder is reused for the closing delimiter: CRLF, "--", the boundary, "--",
            // CRLF. The leading CRLF belongs to the delimiter, not to the file data.
            sb.setLength(0);
            sb.append(LINE_END).append(PREFIX).append(BOUNDARY)
                    .append(END).append(LINE_END);
            dos.writeBytes(sb.toString());
            dos.flush();
            dos.close();
            
            // Only the first line of the response body is read, and a body with no lines gives
            // null. For HTTP error statuses getInputStream throws, which goes to the catch.
            DataInputStream input = new DataInputStream(conn.getInputStream());
            String statusCode;
            try {
                statusCode = input.readLine();
            } finally {
                input.close();
            }
            
            // The do/while(false) works as a block that can be left with break. A bare "0", or a
            // JSON object whose code value is the string "0", gives true; anything else gives
            // false. Text that is neither "0" nor valid JSON makes the JSONObject constructor
            // throw and takes the failure path.
            do {
                if (statusCode != null) {
                    statusCode = statusCode.trim();
                    if (statusCode.equals("0")) {
                        result = true;
                        break;
                    }
                    else{
                        JSONObject jsonObject = new JSONObject(statusCode); 
                        if ("0".equals(jsonObject.get("code"))) {
                            result = true;
                            break;
                        }
                        result = false;
                        break;
                    }
                }
                result = false;
                break;
            }while(false);

            // This runs whenever the exchange completes, even when result is false. So the flag
            // tracks exceptions only, not rejections by the server.
            CrashReportService.setUploadFailed(false);
            Log.v("crash_sdk", "crash finish");
        }
        catch (Exception ex)
        {
        	
        	// The flag makes onUploadFailed fire once per run of exceptions. A later completed
        	// exchange clears the flag and arms the callback again.
        	if(!CrashReportService.isUploadFailed()){
        		Log.v("crash_sdk", "crash failed" +" \n");
        		CrashReportService.setUploadFailed(true);
        		CrashReportService.onUploadFailed();
        	}
        	Log.v("crash_sdk", "crash failed" +" \n"+ Log.getStackTraceString(ex) );
        }
        return result;
    }

}
