/*
 * Lets the user redeem coins for an amount passed in the launching intent, and shows a banner ad
 * above the redeem button. onCreate reads preferences and finds the ad views, then showHideG loads
 * the banner and initView fills the rate text and the button label. Tapping the button runs
 * payPal, which encrypts a JSON request, sends it through the API interface and shows the
 * decrypted reply in one of two dialogs. showProgressbar and hideprogressbar set the wait flag
 * that onBackPressed checks, so back is ignored while a request is pending.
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

class PayPalActivity : BaseActivity() {

    /**
     * Counts failed banner loads, and showHideG stops reloading once it passes 2. Trace: the first
     * load fails and sets it to 1, then a reload fails and sets it to 2, then another fails and
     * sets it to 3, after which showHideG does nothing, so there are at most three load attempts.
     */
    private var appFailed: Int = 0
    internal lateinit var cd: ConnectionDetector
    private var mAPIService: ApiInterface? = null
    internal lateinit var call: Call<String>
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name = Common.pref_name
    internal lateinit var mAdView: AdView
    internal var isComeBackToBrowser: Boolean? = false
    internal var whichAdFirst: Int = 0
    internal var displayad: Int = 0
    internal lateinit var activity: AppCompatActivity
    internal lateinit var adContainer: LinearLayout
    private var bannerContainer: LinearLayout? = null
    private var ImageOverlayadview: ImageView? = null
    /**
     * True from showProgressbar until hideprogressbar; onBackPressed reads it to ignore back
     * presses while a request is pending.
     */
    internal var wait: Boolean? = false
    private var description: TextView? = null
    /**
     * Defaults to "Rs" and is replaced from a string resource in initView, depending on the stored
     * country.
     */
    var sCurrency = "Rs"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paypal)
        activity = this
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // Both ad settings default to 1 when the preference has never been written.
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById<View>(R.id.adView) as LinearLayout

        // bannerContainer is found here but showHideG only ever hides it; the banner itself goes
        // into adContainer.
        bannerContainer = findViewById<View>(R.id.banner_container) as LinearLayout?
        ImageOverlayadview = findViewById<View>(R.id.Image_overlayadview) as ImageView?
        ImageOverlayadview!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
            }
        })
        // Must run after the container lookups above, because showHideG dereferences both
        // containers and the overlay view.
        showHideG()
        initView()
    }

    internal fun showHideG() {

        // Each failed load calls this again through the ad listener, so this guard is what ends
        // the retry loop.
        if (appFailed <= 2) {
            // With no ad unit id, both containers are hidden and no AdView is created, so mAdView
            // stays uninitialized; onDestroy checks for that.
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                bannerContainer!!.visibility = View.GONE
                adContainer.visibility = View.VISIBLE
                checkDisplayOverlayBannerG()
            } else {
                adContainer.visibility = View.GONE
                bannerContainer!!.visibility = View.GONE
            }

        }
    }

    internal fun checkDisplayOverlayBannerG() {
        // The overlay image is hidden when checkTimeB returns true and shown otherwise;
        // onAdLeftApplication shows it again and stores a new time.
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    fun addBannerLoding() {
        // A child exists only if an earlier call added an AdView, so on a retry the old view is
        // destroyed and removed before the new one is added.
        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)
        // Two device ids are registered as test devices; the request has no other options.
        val adRequest = AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
                .build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // Counts the failure and calls showHideG again, which builds a fresh AdView until
            // appFailed passes 2.
            override fun onAdFailedToLoad(p0: Int) {
                super.onAdFailedToLoad(p0)
                appFailed++
                showHideG()
            }

            // Runs when a click on the ad takes the user out of the app; it shows the overlay and
            // records the time through Utils.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

        }
    }

    private fun initView() {
        description = findViewById<View>(R.id.description) as TextView?

        if (sharedPreferences.getString("country", "IN") == "IN") {
            sCurrency = resources.getString(R.string.Rs)
            (findViewById<View>(R.id.text_coinsss) as TextView).setText(sharedPreferences.getInt("currencyCoins", 0).toString() + " coins = 1 " + sCurrency)
        } else {
            sCurrency = resources.getString(R.string.us)
            (findViewById<View>(R.id.text_coinsss) as TextView).setText(sharedPreferences.getInt("currencyCoins", 0).toString() + " coins = 1 " + sCurrency)
        }

        // Index 2 uses the Hredem label; 1 and any other value use redem.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            (findViewById<View>(R.id.paypal_button) as Button).text = getString(R.string.redem)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            (findViewById<View>(R.id.paypal_button) as Button).text = getString(R.string.Hredem)
        } else {
            (findViewById<View>(R.id.paypal_button) as Button).text = getString(R.string.redem)
        }

        (findViewById<View>(R.id.paypal_button) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
                payPal()
            }
        })
    }

    private fun payPal() {
        // The progress dialog opens before the connectivity check, so every branch below,
        // including the callbacks, must call hideprogressbar.
        showProgressbar()

        if (cd.isConnectingToInternet) {

            val jRequest = JSONObject()
            var body: RequestBody? = null
            try {
                // The amount comes from the intent and defaults to 0. Points are the amount
                // multiplied by the coin rate: with currencyCoins 100 and rs 10, points is 1000.
                // The rate defaults to 1 here, while initView's display defaults it to 0.
                val rs = intent.getIntExtra("rs", 0)
                val rp = sharedPreferences.getInt("currencyCoins", 1) * rs
                // The stored email is sent under the "service" key, and typeOfGiftCard is always
                // 2. regId and uniqueId fall back to the values in Common when they are not
                // stored.
                jRequest.put("service", sharedPreferences.getString("email", ""))
                jRequest.put("points", rp)
                jRequest.put("amount", rs)
                jRequest.put("typeOfGiftCard", 2)
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))


            } catch (e: JSONException) {
                // A JSONException is only logged, so the request still goes out with whatever
                // fields were added before the error.
                e.printStackTrace()
            }

            try {
                // The whole JSON text is encrypted with Crypto and sent as a plain-text body.
                body = Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
                // body stays null if encryption fails
            }

            call = mAPIService!!.otherRedem(body!!)

            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // Success is decided by comparing the HTTP code with the SUCCESS integer
                    // resource, not by the JSON.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        var decryptedResponse: String? = null
                        val encryptedResponse = response.body()
                        try {

                            // A failure while decrypting or parsing shows the common error. The
                            // progress bar is still hidden after the try block.
                            decryptedResponse = Crypto.Decrypt(encryptedResponse, activity)
                            // The reply body is encrypted the same way as the request, so it is
                            // decrypted before it is parsed as JSON.
                            val jobj = JSONObject(decryptedResponse!!)

                            // If status is true, showDialog is used, and its OK button closes this
                            // screen. Otherwise, if goToVisit is true, showDialogV is used, and
                            // its OK opens TodayTaskActivity. Otherwise showDialog shows the
                            // message. getBoolean throws when a key is missing, so a false status
                            // with no goToVisit key ends in the common error dialog.
                            if (jobj.getBoolean("status")) {
                                val msg: String = if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    jobj.getString("message")
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    jobj.getString("messageHindi")
                                } else {
                                    jobj.getString("message")
                                }

                                showDialog(msg)
                            } else if (jobj.getBoolean("goToVisit")) {
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showDialogV(jobj.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showDialogV(jobj.getString("messageHindi"))
                                } else {
                                    showDialogV(jobj.getString("message"))
                                }
                            } else {
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showDialog(jobj.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showDialog(jobj.getString("messageHindi"))
                                } else {
                                    showDialog(jobj.getString("message"))
                                }
                            }

                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            // For other codes, the error body is parsed as plain JSON and its
                            // "message" is shown; any read or parse failure falls back to the
                            // common error.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            showDialog(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }
                }

                // Transport failures such as timeouts or no route also end in the common error
                // dialog.
                override fun onFailure(call: Call<String>, t: Throwable) {

                    hideprogressbar()
                    showDialog(getString(R.string.common_error))
                }
            })
        } else {
            hideprogressbar()
            // With no connection, no request is built and the internet error dialog is shown.
            showDialog(getString(R.string.internet_error))
        }
    }

    override fun onBackPressed() {
        // While wait is true, the back press is ignored. This also covers the toolbar home button,
        // which routes through here.
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        // mAdView is assigned only when an ad unit id exists, so it may never have been
        // initialized.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    fun showProgressbar() {
        wait = true
        (findViewById<View>(R.id.paypal_button) as Button).isEnabled = false
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        (findViewById<View>(R.id.paypal_button) as Button).isEnabled = true
        hideProgressDialog()
    }

    /**
     * Builds a full-width, centered dialog that cannot be cancelled by touch or back. Its OK
     * button dismisses the dialog and finishes the activity, so every path through payPal except
     * goToVisit ends this screen.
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
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // The dialog is shown only if the activity is not finishing, but its text and listener are
        // still set below in either case.
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        okay.text = getString(R.string.ok)
        txt.text = message
        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }

    }

    /**
     * Uses the same layout and window setup as showDialog, but OK starts TodayTaskActivity and
     * dismisses the dialog without finishing this activity.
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
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        okay.text = getString(R.string.ok)
        txt.text = message
        okay.setOnClickListener {
            ClickSound(activity).playSound()
            startActivity(Intent(activity, TodayTaskActivity::class.java))
            dialog.dismiss()
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The home arrow goes through onBackPressed so that the wait flag also blocks it during a
        // request.
        if (id == android.R.id.home) {

            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

}
