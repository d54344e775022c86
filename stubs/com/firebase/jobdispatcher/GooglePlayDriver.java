// Stand-in for firebase-jobdispatcher's GooglePlayDriver (not served): schedules jobs with the platform JobScheduler.
package com.firebase.jobdispatcher;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

public final class GooglePlayDriver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The job runs once the window opens and before it closes; a recurring job does so in every period of windowEnd seconds. */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    int schedule(Job job) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
        }
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int id = job.tag.hashCode();
        if (!job.replaceCurrent) {
            for (JobInfo pending : scheduler.getAllPendingJobs()) {
                if (pending.getId() == id) {
                    return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
                }
            }
        }
        JobInfo.Builder info = new JobInfo.Builder(id, new ComponentName(context, job.service))
                .setPersisted(job.lifetime == Job.FOREVER);
        long startMs = job.trigger.windowStart * 1000L;
        long endMs = job.trigger.windowEnd * 1000L;
        if (job.recurring && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            info.setPeriodic(endMs, endMs - startMs);
        } else if (job.recurring) {
            info.setPeriodic(endMs);
        } else {
            info.setMinimumLatency(startMs).setOverrideDeadline(endMs);
        }
        int network = JobInfo.NETWORK_TYPE_NONE;
        for (int constraint : job.constraints) {
            if (constraint == Job.ON_UNMETERED_NETWORK) {
                network = JobInfo.NETWORK_TYPE_UNMETERED;
            } else if (constraint == Job.ON_ANY_NETWORK && network == JobInfo.NETWORK_TYPE_NONE) {
                network = JobInfo.NETWORK_TYPE_ANY;
            } else if (constraint == Job.DEVICE_CHARGING) {
                info.setRequiresCharging(true);
            } else if (constraint == Job.DEVICE_IDLE) {
                info.setRequiresDeviceIdle(true);
            }
        }
        info.setRequiredNetworkType(network);
        return scheduler.schedule(info.build()) == JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS
                : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }
}
