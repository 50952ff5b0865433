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

    private fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        list.scrollToPosition(position)
        list.measure(0, 0)
        list.layout(0, 0, 1080, 5000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Coins that [user] earned on [day] (yyyy-MM-dd), as the coin history keeps them. */
    private fun earned(user: Backend.User, day: String, coins: Int) {
        user.transactions.add(JSONObject().put("id", 0).put("coins", coins).put("actionType", "1")
            .put("transactionDate", "$day 10:00:00"))
    }

    @Test
    fun leaderboardRanksByBalanceAndOpensWinners() {
        val me = signIn()
        val second = synchronized(backend) { backend.newUser().apply { name = "Runner up" } }
        try {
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
            me.balance = 0
            second.balance = 0
        }
    }

    @Test
    fun winnersOfADayAreItsTopThreeEarners() {
        val users = synchronized(backend) { (1..4).map { i -> backend.newUser().apply { name = "Earner $i" } } }
        earned(users[0], "1999-12-31", 300)
        earned(users[1], "1999-12-31", 200)
        earned(users[1], "1999-12-31", 250)
        earned(users[2], "1999-12-31", 100)
        earned(users[3], "1999-12-31", 50)
        signIn()
        val activity = start(LeaderWinnersActivity::class.java)
        waitFor { activity.findViewById<RecyclerView>(R.id.rv_leaderboard_winner_date)?.adapter != null }
        val days = activity.findViewById<RecyclerView>(R.id.rv_leaderboard_winner_date)
        // the oldest day comes last
        val day = row(days, days.adapter!!.itemCount - 1)
        assertEquals(listOf("Fri, 31 Dec 1999"), texts(day))
        day.performClick()

        val intent = nextStarted()!!
        assertEquals(LeaderWinnerListActivity::class.java.name, intent.component!!.className)
        val winners = start(LeaderWinnerListActivity::class.java, intent)
        val list = winners.findViewById<RecyclerView>(R.id.rv_winnerslist)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals(listOf("1", "Earner 2", "Won 100.0", "450"), texts(row(list, 0)))
        assertEquals(listOf("3", "Earner 3", "Won 25.0", "100"), texts(row(list, 2)))
    }

    @Test
    fun aDayWithoutWinnersSaysNoRecord() {
        signIn()
        val intent = Intent(context, LeaderWinnerListActivity::class.java).putExtra("winersData", ArrayList<Any>())
        val activity = start(LeaderWinnerListActivity::class.java, intent)
        assertEquals(listOf(activity.getString(R.string.app_name), activity.getString(R.string.No_record_found),
            activity.getString(R.string.ok)),
            texts(latestDialog()!!.window!!.decorView))
    }
}
