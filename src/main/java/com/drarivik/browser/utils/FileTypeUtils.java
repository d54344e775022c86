/*
 * Classifies files by the extension after the last dot in their name. The public extension sets
 * are filled once in the static block, while each isXxxFile check compares against its own inline
 * list, separate from those sets. getFileExtension feeds every check and returns lowercase text,
 * and the checks also compare ignoring case.
 */
package com.drarivik.browser.utils;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class FileTypeUtils {
	private static final String TAG = "DownloadSafety";
    private static boolean DEBUG = false;
    
    /**
     * Public and mutable, filled once when the class loads; an extension may sit in several sets,
     * e.g. png is both a media and an image extension.
     */
    public static HashSet<String> mediaExtensions = new HashSet<String>();
    public static HashSet<String> imageExtensions = new HashSet<String>();
    public static HashSet<String> videoExtensions = new HashSet<String>();
    public static HashSet<String> audioExtensions = new HashSet<String>();
    public static HashSet<String> documentExtensions = new HashSet<String>();
    public static HashSet<String> archiveExtensions = new HashSet<String>();
    static {
        // media extensions
        final String[] allMediaExtensions = new String[] {
        	"jpeg", "jpg", "png", "gif", "webp", "mp4", "avi", "mkv", "3gp",
        	"webm", "flv", "mp3", "m4a"
        };
        
        mediaExtensions.addAll(Arrays.asList(allMediaExtensions));
        
        // images
        final String[] allImagesExtensions = new String[] {
        	"png", "jpg", "jpeg", "webp", "bmp", "gif"
        };
        imageExtensions.addAll(Arrays.asList(allImagesExtensions));
        
        // videos
        final String[] allVideoExtensions = new String[] {
        	"mp4", "webm", "ts", "3gp"
        };
        videoExtensions.addAll(Arrays.asList(allVideoExtensions));
        
        // audios
        final String[] allAudioExtensions = new String[] {
        	"mp3", "m4a"
        };
        audioExtensions.addAll(Arrays.asList(allAudioExtensions));
        
        // documents
        final String[] allDocumentExtensions = new String[] {
        	"pdf", "docx", "doc", "txt", "htm", "ppt", "pptx", "xls", "xlsx"
        };
        
        documentExtensions.addAll(Arrays.asList(allDocumentExtensions));
        
        // archives
        final String[] allArchiveExtensions = new String[] {
        	"zip", "rar", "7z"
        };
        
        archiveExtensions.addAll(Arrays.asList(allArchiveExtensions));
    }

    /**
     * Returns "" for null or empty names, otherwise the lowercased text after the last dot, e.g.
     * "Movie.TAR.GZ" gives "gz", "readme" gives "" and "file." gives ""; a leading dot counts too,
     * so ".hidden" gives "hidden".
     */
    public static String getFileExtension(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }

        String ext = "";
        final int lastDot = fileName.lastIndexOf(".");
        if (lastDot >= 0) {
            ext = fileName.substring(lastDot + 1).toLowerCase();
        }
        return ext;
    }
    
	public static boolean isApkFile(final File target) {
        final String extension = getFileExtension(target.getName());
        if (DEBUG) {
        	Log.d(TAG, "extension:" + extension);
        }
        
        // Besides a plain apk extension, a name ending in ".apk.1" also counts; that suffix test
        // is case-sensitive, unlike the extension test.
        return extension.equalsIgnoreCase("apk") || target.getName().endsWith(".apk.1");
    }
	
    public static boolean isImageFile(final File target) {
        final String extension = getFileExtension(target.getName());

        // Covers common raster formats plus camera raw formats such as nef and dng.
        return extension.equalsIgnoreCase("png") ||
                extension.equalsIgnoreCase("jpg") ||
                extension.equalsIgnoreCase("bmp") ||
                extension.equalsIgnoreCase("gif") ||
                extension.equalsIgnoreCase("jpeg") ||
                extension.equalsIgnoreCase("tiff") ||
                extension.equalsIgnoreCase("raf") || // raw image format
                extension.equalsIgnoreCase("kdc") ||
                extension.equalsIgnoreCase("nef") ||
                extension.equalsIgnoreCase("orf") ||
                extension.equalsIgnoreCase("arw") ||
                extension.equalsIgnoreCase("dng") ||
                extension.equalsIgnoreCase("webp") ||
                //skipping text based and vector images such as svg
                extension.equalsIgnoreCase("psd") ||
                extension.equalsIgnoreCase("tif");
    }
    
	public static boolean isVideoFile(final File target) {
        final String extension = getFileExtension(target.getName());

        // An extension must equal a list entry exactly, ignoring case, so "v" matches only names
        // whose text after the last dot is just v.
        return extension.equalsIgnoreCase("mp4") ||
                extension.equalsIgnoreCase("webm") ||
                extension.equalsIgnoreCase("ts") ||
                extension.equalsIgnoreCase("3gp") ||
                extension.equalsIgnoreCase("asf") ||
                extension.equalsIgnoreCase("avi") ||
                extension.equalsIgnoreCase("mpg") ||
                extension.equalsIgnoreCase("rm") ||
                extension.equalsIgnoreCase("rmvb") ||
                extension.equalsIgnoreCase("vob") ||
                extension.equalsIgnoreCase("mpeg") ||
                extension.equalsIgnoreCase("3g2") ||
                extension.equalsIgnoreCase("f4v") ||
                extension.equalsIgnoreCase("wmv") ||
                extension.equalsIgnoreCase("flv") ||
                extension.equalsIgnoreCase("v") ||
                extension.equalsIgnoreCase("navi") ||
                extension.equalsIgnoreCase("pmg4") ||
                extension.equalsIgnoreCase("m4v") ||
                extension.equalsIgnoreCase("mpe") ||
                extension.equalsIgnoreCase("mkv") ||
                extension.equalsIgnoreCase("mov");
    }

    public static boolean isAudioFile(final File target) {
        final String extension = getFileExtension(target.getName());

        // Matched against this inline list only, not against audioExtensions.
        return extension.equalsIgnoreCase("ogg") ||
                extension.equalsIgnoreCase("mp3") ||
                extension.equalsIgnoreCase("mp2") ||
                extension.equalsIgnoreCase("wma") ||
                extension.equalsIgnoreCase("ape") ||
                extension.equalsIgnoreCase("aac") ||
                extension.equalsIgnoreCase("flac") ||
                extension.equalsIgnoreCase("midi") ||
                extension.equalsIgnoreCase("wav");
    }

    public static boolean isArchiveFile(final File target)
    {
        final String extension = getFileExtension(target.getName());
        // Only zip and rar count in this test.
        return extension.equalsIgnoreCase("zip") ||
                extension.equalsIgnoreCase("rar");
    }
    
    public static boolean isDocumentFile(final File target) {
        final String extension = getFileExtension(target.getName());

        // Only these six extensions count as documents in this test.
        return extension.equalsIgnoreCase("html") ||
                extension.equalsIgnoreCase("doc") ||
                extension.equalsIgnoreCase("pdf")  ||
                extension.equalsIgnoreCase("ppt")  ||
                extension.equalsIgnoreCase("txt")  ||
                extension.equalsIgnoreCase("xls");
    }
}
