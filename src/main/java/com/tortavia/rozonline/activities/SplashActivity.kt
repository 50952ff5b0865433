/*
 * Shows the splash screen, loads remote settings into shared preferences, and then sends the user
 * to the right next screen. onCreate sets up the API service, the preferences and the disposable
 * container, and then calls initView. initView calls setSettings, which checks connectivity and
 * tunnel interfaces before it requests settings. The decrypted reply goes to redirect, which
 * writes dozens of preference keys and then picks one route in this order: maintenance, moved,
 * emulator check, suspicious-app check, or mainWay. Separately, checkInstallReferrer reads the
 * Play install referrer once per install on a background thread and forwards it on the main
 * thread. The wait flag blocks the back button while a request is pending, and every error ends in
 * a dialog whose OK button finishes the activity.
 */
package com.tortavia.rozonline.activities

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.RemoteException
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.retrofit.CustomObserver
import com.tortavia.rozonline.utils.AESHelper
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.EmulatorDetector
import com.tortavia.rozonline.utils.Init
import com.tortavia.rozonline.utils.Marshmallow_permission
import com.tortavia.rozonline.utils.Utils
import com.facebook.CampaignTrackingReceiver
import com.google.firebase.analytics.FirebaseAnalytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.NetworkInterface
import java.net.SocketException
import java.util.Collections
import java.util.concurrent.Executors

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SplashActivity : AppCompatActivity() {
    /**
     * onStop cancels this request only when it is non-null and already executed.
     */
    internal var call: Call<String>? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    internal lateinit var activity: AppCompatActivity
    internal lateinit var sharedPreferences : SharedPreferences
    private var pbar: ProgressBar? = null
    private var mAPIService: ApiInterface? = null
    internal lateinit var cd : ConnectionDetector
    internal var isClearToGoAhead: Boolean = false
    /**
     * A single thread runs the install-referrer connection off the main thread, one task at a
     * time; onDestroy shuts it down.
     */
    private val backgroundExecutor = Executors.newSingleThreadExecutor()
    /**
     * Set to true only after a referrer has been read and forwarded, so later launches skip the
     * referrer lookup entirely.
     */
    private val prefKey = "checkedInstallReferrer"
    /**
     * Name of the preferences file that every key in this class is read from and written to.
     */
    internal var pref_name=Common.pref_name
    /**
     * Nullable, but onBackPressed unwraps it with !!, so it must never be assigned null; true
     * means a request is pending and back presses are ignored.
     */
    internal var wait:Boolean?=false
    /**
     * Filled by redirect from the supiciousApplications key and then walked by checkPremiumApss;
     * starts empty.
     */
    var jsonPremiumAppArray = JSONArray()
    /**
     * Holds the settings subscription so onDestroy can clear it; it must be initialised before
     * initView runs, because setSettings adds to it.
     */
    private lateinit var myCompositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // Only stored here; nothing in this class logs an event through it.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        this.activity=this
        mAPIService = ApiUtils.getAPIServiceSpl(activity)
        myCompositeDisposable = CompositeDisposable()
        cd=ConnectionDetector(activity)
        sharedPreferences = this.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // Must come after the assignments above, because initView reaches setSettings, which reads
        // sharedPreferences, cd, mAPIService and myCompositeDisposable.
        initView()
        // Runs independently of the settings request; its result never affects routing.
        checkInstallReferrer()
        showProgressbar()

    }

    /**
     * Looks up the progress bar before setSettings runs, because setSettings calls
     * showProgressbar, which dereferences pbar with !!.
     */
    private fun initView() {
        pbar = findViewById(R.id.pbar)
        setSettings()
    }

    /**
     * Returns at once once the flag is set; otherwise it builds the client on the calling thread
     * and leaves only the connection to the executor.
     */
    fun checkInstallReferrer() {
        if (sharedPreferences.getBoolean(prefKey, false)) {
            return
        }

        val referrerClient = InstallReferrerClient.newBuilder(this).build()
        // startConnection is called on the executor thread, so this method returns without waiting
        // for the referrer.
        backgroundExecutor.execute { getInstallReferrerFromClient(referrerClient) }
    }

    /**
     * Every outcome reported through onInstallReferrerSetupFinished ends the connection. The flag
     * is written only on OK after a successful read, so a failed or non-OK attempt is retried on
     * the next launch.
     */
    private fun getInstallReferrerFromClient(referrerClient: InstallReferrerClient) {

        referrerClient.startConnection(object : InstallReferrerStateListener {

            override fun onInstallReferrerSetupFinished(responseCode: Int) {

                when (responseCode) {
                    // Any response code other than OK just closes the connection, leaving the flag
                    // unset.
                    InstallReferrerClient.InstallReferrerResponse.OK -> {
                        // Connection established.
                        var response: ReferrerDetails? = null
                        try {
                            // Reading the referrer can throw RemoteException; the handler then
                            // closes the connection and returns without saving the flag.
                            response = referrerClient.installReferrer
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                            referrerClient.endConnection()
                            return
                        }

                        // response is non-null here, because the try block either assigned it or
                        // the catch block returned.
                        val referrerUrl = response!!.installReferrer
                        trackInstallReferrer(referrerUrl)
                        // commit writes synchronously, so the flag is on disk before the
                        // connection is closed.
                        sharedPreferences.edit().putBoolean(prefKey, true).commit()
                        referrerClient.endConnection()
                    }
                    else -> referrerClient.endConnection()
                }
            }

            // Nothing reconnects here; if the flag has not yet been written, the next launch of
            // this activity tries again.
            override fun onInstallReferrerServiceDisconnected() {}
        })
    }

    /**
     * Posts to the main looper so the receiver runs on the main thread. It builds an intent with
     * the Play Store INSTALL_REFERRER action and a "referrer" extra, then calls onReceive directly
     * as if the broadcast had been delivered.
     */
    private fun trackInstallReferrer(referrerUrl: String) {
        Handler(mainLooper).post {
            val receiver = CampaignTrackingReceiver()
            val intent = Intent("com.android.vending.INSTALL_REFERRER")
            intent.putExtra("referrer", referrerUrl)
            receiver.onReceive(applicationContext, intent)
        }
    }

    /**
     * Checks run in order: no connectivity gives the internet error, an active tunnel interface
     * gives the vpnn dialog, and only otherwise does the settings request start.
     */
    private fun setSettings() {
        showProgressbar()
        if (cd.isConnectingToInternet()) {
            if (vpn()) {
                // Calls showDialog directly rather than handleError, so wait stays true and back
                // stays blocked; only the dialog's OK button closes the activity.
                showDialog(getString(R.string.vpnn))
            } else {
                // Sends the stored nextStatus (1 when absent). redirect stores one more after each
                // fully parsed reply, so the first launch sends 1 and saves 2.
                myCompositeDisposable.add(checkNotNull(mAPIService).setting(sharedPreferences.getInt("nextStatus",1))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : CustomObserver(), Disposable {

                        override fun onNext(res: String) {
                            // Lets the base observer handle the value first; redirect then does
                            // all parsing and routing.
                            super.onNext(res)
                            redirect(res)
                        }

                        // All three error callbacks show the same generic message and clear the
                        // wait flag through handleError.
                        override fun onCommonError(e: String) {
                            handleError(getString(R.string.something_went_wrong))
                        }

                        override fun onBadGateway(e: String) {
                            handleError(getString(R.string.something_went_wrong))
                        }

                        override fun onBadRequest(e: String) {
                            handleError(getString(R.string.something_went_wrong))
                        }
                    })
                )
            }
        } else {
            handleError(getString(R.string.internet_error))
        }
    }




    /**
     * Decrypts the body with Crypto and parses it as JSON. Any required key that is missing or
     * mistyped throws JSONException, which the catch at the bottom turns into the generic dialog,
     * and then no screen is opened.
     */
    fun redirect(res: String) {
        try {
            var decry = Crypto.Decrypt(res, activity)
            var json = JSONObject(decry)
            // FirstDone is only ever set to true here, never back to false. Because it uses apply
            // on its own editor, it is saved even if parsing fails later.
            if (!json.getBoolean("isFirstScreen")) {
                val editor: SharedPreferences.Editor = sharedPreferences.edit()
                editor.putBoolean("FirstDone", true)
                editor.apply()

            }

            // This editor batches everything up to commit below; if any get call before that
            // throws, none of the batch is saved.
            val editor: SharedPreferences.Editor = sharedPreferences.edit()
            editor.putString("privacyPolicy", json.getString("privacyPolicy"))
            editor.putString("termsServices", json.getString("termsServices"))
            editor.putString("help", json.getString("help"))
            editor.putBoolean("isAppTrace", json.getBoolean("isAppTrace"))
            editor.putString("help", json.getString("help"))

            // getString returns the text "null" for a JSON null, hence the literal comparison.
            // Putting a null string removes the key, so an ad id nulled on the server is deleted
            // locally.
            if (json.getString("googleBanner").equals("null"))
                editor.putString("banner", null)
            else
                editor.putString("banner", json.getString("googleBanner").trim())


            if (json.getString("fbBanner").equals("null"))
                editor.putString("fbbanneradId", null)
            else
                editor.putString("fbbanneradId", json.getString("fbBanner").trim())

            // Stored keys differ from JSON names; for example, googleInterstitial is saved as
            // "key" and googleRewarded as "rid".
            if (json.getString("googleInterstitial").equals("null"))
                editor.putString("key", null)
            else
                editor.putString("key", json.getString("googleInterstitial").trim())

            if (json.getString("googleRewarded").equals("null"))
                editor.putString("rid", null)
            else
                editor.putString("rid", json.getString("googleRewarded").trim())

            if (json.getString("unityId").equals("null"))
                editor.putString("uvid", null)
            else
                editor.putString("uvid", json.getString("unityId").trim())

            if (json.getString("googleNative").equals("null"))
                editor.putString("nadId", null)
            else
                editor.putString("nadId", json.getString("googleNative").trim())

            if (json.getString("fbInterstitial").equals("null"))
                editor.putString("fbadId", null)
            else
                editor.putString("fbadId",json.getString("fbInterstitial").trim())

            if (json.getString("fbNative").equals("null"))
                editor.putString("fbnadId", null)
            else
                editor.putString("fbnadId", json.getString("fbNative").trim())

            editor.putString("generalHelp", json.getString("generalHelp"))
            editor.putString("watchVideoEng", json.getString("watchVideoEng"))
            editor.putString("watchVideoHindi", json.getString("watchVideoHindi"))
            editor.putString("intallAndOpenOurAppEng", json.getString("intallAndOpenOurAppEng"))
            editor.putString("intallAndOpenOurAppHindi", json.getString("intallAndOpenOurAppHindi"))
            editor.putString("intallAndOpenOtherAppEng", json.getString("intallAndOpenOtherAppEng"))
            editor.putString("intallAndOpenOtherAppHindi", json.getString("intallAndOpenOtherAppHindi"))
            // Increments from the currently saved value, so a stored 3 becomes 4. The increment is
            // only committed if parsing reaches the commit below.
            editor.putInt("nextStatus",sharedPreferences.getInt("nextStatus",1)+1)
            editor.putString("youTubeHelpUrl", json.getString("youTubeHelpUrl"))
            editor.putString("helpVideoUrl", json.getString("helpVideoUrl"))
            editor.putString("whatsappNumber", json.getString("whatsappNumber"))
            editor.putString("telegramUrl", json.getString("telegramUrl"))
            editor.putString("instagramUrl", json.getString("instagramUrl"))
            editor.putString("appUrl", json.getString("appUrl"))
            editor.putBoolean("isNotificationDialog",  json.getBoolean("showTaskDialog"))

            // An absent or "null" webs leaves any previously stored value untouched, unlike the ad
            // ids above, which are removed.
            if (json.has("webs")) {
                if (!json.getString("webs").equals("null"))
                    editor.putString("webs", json.getString("webs"))
            }

            // These three keys fall back to fixed default names when they are absent or "null".
            // Only unityInterstitial is trimmed.
            if (json.has("unityInterstitial")) {
                if (!json.getString("unityInterstitial").equals("null"))
                    editor.putString("unityInterstitial",json.getString("unityInterstitial").trim())
                else
                    editor.putString("unityInterstitial", "mminterstitial")
            } else {
                editor.putString("unityInterstitial", "mminterstitial")
            }

            if (json.has("unityBanner")) {
                if (!json.getString("unityBanner").equals("null"))
                    editor.putString("unityBanner", json.getString("unityBanner"))
                else
                    editor.putString("unityBanner", "mmbanner")
            } else {
                editor.putString("unityBanner", "mmbanner")
            }

            if (json.has("rewardedPlacementId")) {
                if (!json.getString("rewardedPlacementId").equals("null"))
                    editor.putString("rewardedPlacementId", json.getString("rewardedPlacementId"))
                else
                    editor.putString("rewardedPlacementId", "rewardedVideo")
            } else {
                editor.putString("rewardedPlacementId", "rewardedVideo")
            }

            // When absent, showLeaderBoard defaults to false and showReadEa defaults to true.
            if (json.has("showLeaderBoard")) {
                editor.putBoolean("showLeaderBoard", json.getBoolean("showLeaderBoard"))
            } else {
                editor.putBoolean("showLeaderBoard", false)
            }
            if (json.has("showReadEa")) {
                editor.putBoolean("showReadEa", json.getBoolean("showReadEa"))
            } else {
                editor.putBoolean("showReadEa", true)
            }
            // Required keys: the JSON names end in "Url" but are stored without it.
            editor.putString("leaderBoardInfoHindi", json.getString("leaderBoardInfoUrlHindi"))
            editor.putString(
                "leaderBoardInfoEnglish",
                json.getString("leaderBoardInfoUrlEnglish")
            )
            editor.putBoolean("showTodayTask", json.getBoolean("showTodayTask"))
            // Optional values from here on are written only when present; otherwise the last saved
            // value stays in place.
            if (json.has("todaytask_days")) {
                editor.putInt("todaytask_days", json.getInt("todaytask_days"))
            }
            if (json.has("share_level")) {
                editor.putInt("share_level", json.getInt("share_level"))
            }
            if (json.has("share_coin")) {
                editor.putInt("share_coin", json.getInt("share_coin"))
            }

            if (json.has("share_group_member_coin")) {
                editor.putInt("share_group_member_coin", json.getInt("share_group_member_coin"))
            }
            if (json.has("rate_app_coin")) {
                editor.putInt("rate_app_coin", json.getInt("rate_app_coin"))
            }

            if (json.has("review_afterinstalldays")) {
                editor.putInt("review_afterinstalldays", json.getInt("review_afterinstalldays"))
            }

            if (json.has("TodayTaskInstructionImgUrl")) {
                editor.putString("TodayTaskInstructionImgUrl", json.getString("TodayTaskInstructionImgUrl"))
            }
            if (json.has("TodayTaskWarnImgUrl")) {
                editor.putString("TodayTaskWarnImgUrl", json.getString("TodayTaskWarnImgUrl"))
            }


            if (json.has("ActiveTaskInstructionImgUrl")) {
                editor.putString("ActiveTaskInstructionImgUrl", json.getString("ActiveTaskInstructionImgUrl"))
            }

            if (json.has("WatchTaskInstructionImgUrl")) {
                editor.putString("WatchTaskInstructionImgUrl", json.getString("WatchTaskInstructionImgUrl"))
            }
            if (json.has("InstructionUrlFindDiff")) {
                editor.putString("InstructionUrlFindDiff", json.getString("InstructionUrlFindDiff"))
            }
            if (json.has("InstructionUrlHiddenObj")) {
                editor.putString("InstructionUrlHiddenObj", json.getString("InstructionUrlHiddenObj"))
            }
            if (json.has("InstructionUrlColoredPipes")) {
                editor.putString(
                    "InstructionUrlColoredPipes",
                    json.getString("InstructionUrlColoredPipes")
                )
            }
            if (json.has("InstructionUrlJoinPart")) {
                editor.putString("InstructionUrlJoinPart", json.getString("InstructionUrlJoinPart"))
            }
            if (json.has("InstructionUrlGuessWord")) {
                editor.putString("InstructionUrlGuessWord", json.getString("InstructionUrlGuessWord"))
            }

            if (json.has("showRedeemBox")) {
                editor.putBoolean("showRedeemBox", json.getBoolean("showRedeemBox"))
            }

            // Written synchronously before any navigation, so the next screen reads the new
            // values.
            editor.commit()

            // Throws NameNotFoundException for an unknown package, which the dedicated catch below
            // handles.
            val pInfo = packageManager.getPackageInfo(packageName, 0)
            val verCode = pInfo.versionCode
            if (json.has("version")) {
                val realversion = json.getInt("version")
            }
            // The server flags are checked in priority order; each branch that opens a screen also
            // finishes this activity.
            if (json.getBoolean("isMaintaince")) {
                val intent = Intent(activity, MaintenanceActivity::class.java)
                // getString throws instead of returning null, so a missing maintainceMessage goes
                // to the catch and no screen opens; only an empty message is skipped here.
                if (json.getString("maintainceMessage") != null
                    && json.getString("maintainceMessage").isNotEmpty()
                ) {
                    intent.putExtra("maintainceMessage", json.getString("maintainceMessage"))
                }
                startActivity(intent)
                finish()
            } else if (json.getBoolean("isMoved")) {
                val intent = Intent(activity, WeMovedActivity::class.java)
                // movedDescription is read, and therefore required, only when movedURL is
                // non-empty.
                if (json.getString("movedURL") != null
                    && json.getString("movedURL").isNotEmpty()
                ) {
                    intent.putExtra("movedURL", json.getString("movedURL"))
                    intent.putExtra("movedDescription", json.getString("movedDescription"))
                }
                startActivity(intent)
                finish()
            } else if (json.getBoolean("isEmeulator")) {
                EmulatorDetector.with(activity)
                    .setCheckTelephony(true)
                    .detect(object : EmulatorDetector.OnEmulatorDetectorListener {
                        override fun onResult(isEmulator: Boolean) {
                            // Ensures the dialog and the activity starts happen on the main
                            // thread, whichever thread delivers onResult.
                            runOnUiThread(Runnable {

                                if (isEmulator) {
                                    showDialog(getString(R.string.emulator))
                                } else {
                                    // Mirrors mainWay with one difference: on SDK 23 and above, a
                                    // user with gmailDone but not Login is checked for permissions
                                    // first, and goes to the permission screen if any are missing.
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        if (sharedPreferences.getBoolean("gmailDone",false)) {
                                            if (sharedPreferences.getBoolean("Login",false)) {
                                                var loginFrom = checkNotNull(Utils(activity)).getLoginFrom()
                                                // When getLoginFrom returns exactly 1, the activity
                                                // just finishes without opening another screen.
                                                if (loginFrom == null || loginFrom != 1) {
                                                    if (sharedPreferences.getBoolean("IsVerify",false)) {
                                                        startActivity(
                                                            Intent(
                                                                activity,
                                                                MainActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    } else {
                                                        startActivity(
                                                            Intent(
                                                                activity,
                                                                OtpActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    }
                                                } else {
                                                    finish()
                                                }
                                            } else {
                                                // Only a 0 from checkPermission, meaning all three
                                                // permissions are granted, leads to registration.
                                                if (checkPermission() == 0) {
                                                    startActivity(
                                                        Intent(
                                                            activity,
                                                            RegisterActivity::class.java
                                                        )
                                                    )
                                                    finish()
                                                } else {
                                                    startActivity(
                                                        Intent(
                                                            activity,
                                                            Marshmallow_permission::class.java
                                                        )
                                                    )
                                                    finish()
                                                }
                                            }
                                        } else {
                                            if (sharedPreferences.getBoolean("FirstDone",false)) {
                                                if (checkPermission() == 0) {
                                                    startActivity(
                                                        Intent(
                                                            activity,
                                                            SocialLogin::class.java
                                                        )
                                                    )
                                                    finish()
                                                } else {
                                                    startActivity(
                                                        Intent(
                                                            activity,
                                                            Marshmallow_permission::class.java
                                                        )
                                                    )
                                                    finish()
                                                }
                                            } else {
                                                startActivity(
                                                    Intent(
                                                        activity,
                                                        FirstTimeActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }
                                        }
                                    } else {
                                        if (sharedPreferences.getBoolean("gmailDone",false)) {
                                            if (sharedPreferences.getBoolean("Login",false)) {
                                                var loginFrom = checkNotNull(Utils(activity)).getLoginFrom()
                                                if (loginFrom == null || loginFrom != 1) {
                                                    if (sharedPreferences.getBoolean("IsVerify",false)) {
                                                        startActivity(
                                                            Intent(
                                                                activity,
                                                                MainActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    } else {
                                                        startActivity(
                                                            Intent(
                                                                activity,
                                                                OtpActivity::class.java
                                                            )
                                                        )
                                                        finish()
                                                    }
                                                } else {
                                                    finish()
                                                }
                                            } else {
                                                startActivity(
                                                    Intent(
                                                        activity,
                                                        RegisterActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }
                                        } else {
                                            if (sharedPreferences.getBoolean("FirstDone",false)) {
                                                startActivity(
                                                    Intent(
                                                        activity,
                                                        SocialLogin::class.java
                                                    )
                                                )
                                                finish()
                                            } else {
                                                startActivity(
                                                    Intent(
                                                        activity,
                                                        FirstTimeActivity::class.java
                                                    )
                                                )
                                                finish()
                                            }
                                        }
                                    }
                                }
                            })
                        }
                    })
            } else {
                // Required in this branch; if the key is missing, the resulting JSONException
                // shows the generic dialog.
                jsonPremiumAppArray = json.getJSONArray("supiciousApplications")
                // An empty list goes straight to mainWay, because checkPremiumApss only calls
                // mainWay from inside its loop and would never run it for zero entries.
                if (jsonPremiumAppArray.length() > 0) {
                    checkPremiumApss()
                } else {
                    mainWay()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            showDialog(getString(R.string.something_went_wrong))
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            showDialog(getString(R.string.something_went_wrong))
        } catch (e: Exception) {
            e.printStackTrace()
            showDialog(getString(R.string.something_went_wrong))
        }
        // Runs after routing has started on both success and caught errors. On the emulator path
        // the flag is cleared before detection has finished.
        hideprogressbar()

    }

    /**
     * Clears wait before showing the dialog, so back works again while the message is shown.
     */
    private fun handleError(message:String) {
        hideprogressbar()
        showDialog(message)
    }
    /**
     * Stops at the first installed package and shows the rootedD dialog; mainWay runs only when
     * the last index is reached with no match. For example, with three entries and none installed,
     * mainWay is called at i = 2.
     */
    private fun checkPremiumApss() {
        var i = 0
        while (i < jsonPremiumAppArray!!.length()) {
            // Each entry must be an object with packageName; otherwise the JSONException reaches
            // redirect's catch, since this is called inside its try.
            val packageName =
                jsonPremiumAppArray.getJSONObject(i).getString("packageName")
            if (appInstalledOrNot(packageName)) {
                // runOnUiThread runs the action at once when already on the main thread, as it is
                // when reached from onNext.
                runOnUiThread { showDialog(getString(R.string.rootedD)) }
                // A match on the last entry breaks before the index check below, so mainWay is not
                // called.
                break
            }
            if (i == jsonPremiumAppArray.length() - 1) {
                mainWay()
            }
            i++
        }
    }

    /**
     * A package counts as installed exactly when getPackageInfo does not throw. Packages hidden by
     * the platform's package-visibility rules also throw, and so count as not installed.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        var app_installed = false
        try {
            val info = pm.getPackageInfo(
                uri,
                PackageManager.GET_ACTIVITIES
            )
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }
        return app_installed
    }

    /**
     * Decision table based on gmailDone, Login, getLoginFrom, IsVerify and FirstDone. For example,
     * on SDK 30 with gmailDone and Login true, loginFrom 2 and IsVerify false, it opens
     * OtpActivity. Every branch finishes this activity.
     */
    private fun mainWay() {
        if (Build.VERSION.SDK_INT >= 23) {
            if (sharedPreferences.getBoolean("gmailDone",false)) {
                if (sharedPreferences.getBoolean("Login",false)) {
                    val loginFrom = Utils(activity).getLoginFrom()
                    if (loginFrom == null || loginFrom != 1) {
                        if (sharedPreferences.getBoolean("IsVerify",false)) {
                            startActivity(Intent(activity, MainActivity::class.java))
                            finish()
                        } else {
                            startActivity(Intent(activity, OtpActivity::class.java))
                            finish()
                        }
                    } else {
                        finish()
                    }
                } else {
                    startActivity(Intent(activity, RegisterActivity::class.java))
                    finish()
                }
            } else {
                // Users who have not reached gmailDone see SocialLogin only after FirstDone, and
                // on SDK 23 and above only when all permissions are granted.
                if (sharedPreferences.getBoolean("FirstDone",false)) {
                    if (checkPermission() == 0) {
                        startActivity(Intent(activity, SocialLogin::class.java))
                        finish()
                    } else {
                        startActivity(
                            Intent(
                                activity,
                                Marshmallow_permission::class.java
                            )
                        )
                        finish()
                    }
                } else {
                    startActivity(Intent(activity, FirstTimeActivity::class.java))
                    finish()
                }
            }
        } else {
            if (sharedPreferences.getBoolean("gmailDone",false)) {
                if (sharedPreferences.getBoolean("Login",false)) {
                    var loginFrom = checkNotNull(Utils(activity)).getLoginFrom()
                    if (loginFrom == null || loginFrom != 1) {
                        if (sharedPreferences.getBoolean("IsVerify",false)) {
                            startActivity(Intent(activity, MainActivity::class.java))
                            finish()
                        } else {
                            startActivity(Intent(activity, OtpActivity::class.java))
                            finish()
                        }
                    } else {
                        finish()
                    }
                } else {
                    startActivity(Intent(activity, RegisterActivity::class.java))
                    finish()
                }
            } else {
                if (sharedPreferences.getBoolean("FirstDone",false)) {
                    startActivity(Intent(activity, SocialLogin::class.java))
                    finish()
                } else {
                    startActivity(Intent(activity, FirstTimeActivity::class.java))
                    finish()
                }
            }
        }
    }

    /**
     * Cancels the request only when it has actually been executed.
     */
    override fun onStop() {
        super.onStop()
        if (call != null) {
            if (call!!.isExecuted()) {
                call!!.cancel()
            }
        }
    }
    /**
     * clear disposes the settings subscription so its callbacks cannot reach a destroyed activity.
     * shutdown stops new referrer tasks while letting a queued one finish.
     */
    override fun onDestroy() {
        super.onDestroy()
        myCompositeDisposable.clear()
        backgroundExecutor.shutdown()
    }

    override fun onBackPressed() {
        // Back presses are ignored while wait is true, that is, from showProgressbar until
        // hideprogressbar.
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    // Treats any active tunnel-style interface (tun/ppp/pptp) as a VPN.
    fun vpn(): Boolean {
        // Stays false if enumeration throws SocketException, so a lookup failure is treated as no
        // tunnel.
        var vpnInUse = false
        try {
            val intf = NetworkInterface.getNetworkInterfaces()
            for (i in Collections.list(intf)) {
                // Interfaces that are down are skipped even if their names match.
                if (!i.isUp) continue
                var name = ""
                name = i.name

                // Substring match, so any interface name containing one of these strings counts,
                // wherever it appears in the name.
                if (name.contains("tun") || name.contains("ppp") || name.contains("pptp")) {
                    vpnInUse = true
                }
            }
        } catch (ex: SocketException) {
            ex.printStackTrace()
        }
        return vpnInUse
    }

    /**
     * Builds a dialog that cannot be dismissed by back or outside touches; the only way out is OK,
     * which plays a click sound, dismisses the dialog and finishes the activity.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val width = WindowManager.LayoutParams.MATCH_PARENT
        val height = WindowManager.LayoutParams.WRAP_CONTENT
        val lp = WindowManager.LayoutParams()
        // Copies the window's current attributes so only width, height and gravity change; the
        // dialog is full width and only as tall as its content.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = width
        lp.height = height
        lp.gravity = Gravity.CENTER
        dialog.window!!.setAttributes(lp)
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Skips showing the window when the activity is already finishing; the views below are
        // still filled in either way.
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Needs pbar to be set by initView first, because of the !! dereference.
     */
    fun showProgressbar() {
        wait = true
        pbar!!.visibility = View.VISIBLE
    }

    /**
     * Only clears wait so the back button works again; the progress bar's visibility is left as it
     * is.
     */
    fun hideprogressbar() {
        wait = false
    }

    /**
     * Returns 0 only when phone state, write storage and read storage are all granted; callers
     * compare the result only with 0.
     */
    fun checkPermission(): Int {
        val phoneStatePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        val writeExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        return if (phoneStatePermission == PackageManager.PERMISSION_GRANTED && writeExternalStorage == PackageManager.PERMISSION_GRANTED && readExternalStorage == PackageManager.PERMISSION_GRANTED) {
            0 // all granted
        } else {
            3
        }
    }

    private fun convertURL(url: String): String? {
        var url1: String? = null
        try {
            url1 = AESHelper.encrypt(Init(activity).k(), url)
        } catch (e: Exception) {
        }

        return url1
    }

}
