/*
 * Shows a redeem screen whose text carries the saved mobile number, with a banner ad above it, and
 * on a button press sends an encrypted request and shows the server's reply in a dialog. onCreate
 * loads preferences, the API service and the connection checker, sets up the banner through
 * showHideG, addBannerLoding and checkDisplayOverlayBannerG, then lets initView bind the text and
 * the button. The button runs petm, which builds a JSON body from preferences and the "rs" intent
 * extra, encrypts it with Crypto and enqueues the call. The reply is decrypted and its message,
 * chosen by language_index, goes to showDialog or showDialogV. showProgressbar and hideprogressbar
 * bracket each request and set the wait flag that onBackPressed checks.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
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
 * The lateinit views are set in onCreate, so nothing may touch them before it runs; mAdView exists
 * only once addBannerLoding has run, which needs a non-null bId.
 */
class PetmActivity : BaseActivity() {
    internal lateinit var mAdView: AdView
    internal lateinit var adContainer: LinearLayout
    private lateinit var ImageOverlayadview: ImageView
    private lateinit var bannerContainer: LinearLayout

    private lateinit var petmButton: Button
    private lateinit var description: TextView
    /**
     * Counts banner load failures; showHideG stops reloading once this passes 2.
     */
    private var appFailed: Int = 0
    private var mAPIService: ApiInterface? = null
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name = Common.pref_name
    internal lateinit var cd: ConnectionDetector
    internal lateinit var call: Call<String>

    internal var whichAdFirst: Int = 0
    internal var displayad: Int = 0

    internal var isComeBackToBrowser: Boolean? = false
    /**
     * True from showProgressbar until hideprogressbar; while true, onBackPressed ignores the back
     * key.
     */
    internal var wait: Boolean? = false

