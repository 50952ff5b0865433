/*
 * Shows a contact form where the user picks a subject from a spinner, types a query and sends it
 * to the server. The request is built as JSON, encrypted with Crypto, posted through the Retrofit
 * service, and the reply is decrypted before a custom dialog shows it. onCreate reads preferences,
 * sets up the banner area through showHideG, and then calls initView, which fills the subject list
 * for the chosen language and wires the submit button. The selected subject is kept in `subject`,
 * which onItemSelected writes. The `wait` flag is true while a request is running, and
 * onBackPressed reads it. Banner loading is retried from the failure callback while appFailed
 * stays at 2 or less.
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
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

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

/**
 * Registers itself as the spinner's selection listener, so the spinner's selection callbacks land
 * in onItemSelected and onNothingSelected below.
 */
class ContactusSignup : BaseActivity(), AdapterView.OnItemSelectedListener {
    internal lateinit var activity: AppCompatActivity
    /**
     * Holds the latest request so onStop can cancel it; each submit replaces it.
     */
    internal var call: Call<String>? = null
    private var mAPIService: ApiInterface? = null
    /**
     * Holds the text of the current spinner item. Only onItemSelected writes it, and the submit
     * check compares it with the placeholder first entry of the list.
     */
    internal lateinit var subject: String

    internal lateinit var cd: ConnectionDetector
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name = Common.pref_name


