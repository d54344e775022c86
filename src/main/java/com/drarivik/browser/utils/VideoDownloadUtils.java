/*
 * Static helpers for media downloads in the browser: recognizing video mime types, suppressing
 * repeated download requests, starting a download when a link's extension names audio or video,
 * and adjusting a few site-specific urls and file names. downloadIfMedia looks the extension up in
 * mimeTypeTable and hands the matching mime type to the current activity's download handler.
 * lastFileName and lastSourceTag are used only by isNewDownload, under lock.
 */
package com.drarivik.browser.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.drarivik.browser.KApplication;
import com.drarivik.browser.content.widget.util.UrlUtils;
import com.drarivik.browser.screen.BrowserActivity;

public class VideoDownloadUtils {

    public static final String[] videoUrlPatterns = {
        "drive.google.com/videoplayback?",
        "docs.google.com/videoplayback?",
        "googlevideo.com/videoplayback?",
    };

    private static final Object lock = new Object() {};
    /**
     * Rows are {mime type, extension}. downloadIfMedia scans them top-down and takes the first
     * extension match, so "webm" resolves to video/webm.
     */
    static String[][] mimeTypeTable = {
        // audio/video
        { "video/mp4", "mp4" },
        { "video/mp4", "m4v" },
        { "audio/x-m4a", "m4a" },
        { "audio/mp3", "mp3" },
        { "video/ogg", "ogv" },
        { "video/ogg", "ogm" },
        { "audio/ogg", "ogg" },
        { "audio/ogg", "oga" },
        { "audio/ogg", "opus" },
        { "video/webm", "webm" },
        { "audio/webm", "webm" },
        { "audio/wav", "wav" },
    };
    private static String lastFileName = "";
    private static String lastSourceTag = "";

    public static boolean isVideoMime(String url, String mimetype) {
        if (url == null || mimetype == null) {
            return false;
        } else if (url.contains("nhentai.net")) {
            String defaultFilename = URLUtil.guessFileName(url, null, mimetype);
            if ((null != defaultFilename) && defaultFilename.equals("uploadMP4.mp4")) {
                return false;
            }
        }

        // video/*
        if (mimetype.equals("video/mp4")
                || mimetype.equals("video/3gp")
                || mimetype.equals("video/3gpp")
                || mimetype.equals("video/mpg")
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mimetype.equals("video/x-matroska"))
                // 同时对应的几种mkv类型
                ) {
            return true;
        }
        return false;
    }

    // An empty url resets the remembered download; otherwise returns false when the same file and source were seen last time.
    public static boolean isNewDownload(Context context, String url, String src) {
        synchronized (lock) {
            if (url != null && url.equals("")) {
                lastFileName = "";
                lastSourceTag = "";
                return true;
            }
            // If an earlier call stored a null src, every later call returns false until an empty
            // url resets both fields.
            if (lastFileName == null || lastSourceTag == null)
                return false;

            // Only the guessed file name and the source are compared, so urls that guess the same
            // name from the same source count as one download.
            String fileName = URLUtil.guessFileName(url, null, null);
            if (!lastFileName.equals(fileName) || !lastSourceTag.equals(src)) {
                lastFileName = fileName;
                lastSourceTag = src;
                return true;
            }
            return false;
        }
    }


    public static boolean downloadIfMedia(String url, String userAgent, String contentDisposition) {
        if (!DeviceUtils.isMediaDownloadEnabled() || TextUtils.isEmpty(url))
            return false;
        Uri m_uri =  Uri.parse(url);
        String lastSegment = m_uri.getLastPathSegment();
        if (TextUtils.isEmpty(lastSegment)) {
            return false;
        }
        if (m_uri.getScheme().equalsIgnoreCase("http")
                || m_uri.getScheme().equalsIgnoreCase("https")) {
            int dot_index = lastSegment.lastIndexOf('.');
            if (-1 == dot_index) {
                return false;
            }
            // Example: the last segment "clip.MP4" gives dot_index 4 and ext "MP4", which matches
            // the mp4 row ignoring case; "archive." leaves an empty ext and returns false.
            String ext = lastSegment.substring(dot_index + 1);

            if (m_uri.getHost().indexOf("tumblr") != -1 && ext.endsWith("#_=_")) {
                    // On the checked host a trailing "#_=_" is dropped, so "mp4#_=_" becomes
                    // "mp4".
                    ext = ext.substring(0,ext.length()-4);
            }
            if (TextUtils.isEmpty(ext)) {
                return false;
            }
            for (int i = 0; i < mimeTypeTable.length; i++) {
                if (mimeTypeTable[i][1].equalsIgnoreCase(ext)) {
                    // Starts the download with the row's mime type and returns true on the first
                    // match.
                    BrowserActivity.getInstance().getController().getDownloadHandler().startDownload(KApplication.getInstance().getCurrentActivity(), url,
                            userAgent, contentDisposition, mimeTypeTable[i][0], 0L, "", false, false);
                    return true;
                }
            }
        }
        return false;

    }

    public static boolean isTumblrVideo(String srcUrl, String url) {
        // Both urls must be on the same exact host, compared ignoring case, and url needs a path
        // segment equal to "video_file".
        if (Uri.parse(srcUrl).getHost().equalsIgnoreCase("www.tumblr.com")) {
            Uri uri = Uri.parse(url);
            if(uri.getHost().equalsIgnoreCase("www.tumblr.com")&&(-1!=uri.getPathSegments().indexOf("video_file"))){
                return true;
            }
        }
        return false;
    }

    public static String fixBravotubeUrl(String displayUrl) {
        if (displayUrl.contains("bravotube.net")) {
            // Example on a matching host: "/v/123/?q=1" becomes "/v/123?q=1"; other urls are
            // returned unchanged.
            displayUrl = displayUrl.replace("/?", "?");

        }
        return displayUrl;
    }

    public static String getSpankbangMime(String url) {
        if (url.contains("spankbang.com")) {
            // Returns null unless the url is on the checked host and ends with "__mp4".
            if (url.endsWith("__mp4")) {
                return "video/mp4";
            }
        }
        return null;
    }

    public static String guessFileName(String url, String mimeType, String contentDisposition) {
        // The name guessed from the url goes with the content disposition to resolveFileName. That
        // result, together with the mime type, then goes to UrlUtils.guessFileName, whose answer
        // is returned.
        String guessedFilename = FileNameUtils.guessFileName(url);
        String filename = FileNameUtils.resolveFileName(contentDisposition, guessedFilename, false);
        return UrlUtils.guessFileName(url, filename, mimeType, true);
    }




}
