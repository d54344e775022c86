// Stand-in for firebase-jobdispatcher's JobParameters (not served): the running job, as handed to its JobService.
package com.firebase.jobdispatcher;

public final class JobParameters {
    final android.app.job.JobParameters platformParams;

    JobParameters(android.app.job.JobParameters platformParams) {
        this.platformParams = platformParams;
    }
}
