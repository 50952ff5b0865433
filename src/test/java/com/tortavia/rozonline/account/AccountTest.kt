/*
 * Robolectric tests of the account screens against the backend on loopback. Each test sets the
 * device's Android id, drives a screen by setting fields and clicking, then waits on the main
 * looper for the next started activity, a dialog, or a backend count. AccountRoutes is read
 * directly to learn the OTP that was sent and how many feedback messages arrived. Stored
 * preferences are checked afterwards to show what the app recorded.
 */
package com.tortavia.rozonline.account

import android.app.Activity
import android.content.Intent
import android.os.Parcelable
import android.provider.Settings
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.ContactusSignup
import com.tortavia.rozonline.activities.LanguageActivity
import com.tortavia.rozonline.activities.MainActivity
import com.tortavia.rozonline.activities.OtpActivity
import com.tortavia.rozonline.activities.OtpDeviceActivity
import com.tortavia.rozonline.activities.RegisterActivity
import com.tortavia.rozonline.activities.SettingActivity
import com.tortavia.rozonline.activities.SocialLogin
import com.tortavia.rozonline.activities.SplashActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import server.AccountRoutes

/** Jobs 6–12: sign in, register, OTP, change of device, language, support before login, sound. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : AppTest() {

    /**
     * Sets the secure Android id. The tests match it against a backend user's androidKey so that
     * the device counts as known or new.
     */
    private fun onDevice(androidKey: String) =
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, androidKey)

    /**
     * Polls started activities until one names the wanted class. Intents for other activities are
     * consumed and dropped along the way, and waitFor fails after its default 20 seconds.
     */
    private fun startedNext(type: Class<out Activity>): Intent {
        var next: Intent? = null
        waitFor { next = nextStarted(); next?.component?.className == type.name }
        return next!!
    }

    /**
     * Reads the message view of the latest dialog, and throws if no dialog was ever shown.
     */
    private fun dialogText() = latestDialog()!!.findViewById<TextView>(R.id.txt).text.toString()

    /**
     * Opens a fresh registration screen, types the number and presses sign up. An empty string
     * exercises the empty-number check.
     */
    private fun register(mobile: String): RegisterActivity {
        val register = start(RegisterActivity::class.java)
        register.findViewById<EditText>(R.id.user_mobile).setText(mobile)
        register.findViewById<View>(R.id.signup_button).performClick()
        return register
    }

    private fun enterOtp(screen: Activity, otp: String) {
        screen.findViewById<EditText>(R.id.enter_otp).setText(otp)
        screen.findViewById<View>(R.id.verify).performClick()
    }

    @Test
    fun googleSignInHandsTheTokensUserOnToRegistration() {
        onDevice("device-new")
        val login = start(SocialLogin::class.java)
        waitFor { login.findViewById<View>(R.id.login_layout).visibility == View.VISIBLE }
        login.findViewById<View>(R.id.sign_in_button).performClick()
        val claims = """{"email":"asha@example.com","name":"Asha"}"""
        // A three-part token whose middle part is the claims in unpadded URL-safe Base64, the form
        // a JWT payload takes. The first and last parts are fixed placeholders.
        val token = "e30." + Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".sig"
        val account = GoogleSignInAccount.zaa("""{"id":"1","tokenId":"$token","email":"asha@example.com","obfuscatedIdentifier":"x","expirationTime":9999999999,"grantedScopes":[]}""")
        // The account is delivered directly to onActivityResult with request code 234 under the
        // googleSignInAccount extra, as the sign-in screen's reply.
        login.onActivityResult(234, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))
        startedNext(RegisterActivity::class.java)
        assertEquals("asha@example.com", prefs.getString("email", null))
        assertTrue(prefs.getBoolean("gmailDone", false))
    }

    @Test
    fun facebookSignInHandsTheTokensUserOnToRegistration() {
        onDevice("device-fb")
        val login = start(SocialLogin::class.java)
        waitFor { login.findViewById<View>(R.id.login_layout).visibility == View.VISIBLE }
        login.findViewById<View>(R.id.login_button).performClick()
        // the Facebook screen that the button opened hands back a token for its request
        val opened = shadowOf(login).nextStartedActivityForResult
        // The login request is taken from the intent that the button started, so the result below
        // is built for that same request.
        val request = opened.intent.getBundleExtra("com.facebook.LoginFragment:Request")!!.getParcelable<Parcelable>("request")!!
        val claims = """{"email":"meera@example.com","name":"Meera"}"""
        val token = AccessToken("e30." + Base64.encodeToString(claims.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".sig",
            login.getString(R.string.facebook_app_id), "2", listOf("email"), null, null, null, null, null, null)
        // The result's factory is called by reflection with isAccessible set, passing the request
        // and the token.
        val result = Class.forName("com.facebook.login.LoginClient\$Result")
            .getDeclaredMethod("createTokenResult", request.javaClass, AccessToken::class.java)
            .apply { isAccessible = true }.invoke(null, request, token) as Parcelable
        login.onActivityResult(opened.requestCode, Activity.RESULT_OK, Intent().putExtra("com.facebook.LoginFragment:Result", result))
        startedNext(RegisterActivity::class.java)
        assertEquals("meera@example.com", prefs.getString("email", null))
    }

    @Test
    fun aKnownDeviceRestoresTheAccount() {
        val user = signIn(verified = true).apply { androidKey = "device-known" }
        // Clearing preferences leaves the app with no stored account, while the backend still
        // links the user to device-known.
        prefs.edit().clear().commit()
        onDevice("device-known")
        start(SocialLogin::class.java)
        startedNext(MainActivity::class.java)
        // The restored registration id shows that the account came from the backend by device and
        // not from preferences.
        assertEquals(user.regId, prefs.getInt("regId", 0))
        assertTrue(prefs.getBoolean("Login", false))
    }

    @Test
    fun newUserRegistersVerifiesByOtpAndChoosesALanguage() {
        onDevice("device-a")
        // Stores the state that a finished Google step leaves, so registration has a name and an
        // email.
        prefs.edit().putBoolean("gmailDone", true).putString("name", "Ravi").putString("email", "ravi@example.com").commit()
        val register = register("")
        assertEquals(register.getString(R.string.empty_mobileNumber), dialogText())
        // A letter among the digits gives the digit error instead of the empty-number one.
        register.findViewById<EditText>(R.id.user_mobile).setText("98x7600001")
        register.findViewById<View>(R.id.signup_button).performClick()
        assertEquals(register.getString(R.string.error_digit), dialogText())

        register.findViewById<EditText>(R.id.user_mobile).setText("9876600001")
        register.findViewById<View>(R.id.signup_button).performClick()
        startedNext(OtpActivity::class.java)
        assertTrue(prefs.getBoolean("Login", false))
        // Right after registration the user is logged in but not yet verified.
        assertFalse(prefs.getBoolean("IsVerify", true))

        val otp = start(OtpActivity::class.java)
        assertFalse(texts(otp.window.decorView).contains(otp.getString(R.string.account_send_otp)))
        // The screen's sessionId appears in preferences once the OTP request has returned, so the
        // code can then be read from the backend.
        waitFor { prefs.getString("sessionId", null) != null }
        val sent = AccountRoutes.otpSentTo("9876600001")!!
        // A code that surely differs from the one sent: 111111 when the sent code is 000000, else
        // 000000.
        enterOtp(otp, if (sent == "000000") "111111" else "000000")
        waitFor { latestDialog()?.isShowing == true && dialogText() == "The OTP is wrong." }
        enterOtp(otp, sent)
        startedNext(LanguageActivity::class.java)
        assertTrue(prefs.getBoolean("IsVerify", false))

        val language = start(LanguageActivity::class.java)
        val words = mapOf(R.id.lg_english to R.drawable.account_lang_english, R.id.lg_hindi to R.drawable.account_lang_hindi,
            R.id.lg_gujarati to R.drawable.account_lang_gujarati, R.id.lg_marathi to R.drawable.account_lang_marathi,
            R.id.lg_tamil to R.drawable.account_lang_tamil, R.id.lg_punjabi to R.drawable.account_lang_punjabi)
        // Each language tile must show its own drawable, checked by the resource it was created
        // from.
        for ((tile, word) in words) assertEquals(word, shadowOf(language.findViewById<ImageView>(tile).drawable).createdFromResId)
        language.findViewById<View>(R.id.lg_hindi).performClick()
        startedNext(MainActivity::class.java)
        // Hindi is stored as index 2, and the main menu then shows the Hindi profile label instead
        // of the English one.
        assertEquals(2, prefs.getInt("language_index", 0))
        val entries = texts(start(MainActivity::class.java).findViewById(R.id.menu))
        assertTrue(entries.contains(context.getString(R.string.Hmenu_profile)) && !entries.contains(context.getString(R.string.menu_profile)))
    }

    @Test
    fun aSecondDeviceMovesTheAccountAfterItsOtp() {
        val user = signIn(verified = true).apply { androidKey = "device-first" }
        // Clearing preferences while keeping gmailDone and the email puts the second device at the
        // registration step with the existing account's email.
        prefs.edit().clear().putBoolean("gmailDone", true).putString("email", user.email).commit()
        onDevice("device-second")
        register(user.mobileNumber)
        waitFor { latestDialog()?.isShowing == true }
        // The dialog's txt_cancle button is the path that leads on to OtpDeviceActivity.
        latestDialog()!!.findViewById<View>(R.id.txt_cancle).performClick()
        startedNext(OtpDeviceActivity::class.java)

        val otp = start(OtpDeviceActivity::class.java)
        waitFor { prefs.getString("sessionId", null) != null }
        enterOtp(otp, AccountRoutes.otpSentTo(user.mobileNumber)!!)
        startedNext(SplashActivity::class.java)
        // The backend user's androidKey now holds the second device's id, and the temporary mobile
        // number has been removed.
        assertEquals("device-second", user.androidKey)
        assertNull(prefs.getString("temp_mobile", null))
    }

    @Test
    fun supportBeforeLoginNeedsASubjectThenSends() {
        val contact = start(ContactusSignup::class.java)
        contact.findViewById<EditText>(R.id.query_edittext).setText("I cannot sign in")
        contact.findViewById<View>(R.id.submit_button).performClick()
        waitFor { latestDialog()?.isShowing == true }
        // Counted after the first submit, so the wait below looks only for the send that follows
        // choosing a subject.
        val sent = AccountRoutes.feedbackCount()
        val spinner = contact.findViewById<android.widget.Spinner>(R.id.spinner1)
        // The listener is called directly with the spinner's selected view and position 1.
        spinner.onItemSelectedListener!!.onItemSelected(spinner, spinner.selectedView, 1, 1)
        contact.findViewById<View>(R.id.submit_button).performClick()
        waitFor { AccountRoutes.feedbackCount() == sent + 1 }
    }

    @Test
    fun supportBeforeLoginTakesASubjectSelectedWithNoView() {
        val contact = start(ContactusSignup::class.java)
        contact.findViewById<EditText>(R.id.query_edittext).setText("I cannot sign in")
        val sent = AccountRoutes.feedbackCount()
        // The one-argument form hands the listener no view.
        contact.findViewById<android.widget.Spinner>(R.id.spinner1).setSelection(1)
        // Idling the looper lets the selection reach the listener before submit is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        contact.findViewById<View>(R.id.submit_button).performClick()
        waitFor { AccountRoutes.feedbackCount() == sent + 1 }
    }

    @Test
    fun theSoundSwitchIsStored() {
        val setting = start(SettingActivity::class.java)
        val switch = setting.findViewById<android.widget.Switch>(R.id.soundSw)
        switch.isChecked = !switch.isChecked
        // The default is the opposite of the expected value, so a missing key fails the check.
        assertEquals(switch.isChecked, prefs.getBoolean("clickSound", !switch.isChecked))
    }
}
