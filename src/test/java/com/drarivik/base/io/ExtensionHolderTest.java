package com.drarivik.base.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

public class ExtensionHolderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writtenObjectReadsBackAndUnreadableFilesGiveNull() throws Exception {
        File file = new File(folder.getRoot(), "data");
        ArrayList<String> sites = new ArrayList<String>(Arrays.asList("a.com", "b.org"));
        assertTrue(ExtensionHolder.writeObject(sites, file));
        assertEquals(sites, ExtensionHolder.readObject(file));

        assertNull(ExtensionHolder.readObject(new File(folder.getRoot(), "missing")));
        File garbage = folder.newFile("garbage");
        FileWriter writer = new FileWriter(garbage);
        writer.write("not an object");
        writer.close();
        assertNull(ExtensionHolder.readObject(garbage));
    }

    @Test
    public void failedWriteLeavesNoFileBehind() throws Exception {
        File file = new File(folder.getRoot(), "data");
        ArrayList<Object> notSerializable = new ArrayList<Object>();
        notSerializable.add(new Object());
        assertFalse(ExtensionHolder.writeObject(notSerializable, file));
        assertFalse(file.exists());
    }
}
