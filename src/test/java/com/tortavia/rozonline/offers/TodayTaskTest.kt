/*
 * Drives today's task list against the backend and the app's local SQLite table. openList starts
 * the list, waits for refreshing to end, and lays the recycler out at a fixed width so that rows
 * can be clicked by adapter position. Tests shape the list by installing packages, writing to the
 * local table, or editing the user's backend data (claimed offers, visits, tasks). They then check
 * the row count, the screen each tile opens, and the balance.
 */
package com.tortavia.rozonline.offers

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.AdView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.InstallTaskOrganicActivity
import com.tortavia.rozonline.activities.offeractivity.OpenAppActivity
import com.tortavia.rozonline.activities.offeractivity.ShareWinActivity
import com.tortavia.rozonline.activities.offeractivity.TodayTaskActivity
import com.tortavia.rozonline.activities.offeractivity.VisitActivity
import com.tortavia.rozonline.database.SQLitehalper
import com.tortavia.rozonline.help.InstallHelp
import com.tortavia.rozonline.offers.OpenAndShareTest.Companion.install
import com.tortavia.rozonline.reciever.IAppsRecv
import com.tortavia.rozonline.utils.Common

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 30, 31, 34 and 53: today's task list, its install states, an app installed from an ad, the bonus and a visit slot. */
@RunWith(RobolectricTestRunner::class)
class TodayTaskTest : AppTest() {

    /**
     * openList sets this field, and the row helper reads it, so openList must run before any row
     * is used.
     */
    private lateinit var list: RecyclerView

