/*
 * Sends a user feedback report as a multipart POST on a background thread, with a zipped bundle of
 * log files when one is available. upload starts a thread that first rebuilds the archive in the
 * app's folder on external storage. It then fills a MultipartEntity from FeedbackData plus fixed
 * fields, attaches the archive when it is non-empty, and posts it through ClientMultipartFormPost
 * with the caller's observer. The archive is deleted after a post that returns normally, and the
 * HTTP client is shut down in every case. Failures are only logged inside the thread, and upload
 * itself returns as soon as the thread starts.
 */
package com.drarivik.browser.screen;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.http.ClientMultipartFormPost;
import com.drarivik.browser.utils.BrowserLog;
import com.drarivik.logging.DebugLog;
import com.drarivik.logging.DeviceInfoLogger;
import com.drarivik.util.zip.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.HttpClient;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;

public class FeedbackUploader {
    private static String REPORT_URL = "https://reports.example/report";
    
    /**
     * The name starts with a slash and is appended after another slash; java.io.File collapses the
     * doubled separator, so the archive sits directly in the app folder.
     */
    private static String FEEDBACK_ZIP_NAME = "/feedback.zip";
    
    /**
     * Passed to ZipUtils.zipFiles as the archive comment.
     */
    private static String ZIP_COMMENT = "Androi Java Zip 测试.";
    
    /**
     * upload copies each field into its own form part. appId is the only field with a default; the
     * others are whatever the caller set.
     */
    public static class FeedbackData { 
        public String contact;
        public String content;
        public String appId = "44";
        public String version;
        // 系统语言
        public String syslang;
        // 手机型号
        public String model;
        // ROM版本
        public String rom;
        public String buildFingerprint;
        // 安卓版本
        public String sysVersion;
        public String networkName;
        public String phoneType;
        public String title;
        public String domain;
        public String uuid;
    }
    
