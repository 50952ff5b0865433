/*
 * Tests the 30-day offers, from the list screen to a details screen whose day cells are found by
 * the resource names d1_status, d2_status and so on. Time spent in the offer app is simulated by
 * storing a past timestamp in last_interstial_timing and then pausing and resuming the details
 * activity. For that reason those tests build the activity through a Robolectric controller. The
 * calendar test edits the backend's offers2_thirty state for offer 202 between two launches, so
 * the second launch reads a calendar that began three days earlier.
 */
package com.tortavia.rozonline.offers2

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.CoolActivity
import com.tortavia.rozonline.activities.CoolOfferDetails
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** 30-day offers (jobs 39, 40): the list, the calendar, and today's claim. */
@RunWith(RobolectricTestRunner::class)
class ThirtyDayOfferTest : AppTest() {

    /**
     * The id is resolved from a name built from the day number, e.g. day 4 gives "d4_status".
     */
    private fun status(activity: CoolOfferDetails, day: Int): String =
        activity.findViewById<TextView>(activity.resources.getIdentifier("d${day}_status", "id", context.packageName)).text.toString()

    /** Comes back from the offer app after the given time in it. */
    private fun returnAfter(controller: org.robolectric.android.controller.ActivityController<CoolOfferDetails>, millis: Long) {
        // The stored value is the current time minus the given span, in epoch milliseconds as a
        // string; 20_000 means twenty seconds in the app. commit writes it synchronously, before
        // the pause and resume.
        prefs.edit().putString("last_interstial_timing", (System.currentTimeMillis() - millis).toString()).commit()
        controller.pause().resume()
    }

    @Test
    fun anOfferOpenedTodayMarksTodayDone() {
        val user = signIn()
        ActiveTaskTest.installApp(context, "com.example.offer.wordquiz")
        val list = start(CoolActivity::class.java).findViewById<RecyclerView>(R.id.recycler_view)
        // Both offers are expected in this order, although only the word quiz package is installed
        // here.
        waitFor { list.childCount == 2 }
        assertEquals(listOf("Word Quiz", "Recipe Book"), (0 until 2).map { texts(list.getChildAt(it))[0] })
        list.getChildAt(0).findViewById<View>(R.id.main_layout).performClick()
        // The last started intent is the details screen. It is reused to build a controller so
        // that the activity can be paused and resumed later.
        val details = generateSequence { nextStarted() }.last()
        assertEquals(CoolOfferDetails::class.java.name, details.component!!.className)

        val controller = Robolectric.buildActivity(CoolOfferDetails::class.java, details).setup()
        val activity = controller.get()
        // On a fresh calendar, day 1 shows "In process" once the state has loaded.
        waitFor { status(activity, 1) == "In process" }
        activity.findViewById<View>(R.id.d1_layout).performClick()
        // Tapping today's cell explains the task, and okay then launches the offer app's package.
        assertEquals("Open the app and use it for a while to earn its coins.", latestDialog()!!.findViewById<TextView>(R.id.txt).text.toString())
        latestDialog()!!.findViewById<View>(R.id.txt_okay).performClick()
        assertEquals("com.example.offer.wordquiz", generateSequence { nextStarted() }.last().`package`)

        // Twenty seconds in the app is enough to pay day 1's 5 coins and turn the cell to Success.
        returnAfter(controller, 20_000)
        waitFor { dialogSays("Day 1 done: 5 coins added.") }
        waitFor { status(activity, 1) == "Success" }
        assertEquals(5, user.balance)
    }

    @Test
    fun todayPaysOnceAndOnlyAfterEnoughTimeInTheApp() {
        val user = signIn()
        ActiveTaskTest.installApp(context, "com.example.offer.recipes")
        val intent = Intent(context, CoolOfferDetails::class.java).putExtra("package", "com.example.offer.recipes").putExtra("offerId", 202)
        val controller = Robolectric.buildActivity(CoolOfferDetails::class.java, intent).setup()
        waitFor { status(controller.get(), 1) == "In process" }

        // The flag is written before each return. With only 2_000 ms in the app, the open-app
        // alert shows and nothing is paid.
        prefs.edit().putBoolean("isComeBackToBrowser", true).commit()
        returnAfter(controller, 2_000)
        assertEquals(true, dialogSays(context.getString(R.string.open_app_alert)))
        assertEquals(0, user.balance)

        // After 20_000 ms day 1 pays 5 coins. A second return on the same day is refused, and the
        // balance stays at 5.
        prefs.edit().putBoolean("isComeBackToBrowser", true).commit()
        returnAfter(controller, 20_000)
        waitFor { dialogSays("Day 1 done: 5 coins added.") }
        prefs.edit().putBoolean("isComeBackToBrowser", true).commit()
        returnAfter(controller, 20_000)
        waitFor { dialogSays("You have already collected today's coins.") }
        assertEquals(5, user.balance)
    }

    @Test
    fun pastDaysShowDoneOrMissedAndLaterDaysPending() {
        val user = signIn()
        // Nothing is installed here, and the calendar state is read from the backend once the
        // first launch has loaded it.
        val intent = Intent(context, CoolOfferDetails::class.java).putExtra("package", "com.example.offer.recipes").putExtra("offerId", 202)
        val first = start(CoolOfferDetails::class.java, intent)
        waitFor { status(first, 1) == "In process" }
        // The calendar began three days ago and day 1 was done.
        val state = user.data.getJSONObject("offers2_thirty").getJSONObject("202")
        // start becomes a yyyy-MM-dd date three days back, so today counts as day 4.
        state.put("start", java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US)
            .format(java.util.Date(System.currentTimeMillis() - 3 * 86_400_000L)))
        // Index 0 of done stands for day 1 and is set to 1, marking it done.
        state.getJSONArray("done").put(0, 1)

        val activity = start(CoolOfferDetails::class.java, intent)
        waitFor { status(activity, 4) == "In process" }
        // Day 1 is done, days 2 and 3 passed without a claim, day 4 is today and day 5 is still
        // ahead.
        assertEquals(listOf("Success", "Missed", "Missed", "In process", "Pending"), (1..5).map { status(activity, it) })
    }
}
