package com.drarivik.browser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void copyReplacesTheFileAndMakesItsFolder() throws IOException {
        File file = new File(tmp.getRoot(), "update/6.dat");
        assertTrue(FileUtils.copyStream(new ByteArrayInputStream("{\"a\":1}".getBytes(StandardCharsets.UTF_8)), file));
        assertTrue(FileUtils.copyStream(new ByteArrayInputStream("{}".getBytes(StandardCharsets.UTF_8)), file));
        assertEquals("{}", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aBrokenStreamLeavesNoPartFileBehind() {
        File file = new File(tmp.getRoot(), "part.dat");
        InputStream broken = new InputStream() {
            private int left = 3;

            @Override
            public int read() throws IOException {
                if (left-- > 0) {
                    return 'x';
                }
                throw new IOException("connection reset");
            }
        };
        assertFalse(FileUtils.copyStream(broken, file));
        assertFalse(file.exists());
    }
}
