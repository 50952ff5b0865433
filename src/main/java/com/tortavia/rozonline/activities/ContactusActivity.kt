/*
 * Shows a support form where the user picks a subject from a spinner and types a message. Both are
 * sent, together with the stored regId and uniqueId, as an encrypted feedback request, and the
 * outcome appears in a custom dialog. onCreate sets up preferences, the API service and the
 * banner. initView then fills the spinner in English or Hindi according to the stored
 * language_index. onItemSelected keeps subject current, and the submit click checks it and the
 * message before submitQuery runs. The wait flag, set by showProgressbar and cleared by
 * hideprogressbar, makes Back do nothing while a request is pending, and onStop cancels that
 * pending call.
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

import java.util.ArrayList

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own spinner listener, so selection changes land in onItemSelected below.
 */
class ContactusActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    internal lateinit var activity: AppCompatActivity
    internal var pref_name = Common.pref_name
    internal var whichAdFirst: Int = 0
    internal var displayad: Int = 0
    internal lateinit var adContainer: LinearLayout
    internal lateinit var mAdView: AdView
    private var bannerContainer: LinearLayout? = null
    internal lateinit var cd: ConnectionDetector
    /**
     * Holds the last enqueued feedback request so onStop can cancel it; it stays null until the
     * first submit.
     */
    internal var call: Call<String>? = null
    private var mAPIService: ApiInterface? = null
    internal lateinit var sharedPreferences: SharedPreferences
    private var submitButton: TextViewOutline? = null
    private var spinner: Spinner? = null
    /**
     * Set by onItemSelected from the selected spinner text and compared with the current
     * language's placeholder entry to reject a subject that was not chosen.
     */
    internal lateinit var subject: String
    /**
     * Filled once by initView and handed to the spinner's adapter; index 0 is always the
     * placeholder entry.
     */
    internal var categories: MutableList<String> = ArrayList()
    private var queryEdittext: EditText? = null
    /**
     * True from showProgressbar until hideprogressbar; onBackPressed reads it.
     */
    internal var wait: Boolean? = false
    /**
     * Counts banner load failures. showHideG stops reloading once this passes 2: failures raise it
     * 0→1→2→3, so while bId stays non-null at most three loads are started.
     */
    private var appFailed: Int = 0
    private var ImageOverlayadview: ImageView? = null
    /**
     * Set in the adapter's getView and read again by getDropDownView.
     */
    internal lateinit var tfavv: Typeface

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contactus)
        activity = this@ContactusActivity
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // Both preference reads fall back to 1 when the key was never stored.
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)

        ImageOverlayadview = findViewById(R.id.Image_overlayadview)

        // Clicking the overlay only plays the click sound; it has no other action.
        ImageOverlayadview!!.setOnClickListener {
            ClickSound(activity).playSound()
        }

        showHideG()

        initView()
    }

    /**
     * Shows the ad container and starts a fresh banner when Utils returns a banner unit id; with
     * no id both containers are hidden. It is also the retry path from onAdFailedToLoad, so once
     * appFailed exceeds 2 nothing changes and the last visibility stays.
     */
    internal fun showHideG() {
        if (appFailed <= 2) {
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                // In this activity bannerContainer is hidden on both paths; only adContainer ever
                // shows.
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
     * The result of checkTimeB decides the overlay: true hides it, false shows it.
     * onAdLeftApplication shows it again and records the time through setLastTimeB, which
     * checkTimeB can read later.
     */
    internal fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    /**
     * Destroys and removes any previous AdView before building a new one, so a retry never leaves
     * two banners in the container. The childCount check also guards mAdView, which is lateinit
     * and set only once a banner has been added.
     */
    internal fun addBannerLoding() {
        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }

        mAdView = AdView(activity)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)
        // addTestDevice marks the listed devices so they receive test ads rather than live ones.
        val adRequest = AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
                .build()
        mAdView.loadAd(adRequest)
        // Load results arrive asynchronously after loadAd, through this listener.
        mAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                // Each failure raises appFailed before retrying through showHideG, which is what
                // eventually stops the retry loop.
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

                // Leaving the app through the ad shows the overlay and stores the moment through
                // setLastTimeB.
                ImageOverlayadview!!.visibility = View.VISIBLE

                Utils(activity).setLastTimeB()

            }

        }

    }

    private fun initView() {


        spinner = findViewById(R.id.spinner1)
        queryEdittext = findViewById(R.id.query_edittext)
        submitButton = findViewById(R.id.submit_button)

        spinner!!.onItemSelectedListener = this

        // language_index defaults to 1. A value of 2 selects the Hindi texts, and 1 or any other
        // value selects the English ones. The first entry of each list is the placeholder that the
        // submit check rejects.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            queryEdittext!!.hint = getString(R.string.enter_query)
            submitButton!!.text = getString(R.string.submit)

            categories.add("Select Subject")
            categories.add("Coins not added after played game")
            categories.add("Coins not added after app install")
            categories.add("Coins not added after video watched")
            categories.add("Not able to withdraw money")
            categories.add("Payment not received yet")
            categories.add("Bonus not received yet")
            categories.add("Other")


        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            queryEdittext!!.hint = getString(R.string.Henter_query)
            submitButton!!.text = getString(R.string.Hsubmit)

            categories.add("विषय पसंद करे")
            categories.add("गेम खेलने के बाद कोइन्स नहीं मिले")
            categories.add("ऐप इनस्टॉल करने के बाद कोइन्स न मिलना  ")
            categories.add("वीडियो देखने के बाद कोइन्स न मिलना")
            categories.add("भुगतान कैसे प्राप्त करे")
            categories.add("भुगतान अभी तक प्राप्त नहीं हुआ है")
            categories.add("बोनस अभी तक प्राप्त नहीं हुआ है")
            categories.add("अन्य")
        } else {

            queryEdittext!!.hint = getString(R.string.enter_query)
            submitButton!!.text = getString(R.string.submit)

            categories.add("Select Subject")
            categories.add("Coins not added after played game")
            categories.add("Coins not added after app install")
            categories.add("Coins not added after video watched")
            categories.add("Not able to withdraw money")
            categories.add("Payment not received yet")
            categories.add("Bonus not received yet")
            categories.add("Other")
        }

        // The adapter is built only after categories is filled, and it is given this same list.
        spinner2meth<ViewGroup>()


        // For languages 1 and 2, a blank message or the placeholder subject opens the prompt
        // dialog instead of sending anything.
        submitButton!!.setOnClickListener {
            ClickSound(activity).playSound()
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                // The trim drops leading and trailing characters up to and including space, so a
                // message of "   " becomes "" and counts as empty.
                if (queryEdittext!!.text.toString().trim { it <= ' ' }.isEmpty() ||
                        subject == "Select Subject") {
                    val str = getString(R.string.coomon_enter_query)
                    showDialog(str)

                } else {
                    submitQuery()
                }

            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                if (queryEdittext!!.text.toString().trim { it <= ' ' }.isEmpty() ||
                        subject == "विषय पसंद करे") {
                    val str = getString(R.string.Hcoomon_enter_query)
                    showDialog(str)

                } else {
                    submitQuery()
                }
            }
        }
    }


    /**
     * Wraps categories in an ArrayAdapter that pads every row by 10 px on each side. It applies
     * the font from assets both to the closed spinner view and to the drop-down rows.
     */
    fun <ViewGroup> spinner2meth() {

        val catAdapter = object : ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, categories) {

            override fun getView(position: Int, convertView: View?, parent: android.view.ViewGroup): View {
                // The font is loaded from assets each time a closed row is drawn and stored in
                // tfavv for the drop-down rows.
                tfavv = Typeface.createFromAsset(assets, "poetsenoneregular.otf")
                val v = super.getView(position, convertView, parent)
                (v as TextView).setPadding(10, 10, 10, 10)
                v.setTypeface(tfavv)
                return v
            }

            override fun getDropDownView(position: Int, convertView: View?, parent: android.view.ViewGroup): View {
                val v = super.getDropDownView(position, convertView, parent)
                (v as TextView).setPadding(10, 10, 10, 10)
                v.setTypeface(tfavv)
                return v
            }
        }
        catAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinner!!.adapter = catAdapter
    }

    /**
     * Shows the progress dialog first, and each response path below hides it again. With a
     * connection, it builds JSON holding the subject, the trimmed message, regId and uniqueId,
     * with defaults taken from Common. The JSON is encrypted with Crypto.Encrypt into a text/plain
     * body and enqueued through feedback.
     */
    private fun submitQuery() {
        showProgressbar()

        if (cd.isConnectingToInternet) {

            val jRequest = JSONObject()
            try {
                jRequest.put("subject", subject)
                jRequest.put("message", queryEdittext!!.text.toString().trim { it <= ' ' })
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var jRequest1: RequestBody? = null
            try {
                jRequest1 = Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {

            }

            mAPIService!!.feedback(jRequest1!!).let {
                call = it
                // On Android, Retrofit delivers these callbacks on the main thread, so they can
                // touch views and show dialogs directly.
                call!!.enqueue(object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        // Success is decided by comparing the HTTP code with the SUCCESS integer
                        // resource; SERVER_404 and every other code take separate paths.
                        if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                            val jResponse = response.body()
                            try {
                                // The body is encrypted, so it is decrypted before parsing. A
                                // decrypt or parse failure shows the common error, and the progress
                                // dialog is still hidden after this try block.
                                val json = JSONObject(Crypto.Decrypt(jResponse, activity))
                                val status = json.getBoolean("status")
                                // A true status clears only the message field; the spinner keeps
                                // its current subject.
                                if (status) {
                                    queryEdittext!!.setText("")


                                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                                        val str = getString(R.string.query_has_been_received_successfully)
                                        showDialog(str)
                                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                        val str = getString(R.string.Hquery_has_been_received_successfully)
                                        showDialog(str)
                                    } else {
                                        val str = getString(R.string.query_has_been_received_successfully)
                                        showDialog(str)
                                    }

                                } else {

                                    // The server's own text is shown: "message" for language 1 or
                                    // any other value, "messageHindi" for 2. A missing key throws
                                    // a JSONException, which leads to common_error.
                                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                                        val str = json.getString("message")
                                        showDialog(str)
                                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                        val str = json.getString("messageHindi")
                                        showDialog(str)
                                    } else {
                                        val str = json.getString("message")
                                        showDialog(str)
                                    }
                                }
                            } catch (e: JSONException) {
                                showDialog(getString(R.string.common_error))
                            } catch (e: Exception) {
                                e.printStackTrace()
                                showDialog(getString(R.string.common_error))
                            }

                            hideprogressbar()
                        } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                            hideprogressbar()
                            val str = getString(R.string.common_error)
                            showDialog(str)
                        } else {
                            hideprogressbar()
                            val jErrorResponse: JSONObject
                            try {
                                jErrorResponse = JSONObject((response.errorBody()!!.string()))
                                val str = jErrorResponse.getString("message")
                                showDialog(str)
                            } catch (e: JSONException) {
                                val str = getString(R.string.common_error)
                                showDialog(str)
                            } catch (e: Exception) {
                                val str = getString(R.string.common_error)
                                showDialog(str)
                            }

                        }
                    }

                    // Also reached when onStop cancels the call, because Retrofit reports a
                    // cancelled call through onFailure.
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        hideprogressbar()
                        val str = getString(R.string.common_error)
                        showDialog(str)
                    }

                })
            }
        } else {
            // Without a connection no request is built, and the progress dialog is hidden at once.
            hideprogressbar()
            val str = getString(R.string.internet_error)
            showDialog(str)
        }
    }

    /**
     * Stores the displayed text rather than the position, so the subject sent to the server is in
     * the language the list was shown in.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {

        subject = parent.getItemAtPosition(pos).toString()

    }

    override fun onNothingSelected(arg0: AdapterView<*>) {
        // Do nothing
    }

    /**
     * isExecuted becomes true once enqueue has run, so only a call that was actually started is
     * cancelled here.
     */
    override fun onStop() {
        super.onStop()
        if (call != null) {
            if (call!!.isExecuted)
                call!!.cancel()
        }
    }


    /**
     * The isInitialized check skips destroy when no banner was ever created, for example when bId
     * returned null.
     */
    override fun onDestroy() {
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    /**
     * While wait is true the Back press is consumed, so the user cannot leave during a request.
     */
    public override fun onBackPressed() {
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
     * Builds a full-width, centred dialog with a transparent background. Touches outside and Back
     * are both disabled, so the okay button is the only way to close it. When the activity is
     * finishing, show is skipped, but the text views are still filled.
     */
    fun showDialog(msg: String) {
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
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (!isFinishing)
            dialog.show()

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txtCancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val txtOkay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView


        // Only the okay label follows language_index; msg is shown exactly as passed in.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            txtOkay.text = getString(R.string.ok)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            txtOkay.text = getString(R.string.Hok)
        } else {
            txtOkay.text = getString(R.string.ok)
        }

        txt.text = msg


        txtOkay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }

    }

    companion object {

        private val TAG = "FBDEMO"
    }
}
