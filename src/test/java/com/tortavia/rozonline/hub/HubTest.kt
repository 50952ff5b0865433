/*
 * Checks the hub, the coin history and the redeem history against an in-process backend that each
 * test seeds under its lock. Tests sign in, add coins or redemptions to the backend's user record,
 * start the activity, and poll until the screen or the shared preferences reflect the server's
 * answer. Redemptions go through the app's own encrypted API client, so they reach the backend in
 * the same form a redemption screen would send. Two helpers read a list's rows and make a
 * redemption.
 */
package com.tortavia.rozonline.hub

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.CreditActivity
import com.tortavia.rozonline.activities.MainActivity
import com.tortavia.rozonline.activities.RedeemHistoryActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiUtils

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The hub (home), the coin history and the redeem history. */
@RunWith(RobolectricTestRunner::class)
class HubTest : AppTest() {
    /**
     * Measures and lays out the recycler at a fixed 1080x5000 so that its child rows exist under
     * Robolectric. It then joins each row's texts with spaces, so a test can check a row by
     * substring.
     */
    private fun rows(activity: Activity, list: Int): List<String> {
        val rv = activity.findViewById<RecyclerView>(list)
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 5000)
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)).joinToString(" ") }
    }

    /** Redeems through the app's own client, as the redemption screens do. */
    private fun paytm(rs: Int): JSONObject {
        // Points are the amount times 1000, so a request for 2 asks for 2000 points. regId and
        // uniqueId come from the signed-in user's preferences.
        val request = JSONObject().put("paytmNumber", "9000000001").put("paytmEmail", "a@example.com")
            .put("points", rs * 1000).put("amount", rs)
            .put("regId", prefs.getInt("regId", 0)).put("uniqueId", prefs.getString("uniqueId", ""))
        // The JSON request is encrypted to text and posted with a plain-text media type. The reply
        // body is decrypted before parsing, so both directions use Crypto with this context.
        val body = Crypto.Encrypt(request.toString(), context).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        // execute() runs the call on this thread, so the redemption is recorded before the test
        // starts any screen.
        return JSONObject(Crypto.Decrypt(ApiUtils.getAPIService(context)!!.petm(body).execute().body(), context))
    }

    @Test
    fun hubStoresHomeAndShowsTheBalance() {
        val user = signIn(country = "US")
        // These flags decide which menu entries the hub shows: the leaderboard is hidden and
        // today's tasks are shown.
        prefs.edit().putBoolean("showLeaderBoard", false).putBoolean("showTodayTask", true).commit()
        // Backend state is changed under its lock because the app's requests reach the backend
        // from other threads.
        synchronized(backend) { backend.addCoins(user, 4200, 14) }
        val main = start(MainActivity::class.java)
        // Polling on the stored balance waits for the home reply; the other stored keys are
        // checked after it arrives.
        waitFor { prefs.getInt("balance", -1) == 4200 }
        assertTrue(texts(main.window.decorView).contains("Wallet: 4200 coins"))
        assertEquals(1000, prefs.getInt("currencyCoins", 0))
        assertFalse(prefs.getBoolean("isRecharge", true))
        for (key in listOf("bonus", "referral", "redeem", "invalidBalance", "QuizEntryFee")) assertEquals(0, prefs.getInt(key, -1))
        for (key in listOf("guessWord", "findDifference", "findObject", "connectingDots", "jigsawPuzzel")) {
            // Each game key must hold a dotted lowercase name of at least two parts, not an empty
            // or fixed value.
            assertTrue(prefs.getString(key, "")!!.matches(Regex("[a-z]+(\\.[a-z]+)+")))
        }
        val labels = texts(main.findViewById<LinearLayout>(R.id.menu))
        assertTrue(labels.containsAll(listOf("Coin history", "Redeem history", "Today's tasks")))
        assertFalse(labels.contains("Leaderboard"))
    }

    @Test
    fun hubShowsTheRefusalOfAnUnknownUser() {
        signIn()
        // The backend does not know this uniqueId, so home refuses. The hub then shows the generic
        // error dialog and stores no balance.
        prefs.edit().putString("uniqueId", "not-mine").commit()
        start(MainActivity::class.java)
        waitFor { latestDialog()?.isShowing == true }
        val message = latestDialog()!!.findViewById<TextView>(android.R.id.message).text.toString()
        assertEquals(context.getString(R.string.something_went_wrong), message)
        assertFalse(prefs.contains("balance"))
    }

    @Test
    fun coinHistoryListsEarningsOnly() {
        val user = signIn()
        synchronized(backend) {
            // The second argument sets the earning's kind. The rows asserted below show 14 as
            // guess-word coins and 10 as the referral bonus.
            backend.addCoins(user, 3000, 14)
            backend.addCoins(user, 500, 10)
        }
        // This redemption spends coins but must not appear as a row in the credit list.
        assertTrue(paytm(2).getBoolean("status"))
        val credit = start(CreditActivity::class.java)
        // The adapter fills only after the history request returns, so the test waits for at least
        // one item before laying out rows.
        waitFor { credit.findViewById<RecyclerView>(R.id.rv_credit).adapter!!.itemCount > 0 }
        val rows = rows(credit, R.id.rv_credit)
        // Newest first: the referral coins, then the guess-word coins; the redemption is no earning.
        assertEquals(2, rows.size)
        assertTrue(rows[0], rows[0].contains(": 500") && rows[0].contains(context.getString(R.string.referal_bonus)))
        assertTrue(rows[1], rows[1].contains(": 3000") && rows[1].contains(context.getString(R.string.guess_word)))
    }

    @Test
    fun redeemHistoryShowsStatusAndChecksIt() {
        val user = signIn()
        synchronized(backend) { backend.addCoins(user, 6000, 14) }
        // A redemption of 5 asks for 5000 points. The row then shows the method, the amount 5, the
        // 5000 coins and a pending status.
        assertTrue(paytm(5).getBoolean("status"))
        val history = start(RedeemHistoryActivity::class.java)
        waitFor { history.findViewById<RecyclerView>(R.id.rv_redeem).adapter!!.itemCount == 1 }
        val row = rows(history, R.id.rv_redeem)[0]
        assertTrue(row, row.contains(": PayTM") && row.contains(": 5") && row.contains(": 5000") && row.contains(": pending"))
        val rv = history.findViewById<RecyclerView>(R.id.rv_redeem)
        val check = rv.getChildAt(0).findViewById<TextView>(R.id.check_status)
        assertEquals(View.VISIBLE, check.visibility)
        // Checking the status asks the backend again and shows its answer, still pending, in a
        // message dialog.
        check.performClick()
        waitFor { latestDialog()?.findViewById<TextView>(R.id.txt)?.text?.contains("pending") == true }
    }

    @Test
    fun emptyRedeemHistorySaysSo() {
        signIn()
        val history = start(RedeemHistoryActivity::class.java)
        waitFor { latestDialog()?.findViewById<TextView>(R.id.txt)?.text == "No record found.." }
        // Confirming the empty-history dialog closes the screen.
        latestDialog()!!.findViewById<TextView>(R.id.txt_okay).performClick()
        assertTrue(history.isFinishing)
    }

    @Test
    fun aRedemptionWithNoPayDateYetStillLists() {
        val user = signIn()
        synchronized(backend) { backend.addCoins(user, 6000, 14) }
        assertTrue(paytm(5).getBoolean("status"))
        // A null transactionDate in the stored record must not stop the row from being listed.
        synchronized(backend) { user.data.getJSONArray("hub_redeems").getJSONObject(0).put("transactionDate", JSONObject.NULL) }
        val history = start(RedeemHistoryActivity::class.java)
        waitFor { history.findViewById<RecyclerView>(R.id.rv_redeem).adapter!!.itemCount == 1 }
        val row = rows(history, R.id.rv_redeem)[0]
        assertTrue(row, row.contains(": PayTM") && row.contains(": pending"))
    }
}
