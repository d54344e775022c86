package com.cmcm.report

import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService
import com.drarivik.browser.KApplication
import com.drarivik.browser.scheduling.ThreadManager
import com.telbenex.analytics.tracking.android.AppExistTrackingReceiver

/**
 * 日活上报服务.
 */
class DailyReporterService : JobService() {
    override fun onStopJob(jobParameters: JobParameters?): Boolean {
        return true
    }

    /**
     * Reporting runs on ThreadManager. jobFinished is called with false afterwards, and only when
     * jobParameters is non-null.
     */
    override fun onStartJob(jobParameters: JobParameters?): Boolean {
        ThreadManager.post(3, Runnable {
            AppExistTrackingReceiver.reportActiveUser(KApplication.getInstance())

            jobParameters?.let {
                jobFinished(jobParameters, false)
            }
        })
        return true
    }

}