    /**
     * Returns at once after starting a new thread named FeedBack for each call. Any result reaches
     * the caller only through the observer handed to ClientMultipartFormPost.
     */
    public static void upload(final FeedbackData feedbackInfo, final ClientMultipartFormPost.IObserver observer){  
        Thread t = new Thread(new Runnable() {
            @Override
            @SuppressLint("UseValueOf")
            public void run() {
                // Runs before the client is built, so the archive has been rebuilt or cleared by
                // the time its length is checked below.
                prepareLogFiles();
                HttpClient httpClient = new DefaultHttpClient();
                // Both timeouts are 20000 ms (20 seconds): one for reading from the socket, one
                // for opening the connection.
                httpClient.getParams().setParameter("http.socket.timeout", new Integer(20000));
                httpClient.getParams().setParameter("http.connection.timeout", new Integer(20000));
                ClientMultipartFormPost post = new ClientMultipartFormPost(httpClient, observer);
                try {                    
                    MultipartEntity params2 = new MultipartEntity();
                    // Only contact, content and title are encoded as explicit UTF-8; the other
                    // string parts use StringBody's default charset.
                    params2.addPart("contact",
                            new StringBody(feedbackInfo.contact, Charset.forName("UTF-8")));
                    params2.addPart("content",
                            new StringBody(feedbackInfo.content, Charset.forName("UTF-8")));
                    params2.addPart("app_id",
                            new StringBody(feedbackInfo.appId));
                    params2.addPart("version",
                    		new StringBody(feedbackInfo.version));                       
                    params2.addPart("syslang",
                            new StringBody(feedbackInfo.syslang));
                    params2.addPart("model",
                            new StringBody(feedbackInfo.model));
                    params2.addPart("rom",
                            new StringBody(feedbackInfo.rom));
                    params2.addPart("build_fingerprint",
                            new StringBody(feedbackInfo.buildFingerprint));
                    params2.addPart("sysversion",
                            new StringBody(feedbackInfo.sysVersion));
                    params2.addPart("network_name",
                            new StringBody(feedbackInfo.networkName));
                    params2.addPart("phone_type",
                            new StringBody(feedbackInfo.phoneType));                            
                    params2.addPart("title",
                            new StringBody(feedbackInfo.title, Charset.forName("UTF-8")));
                    params2.addPart("domain",
                            new StringBody(feedbackInfo.domain));
                    params2.addPart("uuid",
                            new StringBody(feedbackInfo.uuid));
                    // These two values are fixed and sent with every report, whatever FeedbackData
                    // holds.
                    params2.addPart("chanel",new StringBody("0"));
                    params2.addPart("type",new StringBody("1"));
                    
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + KApplication.getInstance().getPackageName() +  "/" + FEEDBACK_ZIP_NAME);
                    // length() returns 0 both for an empty file and for a missing one. A failed
                    // zip step therefore leads to havelog=no and no log part.
                    if(file.length() > 0){
                        FileBody fb = new FileBody(file);
                        params2.addPart("havelog", new StringBody("yes"));
                        params2.addPart("log", fb);
                    }else{
                        params2.addPart("havelog", new StringBody("no"));
                    }
                    
                    // deleteZipFile runs only when post returns normally. After an exception the
                    // archive stays until the next upload's prepareLogFiles removes it.
                    post.post(REPORT_URL, params2, false, true, null);
                    deleteZipFile();
                } catch (Exception e) {
                    e.printStackTrace();
                    BrowserLog.error("FeedbackPost", e.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                    BrowserLog.error("FeedbackPost", e.toString());
                } finally {
                    // Shutting down the connection manager releases the client's connections
                    // whether the post succeeded or threw.
                    if(httpClient != null) {
                        try {
                            httpClient.getConnectionManager().shutdown();
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            
            // Builds the archive from three sources: the device info log, the app log and the
            // system ANR directory. Any old archive is deleted first, so a failed zip cannot
            // resend a previous report's logs.
            private void prepareLogFiles() {
                String logPath = Environment.getExternalStorageDirectory() + "/" + KApplication.getInstance().getPackageName()
                        + "/cmblog.log";
                deleteZipFile();

                File file = new File(Environment.getExternalStorageDirectory() + "/" + KApplication.getInstance().getPackageName());
                if (!file.exists()) {
                    // mkdir creates only the last path level, so this depends on the external
                    // storage root already existing.
                    file.mkdir();
                }

                File logfile = new File(logPath);
                if (!logfile.exists()) {
                    try {
                        // An empty app log is created when none exists, so that path is present
                        // for the zip step.
                        logfile.createNewFile();
                    } catch (IOException e) {
                        DebugLog.log("Feedback", e.toString());
                    }
                }
                
                // Runs just before the path list is zipped, so anything it writes is current when
                // the archive is made.
                DeviceInfoLogger.writeDeviceInfo();
                
                String[] paths = new String[] {Environment.getExternalStorageDirectory() 
                        + "/" + KApplication.getInstance().getPackageName() + "/dinfo.log",
                        logPath, "/data/anr"};
                try {
                    ZipUtils.zipFiles(paths,
                            Environment.getExternalStorageDirectory() + "/" + KApplication.getInstance().getPackageName() + "/" + FEEDBACK_ZIP_NAME, ZIP_COMMENT);
                } catch (IOException e) {
                    // An archive that can't be written is only logged. The upload still goes
                    // ahead and sends havelog=no if no archive was written.
                    DebugLog.log("Feedback", e.toString());
                }
            }
            
            // Shared by prepareLogFiles and run. It builds the same path as the upload step, so
            // both refer to one archive file.
            private void deleteZipFile() {
                File file = new File(Environment.getExternalStorageDirectory() + "/" + KApplication.getInstance().getPackageName() +  "/" + FEEDBACK_ZIP_NAME);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
            , "FeedBack");
        t.start();
    }
}
