/*
 * Checks that the rate-us and subscribe rewards each pay only once. claim grants the gallery
 * permission, clicks browse, answers the pick with a screenshot, taps release and waits for the
 * expected dialog. Rate us pays 1000 coins and sets rate_done in the app's shared preferences.
 * Each subscribe channel pays 100 and is reached by tapping its entry in the main screen's menu.
 * Balances are read from the same backend user, so the totals add up across the claims within one
 * test.
 */
package com.tortavia.rozonline.offers2

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.MainActivity
import com.tortavia.rozonline.activities.RatenowActivity
import com.tortavia.rozonline.activities.SubscribeActivity
import com.tortavia.rozonline.utils.Common
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Rate us (job 41) and subscribe (job 42): each reward is claimed once. */
@RunWith(RobolectricTestRunner::class)
class RateUsTest : AppTest() {

    /**
     * The result dialog is left open, so callers confirm or dismiss it wherever the next step
     * depends on it.
     */
    private fun claim(activity: android.app.Activity, message: String) {
        TestGallery.browse(activity)
        TestGallery.pick(activity)
        activity.findViewById<View>(R.id.release_button).performClick()
        waitFor { dialogSays(message) }
    }

    @Test
    fun rateUsPaysOnceAndIsRemembered() {
        val user = signIn()
        claim(start(RatenowActivity::class.java), "1000 coins added. Thank you!")
        assertEquals(1000, user.balance)
        // After the first claim the flag is 1, and 0 is the default when it was never written.
        assertEquals(1, context.getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE).getInt("rate_done", 0))

        // A second screen instance must refuse, and the balance stays at 1000.
        claim(start(RatenowActivity::class.java), "You have already collected this reward.")
        assertEquals(1000, user.balance)
    }

    @Test
    fun eachChannelIsClaimedOnceAndLeadsBackToTheHub() {
        val user = signIn()
        // each channel is opened from its entry of the hub
        fun subscribe(entry: Int): android.app.Activity {
            // Each call starts a new main screen and clicks the menu entry whose text equals the
            // channel's string. It then starts SubscribeActivity with the intent that the click
            // launched.
            val menu = start(MainActivity::class.java).findViewById<LinearLayout>(R.id.menu)
            (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == context.getString(entry) }.performClick()
            return start(SubscribeActivity::class.java, nextStarted())
        }

        claim(subscribe(R.string.menu_subscribe_youtube), "100 coins added. Thank you!")
        // Okay on the paid dialog must lead back to the hub. Every intent started since then is
        // drained, and MainActivity must be among them.
        latestDialog()!!.findViewById<View>(R.id.txt_okay).performClick()
        val started = generateSequence { nextStarted() }.map { it.component?.className }.toList()
        assertTrue(MainActivity::class.java.name in started)

        // The same channel is refused the second time, while the other two channels still pay, so
        // the total is 3 × 100 = 300.
        claim(subscribe(R.string.menu_subscribe_youtube), "You have already collected this reward.")
        claim(subscribe(R.string.menu_subscribe), "100 coins added. Thank you!")
        // The earlier paid dialog has the same text as the next one, so it is dismissed first.
        // Otherwise the next wait could pass on the old dialog.
        latestDialog()!!.dismiss()
        claim(subscribe(R.string.menu_subscribe_telegram), "100 coins added. Thank you!")
        assertEquals(300, user.balance)
    }
}
