package com.drarivik.download_refactor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PartialFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] bytes(int from, int count) {
        byte[] b = new byte[count];
        for (int i = 0; i < count; i++) {
            b[i] = (byte) (from + i);
        }
        return b;
    }

    @Test
    public void splitSegmentsWrittenOutOfOrderCloseIntoTheWholeFile() throws Exception {
        String path = new File(tmp.getRoot(), "a.bin.cmdownload").getPath();
        PartialFile file = new PartialFile(path);
        assertTrue(file.create());
        file.setTotalSize(30);
        PartialFile.PartialSegment first = file.takeSegment(true);
        file.splitSegment(first, 10);
        PartialFile.PartialSegment second = file.takeSegment(true);
        assertEquals(10, second.getStart());
        assertEquals(30, second.getEnd());
        assertEquals(2, file.getSplitCount());

        file.writeSegment(second, bytes(10, 20), 20);
        file.writeSegment(first, bytes(0, 10), 10);
        assertTrue(first.isComplete() && second.isComplete());
        assertNull(file.takeSegment(true));
        file.close();

        assertArrayEquals(bytes(0, 30), Files.readAllBytes(new File(path).toPath()));
        assertFalse(new File(path + ".seg").exists());
    }

    @Test
    public void aRestoredFileGoesOnFromWhereTheSavedSegmentsStopped() throws Exception {
        String path = new File(tmp.getRoot(), "b.bin.cmdownload").getPath();
        PartialFile file = new PartialFile(path);
        file.create();
        file.setUrl("http://127.0.0.1/b.bin");
        file.setTotalSize(8);
        file.setState(2);
        PartialFile.PartialSegment seg = file.takeSegment(true);
        file.writeSegment(seg, bytes(0, 3), 3);
        file.sync();

        PartialFile resumed = new PartialFile(path);
        assertTrue(resumed.restore());
        assertEquals(3, resumed.getLength());
        assertEquals(8, resumed.getSize());
        assertEquals(2, resumed.getState());
        PartialFile.PartialSegment rest = resumed.takeSegment(true);
        assertEquals(3, rest.getPosition());
        resumed.writeSegment(rest, bytes(3, 5), 5);
        resumed.close();
        assertArrayEquals(bytes(0, 8), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void closingWithMissingBytesFailsAndKeepsTheSideFile() throws Exception {
        String path = new File(tmp.getRoot(), "c.bin.cmdownload").getPath();
        PartialFile file = new PartialFile(path);
        file.create();
        file.setTotalSize(4);
        file.writeSegment(file.takeSegment(true), bytes(0, 2), 2);
        try {
            file.close();
            fail();
        } catch (DownloadStateException expected) {
        }
        assertTrue(new File(path + ".seg").exists());
    }

    @Test
    public void restoreWithoutSideFileHasNothingToResumeAndAGarbledOneThrows() throws Exception {
        File data = tmp.newFile("d.bin.cmdownload");
        assertFalse(new PartialFile(data.getPath()).restore());

        FileOutputStream out = new FileOutputStream(data.getPath() + ".seg");
        out.write(bytes(0, 6));
        out.close();
        try {
            new PartialFile(data.getPath()).restore();
            fail();
        } catch (DownloadException expected) {
        }
    }
}
