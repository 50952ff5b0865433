// Waits, as WorkerTest.kt.pending, for reciever/MyWorker, utils/NotificationUtils and reciever/AlarmReceiver to come
// into the build (with TodayTaskActivity, WatchVideoActivity and VideoFunAdapter); then it is renamed to WorkerTest.kt.
package com.tortavia.rozonline.support

import android.app.NotificationManager
import android.content.Context

import androidx.work.Configuration
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.futures.SettableFuture
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.activities.offeractivity.TodayTaskActivity
import com.tortavia.rozonline.activities.offeractivity.WatchVideoActivity
import com.tortavia.rozonline.reciever.AlarmReceiver
import com.tortavia.rozonline.reciever.MyWorker
import com.tortavia.rozonline.utils.Utils

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executor

/** The reminders: MyWorker's three timers, the notifications they post and the screens those open. */
@RunWith(RobolectricTestRunner::class)
class WorkerTest : AppTest() {

    /**
     * The notification manager's shadow is fetched again on each use, so it shows what has been
     * posted so far.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * Formats local time minus the minutes in the form used for the watch and read timestamps; 16
     * gives a time 960,000 ms ago.
     */
    private fun minutesAgo(minutes: Int) =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(Date(System.currentTimeMillis() - minutes * 60_000L))

    private fun runWorker(): ListenableWorker.Result {
        // The inline executor runs all work on the calling thread, so doWork has finished when it
        // returns.
        val now = Executor { it.run() }
        // The parameters are built by hand: no input, no tags, attempt 0, a factory that creates
        // nothing, and progress and foreground updaters whose futures never complete.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, now,
            WorkManagerTaskExecutor(now), object : WorkerFactory() {
                override fun createWorker(c: Context, name: String, p: WorkerParameters): ListenableWorker? = null
            }, { _, _, _ -> SettableFuture.create() }, { _, _, _ -> SettableFuture.create() })
        return MyWorker(context, params).doWork()
    }

    @Before
    fun workManager() {
        // One WorkManager per process, as on a device; the worker only cancels tagged work with it.
        try {
            // initialize throws IllegalStateException once a WorkManager exists in this process,
            // so that exception is ignored and each test can call this.
            WorkManager.initialize(context, Configuration.Builder().setExecutor { it.run() }.build())
        } catch (e: IllegalStateException) {
        }
    }

    @Test
    fun dueVisitReminderOpensTodaysTasks() {
        // The interval is 3 hours and the last visit was 4 hours ago, so the visit reminder is
        // due.
        Utils(context).setVisitIntervalTime(3)
        Utils(context).setVisitLastTime(System.currentTimeMillis() - 4 * 3_600_000L)
        assertEquals(ListenableWorker.Result.success(), runWorker())

        // The reminder is id 333; tapping it opens TodayTaskActivity with from_where true, and the
        // visit time is reset to 0.
        val posted = notifications.getNotification(333)
        assertEquals("Install Task Open", posted.extras.getString("android.title"))
        val tap = shadowOf(posted.contentIntent).savedIntent
        assertEquals(TodayTaskActivity::class.java.name, tap.component!!.className)
        assertTrue(tap.getBooleanExtra("from_where", false))
        assertEquals(0L, Utils(context).visitLastTime)
    }

    @Test
    fun timersNotYetDuePostNothing() {
        // 2 hours is under the 3-hour interval, the watch time is only 10 of 15 minutes old, and
        // the read timer already holds the value the worker writes after firing, so nothing is
        // posted and the watch time is left unchanged.
        Utils(context).setVisitIntervalTime(3)
        Utils(context).setVisitLastTime(System.currentTimeMillis() - 2 * 3_600_000L)
        val watched = minutesAgo(10)
        Utils(context).setWatchEarnLastTime(watched, 15)
        Utils(context).setReadEarnLastTime("0001-01-01T00:00:00", 15)
        runWorker()
        assertEquals(0, notifications.size())
        assertEquals(watched, Utils(context).watchEarnLastTime)
    }

    @Test
    fun dueWatchReminderOpensWatchAndEarnAndReadResetsSilently() {
        // Watch is 16 minutes past against 15 and read is 30; only watch posts a notification (id
        // 777, opening WatchVideoActivity), and both timers are reset to "0001-01-01T00:00:00".
        Utils(context).setWatchEarnLastTime(minutesAgo(16), 15)
        Utils(context).setReadEarnLastTime(minutesAgo(30), 15)
        runWorker()

        assertEquals(1, notifications.size())
        val tap = shadowOf(notifications.getNotification(777).contentIntent).savedIntent
        assertEquals(WatchVideoActivity::class.java.name, tap.component!!.className)
        assertEquals("0001-01-01T00:00:00", Utils(context).watchEarnLastTime)
        assertEquals("0001-01-01T00:00:00", Utils(context).readEarnLastTime)
    }

    @Test
    fun alarmPostsTheVisitNotification() {
        // The alarm clears firstTimeNotification and posts id 333 with the message text.
        prefs.edit().putBoolean("firstTimeNotification", true).commit()
        AlarmReceiver().onReceive(context, android.content.Intent())
        assertFalse(prefs.getBoolean("firstTimeNotification", true))
        assertEquals("This is a MESSEAGE", notifications.getNotification(333).extras.getString("android.text"))
    }
}
