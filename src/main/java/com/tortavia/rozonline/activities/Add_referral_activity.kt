/*
 * Lets the user enter a referral code and send it to a server, with a banner ad shown above the
 * form. onCreate sets up the API service, connection checker and preferences, then initView reads
 * ad and language settings, picks the strings for the chosen language and sets the submit handler.
 * Submitting builds a JSON object with the code, regId and uniqueId, encrypts it with Crypto and
 * posts it through the Retrofit referral call; the reply is decrypted and its message is shown in
 * a dialog. While a request runs, the wait flag blocks the back button and the submit button is
 * disabled. showDialogS closes the screen when its OK is tapped, while showDialog only dismisses
 * itself.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Add_referral_activity : BaseActivity() {
    internal var whichAdFirst: Int = 0
    private var addReferral: TextViewOutline? = null

    internal lateinit var adContainer: LinearLayout
    internal lateinit var mAdView: AdView
    internal lateinit var cd: ConnectionDetector
    internal var displayad: Int = 0
    private var description: TextViewOutline? = null
    private var ImageOverlayadview: ImageView? = null
    private var mAPIService: ApiInterface? = null
    internal lateinit var call: Call<String>
    internal lateinit var activity: AppCompatActivity
    internal lateinit var sharedPreferences: SharedPreferences

    internal var pref_name = Common.pref_name
    private var userReferral: EditText? = null
    internal lateinit var d1: String
    private var bannerContainer: LinearLayout? = null
    /**
     * Both flags are nullable Booleans; onBackPressed reads wait with !!, so it must never be set
     * to null.
     */
    internal var isComeBackToBrowser: Boolean? = false
    /**
     * wait is true only between showProgressbar and hideprogressbar.
     */
    internal var wait: Boolean? = false
    /**
     * Counts failed banner loads. Each onAdFailedToLoad adds one and calls showHideG again, which
     * reloads only while the count is at most 2. So 0 loads, a failure gives 1 and a reload,
     * another gives 2 and a reload, and a third gives 3 and stops: three attempts in all.
     */
    private var appFailed = 0

    /**
     * The order matters: activity must be assigned before ApiUtils, ConnectionDetector and
     * initView use it, and the lateinit sharedPreferences must be set before initView reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_referral_activity)
        activity = this@Add_referral_activity
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        initView()
    }


    private fun initView() {

        description = findViewById(R.id.description)
        userReferral = findViewById(R.id.user_referral)
        addReferral = findViewById(R.id.add_refferal)
        displayad = sharedPreferences!!.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // The overlay's click listener does nothing but play the click sound.
        ImageOverlayadview!!.setOnClickListener {
            ClickSound(activity).playSound()
        }

        showHideG()

        // Language index 2 selects the H-prefixed strings. Index 1 and any other value, including
        // an unknown one, fall back to the default strings. d1 keeps the prompt that is shown when
        // the field is empty.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            d1 = getString(R.string.entRefer)
            addReferral!!.text = getString(R.string.submit)
            userReferral!!.hint = getString(R.string.referralo)
            description!!.text = getString(R.string.referral_description)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            d1 = getString(R.string.HentRefer)
            addReferral!!.text = getString(R.string.Hsubmit)
            userReferral!!.hint = getString(R.string.Hreferralo)
            description!!.text = getString(R.string.Hreferral_description)
        } else {
            d1 = getString(R.string.entRefer)
            addReferral!!.text = getString(R.string.submit)
            userReferral!!.hint = getString(R.string.referralo)
            description!!.text = getString(R.string.referral_description)
        }

        addReferral!!.setOnClickListener {
            ClickSound(activity).playSound()
            // The trim removes leading and trailing characters at or below a space, control
            // characters included. So input of only spaces becomes empty and shows the d1 prompt
            // instead of sending a request.
            val referral_code = userReferral!!.text.toString().trim { it <= ' ' }
            if (referral_code.length == 0) {
                showDialog(d1)
            } else {
                submit()
            }
        }
    }

    // Banner loading is retried only while fewer than three loads have failed
    internal fun showHideG() {
        // With a banner id from Utils, the banner is loaded into adContainer, bannerContainer is
        // hidden and the overlay state is decided. Without an id, both containers are hidden. Once
        // appFailed reaches 3, nothing changes here, so the containers keep their last visibility.
        if (appFailed <= 2) {
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                bannerContainer!!.visibility = View.GONE
                adContainer!!.visibility = View.VISIBLE
                checkDisplayOverlayBannerG()
            } else {
                adContainer!!.visibility = View.GONE
                bannerContainer!!.visibility = View.GONE

            }
        }
    }

    internal fun checkDisplayOverlayBannerG() {

        // Overlay visibility follows Utils.checkTimeB: true hides it and false shows it. When the
        // user leaves the app through the ad, onAdLeftApplication records a time with setLastTimeB
        // and shows the overlay at once.
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }

    }

    fun addBannerLoding() {
        // mAdView is lateinit, and the container only has children after an earlier call assigned
        // it. So destroy is reached only once mAdView is initialised. This lets a retry replace
        // the old AdView instead of stacking a second one.
        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView!!.adSize = AdSize.BANNER
        mAdView!!.adUnitId = Utils(activity).bId()
        adContainer!!.addView(mAdView)

        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)
        mAdView.setAdListener(object : AdListener() {

            // This is the retry path: the counter rises and showHideG decides whether to build a
            // fresh AdView.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                appFailed = appFailed + 1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()

            }
        })
    }

    /**
     * Builds a banner like addBannerLoding, but does not destroy or remove an existing AdView
     * first. Its listener only records the time when the user leaves through the ad.
     */
    fun oaddBannerLoding() {

        mAdView = AdView(activity)
        mAdView!!.adSize = AdSize.BANNER
        mAdView!!.adUnitId = Utils(activity).bId()
        adContainer!!.addView(mAdView)

        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build()
        mAdView.loadAd(adRequest)
        mAdView.setAdListener(object : AdListener() {

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                Utils(activity).setLastTimeB()

            }
        })
    }

    /**
     * The keyboard is hidden and the progress state is set before the connectivity check. Every
     * branch, the offline one included, must therefore call hideprogressbar to re-enable the
     * button and the back key.
     */
    private fun submit() {
        hideKeyboard(activity)
        showProgressbar()
        if (cd!!.isConnectingToInternet()) {
            val jRequest = JSONObject()
            try {
                // If put throws, the exception is only logged, and the request is still sent with
                // whatever fields were already added. The stored regId and uniqueId fall back to
                // Common.regId and Common.unique.
                jRequest.put("referralCode", userReferral!!.text.toString().trim { it <= ' ' })

                jRequest.put("regId", sharedPreferences!!.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences!!.getString("uniqueId", Common.unique))

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var requestDONATION: RequestBody? = null


            try {
                // Crypto.Encrypt returns a string, which is sent as a plain-text UTF-8 body rather
                // than as JSON.
                requestDONATION = Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }


            call = mAPIService!!.referral(requestDONATION!!)
            // The call runs asynchronously, and Retrofit on Android delivers these callbacks on
            // the main thread. That is why they can touch views and show dialogs directly.
            call.enqueue(object : Callback<String> {
                override fun onResponse(callback: Call<String>, response: Response<String>) {

                    // A successful body is encrypted. After decryption it must hold "message", or
                    // "messageHindi" for language 2. A parse failure shows the common error text,
                    // and the progress state is still cleared below.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val json = response.body()
                        try {
                            val serverResponseDec = Crypto.Decrypt(json, activity)
                            val js = JSONObject(serverResponseDec)

                            if (sharedPreferences.getInt("language_index", 1) == 1) {
                                val message = js.getString("message")
                                showDialogS(message)
                            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                val message = js.getString("messageHindi")
                                showDialogS(message)
                            } else {
                                val message = js.getString("message")
                                showDialogS(message)
                            }

                        } catch (e1: JSONException) {
                            showDialog(getString(R.string.common_error))

                        } catch (e2: Exception) {
                            e2.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }


                        // This runs after the try and its catches, so the progress state is
                        // cleared whichever dialog was shown.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        val message = getString(R.string.common_error)
                        showDialog(message)

                    } else {
                        // For other codes, the error body is parsed as plain JSON without
                        // decryption. Its "message" is shown through showDialogS, and so is the
                        // common-error fallback, so dismissing either one finishes the activity.
                        hideprogressbar()
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            val message = jObjError.getString("message")
                            showDialogS(message)
                        } catch (e: JSONException) {
                            val message = getString(R.string.common_error)
                            showDialogS(message)
                        } catch (e: Exception) {
                            val message = getString(R.string.common_error)
                            showDialogS(message)
                        }

                    }
                }

                // Reached on network failure or when no response could be read. The screen stays
                // open.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    val message = getString(R.string.common_error)
                    showDialog(message)
                }
            })
        } else {

            hideprogressbar()
            val message = getString(R.string.internet_error)
            showDialog(message)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            // The toolbar up arrow goes through onBackPressed, so the wait flag blocks it as well.
            android.R.id.home -> {
                onBackPressed()
                return true
            }


        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // While a request is pending, back presses are ignored, so the activity is not closed
        // before its callback shows a dialog.
        if (!wait!!)
            super.onBackPressed()
    }

    override fun onDestroy() {
        // An AdView is created only when showHideG found a banner id, so the lateinit field may
        // never have been set.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Disabling the button together with setting wait stops a second submit while a request is in
     * flight.
     */
    fun showProgressbar() {
        wait = true
        addReferral!!.setEnabled(false)
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        addReferral!!.setEnabled(true)
        hideProgressDialog()
    }

    /**
     * Shows a full-width dialog that wraps its content, is centered, has a transparent background
     * and uses the dialog animation. If the activity is finishing, show is skipped, but the views
     * are still filled in. The R.id.txt_okay view gets the OK label and dismisses the dialog.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing){
            dialog.show()}

        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_ok = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_cancle.setText(getString(R.string.ok))
        txt.text = message
        txt_cancle.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()

        }

    }

    /**
     * Same layout and setup as showDialog, but tapping the R.id.txt_okay view also finishes the
     * activity. Callers use it for server messages, whose reading ends this screen.
     */
    fun showDialogS(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing){
            dialog.show()}

        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_ok = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_cancle.setText(getString(R.string.ok))
        txt.text = message
        txt_cancle.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()

        }

    }

    companion object {
        private val TAG = "FBDEMO"
    }
}
