package com.elvarel.launcher.service

import com.elvarel.launcher.SwipeLauncherService
import com.elvarel.launcher.pref.KotlinPrefs
import com.firebase.jobdispatcher.JobParameters
import com.firebase.jobdispatcher.JobService

/**
 * The scheduled wake-up job: brings the overlay service back while swipe is on. It has nothing
 * left to do after that, so it reports itself finished.
 */
class WakeUpService : JobService() {
    override fun onStartJob(job: JobParameters): Boolean {
        if (KotlinPrefs.IS_SWIPE) {
            SwipeLauncherService.startServiceFirebase(applicationContext)
        }
        return false
    }
}
