/*
 * Shows a redemption screen that turns an amount passed in the launching intent into a coin cost
 * and sends it, encrypted, to the server as a gift card request. onCreate reads settings from
 * shared preferences and sets up a banner ad. If the banner fails to load, its listener calls
 * showHideG again, up to a failure limit. initView labels the redeem button and wires it to gplay,
 * which builds a JSON request, encrypts it with Crypto, enqueues it through the Retrofit API and
 * routes each outcome to showDialog or showDialogV. showProgressbar and hideprogressbar set the
 * wait flag that onBackPressed checks, so back navigation is ignored while a request is pending.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.TodayTaskActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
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

/**
 * Extends BaseActivity, whose showProgressDialog and hideProgressDialog back the progress helpers
 * below.
 */
class GoglePlyActivity : BaseActivity() {

    internal lateinit var activity: AppCompatActivity
    internal lateinit var cd: ConnectionDetector
    internal lateinit var sharedPreferences: SharedPreferences
    internal var isComeBackToBrowser: Boolean? = false

    internal var pref_name = Common.pref_name


    private var mAPIService: ApiInterface? = null
    internal lateinit var call: Call<String>


    /**
     * True between showProgressbar and hideprogressbar. onBackPressed reads it with !!, so it must
     * never be set to null.
     */
    internal var wait: Boolean? = false

    internal var displayad = 0
    internal var whichAdFirst = 0


    /**
     * A new AdView is built by each addBannerLoding call. Because the field is lateinit, onDestroy
     * checks isInitialized before destroying it.
     */
    internal lateinit var mAdView: AdView
    internal lateinit var adContainer: LinearLayout
    private var bannerContainer : LinearLayout? = null
    private var ImageOverlayadview : ImageView? = null
    /**
     * Counts banner load failures, and showHideG reloads only while it is at most 2. Trace: first
     * failure gives 1 and a reload, the second gives 2 and a reload, the third gives 3 and no
     * further load is attempted.
     */
    private var appFailed: Int = 0

