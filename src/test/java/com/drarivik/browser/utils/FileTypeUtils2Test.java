package com.drarivik.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTypeUtils2Test {

    @Test
    public void typeComesFromTheExtensionOfAPathOrAnAddress() {
        assertEquals("pic", FileTypeUtils2.getFileType("/sdcard/Download/a.JPG"));
        assertEquals("apk", FileTypeUtils2.getFileType("http://127.0.0.1/app.apk?v=2#top"));
        assertEquals("offline_pages", FileTypeUtils2.getFileType("page.mht"));
        assertEquals("other", FileTypeUtils2.getFileType("notes"));
        assertNull(FileTypeUtils2.getFileType(""));
        assertTrue(FileTypeUtils2.matchesType("/x/song.mp3", "audio"));
        assertFalse(FileTypeUtils2.matchesType("/x/song.mp3", null));
    }

    @Test
    public void partialDownloadsAndHiddenFilesAreLeftOutOfTheFileList() {
        assertTrue(FileTypeUtils2.isExcludedPath("/d/movie.mp4.cmdownload"));
        assertTrue(FileTypeUtils2.isExcludedPath("/d/movie.mp4.cmdownload.seg"));
        assertTrue(FileTypeUtils2.isExcludedPath("/d/.nomedia"));
        assertFalse(FileTypeUtils2.isExcludedPath("/d/movie.mp4"));
    }
}
