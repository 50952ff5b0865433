/*
 * Runs as a WorkManager job that checks three stored timers, read through Utils: the visit
 * timestamp, the read-and-earn start time and the watch-and-earn start time. For each timer that
 * has run out, doWork posts a notification, resets the stored value to its idle sentinel (0L for
 * visit, "0001-01-01T00:00:00" for the other two) and cancels the work queued under the matching
 * tag. Each check returns false for its sentinel, so a timer fires once and stays quiet until a
 * new start time is stored. The checks are independent, so one run can fire any number of them.
 */
package com.tortavia.rozonline.reciever

import android.content.Context
import android.content.SharedPreferences

import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.NotificationUtils
import com.tortavia.rozonline.utils.Utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class MyWorker(internal var context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    /**
     * Opened at construction from the private preferences file named by Common.pref_name; the
     * timers are read through Utils, not through this field.
     */
    internal var preferences: SharedPreferences

    init {
        this.preferences = context.getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
    }

    /**
     * Always reports success, even when nothing fired or a check swallowed an exception, so
     * WorkManager never retries this run.
     */
    override fun doWork(): Result {

        if (checkTime()) {
            NotificationUtils(applicationContext).showNotificationMessage("Install Task Open", "Install App and Open to Ern.", 2)
            WorkManager.getInstance(context).cancelAllWorkByTag("WORK_VISIT")
            Utils(context).setVisitLastTime(0L)
        }

        if (checkReadEa()) {
            NotificationUtils(applicationContext).showNotificationMessage(context.getString(R.string.read_jokes), "Read & Earn start.", 6)
            Utils(context).setReadEarnLastTime("0001-01-01T00:00:00", 15)
            WorkManager.getInstance(context).cancelAllWorkByTag("WORK_READ_EA")
        }

        if (checkWatchEarn()) {
            NotificationUtils(applicationContext).showNotificationMessage(context.getString(R.string.sharefun), "Watch & Ern start.", 7)
            Utils(context).setWatchEarnLastTime("0001-01-01T00:00:00", 15)
            WorkManager.getInstance(context).cancelAllWorkByTag("WORK_WATCH_EA")
        }
        return Result.success()
    }

    private fun checkTime(): Boolean {
        try {
            val currentTime = System.currentTimeMillis()
            val lastTime = Utils(context).visitLastTime

            // The interval is stored in hours. For example, 2 becomes 7,200,000 ms, so a visit
            // stamped at 1,000,000 ms fires once the clock reaches 8,200,000.
            val visitTime = TimeUnit.HOURS.toMillis(Utils(context).visitIntervalTime.toLong())

            // A zero or negative stamp means no visit is being timed.
            if (lastTime <= 0)
                return false
            else {
                if (currentTime - lastTime >= visitTime)
                    return true
                else
                    return false
            }
        } catch (e: Exception) {
            // Any failure while reading the values counts as not due.
            return false
        }

    }

    private fun checkReadEa(): Boolean {
        try {

            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

            val cal1 = Calendar.getInstance()
            val CURRENTTIME = cal1.time

            val cal2 = Calendar.getInstance()
            // The stored string is parsed before the sentinel test. The sentinel parses too, so
            // only a malformed value reaches the catch and yields false.
            val date2 = dateFormat.parse(Utils(context).readEarnLastTime)

            if (Utils(context).readEarnLastTime == "0001-01-01T00:00:00") {
                return false
            } else {
                cal2.time = date2
                // The due time is the start plus readEarnIntervalTime minutes. Both the due time
                // and the current time pass through the same seconds-only format, which drops
                // milliseconds. Example: a 10:00:00 start with 15 minutes gives 10:15:00; a clock
                // at 10:15:00.800 truncates to 10:15:00, so diff is 0 and the task counts as due.
                cal2.add(Calendar.MINUTE, Utils(context).readEarnIntervalTime)
                val done = dateFormat.format(cal2.time)
                val LASTTIME = dateFormat.format(CURRENTTIME)

                val DONETIME = dateFormat.parse(done)
                val d22 = dateFormat.parse(LASTTIME)

                val nTime = DONETIME.time
                val crTime = d22.time
                val diff = nTime - crTime

                return if (diff <= 0) true else false
            }

        } catch (e: Exception) {
            return false
        }

    }

    private fun checkWatchEarn(): Boolean {
        try {

            val dateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

            val cal1 = Calendar.getInstance()
            val CURRENTTIME = cal1.time

            val cal2 = Calendar.getInstance()
            // Same steps as checkReadEa, using the watch-and-earn start time and
            // watchEarnIntervalTime.
            val date2 = dateFormat.parse(Utils(context).watchEarnLastTime)

            if (Utils(context).watchEarnLastTime == "0001-01-01T00:00:00") {
                return false
            } else {
                cal2.time = date2
                cal2.add(Calendar.MINUTE, Utils(context).watchEarnIntervalTime)
                val done = dateFormat.format(cal2.time)
                val LASTTIME = dateFormat.format(CURRENTTIME)

                val DONETIME = dateFormat.parse(done)
                val d22 = dateFormat.parse(LASTTIME)

                val nTime = DONETIME.time
                val crTime = d22.time
                val diff = nTime - crTime

                return if (diff <= 0) true else false
            }

        } catch (e: Exception) {
            return false
        }

    }

    companion object {
        val EXTRA_OUTPUT_MESSAGE = "output_message"
    }
}
