/*
 * Reads and writes one serialized object per file under a file lock, and holds the single current
 * upload chooser for web file inputs. readFileObject takes a shared lock and writeFileObject takes
 * an exclusive one, so readers can overlap each other but not a writer that uses these methods.
 * Failures are swallowed: a read returns null and a write returns false. The chooser sits in one
 * static field; each open call replaces it, and the clear and dismiss calls act on it.
 */
package com.drarivik.util.log;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.drarivik.browser.view.impl.UploadHandler;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.channels.FileLock;

public class LockedFileIo {
    public static Object readFileObject(File in) {
        Object obj = null;
        // A null or missing file gives null without opening anything.
        if (in == null || !in.exists()) {
            return obj;
        }
        ObjectInputStream obin = null;
        FileInputStream fin = null;
        FileLock fLock = null;
        try {

            fin = new FileInputStream(in);
            // Takes a shared lock over the whole file range; it waits while another process holds
            // the exclusive lock from writeFileObject.
            fLock = fin.getChannel().lock(0, Long.MAX_VALUE, true);
            obin = new ObjectInputStream(fin);
            // Reads one object, the one writeFileObject stores. An IOException, including
            // EOFException, keeps the file, while ClassNotFoundException or another non-IO
            // exception deletes it.
            obj = obin.readUnshared();

        } catch (FileNotFoundException e1) {
        } catch (EOFException e) {
            e.printStackTrace();
        } catch (IOException e) {
        } catch (Exception e) {
            // 内容无法解析时删除文件
            in.delete();
        } catch (OutOfMemoryError e2) {
        } finally {
            // The lock is released before the streams are closed, and every close failure is
            // ignored.
            if (fLock != null) {
                try {
                    fLock.release();
                } catch (IOException e) {
                }
            }
            if (obin != null) {
                try {
                    obin.close();
                } catch (IOException e) {
                }
            }
            if (fin != null) {
                try {
                    fin.close();
                } catch (IOException e) {
                }
            }
        }
        return obj;
    }

    public static boolean writeFileObject(java.io.Serializable data, File file) {
        boolean result = false;
        if (data == null || file == null) {
            return result;
        }
        if (!file.exists()) {
            try {
                // A failed create is ignored; FileOutputStream then tries to create the file
                // itself.
                file.createNewFile();
            } catch (IOException e) {

            }
        }
        FileLock fLock = null;
        ObjectOutputStream obout = null;
        FileOutputStream fout = null;
        try {
            // Opened in append mode so the file is not truncated before the exclusive lock is
            // held. truncate(0) then empties it under the lock, so the appended write starts at
            // offset 0.
            fout = new FileOutputStream(file, true);
            fLock = fout.getChannel().lock();
            fout.getChannel().truncate(0);
            obout = new ObjectOutputStream(fout);
            obout.writeUnshared(data);
            obout.flush();
            fout.flush();
            // result becomes true only after both flushes succeed.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e2) {
        } finally {
            if (obout != null) {
                try {
                    // reset clears the stream's handle table before the close; failures here are
                    // ignored like the others.
                    obout.reset();
                } catch (IOException e) {
                }
            }
            if (fLock != null) {
                try {
                    fLock.release();
                } catch (IOException e) {
                }
            }
            if (obout != null) {
                try {
                    obout.close();
                } catch (IOException e) {
                }
            }
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    private static UploadHandler uploadChooser = null;

    public static void openFileChooser(Activity activity, ValueCallback<Uri> uploadMsg,
            String acceptType, String capture) {
        if (activity != null) {
            // Each open replaces the held chooser; a null activity leaves the previous one in
            // place.
            uploadChooser = new UploadHandler(activity);
            uploadChooser.openFileChooser(uploadMsg, acceptType, capture);
        }
    }
    
    @SuppressLint("NewApi")
    public static void openFileChooserWithParams(Activity activity, ValueCallback<Uri[]> filePathCallback,
            WebChromeClient.FileChooserParams fileChooserParams) {
        if (activity != null) {
            uploadChooser = new UploadHandler(activity);
            // FileChooserParams is an API 21 type, hence the NewApi suppression; the intent passed
            // on comes from those params.
            uploadChooser.openFileChooserLollipop(filePathCallback,
                    fileChooserParams.createIntent());
        }
    }

    public static UploadHandler getChooser() {
        return uploadChooser;
    }

    public static void clearChooser() {
        if (uploadChooser != null) {
            // Drops the reference without calling reset on it.
            uploadChooser = null;
        }
    }

    public static void dismissChooser() {
        if (uploadChooser != null) {
            // Resets the handler but keeps the reference, so getChooser still returns it.
            uploadChooser.reset();
        }
    }
}
