package com.drarivik.base.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in files. A file that is missing or can't be read gives null, and a
 * failed write leaves no half-written file behind.
 */
public class ExtensionHolder {

    public static Object readObject(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(file)));
            return in.readObject();
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                    // already read
                }
            }
        }
    }

    public static boolean writeObject(Serializable data, File file) {
        ObjectOutputStream out = null;
        boolean ok = false;
        try {
            out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(file)));
            out.writeObject(data);
            out.flush();
            ok = true;
        } catch (Exception e) {
            ok = false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    ok = false;
                }
            }
            if (!ok) {
                file.delete();
            }
        }
        return ok;
    }
}
