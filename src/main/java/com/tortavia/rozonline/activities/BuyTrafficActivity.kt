/*
 * Shows a form for requesting traffic, checks that a contact (email or Skype) and a message are
 * filled in, then sends all fields as an encrypted JSON request and shows the server's reply in a
 * dialog. onCreate reads ad settings from shared preferences, sets up a banner through showHideG
 * and addBannerLoding, and wires the submit button in initView. Each banner load failure raises
 * appFailed and calls showHideG again, which stops reloading once the count passes 2. A submission
 * sets wait through showProgressbar, and hideprogressbar clears it in each callback branch and in
 * the offline branch. A successful reply opens showDialogF, whose okay button also finishes the
 * activity.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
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

class BuyTrafficActivity : BaseActivity() {
    private var bannerContainer: LinearLayout? = null
    private var ImageOverlayadview: ImageView? = null
    internal lateinit var cd: ConnectionDetector

    internal lateinit var sharedPreferences: SharedPreferences
    internal lateinit var adContainer: LinearLayout
    internal lateinit var mAdView: AdView
    internal var whichAdFirst: Int = 0
    internal var displayad: Int = 0
    internal var pref_name = Common.pref_name
    private var mAPIService: ApiInterface?=null
    /**
     * Counts banner load failures. Starting at 0, the first load plus reloads at counts 1 and 2
     * give three attempts; the third failure makes it 3 and showHideG does nothing more.
     */
    private var appFailed = 0
    private var submitButton: TextViewOutline? = null
    internal lateinit var tfavv: Typeface
    /**
     * Holds the latest submit request so onStop can cancel it.
     */
    internal var call: Call<String>? = null
    internal lateinit var subject: String
    /**
     * True from showProgressbar until hideprogressbar; while it is true, onBackPressed ignores the
     * back key.
     */
    internal var wait: Boolean? = false
    internal var categories: List<String> = ArrayList()
    internal lateinit var activity: AppCompatActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_traffic)

        activity=this@BuyTrafficActivity
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        // Both ad settings default to 1 when the key has never been stored.
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)

        adContainer = findViewById(R.id.adView) as LinearLayout
        bannerContainer = findViewById(R.id.banner_container) as LinearLayout

        ImageOverlayadview = findViewById(R.id.Image_overlayadview) as ImageView

        // Tapping the overlay only plays the click sound.
        ImageOverlayadview!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()
            }
        })
        // Must come after the three container and overlay views above are looked up, since
        // showHideG and the methods it calls use them.
        showHideG()

        initView()

    }

    // retries the banner until it has failed to load more than twice
    internal fun showHideG() {
        if (appFailed <= 2) {
            // With no banner id, both containers are hidden and no AdView is created, so mAdView
            // stays uninitialized.
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                // banner_container is always hidden here; the AdView lives in adContainer.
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
        // The overlay is shown exactly when checkTimeB is false. onAdLeftApplication also shows it
        // and calls setLastTimeB.
        val checkTimeB = Utils(activity).checkTimeB()
        if (checkTimeB) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    fun addBannerLoding() {
        // Children here mean an AdView from an earlier call, so that view is destroyed and removed
        // before the new one is added, leaving one banner in the container.
        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // Each failure re-enters showHideG, which builds a fresh AdView through
                // addBannerLoding while the count is still 2 or less.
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
                // When the user leaves the app through the banner, the overlay is shown and the
                // time is stored through setLastTimeB.
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        }
    }

    private fun initView() {
        submitButton = findViewById<View>(R.id.submit_button) as TextViewOutline
        submitButton!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                ClickSound(activity).playSound()

                // A contact is required: Skype is read only when the email is blank after
                // trimming. For example, email "  " with Skype "abc" passes on to the message
                // check, while both blank shows the prompt and returns.
                val editVal = findViewById<View>(R.id.email_edittext) as EditText

                val valString = editVal.text.toString()

                if (!(valString.trim().isNotEmpty())) {

                    val editValSkype = findViewById<View>(R.id.skype_edittext) as EditText
                    val valStringSkype = editValSkype.text.toString()

                    if (!(valStringSkype.trim().isNotEmpty())) {

                        showDialog("Please enter Email or Skype Id")
                        return
                    }
                }

                val editValMessage = findViewById<View>(R.id.message_edittext) as EditText
                val valStringMessage = editValMessage.text.toString()

                // submitQuery runs only when a contact and a non-blank message are present; name
                // and WhatsApp number are never checked.
                if (valStringMessage.trim().isNotEmpty()) {
                    submitQuery()
                } else {
                    showDialog("Please enter message")
                }


            }

        })

    }


    private fun submitQuery() {

        // The progress dialog is shown before the connectivity check, so the offline branch below
        // must hide it again.
        showProgressbar()

        if (cd.isConnectingToInternet()) {
            val jRequest = JSONObject()

            // If any put throws, the exception is printed and the object is still sent with the
            // keys added so far.
            try {
                val editValName = findViewById<View>(R.id.name_edittext) as EditText
                val editValSkype = findViewById<View>(R.id.skype_edittext) as EditText
                val editValNo = findViewById<View>(R.id.whatsapp_edittext) as EditText
                val editValEmail = findViewById<View>(R.id.email_edittext) as EditText
                val editValMessage = findViewById<View>(R.id.message_edittext) as EditText


                // Every text field is trimmed before sending, matching the trimmed checks in
                // initView.
                jRequest.put("name", editValName.text.toString().trim())

                jRequest.put("skype", editValSkype.text.toString().trim())
                jRequest.put("whatsappNumber", editValNo.text.toString().trim())

                jRequest.put("email", editValEmail.text.toString().trim())

                jRequest.put("message", editValMessage.text.toString().trim())
                // This screen always sends traffic type 1.
                jRequest.put("trafficType", 1)
                // regId and uniqueId come from preferences, falling back to the Common values when
                // unset.
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put(
                    "uniqueId",
                    sharedPreferences.getString("uniqueId", Common.unique)
                )

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var requestBody: RequestBody? = null
            try {
                // The JSON text is encrypted through Crypto.Encrypt and sent as a plain-text UTF-8
                // body. Any exception here is swallowed and leaves requestBody null.
                requestBody = Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }
            call= mAPIService!!.buySellTraffic(requestBody!!)

            // enqueue runs the request asynchronously. The activity is told the outcome only
            // through the callbacks below, so the progress dialog stays up until one of them runs.
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // Status codes are compared against the integer resources SUCCESS and
                    // SERVER_404 instead of literal numbers.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val responss = response.body()

                        // If decryption or parsing throws, the common error text is shown, and the
                        // progress is still hidden below.
                        try {
                            val decrypted_key=Crypto.Decrypt(responss, activity)
                            val jResponse = JSONObject(decrypted_key)

                            // The decrypted reply must carry a boolean status and a message; a
                            // missing key throws JSONException and leads to common_error.
                            val success = jResponse.getBoolean("status")
                            if (success) {
                                showDialogF(jResponse.getString("message"))
                            } else {

                                // language_index 2 selects messageHindi; any other value,
                                // including the default 1, uses message.
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showDialog(jResponse.getString("message"))

                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showDialog(jResponse.getString("messageHindi"))

                                } else {
                                    showDialog(jResponse.getString("message"))
                                }                          }

                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }

                        // Called after the try block, so every success-code outcome, including a
                        // parse failure, clears wait.
                        hideprogressbar()

                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            // Unlike the success body, the error body is parsed as plain JSON
                            // without decryption. A missing body or non-JSON text falls through to
                            // common_error.
                            val responseError = response.errorBody()!!
                            val jResponse = JSONObject(responseError.string())

                            showDialog(jResponse.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }
                }

                // Covers network errors. Retrofit also calls this for a cancelled call, such as
                // one cancelled in onStop.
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

    override fun onStop() {
        super.onStop()
        // isExecuted is true once enqueue has run, so a call that was created but never started is
        // left alone.
        if(call!=null){
            if (call!!.isExecuted){
                call!!.cancel()
            }
        }
    }

    override fun onDestroy() {
        // mAdView is lateinit and is assigned only when a banner id existed, so it is checked
        // before destroy.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    override fun onBackPressed() {
        // While a submission is pending, the back key is ignored, so the response arrives while
        // this screen is still open.
        if(!wait!!)
        super.onBackPressed()
    }

    fun showProgressbar() {
        // wait is set before the dialog appears, so back presses are blocked from the very start.
        wait = true
        showProgressDialog()

    }

    fun hideprogressbar() {
        wait = false

        hideProgressDialog()
    }

    // custom dialog
    fun showDialog(message: String) {

        // Neither touching outside nor pressing back closes this dialog; only the okay button
        // does.
        var dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        // Copies the window's current attributes, then widens the dialog to full width with
        // content height, centred.
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog!!.getWindow()!!.getAttributes())
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog!!.getWindow()!!.setAttributes(lp)
        dialog!!.getWindow()!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // When the activity is finishing, show is skipped, but the views below are still filled in
        // on the unshown dialog.
        if (!isFinishing) {
            dialog.show()
        }

        var txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        var txt_cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        var txt_okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView

        // language_index 2 uses the Hok label; every other value uses ok.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            txt_okay.setText(getString(R.string.ok))

        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            txt_okay.setText(getString(R.string.Hok))

        } else {
            txt_okay.setText(getString(R.string.ok))
        }

        txt.text=message

        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()

            dialog.dismiss()
        }

    }

    // custom dialog that closes the activity on okay
    fun showDialogF(message: String) {

        // Built the same way as showDialog. The only difference is that okay also closes the
        // activity.
        var dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog!!.getWindow()!!.getAttributes())
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog!!.getWindow()!!.setAttributes(lp)
        dialog!!.getWindow()!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }

        var txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        var txt_cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        var txt_okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView

        if (sharedPreferences.getInt("language_index", 1) == 1) {
            txt_okay.setText(getString(R.string.ok))

        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            txt_okay.setText(getString(R.string.Hok))

        } else {
            txt_okay.setText(getString(R.string.ok))
        }

        txt.text=message

        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()

            dialog.dismiss()
            // Dismissing first removes the dialog's window before finish ends the activity after a
            // successful submission.
            finish()

        }

    }
    companion object {
        private val TAG = "FBDEMO"
    }
}
