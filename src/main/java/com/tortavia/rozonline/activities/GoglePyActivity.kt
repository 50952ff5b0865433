/*
 * Android screen that sends one redemption request for an amount passed in its launch intent, with
 * a banner ad shown alongside it. onCreate reads preferences and sets up the banner through
 * showHideG, and initView labels the button. Tapping the button runs gpay, which builds a JSON
 * body, encrypts it with Crypto, posts it through ApiInterface, decrypts the reply and picks a
 * dialog by status and language. showProgressbar and hideprogressbar bracket the request by
 * flipping the shared wait flag, which onBackPressed reads to block leaving mid-request. The
 * banner's failure listener counts failures in appFailed and re-enters showHideG, so retries stop
 * after the third failure.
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

class GoglePyActivity : BaseActivity() {
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name: String = Common.pref_name
    internal var isComeBackToBrowser: Boolean? = false
    /**
     * True only while a redemption request is pending. showProgressbar sets it and hideprogressbar
     * clears it. onBackPressed unwraps it with !!, so it must never be set to null.
     */
    internal var wait: Boolean? = false
    private var mAPIService: ApiInterface? = null
    internal lateinit var cd: ConnectionDetector
    internal lateinit var activity: AppCompatActivity
    /**
     * Assigned on each gpay call and holds the most recently enqueued request.
     */
    internal lateinit var call: Call<String>

    internal lateinit var mAdView: AdView
    internal lateinit var adContainer: LinearLayout
    private var bannerContainer: LinearLayout? = null
    private var ImageOverlayadview: ImageView? = null
    private var description: TextView? = null
    internal var displayad: Int = 0
    internal var whichAdFirst: Int = 0
    /**
     * Count of failed banner loads. showHideG loads only while this is at most 2, so starting from
     * 0 the loads happen at counts 0, 1 and 2, and a third failure ends the retries.
     */
    private var appFailed: Int = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gogle_py)
        activity = this@GoglePyActivity
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)

        // Private preferences named by Common.pref_name; later code reads country, currencyCoins,
        // language_index, mobileNumber, regId and uniqueId from them.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)

        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // Tapping the overlay image only plays a click sound; its visibility is set by
        // checkDisplayOverlayBannerG and onAdLeftApplication.
        ImageOverlayadview!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
            }
        })


        // Must run after adContainer and bannerContainer are bound, because showHideG touches
        // both.
        showHideG()


        initView()
    }


    /**
     * If Utils.bId() is null, both containers are hidden; otherwise a fresh banner is built,
     * bannerContainer stays hidden, adContainer is shown and the overlay is updated. Once
     * appFailed passes 2 it does nothing, leaving the views as they were.
     */
    internal fun showHideG() {
        if (appFailed <= 2) {

            if (Utils(activity).bId() == null) {

                adContainer.setVisibility(View.GONE)
                bannerContainer!!.setVisibility(View.GONE)

            } else {
                addBannerLoding()
                bannerContainer!!.setVisibility(View.GONE)
                adContainer.setVisibility(View.VISIBLE)
                checkDisplayOverlayBannerG()

            }


        }

    }

    /**
     * Overlay visibility follows Utils.checkTimeB: true hides the overlay, false shows it.
     */
    internal fun checkDisplayOverlayBannerG() {

        if (Utils(activity).checkTimeB()) {

            ImageOverlayadview!!.setVisibility(View.GONE)
        } else {
            ImageOverlayadview!!.setVisibility(View.VISIBLE)
        }
    }

    fun addBannerLoding() {

        // On a retry from the failure listener, the previous AdView is still in the container; it
        // is destroyed and removed so only one banner remains.
        if (adContainer.getChildCount() > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()

        }

        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        // Uses the same bId() value that showHideG already checked for null.
        mAdView.setAdUnitId(Utils(activity).bId())
        adContainer.addView(mAdView)


        // Marks two fixed device IDs as test devices for the request.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
            .build()

        mAdView.loadAd(adRequest)
        mAdView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)

                // Count the failure, then re-enter showHideG, which builds and loads a new banner
                // until the count exceeds 2.
                appFailed += 1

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


                // When a banner click leaves the app, the overlay is shown and Utils.setLastTimeB
                // is called; Utils.checkTimeB is consulted again on the next
                // checkDisplayOverlayBannerG.
                ImageOverlayadview!!.setVisibility(View.VISIBLE)
                Utils(activity).setLastTimeB()

            }
        })


    }

    private fun initView() {
        description = findViewById(R.id.description)
        // Country defaults to IN. Exactly IN uses R.string.Rs, and any other value uses
        // R.string.us. Example: currencyCoins 100 gives "100 coins = 1 " followed by that string.
        var Currency = sharedPreferences.getString("country", "IN")
        if (Currency == "IN") {
            val Rs = resources.getString(R.string.Rs)
            (findViewById<View>(R.id.text_coinsss) as TextView).text =
                sharedPreferences.getInt("currencyCoins", 0).toString() + " coins = 1 " + Rs
        } else {
            val us = resources.getString(R.string.us)
            (findViewById<View>(R.id.text_coinsss) as TextView).text =
                sharedPreferences.getInt("currencyCoins", 0).toString() + " coins = 1 " + us

        }
        // An index of 2 picks R.string.Hredem; every other value, including the default 1, picks
        // R.string.redem.
        if(sharedPreferences.getInt("language_index", 1) == 1){
            (findViewById<View>(R.id.gpay_button) as Button).text = getString(R.string.redem)
        }
        else if(sharedPreferences.getInt("language_index", 1) == 2){
            (findViewById<View>(R.id.gpay_button) as Button).text = getString(R.string.Hredem)
        }
        else{
            (findViewById<View>(R.id.gpay_button) as Button).text = getString(R.string.redem)

        }
        (findViewById<View>(R.id.gpay_button) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()

                gpay()

            }
        })

    }

    /**
     * Shows progress, then either sends the request or, when offline, shows an error dialog
     * straight away. Every path ends in hideprogressbar plus a dialog, except when building the
     * request body throws.
     */
    private fun gpay() {
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val json = JSONObject()
            try {

                // The amount comes from the intent extra "rs", 0 if absent. Points are amount
                // times currencyCoins, e.g. rs 10 with currencyCoins 100 gives 1000. If
                // currencyCoins is not stored, the default here is 1 (not 0 as in initView), so
                // points equal rs.
                val rs = intent.getIntExtra("rs", 0)
                val accuuredCoins = rs * (sharedPreferences.getInt("currencyCoins", 1))
                json.put("service", sharedPreferences.getString("mobileNumber", ""))
                json.put("points", accuuredCoins)
                json.put("amount", rs)
                json.put("typeOfGiftCard", 10)
                json.put("regId", sharedPreferences.getInt("regId", Common.regId))
                json.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))

            } catch (e: JSONException) {
                // A JSONException is only logged; fields put before it remain and the request
                // still goes out.
                e.printStackTrace()
            }

            var requestBody: RequestBody? = null

            try {

                // The encrypted JSON is sent as text/plain UTF-8. If Encrypt throws, the exception
                // is swallowed and requestBody stays null, so the !! on the next statement throws
                // NullPointerException.
                requestBody = Crypto.Encrypt(json.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {

            }

            call = mAPIService!!.otherRedem(requestBody!!)
            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {

                    // Response codes are compared with integer resources, not literals.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val serverResponse = response.body()

                        try {
                            // Any failure in decryption, parsing or a missing key drops into the
                            // catch below, which shows R.string.common_error.
                            val jRoot = JSONObject(Crypto.Decrypt(serverResponse, activity))
                            // status true shows showDialog, which finishes the screen on OK.
                            // status false with goToVisit true shows showDialogV, which opens
                            // TodayTaskActivity. Any other case shows showDialog. In each case
                            // language 2 reads messageHindi and every other index reads message.
                            if (jRoot.getBoolean("status")) {
                                val message: String
                                if (sharedPreferences.getInt("language_index", 1) == 1) {

                                    message = jRoot.getString("message")

                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    message = jRoot.getString("messageHindi")

                                } else {
                                    message = jRoot.getString("message")

                                }


                                showDialog(message)
                            } else {
                                if (jRoot.getBoolean("goToVisit")) {
                                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                                        val message = jRoot.getString("message")
                                        showDialogV(message)
                                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                        val message = jRoot.getString("messageHindi")
                                        showDialogV(message)
                                    } else {
                                        val message = jRoot.getString("message")
                                        showDialogV(message)
                                    }
                                } else {
                                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                                        val message = jRoot.getString("message")
                                        showDialog(message)
                                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                        val message = jRoot.getString("messageHindi")
                                        showDialog(message)
                                    } else {
                                        val message = jRoot.getString("message")
                                        showDialog(message)
                                    }
                                }
                            }
                        } catch (e: java.lang.Exception) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }

                        // Hidden only after the dialog is up, which re-enables the button and back
                        // navigation.
                        hideprogressbar()

                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        val message = getString(R.string.common_error)
                        showDialog(message)
                    } else {
                        hideprogressbar()
                        try {
                            // Error bodies are parsed as plain JSON with a "message" field,
                            // without Crypto.Decrypt. A null errorBody throws at !! and is caught
                            // by the generic catch.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            val message = jObjError.getString("message")
                            showDialog(message)
                        } catch (e: JSONException) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        } catch (e: Exception) {

                            val message = getString(R.string.common_error)
                            showDialog(message)

                        }

                    }
                }

                // Network or conversion failures end in the generic error dialog; OK on that
                // dialog finishes the screen.
                override fun onFailure(call: Call<String>, t: Throwable) {

                    hideprogressbar()
                    val message = getString(R.string.common_error)
                    showDialog(message)
                }
            })
        } else {
            // Offline: no request is built or sent.
            hideprogressbar()
            val message = getString(R.string.internet_error)
            showDialog(message)
        }
    }

    override fun onDestroy() {
        // mAdView is assigned only in addBannerLoding, which is skipped when bId() is null. This
        // check avoids UninitializedPropertyAccessException in that case.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // Back is ignored while a request is pending. The toolbar home button also routes through
        // here.
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    /**
     * Disabling the button keeps a second tap from enqueuing another request while one is pending.
     */
    fun showProgressbar() {
        wait = true
        (findViewById<View>(R.id.gpay_button) as Button).isEnabled = false
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        (findViewById<View>(R.id.gpay_button) as Button).isEnabled = true
        hideProgressDialog()
    }

    /**
     * Non-cancelable, full-width, centred dialog with a transparent background. OK dismisses it
     * and finishes the activity, so both success and error results leave this screen. The dialog
     * is shown only if the activity is not finishing, though its views are still bound.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(lp)
        dialog.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing)
            dialog.show()
        val title: AppCompatTextView = dialog.findViewById(R.id.txt)
        val ll_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val ll_okay: AppCompatTextView = dialog.findViewById(R.id.txt_okay)

        ll_okay.setText(getString(R.string.ok))
        title.text = message
        ll_okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()
                dialog.dismiss()
                finish()
            }
        })
    }


    /**
     * Same layout as showDialog, but OK starts TodayTaskActivity and dismisses without calling
     * finish, so this screen stays on the back stack.
     */
    fun showDialogV(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(lp)
        dialog.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing)
            dialog.show()
        val title: AppCompatTextView = dialog.findViewById(R.id.txt)
        val ll_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val ll_okay: AppCompatTextView = dialog.findViewById(R.id.txt_okay)

        ll_okay.setText(getString(R.string.ok))
        title.text = message
        ll_okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()
                startActivity(Intent(activity, TodayTaskActivity::class.java))
                dialog.dismiss()

            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Routes the toolbar home button through onBackPressed so the wait check applies.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
