/*
 * Exercises the open-app and share screens against the backend. openApp starts OpenAppActivity
 * with fixed offer extras, and the dialog's okay button launches the target package. The test then
 * backdates last_interstial_timing and pauses and resumes the activity; on that resume the screen
 * decides whether to pay. A paid claim shows in the backend user's balance, and a second claim of
 * the same app is refused. install registers a package with a launcher activity so that the
 * screens find it installed.
 */
package com.tortavia.rozonline.offers

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.view.View
import android.widget.TextView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.OpenAppActivity
import com.tortavia.rozonline.activities.offeractivity.ShareWinActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 32, 33 and 35: open an offer app and claim, open another app and claim, share to groups. */
@RunWith(RobolectricTestRunner::class)
class OpenAndShareTest : AppTest() {

    /**
     * Every open uses price 50, keepCoins 5 and 3 keep days. type picks the task kind and offerId
     * the backend offer, and setup() runs the activity through create, start and resume.
     */
    private fun openApp(type: Int, pkg: String, offerId: Int = 0) = Robolectric.buildActivity(
        OpenAppActivity::class.java,
        Intent(context, OpenAppActivity::class.java).putExtra("packageName", pkg).putExtra("type", type)
            .putExtra("offerId", offerId).putExtra("price", 50).putExtra("keepCoins", 5).putExtra("KeepInstallDays", 3)
    ).setup()

    /**
     * Returns an empty string when there is no dialog or no txt view, so waits can poll it without
     * null checks.
     */
    private fun dialogText() = latestDialog()?.findViewById<TextView>(R.id.txt)?.text?.toString() ?: ""

    private fun click(id: Int) = latestDialog()!!.findViewById<View>(id).performClick()

    /** Opens the app from the dialog, comes back after `awayMs`, and returns the controller. */
    private fun openAndComeBack(type: Int, pkg: String, offerId: Int, awayMs: Long) = openApp(type, pkg, offerId).also {
        // The okay button launches the target app, and for type 1 the offerId travels with the
        // launch intent.
        click(R.id.txt_okay)
        val launched = nextStarted()!!
        assertEquals(pkg, launched.`package`)
        if (type == 1) assertEquals(offerId, launched.getIntExtra("offerId", 0))
        // Backdating the stored start time by awayMs makes the resume see that much time gone.
        // Pausing and then resuming is when the screen checks it.
        prefs.edit().putString("last_interstial_timing", (System.currentTimeMillis() - awayMs).toString()).commit()
        it.pause().resume()
    }

    @Test
    fun installedOfferPaysAfterTheSetTimeAndOnlyOnce() {
        val user = signIn()
        install(context, "com.example.offer.cricket")
        // R.integer.time is the time away the screen requires before paying; one second more puts
        // the return past it.
        val away = context.resources.getInteger(R.integer.time) + 1000L

        // back too early: the retry dialog, nothing paid
        val c = openAndComeBack(1, "com.example.offer.cricket", 101, 0)
        assertEquals(context.getString(R.string.open_app_alert), dialogText())
        assertEquals(0, user.balance)

        // its "reopen" launches the app again; back after the set time: the offer's coins
        click(R.id.txt_okay)
        assertEquals("com.example.offer.cricket", nextStarted()!!.`package`)
        prefs.edit().putString("last_interstial_timing", (System.currentTimeMillis() - away).toString()).commit()
        c.pause().resume()
        waitFor { c.get().isFinishing }
        // The toast text must match the app's message exactly, including its spelling.
        assertEquals("50 coins erned.", ShadowToast.getTextOfLatestToast())
        assertEquals(50, user.balance)

        // a second claim of the same offer is refused
        val again = openAndComeBack(1, "com.example.offer.cricket", 101, away)
        waitFor { latestDialog()?.isShowing == true && dialogText().contains("already") }
        assertEquals(50, user.balance)
        again.get().finish()
    }

    @Test
    fun otherAppPaysOnceAndMissingAppIsRefused() {
        val user = signIn()
        // not installed: only the message
        openApp(2, "com.example.other.news")
        assertEquals(context.getString(R.string.app_not_install), dialogText())

        install(context, "com.example.other.news")
        val away = context.resources.getInteger(R.integer.time) + 1000L
        val c = openAndComeBack(2, "com.example.other.news", 0, away)
        waitFor { c.get().isFinishing }
        // The other-app kind pays 20, not the price extra of 50.
        assertEquals(20, user.balance)
        openAndComeBack(2, "com.example.other.news", 0, away)
        waitFor { latestDialog()?.isShowing == true && dialogText().contains("already") }
        assertEquals(20, user.balance)
    }

    @Test
    fun shareToThreeGroupsPaysWhenTheSlotIsOpen() {
        val user = signIn()
        val share = Robolectric.buildActivity(
            ShareWinActivity::class.java,
            Intent(context, ShareWinActivity::class.java).putExtra("shareImageUrl", "")
                .putExtra("shareMessage", "Join me").putExtra("shareAppUrl", "${backend.address}/pages/app?id=com.tortavia.rozonline")
        ).setup().get()
        val submit = share.findViewById<View>(R.id.btnSubmit)

        // fewer than three groups: asked to share to all three
        submit.performClick()
        // Submitting before any group is shared only shows the share-to-three message.
        assertEquals(context.getString(R.string.share_to_three_whatsappgrp), dialogText())
        latestDialog()!!.dismiss()

        // no banner image loads: the app's own picture is copied and goes with the text
        waitFor { java.io.File(share.filesDir, "share/share_lucky_winner.png").exists() }
        for (group in listOf(R.id.cv_group1, R.id.cv_group2, R.id.cv_group3)) {
            share.findViewById<View>(group).performClick()
            // Each group tile starts a chooser for a result. The intent it wraps carries the
            // message text and a content URI from the app's provider authority.
            val chooser = shadowOf(share).nextStartedActivityForResult
            val sent = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith("Join me"))
            assertEquals("com.tortavia.rozonline.provider", sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.authority)
            // Returning RESULT_OK marks that group as shared. After the third group, the done mark
            // of group 3 is visible.
            shadowOf(share).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        }
        assertEquals(View.VISIBLE, share.findViewById<View>(R.id.iv_done_g3).visibility)
        submit.performClick()
        waitFor { latestDialog()?.isShowing == true && dialogText().contains("coins") }
        // Three shares and a submit pay 10 coins.
        assertEquals(10, user.balance)

        // the share slot is used: the next submit is refused until it reopens
        latestDialog()!!.dismiss()
        submit.performClick()
        waitFor { latestDialog()?.isShowing == true && dialogText().contains("not open") }
        assertEquals(10, user.balance)
    }

    companion object {
        /** Installs a package with a launcher activity in Robolectric's package manager. */
        fun install(context: android.content.Context, pkg: String) {
            // The package is registered for lookups by name, and a launcher ResolveInfo is added
            // for queries of the package's launch intent; both are needed for the app to be found
            // and opened.
            val pm = shadowOf(context.packageManager)
            val app = ApplicationInfo().apply { packageName = pkg; name = pkg }
            pm.installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
            val info = ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = app }
            }
            pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info)
        }
    }
}
