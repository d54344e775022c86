/*
 * Describes one process by its pid and a path prefix, and reads every other property from files
 * under that prefix each time a getter is called, through ProcUtils or FileUtils, so results
 * reflect the moment of the call rather than of construction.
 */
package com.alterel.activitymanagerhelper.parser;

import com.alterel.activitymanagerhelper.utils.FileUtils;
import com.alterel.activitymanagerhelper.utils.ProcUtils;

import java.io.File;

public class Proc {
    private final String prefix;
    public final int pid;

    /**
     * Package-private, so instances come only from this parser package; file names such as "cwd"
     * and "stat" are appended straight to prefix, so it must end with a path separator.
     */
    Proc(String prefix, int pid) {
        this.prefix = prefix;
        this.pid = pid;
    }

    public String getProcessName() {
        return ProcUtils.getCmdline(this.prefix);
    }

    public int getPid() {
        return this.pid;
    }

    public int getUid() {
        return ProcUtils.getUid(this.prefix);
    }

    public int getPPid() {
        return ProcUtils.getPPid(this.prefix);
    }

    public int getOomAdj() {
        return ProcUtils.getOomAdj(this.prefix);
    }

    public File getCwd() {
        return new File(this.prefix + "cwd");
    }

    public ProcStat getStat() {
        String content = FileUtils.read(this.prefix + "stat");
        return ProcStat.newInstance(content);
    }

    @Override // java.lang.Object
    public String toString() {
        return String.format("pid=%d\n", Integer.valueOf(this.pid));
    }
}