    internal lateinit var activity: AppCompatActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pe_tm)

        activity = this
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)

        ImageOverlayadview = findViewById(R.id.Image_overlayadview)

        // The overlay's listener only plays the click sound, so a tap on it does nothing else.
        ImageOverlayadview.setOnClickListener({
            ClickSound(activity).playSound()
        })

        showHideG()
        initView()
    }

    /**
     * Reload loop for the banner: appFailed starts at 0, and each onAdFailedToLoad adds one and
     * calls back here. Failures at 1 and 2 each load again, and the third failure makes it 3, so
     * no further load is made. That gives three loads at most. When bId is null, both ad
     * containers are hidden and no AdView is made.
     */
    internal fun showHideG() {
        if (appFailed <= 2) {
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                bannerContainer.visibility = View.GONE
                adContainer.visibility = View.VISIBLE
                checkDisplayOverlayBannerG()
            } else {
                adContainer.visibility = View.GONE
                bannerContainer.visibility = View.GONE

            }
        }
    }

    /**
     * Shows the overlay unless Utils.checkTimeB returns true; onAdLeftApplication stores the time
     * through setLastTimeB, which this check reads.
     */
    internal fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview.visibility = View.GONE
        } else {
            ImageOverlayadview.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a fresh banner AdView in adContainer, using bId as the ad unit id, and loads it.
     */
    fun addBannerLoding() {
        // On a reload after a failure the old AdView is still a child, so it is destroyed and
        // removed before the new one is added.
        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.setAdUnitId(Utils(activity).bId())
        adContainer.addView(mAdView)

        // The two addTestDevice ids mark devices that receive test ads instead of live ones.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            // Each failure bumps the counter and goes through showHideG, which decides whether to
            // try again.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                appFailed++
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // Called when a click on the ad takes the user out of the app: the overlay is shown
            // and the time is stored for the next checkTimeB.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        }
    }

    private fun initView() {
        description = findViewById(R.id.description)
        petmButton = findViewById(R.id.petm_button)
        // Index 2 uses the H-prefixed strings. Index 1 and any other value, including an unset key
        // that defaults to 1, use the plain strings.
        when (sharedPreferences.getInt("language_index", 1)) {
            1 ->
            {
                // Every exact "xxxxxxxx" in the description becomes the saved mobile number
                // (ignoreCase is false). If no number is saved, the default empty string just
                // removes the placeholder.
                description.setText(getString(R.string.petm_description).replace("xxxxxxxx", sharedPreferences.getString("mobileNumber", "")!!, false))
                petmButton.setText(getString(R.string.redem))
            }
            2 ->
            {
                description.setText(getString(R.string.Hpetm_description).replace("xxxxxxxx", sharedPreferences.getString("mobileNumber", "")!!, false))
                petmButton.setText(getString(R.string.Hredem))
            }
            else ->
            {
                description.setText(getString(R.string.petm_description).replace("xxxxxxxx", sharedPreferences.getString("mobileNumber", "")!!, false))
                petmButton.setText(getString(R.string.redem))
            }
        }


        // Each press plays the click sound and starts petm; showProgressbar disables the button
        // until the reply arrives, so only one request runs at a time.
        petmButton.setOnClickListener {
            ClickSound(activity).playSound()
            petm()
        }
    }

    /**
     * Sends the request only when ConnectionDetector reports a connection; otherwise it clears the
     * progress state and shows internet_error.
     */
    private fun petm() {
        showProgressbar()
        if (cd.isConnectingToInternet()) {
            val jsonObject = JSONObject()
            try {
                // The amount comes from the launching intent and is scaled by 1000 for points: rs
                // 5 gives 5000 points. A missing extra gives 0 and 0.
                val rs = intent.getIntExtra("rs", 0)
                val points: Int = rs * 1000
                jsonObject.put("paytmNumber", sharedPreferences.getString("mobileNumber", ""))
                jsonObject.put("paytmEmail", sharedPreferences.getString("email", ""))
                jsonObject.put("points", points)
                jsonObject.put("amount", rs)
                // regId and uniqueId fall back to the values in Common when preferences lack them.
                jsonObject.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jsonObject.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var requestbody: RequestBody? = null
            try {
                // The whole JSON text is encrypted by Crypto with this activity as context and
                // sent as a plain-text UTF-8 body.
                val encryptsig = Crypto.Encrypt(jsonObject.toString(), activity)
                requestbody = encryptsig.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }


            // Retrofit runs the call in the background and, on Android, delivers onResponse and
            // onFailure on the main thread, so the callbacks can touch views directly.
            call = mAPIService!!.petm(requestbody!!)
            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // Response codes are compared with integer resources: SUCCESS leads to
                    // decryption, SERVER_404 to the generic error, and any other code to the error
                    // body's own message.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val `object` = response.body()
                        try {
                            // The body is itself encrypted and is decrypted back to JSON text
                            // before parsing; any failure here or below falls to the catch and
                            // shows common_error.
                            val responce = Crypto.Decrypt(`object`, activity) as String
                            val jsonObject = JSONObject(responce)
                            // Three outcomes: status true shows a result dialog; otherwise
                            // goToVisit true shows the dialog that opens TodayTaskActivity;
                            // otherwise a plain dialog. If status is false and goToVisit is
                            // absent, getBoolean throws and common_error is shown.
                            if (jsonObject.getBoolean("status")) {
                                // This branch needs estimatedDate, redeemStatus, paytmStatus and
                                // accountType in the reply; if any is missing, getString or getInt
                                // throws to the catch.
                                var date = jsonObject.getString("estimatedDate")
                                var redeemStatus = jsonObject.getInt("redeemStatus")
                                var paytmStatus = jsonObject.getInt("paytmStatus")
                                var accountType: Int
                                var paytmStatusstring : String
                                accountType = jsonObject.getInt("accountType")
                                Common.getAccountType(accountType)
                                if (paytmStatus == 2)
                                {
                                    paytmStatusstring = Common.getStatus(paytmStatus)
                                }
                                else
                                {
                                    paytmStatusstring = Common.getStatus(redeemStatus)

                                }
                                val txtstatus: String
                                val txtestimateDate: String
                                val txtaccountType : String
                                val message: String

                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    txtstatus = getString(R.string.Status)
                                    txtestimateDate = getString(R.string.EPD)
                                    txtaccountType = getString(R.string.AT)
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    txtstatus = getString(R.string.HStatus)
                                    txtestimateDate = getString(R.string.HEPD)
                                    txtaccountType = getString(R.string.HAT)
                                } else {
                                    txtstatus = getString(R.string.Status)
                                    txtestimateDate = getString(R.string.EPD)
                                    txtaccountType = getString(R.string.AT)
                                }

                                // Index 2 reads the "messageHindi" field and every other index
                                // reads "message", so the reply must carry whichever field the
                                // current language needs.
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    message = jsonObject.getString("message")
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    message = jsonObject.getString("messageHindi")
                                } else {
                                    message = jsonObject.getString("message")
                                }
                                // showDialog finishes the activity when OK is pressed, so a
                                // successful reply ends this screen.
                                showDialog(message)

                            } else if(jsonObject.getBoolean("goToVisit")){
                                if(sharedPreferences.getInt("language_index", 1) == 1)
                                {
                                    showDialogV(jsonObject.getString("message"))
                                }else if(sharedPreferences.getInt("language_index", 1) == 2){
                                    showDialogV(jsonObject.getString("messageHindi"))
                                }else{
                                    showDialogV(jsonObject.getString("message"))
                                }
                            }
                            else {
                                if(sharedPreferences.getInt("language_index", 1) == 1)
                                {
                                    showDialog(jsonObject.getString("message"))
                                }else if(sharedPreferences.getInt("language_index", 1) == 2){
                                    showDialog(jsonObject.getString("messageHindi"))
                                }else{
                                    showDialog(jsonObject.getString("message"))
                                }
                            }
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }
                        // Progress is cleared only after a dialog has been shown, whether parsing
                        // worked or not.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            // For other codes the error body is expected to be JSON with a
                            // "message" field; a missing body or bad JSON falls to common_error.
                            val jsonObj1 = JSONObject(response.errorBody()!!.string())
                            showDialog(jsonObj1.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))

                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }
                    }
                }

                // Network or conversion failures clear the progress state and show the generic
                // error.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    showDialog(getString(R.string.common_error))
                }
            })
        } else {
            hideprogressbar()
            showDialog(getString(R.string.internet_error))
        }
    }

    /**
     * Blocks back, and the toolbar home button that routes here, while a request is in flight.
     */
    override fun onBackPressed() {
        if (!wait!!)
            super.onBackPressed()
    }

    override fun onDestroy() {
        // mAdView is assigned only when bId was non-null, so the check avoids touching an
        // uninitialised lateinit.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Sets wait and disables the button before the dialog appears; hideprogressbar reverses all
     * three.
     */
    fun showProgressbar() {
        wait = true
        petmButton.setEnabled(false)
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        petmButton.setEnabled(true)
        hideProgressDialog()
    }

    /**
     * Full-width, centred, non-cancelable dialog with a transparent background, so the only way
     * out is OK, which dismisses it and finishes the activity.
     */
    fun showDialog(message : String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        // A dialog shown on a finishing activity can fail to attach its window, so show is skipped
        // then; the views are still bound either way.
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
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
     * Same dialog layout as showDialog, but OK opens TodayTaskActivity instead of finishing this
     * one.
     */
    fun showDialogV(message : String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(0))
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        txt.text = message
        // Starts TodayTaskActivity and then dismisses, leaving this activity on the back stack
        // beneath it.
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            startActivity(Intent(activity, TodayTaskActivity::class.java))
            dialog.dismiss()

        }
    }

    /**
     * The home button goes through onBackPressed so the wait guard applies to it too.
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
