/*
 * Drives SplashActivity's routing by setting up backend settings, prefs, granted permissions or
 * the signed-in user before each start. routeFromSplash starts the splash, polls until it launches
 * another activity, checks that the splash is finishing and returns that intent, whose class the
 * tests compare with the expected screen. Settings changed on the shared backend are put back in
 * finally blocks, so later tests see the defaults. mainWayFollowsTheStoredSignInState relies on
 * order, since each step keeps the state of the steps before it. The last test runs with the
 * backend stopped and checks the error dialog.
 */
package com.tortavia.rozonline.start

import android.Manifest
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.FirstTimeActivity
import com.tortavia.rozonline.activities.MainActivity
import com.tortavia.rozonline.activities.MaintenanceActivity
import com.tortavia.rozonline.activities.OtpActivity
import com.tortavia.rozonline.activities.RegisterActivity
import com.tortavia.rozonline.activities.SocialLogin
import com.tortavia.rozonline.activities.SplashActivity
import com.tortavia.rozonline.activities.WeMovedActivity
import com.tortavia.rozonline.utils.Marshmallow_permission

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 1: the splash fetches the backend's settings and routes to the first screen they choose. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest : AppTest() {

    /** Starts the splash and returns the screen it opens, with the intent's extras. */
    private fun routeFromSplash(): android.content.Intent {
        backend
        val splash = start(SplashActivity::class.java)
        var next: android.content.Intent? = null
        // The lambda stores each result in next and returns true once some activity has been
        // started, so next holds that intent when waitFor returns.
        waitFor { next = nextStarted(); next != null }
        // Routing must also finish the splash, so that Back does not return to it.
        assertTrue(splash.isFinishing)
        return next!!
    }

    @Test
    fun newUserSeesTheIntroAndTheSettingsAreStored() {
        val next = routeFromSplash()
        assertEquals(FirstTimeActivity::class.java.name, next.component!!.className)
        // The splash copies whatsappNumber from the settings into prefs and stores nextStatus 2;
        // the default of 1 makes a missing key fail.
        assertEquals(backend.settings.getString("whatsappNumber"), prefs.getString("whatsappNumber", null))
        assertEquals(2, prefs.getInt("nextStatus", 1))
        val intro = start(FirstTimeActivity::class.java, next)
        // Each language tile must show its drawable, compared by the resource id the drawable was
        // created from.
        for ((tile, word) in mapOf(R.id.lg_english to R.drawable.account_lang_english, R.id.lg_hindi to R.drawable.account_lang_hindi)) {
            assertEquals(word, shadowOf(intro.findViewById<ImageView>(tile).drawable).createdFromResId)
        }
    }

    @Test
    fun maintenanceAndMovedSettingsShowTheirNotice() {
        val settings = backend.settings
        try {
            // isMaintaince true routes to MaintenanceActivity, whose description must mention
            // "improving".
            settings.put("isMaintaince", true)
            var next = routeFromSplash()
            assertEquals(MaintenanceActivity::class.java.name, next.component!!.className)
            val maintenance = start(MaintenanceActivity::class.java, next)
            assertTrue(maintenance.findViewById<TextView>(R.id.maintenance_description).text.contains("improving"))

            // With maintenance off and moved on, the route is WeMovedActivity, and its button
            // opens an intent whose data is the settings' movedURL.
            settings.put("isMaintaince", false).put("isMoved", true)
            next = routeFromSplash()
            assertEquals(WeMovedActivity::class.java.name, next.component!!.className)
            val moved = start(WeMovedActivity::class.java, next)
            moved.findViewById<View>(R.id.btn_moved).performClick()
            assertEquals(settings.getString("movedURL"), nextStarted()!!.dataString)
        } finally {
            // Both flags are reset even when an assertion fails, because the backend's settings
            // outlive this test.
            settings.put("isMaintaince", false).put("isMoved", false)
        }
    }

    @Test
    fun mainWayFollowsTheStoredSignInState() {
        // FirstDone skips the intro, but without the three permissions granted the splash sends
        // the user to Marshmallow_permission.
        prefs.edit().putBoolean("FirstDone", true).commit()
        assertEquals(Marshmallow_permission::class.java.name, routeFromSplash().component!!.className)

        // With the permissions granted and no gmailDone, the next stop is SocialLogin.
        shadowOf(application()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(SocialLogin::class.java.name, routeFromSplash().component!!.className)

        // gmailDone moves the route on to RegisterActivity; an unverified sign-in then leads to
        // OtpActivity and a verified one to MainActivity.
        prefs.edit().putBoolean("gmailDone", true).commit()
        assertEquals(RegisterActivity::class.java.name, routeFromSplash().component!!.className)

        signIn(verified = false)
        assertEquals(OtpActivity::class.java.name, routeFromSplash().component!!.className)

        signIn(verified = true)
        assertEquals(MainActivity::class.java.name, routeFromSplash().component!!.className)
    }

    @Test
    fun thePermissionScreenGoesOnWhenNothingIsMissing() {
        // e.g. the user granted them in the system settings after the splash sent them here
        shadowOf(application()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // With nothing missing, Okay sends the user back to SplashActivity and finishes this
        // screen.
        val screen = start(Marshmallow_permission::class.java)
        screen.findViewById<View>(R.id.txt_okay).performClick()
        assertEquals(SplashActivity::class.java.name, nextStarted()!!.component!!.className)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun withTheEmulatorCheckASignedInUserWithPermissionsRegisters() {
        val settings = backend.settings
        try {
            // With isEmeulator true, permissions granted, gmailDone set and no sign-in, the route
            // must still be RegisterActivity.
            settings.put("isEmeulator", true)
            shadowOf(application()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
            prefs.edit().putBoolean("gmailDone", true).commit()
            assertEquals(RegisterActivity::class.java.name, routeFromSplash().component!!.className)
        } finally {
            settings.put("isEmeulator", false)
        }
    }

    @Test
    fun withTheBackendStoppedTheErrorDialogClosesTheApp() = withBackendStopped {
        val splash = start(SplashActivity::class.java)
        waitFor { latestDialog()?.isShowing == true }
        val dialog = latestDialog()!!
        assertEquals(splash.getString(R.string.something_went_wrong), dialog.findViewById<TextView>(R.id.txt).text.toString())
        dialog.findViewById<View>(R.id.txt_okay).performClick()
        assertTrue(splash.isFinishing)
    }

    /**
     * The context is cast to Application, so that shadowOf returns the application shadow that
     * offers grantPermissions.
     */
    private fun application() = context as android.app.Application
}
