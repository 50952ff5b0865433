/*
 * Lets the user pick a country, sends the choice to a server and shows the reply, while also
 * running a banner ad with a tap overlay. onCreate sets up the API service, connection checker and
 * preferences, then initView reads the stored country and language index, fills the texts and
 * wires up the picker and the submit button. submit builds a JSON body, encrypts it with Crypto,
 * sends it through the country call, then decrypts the reply, saves the returned country and shows
 * a dialog in the chosen language. showProgressbar and hideprogressbar bracket every request and
 * toggle the wait flag that blocks the back button and the submit button. A successful change
 * opens ProfilActivity from the success dialog and closes this screen.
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
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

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
import com.hbb20.CountryCodePicker

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangeCountryActivity : BaseActivity() {
    /**
     * Holds the country, language_index, displayad, whichAdFirst, regId and uniqueId values this
     * screen reads; it is assigned in onCreate before initView reads it.
     */
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name = Common.pref_name
    private lateinit var mAPIService: ApiInterface
    internal lateinit var cd: ConnectionDetector
    /**
     * The request made by the latest submit; it is replaced on each submit.
     */
    internal lateinit var call: Call<String>
    /**
     * Message shown when the picker gives no country; initView sets it from the language index.
     */
    internal lateinit var d1: String
    internal var d2: String? = null
    internal var d3: String? = null
    internal lateinit var activity: AppCompatActivity
    private lateinit var description: TextViewOutline
    private lateinit var countryPicker: CountryCodePicker
    private lateinit var chnageCountry: TextViewOutline
    /**
     * Name code of the selected country, for example "IN"; it starts from the stored value,
     * follows every picker change and is trimmed before sending.
     */
    internal var country: String? = null
    internal lateinit var mAdView: AdView
    internal lateinit var adContainer: LinearLayout
    private lateinit var bannerContainer: LinearLayout
    private lateinit var ImageOverlayadview: ImageView
    /**
     * Both values are read from preferences in initView, with a default of 1.
     */
    internal var displayad: Int = 0
    internal var whichAdFirst: Int = 0
    internal var isComeBackToBrowser: Boolean? = false
    /**
     * Counts banner load failures. showHideG loads again only while this is at most 2, so failures
     * 1 and 2 each trigger a new load, and the third failure leaves it at 3 and stops further
     * loads.
     */
    private var appFailed = 0
    /**
     * True while a request is running. onBackPressed reads it with !!, so it must never be set to
     * null.
     */
    internal var wait: Boolean? = false

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_country)

        activity = this@ChangeCountryActivity
        // The service is forced non-null, so a null from getAPIService throws here before any view
        // is set up.
        mAPIService = ApiUtils.getAPIService(activity)!!
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        // Must run after sharedPreferences is assigned, because initView reads it straight away.
        initView()
    }

    private fun initView() {
        description = findViewById(R.id.description)
        countryPicker = findViewById(R.id.country_picker)
        chnageCountry = findViewById(R.id.chnage_country)

        // "IN" is used when no country is stored. Reading the selection back gives country a value
        // that matches the picker before the user touches it.
        countryPicker.setCountryForNameCode(sharedPreferences.getString("country", "IN"))
        country = countryPicker.getSelectedCountryNameCode()

        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById<View>(R.id.adView) as LinearLayout
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // Tapping the overlay only plays the click sound.
        ImageOverlayadview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ClickSound(activity).playSound()
            }
        })

        // The first banner load happens here; later reloads come only from the failure listener in
        // addBannerLoding.
        showHideG()

        // Index 2 selects the H-prefixed strings. Index 1, and any other value, uses the default
        // strings; submit follows the same rule for server messages.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            d1 = getString(R.string.ccd1)
            chnageCountry.text = getString(R.string.submit)
            description.text = getString(R.string.changecountry_desc)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            d1 = getString(R.string.Hccd1)
            chnageCountry.text = getString(R.string.Hsubmit)
            description.text = getString(R.string.Hchangecountry_desc)
        } else {
            d1 = getString(R.string.ccd1)
            chnageCountry.text = getString(R.string.submit)
            description.text = getString(R.string.changecountry_desc)
        }

        // Keeps country in step with the picker so submit always sends the latest choice.
        countryPicker.setOnCountryChangeListener(object : CountryCodePicker.OnCountryChangeListener {
            override fun onCountrySelected() {
                country = countryPicker.getSelectedCountryNameCode()
            }
        })

        chnageCountry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ClickSound(activity).playSound()
                // A null country shows the d1 prompt instead of sending a request.
                if (country == null) {
                    showDialog(d1)
                } else {
                    submit()
                }
            }
        })
    }

    /**
     * When bId is non-null, loads a fresh banner, shows adContainer and hides bannerContainer;
     * when it is null, hides both. Once appFailed exceeds 2 nothing changes, so the views keep
     * their last visibility.
     */
    internal fun showHideG() {
        if (appFailed <= 2) {
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                bannerContainer.setVisibility(View.GONE)
                adContainer.setVisibility(View.VISIBLE)
                checkDisplayOverlayBannerG()
            } else {
                adContainer.setVisibility(View.GONE)
                bannerContainer.setVisibility(View.GONE)
            }
        }
    }

    /**
     * The overlay is hidden while checkTimeB returns true and shown otherwise; onAdLeftApplication
     * shows it and records the time through setLastTimeB.
     */
    internal fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview.setVisibility(View.GONE)
        } else {
            ImageOverlayadview.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Replaces any earlier banner. The old AdView is destroyed only when the container already
     * holds a view, and the container is cleared before the new one is added.
     */
    fun addBannerLoding() {
        if (adContainer.getChildCount() > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.setAdUnitId(Utils(activity).bId())
        adContainer.addView(mAdView)

        // Builds the request with two registered test devices.
        val request = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()

        // The listener is attached after loadAd is called on the same view.
        mAdView.loadAd(request)
        mAdView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // Each failure adds one to the counter and calls showHideG again, which decides
                // whether to load another banner.
                appFailed = appFailed + 1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // After an ad click leaves the app, the overlay is shown and the time is stored for
            // checkTimeB.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview.setVisibility(View.VISIBLE)
                Utils(activity).setLastTimeB()
            }
        })
    }

    private fun submit() {
        // Disables the button and blocks back presses until one of the branches below calls
        // hideprogressbar.
        showProgressbar()
        if (cd.isConnectingToInternet()) {
            var jRequest = JSONObject()
            try {
                // The click handler only calls submit when country is non-null. trim removes
                // leading and trailing characters at or below a space.
                jRequest.put("country", country!!.trim { it <= ' ' })
                // Falls back to the Common defaults when nothing is stored.
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var requestbodyJson: RequestBody? = null
            try {
                // The encrypted JSON text is sent as a plain text UTF-8 body.
                requestbodyJson = Crypto.Encrypt(jRequest.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: java.lang.Exception) {
            }
            call = mAPIService.country(requestbodyJson!!)
            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {

                    // The success and 404 codes come from integer resources, not from literals in
                    // this file.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val response = response.body()
                        try {
                            var jObject: JSONObject

                            // The reply body is encrypted. Once decrypted it is read as JSON with
                            // status, country, message and messageHindi fields.
                            val Decryptedanswer = Crypto.Decrypt(response, activity)
                            jObject = JSONObject(Decryptedanswer)

                            if (jObject.getBoolean("status")) {
                                // Stores the country returned by the server, not the picked one,
                                // so the next visit starts the picker from it. commit writes
                                // before the dialog appears.
                                val editor = sharedPreferences.edit()
                                editor.putString("country", jObject.getString("country"))
                                editor.commit()
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showDialogS(jObject.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showDialogS(jObject.getString("messageHindi"))
                                } else {
                                    showDialogS(jObject.getString("message"))
                                }
                            } else {
                                // When status is false, the server message is shown in a plain
                                // dialog and the user stays on this screen.
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showDialog(jObject.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showDialog(jObject.getString("messageHindi"))
                                } else {
                                    showDialog(jObject.getString("message"))
                                }
                            }
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }
                        // The progress state is cleared only after the result dialog has been
                        // requested.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        var error = getString(R.string.common_error)
                        showDialog(error)
                    } else {
                        hideprogressbar()
                        try {
                            // For other codes, the error body is read as JSON for its message. A
                            // missing body or text that is not JSON falls back to the common
                            // error.
                            var jObjError = JSONObject(response.errorBody()!!.string())
                            showDialog(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            var error = getString(R.string.common_error)
                            showDialog(error)
                        } catch (e: java.lang.Exception) {
                            var error = getString(R.string.common_error)
                            showDialog(error)
                        }
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    // A network failure clears the progress state and shows the common error.
                    hideprogressbar()
                    var error = getString(R.string.common_error)
                    showDialog(error)
                }
            })

        } else {
            // With no connection no request is made, and the progress state shown by
            // showProgressbar is cleared at once.
            hideprogressbar()
            val error = getString(R.string.internet_error)
            showDialog(error)
        }
    }

    override fun onDestroy() {
        // mAdView is assigned only when a banner was loaded, so destroy is guarded by the
        // initialization check.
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
        this.wait = true
        chnageCountry.isEnabled = false
        showProgressDialog()
    }

    fun hideprogressbar() {
        this.wait = false
        chnageCountry.isEnabled = true
        hideProgressDialog()
    }

    /**
     * Builds a full-width, centred dialog from dialogpic that cannot be cancelled, so only the OK
     * button closes it and the user stays on this screen.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.getWindow()!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.getWindow()!!.attributes = params
        dialog.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is not shown when the activity is finishing, but its views are still found
        // and filled.
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as androidx.appcompat.widget.AppCompatTextView
        val title = dialog.findViewById(R.id.title) as androidx.appcompat.widget.AppCompatTextView
        val txtCancle = dialog.findViewById(R.id.txt_cancle) as androidx.appcompat.widget.AppCompatTextView
        val txtOkay = dialog.findViewById(R.id.txt_okay) as androidx.appcompat.widget.AppCompatTextView
        txtOkay.text = getString(R.string.ok)
        txt.text = message

        txtOkay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }
    }

    /**
     * Uses the same layout as showDialog, but its OK button also leaves this screen.
     */
    fun showDialogS(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.getWindow()!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.getWindow()!!.attributes = params
        dialog.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as androidx.appcompat.widget.AppCompatTextView
        val title = dialog.findViewById(R.id.title) as androidx.appcompat.widget.AppCompatTextView
        val txtCancle = dialog.findViewById(R.id.txt_cancle) as androidx.appcompat.widget.AppCompatTextView
        val txtOkay = dialog.findViewById(R.id.txt_okay) as androidx.appcompat.widget.AppCompatTextView
        txtOkay.text = getString(R.string.ok)
        txt.text = message

        txtOkay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ClickSound(activity).playSound()
                dialog.dismiss()
                val intent = Intent(activity, ProfilActivity::class.java)
                // CLEAR_TOP removes activities above an existing ProfilActivity in the task, and
                // finish then closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
        })

    }
}
