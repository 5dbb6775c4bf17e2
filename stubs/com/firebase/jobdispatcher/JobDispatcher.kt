// Stand-in for Firebase JobDispatcher (the Play services scheduler), which no registry here
// serves. A scheduled job is handed to the platform's AlarmManager, which starts the job's service
// at the start of its window, and again every window start when the job is recurring. Alarms do
// not outlive a reboot, so the lifetime and retry strategy are taken and not used.
package com.firebase.jobdispatcher

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock

class GooglePlayDriver(val context: Context)

object Lifetime {
    const val UNTIL_NEXT_BOOT = 1
    const val FOREVER = 2
}

object RetryStrategy {
    const val DEFAULT_EXPONENTIAL = 1
}

class Trigger private constructor(val windowStart: Int, val windowEnd: Int) {
    companion object {
        fun executionWindow(windowStart: Int, windowEnd: Int) = Trigger(windowStart, windowEnd)
    }
}

class JobParameters(val tag: String)

class Job(val service: Class<out JobService>, val tag: String, val recurring: Boolean,
          val trigger: Trigger, val replaceCurrent: Boolean) {
    class Builder {
        private var service: Class<out JobService>? = null
        private var tag: String? = null
        private var recurring = false
        private var trigger = Trigger.executionWindow(0, 0)
        private var replaceCurrent = false

        fun setService(service: Class<out JobService>) = apply { this.service = service }
        fun setTag(tag: String) = apply { this.tag = tag }
        fun setRecurring(recurring: Boolean) = apply { this.recurring = recurring }
        fun setLifetime(lifetime: Int) = this
        fun setTrigger(trigger: Trigger) = apply { this.trigger = trigger }
        fun setReplaceCurrent(replaceCurrent: Boolean) = apply { this.replaceCurrent = replaceCurrent }
        fun setRetryStrategy(retryStrategy: Int) = this
        fun build() = Job(service!!, tag!!, recurring, trigger, replaceCurrent)
    }
}

class FirebaseJobDispatcher(driver: GooglePlayDriver) {
    private val context = driver.context
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // tag -> service class, so that cancel(tag) finds the alarm's intent again
    private val jobs = context.getSharedPreferences("jobdispatcher", Context.MODE_PRIVATE)

    fun newJobBuilder() = Job.Builder()

    fun mustSchedule(job: Job) {
        if (!job.replaceCurrent && operation(job.tag, null, PendingIntent.FLAG_NO_CREATE) != null) return
        cancel(job.tag)
        jobs.edit().putString(job.tag, job.service.name).commit()
        val operation = operation(job.tag, job.service.name, PendingIntent.FLAG_UPDATE_CURRENT)!!
        val start = SystemClock.elapsedRealtime() + job.trigger.windowStart * 1000L
        if (job.recurring) {
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, start,
                    Math.max(job.trigger.windowStart, 1) * 1000L, operation)
        } else {
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, start, operation)
        }
    }

    fun cancel(tag: String) {
        val operation = operation(tag, null, PendingIntent.FLAG_NO_CREATE) ?: return
        alarmManager.cancel(operation)
        operation.cancel()
        jobs.edit().remove(tag).commit()
    }

    /** The job's tag is the intent's action, so each tag has its own alarm. */
    private fun operation(tag: String, service: String?, flags: Int): PendingIntent? {
        val name = service ?: jobs.getString(tag, null) ?: return null
        val intent = Intent(tag).setClassName(context, name)
        return PendingIntent.getService(context, 0, intent, flags or PendingIntent.FLAG_IMMUTABLE)
    }
}

/** Started by the alarm for a job: hands it to onStartJob, and stops when that has nothing left to do. */
abstract class JobService : Service() {
    abstract fun onStartJob(job: JobParameters): Boolean

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val tag = intent?.action
        if (tag == null || !onStartJob(JobParameters(tag))) stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
