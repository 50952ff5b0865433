package com.tortavia.rozonline

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.utils.AESHelper
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.Init

import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import server.Backend

/**
 * What the tests share: the stand-in backend on this machine's configured port (started once per
 * JVM, with the body key that the app's own Init/AESHelper/Crypto.key() give), a signed-in user,
 * and waiting for replies while the main looper runs.
 */
abstract class AppTest {

    val context: Context get() = RuntimeEnvironment.getApplication()

    val backend: Backend get() = startBackend(context)

    val prefs get() = context.getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)

    /** Like Android, the manifest's content providers (the SDKs' initialisers) come first. */
    @Before
    fun createProviders() {
        // Retrofit hands its callbacks to the main thread only on Android, which it tells by the VM
        // name; on the JVM it would call them on OkHttp's threads.
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        Class.forName("retrofit2.Platform", true, javaClass.classLoader)
        System.setProperty("java.vm.name", vm)
        if (System.getProperty("backend") != "off") backend
        // FileProvider keeps its roots per authority for the JVM; each test has its own files folder.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        context.packageManager.getPackageInfo(context.packageName, android.content.pm.PackageManager.GET_PROVIDERS)
            .providers?.forEach {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildContentProvider(Class.forName(it.name) as Class<android.content.ContentProvider>).create(it)
            }
    }

    /** A new registered user of the backend, signed in on this device as the app stores it. */
    fun signIn(verified: Boolean = true, country: String = "IN"): Backend.User {
        val user = synchronized(backend) {
            backend.newUser().apply {
                name = "Test User ${regId}"
                email = "user${regId}@example.com"
                mobileNumber = (9000000000L + regId).toString()
                this.country = country
                this.verified = verified
            }
        }
        prefs.edit()
            .putInt("regId", user.regId).putString("uniqueId", user.uniqueId)
            .putString("name", user.name).putString("email", user.email)
            .putString("mobileNumber", user.mobileNumber).putString("referralCode", user.referralCode)
            .putString("country", country).putBoolean("IsVerify", verified)
            .putBoolean("gmailDone", true).putBoolean("Login", true).putBoolean("FirstDone", true)
            .putInt("language_index", 1)
            .commit()
        return user
    }

    /**
     * Runs the main looper until the condition holds (replies arrive on other threads); the
     * looper's clock moves on 50 ms a round, so delayed posts run too.
     */
    fun waitFor(seconds: Int = 20, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("Condition not met within $seconds s")
    }

    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): T {
        val i = intent ?: Intent(context, type)
        return Robolectric.buildActivity(type, i).setup().get()
    }

    /** The next activity that the app started, or null. */
    fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Runs the block with no backend on loopback; the next use starts a new, empty one. */
    fun withBackendStopped(block: () -> Unit) {
        synchronized(AppTest::class.java) {
            running?.stop()
            running = null
        }
        block()
    }

    companion object {
        private var running: Backend? = null

        @Synchronized
        fun startBackend(context: Context): Backend {
            running?.let { return it }
            val port = android.net.Uri.parse(context.getString(R.string.api_base_url)).port
            val bodyKey = AESHelper.decrypt(Init(context).k(), Crypto.key())
            // Another JVM on this machine may hold the port for its own tests: wait for it.
            val end = System.currentTimeMillis() + 15 * 60 * 1000L
            while (true) {
                try {
                    return Backend.start(port, bodyKey).also { running = it }
                } catch (busy: java.net.BindException) {
                    if (System.currentTimeMillis() > end) throw busy
                    Thread.sleep(1000)
                }
            }
        }

        /** The texts of the visible text views under a view, in order. */
        fun texts(view: View?): List<String> {
            val out = ArrayList<String>()
            fun walk(v: View) {
                if (v.visibility != View.VISIBLE) return
                if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
                if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
            view?.let { walk(it) }
            return out
        }
    }
}
