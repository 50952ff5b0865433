package com.tortavia.rozonline.profile

import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.JoingbonusActivity
import com.tortavia.rozonline.d.inviteandea.SharingScreenActivity

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Invite friends (job 19) and the joining bonus that it opens. */
@RunWith(RobolectricTestRunner::class)
class InviteTest : AppTest() {

    @After
    fun forgetShareValues() {
        prefs.edit().remove("share_level").remove("share_coin").remove("share_group_member_coin").commit()
    }

    private fun dialogText() = texts(latestDialog()!!.window!!.decorView)

    @Test
    fun inviteShowsCodeAndShareValuesCopiesCodeAndOpensJoiningBonus() {
        val me = signIn()
        // what the splash stores from the settings
        prefs.edit().putInt("share_level", 5).putInt("share_coin", 700).putInt("share_group_member_coin", 2500).commit()
        val activity = start(SharingScreenActivity::class.java)

        assertEquals(me.referralCode, activity.findViewById<TextView>(R.id.txt_refferal_code_lable).text.toString())
        assertEquals(activity.getString(R.string.invite_details, 5, 700, 2500),
            activity.findViewById<TextView>(R.id.referral_descr).text.toString())

        activity.findViewById<View>(R.id.referral_layout_inside).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(me.referralCode, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(activity.getString(R.string.referral_copied), ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.joining_bonus).performClick()
        assertEquals(JoingbonusActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun whatsappShareNeedsTheAppAndSendsCodeAndLink() {
        val me = signIn()
        val activity = start(SharingScreenActivity::class.java)
        activity.findViewById<View>(R.id.layout_invite_whap).performClick()
        latestDialog()!!.findViewById<View>(R.id.txt_okay).performClick()
        assertEquals(listOf(activity.getString(R.string.wtsap_notInstall), activity.getString(R.string.ok)), dialogText())

        val whatsapp = ComponentName("com.whatsapp", "com.whatsapp.Main")
        shadowOf(activity.packageManager).addActivityIfNotPresent(whatsapp)
        shadowOf(activity.packageManager).addIntentFilterForActivity(whatsapp,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        activity.findViewById<View>(R.id.layout_invite_whap).performClick()
        latestDialog()!!.findViewById<View>(R.id.txt_okay).performClick()
        val share = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.whatsapp", share.`package`)
        val text = share.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text, text.contains(me.referralCode) && text.contains("referrer=" + me.referralCode))
    }

    @Test
    fun joiningBonusShowsMembersJoinedAndCoinsOrTheRefusal() {
        val me = signIn()
        synchronized(backend) {
            repeat(2) { backend.newUser().parent = me }
            backend.newUser().parent = backend.newUser()
            backend.addCoins(me, 300, "6")
            backend.addCoins(me, 40, "1")
        }
        val activity = start(JoingbonusActivity::class.java)
        val count = activity.findViewById<TextView>(R.id.joining_count)
        waitFor { count.text.isNotBlank() }
        assertEquals("2", count.text.toString())
        assertEquals("300", activity.findViewById<TextView>(R.id.joining_coins).text.toString())

        prefs.edit().putString("uniqueId", "not-mine").commit()
        val refused = start(JoingbonusActivity::class.java)
        val nodata = refused.findViewById<TextView>(R.id.nodata)
        waitFor { nodata.text.isNotBlank() }
        assertEquals("Unknown user", nodata.text.toString())
    }
}
