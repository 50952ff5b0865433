/*
 * Shows a screen where the user redeems coins for a gift card worth the amount passed in the
 * launching intent, with a banner ad above it. onCreate reads preference values and finds the
 * views, then starts the banner flow through showHideG, which builds an AdView in addBannerLoding
 * and calls itself again after each failed load until a failure limit is passed. The redeem button
 * runs amazonn, which locks the screen with showProgressbar, sends the request built from intent
 * and preference values through Crypto.Encrypt and ApiInterface.otherRedem, and calls
 * hideprogressbar on every callback branch before showing a dialog. The wait flag is set and
 * cleared by showProgressbar and hideprogressbar, and onBackPressed reads it to block leaving
 * while a request runs. showDialog closes the screen when OK is tapped, while showDialogV opens
 * TodayTaskActivity instead.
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
import android.view.ViewGroup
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

class AmazonActivity : BaseActivity() {


    private var description: TextView? = null
    private var ImageOverlayadview: ImageView? = null
    internal lateinit var activity: AppCompatActivity
    internal lateinit var cd: ConnectionDetector
    internal var pref_name = Common.pref_name
    internal lateinit var sharedPreferences: SharedPreferences
    private var bannerContainer: LinearLayout? = null
    internal lateinit var adContainer: LinearLayout
    /**
     * Counts failed banner loads; showHideG keeps rebuilding the banner only while this is 2 or
     * less.
     */
    private var appFailed = 0
    internal var whichAdFirst = 0

    private var mAPIService: ApiInterface? = null

    /**
     * Set only by showProgressbar and hideprogressbar; onBackPressed ignores back presses while it
     * is true.
     */
    internal var isComeBackToBrowser: Boolean? = false
    internal var wait: Boolean? = false
    internal var displayad = 0
    internal lateinit var mAdView: AdView
    /**
     * Holds the redeem request most recently started by amazonn.
     */
    internal lateinit var call: Call<String>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_amazon)


        activity = this
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // Both values default to 1 when the preference keys are absent.
        displayad = sharedPreferences!!.getInt("displayad", 1)
        whichAdFirst = sharedPreferences!!.getInt("whichAdFirst", 1)
        adContainer = findViewById(R.id.adView) as LinearLayout
        bannerContainer = findViewById(R.id.banner_container) as LinearLayout
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // The overlay only plays a click sound; checkDisplayOverlayBannerG and onAdLeftApplication
        // decide whether it covers the banner.
        ImageOverlayadview!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                ClickSound(activity).playSound()
            }
        })
        // Must run after the containers and overlay are found above, since showHideG and its
        // helpers dereference them.
        showHideG()

        initView()

    }

    //BANNER ADS INITIALISISTION

    internal fun showHideG() {
        // Trace: the count goes 0, 1, 2 across the first three loads, so a third failure raises it
        // to 3 and no further AdView is built.
        if (appFailed <= 2) {
            // Without an ad unit id, both containers are hidden and no AdView is created, which
            // leaves mAdView uninitialized for onDestroy.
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
        // While checkTimeB returns true the overlay is hidden; otherwise it stays over the banner.
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    internal fun addBannerLoding() {
        // A previous call left an AdView here, so it is destroyed and removed before a new one is
        // added, keeping one banner in the container.
        if (adContainer!!.childCount > 0) {
            mAdView.destroy()
            adContainer!!.removeAllViews()
        }
        mAdView = AdView(activity!!)
        mAdView!!.setAdSize(AdSize.BANNER)
        mAdView!!.setAdUnitId(Utils(activity).bId())
        adContainer!!.addView(mAdView)
        // The request marks the listed devices as test devices.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()

        mAdView!!.loadAd(adRequest)

        mAdView!!.setAdListener(object : AdListener() {
            // Each failure raises the count and goes back through showHideG, which builds a fresh
            // AdView until the limit is passed.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                appFailed = appFailed + 1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()


            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // When an ad click takes the user out of the app, the overlay is shown and
            // setLastTimeB records the time that checkTimeB later checks.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }


        })
    }

    private fun initView() {
        description = findViewById<TextView>(R.id.description)


        // Country defaults to IN. With currencyCoins 100 the label reads "100 coins = 1 " plus the
        // Rs string; any other country uses the us string.
        if (sharedPreferences!!.getString("country", "IN") == "IN") {
            val rs = this.getResources().getString(R.string.Rs)
            (findViewById<View>(R.id.text_coinsss) as TextView).text = sharedPreferences!!.getInt("currencyCoins", 0).toString() + " coins" + " = 1 " + rs
        } else {
            val rs = this.getResources().getString(R.string.us)
            (findViewById<View>(R.id.text_coinsss) as TextView).text = sharedPreferences!!.getInt("currencyCoins", 0).toString() + " coins" + " = 1 " + rs
        }


        // Index 2 picks the Hindi label; 1, any other value, or a missing key gives the default
        // label.
        if (sharedPreferences!!.getInt("language_index", 1) === 1) {
            (findViewById<View>(R.id.amazon_button) as Button).text = getString(R.string.redem)
        } else {
            if (sharedPreferences!!.getInt("language_index", 1) === 2) {
                (findViewById<View>(R.id.amazon_button) as Button).text = getString(R.string.Hredem)
            } else {
                (findViewById<View>(R.id.amazon_button) as Button).text = getString(R.string.redem)
            }
        }



        (findViewById<View>(R.id.amazon_button) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
                amazonn()
            }
        })

    }

    /**
     * Sends one redeem request and reports the result in a dialog; when there is no connection,
     * nothing is sent.
     */
    private fun amazonn() {

        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jsonObject = JSONObject()
            try {
                // Worked example: rs 10 and currencyCoins 100 give 1000 points. A missing
                // currencyCoins counts as 1 here, though the label above shows 0 for it.
                val rs = intent.getIntExtra("rs", 0)
                val pointsNeeded = rs * sharedPreferences.getInt("currencyCoins", 1)
                jsonObject.put("service", sharedPreferences.getString("email", ""))
                jsonObject.put("points", pointsNeeded)
                jsonObject.put("amount", rs)
                jsonObject.put("typeOfGiftCard", 8)
                jsonObject.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jsonObject.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            try {
                // The JSON text is passed through Crypto.Encrypt and sent as a plain text body.
                body = Crypto.Encrypt(jsonObject.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {

            }

            call = mAPIService!!.otherRedem(body!!)
            call.enqueue(object : Callback<String> {

                override fun onResponse(callback: Call<String>, response: Response<String>) {
                    // Response codes are compared against values from integer resources, not
                    // literal numbers.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val res = response.body()

                        // Any exception while decrypting or parsing shows the generic error text,
                        // and the progress state is still cleared below.
                        try {


                            // The body is decrypted and parsed; a true status shows the message in
                            // showDialog, whose OK closes this screen.
                            val json = JSONObject(Crypto.Decrypt(res, activity))
                            if (json.getBoolean("status")) {
                                val message: String
                                // Language index 2 reads messageHindi; every other value reads
                                // message, the same rule used in all branches below.
                                if (sharedPreferences.getInt("language_index", 1) === 1) {


                                    message = json.getString("message")

                                } else if (sharedPreferences.getInt("language_index", 1) === 2) {
                                    message = json.getString("messageHindi")

                                } else {


                                    message = json.getString("message")
                                }
                                showDialog(message)

                            } else {
                                // When goToVisit is true, showDialogV's OK opens
                                // TodayTaskActivity; otherwise the plain dialog is shown.
                                if (json.getBoolean("goToVisit")) {
                                    if (sharedPreferences.getInt("language_index", 1) === 1) {

                                        val message = json.getString("message")
                                        showDialogV(message)
                                    } else if (sharedPreferences.getInt("language_index", 1) === 2) {
                                        val message = json.getString("messageHindi")
                                        showDialogV(message)
                                    } else {

                                        val message = json.getString("message")
                                        showDialogV(message)

                                    }
                                } else {
                                    if (sharedPreferences.getInt("language_index", 1) === 1) {


                                        val message = json.getString("message")
                                        showDialog(message)
                                    } else if (sharedPreferences.getInt("language_index", 1) === 2) {
                                        val message = json.getString("messageHindi")
                                        showDialog(message)
                                    } else {


                                        val message = json.getString("message")
                                        showDialog(message)

                                    }
                                }
                            }

                        } catch (e: Exception) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }

                        // Runs after the dialog is shown on both the parsed and the error path, so
                        // the button and back press are unlocked again.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        val message = getString(R.string.common_error)
                        showDialog(message)
                    } else {


                        hideprogressbar()

                        try {
                            // For other codes the message comes from the JSON error body; a
                            // missing body, bad JSON or a missing key falls back to common_error.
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

                // Network or conversion failures unlock the screen and show the generic error.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    val message = getString(R.string.common_error)
                    showDialog(message)
                }
            })
        } else {
            // The progress state shown at the start of amazonn is cleared at once when offline.
            hideprogressbar()

            val message = getString(R.string.internet_error)

            showDialog(message)

        }
    }

    override fun onDestroy() {
        // mAdView is only assigned in addBannerLoding, so the check avoids touching an
        // uninitialized lateinit field.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The toolbar home button also routes here, so both ways out are blocked while a request
        // is in flight.
        if (!wait!!) {
            super.onBackPressed()
        }

    }

    internal fun showProgressbar() {
        // Disabling the button stops a second tap from starting another request before the
        // callback runs.
        wait = true
        (findViewById<View>(R.id.amazon_button) as Button).isEnabled = false
        showProgressDialog()

    }

    internal fun hideprogressbar() {
        wait = false
        (findViewById<View>(R.id.amazon_button) as Button).isEnabled = true
        hideProgressDialog()
    }


    /**
     * The dialog cannot be cancelled by back or an outside touch, so OK is the only way out, and
     * it also finishes the activity.
     */
    internal fun showDialog(message: String) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog!!.getWindow()!!.getAttributes())
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wmlp.gravity = Gravity.CENTER
        dialog!!.window!!.attributes = wmlp
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Showing is skipped while the activity is finishing; the views are still filled in below.
        if (!isFinishing) {
            dialog!!.show()
        }
        //  Wire up controls in the dialog
        val txt = dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val txt_okay = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView
        txt_okay.text = getString(R.string.ok)
        txt.text = message

        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }


    }

    /**
     * Same layout and window setup as showDialog, but OK starts TodayTaskActivity and dismisses
     * the dialog without finishing, so this screen stays on the back stack.
     */
    internal fun showDialogV(message: String) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog!!.getWindow()!!.getAttributes())
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        wmlp.gravity = Gravity.CENTER
        dialog!!.window!!.attributes = wmlp
        dialog!!.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog!!.show()
        }
        //  Wire up controls in the dialog
        val txt = dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val txt_okay = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView
        txt_okay.text = getString(R.string.ok)

        txt.text = message

        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            startActivity(Intent(activity, TodayTaskActivity::class.java))
            dialog.dismiss()
        }


    }

    /**
     * The home item goes through onBackPressed, so it obeys the wait flag; other items fall
     * through to the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)

    }


}
