/*
 * Tests the leaderboard, the list of past winner days and a single day's winner list. row lays the
 * list out at a fixed size around a scroll, so that the holder for a position exists before it is
 * read. earned adds coin entries with a chosen timestamp to a backend user, and the winners
 * screens group these by day. The ranking test sets huge balances so the two users rank first and
 * second, and resets them in finally.
 */
package com.tortavia.rozonline.profile

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.LeaderBoardActivity
import com.tortavia.rozonline.activities.LeaderWinnerListActivity
import com.tortavia.rozonline.activities.LeaderWinnersActivity

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import server.Backend

/** The leaderboard (job 20) and the past winners by day (job 21). */
@RunWith(RobolectricTestRunner::class)
class LeaderBoardTest : AppTest() {

    /**
     * Rows are bound only once they are laid out, so the list is laid out at 1080×5000, scrolled,
     * then laid out again. Without the second pass the holder could be missing, and !! would
     * throw.
     */
    private fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        list.scrollToPosition(position)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Coins that [user] earned at [time] (yyyy-MM-dd'T'HH:mm:ss), as the coin history keeps them. */
    private fun earned(user: Backend.User, time: String, coins: Int) {
        // Every entry has id 0 and actionType "1", so only the coins and transactionDate differ
        // between calls.
        user.transactions.add(JSONObject().put("id", 0).put("coins", coins).put("actionType", "1")
            .put("transactionDate", time))
    }

    @Test
    fun leaderboardRanksByBalanceAndOpensWinners() {
        val me = signIn()
        // The user is created under the backend lock and named so its row can be matched.
        val second = synchronized(backend) { backend.newUser().apply { name = "Runner up" } }
        try {
            // 1.9 and 1.8 billion place these users above the rest. Both are shown shortened as
            // "2B".
            me.balance = 1_900_000_000
            second.balance = 1_800_000_000
            val activity = start(LeaderBoardActivity::class.java)
            val list = activity.findViewById<RecyclerView>(R.id.rv_leaderboard)
            waitFor { (list.adapter?.itemCount ?: 0) > 1 }
            assertEquals(listOf("1", me.name, "2B"), texts(row(list, 0)))
            assertEquals(listOf("2", "Runner up", "2B"), texts(row(list, 1)))

            activity.findViewById<View>(R.id.layout_winner).performClick()
            assertEquals(LeaderWinnersActivity::class.java.name, nextStarted()!!.component!!.className)
        } finally {
            // This runs even when an assertion fails, so later tests do not find these users at
            // the top.
            me.balance = 0
            second.balance = 0
        }
    }

    @Test
    fun winnersOfADayAreItsTopThreeEarners() {
        val users = synchronized(backend) { (1..4).map { i -> backend.newUser().apply { name = "Earner $i" } } }
        // 30 Dec has a single earning. On 31 Dec, Earner 2 has 200 + 250 = 450, Earner 1 has 300,
        // Earner 3 has 100 and Earner 4 has 50, so Earner 4 falls outside the top three.
        earned(users[0], "1999-12-30T09:00:00", 900)
        earned(users[0], "1999-12-31T10:00:01", 300)
        earned(users[1], "1999-12-31T10:00:02", 200)
        earned(users[1], "1999-12-31T18:30:00", 250)
        earned(users[2], "1999-12-31T10:00:03", 100)
        earned(users[3], "1999-12-31T10:00:04", 50)
        signIn()
        val activity = start(LeaderWinnersActivity::class.java)
        waitFor { activity.findViewById<RecyclerView>(R.id.rv_leaderboard_winner_date)?.adapter != null }
        val days = activity.findViewById<RecyclerView>(R.id.rv_leaderboard_winner_date)
        // one row per day, the oldest last
        val count = days.adapter!!.itemCount
        // Only rows ending in 1999 are compared, and the newer day comes first.
        assertEquals(listOf("Fri, 31 Dec 1999", "Thu, 30 Dec 1999"),
            (0 until count).map { texts(row(days, it)).single() }.filter { it.endsWith("1999") })
        // count - 2 is the second-last row, which is 31 Dec when 30 Dec is the oldest day.
        row(days, count - 2).performClick()

        val intent = nextStarted()!!
        assertEquals(LeaderWinnerListActivity::class.java.name, intent.component!!.className)
        // The intent started by the day's row is reused to open that day's winner list.
        val winners = start(LeaderWinnerListActivity::class.java, intent)
        val list = winners.findViewById<RecyclerView>(R.id.rv_winnerslist)
        // There are exactly three rows, although four users earned that day. Each row is joined
        // from its first, second and last text.
        assertEquals(3, list.adapter!!.itemCount)
        // the day's top three with their coins of the day
        assertEquals(listOf("1 Earner 2 450", "2 Earner 1 300", "3 Earner 3 100"),
            (0..2).map { texts(row(list, it)).let { t -> "${t[0]} ${t[1]} ${t.last()}" } })
    }

    @Test
    fun aDayWithoutWinnersSaysNoRecord() {
        signIn()
        // An empty winersData list makes the screen show a dialog with the app name, the no-record
        // text and okay.
        val intent = Intent(context, LeaderWinnerListActivity::class.java).putExtra("winersData", ArrayList<Any>())
        val activity = start(LeaderWinnerListActivity::class.java, intent)
        assertEquals(listOf(activity.getString(R.string.app_name), activity.getString(R.string.No_record_found),
            activity.getString(R.string.ok)),
            texts(latestDialog()!!.window!!.decorView))
    }
}
