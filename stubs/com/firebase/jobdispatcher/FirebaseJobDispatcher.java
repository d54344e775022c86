// Stand-in for firebase-jobdispatcher's FirebaseJobDispatcher (not served): hands jobs to its driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    static final int SCHEDULE_RESULT_SUCCESS = 0;
    static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;

    private final GooglePlayDriver driver;

    public FirebaseJobDispatcher(GooglePlayDriver driver) {
        this.driver = driver;
    }

    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    public int schedule(Job job) {
        return driver.schedule(job);
    }
}
