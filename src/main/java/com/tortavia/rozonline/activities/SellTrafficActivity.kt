/*
 * Collects a name, contact details and a message from a form, encrypts them as JSON and posts them
 * to a traffic endpoint, then shows the server's reply in a custom dialog. onCreate reads
 * preferences, sets up a banner ad through showHideG and addBannerLoding, and wires the submit
 * button in initView. A submit click validates the fields and then submitQuery sends the request.
 * showProgressbar and hideprogressbar toggle the wait flag that onBackPressed checks, and the
 * pending request is held in call so onStop can cancel it.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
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
import java.util.ArrayList
import kotlinx.android.synthetic.main.activity_sell_traffic.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * As the spinner listener, the class keeps the chosen item's text in subject. Nothing else happens
 * on selection.
 */
class SellTrafficActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    internal lateinit var sharedPreferences: SharedPreferences
    internal lateinit var cd: ConnectionDetector
    internal lateinit var activity: AppCompatActivity
    private var submitButton: TextViewOutline? = null
    /**
     * Assigned only in onItemSelected, so reading it before any selection throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var subject: String
    private var mAPIService: ApiInterface? = null
    /**
     * Holds the latest Retrofit request so onStop can cancel it while it is still running.
     */
    internal var call: Call<String>? = null
    /**
     * True from showProgressbar until hideprogressbar, and onBackPressed ignores back presses
     * while it is true. Only true and false are ever assigned here, so the non-null assertion in
     * onBackPressed holds.
     */
    internal var wait: Boolean? = false

    /**
     * Created only in addBannerLoding, which runs only when Utils.bId() is non-null, so onDestroy
     * checks isInitialized before destroying it.
     */
    internal lateinit var mAdView: AdView
    internal lateinit var adContainer: LinearLayout
    internal lateinit var tfavv: Typeface
    private var ImageOverlayadview: ImageView? = null

    internal var categories: List<String> = ArrayList()

    internal var pref_name = Common.pref_name
    /**
     * Both ad settings are read from preferences in onCreate and default to 1 when the key is
     * absent.
     */
    internal var displayad = 0
    internal var whichAdFirst = 0

    private var bannerContainer: LinearLayout? = null

    /**
     * Counts banner load failures. Each failure retries through showHideG until the count reaches
     * 3; for example, the third onAdFailedToLoad sets it to 3 and showHideG then changes nothing,
     * leaving the last visibilities in place.
     */
    private var appFailed = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sell_traffic)

        activity = this@SellTrafficActivity
        mAPIService = ApiUtils.getAPIService(activity)

        cd = ConnectionDetector(activity)

        // The same preference store later supplies regId, uniqueId and language_index for the
        // request and the dialogs.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)

        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)

        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // The overlay covers the banner, and a tap on it only plays the click sound, so it absorbs
        // touches meant for the ad.
        ImageOverlayadview!!.setOnClickListener {
            ClickSound(activity).playSound()

        }

        showHideG()

        initView()
    }

    /**
     * Builds a fresh banner and shows adContainer when an ad unit id is available, and hides both
     * containers otherwise. It is re-entered from onAdFailedToLoad, so each failed load rebuilds
     * the banner until appFailed reaches 3.
     */
    internal fun showHideG() {
        if (appFailed >= 3) {

        } else {
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                bannerContainer!!.setVisibility(View.GONE)
                adContainer.setVisibility(View.VISIBLE)
                checkDisplayOverlayBannerG()
            } else {
                adContainer.setVisibility(View.GONE)
                bannerContainer!!.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The overlay stays visible while Utils.checkTimeB() is false. It is turned on in
     * onAdLeftApplication, which also records the time through setLastTimeB, so the banner stays
     * covered until checkTimeB returns true.
     */
    internal fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.setVisibility(View.GONE)
        } else {
            ImageOverlayadview!!.setVisibility(View.VISIBLE)
        }
    }

    fun addBannerLoding() {
        // A child in the container is treated as the previous banner. It is destroyed and removed
        // before the new AdView is created, so a retry never stacks two banners.
        if (adContainer.getChildCount() > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.setAdUnitId(Utils(activity).bId())
        adContainer.addView(mAdView)
        // The request marks two registered devices as test devices, so those devices receive test
        // ads.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // Counting the failure before calling showHideG is what eventually stops the retry
            // loop.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                appFailed++
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            // When the user leaves the app through the ad, the overlay is shown at once and the
            // time is stored for checkTimeB.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.setVisibility(View.VISIBLE)
                Utils(activity).setLastTimeB()
            }
        })
    }


    /**
     * The submit click requires a non-blank email or a non-blank Skype id, plus a non-blank
     * message; name and WhatsApp are not checked. For example, email "  ", Skype "abc" and message
     * "hi" submits, while email "a@b" with an empty message shows "Please enter message".
     */
    private fun initView() {
        submitButton = findViewById(R.id.submit_button)
        submitButton!!.setOnClickListener {
            ClickSound(activity).playSound()

            var share_var = findViewById<EditText>(R.id.email_edittext)
            val email_var = share_var!!.text.toString()

            if (email_var.trim().isEmpty()) {
                share_var = findViewById(R.id.skype_edittext)
                val skype_var = share_var!!.text.toString()
                if (skype_var.trim().isEmpty()) {
                    showDialog("Please enter Email or Skype Id")
                } else {
                    share_var = findViewById(R.id.message_edittext)
                    val message = share_var!!.text.toString()
                    if (message.trim().isNotEmpty()) {
                        submitQuery()
                    } else {
                        showDialog("Please enter message")
                    }
                }

            } else {
                share_var = findViewById(R.id.message_edittext)
                val message = share_var!!.text.toString()
                if (message.trim().isNotEmpty()) {
                    submitQuery()
                } else {
                    showDialog("Please enter message")
                }
            }

        }
    }

    /**
     * The progress dialog is shown before the connectivity check, so every branch below, including
     * the offline one, must call hideprogressbar to clear wait.
     */
    private fun submitQuery() {
        showProgressbar()
        if (cd.isConnectingToInternet) {
            var jRequest = JSONObject()
            try {
                // Every text field is trimmed before it is put into the JSON.
                jRequest.put("name", name_edittext.text.toString().trim())
                jRequest.put("skype", skype_edittext.text.toString().trim())
                jRequest.put("whatsappNumber", whatsapp_edittext.text.toString().trim())
                jRequest.put("email", email_edittext.text.toString().trim())
                jRequest.put("message", message_edittext.text.toString().trim())
                // This screen always sends traffic type 2.
                jRequest.put("trafficType", 2)
                // When no value is stored, regId and uniqueId fall back to the defaults in Common.
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            try {
                // The JSON text is encrypted with Crypto.Encrypt and sent as a plain UTF-8 text
                // body, not as JSON.
                val strEncode = Crypto.Encrypt(jRequest.toString(), activity)
                body =
                    strEncode.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (exception: Exception) {
            }

            // The call is stored in the field before enqueueing so onStop can reach it.
            call = mAPIService!!.buySellTraffic(body!!)

            call!!.enqueue(object : Callback<String?> {
                override fun onResponse(
                    call: Call<String?>,
                    response: Response<String?>
                ) {
                    // The success code comes from an integer resource. The body is then decrypted
                    // with Crypto.Decrypt before it is parsed as JSON.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {

                        val stringResponse = response.body()
                        try {
                            val strResponse = Crypto.Decrypt(stringResponse, activity)
                            val responseJSON = JSONObject(strResponse)
                            // status true leads to showDialogF, whose OK button also finishes the
                            // activity. status false leads to showDialog, which keeps the form
                            // open so the user can correct it.
                            val status = responseJSON.getBoolean("status")

                            if (status) {
                                val message = responseJSON.getString("message")
                                showDialogF(message)
                            } else {
                                // language_index 2 selects the messageHindi field. Any other
                                // value, including the default 1, uses message.
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    val message = responseJSON.getString("message")
                                    showDialog(message)
                                } else if (sharedPreferences.getInt(
                                        "language_index",
                                        1
                                    ) == 2
                                ) {
                                    val message = responseJSON.getString("messageHindi")
                                    showDialog(message)
                                } else {
                                    val message = responseJSON.getString("message")
                                    showDialog(message)
                                }

                            }
                        } catch (error: JSONException) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }

                        // This sits after the try/catch, so the progress dialog closes even when
                        // decryption or parsing fails. In that case common_error is shown.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        // A 404-class code from resources shows the generic error without reading
                        // the body.
                        hideprogressbar()
                        val message = getString(R.string.common_error)
                        showDialog(message)
                    } else {
                        // For any other code, the error body is read as JSON for its message. A
                        // missing body, invalid JSON or a missing key all fall back to
                        // common_error.
                        hideprogressbar()
                        try {
                            val jsonObj = JSONObject(response.errorBody()!!.string())
                            val message = jsonObj.getString("message")
                            showDialog(message)
                        } catch (error: JSONException) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        } catch (e: Exception) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }
                    }

                }

                // Retrofit also reports a call cancelled in onStop through onFailure, so a cancel
                // hides the progress dialog and tries to show the generic error.
                override fun onFailure(call: Call<String?>, t: Throwable) {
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

    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {

        subject = parent.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    /**
     * Cancelling only when isExecuted is true skips a call that was created but never enqueued.
     */
    override fun onStop() {
        super.onStop()
        if (call != null && call!!.isExecuted) {
            call!!.cancel()
        }
    }

    override fun onDestroy() {
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }


    /**
     * While a request is pending, back presses are swallowed, so the activity cannot close
     * mid-request.
     */
    override fun onBackPressed() {
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    fun showProgressbar() {
        wait = true
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }

    /**
     * Uses the same layout and setup as showDialog, but its OK button also finishes the activity.
     * The dialog cannot be cancelled by touching outside or pressing back, so OK is the only way
     * to close it.
     */
    fun showDialogF(message: String) {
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
        dialog.window!!.attributes.windowAnimations =
            R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Showing the dialog on a finishing activity is skipped, but its views are still looked up
        // and filled in below.
        if (!isFinishing) {
            dialog.show()
        }
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancel = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)

        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)

        // OK is labelled with the Hok string only when language_index is 2; every other value uses
        // the ok string.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            okay.setText(getString(R.string.ok))
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            okay.setText(getString(R.string.Hok))
        } else {
            okay.setText(getString(R.string.ok))
        }

        txt_cancle.setText(message)

        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Shows a full-width, centred, non-cancelable message dialog. The OK button dismisses it and
     * leaves the activity open, so the user can edit the form and submit again.
     */
    fun showDialog(message: String) {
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
        dialog.window!!.attributes.windowAnimations =
            R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancel = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)

        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)

        if (sharedPreferences.getInt("language_index", 1) == 1) {
            okay.setText(getString(R.string.ok))
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            okay.setText(getString(R.string.Hok))
        } else {
            okay.setText(getString(R.string.ok))
        }

        txt_cancle.setText(message)

        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }
    }

    companion object {
        private val TAG = "FBDEMO"
    }

}
