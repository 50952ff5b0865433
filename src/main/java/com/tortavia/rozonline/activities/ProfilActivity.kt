/*
 * Shows the signed-in user's profile and, if the profile has one, the referring leader's profile,
 * both fetched from an encrypted server call. It also offers links to change the number and to add
 * a referral, plus a submit button that posts to a second endpoint. Both requests send regId and
 * uniqueId from preferences, encrypted with Crypto. Each reply is decrypted, and its message or
 * messageHindi is chosen by language_index. A shared wait flag, set by showProgressbar and cleared
 * by hideprogressbar, blocks the back button while a request runs; together with isGoing it
 * decides whether onResume reloads the profile. A banner ad is loaded into adContainer and retried
 * after failures, and an overlay image is shown or hidden by a time check in Utils.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.database.SQLitehalper
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp
import com.tortavia.rozonline.utils.MyGameFontSpin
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

class ProfilActivity : BaseActivity() {
    /**
     * View references filled once by initView. Later code dereferences them with !!, so they must
     * not be used before onCreate has called initView.
     */
    private var userImag: ImageView? = null
    private var userName: MyGameFontSpin? = null
    private var userEmail: MyGameFontSpin? = null
    private var userMobile: MyGameFontSpin? = null
    private var leaderaccountLayout: RelativeLayout? = null
    private var leaderImag: ImageView? = null
    private var leaderName: MyGameFontSpin? = null
    private var leaderEmail: MyGameFontSpin? = null
    private var leaderMobile: MyGameFontSpin? = null
    private var descriptionLayout: LinearLayout? = null
    private var descriptionText: TextView? = null
    private var submitButton: Button? = null
    private var change_mobile: MyGameFontSpin? = null

     /**
      * Shown only when the profile has a non-empty parentNumber, and always toggled opposite to
      * the referral link and with leaderImag in updateUI.
      */
     private var c2: LinearLayout? = null
     private var addReferral: MyGameFontSpin? = null
    /**
     * Holds only the most recent request from submit or setDetails; a new request replaces the
     * reference, and onStop can cancel only the one stored here.
     */
    internal var call: Call<String>? = null
    internal lateinit var sqlitehelper: SQLitehalper
    private var mAPIService: ApiInterface? = null
    internal lateinit var cd: ConnectionDetector
    internal lateinit var sharedPreferences: SharedPreferences
    private var userCountry: MyGameFontSpin? = null
    private var changeCountry: MyGameFontSpin? = null
    /**
     * Name of the preferences file that holds regId, uniqueId, language_index and the values
     * cached from the profile reply.
     */
    internal var pref_name = Common.pref_name



    internal lateinit var activity : AppCompatActivity


    internal lateinit var adContainer: LinearLayout
    private var bannerContainer: LinearLayout? = null
    internal lateinit var mAdView: AdView

    internal var displayad = 0
    /**
     * Counts banner load failures for this activity instance; showHideG stops reloading once it
     * passes 2.
     */
    private var appFailed = 0
    private var ImageOverlayadview: ImageView? = null
    internal var whichAdFirst = 0
    /**
     * Set when the referral screen is opened, or by onStop when it cancels a request while wait is
     * true. onResume reads it to decide whether to call setDetails again.
     */
    private var isGoing = false

    /**
     * The order matters: activity, sqlitehelper, the API service, cd and sharedPreferences must
     * all exist before initView, because initView reads preferences and immediately starts the
     * profile request through setDetails.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profil)
        activity=this
        sqlitehelper = SQLitehalper(activity)
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, 0)

        initView()

        // Both values are read with a default of 1 when the keys are absent.
        displayad = sharedPreferences.getInt("displayad", 1)

        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById<View>(R.id.adView) as LinearLayout
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)

        // The overlay's listener only plays a click sound, so a tap on the overlay triggers
        // nothing else.
        ImageOverlayadview!!.setOnClickListener {
            ClickSound(activity).playSound()
        }
        showHideG()
    }

    /**
     * Entry point for the banner, called from onCreate and again from the ad listener after each
     * failed load.
     */
    internal fun showHideG() {
        // With failures counted from 0, loads are attempted at counts 0, 1 and 2. After the third
        // failure appFailed becomes 3 and no further load is made, so at most three loads happen
        // per instance.
        if (appFailed <= 2) {
            // A null banner id hides both containers and skips loading entirely, so mAdView stays
            // uninitialised; onDestroy checks for that.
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
        // checkTimeB decides the case: when it returns true the overlay is hidden, otherwise it
        // stays visible.
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds the banner from scratch on every call so that a retry never stacks a second AdView
     * in the container.
     */
    fun addBannerLoding() {

        // Releases the previous AdView before a new one replaces it; the isInitialized check
        // covers the first call.
        if (::mAdView.isInitialized) mAdView.destroy()
        if (adContainer.childCount > 0) {
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)
        val adRequest = AdRequest.Builder()
        adRequest.addTestDevice("YOUR_TEST_DEVICE_ID_1")
        adRequest.addTestDevice("YOUR_TEST_DEVICE_ID_2")
        val adRequest1 = adRequest.build()
        mAdView.loadAd(adRequest1)

        // The listener is attached after loadAd is issued; the callbacks below drive retries and
        // the overlay.
        mAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // Counted before showHideG runs, so the limit check in showHideG sees the new
                // total.
                appFailed +=1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // After the user leaves the app through the ad, the overlay is shown and setLastTimeB
            // records the moment; checkDisplayOverlayBannerG later compares against that moment
            // through checkTimeB.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        }
    }
    /**
     * Binds views, applies labels for the chosen language, wires the click handlers and finally
     * starts the profile load.
     */
    private fun initView() {
        userImag = findViewById(R.id.user_imag)
        userName = findViewById(R.id.user_name)
        userEmail = findViewById(R.id.user_email)
        userMobile = findViewById(R.id.user_mobile)
        leaderaccountLayout = findViewById(R.id.leaderaccount_layout)
        leaderImag = findViewById(R.id.leader_imag)
        leaderName = findViewById(R.id.leader_name)
        leaderEmail = findViewById(R.id.leader_email)
        leaderMobile = findViewById(R.id.leader_mobile)
        descriptionLayout = findViewById(R.id.description_layout)
        descriptionText = findViewById(R.id.description_text)
        submitButton = findViewById(R.id.submit_button)
        change_mobile = findViewById(R.id.change_mobile)
        userCountry = findViewById(R.id.user_country)
        changeCountry = findViewById(R.id.change_country)
        addReferral = findViewById(R.id.add_referral)
        c2 = findViewById(R.id.c2)
        // A language_index of 1, missing, or any value other than 2 gives the default strings;
        // only 2 selects the H-prefixed set.
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            change_mobile!!.text = getString(R.string.changeno)
            changeCountry!!.text = getString(R.string.change_country)
            addReferral!!.text = getString(R.string.add_referal)
            val nameTitle = findViewById<MyGameFontSpin>(R.id.user_nametitle)
            nameTitle.text = getString(R.string.name)
            val email = findViewById<MyGameFontSpin>(R.id.email)
            email.text = getString(R.string.email)
            val mobile = findViewById<MyGameFontSpin>(R.id.mobile)
            mobile.text = getString(R.string.mobile_no)
            val country2 = findViewById<MyGameFontSpin>(R.id.country)
            country2.text = getString(R.string.country)
            val nameTitle1 = findViewById<MyGameFontSpin>(R.id.leader_nametitle)
            nameTitle1.text = getString(R.string.name)
            val leaderemail = findViewById<MyGameFontSpin>(R.id.leaderemail)
            leaderemail.text = getString(R.string.email)
            val addREferral = findViewById<MyGameFontSpin>(R.id.add_referral)
            addREferral.text = getString(R.string.add_referal)
        } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
            change_mobile!!.text = getString(R.string.Hchangeno)
            changeCountry!!.text = getString(R.string.Hchange_country)
            addReferral!!.text = getString(R.string.Hadd_referal)
            val nameTitle = findViewById<MyGameFontSpin>(R.id.user_nametitle)
            nameTitle.text = getString(R.string.Hname)
            val email = findViewById<MyGameFontSpin>(R.id.email)
            email.text = getString(R.string.Hemail)
            val mobile = findViewById<MyGameFontSpin>(R.id.mobile)
            mobile.text = getString(R.string.Hmobile_no)
            val country2 = findViewById<MyGameFontSpin>(R.id.country)
            country2.text = getString(R.string.Hcountry)
            val nameTitle1 = findViewById<MyGameFontSpin>(R.id.leader_nametitle)
            nameTitle1.text = getString(R.string.Hname)
            val leaderemail = findViewById<MyGameFontSpin>(R.id.leaderemail)
            leaderemail.text = getString(R.string.Hemail)
            val addREferral = findViewById<MyGameFontSpin>(R.id.add_referral)
            addREferral.text = getString(R.string.Hadd_referal)
        } else {
            change_mobile!!.text = getString(R.string.changeno)
            changeCountry!!.text = getString(R.string.change_country)
            addReferral!!.text = getString(R.string.add_referal)
            val nameTitle = findViewById<MyGameFontSpin>(R.id.user_nametitle)
            nameTitle.text = getString(R.string.name)
            val email = findViewById<MyGameFontSpin>(R.id.email)
            email.text = getString(R.string.email)
            val mobile = findViewById<MyGameFontSpin>(R.id.mobile)
            mobile.text = getString(R.string.mobile_no)
            val country2 = findViewById<MyGameFontSpin>(R.id.country)
            country2.text = getString(R.string.country)
            val nameTitle1 = findViewById<MyGameFontSpin>(R.id.leader_nametitle)
            nameTitle1.text = getString(R.string.name)
            val leaderemail = findViewById<MyGameFontSpin>(R.id.leaderemail)
            leaderemail.text = getString(R.string.email)
            val addREferral = findViewById<MyGameFontSpin>(R.id.add_referral)
            addREferral.text = getString(R.string.add_referal)
        }


        // Adds the underline flag to the existing paint flags, so the other flags are kept.
        changeCountry!!.paintFlags = changeCountry!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        change_mobile!!.paintFlags = change_mobile!!.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        submitButton!!.setOnClickListener {
            ClickSound(activity).playSound()
            submit()
        }
        // The number change is started from the mobile number text. isGoing is not set here, so
        // returning from that screen does not reload the profile unless onStop cancelled a request
        // in the meantime.
        userMobile!!.setOnClickListener {
            ClickSound(activity).playSound()
            val regingin = Intent(activity, ChangeNumberActivity::class.java)
            regingin.putExtra("kk", 1)
            startActivity(regingin)
        }
        userCountry!!.setOnClickListener {

        }
        // Setting isGoing before leaving makes onResume refetch the profile on return, so a
        // referral added there appears here.
        addReferral!!.setOnClickListener {
            ClickSound(activity).playSound()
            isGoing = true
            val add = Intent(activity,
                    Add_referral_activity::class.java)
            startActivity(add)
        }
        setDetails()
    }

    /**
     * Sends the same regId and uniqueId payload as setDetails, but to the change endpoint. It
     * stores the returned accountType and reports the server message in a dialog.
     */
    private fun submit() {
        // wait becomes true here, and every branch below, including the offline branch, calls
        // hideprogressbar to clear it again.
        showProgressbar()
        if (cd!!.isConnectingToInternet) {
            val jsonObject = JSONObject()
            try {
                // Falls back to Common.regId and Common.unique when the preferences do not hold
                // these keys.
                jsonObject.put("regId", sharedPreferences!!.getInt("regId", Common.regId))
                jsonObject.put("uniqueId", sharedPreferences!!.getString("uniqueId", Common.unique))

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null

            try {
                // The JSON text is encrypted by Crypto and sent as a plain-text body. Any
                // exception from encryption is swallowed here, leaving body null.
                val BASE64EncryptedString = Crypto.Encrypt(jsonObject.toString(), activity)
                body = BASE64EncryptedString.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }
            call = mAPIService!!.change(body!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // The success and not-found codes come from integer resources. Any other code
                    // takes the last branch, which reads a JSON message from the error body.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val responseObject = response.body()
                        try {
                            val DecryptedString = Crypto.Decrypt(responseObject, activity)
                            val `object` = JSONObject(DecryptedString)
                            // Both status outcomes show a server message. Only the true case also
                            // persists accountType.
                            if (`object`.getBoolean("status")) {
                                val e = sharedPreferences!!.edit()
                                // Stored with commit, which writes synchronously before the dialog
                                // is shown.
                                e.putInt("accountType",`object`.getInt("accountType"))
                                e.commit()
                                // The message key follows the same rule as the labels:
                                // language_index 2 uses messageHindi, any other value uses
                                // message.
                                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                    showDialog(`object`.getString("message"))
                                } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                    showDialog(`object`.getString("messageHindi"))
                                } else {
                                    showDialog(`object`.getString("message"))
                                }

                            } else {
                                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                    showDialog(`object`.getString("message"))
                                } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                    showDialog(`object`.getString("messageHindi"))
                                } else {
                                    showDialog(`object`.getString("message"))
                                }
                            }
                        } catch (e: JSONException) {
                            // A missing key or an unparsable decrypted reply both end here with
                            // the generic error dialog.
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }

                        // Reached after either the parsed or the error dialog, so the progress
                        // state is cleared on every success-code outcome.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            // The error body is parsed as plain JSON, not decrypted. A missing
                            // body or a missing message key falls back to common_error.
                            val object1 = JSONObject(response.errorBody()!!.string())
                            val message = object1.getString("message")
                            showDialog(message)
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }
                }

                // Unlike the handler in setDetails, this one does not check isCanceled, so a
                // request cancelled by onStop still shows the error dialog.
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
     * This clears isGoing first, so onResume() reloads again only if the referral screen is opened
     * again or onStop() cancels a request in progress.
     */
    private fun setDetails() {
        isGoing = false
        // Sets wait for the duration of the request. onBackPressed and onStop both read that flag.
        showProgressbar()
        if (cd!!.isConnectingToInternet) {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("regId", sharedPreferences!!.getInt("regId", Common.regId))
                jsonObject.put("uniqueId", sharedPreferences!!.getString("uniqueId", Common.unique))

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null

            try {
                val BASE64EncryptedString = Crypto.Encrypt(jsonObject.toString(), activity)
                body = BASE64EncryptedString.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }
            // The reply is handled like the one in submit, except that a true status fills the
            // screen through updateUI instead of showing a message.
            call = mAPIService!!.profile(body!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val responseObject = response.body()
                        try {
                            val DecryptedString = Crypto.Decrypt(responseObject, activity)
                            val `object` = JSONObject(DecryptedString)
                            if (`object`.getBoolean("status")) {

                                // A missing profile object throws JSONException, which the catch
                                // below turns into the generic error dialog.
                                updateUI(`object`.getJSONObject("profile"))



                            } else {
                                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                    showDialog(`object`.getString("message"))
                                } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                    showDialog(`object`.getString("messageHindi"))
                                } else {
                                    showDialog(`object`.getString("message"))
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
                        showDialog(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            val object1 = JSONObject(response.errorBody()!!.string())
                            val message = object1.getString("message")
                            showDialog(message)
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    // hideprogressbar runs first, so wait is already false when a cancelled
                    // request returns here silently. onStop has already set isGoing for the
                    // reload.
                    if (call.isCanceled) return
                    showDialog(getString(R.string.common_error))
                }
            })

        } else {
            hideprogressbar()
            showDialog(getString(R.string.internet_error))
        }
    }

    /**
     * Fills the user fields, caches mobileNumber and country, then shows either the leader card or
     * the add-referral link. Fields are written in order. For example, if the reply lacks country,
     * name, email and mobile are already shown when the JSONException stops the method, and
     * nothing is written to preferences.
     */
    private fun updateUI(jsonObject: JSONObject) {
        try {
            // Glide shows ic_profile while the photo loads.
            GlideApp.with(activity).load(jsonObject.getString("photoUrl")).placeholder(R.drawable.ic_profile).into(userImag!!)
            userName!!.text = ": " + jsonObject.getString("name")
            userEmail!!.text = ": " + jsonObject.getString("email")
            userMobile!!.text = ": " + jsonObject.getString("mobileNumber")
            userCountry!!.text = ": " + jsonObject.getString("country")
            // These two values are committed before the parent check, so they are saved even if a
            // later parent key is missing.
            val e = sharedPreferences!!.edit()
            e.putString("mobileNumber",jsonObject.getString("mobileNumber"))
            e.putString("country",jsonObject.getString("country"))
            e.commit()

            val parentNumber:String=jsonObject.getString("parentNumber")
            // An empty parentNumber means there is no leader. The leader layout stays visible, but
            // its c2 section and image are hidden, and the referral link is offered instead.
            if(parentNumber.length==0 ) {
                leaderaccountLayout!!.visibility = View.VISIBLE

                addReferral!!.visibility = View.VISIBLE
                c2!!.visibility = View.GONE
                leaderImag!!.visibility = View.GONE

            }else{
                // The parent name and number are cached only when a parent exists; in the empty
                // case the old cached values are left untouched.
                val e = sharedPreferences!!.edit()
                e.putString("parentName",jsonObject.getString("parentName"))
                e.putString("parentNumber",jsonObject.getString("parentNumber"))
                e.commit()
                c2!!.visibility = View.VISIBLE
                leaderImag!!.visibility = View.VISIBLE
                addReferral!!.visibility = View.GONE
                GlideApp.with(activity).load(jsonObject.getString("parentPhotoUrl")).placeholder(R.drawable.ic_profile).into(leaderImag!!)
                leaderName!!.text = ": " + jsonObject.getString("parentName")
                leaderEmail!!.text = ": " + jsonObject.getString("parentEmail")

                // The leader's number is hidden, though its text is still filled in on the next
                // line.
                leaderMobile!!.visibility = View.GONE

                leaderMobile!!.text = ": " + jsonObject.getString("parentNumber")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Cancelling here covers requests from both submit and setDetails, because call holds
     * whichever ran last.
     */
    override fun onStop() {
        super.onStop()
        if (call != null && call!!.isExecuted) {
            // wait is true only while a request is in flight. In that case the cancelled load is
            // marked for a rerun in onResume. This also happens when the cancelled request came
            // from submit, which then shows its own error dialog.
            if (wait == true) isGoing = true
            call!!.cancel()
        }
    }

    /**
     * The AdView exists only if showHideG found a banner id.
     */
    override fun onDestroy() {
        if (::mAdView.isInitialized) mAdView.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The profile reloads only after returning from the referral screen or after onStop()
        // cancelled a request, not on every resume, including the first resume after onCreate.
        if (isGoing) {
            setDetails()
        }
    }
    /**
     * While wait is true the back press is ignored, so the screen cannot be left until
     * hideprogressbar has cleared the flag.
     */
    override fun onBackPressed() {
        if (!wait!!) {
            super.onBackPressed()
        }
    }
    /**
     * Pairs with hideprogressbar: every request path calls this first and that one on each exit,
     * keeping wait in step with the dialog.
     */
    fun showProgressbar() {
        wait = true
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }
    /**
     * Builds a borderless, full-width dialog that can be closed only with its OK button.
     */
    fun showDialog(message :String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        // Outside taps and the back key do not dismiss the dialog, so OK is the only way to close
        // it.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window

        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Skips showing once the activity is finishing, since a late network callback can arrive
        // after the screen is closing.
        if (!isFinishing) {
            dialog.show()
        }
        // The views are looked up from the dialog's content whether or not the dialog was shown
        // above.
        val txt:AppCompatTextView=dialog.findViewById(R.id.txt)
        val title:AppCompatTextView=dialog.findViewById(R.id.title)
        val txtcancle:AppCompatTextView=dialog.findViewById(R.id.txt_cancle)
        val txtokay:AppCompatTextView=dialog.findViewById(R.id.txt_okay)
        txtokay.text = getString(R.string.ok)
        txt.text = message

        // Dismissal is the only effect of OK. Nothing retries or navigates afterwards.
        txtokay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }
    }
    /**
     * Shared busy flag, written only by showProgressbar and hideprogressbar and read by onStop and
     * onBackPressed; it starts as false.
     */
    internal var wait:Boolean? = false
}