    /**
     * True from showProgressbar until hideprogressbar. While it is true, onBackPressed does
     * nothing.
     */
    internal var wait: Boolean? = false
    /**
     * Filled once by initView before the adapter is built. Index 0 is always a placeholder entry
     * that submission rejects.
     */
    internal var categories: MutableList<String> = ArrayList()
    internal lateinit var tfavv: Typeface
    private var spinner: Spinner? = null
    private var queryEdittext: EditText? = null
    private var submitButton: TextViewOutline? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contactus_signup)
        activity = this
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)


        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)

        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById<LinearLayout>(R.id.banner_container)
        ImageOverlayadview = findViewById<ImageView>(R.id.Image_overlayadview)
        // Tapping the overlay image only plays the click sound; it starts no other action.
        ImageOverlayadview!!.setOnClickListener { ClickSound(activity).playSound() }
        // showHideG runs before initView, so the banner area is set up before the form views.
        showHideG()
        initView()
    }

    //------------------------Banner show hide started
    internal var displayad: Int = 0
        internal lateinit var adContainer: LinearLayout
        internal lateinit var mAdView: AdView
        /**
         * Counts failed banner loads. showHideG acts only while this is 2 or less. For example,
         * the first load fails and the count becomes 1, then a retry fails and it becomes 2, then
         * another retry fails and it becomes 3, after which no further reload is made. That is
         * three load attempts in all.
         */
        private var appFailed = 0
        private var ImageOverlayadview: ImageView? = null
        private var bannerContainer: LinearLayout? = null

        //Variables -- Ads Show and Hide
        internal var whichAdFirst: Int = 0

        /**
         * When Utils gives a non-null banner id, this builds a new AdView and shows the ad
         * container. With a null id, both containers are hidden. Once appFailed passes 2, the
         * method leaves visibility as it was.
         */
        internal fun showHideG() {
            if (appFailed <= 2) {
                //Show Google Ads
                if (Utils(activity).bId() != null) {
                    addBannerLoding()
                    bannerContainer!!.visibility = View.GONE
                    adContainer.visibility = View.VISIBLE
                    // Runs on every rebuild, so the overlay state follows the stored click time
                    // each time a banner is created.
                    checkDisplayOverlayBannerG()
                }
                //No Ads to be shown
                else {
                    adContainer.visibility = View.GONE
                    bannerContainer!!.visibility = View.GONE
                }
            }
        }

        internal fun checkDisplayOverlayBannerG() {
            // checkTimeB decides whether the overlay stays hidden. The time it checks is stored by
            // setLastTimeB when the user leaves the app through an ad.
            if (Utils(activity).checkTimeB()) {
                ImageOverlayadview!!.visibility = View.GONE
            } else {
                ImageOverlayadview!!.visibility = View.VISIBLE
            }
        }

        fun addBannerLoding() {
            // In this class, only this method adds views to adContainer. So a child there means an
            // earlier AdView exists, and it is destroyed and removed before the new one replaces
            // it.
            if (adContainer.childCount > 0) {
                mAdView.destroy()
                adContainer.removeAllViews()
            }
            mAdView = AdView(activity)
            mAdView.adSize = com.google.android.gms.ads.AdSize.BANNER
            mAdView.adUnitId = Utils(activity).bId()
            adContainer.addView(mAdView)

            // The request marks two device hashes as test devices before it is built.
            val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
            mAdView.loadAd(adRequest)
            // The listener is set on each newly created AdView, so callbacks always refer to the
            // current banner.
            mAdView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    // Increments the counter before calling showHideG, so the limit check sees
                    // this failure and a new AdView is built only while the count allows it.
                    appFailed++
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
                    // Shows the overlay and records the time when an ad click leaves the app.
                    // Later rebuilds read that time through checkTimeB.
                    ImageOverlayadview!!.visibility = View.VISIBLE
                    Utils(activity).setLastTimeB()
                }
            }
        }


    //===================== Banner Google Ads ends


    private fun initView() {
        spinner = findViewById<Spinner>(R.id.spinner1)
        queryEdittext = findViewById<EditText>(R.id.query_edittext)
        submitButton = findViewById<TextViewOutline>(R.id.submit_button)

        spinner!!.onItemSelectedListener = this

        // language_index defaults to 1. Index 1 and any value other than 2 use the English hint,
        // button text and subjects. Index 2 uses the H-prefixed resources and its own escaped
        // subject list.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            queryEdittext!!.hint = getString(R.string.enter_query)
            submitButton!!.text = getString(R.string.submit)

            // This placeholder text must match the literal on the submit check exactly, or an
            // unselected subject would pass validation.
            categories.add("Select Subject")
            categories.add("Already registered issue in sign up")
            categories.add("Mobile number already registered issue in sign up")
            categories.add("By mistake my account blocked")
            categories.add("Other")

        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            queryEdittext!!.hint = getString(R.string.Henter_query)
            submitButton!!.text = getString(R.string.Hsubmit)

            // This escaped placeholder is compared literally in the submit handler for index 2, so
            // the two strings have to stay the same.
            categories.add("\u0935\u093f\u0937\u092F \u092A\u0938\u0902\u0926 \u0915\u0930\u0947")
            categories.add("\u0938\u093E\u0907\u0928 \u0905\u092A : \u092E\u094B\u092C\u093E\u0907\u0932 \u0928\u0902\u092C\u0930 " +
                    "\u092A\u0939\u0932\u0947 \u0938\u0947 \u0939\u0940 \u092A\u0902\u091C\u0940\u0915\u0943\u0924 \u0938\u092E\u0938\u094D\u092F\u093E")
            categories.add("\u0938\u093E\u0907\u0928 \u0905\u092A : \u092A\u0939\u0932\u0947 \u0938\u0947 \u092A\u0902\u091C\u0940\u0915\u0943\u0924 \u0938\u092E\u0938\u094D\u092F\u093E")
            categories.add("\u0917\u0932\u0924\u0940 \u0938\u0947 \u0916\u093E\u0924\u093E \u092C\u094D\u0932\u0949\u0915 \u0939\u094B \u0917\u092F\u093E \u0939\u0947")
            categories.add("\u0905\u0928\u094D\u092F")

        } else {
            queryEdittext!!.hint = getString(R.string.enter_query)
            submitButton!!.text = getString(R.string.submit)

            categories.add("Select Subject")
            categories.add("Already registered issue in sign up")
            categories.add("Mobile number already registered issue in sign up")
            categories.add("By mistake my account blocked")
            categories.add("Other")
        }

        // The adapter is built only after categories is filled, because it wraps that list.
        spinner2meth()

        submitButton!!.setOnClickListener {
            ClickSound(activity).playSound()
            // Any index other than 2 is checked against the English placeholder, and index 2
            // against its own. The trim removes every char up to a space, so a query of only
            // spaces or newlines, such as "   ", becomes empty and opens the prompt dialog.
            if (sharedPreferences.getInt("language_index", 1) != 2) {
                if (queryEdittext!!.text.toString().trim { it <= ' ' }.isEmpty() || subject == "Select Subject") {
                    var txt: String = getString(R.string.coomon_enter_query)
                    showDialog(txt)
                } else {
                    submitQuery()
                }
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                if (queryEdittext!!.text.toString().trim { it <= ' ' }.isEmpty() || subject == "\u0935\u093F\u0937\u092F \u092A\u0938\u0902\u0926 \u0915\u0930\u0947") {
                    var txt: String = getString(R.string.coomon_enter_query)
                    showDialog(txt)
                } else {
                    submitQuery()
                }
            }

        }

    }

    fun spinner2meth() {
        // getView loads the asset typeface on every call and stores it in tfavv. getDropDownView
        // reuses tfavv, so it depends on getView having run at least once. Both paths add 10px
        // padding on every side of the TextView.
        val dataAdapterDes: ArrayAdapter<String> = object : ArrayAdapter<String>(this@ContactusSignup, android.R.layout.simple_spinner_item, categories) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                tfavv = Typeface.createFromAsset(this@ContactusSignup.assets, "poetsenoneregular.otf")
                val v = super.getView(position, convertView, parent)
                (v as TextView).setPadding(10, 10, 10, 10)
                v.typeface = tfavv
                return v
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                val v = super.getDropDownView(position, convertView, parent)
                (v as TextView).setPadding(10, 10, 10, 10)
                v.typeface = tfavv
                return v
            }
        }
        // Drop down layout style - list view with radio button
        dataAdapterDes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // attaching data adapter to spinner
        spinner!!.adapter = dataAdapterDes
    }


    private fun submitQuery() {
        // The progress dialog and the wait flag are set before the connectivity check. Every
        // branch below, including the offline one, calls hideprogressbar.
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jsonRequest = JSONObject()
            try {
                jsonRequest.put("subject", subject)
                // The message is the stored temp_details (default "DR") followed directly by the
                // trimmed query, with no separator. For example, details "abc" and query " hi "
                // give "abchi".
                jsonRequest.put("message", sharedPreferences.getString("temp_details", "DR")!! + queryEdittext!!.text.toString().trim({ it <= ' ' }))
                // Each identity field falls back to Common.unique when its temp_ preference is
                // missing.
                jsonRequest.put("email", sharedPreferences.getString("temp_email", Common.unique))
                jsonRequest.put("mobileNumber", sharedPreferences.getString("temp_mobileNumber", Common.unique))
                jsonRequest.put("deviceKey", sharedPreferences.getString("temp_deviceKey", Common.unique))
                jsonRequest.put("simSerialKey", sharedPreferences.getString("temp_simSerialKey", Common.unique))
                jsonRequest.put("androidKey", sharedPreferences.getString("temp_androidKey", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var body: RequestBody? = null
            try {
                val myR = jsonRequest.toString()
                // The whole JSON string is encrypted and sent as a text/plain UTF-8 body, not as
                // JSON.
                body = Crypto.Encrypt(myR, activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }
            call = mAPIService!!.Rfeedback(body!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(callback: Call<String>, response: Response<String>) {
                    // The HTTP status is compared with integer resources, not with constants in
                    // code.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val responseString = response.body()
                        try {
                            // A success body is decrypted first and then parsed. Its boolean
                            // "status" picks the success dialog or the server's message.
                            val outputString = Crypto.Decrypt(responseString, activity)
                            val jsonObject = JSONObject(outputString)
                            if (jsonObject.getBoolean("status")) {
                                queryEdittext!!.setText("")
                                // The success text is a fixed English literal, whatever the
                                // language setting.
                                showDialog("Your query has been received successfully. We will reply you in 24 hours.")
                            } else {
                                // Index 2 reads the server's "messageHindi" field, and every other
                                // index reads "message".
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    var str: String = jsonObject.getString("message")
                                    showDialog(str)
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    var str: String = jsonObject.getString("messageHindi")
                                    showDialog(str)
                                } else {
                                    var str: String = jsonObject.getString("message")
                                    showDialog(str)
                                }
                            }
                        } catch (e: JSONException) {
                            // A reply that does not decrypt or parse into the expected fields ends
                            // in the generic error dialog.
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        var str: String = getString(R.string.common_error)
                        showDialog(str)
                    } else {
                        hideprogressbar()
                        try {
                            // An error body is parsed as plain JSON, without decryption. Its
                            // "message" is shown, and any failure falls back to the generic error.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            var str: String = jObjError.getString("message")
                            showDialog(str)
                        } catch (e: JSONException) {
                            var str: String = getString(R.string.common_error)
                            showDialog(str)
                        } catch (e: Exception) {
                            var str: String = getString(R.string.common_error)
                            showDialog(str)
                        }

                    }

                }

                // Retrofit also calls this when onStop cancels the call, so cancelling ends the
                // wait state here too.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    var str: String = getString(R.string.common_error)
                    showDialog(str)
                }

            })
        } else {
            hideprogressbar()
            var str: String = getString(R.string.internet_error)
            showDialog(str)
        }

    }

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        subject = parent.getItemAtPosition(position).toString()
    }

    override fun onNothingSelected(arg0: AdapterView<*>) {

    }


    override fun onStop() {
        super.onStop()
        // Cancels only a call that has been enqueued. Since call is reassigned on each submit,
        // only the latest request is cancelled.
        if (call != null) {
            if (call!!.isExecuted) {
                call!!.cancel()
            }
        }
    }

    override fun onDestroy() {
        // mAdView is lateinit and never created when no banner id is available, so it is destroyed
        // only if it exists.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }


    override fun onBackPressed() {
        // Back presses are ignored while a request is running.
        if (!wait!!)
            super.onBackPressed()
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
     * Builds a new dialog on each call. It cannot be dismissed by touching outside it or by
     * pressing back, so only the OK button closes it. It is full width, centred, and has a
     * transparent background so the layout's own shape shows.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val params = WindowManager.LayoutParams()
        val window = dialog.window
        params.copyFrom(window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        window.attributes = params
        // The animation style is set on the window's own attributes after the copied params have
        // been assigned.
        window.attributes.windowAnimations = R.style.DialogAnimation
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is not shown while the activity is finishing, which can happen when a late
        // network callback arrives. Its views are still filled in either case.
        if (!isFinishing)
            dialog.show()
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val btnTitle = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txtcancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)

        okay.text = getString(R.string.ok)
        txt.text = message

        // The OK button plays the click sound and then dismisses this dialog.
        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }
    }

    companion object {
        private val TAG = "FBDEMO"
    }

}
