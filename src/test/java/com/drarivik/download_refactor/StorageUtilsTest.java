package com.drarivik.download_refactor;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderNotMadeYetIsMeasuredOnItsNearestExistingParent() {
        File root = tmp.getRoot();
        ShadowStatFs.registerStats(root, 100, 40, 25);
        // Figures for a path that does not exist must not be the ones read.
        ShadowStatFs.registerStats(new File(root, "Download"), 10, 5, 5);
        String notYet = new File(root, "Download/sub").getPath();

        assertEquals(100L * ShadowStatFs.BLOCK_SIZE, StorageUtils.getTotalSize(notYet));
        assertEquals(25L * ShadowStatFs.BLOCK_SIZE, StorageUtils.getAvailableSpace(notYet));
        assertEquals(75, StorageUtils.getUsedPercent(notYet));
    }

    @Test
    public void noPathGivesNothing() {
        assertEquals(0, StorageUtils.getTotalSize(null));
        assertEquals(0, StorageUtils.getUsedPercent(null));
    }

    @Test
    public void sizesAreShownInBytesThenOneDecimalUnits() {
        assertEquals("512B", StorageUtils.formatSize(512));
        assertEquals("1.5KB", StorageUtils.formatSize(1536));
        assertEquals("2.0GB", StorageUtils.formatSize(2L * 1024 * 1024 * 1024));
        assertEquals("2048.0TB", StorageUtils.formatSize(2048L * 1024 * 1024 * 1024 * 1024));
    }
}
