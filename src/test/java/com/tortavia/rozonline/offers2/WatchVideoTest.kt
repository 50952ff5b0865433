/*
 * Tests the watch-and-earn list of two partner video apps. load starts the screen and waits until
 * both rows are bound, and status reads a row's status text. For an installed package, a row opens
 * the partner app with the user's regId and the row's interval and count limit; otherwise it opens
 * an install dialog. A view reported through OfferRoutesTwo.videoViewed locks that row. The last
 * test passes a reply encrypted with Crypto.Encrypt straight to redirect.
 */
package com.tortavia.rozonline.offers2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.WatchVideoActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.OfferRoutesTwo

/** Watch and earn (job 36): the partner video apps, each locked for its interval after a view. */
@RunWith(RobolectricTestRunner::class)
class WatchVideoTest : AppTest() {

    private fun load(): RecyclerView {
        val list = start(WatchVideoActivity::class.java).findViewById<RecyclerView>(R.id.recyclerView)
        // The wait needs both the adapter and two laid-out rows, so no row is read before it is
        // bound.
        waitFor { list.adapter != null && list.childCount == 2 }
        return list
    }

    private fun status(list: RecyclerView, i: Int) = list.getChildAt(i).findViewById<TextView>(R.id.status).text.toString()

    @Test
    fun opensAnAvailablePartnerAppWithTheUserAndItsLimits() {
        val user = signIn()
        ActiveTaskTest.installApp(context, "com.example.partner.clips")
        val list = load()
        assertEquals(listOf("Active", "Active"), listOf(status(list, 0), status(list, 1)))
        // Only the clips package is installed, so row 0 opens its activity with the three extras
        // checked below.
        list.getChildAt(0).findViewById<View>(R.id.status_layout).performClick()
        val opened = generateSequence { nextStarted() }.last()
        assertEquals("com.example.partner.clips.MainHashtagListActivity", opened.component!!.className)
        assertEquals(user.regId, opened.getIntExtra("regId", 0))
        // The interval 30 and the count limit 10 are the values this partner row carries on the
        // test backend.
        assertEquals(30, opened.getIntExtra("intervalTime", 0))
        assertEquals(10, opened.getIntExtra("countLimit", 0))

        // Not installed: the store dialog.
        list.getChildAt(1).findViewById<View>(R.id.status_layout).performClick()
        // Row 1's package is not installed, so tapping it brings the install prompt instead of an
        // activity.
        assertEquals(listOf("Install the app"), texts(latestDialog()!!.findViewById(R.id.txt)))
    }

    @Test
    fun aViewedAppIsLockedForItsInterval() {
        val user = signIn()
        // What the partner app reports once its video has been watched.
        OfferRoutesTwo.videoViewed(user, "com.example.partner.clips")
        val list = load()
        // Row 0 was just viewed, so it shows Disabled with an "Opens after" label and a view count
        // of 1, while row 1 stays Active.
        waitFor { status(list, 0) == "Disabled" }
        assertEquals("Opens after", list.getChildAt(0).findViewById<TextView>(R.id.timeText).text.toString())
        assertEquals("Active", status(list, 1))
        assertEquals("1 views", list.getChildAt(0).findViewById<TextView>(R.id.text_viewCount).text.toString())
        // The free row leaves the locked row's interval stored, for the reminder when it ends.
        assertNotEquals("0001-01-01T00:00:00", Utils(context).watchEarnLastTime)
    }

    @Test
    fun aFailedReloadHidesTheOldList() {
        signIn()
        val list = load()
        // A reload that the server answers with a failed status.
        (list.context as WatchVideoActivity).redirect(Crypto.Encrypt("{\"status\":false}", context))
        assertEquals(View.GONE, list.visibility)
        assertEquals(View.VISIBLE, (list.context as WatchVideoActivity).findViewById<View>(R.id.llNodata).visibility)
    }
}
