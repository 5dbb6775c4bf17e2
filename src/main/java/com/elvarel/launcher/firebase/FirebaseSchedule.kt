/*
 * Schedules and cancels a Firebase JobDispatcher job that runs WakeUpService, with every job
 * sharing the tag "my-wake_up". The recurring version repeats every five to six minutes, survives
 * reboots and replaces any job with that tag. The immediate version runs once within a minute,
 * lasts only until reboot and leaves an existing job in place. Cancelling by the same tag removes
 * either one.
 */
package com.elvarel.launcher.firebase

import android.content.Context
import com.elvarel.launcher.service.WakeUpService
import com.firebase.jobdispatcher.FirebaseJobDispatcher
import com.firebase.jobdispatcher.GooglePlayDriver
import com.firebase.jobdispatcher.Lifetime
import com.firebase.jobdispatcher.RetryStrategy
import com.firebase.jobdispatcher.Trigger

class FirebaseSchedule {
    companion object {
        fun scheduleJobDispatcher(ctx: Context) {
            try {

                val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(ctx))
                val myJob = dispatcher.newJobBuilder()
                        .setService(WakeUpService::class.java)
                        .setTag("my-wake_up")
                        .setRecurring(true)
                        .setLifetime(Lifetime.FOREVER)
                        .setTrigger(Trigger.executionWindow(300,360))
                        .setReplaceCurrent(true)
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        .build()

                // mustSchedule throws when scheduling fails, but the empty catch swallows that
                // error, so callers get no sign of failure.
                dispatcher.mustSchedule(myJob)

            } catch (e: Exception){}
        }
        fun scheduleJobDispatcherImmediate(ctx: Context) {
            try {

                val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(ctx))
                val myJob = dispatcher.newJobBuilder()
                        .setService(WakeUpService::class.java)
                        .setTag("my-wake_up")
                        .setLifetime(Lifetime.UNTIL_NEXT_BOOT)
                        .setTrigger(Trigger.executionWindow(0, 60))
                        .setReplaceCurrent(false)
                        .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                        .build()

                dispatcher.mustSchedule(myJob)

            } catch (e: Exception){}
        }

        fun cancelJobDispatcher(ctx: Context) {
            val dispatcher = FirebaseJobDispatcher(GooglePlayDriver(ctx))
            // Cancelling matches jobs by tag, so this string must equal the tag used by both
            // builders.
            dispatcher.cancel("my-wake_up")
        }
    }

}
