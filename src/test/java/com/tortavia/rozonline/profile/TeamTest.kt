/*
 * Builds referral trees on the test backend, starts the team screens under Robolectric and polls
 * with waitFor until their asynchronous loads fill the views. member() creates each user under a
 * lock on backend, links it to a parent and sets its coins, so level 1 holds a user's direct
 * members and level 2 holds their members. MyTeam is checked for per-level counts and coin totals,
 * and its level rows must open MemberActivity with a "level" extra. MemberActivity is checked for
 * paging on scroll, refresh back to page one, and hiding the phone number below level 1.
 */
package com.tortavia.rozonline.profile

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.Add_referral_activity
import com.tortavia.rozonline.activities.MemberActivity
import com.tortavia.rozonline.activities.MyTeam

import java.text.SimpleDateFormat
import java.util.Date

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

import server.Backend

/** My team (job 17) and the members of one level (job 18), built from the referral links. */
@RunWith(RobolectricTestRunner::class)
class TeamTest : AppTest() {

    /** A user that joined under [parent] with a referral code. */
    private fun member(parent: Backend.User, balance: Int): Backend.User = synchronized(backend) {
        // The regId is read inside apply after newUser, so each user gets its own name and number:
        // regId 5 gives "Member 5" and "8000000005". The lock covers the whole apply, so all four
        // fields are set together.
        backend.newUser().apply {
            name = "Member $regId"
            mobileNumber = (8000000000L + regId).toString()
            this.parent = parent
            this.balance = balance
        }
    }

    /**
     * The text stays empty until the screen's load fills it, which is why the tests poll on
     * isNotBlank before asserting.
     */
    private fun text(activity: MyTeam, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * The level goes in the Int extra "level", the same extra MyTeam's row click puts on its
     * intent.
     */
    private fun members(level: Int): MemberActivity =
        start(MemberActivity::class.java, Intent(context, MemberActivity::class.java).putExtra("level", level))

    @Test
    fun teamShowsLevelCountsAndCoinsAndOpensALevel() {
        val me = signIn()
        // me gets two direct members with 1200 and 15000 coins, and first gets one child with 7
        // coins, so level 1 counts 2 and level 2 counts 1.
        val first = member(me, 1200)
        member(me, 15000)
        member(first, 7)
        val activity = start(MyTeam::class.java)
        waitFor { text(activity, R.id.TextViewMember1).isNotBlank() }

        assertEquals(" 2 ", text(activity, R.id.TextViewMember1))
        // Values are padded with a space on each side; level 1 holds 1200 + 15000 = 16200 coins,
        // shown as " 16k ", while level 2's 7 coins are shown in full.
        assertEquals(" 16k ", text(activity, R.id.TextViewTotalCoins1))
        assertEquals(" 1 ", text(activity, R.id.TextViewMember2))
        assertEquals(" 7 ", text(activity, R.id.TextViewTotalCoins2))
        assertEquals(" 0 ", text(activity, R.id.TextViewMember3))

        // nextStarted returns the intent of the activity the click launched; the level comes from
        // the row that was tapped.
        activity.findViewById<View>(R.id.lv2_row).performClick()
        val next = nextStarted()!!
        assertEquals(MemberActivity::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("level", 0))
    }

    @Test
    fun aReferralCodeJoinsTheOwnersLevelOneTeam() {
        val owner = signIn()
        // The code is entered while newcomer is the latest user signed in, so it is newcomer whose
        // parent must become owner.
        val newcomer = signIn()
        val add = start(Add_referral_activity::class.java)
        add.findViewById<EditText>(R.id.user_referral).setText(owner.referralCode)
        add.findViewById<View>(R.id.add_refferal).performClick()
        waitFor { newcomer.parent != null }
        assertSame(owner, newcomer.parent)

        // Writing owner's regId and uniqueId straight into prefs makes owner the current user, so
        // MyTeam loads owner's team, with newcomer as its one level-1 member.
        prefs.edit().putInt("regId", owner.regId).putString("uniqueId", owner.uniqueId).commit()
        val team = start(MyTeam::class.java)
        waitFor { text(team, R.id.TextViewMember1).isNotBlank() }
        assertEquals(" 1 ", text(team, R.id.TextViewMember1))
    }

    @Test
    fun membersPageInOnScrollAndRefreshStartsAgain() {
        val me = signIn()
        // Balances run from 1 to 12; team[0] starts with 1 coin, and after addCoins its row must
        // show 6.
        val team = (1..12).map { member(me, it) }
        backend.addCoins(team[0], 5, 1)
        val activity = members(1)
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The first page holds 10 of the 12 members.
        waitFor { list.adapter?.itemCount == 10 }
        // The row's texts must include the name, the number, the balance and today's date in the
        // "EEE, d MMM yyyy" form.
        val firstRow = texts(list.getChildAt(0))
        assertTrue(firstRow.toString(), firstRow.containsAll(listOf(team[0].name, team[0].mobileNumber, "6",
            SimpleDateFormat("EEE, d MMM yyyy").format(Date()))))

        // reaching the end of the list asks for page 2, then for page 3 (empty), then no more
        list.scrollToPosition(9)
        // Page 2 brings the remaining 2 members.
        waitFor { list.adapter?.itemCount == 12 }
        list.scrollToPosition(11)
        // Scrolling to the last row asks for page 3, which comes back empty, so the adapter stops
        // asking and the count stays at 12.
        waitFor { !activity.adapter.isMoreDataAvailable }
        assertEquals(12, list.adapter!!.itemCount)

        // Refresh starts again at page 1, so the list drops back to 10 rows and index to 1.
        activity.onRefresh()
        waitFor { list.adapter?.itemCount == 10 && activity.index == 1 }

        // level 1 shows the phone number; a tap on it looks for WhatsApp
        list.getChildAt(0).findViewById<View>(R.id.number).performClick()
        // No WhatsApp is installed under Robolectric, so the tap can only end in this toast.
        assertEquals("Whatsapp not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun deeperLevelsHideTheNumberAndAnEmptyLevelShowsTheMessage() {
        val me = signIn()
        // child is at level 1 with 0 coins and its own member is at level 2 with 3 coins, which
        // leaves level 3 empty.
        val child = member(me, 0)
        member(child, 3)
        val level2 = members(2)
        val list = level2.findViewById<RecyclerView>(R.id.recycler_view)
        waitFor { list.adapter?.itemCount == 1 }
        // Below level 1 the whole phone row is GONE, not just emptied.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.llphoneNumber).visibility)

        val level3 = members(3)
        val nodata = level3.findViewById<TextView>(R.id.nodata)
        waitFor { nodata.text.isNotBlank() }
        // The empty message names the level, and its container must be VISIBLE.
        assertEquals("No members at level 3 yet", nodata.text.toString())
        assertEquals(View.VISIBLE, level3.findViewById<View>(R.id.ll_nodata).visibility)
    }
}
