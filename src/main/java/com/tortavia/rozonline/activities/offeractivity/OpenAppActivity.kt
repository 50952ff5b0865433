/*
 * Runs an offer flow that opens another installed app and grants coins once the user comes back to
 * this screen after enough time has passed. When the user confirms, the activity launches the
 * target app and records the launch time and a "came back" flag in SharedPreferences. onResume
 * later reads both values and decides what happens next. If enough time has passed, it sends an
 * encrypted claim to the server, marks the offer done in SQLite and closes. If not, it offers to
 * reopen the app. The claim endpoint, the database update and the extras passed to the launched
 * app all depend on the intent's "type" value (1 or 2).
 */
package com.tortavia.rozonline.activities.offeractivity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BaseActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.database.SQLitehalper
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The SharedPreferences file named by Common.pref_name carries the state that survives while the
 * user is in the other app. "isComeBackToBrowser" marks that a launch happened, and
 * "last_interstial_timing" holds the launch time in epoch milliseconds as a string.
 * "isRefreshOnResume" and "isItemRemove" are written here for other screens to read.
 * "language_index" selects English text (1, and any unknown value) or Hindi text (2).
 */
class OpenAppActivity : BaseActivity() {
    internal lateinit var activity: AppCompatActivity
    internal lateinit var sqlitehelper: SQLitehalper
    /**
     * Retrofit service used for both claim endpoints; it is null until onCreate assigns it, and
     * the claim methods force-unwrap it.
     */
    private var mAPIService: ApiInterface? = null
    internal lateinit var cd: ConnectionDetector
    internal lateinit var sharedPreferences: SharedPreferences
    /**
     * Holds the last enqueued claim request so onStop can cancel it; it is reassigned on each
     * claim.
     */
    internal var call: Call<String>? = null
    internal var pref_name = Common.pref_name
    /**
     * Target package from the "packageName" extra, used for the installed check and the first
     * launch.
     */
    internal lateinit var packageName: String
    /**
     * Text of the toast shown after the wait period, in the saved language; it is set once in
     * onCreate.
     */
    lateinit var toastMessage: String
    /**
     * The handler and runnable are assigned together in showToaset; onResume checks
     * handler.isInitialized before removing the runnable, because neither exists until the first
     * launch.
     */
    internal lateinit var handler: Handler
    internal lateinit var myRunnable: Runnable
    /**
     * Timer started by StartToast; cancelToast stops it when the user comes back too early.
     */
    internal var countDownTimer0: CountDownTimer? = null
    /**
     * Last toast shown by the timer, kept so cancelToast can hide it.
     */
    private var t1: Toast? = null
    /**
     * Copy of the preference of the same name, refreshed on each onResume.
     */
    internal var isComeBackToBrowser: Boolean? = false
    /**
     * True while a claim request is in flight; onBackPressed reads it to block leaving
     * mid-request.
     */
    internal var wait: Boolean?=false
    /**
     * Delay in seconds before the success toast is scheduled; showToaset turns 15 into 15 * 1000 =
     * 15000 ms.
     */
    var waitTime=15
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is forced only below Android O; from O upward the orientation is not set here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        activity = this
        sqlitehelper = SQLitehalper(activity)
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // The "packageName" extra is required; the activity cannot start without it because of the
        // force-unwrap.
        packageName = intent.getStringExtra("packageName")!!
        // Each language check falls back to index 1, so an unset preference gives the English
        // message.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            toastMessage = "15 seconds has been counted successfully. You have got coins."
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            toastMessage = "15 सेकंड को सफलतापूर्वक गिना गया है। आपको कोइन्स दिए गए हैं।"

        } else {
            toastMessage = "15 seconds has been counted successfully. You have got coins."
        }
        // isRefreshOnResume is set to true up front; only the cancel buttons in the two prompts
        // set it back to false.
        val editor = sharedPreferences.edit()
        editor.putBoolean("isItemRemove", false)
        editor.putBoolean("isRefreshOnResume", true)
        // The come-back flag is cleared only on a fresh start. After a restore from saved state
        // the flag written before launching the other app is kept, so onResume can still detect
        // the return.
        if (savedInstanceState == null) {
            editor.putBoolean("isComeBackToBrowser", false)
        }
        // commit writes synchronously, so the flags are stored before any dialog can launch the
        // other app.
        editor.commit()
        // When the target package is not installed, a single-button dialog is shown, and its OK
        // button closes the activity.
        if (appInstalledOrNot(packageName)) {
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                val open_msg = resources.getString(R.string.open_msg)
                // The open_msg format receives three ints in order: price, keepCoins and
                // KeepInstallDays. Each extra defaults to 0 when absent.
                val message = String.format(open_msg, intent.getIntExtra("price", 0), intent.getIntExtra("keepCoins", 0), intent.getIntExtra("KeepInstallDays", 0))
                showDialogOpen(message, packageName)
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {

                val h_open_msg = resources.getString(R.string.Hopen_msg)
                val h_message = String.format(h_open_msg, intent.getIntExtra("price", 0), intent.getIntExtra("keepCoins", 0), intent.getIntExtra("KeepInstallDays", 0))
                showDialogOpen(h_message, packageName)
            } else {
                val open_msg = resources.getString(R.string.open_msg)
                val message = String.format(open_msg, intent.getIntExtra("price", 0), intent.getIntExtra("keepCoins", 0), intent.getIntExtra("KeepInstallDays", 0))
                showDialogOpen(message, packageName)
            }
        } else {
            // Not-installed path; showDialog's OK finishes the activity.
            val message = getString(R.string.app_not_install)
            showDialog(message)
        }
    }

    /**
     * Claims the reward for a type 1 offer, identified by offerId. Every outcome clears the
     * come-back flag. Success marks the offer in SQLite, shows a toast and finishes the activity.
     * Every other result shows a dialog whose OK also finishes it.
     */
    private fun openAppPoint() {
        // Sets wait to true, so the back button is ignored until hideprogressbar runs.
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jRequest = JSONObject()
            try {
                // regId and uniqueId fall back to the values in Common when they have not been
                // stored.
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
                jRequest.put("offerId", intent.getIntExtra("offerId", 0))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            try {
                var requestBody = jRequest.toString()
                // The JSON text is encrypted with Crypto.Encrypt and sent as a plain-text body;
                // the server reply is decrypted with Crypto.Decrypt below.
                requestBody = Crypto.Encrypt(requestBody, activity)
                body = requestBody.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            // If encryption threw, the catch above leaves body null, and the force-unwrap here
            // throws instead of sending a request.
            call = mAPIService!!.open(body!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(callback: Call<String>, response: Response<String>) {
                    // The flag is cleared as soon as any reply arrives, so a later onResume cannot
                    // send the claim a second time.
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("isComeBackToBrowser", false)
                    editor.commit()
                    // Response codes are compared against integer resources: SUCCESS, then
                    // SERVER_404, then everything else.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val results = response.body()
                        try {
                            // Only the success body is encrypted; the error branch below parses
                            // errorBody as plain JSON.
                            val res = Crypto.Decrypt(results, activity)
                            val jResponse = JSONObject(res)
                            val status = jResponse.getBoolean("status")

                            // "status" decides between granting the reward and showing the
                            // server's refusal message. A missing key throws JSONException, which
                            // leads to the common error dialog.
                            if (status) {
                                // Both SQLite updates are keyed by the offerId echoed in the
                                // response, not the one in the intent.
                                sqlitehelper.updateAppOpenStatus(jResponse.getInt("offerId"))
                                sqlitehelper.updateAppAPistatus(jResponse.getInt("offerId"))
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    Toast.makeText(activity, jResponse.getInt("offerPoint").toString() + " coins erned.", Toast.LENGTH_LONG).show()
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    Toast.makeText(activity, jResponse.getInt("offerPoint").toString() + " कोइन्स मिला.", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(activity, jResponse.getInt("offerPoint").toString() + " coins erned.", Toast.LENGTH_LONG).show()
                                }
                                // The activity finishes right after the toast. hideprogressbar
                                // still runs below because the callback keeps executing after
                                // finish().
                                finish()
                            } else {

                                // A refusal shows "messageHindi" for language 2 and "message"
                                // otherwise; the dialog's OK closes the activity.
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    val message = jResponse.getString("message")
                                    showDialog(message)
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    val h_message = jResponse.getString("messageHindi")
                                    showDialog(h_message)
                                } else {
                                    val message = jResponse.getString("message")
                                    showDialog(message)
                                }

                            }


                        } catch (e: JSONException) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }
                        // Reached after success, refusal or a parse error, so the progress dialog
                        // and the back-button lock are always released here.
                        hideprogressbar()

                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()

                        val message = getString(R.string.common_error)
                        showDialog(message)

                    } else {
                        hideprogressbar()
                        try {
                            // For other codes the body is expected to be JSON with a "message"
                            // key. A null errorBody or non-JSON text falls into the generic error
                            // instead.
                            val res = response.errorBody()!!.string()

                            val jResponse = JSONObject(res)
                            val jMessage = jResponse.getString("message")

                            showDialog(jMessage)

                        } catch (e: JSONException) {
                            val message = getString(R.string.common_error)
                            showDialog(message)

                        } catch (e: Exception) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }

                    }

                }

                // A network failure, or a call cancelled in onStop, ends here. It clears the flag,
                // so the user must launch the app again to retry.
                override fun onFailure(call: Call<String>, t: Throwable) {

                    val editor = sharedPreferences.edit()
                    editor.putBoolean("isComeBackToBrowser", false)
                    editor.commit()
                    hideprogressbar()

                    val message = getString(R.string.common_error)
                    showDialog(message)

                }
            })

        } else {
            // Offline path: no request is sent, and the flag is cleared so the claim is not
            // retried on the next resume.
            hideprogressbar()
            val editor = sharedPreferences.edit()
            editor.putBoolean("isComeBackToBrowser", false)
            editor.commit()
            val message = getString(R.string.internet_error)
            showDialog(message)

        }
    }

    /**
     * Claim path for type 2 offers, following the same flow as openAppPoint. The offer is
     * identified by package name rather than offerId, and it calls the openother endpoint.
     */
    private fun openOtherAppPoint() {
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jRequest = JSONObject()
            try {
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
                // The package name is read again from the intent rather than from the field; both
                // come from the same extra.
                jRequest.put("packageName", intent.getStringExtra("packageName"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            try {
                var requestBody = jRequest.toString()
                requestBody = Crypto.Encrypt(requestBody, activity)
                body = requestBody.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            // Sent to the openother endpoint; the same null-body rule applies as in openAppPoint.
            call = mAPIService!!.openother(body!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(callback: Call<String>, response: Response<String>) {
                    val editor = sharedPreferences.edit()
                    editor.putBoolean("isComeBackToBrowser", false)
                    editor.commit()
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val results = response.body()
                        try {
                            val res = Crypto.Decrypt(results, activity)
                            val jResponse = JSONObject(res)
                            val status = jResponse.getBoolean("status")

                            if (status) {
                                // Both SQLite updates are keyed by the package name returned by
                                // the server.
                                sqlitehelper.updateOtherAppOpenStatus(jResponse.getString("packageName"))
                                sqlitehelper.updateOtherAppAPistatus(jResponse.getString("packageName"))
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    Toast.makeText(activity, jResponse.getInt("offerPoint").toString() + " coins erned", Toast.LENGTH_LONG).show()
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    Toast.makeText(activity, jResponse.getInt("offerPoint").toString() + " कोइन्स मिला", Toast.LENGTH_LONG).show()
                                } else {
                                    Toast.makeText(activity, jResponse.getInt("offerPoint").toString() + " coins erned", Toast.LENGTH_LONG).show()
                                }
                                finish()
                            } else {

                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    val message = jResponse.getString("message")
                                    showDialog(message)
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    val h_message = jResponse.getString("messageHindi")
                                    showDialog(h_message)
                                } else {
                                    val message = jResponse.getString("message")
                                    showDialog(message)
                                }

                            }


                        } catch (e: JSONException) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }
                        // As in openAppPoint, every branch of the success case releases the
                        // progress lock here.
                        hideprogressbar()

                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()

                        val message = getString(R.string.common_error)
                        showDialog(message)

                    } else {
                        hideprogressbar()
                        try {
                            val res = response.errorBody()!!.string()

                            val jResponse = JSONObject(res)
                            val jMessage = jResponse.getString("message")

                            showDialog(jMessage)

                        } catch (e: JSONException) {

                            val message = getString(R.string.common_error)
                            showDialog(message)

                        } catch (e: Exception) {

                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }

                    }

                }

                override fun onFailure(call: Call<String>, t: Throwable) {

                    val editor = sharedPreferences.edit()
                    editor.putBoolean("isComeBackToBrowser", false)
                    editor.commit()

                    hideprogressbar()

                    val message = getString(R.string.common_error)
                    showDialog(message)


                }
            })

        } else {

            hideprogressbar()
            val editor = sharedPreferences.edit()
            editor.putBoolean("isComeBackToBrowser", false)
            editor.commit()

            val message = getString(R.string.internet_error)
            showDialog(message)
        }
    }

    /**
     * Cancels the pending claim when the activity leaves the foreground. Retrofit then reports the
     * cancellation through onFailure, which clears the flag and shows the generic error.
     */
    override fun onStop() {
        super.onStop()

        if (call != null) {
            if (call!!.isExecuted) {
                call!!.cancel()
            }
        }
    }
    /**
     * Back is ignored while a claim request is running, so the user cannot leave before the result
     * is handled.
     */
    override fun onBackPressed() {
        if (!wait!!) super.onBackPressed()
    }
    /**
     * Must be paired with hideprogressbar, which is the only place the back-button lock is
     * released.
     */
    fun showProgressbar() {
        wait=true
        showProgressDialog()

    }

    /**
     * Called on every exit path of the two claim methods.
     */
    fun hideprogressbar() {
        wait=false
        hideProgressDialog()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Decides what a return from the launched app means. With launch time L and current time C in
     * milliseconds, C - L is compared to R.integer.time. For example, L = 1,000,000 and C =
     * 1,010,000 give 10,000; with a threshold of, say, 15,000, that is too early and the reopen
     * prompt is shown.
     */
    override fun onResume() {
        super.onResume()
        // When the flag is false (first creation, or a return already handled), nothing happens on
        // resume.
        isComeBackToBrowser = sharedPreferences.getBoolean("isComeBackToBrowser", false)
        if (isComeBackToBrowser!!) {
            var last_interstial_timing = sharedPreferences.getString("last_interstial_timing", "0")
            // The stored value is a string written from System.currentTimeMillis; the default "0"
            // makes the difference equal to the whole current epoch time.
            val last_time = last_interstial_timing!!.toLong()
            val current_time = System.currentTimeMillis()
            val check_time_diff = current_time - last_time
            // The comparison is strict, so a difference exactly equal to the threshold counts as
            // too early.
            if (check_time_diff > resources.getInteger(R.integer.time)) {

                // Types other than 1 or 2 send no claim, but the flag is still cleared below.
                if (intent.getIntExtra("type", 0) == 1) {
                    openAppPoint()
                } else if (intent.getIntExtra("type", 0) == 2) {
                    openOtherAppPoint()
                }

            } else {
                // The pending success toast and countdown are stopped, so the user is not told
                // they earned coins when they came back too early.
                if (::handler.isInitialized) {
                    handler.removeCallbacks(myRunnable)
                }
                cancelToast()
                // The reopen prompt relaunches the app, which writes a new launch time and sets
                // the flag again.
                showALERTDialog()
            }


            // The flag is cleared after either branch, so each launch is evaluated at most once.
            val editor = sharedPreferences.edit()
            editor.putBoolean("isComeBackToBrowser", false)
            editor.commit()
        }
    }

    /**
     * Either object may still be null if the timer never ran, hence the null checks.
     */
    fun cancelToast() {
        if (countDownTimer0 != null) {
            countDownTimer0!!.cancel()
        }
        if (t1 != null) {
            t1!!.cancel()
        }
    }

    /**
     * Shown when the user came back too early. Cancel clears both flags and closes the activity.
     * Reopen launches the target app again and restarts the timing and the toast schedule.
     */
    fun showALERTDialog() {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialog.window!!.attributes)
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = lWindowParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The dialog is not shown while the activity is finishing; its views are still looked up
        // and wired.
        if (!isFinishing) {
            dialog.show()
        }
        val message = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val textView_cancel = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val textView_ok = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        // The reopen label is the same in both languages; only the body text follows
        // language_index.
        textView_ok.text = getString(R.string.reopen)

        if (sharedPreferences.getInt("language_index", 1) == 1) {

            val openApp = getString(R.string.open_app_alert)
            message.text = openApp

        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            val h_openApp = getString(R.string.Hopen_app_alert)
            message.text = h_openApp
        } else {
            val openApp = getString(R.string.open_app_alert)
            message.text = openApp
        }

        textView_cancel.text = getString(R.string.cancel)
        textView_cancel.visibility = View.VISIBLE
        // Setting isRefreshOnResume to false here tells the screen that returns next not to
        // refresh.
        textView_cancel.setOnClickListener {
            ClickSound(activity).playSound()
            val editor = sharedPreferences.edit()
            editor.putBoolean("isComeBackToBrowser", false)
            editor.putBoolean("isRefreshOnResume", false)
            editor.commit()
            dialog.dismiss()
            activity.finish()

        }
        // Repeats the launch logic of showDialogOpen, using the intent's package name extra
        // instead of a parameter.
        textView_ok.setOnClickListener {
            ClickSound(activity).playSound()

            if (intent.getIntExtra("type", 0) == 1) {
                // getLaunchIntentForPackage returns null if the app has no launcher activity or
                // was removed; then the dialog just closes and the activity stays open.
                val launchIntent = packageManager.getLaunchIntentForPackage(intent.getStringExtra("packageName"))
                if (launchIntent != null) {
                    val current_time = System.currentTimeMillis().toString()
                    val editor = sharedPreferences.edit()
                    editor.putString("last_interstial_timing", current_time)
                    editor.putBoolean("isComeBackToBrowser", true)
                    editor.commit()
                    launchIntent.putExtra("regId", sharedPreferences.getInt("regId", Common.regId))
                    launchIntent.putExtra("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
                    launchIntent.putExtra("offerId", intent.getIntExtra("offerId", 0))
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(launchIntent)
                    dialog.cancel()
                    showToaset()
                } else {
                    dialog.cancel()
                }


            } else if (intent.getIntExtra("type", 0) == 2) {
                // Type 2 launches pass no extras to the target app, unlike type 1.
                val launchIntent = packageManager.getLaunchIntentForPackage(intent.getStringExtra("packageName"))
                if (launchIntent != null) {
                    val current_time = System.currentTimeMillis().toString()
                    val editor = sharedPreferences.edit()

                    editor.putString("last_interstial_timing", current_time)
                    editor.putBoolean("isComeBackToBrowser", true)
                    editor.commit()
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(launchIntent)
                    dialog.cancel()
                    showToaset()
                } else {
                    dialog.cancel()
                }
            }
        }
    }

    /**
     * Each call creates a new Handler on the calling (main) thread and replaces the field, so
     * onResume can only remove the most recently scheduled runnable.
     */
    fun showToaset() {
        handler = Handler()
        myRunnable = Runnable { StartToast() }
        // With waitTime = 15 the runnable fires 15000 ms after launch and starts StartToast.
        handler.postDelayed(myRunnable, (waitTime * 1000).toLong())

    }

    /**
     * The argument is a package name. getPackageInfo throws NameNotFoundException when the package
     * is absent, and that exception is mapped to false.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = activity.packageManager
        val app_installed: Boolean
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        return app_installed
    }

    /**
     * First prompt, shown when the package is installed. OK launches the app and Cancel closes the
     * activity. For type 1 the launch intent carries regId, uniqueId and offerId so the target app
     * can read them.
     */
    fun showDialogOpen(message: String, packagename: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialog.window!!.attributes)
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = lWindowParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (!isFinishing) {
            dialog.show()
        }
        val msg = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val textView_cancel = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val textView_ok = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)

        if (sharedPreferences.getInt("language_index", 1) == 1) {

            textView_ok.text = getString(R.string.ok)
            textView_cancel.text = getString(R.string.cancel)

        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            textView_ok.text = getString(R.string.Hok)
            textView_cancel.text = getString(R.string.Hcancel)
        } else {
            textView_ok.text = getString(R.string.ok)
            textView_cancel.text = getString(R.string.cancel)
        }

        // The offer text is start-aligned because it is a multi-value message.
        msg.gravity = Gravity.START
        msg.text = message

        textView_cancel.visibility = View.VISIBLE
        // Cancel leaves the come-back flag as onCreate set it, and false on a fresh start, so
        // nothing is claimed.
        textView_cancel.setOnClickListener {
            ClickSound(activity).playSound()
            val editor = sharedPreferences.edit()
            editor.putBoolean("isRefreshOnResume", false)
            editor.commit()
            dialog.dismiss()
            activity.finish()

        }
        textView_ok.setOnClickListener {
            ClickSound(activity).playSound()
            // A type that is neither 1 nor 2 makes OK do nothing, and the dialog stays open.
            if (intent.getIntExtra("type", 0) == 1) {
                val launchIntent = packageManager.getLaunchIntentForPackage(packagename)
                if (launchIntent != null) {
                    // The time is stored before startActivity, so the difference onResume measures
                    // starts at the moment of the launch.
                    val current_time = System.currentTimeMillis().toString()
                    val editor = sharedPreferences.edit()
                    editor.putString("last_interstial_timing", current_time)
                    editor.putBoolean("isComeBackToBrowser", true)
                    editor.commit()
                    // regId falls back to Common.regId and uniqueId to Common.unique when they
                    // were never saved.
                    launchIntent.putExtra("regId", sharedPreferences.getInt("regId", Common.regId))
                    launchIntent.putExtra("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
                    launchIntent.putExtra("offerId", intent.getIntExtra("offerId", 0))
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(launchIntent)
                    dialog.cancel()
                    // Schedules the success toast waitTime seconds after the launch, while the
                    // other app is in front.
                    showToaset()
                } else {

                    dialog.cancel()
                }


            } else if (intent.getIntExtra("type", 0) == 2) {
                // Same launch as type 1, but without extras.
                val launchIntent = packageManager.getLaunchIntentForPackage(packagename)
                if (launchIntent != null) {
                    val current_time = System.currentTimeMillis().toString()
                    val editor = sharedPreferences.edit()
                    editor.putString("last_interstial_timing", current_time)
                    editor.putBoolean("isComeBackToBrowser", true)
                    editor.commit()
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(launchIntent)
                    dialog.cancel()
                    showToaset()
                } else {

                    dialog.cancel()
                }

            }
        }
    }

    /**
     * Shows toastMessage once. CountDownTimer(6000, 2000) ticks immediately with about 6000 ms
     * left, which toSeconds gives as 5 or 6 and so passes the ">= 5" check. Later ticks near 4000
     * and 2000 give 3 and 1, so they show nothing.
     */
    private fun StartToast() {
        countDownTimer0 = object : CountDownTimer(6000, 2000) {
            override fun onTick(l: Long) {
                // Only the first tick passes this check, so the long toast appears a single time.
                if (TimeUnit.MILLISECONDS.toSeconds(l) >= 5) {

                    t1 = Toast.makeText(activity, toastMessage, Toast.LENGTH_LONG)
                    t1!!.show()
                }
            }

            override fun onFinish() {}
        }.start()
    }

    /**
     * Single-button message dialog used for errors and server messages. Its OK finishes the
     * activity, so every path through here ends the offer screen.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lWindowParams = WindowManager.LayoutParams()
        lWindowParams.copyFrom(dialog.window!!.attributes)
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = lWindowParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (!isFinishing) {
            dialog.show()
        }
        val msg = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val textView_cancel = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val textView_ok = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        textView_ok.text = getString(R.string.ok)
        msg.text = message

        // Dismisses first so the dialog window is released before finish() closes the activity.
        textView_ok.setOnClickListener {
            ClickSound(activity).playSound()

            dialog.dismiss()
            finish()
        }
    }
}
