/*
 * Collects running processes into the library's own RunningAppProcessInfo records, choosing the
 * source by API level and by what the system reveals. Below API 21 it copies every entry of
 * ActivityManager.getRunningAppProcesses. From API 21 it uses that list only when some entry has a
 * uid other than the caller's. Otherwise it asks the RTApiClient, if one was set through
 * setSkeyclient and reports a connection with system privilege, and failing that it scans procfs,
 * keeping children of zygote. The remaining query methods return fixed empty results.
 */
package com.alterel.activitymanagerhelper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.alterel.activitymanagerhelper.parser.Proc;
import com.alterel.activitymanagerhelper.parser.Procfs;
import com.cmcm.rtstub.RTApiClient;
import com.cmcm.rtstub.RTRunningAppProcessInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityManagerHelper {
    /**
     * Stays null until setSkeyclient is called; while it is null, or when the client is
     * disconnected or lacks system privilege, the API 21+ fallback goes straight to procfs.
     */
    RTApiClient skeyclient = null;

    public void setSkeyclient(RTApiClient _skeyclient) {
        this.skeyclient = _skeyclient;
    }

    /**
     * Never returns null: an absent ActivityManager, a null or empty system list, or a failed
     * procfs read each just leave fewer entries in the returned list. Each branch builds fresh
     * records and adds them in the order its source yields them.
     */
    public List<RunningAppProcessInfo> getRunningAppProcesses(Context applicationContext) {
        List<RunningAppProcessInfo> procList = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 21) {
            ActivityManager mActivityManager = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = mActivityManager.getRunningAppProcesses();
                List<ActivityManager.RunningAppProcessInfo> _list = runningAppProcesses;
                if (runningAppProcesses != null && _list.size() != 0) {
                    for (ActivityManager.RunningAppProcessInfo info : _list) {
                        RunningAppProcessInfo processInfo = new RunningAppProcessInfo();
                        processInfo.processName = info.processName;
                        processInfo.pid = info.pid;
                        processInfo.uid = info.uid;
                        processInfo.importance = info.importance;
                        processInfo.pkgList = info.pkgList;
                        // lastTrimLevel is only read from API 16 on; older releases get 0.
                        if (Build.VERSION.SDK_INT < 16) {
                            processInfo.lastTrimLevel = 0;
                        } else {
                            processInfo.lastTrimLevel = info.lastTrimLevel;
                        }
                        processInfo.lru = info.lru;
                        processInfo.importanceReasonCode = info.importanceReasonCode;
                        processInfo.importanceReasonComponent = info.importanceReasonComponent;
                        processInfo.importanceReasonPid = info.importanceReasonPid;
                        try {
                            // processState is read by reflection from the system record; if the
                            // field is missing or not accessible the catches set -1, and a null
                            // value leaves the record's default untouched.
                            Field field = info.getClass().getDeclaredField("processState");
                            field.setAccessible(true);
                            Integer state = (Integer) field.get(info);
                            if (state != null) {
                                processInfo.processState = state.intValue();
                            }
                        } catch (IllegalArgumentException unused) {
                            processInfo.processState = -1;
                        } catch (IllegalAccessException unused2) {
                            processInfo.processState = -1;
                        } catch (NoSuchFieldException unused3) {
                            processInfo.processState = -1;
                        }
                        procList.add(processInfo);
                    }
                }
            }
        } else {
            // uid of the calling process, compared against each system entry to decide whether the
            // system list shows only this app.
            int myuid = android.os.Process.myUid();
            ActivityManager mActivityManager2 = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);
            // Starts true so that a missing ActivityManager, or a null or empty list, is handled
            // like a list showing only this app and drops to the fallbacks below.
            boolean isMyUIDOnly = true;
            List<ActivityManager.RunningAppProcessInfo> appList = null;
            if (mActivityManager2 != null) {
                appList = mActivityManager2.getRunningAppProcesses();
                if (appList != null && appList.size() != 0) {
                    List<ActivityManager.RunningAppProcessInfo> list = appList;
                    Iterator<ActivityManager.RunningAppProcessInfo> iterator = list.iterator();
                    // Stops at the first entry with a foreign uid; one such entry is enough to use
                    // the whole list.
                    while (true) {
                        if (!iterator.hasNext()) {
                            break;
                        } else if (iterator.next().uid != myuid) {
                            isMyUIDOnly = false;
                            break;
                        }
                    }
                }
            }
            // The system list is only trusted when it also shows processes of other apps
            if (!isMyUIDOnly) {
                // appList is non-null here, since isMyUIDOnly only turns false after the list was
                // read and found non-empty.
                for (ActivityManager.RunningAppProcessInfo info2 : appList) {
                    RunningAppProcessInfo processInfo2 = new RunningAppProcessInfo();
                    processInfo2.processName = info2.processName;
                    processInfo2.pid = info2.pid;
                    processInfo2.uid = info2.uid;
                    processInfo2.importance = info2.importance;
                    processInfo2.pkgList = info2.pkgList;
                    if (Build.VERSION.SDK_INT < 16) {
                        processInfo2.lastTrimLevel = 0;
                    } else {
                        processInfo2.lastTrimLevel = info2.lastTrimLevel;
                    }
                    processInfo2.lru = info2.lru;
                    processInfo2.importanceReasonCode = info2.importanceReasonCode;
                    processInfo2.importanceReasonComponent = info2.importanceReasonComponent;
                    processInfo2.importanceReasonPid = info2.importanceReasonPid;
                    try {
                        Field field2 = info2.getClass().getDeclaredField("processState");
                        field2.setAccessible(true);
                        Integer state2 = (Integer) field2.get(info2);
                        if (state2 != null) {
                            processInfo2.processState = state2.intValue();
                        }
                    } catch (IllegalArgumentException unused4) {
                        processInfo2.processState = -1;
                    } catch (IllegalAccessException unused5) {
                        processInfo2.processState = -1;
                    } catch (NoSuchFieldException unused6) {
                        processInfo2.processState = -1;
                    }
                    procList.add(processInfo2);
                }
            } else {
                // All three checks must pass; a disconnected or unprivileged client falls through
                // to the procfs scan.
                if (this.skeyclient != null && this.skeyclient.isConnected() && this.skeyclient.hasSystemPrivilege()) {
                    // The checks above use the injected client, while the list itself is fetched
                    // from the RTApiClient.getInst() instance.
                    List<RTRunningAppProcessInfo> appList2 = RTApiClient.getInst().getRunningAppProcesses();
                    if (appList2 != null && appList2.size() != 0) {
                        Iterator<RTRunningAppProcessInfo> iterator2 = appList2.iterator();
                        while (iterator2.hasNext()) {
                            RTRunningAppProcessInfo info3 = iterator2.next();
                            RunningAppProcessInfo processInfo3 = new RunningAppProcessInfo();
                            // Each field is copied from the system record that info3.get()
                            // returns, the same way as in the branches above.
                            processInfo3.processName = info3.get().processName;
                            processInfo3.pid = info3.get().pid;
                            processInfo3.uid = info3.get().uid;
                            processInfo3.importance = info3.get().importance;
                            processInfo3.pkgList = info3.get().pkgList;
                            if (Build.VERSION.SDK_INT < 16) {
                                processInfo3.lastTrimLevel = 0;
                            } else {
                                processInfo3.lastTrimLevel = info3.get().lastTrimLevel;
                            }
                            processInfo3.lru = info3.get().lru;
                            processInfo3.importanceReasonCode = info3.get().importanceReasonCode;
                            processInfo3.importanceReasonComponent = info3.get().importanceReasonComponent;
                            processInfo3.importanceReasonPid = info3.get().importanceReasonPid;
                            try {
                                Field field3 = info3.get().getClass().getDeclaredField("processState");
                                field3.setAccessible(true);
                                Integer state3 = (Integer) field3.get(info3.get());
                                if (state3 != null) {
                                    processInfo3.processState = state3.intValue();
                                }
                            } catch (IllegalArgumentException unused7) {
                                processInfo3.processState = -1;
                            } catch (IllegalAccessException unused8) {
                                processInfo3.processState = -1;
                            } catch (NoSuchFieldException unused9) {
                                processInfo3.processState = -1;
                            }
                            procList.add(processInfo3);
                        }
                        // Returns only when the client gave a non-empty list; a null or empty
                        // result continues to the procfs scan.
                        return procList;
                    }
                }
                Procfs mProcfs = Procfs.getInstance();
                int _ppid_app = -1;
                // Find zygote, the parent of all app processes
                try {
                    Iterator<Proc> iterator3 = mProcfs.getProcs().iterator();
                    while (iterator3.hasNext()) {
                        Proc proc = iterator3.next();
                        String _procname = proc.getProcessName();
                        int _pid = proc.getPid();
                        int _ppid2 = proc.getPPid();
                        // Only a process named exactly "zygote" whose parent is pid 1 is accepted,
                        // and the first match wins; for example zygote at pid 300 with parent 1
                        // sets _ppid_app to 300, so later only processes whose parent is 300 are
                        // kept.
                        if (_procname.equals("zygote") && _ppid2 == 1) {
                            _ppid_app = _pid;
                            break;
                        }
                    }
                } catch (IOException ioe) {
                    // A failed read leaves no parent to filter by, so the second pass keeps every
                    // process.
                    _ppid_app = -1;
                }
                try {
                    Iterator<Proc> iterator4 = mProcfs.getProcs().iterator();
                    while (iterator4.hasNext()) {
                        Proc proc2 = iterator4.next();
                        // Without a known zygote every process is taken, else only its children
                        if (_ppid_app == -1 || proc2.getPPid() == _ppid_app) {
                            RunningAppProcessInfo mRunningAppProcessInfo = new RunningAppProcessInfo();
                            // uid, pid and name come from the Proc getters, which read that
                            // process's files at this moment.
                            mRunningAppProcessInfo.uid = proc2.getUid();
                            mRunningAppProcessInfo.pid = proc2.getPid();
                            mRunningAppProcessInfo.processName = proc2.getProcessName();
                            // The system server process is reported under the name "system".
                            if (mRunningAppProcessInfo.processName.equals("system_server")) {
                                mRunningAppProcessInfo.processName = "system";
                            }
                            try {
                                // Looks up the packages that share this uid; any exception is
                                // printed and pkgList stays null.
                                mRunningAppProcessInfo.pkgList = applicationContext.getPackageManager().getPackagesForUid(mRunningAppProcessInfo.uid);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // An empty array is turned into null so the checks below only have to
                            // test for null.
                            if (mRunningAppProcessInfo.pkgList != null && mRunningAppProcessInfo.pkgList.length == 0) {
                                mRunningAppProcessInfo.pkgList = null;
                            }
                            // First looks for a package whose name equals the process name; for a
                            // process "com.example.app" with packages {"com.example.lib",
                            // "com.example.app"} the match at index 1 narrows pkgList to
                            // {"com.example.app"}.
                            boolean equal2pkg = false;
                            int packageInfo = 0;
                            while (true) {
                                if (mRunningAppProcessInfo.processName == null || mRunningAppProcessInfo.processName.isEmpty() || mRunningAppProcessInfo.pkgList == null) {
                                    break;
                                } else if (packageInfo < mRunningAppProcessInfo.pkgList.length) {
                                    if (mRunningAppProcessInfo.processName.equals(mRunningAppProcessInfo.pkgList[packageInfo])) {
                                        equal2pkg = true;
                                        break;
                                    } else {
                                        packageInfo++;
                                    }
                                } else {
                                    break;
                                }
                            }
                            if (equal2pkg) {
                                mRunningAppProcessInfo.pkgList = new String[1];
                                mRunningAppProcessInfo.pkgList[0] = mRunningAppProcessInfo.processName;
                            } else {
                                // Otherwise takes the first package contained in the process name,
                                // ignoring case and skipping null entries;
                                // "com.example.app:remote" contains "com.example.app", so pkgList
                                // becomes that one package. When neither search matches, pkgList
                                // keeps every package of the uid.
                                boolean contains2pkg = false;
                                int packageInfo2 = 0;
                                while (true) {
                                    if (mRunningAppProcessInfo.processName == null || mRunningAppProcessInfo.processName.isEmpty() || mRunningAppProcessInfo.pkgList == null) {
                                        break;
                                    } else if (packageInfo2 >= mRunningAppProcessInfo.pkgList.length) {
                                        break;
                                    } else if (mRunningAppProcessInfo.pkgList[packageInfo2] == null || !mRunningAppProcessInfo.processName.toLowerCase().contains(mRunningAppProcessInfo.pkgList[packageInfo2].toLowerCase())) {
                                        packageInfo2++;
                                    } else {
                                        contains2pkg = true;
                                        break;
                                    }
                                }
                                if (contains2pkg) {
                                    // packageInfo2 still holds the index at which the loop broke,
                                    // which is the matching package.
                                    String _pkgname = mRunningAppProcessInfo.pkgList[packageInfo2];
                                    mRunningAppProcessInfo.pkgList = new String[1];
                                    mRunningAppProcessInfo.pkgList[0] = _pkgname;
                                }
                            }
                            // A process with no readable name takes the first package of its uid
                            // as its name.
                            if ((mRunningAppProcessInfo.processName == null || mRunningAppProcessInfo.processName.isEmpty()) && mRunningAppProcessInfo.pkgList != null) {
                                mRunningAppProcessInfo.processName = mRunningAppProcessInfo.pkgList[0];
                            }
                            // importance is mapped from the process's oom adjustment; processState
                            // has no source in this path and gets -1, the same value the
                            // reflection failures use.
                            mRunningAppProcessInfo.importance = RunningAppProcessInfo.oomAdjToImportance(proc2.getOomAdj());
                            mRunningAppProcessInfo.processState = -1;
                            // Processes running as uid 0 are left out of the result.
                            if (mRunningAppProcessInfo.uid != 0) {
                                procList.add(mRunningAppProcessInfo);
                            }
                        }
                    }
                } catch (IOException ioe2) {
                    // procfs could not be read; keep what was collected so far
                }
            }
        }
        return procList;
    }

    /**
     * Returns a new empty list on each call; maxNum is not used.
     */
    public List<RunningServiceInfo> getRunningServices(int maxNum) {
        return new ArrayList();
    }

    /**
     * Returns a new empty list regardless of maxNum.
     */
    public List<RunningTaskInfo> getRunningTasks(int maxNum) {
        return new ArrayList();
    }

    /**
     * Returns a new empty list regardless of maxNum and flags.
     */
    public List<RecentTaskInfo> getRecentTasks(int maxNum, int flags) {
        return new ArrayList();
    }

    /**
     * Always returns null whatever pids holds, so callers must check for null.
     */
    public MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        return null;
    }

    /**
     * Does nothing with the given name.
     */
    public void killBackgroundProcesses(String s) {
    }
}
