// Stand-in for firebase-jobdispatcher's JobService (not served): a platform JobService that hands each start and stop to the subclass.
package com.firebase.jobdispatcher;

import android.annotation.TargetApi;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class JobService extends android.app.job.JobService {
    /** Returns true while work goes on after this returns; the subclass then calls jobFinished. */
    public abstract boolean onStartJob(JobParameters job);

    /** Returns true when the job should be run again. */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public final boolean onStartJob(android.app.job.JobParameters params) {
        return onStartJob(new JobParameters(params));
    }

    @Override
    public final boolean onStopJob(android.app.job.JobParameters params) {
        return onStopJob(new JobParameters(params));
    }

    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        jobFinished(job.platformParams, needsReschedule);
    }
}