    private fun openList(): TodayTaskActivity {
        val a = start(TodayTaskActivity::class.java)
        list = a.findViewById(R.id.recycler_view)
        val refresh = a.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)
        waitFor { !refresh.isRefreshing && list.visibility == View.VISIBLE }
        // Rows are measured at exactly 1080 wide and at most 8000 high, so every row gets a view
        // holder in one layout pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, list.measuredHeight)
        return a
    }

    /**
     * The non-null assertion fails if position i was not laid out.
     */
    private fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView

    private fun dialogText() = latestDialog()?.findViewById<TextView>(R.id.txt)?.text?.toString() ?: ""

    private fun now() = System.currentTimeMillis()

    /**
     * Polls until an activity start is recorded, for starts that come after asynchronous work.
     */
    private fun started(): Intent {
        var next: Intent? = null
        waitFor { next = nextStarted(); next != null }
        return next!!
    }

    @Test
    fun listShowsOffersByInstallStateAndOpensTheirScreens() {
        val user = signIn()
        install(context, "com.example.offer.cricket")
        install(context, "com.example.other.news")
        // an app that the install receiver recorded as installed from an ad
        SQLitehalper(context).addOtherData(context, 1, "com.example.other.news", 3, 1, 3)
        val a = openList()

        // the other app on top, the two offers, then the two visit slots
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals(View.GONE, a.findViewById<View>(R.id.layout_winner).visibility)
        // In the local rows of type 1, offer 101 is marked installed because its package is
        // installed, and offer 102 is not.
        val rows = SQLitehalper(context).getDataFromDB(Common.table_name).filter { it.type == 1 }.associateBy { it.offerId }
        assertEquals(1, rows[101]!!.installstatus)
        assertEquals(0, rows[102]!!.installstatus)

        row(0).findViewById<View>(R.id.install_open_layout).performClick()
        val other = nextStarted()!!
        assertEquals(OpenAppActivity::class.java.name, other.component!!.className)
        // Row 0 is the app installed from an ad, and it opens the open-app screen with type 2.
        assertEquals(2, other.getIntExtra("type", 0))
        row(1).findViewById<View>(R.id.install_open_layout).performClick()
        val open = nextStarted()!!
        assertEquals(OpenAppActivity::class.java.name, open.component!!.className)
        assertEquals(101, open.getIntExtra("offerId", 0))
        // Row 2 is offer 102, whose app is not installed, so it opens the organic install screen
        // with the app's name.
        row(2).findViewById<View>(R.id.install_open_layout).performClick()
        val organic = nextStarted()!!
        assertEquals(InstallTaskOrganicActivity::class.java.name, organic.component!!.className)
        assertEquals("Daily Recipes", organic.getStringExtra("appname"))
        // removed again, the cricket tile opens the install screen with its own coins
        shadowOf(context.packageManager).removePackage("com.example.offer.cricket")
        row(1).findViewById<View>(R.id.install_open_layout).performClick()
        // With the package gone, the tile's s1 extra is the install screen's message about install
        // coins and daily opens.
        assertEquals("Install the app and get 50 coins now. Then open it daily for 3 days to earn 5 coins a day.", nextStarted()!!.getStringExtra("s1"))

        // visits stay locked while install offers are open
        row(3).findViewById<View>(R.id.visit_layout).performClick()
        assertEquals(context.getString(R.string.complete_firsttask), dialogText())
        assertEquals(0, user.balance)
    }

    @Test
    fun appInstalledAfterAnAdClickIsListedAndPaysOnce() {
        val user = signIn()
        // the app came from the store, so its screens show banners
        context.packageManager.setInstallerPackageName(context.packageName, "com.android.vending")
        // A banner unit id in preferences lets the help screen show an AdView whose listener the
        // test can call.
        prefs.edit().putString("banner", "ca-app-pub-0000000000000000/0000000000").commit()
        val help = start(InstallHelp::class.java)
        // a click on the banner that leaves the app, as the ad SDK reports it
        (help.findViewById<ViewGroup>(R.id.adView).getChildAt(0) as AdView).adListener.run { onAdClicked(); onAdOpened(); onAdLeftApplication() }
        // the advertised app comes from the store within Time1
        install(context, "com.example.other.news")
        context.packageManager.setInstallerPackageName("com.example.other.news", "com.android.vending")
        // Passing the package-added broadcast straight to the receiver records the install, since
        // the ad click came first and the installer is the store.
        IAppsRecv().onReceive(context, Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other.news")))

        openList()
        assertEquals(5, list.adapter!!.itemCount)
        row(0).findViewById<View>(R.id.install_open_layout).performClick()
        // The activity is built from the intent the row started, so it gets type 2 and the package
        // extras.
        val open = Robolectric.buildActivity(OpenAppActivity::class.java, nextStarted()).setup()
        assertEquals(2, open.get().intent.getIntExtra("type", 0))
        latestDialog()!!.findViewById<View>(R.id.txt_okay).performClick()
        assertEquals("com.example.other.news", nextStarted()!!.`package`)
        // Backdating the start by the required time plus one second makes the resume pay.
        prefs.edit().putString("last_interstial_timing", (now() - context.resources.getInteger(R.integer.time) - 1000).toString()).commit()
        open.pause().resume()
        waitFor { open.get().isFinishing }
        assertEquals(20, user.balance)
        // claimed, it leaves the list
        openList()
        // The claimed app leaves the list, one row fewer than before.
        assertEquals(4, list.adapter!!.itemCount)
    }

    @Test
    fun visitSlotOpensAPartnerAppAndReopensAfterItsInterval() {
        val user = signIn()
        install(context, "com.example.offer.cricket")
        install(context, "com.example.offer.recipes")
        // Both offers are marked claimed now in the user's backend data.
        user.data.put("offers1_claimed", JSONObject().put("101", now()).put("102", now()))
        openList()

        // claimed offers whose apps are installed leave the list: only the visit slots stay
        assertEquals(2, list.adapter!!.itemCount)
        row(0).findViewById<View>(R.id.visit_layout).performClick()
        assertEquals(VisitActivity::class.java.name, nextStarted()!!.component!!.className)

        start(VisitActivity::class.java)
        // VisitActivity starts a partner activity inside one of the installed offer packages and
        // records one visit on the backend.
        val visit = started()
        assertEquals("vc.info.clk.RupiaActivity", visit.component!!.className)
        assertTrue(visit.component!!.packageName.startsWith("com.example.offer."))
        assertEquals(1, user.data.getJSONArray("offers1_visits").length())

        // the next slot opens only after the interval
        prefs.edit().putBoolean("isActivityLeave", false).commit()
        start(VisitActivity::class.java)
        waitFor { dialogText().isNotEmpty() }
        // The interval is four hours. Just after a visit the countdown reads 04:00:00, or a second
        // or so under.
        assertTrue(dialogText(), Regex("Your next visit opens in (03:59:\\d\\d|04:00:00)\\.").matches(dialogText()))

        // A single visit five hours old is past the four-hour interval, so the slot opens again.
        user.data.put("offers1_visits", JSONArray().put(now() - 5 * 3600_000L))
        prefs.edit().putBoolean("isActivityLeave", false).commit()
        start(VisitActivity::class.java)
        assertEquals("vc.info.clk.RupiaActivity", started().component!!.className)
    }

    @Test
    fun shareSlotFollowsTheVisitsAndTheBonusIsGivenOnce() {
        val user = signIn()
        // Two visits in the last seconds and a task count of 2 use up today's visits, so only the
        // share slot is listed.
        user.data.put("offers1_visits", JSONArray().put(now() - 1000).put(now() - 2000))
        user.data.put("offers1_tasks", 2)
        val a = openList()

        // with the visits of today used, the share slot is the task
        assertEquals(1, list.adapter!!.itemCount)
        row(0).findViewById<View>(R.id.share_layout).performClick()
        val share = nextStarted()!!
        assertEquals(ShareWinActivity::class.java.name, share.component!!.className)
        // The share message ends with the user's referral code.
        assertTrue(share.getStringExtra("shareMessage")!!.endsWith(user.referralCode))

        // the bonus banner claims once
        val banner = a.findViewById<View>(R.id.layout_winner)
        assertEquals(View.VISIBLE, banner.visibility)
        banner.performClick()
        assertEquals(Intent(context, com.tortavia.rozonline.activities.offeractivity.BonusDetailsActivity::class.java).component, nextStarted()!!.component)
        // text_winner claims the bonus, while the banner itself only opens the details screen.
        a.findViewById<View>(R.id.text_winner).performClick()
        waitFor { dialogText().contains("bonus coins") }
        assertEquals(View.GONE, banner.visibility)
        // The claim pays 25 bonus coins and hides the banner.
        assertEquals(25, user.balance)
        // A second call to giveWiner is refused by the backend, and a freshly opened list keeps
        // the banner hidden.
        a.giveWiner()
        waitFor { dialogText().contains("already") }
        assertEquals(25, user.balance)
        assertEquals(View.GONE, openList().findViewById<View>(R.id.layout_winner).visibility)
    }
}
