/*
 * Serializable record of one file's name, path, size and modification time, whose natural order
 * puts newer files first.
 */
package com.drarivik.toolkit.model;

import android.support.annotation.NonNull;

import java.io.Serializable;

public class FileItem implements Serializable, Comparable {
    public String name;
    public String path;
    public long size;
    public long lastModified;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareByTime((FileItem) o);
    }

    public FileItem(String name, String path, long size, long lastModified) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.lastModified = lastModified;
    }

    public int compareByTime(@NonNull FileItem fileInfo) {
        return fileInfo == null ? 0 : compareValues(lastModified, fileInfo.lastModified);
    }

    /**
     * Descending order: a=200 and b=100 give -1, so the later timestamp sorts first.
     */
    public int compareValues(long a, long b) {
        if (a > b)
            return -1;
        if (a == b)
            return 0;
        return 1;
    }

}
