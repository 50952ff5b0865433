/*
 * Collects a payee's name, mobile number, account number and IFSC code for a redemption whose
 * amount arrives as the "rs" int extra, and posts them to the server as an encrypted plain-text
 * body. onCreate reads ad settings from shared preferences and sets up the banner through
 * showHideG and addBannerLoding. It then calls initView, which binds the form, picks texts by the
 * stored language_index and wires the submit button. The button checks that the four payee fields
 * are non-blank before bnk sends the request, and showProgressbar and hideprogressbar bracket that
 * call while toggling the wait flag that blocks back navigation. Replies are shown through one of
 * three dialogs that share one layout and differ only in what their OK button does.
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
import android.widget.EditText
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
 * The lateinit strings d1, EPD, AT and Status are assigned only in initView, so reading them
 * before onCreate has finished throws UninitializedPropertyAccessException; d1 is the message
 * shown when a payee field is blank.
 */
class BnkDetailsActivity : BaseActivity() {
    internal lateinit var d1: String
    internal lateinit var EPD: String

    internal lateinit var AT: String
    internal lateinit var activity: AppCompatActivity

    /**
     * Assigned in onCreate from ApiUtils; bnk dereferences it with !!, so bnk must not run before
     * onCreate.
     */
    private var mAPIService: ApiInterface? = null

    internal lateinit var cd: ConnectionDetector

    /**
     * Counts banner load failures. The initial load runs at 0 and the failure callback reloads at
     * 1 and 2, so at most three banner loads happen before the value reaches 3 and showHideG stops
     * requesting.
     */
    private var appFailed: Int = 0

    internal lateinit var Status: String
    internal var displayad: Int = 0
    internal var whichAdFirst: Int = 0
    /**
     * True between showProgressbar and hideprogressbar, and onBackPressed ignores back presses
     * while it is true. It is nullable but always assigned a non-null value, which is what lets
     * the !! reads succeed.
     */
    internal var wait: Boolean? = false
    internal var isComeBackToBrowser: Boolean? = false
    internal var pref_name = Common.pref_name

    internal lateinit var sharedPreferences: SharedPreferences

    private var description: TextView? = null
    private var bnkBenefiname: EditText? = null
    private var bnkMobilenum: EditText? = null
    private var bnkAccno: EditText? = null
    private var bnkIfsc: EditText? = null
    private var bnkButton: Button? = null
    private var bnk_amount: EditText? = null
    /**
     * Reassigned by bnk on every submit, so it always holds the most recent request.
     */
    internal lateinit var call: Call<String>

    /**
     * Assigned only in addBannerLoding, which never runs when bId() is null, so onDestroy has to
     * test isInitialized before destroying it.
     */
    internal lateinit var mAdView: AdView
    internal lateinit var adContainer: LinearLayout
    private var bannerContainer: LinearLayout? = null

