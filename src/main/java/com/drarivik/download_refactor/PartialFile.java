package com.drarivik.download_refactor;

import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The temp file of one download. Bytes are written at their final offsets; a side file (path +
 * ".seg") keeps the url, etag, total size, continuing state and the segments, so a later run
 * resumes where this one stopped. A segment runs from start to end (exclusive, -1 while the size
 * is unknown); position is the next byte to write.
 */
public class PartialFile {

    private static final int MAGIC = 0x444c5046;

    public static class PartialSegment {
        private final long start;
        private volatile long position;
        private volatile long end;
        private boolean inUse;

        PartialSegment(long start, long position, long end) {
            this.start = start;
            this.position = position;
            this.end = end;
        }

        public long getStart() {
            return start;
        }

        public long getPosition() {
            return position;
        }

        public long getEnd() {
            return end;
        }

        public boolean isComplete() {
            return end >= 0 && position >= end;
        }
    }

    private String path;
    private RandomAccessFile raf;
    private final ArrayList<PartialSegment> segments = new ArrayList<PartialSegment>();
    private String url;
    private String etag;
    private long totalSize = -1;
    private int state = 0;
    private boolean allocated = false;

    public PartialFile(String path) {
        this.path = path;
    }

    private File segFile(String p) {
        return new File(p + ".seg");
    }

    /** Starts an empty file with one segment covering the whole (still unknown) size. */
    public boolean create() {
        try {
            new File(path).delete();
            segFile(path).delete();
            raf = new RandomAccessFile(path, "rw");
            raf.setLength(0);
            synchronized (this) {
                segments.clear();
                segments.add(new PartialSegment(0, 0, -1));
            }
            writeHeader();
            return true;
        } catch (IOException e) {
            Log.w("downloads", "create partial file failed: " + e);
            close(raf);
            raf = null;
            return false;
        }
    }

    /**
     * Reads the side file back. False when there is nothing to resume; a side file that can't be
     * parsed throws DownloadException.
     */
    public boolean restore() throws DownloadException, IOException {
        File data = new File(path);
        File seg = segFile(path);
        if (!data.exists() || !seg.exists()) {
            return false;
        }
        DataInputStream in = new DataInputStream(new FileInputStream(seg));
        try {
            if (in.readInt() != MAGIC) {
                throw new DownloadException("bad partial file header: " + seg);
            }
            String savedUrl = in.readUTF();
            String savedEtag = in.readUTF();
            long size = in.readLong();
            int savedState = in.readInt();
            int count = in.readInt();
            if (count <= 0) {
                throw new DownloadException("no segments in " + seg);
            }
            ArrayList<PartialSegment> list = new ArrayList<PartialSegment>();
            for (int i = 0; i < count; i++) {
                long start = in.readLong();
                long position = in.readLong();
                long end = in.readLong();
                if (position < start || (end >= 0 && position > end)) {
                    throw new DownloadException("bad segment in " + seg);
                }
                list.add(new PartialSegment(start, position, end));
            }
            synchronized (this) {
                url = savedUrl.length() == 0 ? null : savedUrl;
                etag = savedEtag.length() == 0 ? null : savedEtag;
                totalSize = size;
                state = savedState;
                segments.clear();
                segments.addAll(list);
            }
        } catch (EOFException ex) {
            throw new DownloadException("truncated partial file header: " + seg);
        } finally {
            in.close();
        }
        raf = new RandomAccessFile(path, "rw");
        allocated = totalSize >= 0 && raf.length() >= totalSize;
        return true;
    }

    /** Moves the partial file (and its side file) to a new path and goes on writing there. */
    public synchronized void open(String newPath) {
        if (newPath == null || newPath.equals(path)) {
            return;
        }
        try {
            if (raf != null) {
                raf.close();
            }
            if (new File(path).renameTo(new File(newPath))) {
                segFile(path).renameTo(segFile(newPath));
                path = newPath;
            }
            raf = new RandomAccessFile(path, "rw");
            writeHeader();
        } catch (IOException e) {
            Log.w("downloads", "reopen partial file failed: " + e);
        }
    }

    public boolean isOpen() {
        return raf != null;
    }

    /** Bytes written so far, over all segments. */
    public synchronized long getLength() {
        long length = 0;
        for (PartialSegment seg : segments) {
            length += seg.position - seg.start;
        }
        return length;
    }

