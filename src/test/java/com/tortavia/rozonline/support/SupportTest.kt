/*
 * Covers the support screens, each through the same loop: sign in, start the screen, fill its
 * fields, tap submit, then poll until a dialog or the backend state shows the outcome. Backend
 * data sits in each user's data JSON and in SupportRoutes.trafficRequests, and the tests read and
 * seed these under a lock on backend or on the list. Dialog checks use the latest dialog's txt
 * view, and list rows are read as their joined texts. The player tests invoke the private
 * submitCount by reflection after setting videoCount through Utils.
 */
package com.tortavia.rozonline.support

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BuyTrafficActivity
import com.tortavia.rozonline.activities.ContactusActivity
import com.tortavia.rozonline.activities.GetIdGameActivity
import com.tortavia.rozonline.activities.NotificationActivity
import com.tortavia.rozonline.activities.RIDActivity
import com.tortavia.rozonline.activities.SellTrafficActivity
import com.tortavia.rozonline.activities.WhatsNewActivity
import com.tortavia.rozonline.activities.plyr.PlyerNativeActivity
import com.tortavia.rozonline.utils.Utils

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import server.Backend
import server.SupportRoutes
import vc.info.clk.SSHistoryActivity

/** Support messages, traffic requests, the sample video, screenshot history and the small screens. */
@RunWith(RobolectricTestRunner::class)
class SupportTest : AppTest() {


    /**
     * Gives null when no dialog has been shown or it has no txt view.
     */
    private fun dialogText(): String? = latestDialog()?.findViewById<TextView>(R.id.txt)?.text?.toString()

    /**
     * Both conditions are checked, so a dialog still open from an earlier step with other text
     * cannot end the wait.
     */
    private fun waitForDialog(text: String) = waitFor { latestDialog()?.isShowing == true && dialogText() == text }

    private fun rows(activity: Activity, list: Int): List<String> {
        val rv = activity.findViewById<RecyclerView>(list)
        // The list is measured and laid out at 1080 by 5000 px so that its rows exist as child
        // views; each row becomes its texts joined by spaces.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 5000)
        return (0 until rv.childCount).map { texts(rv.getChildAt(it)).joinToString(" ") }
    }

    /**
     * A user with no feedbacks yet gives an empty array, not null.
     */
    private fun feedbacks(user: Backend.User): JSONArray = synchronized(backend) { user.data.optJSONArray("support_feedbacks") ?: JSONArray() }

    @Test
    fun contactUsNeedsASubjectAndSendsTheQuery() {
        val user = signIn()
        val screen = start(ContactusActivity::class.java)
        val query = screen.findViewById<EditText>(R.id.query_edittext)
        query.setText("My coins did not arrive")
        screen.findViewById<TextView>(R.id.submit_button).performClick()
        // A query with no subject chosen is refused with coomon_enter_query, and nothing is
        // stored.
        waitForDialog(screen.getString(R.string.coomon_enter_query))
        assertEquals(0, feedbacks(user).length())

        // The old dialog is dismissed, so the next wait can only match the new one.
        latestDialog()!!.dismiss()
        // The two-argument form selects as a tap does; Robolectric's one-argument form hands on no view.
        screen.findViewById<Spinner>(R.id.spinner1).setSelection(2, false)
        // The submit waits until the selection has registered; otherwise it would still see no
        // subject.
        waitFor { screen.findViewById<Spinner>(R.id.spinner1).selectedItemPosition == 2 }
        screen.findViewById<TextView>(R.id.submit_button).performClick()
        waitForDialog(screen.getString(R.string.query_has_been_received_successfully))
        // On success the query field is cleared, and the stored subject is spinner item 2's text.
        assertEquals("", query.text.toString())
        assertEquals("Coins not added after app install", feedbacks(user).getJSONObject(0).getString("subject"))
    }

    @Test
    fun supportMessagesListWithTheirAnswers() {
        val user = signIn()
        val screen = start(NotificationActivity::class.java)
        waitFor { screen.findViewById<TextView>(R.id.nodata).text.isNotEmpty() }
        // With no stored feedbacks, the screen shows this message instead of a list.
        assertEquals("You have not sent any query yet.", screen.findViewById<TextView>(R.id.nodata).text.toString())

        // One answered feedback is seeded directly, and a fresh screen must list it as subject,
        // message and answer.
        synchronized(backend) {
            user.data.put("support_feedbacks", JSONArray()
                .put(JSONObject().put("subject", "Other").put("message", "Where is my bonus?").put("answer", "It is added now.")))
        }
        val again = start(NotificationActivity::class.java)
        waitFor { rows(again, R.id.recycler_view).isNotEmpty() }
        assertEquals(listOf("Other Where is my bonus? It is added now."), rows(again, R.id.recycler_view))
    }

    @Test
    fun buyTrafficRefusesAMissingContact() {
        signIn()
        val screen = start(BuyTrafficActivity::class.java)
        screen.findViewById<EditText>(R.id.message_edittext).setText("100k visits a day")
        screen.findViewById<TextView>(R.id.submit_button).performClick()
        // A message with neither email nor Skype id is refused.
        waitForDialog("Please enter Email or Skype Id")

        screen.findViewById<EditText>(R.id.skype_edittext).setText("buyer.skype")
        screen.findViewById<TextView>(R.id.submit_button).performClick()
        // The Skype id alone is enough, and a buy request carries trafficType 1.
        waitFor { lastTraffic()?.optString("skype") == "buyer.skype" }
        assertEquals(1, lastTraffic()!!.getInt("trafficType"))
    }

