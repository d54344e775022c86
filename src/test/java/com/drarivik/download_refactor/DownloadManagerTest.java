package com.drarivik.download_refactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aMissingFolderIsMadeWhenAskedAndRefusedOtherwise() throws Exception {
        File dir = new File(tmp.getRoot(), "a/b");
        try {
            DownloadManager.isDirectoryUsable(dir.getPath(), null, false);
            fail();
        } catch (DownloadException expected) {
        }
        assertTrue(DownloadManager.isDirectoryUsable(dir.getPath(), null, true));
        assertTrue(dir.isDirectory());
    }

    @Test
    public void aFileInPlaceOfTheFolderIsNotUsableAndSaysWhy() throws Exception {
        File file = tmp.newFile("plain");
        StringBuilder reason = new StringBuilder();
        assertFalse(DownloadManager.isDirectoryUsable(file.getPath(), reason, true));
        assertEquals(file.getPath() + " is not a folder", reason.toString());
        try {
            DownloadManager.isDirectoryUsable("", null, true);
            fail();
        } catch (DownloadException expected) {
        }
    }
}