    public synchronized long getSize() {
        return totalSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        try {
            writeHeader();
        } catch (IOException e) {
            Log.w("downloads", "write partial file header failed: " + e);
        }
    }

    public synchronized int getSplitCount() {
        return segments.size();
    }

    public synchronized PartialSegment getSegment(int index) {
        return segments.get(index);
    }

    /** The first segment nobody works on that still misses bytes, or null. */
    public synchronized PartialSegment takeSegment(boolean markInUse) {
        for (PartialSegment seg : segments) {
            if (!seg.inUse && !seg.isComplete()) {
                if (markInUse) {
                    seg.inUse = true;
                }
                return seg;
            }
        }
        return null;
    }

    public synchronized void markInUse(PartialSegment seg) {
        seg.inUse = true;
    }

    public synchronized void releaseSegment(PartialSegment seg) {
        seg.inUse = false;
    }

    /**
     * Cuts seg at start + length; the rest becomes a new free segment right after it. Bytes already
     * written are never cut off, and a segment of unknown end is left whole.
     */
    public synchronized void splitSegment(PartialSegment seg, long length) {
        long point = Math.max(seg.start + length, seg.position);
        if (seg.end < 0 || point >= seg.end) {
            return;
        }
        PartialSegment rest = new PartialSegment(point, point, seg.end);
        seg.end = point;
        segments.add(segments.indexOf(seg) + 1, rest);
    }

    public synchronized void setUrl(String url) {
        this.url = url;
    }

    public synchronized void setEtag(String etag) {
        this.etag = etag;
    }

    /** A known size closes the open end of the last segment. */
    public synchronized void setTotalSize(long size) {
        totalSize = size;
        if (size >= 0) {
            for (PartialSegment seg : segments) {
                if (seg.end < 0) {
                    seg.end = size;
                }
            }
        }
    }

    public boolean isAllocated() {
        return allocated;
    }

    /**
     * Reserves the whole size on disk. The handler hears 0 on success, 1 when the size is unknown
     * and 2 when the disk refused.
     */
    public void allocate(FileAllocateResultHandler handler) {
        int code;
        synchronized (this) {
            if (totalSize < 0) {
                code = 1;
            } else {
                try {
                    if (raf.length() < totalSize) {
                        raf.setLength(totalSize);
                    }
                    code = 0;
                } catch (IOException e) {
                    Log.w("downloads", "allocate " + totalSize + " bytes failed: " + e);
                    code = 2;
                }
            }
            allocated = true;
        }
        if (handler != null) {
            handler.onFileAllocated(code, path);
        }
    }

    public synchronized void writeSegment(PartialSegment seg, byte[] data, int length) throws IOException {
        if (raf == null) {
            throw new IOException("partial file is closed: " + path);
        }
        raf.seek(seg.position);
        raf.write(data, 0, length);
        seg.position += length;
    }

    public void flush() throws IOException {
        writeHeader();
    }

    public synchronized void sync() throws IOException {
        if (raf == null) {
            return;
        }
        writeHeader();
        raf.getFD().sync();
    }

    /**
     * Ends a finished download: every segment must be complete. The file is cut to its size and
     * the side file removed, so only the content stays.
     */
    public synchronized void close() throws DownloadStateException, IOException {
        if (raf == null) {
            return;
        }
        if (totalSize >= 0) {
            for (PartialSegment seg : segments) {
                if (!seg.isComplete()) {
                    throw new DownloadStateException("segment " + seg.start + "-" + seg.end
                            + " stopped at " + seg.position);
                }
            }
            raf.setLength(totalSize);
        }
        raf.close();
        raf = null;
        segFile(path).delete();
    }

    private synchronized void writeHeader() throws IOException {
        if (raf == null) {
            return;
        }
        DataOutputStream out = new DataOutputStream(new FileOutputStream(segFile(path)));
        try {
            out.writeInt(MAGIC);
            out.writeUTF(url == null ? "" : url);
            out.writeUTF(etag == null ? "" : etag);
            out.writeLong(totalSize);
            out.writeInt(state);
            out.writeInt(segments.size());
            for (PartialSegment seg : segments) {
                out.writeLong(seg.start);
                out.writeLong(seg.position);
                out.writeLong(seg.end);
            }
        } finally {
            out.close();
        }
    }

    private static void close(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
            }
        }
    }
}