    private var description: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gogle_ply)
        activity = this

        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        // The same preference file supplies the ad flags, country, language, coin rate, email and
        // ids used later in the request.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)


        /*ads*/
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // A tap on the overlay image only plays a sound. Its visibility is set by
        // checkDisplayOverlayBannerG and onAdLeftApplication.
        ImageOverlayadview!!.setOnClickListener {
            ClickSound(activity).playSound()
        }

        showHideG()
        initView()

    }


    /**
     * Called from onCreate and again from onAdFailedToLoad, so each failure starts another load
     * until appFailed passes 2. When Utils(activity).bId() is null, both containers are hidden and
     * no ad is requested. Past the limit it does nothing, and the views keep the visibility they
     * had from the previous call.
     */
    internal fun showHideG() {
        if (appFailed <= 2) {
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                // bannerContainer is hidden on both branches; only adContainer ever holds the
                // AdView.
                bannerContainer!!.visibility = View.GONE
                adContainer.visibility = View.VISIBLE
                checkDisplayOverlayBannerG()
            } else {
                adContainer.visibility = View.GONE
                bannerContainer!!.visibility = View.GONE
            }
        }
    }
    /**
     * Hides the overlay when Utils(activity).checkTimeB() returns true and shows it otherwise. The
     * time it consults is stored by setLastTimeB in onAdLeftApplication.
     */
    internal fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        }else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    /**
     * On a reload, the old AdView is destroyed and removed before the new one is added, so
     * adContainer holds at most one banner.
     */
    fun addBannerLoding() {
        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)
        var adRequest: AdRequest =
            AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)

        // The listener is assigned after loadAd has been called.
        mAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                // Each failure raises the count before showHideG runs, so the limit check in
                // showHideG sees the new value.
                appFailed++
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }


            // When the user leaves the app from the ad, the overlay is shown and setLastTimeB
            // records the moment for later checkTimeB calls.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        }
    }

    private fun initView() {
        description = findViewById(R.id.description)

        // Country defaults to "IN", and any other stored value selects the R.string.us label.
        // Example: with currencyCoins 100 and country IN, the text reads "100 coins = 1 " followed
        // by the Rs string.
        if (sharedPreferences.getString("country", "IN") == "IN") {
            val farziName = resources.getString(R.string.Rs)
            findViewById<TextView>(R.id.text_coinsss).text =
                "${sharedPreferences.getInt("currencyCoins", 0)} coins = 1 $farziName"
        } else {
            val farziName = resources.getString(R.string.us)
            findViewById<TextView>(R.id.text_coinsss).text =
                "${sharedPreferences.getInt("currencyCoins", 0)} coins = 1 $farziName"
        }
        // A language_index of 2 selects the Hindi-labelled string, while 1 and every other value
        // use the default. gplay applies the same rule to server messages.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            findViewById<Button>(R.id.gogle_ply_button).text = getString(R.string.redem)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            findViewById<Button>(R.id.gogle_ply_button).text = getString(R.string.Hredem)
        } else {
            findViewById<Button>(R.id.gogle_ply_button).text = getString(R.string.redem)
        }

        findViewById<Button>(R.id.gogle_ply_button).setOnClickListener {
            ClickSound(activity).playSound()
            gplay()
        }
    }

    /**
     * Sends the redemption. showProgressbar runs first, and the response, failure and offline
     * branches each call hideprogressbar, which re-enables the button and the back key.
     */
    private fun gplay() {
        showProgressbar()

        if (cd.isConnectingToInternet) {
            val jRequest = JSONObject()
            try {
                // points is the "rs" extra multiplied by currencyCoins (default 1). Example: rs 10
                // with currencyCoins 100 sends points 1000 and amount 10; with no extra, both are
                // 0.
                val pointss = intent.getIntExtra("rs", 0)
                val points = pointss * sharedPreferences.getInt("currencyCoins", 1)
                // The stored email is sent under the key "service", and typeOfGiftCard is always
                // 9.
                jRequest.put("service", sharedPreferences.getString("email", ""))
                jRequest.put(
                    "points",
                    points
                )
                jRequest.put(
                    "amount",
                    pointss
                )
                jRequest.put("typeOfGiftCard", 9)
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The body is the Crypto.Encrypt output of the JSON string, sent as plain text. Any
            // exception here is swallowed and leaves body null.
            var body: RequestBody? = null
            try {
                val jsonObject = jRequest.toString()
                val encrptedkey = Crypto.Encrypt(jsonObject, activity)
                body = encrptedkey.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            call = mAPIService!!.otherRedem(body!!)
            call.enqueue(object : Callback<String> {
                override fun onResponse(callback: Call<String>, response: Response<String>) {
                    // Only the SUCCESS code has an encrypted body. Any failure to decrypt or parse
                    // it shows common_error, and the progress is still hidden below.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val jsonResponse: String? = response.body()
                        try {
                            val decryptedJsonResponse = Crypto.Decrypt(jsonResponse, activity)
                            val jsonObject = JSONObject(decryptedJsonResponse)
                            // When status is true, the localized message goes to showDialog, whose
                            // OK closes this activity. When status is false, goToVisit chooses:
                            // true uses showDialogV, which opens TodayTaskActivity, and false uses
                            // showDialog. A missing key throws and ends in the common_error catch.
                            if (jsonObject.getBoolean("status")) {

                                val messageResult: String
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    messageResult = jsonObject.getString("message")
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    messageResult = jsonObject.getString("messageHindi")
                                } else {
                                    messageResult = jsonObject.getString("message")
                                }
                                showDialog(messageResult)

                            }
                            else {

                                if (jsonObject.getBoolean("goToVisit")) {
                                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                                        val messageResult = jsonObject.getString("message")
                                        showDialogV(messageResult)
                                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                        val messageResult = jsonObject.getString("messageHindi")
                                        showDialogV(messageResult)
                                    } else {
                                        val messageResult = jsonObject.getString("message")
                                        showDialogV(messageResult)
                                    }
                                } else {
                                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                                        val messageResult = jsonObject.getString("message")
                                        showDialog(messageResult)
                                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                        val messageResult = jsonObject.getString("messageHindi")
                                        showDialog(messageResult)
                                    } else {
                                        val messageResult = jsonObject.getString("message")
                                        showDialog(messageResult)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            val messageResult = getString(R.string.common_error)
                            showDialog(messageResult)
                        }
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        val messageResult = getString(R.string.common_error)
                        showDialog(messageResult)
                    } else {
                        hideprogressbar()
                        try {
                            val jObjError =
                                JSONObject(response.errorBody()!!.string())
                            val messageResult = jObjError.getString("message")
                            showDialog(messageResult)
                        } catch (e: JSONException) {
                            val messageResult = getString(R.string.common_error)
                            showDialog(messageResult)
                        } catch (e: Exception) {
                            val messageResult = getString(R.string.common_error)
                            showDialog(messageResult)
                        }
                    }
                }

                // The call itself failed, so there is no response to read, and a generic error is
                // shown.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    val messageResult = getString(R.string.common_error)
                    showDialog(messageResult)
                }
            })
        } else {
            hideprogressbar()
            val messageResult = getString(R.string.internet_error)
            showDialog(messageResult)
        }
    }

    /**
     * While wait is true, back is ignored so the screen cannot be left mid-request. The toolbar
     * home button also comes here through onOptionsItemSelected.
     */
    override fun onBackPressed() {
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    /**
     * Disables the redeem button so a second tap cannot send a duplicate request while one is
     * pending.
     */
    fun showProgressbar() {
        wait = true
        findViewById<Button>(R.id.gogle_ply_button).isEnabled = false
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        findViewById<Button>(R.id.gogle_ply_button).isEnabled = true
        hideProgressDialog()
    }

    /**
     * Builds a non-cancelable, untitled dialog whose OK dismisses it and then finishes the
     * activity, so any message shown here, success or error, ends the screen.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        // The dialog is shown only if the activity is not finishing. Its text views are filled in
        // either way.
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val txt_okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        txt_okay.text = getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Uses the same layout and window settings as showDialog, but OK starts TodayTaskActivity and
     * dismisses the dialog without finishing this activity, so this screen stays in the back
     * stack.
     */
    fun showDialogV(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(
                Color.TRANSPARENT
            )
        )
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val txt_okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        txt_okay.text = getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            startActivity(Intent(activity, TodayTaskActivity::class.java))
            dialog.dismiss()
        }
    }

    /**
     * Destroys the AdView only if one was created. The isInitialized check covers the case where
     * bId() was null and addBannerLoding never ran.
     */
    override fun onDestroy() {
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    /**
     * The toolbar home arrow is handled like the back key, including the wait check.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
