package com.tortavia.rozonline.offers2

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.ActiveTask
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Active tasks (job 37): the installed offer apps and their daily bonus. */
@RunWith(RobolectricTestRunner::class)
class ActiveTaskTest : AppTest() {

    @Test
    fun listsInstalledOfferAppsAndCollectsTheBonusOnce() {
        val user = signIn()
        installApp(context, "com.example.offer.wordquiz")
        val list = loadList()
        // Only the installed one of the offered apps is listed.
        assertEquals(listOf("Word Quiz"), rows(list).map { texts(it)[0] })

        rows(list)[0].findViewById<TextView>(R.id.coin_button).performClick()
        waitFor { dialogSays("Coins erned successfully.") }
        assertEquals(10, user.balance)

        // Back on the list, today's coins show as collected and a tap does not claim again.
        val again = rows(loadList())[0]
        assertEquals("Collected 10 coins", again.findViewById<TextView>(R.id.coin_button).text.toString())
        again.findViewById<TextView>(R.id.coin_button).performClick()
        waitFor { dialogSays("You have already erned coins for this app for today.") }
        assertEquals(10, user.balance)
    }

    @Test
    fun theKeepPeriodEndsTheDailyCoins() {
        val user = signIn()
        installApp(context, "com.example.offer.wordquiz")
        loadList()
        // Installed 8 days ago; the offer pays for 7 days.
        user.data.getJSONObject("offers2_installed").put("com.example.offer.wordquiz", "2000-01-01T10:00:00")
        val row = rows(loadList())[0]
        assertTrue(row.findViewById<TextView>(R.id.coin_button).visibility != android.view.View.VISIBLE)
    }

    private fun loadList(): RecyclerView {
        val activity = start(ActiveTask::class.java)
        val list = activity.findViewById<RecyclerView>(R.id.rv_credit)
        waitFor { list.adapter != null && list.childCount > 0 }
        return list
    }

    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    companion object {
        /** Makes a launchable app of the package appear installed on the device. */
        fun installApp(context: android.content.Context, pkg: String) {
            val pm = shadowOf(context.packageManager)
            val main = ComponentName(pkg, "$pkg.MainActivity")
            pm.addActivityIfNotPresent(main)
            pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                addCategory(Intent.CATEGORY_DEFAULT)
            })
        }
    }
}
