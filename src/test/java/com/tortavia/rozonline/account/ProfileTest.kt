/*
 * Drives the profile, referral, leader, number-change and country-change screens under
 * Robolectric. Each test signs users in, starts an activity, acts on its views, then checks the
 * screen started next and the values stored on the user or in the preferences. The dialog helpers
 * expect each submit to be answered by a dialog whose txt view holds the message and whose
 * txt_okay button leads on to the next screen. Steps within a test build on each other, so later
 * checks read state left by earlier taps.
 */
package com.tortavia.rozonline.account

import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.hbb20.CountryCodePicker
import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.Add_referral_activity
import com.tortavia.rozonline.activities.ChangeCountryActivity
import com.tortavia.rozonline.activities.ChangeNumberActivity
import com.tortavia.rozonline.activities.GroupLeaderActivity
import com.tortavia.rozonline.activities.OtpActivity
import com.tortavia.rozonline.activities.ProfilActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs 13–16: profile and leader, change of number and country, joining a leader by code. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : AppTest() {

    /**
     * Returns the latest dialog's message view, but only once that dialog is showing and has a txt
     * view. The condition needs both, so a dialog that shows without that view is waited past.
     */
    private fun dialogShows(): TextView {
        // The progress dialog shows first; the reply's dialog holds the text.
        waitFor { latestDialog()?.isShowing == true && latestDialog()!!.findViewById<TextView>(R.id.txt) != null }
        return latestDialog()!!.findViewById(R.id.txt)
    }

    /**
     * Presses OK on the latest dialog and returns the intent it started. The non-null assertion
     * fails the test when the press starts nothing.
     */
    private fun okThenNext(): Intent {
        latestDialog()!!.findViewById<View>(R.id.txt_okay).performClick()
        return nextStarted()!!
    }

    /** A finger's tap on the view's middle, delivered through its window. */
    private fun tap(view: View) {
        // getLocationInWindow fills at with the view's left and top in window pixels, and half the
        // size is added to reach the centre. For example, a 100 x 40 view at (20, 300) is touched
        // at (70, 320).
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // The events go to the root view, so the window's hit testing routes them to whatever
            // view lies under the point. Both events use time 0 and no meta state.
            view.rootView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        waitFor { true }
    }

    @Test
    fun profileShowsTheUserAndTheLeaderOnceAReferralCodeIsEntered() {
        // Two users are signed in in order. The profile check expects the second one to be shown,
        // and the first serves as the leader whose referral code is entered later.
        val leader = signIn()
        val user = signIn()
        val profile = start(ProfilActivity::class.java)
        waitFor { profile.findViewById<TextView>(R.id.user_name).text.contains(user.name) }
        // The add_referral entry must be visible for a user who has not yet joined a leader.
        assertEquals(View.VISIBLE, profile.findViewById<View>(R.id.add_referral).visibility)
        tap(profile.findViewById(R.id.change_mobile))
        assertEquals(ChangeNumberActivity::class.java.name, nextStarted()!!.component!!.className)

        val referral = start(Add_referral_activity::class.java)
        // A submit with the code field still empty must bring up the entRefer prompt.
        referral.findViewById<View>(R.id.add_refferal).performClick()
        assertEquals(referral.getString(R.string.entRefer), dialogShows().text.toString())
        referral.findViewById<EditText>(R.id.user_referral).setText(leader.referralCode)
        referral.findViewById<View>(R.id.add_refferal).performClick()
        // Joining is judged on the backend's record: the user's parent must become the leader
        // object itself.
        waitFor { user.parent == leader }

        val leaderScreen = start(GroupLeaderActivity::class.java)
        waitFor { leaderScreen.findViewById<TextView>(R.id.leader_name).text.contains(leader.name) }
    }

    @Test
    fun numberChangeReturnsToTheProfileOrToTheOtp() {
        val user = signIn()
        // Declared as var because the screen is started twice, once with a plain intent and once
        // with the kk extra.
        var change = start(ChangeNumberActivity::class.java)
        change.findViewById<EditText>(R.id.number_edittext).setText("9811122233")
        change.findViewById<View>(R.id.chnage_number).performClick()
        dialogShows()
        // With no extra, the accepted number leads back to the profile and is set on the user.
        assertEquals(ProfilActivity::class.java.name, okThenNext().component!!.className)
        assertEquals("9811122233", user.mobileNumber)

        // With kk set to 2, the same screen leads to the OTP screen instead. The new number is
        // then checked in the preferences under mobileNumber.
        val intent = Intent(context, ChangeNumberActivity::class.java).putExtra("kk", 2)
        change = start(ChangeNumberActivity::class.java, intent)
        change.findViewById<EditText>(R.id.number_edittext).setText("9811122244")
        change.findViewById<View>(R.id.chnage_number).performClick()
        dialogShows()
        assertEquals(OtpActivity::class.java.name, okThenNext().component!!.className)
        assertEquals("9811122244", prefs.getString("mobileNumber", null))
    }

    @Test
    fun countryChangeIsStored() {
        val user = signIn()
        val change = start(ChangeCountryActivity::class.java)
        // NP is the two-letter name code given to the picker. The same code is expected both on
        // the user and under the country preference.
        change.findViewById<CountryCodePicker>(R.id.country_picker).setCountryForNameCode("NP")
        change.findViewById<View>(R.id.chnage_country).performClick()
        dialogShows()
        assertEquals(ProfilActivity::class.java.name, okThenNext().component!!.className)
        assertEquals("NP", user.country)
        // The default of "" makes a missing key fail the comparison rather than throw.
        assertTrue(prefs.getString("country", "") == "NP")
    }
}