    /**
     * Its click listener only plays a sound, so taps on it trigger nothing else;
     * checkDisplayOverlayBannerG and onAdLeftApplication decide whether it is visible.
     */
    private var ImageOverlayadview: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bnk_details)

        activity = this
        mAPIService = ApiUtils.getAPIService(activity)

        cd = ConnectionDetector(activity)

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)


        // Looked up here because showHideG runs before initView and needs the container; initView
        // looks it up again and gets the same view.
        adContainer=findViewById<View>(R.id.adView) as LinearLayout

        bannerContainer = findViewById<View>(R.id.banner_container) as LinearLayout?


        ImageOverlayadview=findViewById<View>(R.id.Image_overlayadview) as ImageView?
        ImageOverlayadview!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()
            }
        })


        // showHideG needs only the three ad views found above. It runs before initView, and the
        // form setup does not depend on it.
        showHideG()

        initView()
    }



    /**
     * Called from onCreate and again from the banner's failure callback, so it is also the retry
     * path; once appFailed exceeds 2 it does nothing and the containers keep whatever visibility
     * they had.
     */
    internal fun showHideG() {
        if (appFailed <= 2) {
            // With no banner id, no AdView is created, both containers are hidden, and mAdView
            // stays uninitialized.
            if (Utils(activity).bId() != null) {

                addBannerLoding()
                // bannerContainer is hidden in both branches; only adContainer ever hosts the
                // banner here.
                bannerContainer!!.visibility = View.GONE
                adContainer.visibility = View.VISIBLE


                checkDisplayOverlayBannerG()

            } else {

                adContainer.visibility = View.GONE
                bannerContainer!!.visibility = View.GONE
            }
        }}

    /**
     * Hides the overlay when Utils.checkTimeB() returns true and shows it otherwise; the time it
     * checks is the one recorded by setLastTimeB in onAdLeftApplication.
     */
    internal fun checkDisplayOverlayBannerG() {

        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility= View.GONE

        } else {
            ImageOverlayadview!!.visibility= View.VISIBLE

        }
    }



    /**
     * Rebuilds the banner from scratch on each call. On a retry the old AdView is destroyed and
     * removed first, so banners do not stack in the container. The childCount check relies on
     * adContainer gaining children only through an earlier call here, which has also set mAdView.
     */
    fun addBannerLoding() {

        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }

        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.setAdUnitId(Utils(activity).bId())
        adContainer.addView(mAdView)


        // Devices listed with addTestDevice receive test ads instead of live ones.
        val adRequest = AdRequest.Builder()

                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
                .build()
        mAdView.loadAd(adRequest)


        mAdView.setAdListener(object : AdListener() {
            // Each failure bumps the counter and re-enters showHideG, which starts another load
            // until the counter passes 2.
            override fun onAdFailedToLoad(error: Int) {
                super.onAdFailedToLoad(error)
                appFailed = appFailed + 1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()


            }

            override fun onAdLoaded() {
                super.onAdLoaded()


            }

            // Fires when a banner tap sends the user out of the app. The overlay is shown at once
            // and the moment is stored, so later checkTimeB calls can decide whether it stays
            // visible.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        })
    }

    private fun initView() {


        description = findViewById(R.id.description)
        bnkBenefiname = findViewById(R.id.bnk_benefiname)
        bnkMobilenum = findViewById(R.id.bnk_mobilenum)
        bnkAccno = findViewById(R.id.bnk_accno)
        bnkIfsc = findViewById(R.id.bnk_ifsc)
        bnkButton = findViewById(R.id.bnk_button)

        adContainer=findViewById<View>(R.id.adView) as LinearLayout

        // Prefilled from the "rs" extra, and a missing extra shows "0". bnk reads the price from
        // the extra again rather than from this field, so editing the field does not change the
        // request.
        bnk_amount = findViewById<View>(R.id.bnk_amount) as EditText?
        bnk_amount!!.setText(intent.getIntExtra("rs", 0).toString())

        // 2 selects the H-prefixed string resources. Every other value, including a missing key
        // (which defaults to 1), uses the unprefixed set, so the first and last branches are
        // identical.
        if (sharedPreferences.getInt("language_index", 1) == 1) {

            description!!.setText(getString(R.string.bnk_description))
            bnkButton!!.setText(getString(R.string.redem))
            bnkBenefiname!!.hint = getString(R.string.edit_bnk_benificiar_name)
            bnkMobilenum!!.hint = getString(R.string.hint_bnk_mobilenum)
            bnkAccno!!.hint = getString(R.string.edit_bnk_acc_no)
            bnkIfsc!!.hint = getString(R.string.edit_bnk_ifsc)
            bnk_amount!!.hint = getString(R.string.amount)
            Status = getString(R.string.Status)

            EPD = getString(R.string.EPD)
            AT = getString(R.string.AT)
            d1 = getString(R.string.Hint_alertbnk_details)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {

            description!!.setText(getString(R.string.Hbnk_description))
            bnkButton!!.setText(getString(R.string.Hredem))
            bnkBenefiname!!.hint = getString(R.string.Hedit_bnk_benificiar_name)
            bnkMobilenum!!.hint = getString(R.string.Hhint_bnk_mobilenum)
            bnkAccno!!.hint = getString(R.string.Hedit_bnk_acc_no)
            bnkIfsc!!.hint = getString(R.string.Hedit_bnk_ifsc)
            bnk_amount!!.hint = getString(R.string.Hamount)
            Status = getString(R.string.HStatus)

            EPD = getString(R.string.HEPD)
            AT = getString(R.string.HAT)
            d1 = getString(R.string.HHint_alertbnk_details)

        } else {
            description!!.setText(getString(R.string.bnk_description))
            bnkButton!!.setText(getString(R.string.redem))
            bnkBenefiname!!.hint = getString(R.string.edit_bnk_benificiar_name)
            bnkMobilenum!!.hint = getString(R.string.hint_bnk_mobilenum)
            bnkAccno!!.hint = getString(R.string.edit_bnk_acc_no)
            bnkIfsc!!.hint = getString(R.string.edit_bnk_ifsc)
            bnk_amount!!.hint = getString(R.string.amount)
            Status = getString(R.string.Status)

            EPD = getString(R.string.EPD)
            AT = getString(R.string.AT)
            d1 = getString(R.string.Hint_alertbnk_details)

        }


        bnkButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {


                ClickSound(activity).playSound()


                // trim { it <= ' ' } strips spaces and control characters at both ends, so a field
                // holding only "   " counts as empty. The amount field is not checked.
                if (bnkBenefiname!!.getText().toString().trim { it <= ' ' }.length == 0 || bnkMobilenum!!.getText().toString().trim { it <= ' ' }.length == 0 || bnkAccno!!.getText().toString().trim { it <= ' ' }.length == 0 || bnkIfsc!!.getText().toString().trim { it <= ' ' }.length == 0) {


                    // showDialogE only dismisses itself, so the user stays on the form to fill in
                    // the missing field.
                    showDialogE(d1)

                } else {


                    bnk()

                }
            }


        })
    }

    /**
     * Builds the request JSON, encrypts it, enqueues it and routes every outcome to a dialog. Each
     * outcome also calls hideprogressbar, which clears wait and re-enables the button.
     */
    private fun bnk() {


        // The progress is shown before the connectivity check, so the offline branch at the end
        // has to hide it as well.
        showProgressbar()




        if (cd.isConnectingToInternet()) {

            val jRequest = JSONObject()
            try {


                val price = intent.getIntExtra("rs", 0)
                // One rupee maps to 1000 coins; for example rs = 50 sends price 50 and coins
                // 50000. Int multiplication wraps silently, so a price above 2147483 produces a
                // wrapped coin count.
                val coins = price * 1000

                jRequest.put("beneficiaryNumber", bnkMobilenum!!.text.toString().trim { it <= ' ' })
                jRequest.put("beneficiaryName", bnkBenefiname!!.text.toString().trim { it <= ' ' })
                jRequest.put("beneficiaryAccount", bnkAccno!!.text.toString().trim { it <= ' ' })
                jRequest.put("beneficiaryIFSC", bnkIfsc!!.text.toString().trim { it <= ' ' })
                jRequest.put("coins", coins)
                jRequest.put("price", price)
                // Falls back to the values in Common when the preferences hold no stored id.
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))


            } catch (e: JSONException) {
                e.printStackTrace()
            }


            // If Encrypt throws, the exception is swallowed, body stays null, and the body!! in
            // the next statement throws a NullPointerException.
            var body: RequestBody? = null
            try {
                body = Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())

            } catch (e: Exception) {

            }

            call = mAPIService!!.bnk(body!!)


            // On Android, Retrofit delivers these callbacks on the main thread, which is what lets
            // them update views and show dialogs directly.
            call.enqueue(object : Callback<String> {

                override fun onResponse(call: Call<String>, response: Response<String>) {


                    // The HTTP status is compared with integer resources rather than literals, so
                    // the SUCCESS and SERVER_404 values live in the resource files.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {

                        val getValue = response.body()

                        try {


                            // Any exception from decryption or parsing lands in the catch blocks
                            // below and shows common_error, and the progress is then hidden after
                            // the try.
                            val json = Crypto.Decrypt(getValue, activity)
                            val jObject = JSONObject(json)

                            // A true status shows the server message through showDialog, whose OK
                            // button finishes the activity.
                            if (jObject.getBoolean("status")) {
                                val message: String


                                // These values are read and then dropped. getString and getInt
                                // throw when a key is missing, so a success response without any
                                // of these keys shows common_error, and the progress is hidden at
                                // the step after the try.
                                jObject.getString("estimatedDate")
                                val redeemStatus = jObject.getInt("redeemStatus")
                                jObject.getInt("accountType")
                                Common.getStatus(redeemStatus)

                                // Same language rule as initView: 2 reads messageHindi, and any
                                // other value reads message.
                                message = if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    jObject.getString("message")
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {

                                    jObject.getString("messageHindi")
                                } else {
                                    jObject.getString("message")
                                }


                                showDialog(message)

                            } else {

                                // goToVisit true routes to showDialogV, whose OK opens
                                // TodayTaskActivity; false routes to showDialog, which finishes
                                // this screen. A missing goToVisit key throws JSONException and
                                // shows common_error.
                                if (jObject.getBoolean("goToVisit")) {
                                    if (sharedPreferences.getInt("language_index", 1) == 1) {

                                        showDialogV(jObject.getString("message"))
                                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {

                                        showDialogV(jObject.getString("messageHindi"))

                                    } else {
                                        showDialogV(jObject.getString("message"))

                                    }
                                } else {
                                    if (sharedPreferences.getInt("language_index", 1) == 1) {

                                        showDialog(jObject.getString("message"))
                                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {

                                        showDialog(jObject.getString("messageHindi"))

                                    } else {
                                        showDialog(jObject.getString("message"))

                                    }
                                }
                            }

                        } catch (e: JSONException) {

                            showDialog(getString(R.string.common_error))

                        } catch (e: Exception) {


                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }


                        // Runs whether the try succeeded or was caught, because both catch blocks
                        // swallow the exception; the dialog is shown before the progress is
                        // hidden.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))


                    } else {
                        hideprogressbar()
                        try {
                            // The error body is parsed as plain JSON without Crypto.Decrypt,
                            // unlike the success body. A null errorBody makes !! throw, and the
                            // generic catch then shows common_error.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            showDialog(jObjError.getString("message"))


                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))

                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }


                }

                // Reached when no HTTP response arrives, for example on a network error, or when
                // the call fails before one is read.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    showDialog(getString(R.string.common_error))

                }
            })
        } else {

            // Offline: the request is never built, and the internet_error message goes through
            // showDialog, so pressing OK also closes the screen.
            hideprogressbar()

            val msg = getString(R.string.internet_error)
            showDialog(msg)

        }


    }

    override fun onDestroy() {
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    /**
     * While a request is in flight, back presses are swallowed so the screen cannot close before
     * the reply is handled.
     */
    override fun onBackPressed() {

        if (!wait!!) {
            super.onBackPressed()
        }
    }

    /**
     * The toolbar home button goes through onBackPressed so it follows the same wait rule.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Disabling the button stops a second tap from starting another request while one is pending;
     * hideprogressbar reverses all three steps.
     */
    fun showProgressbar() {
        wait = true
        bnkButton!!.isEnabled = false
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        bnkButton!!.isEnabled = true
        hideProgressDialog()
    }

    /**
     * Shares its dialog setup with showDialog and showDialogV. The three differ only in the OK
     * action, which here just dismisses the dialog.
     */
    fun showDialogE(message: String) {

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
        // When the activity is finishing, the dialog is not shown, but its views are still bound
        // and the listener is still set.
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txtCancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView?
        val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView

        okay.text = getString(R.string.ok)

        txt.text = message

        okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()



                dialog.dismiss()


            }


        })


    }

    /**
     * OK dismisses the dialog and calls finish(), so every message shown through this variant ends
     * the screen: successes, server errors, common_error and the offline message.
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
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txtCancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView?
        val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView

        okay.text = getString(R.string.ok)

        txt.text = message

        okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()



                dialog.dismiss()
                finish()


            }


        })


    }

    /**
     * OK starts TodayTaskActivity and dismisses the dialog without calling finish(), so this
     * screen stays on the back stack beneath the new one.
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
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txtCancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView?
        val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView

        okay.text = getString(R.string.ok)

        txt.text = message

        okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()

                startActivity(Intent(activity, TodayTaskActivity::class.java))
                dialog.dismiss()

            }


        })


    }

    companion object {

        private val TAG = "FBDEMO"
    }


}