    @Test
    fun sellTrafficSendsTheRequest() {
        val user = signIn()
        val screen = start(SellTrafficActivity::class.java)
        screen.findViewById<EditText>(R.id.email_edittext).setText("seller@example.com")
        screen.findViewById<TextView>(R.id.submit_button).performClick()
        // An email without a message is refused; once a name and message are added, the request is
        // stored with the user's regId and trafficType 2.
        waitForDialog("Please enter message")

        screen.findViewById<EditText>(R.id.name_edittext).setText("Seller")
        screen.findViewById<EditText>(R.id.message_edittext).setText("I run a news site")
        screen.findViewById<TextView>(R.id.submit_button).performClick()
        waitFor { lastTraffic()?.optInt("regId") == user.regId }
        assertEquals(listOf(2, "Seller", "seller@example.com"), lastTraffic()!!.let { listOf(it.getInt("trafficType"), it.getString("name"), it.getString("email")) })
    }

    /**
     * Gives the latest traffic request, read under the list's own lock, or null when there is
     * none.
     */
    private fun lastTraffic(): JSONObject? = synchronized(SupportRoutes.trafficRequests) { SupportRoutes.trafficRequests.lastOrNull() }

    @Test
    fun playerReportsAFinishedView() {
        val user = signIn()
        val screen = start(PlyerNativeActivity::class.java)
        // After one finished view is reported, the dialog shows, videoCount drops back to 0 and
        // the balance equals VIDEO_COINS.
        Utils(screen).videoCount = 1
        PlyerNativeActivity::class.java.getDeclaredMethod("submitCount").apply { isAccessible = true }.invoke(screen)
        waitFor { latestDialog()?.isShowing == true && Utils(screen).videoCount == 0 }
        assertEquals(SupportRoutes.VIDEO_COINS, synchronized(backend) { user.balance })
    }

    @Test
    fun playerShowsTheDailyLimit() {
        val user = signIn()
        synchronized(backend) {
            // Today's date in US-locale yyyy-MM-dd and a view count already at VIDEO_LIMIT make
            // the backend refuse the report, so videoCount stays 1 and no coins are added.
            user.data.put("support_videoDay", java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(java.util.Date()))
                .put("support_videoViews", SupportRoutes.VIDEO_LIMIT)
        }
        val screen = start(PlyerNativeActivity::class.java)
        Utils(screen).videoCount = 1
        PlyerNativeActivity::class.java.getDeclaredMethod("submitCount").apply { isAccessible = true }.invoke(screen)
        waitFor { latestDialog()?.isShowing == true && dialogText()!!.startsWith("You have watched today's") }
        assertEquals(1, Utils(screen).videoCount)
        assertEquals(0, synchronized(backend) { user.balance })
    }

    @Test
    fun screenshotHistoryListsTheUsersScreenshots() {
        val user = signIn()
        synchronized(backend) {
            // Two screenshot URLs under the backend's address must give two rows; a user with none
            // gets a dialog instead.
            user.data.put("support_screenShots", JSONArray().put("${backend.address}/shots/a.png").put("${backend.address}/shots/b.png"))
        }
        val screen = start(SSHistoryActivity::class.java, Intent(context, SSHistoryActivity::class.java).putExtra("regId", user.regId))
        waitFor { screen.findViewById<RecyclerView>(R.id.rv_history).adapter?.itemCount == 2 }

        val other = signIn()
        start(SSHistoryActivity::class.java, Intent(context, SSHistoryActivity::class.java).putExtra("regId", other.regId))
        waitForDialog("No screenshot has been uploaded yet.")
    }

    @Test
    fun resetIdOpensTheAdsSettings() {
        signIn()
        val screen = start(RIDActivity::class.java)
        // Starting the screen sets isResumeOnResetID, and its setting button opens the ADS_PRIVACY
        // action.
        assertTrue(prefs.getBoolean("isResumeOnResetID", false))
        assertEquals(screen.getString(R.string.reset_desc_one), screen.findViewById<TextView>(R.id.block_description).text.toString())
        screen.findViewById<android.view.View>(R.id.setting).performClick()
        assertEquals("com.google.android.gms.settings.ADS_PRIVACY", nextStarted()!!.action)
    }

    @Test
    fun whatsNewShowsTheReleaseNotes() {
        val screen = start(WhatsNewActivity::class.java)
        screen.findViewById<android.view.View>(R.id.one).performClick()
        waitFor { latestDialog()?.isShowing == true }
        // Tapping item one opens a dialog whose text begins the release notes.
        assertTrue(dialogText()!!.startsWith("1. Coins for \"Install & Open\""))
    }

    @Test
    fun gameIdIsHandedBackOnlyWhenSignedIn() {
        val user = signIn()
        // setup runs the activity through resume; a signed-in user gets RESULT_OK with regId and
        // uniqueId, and Login false gives RESULT_CANCELED.
        val signedIn = Robolectric.buildActivity(GetIdGameActivity::class.java).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(signedIn).resultCode)
        assertEquals(user.regId, shadowOf(signedIn).resultIntent.getIntExtra("regId", 0))
        assertEquals(user.uniqueId, shadowOf(signedIn).resultIntent.getStringExtra("uniqueId"))

        prefs.edit().putBoolean("Login", false).commit()
        val signedOut = Robolectric.buildActivity(GetIdGameActivity::class.java).setup().get()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signedOut).resultCode)
    }
}
