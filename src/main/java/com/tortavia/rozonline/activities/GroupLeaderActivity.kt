/*
 * Shows the signed-in user's profile and, when one is linked, the group leader's details, with a
 * banner ad below them. onCreate loads preferences and binds views through initView, which
 * localizes the labels and ends by calling setDetails to fetch the profile; updateUI renders the
 * reply. setDetails and submit follow one pattern: build a JSON body with regId and uniqueId,
 * encrypt it with Crypto, enqueue a Retrofit call held in call, then decrypt and parse the reply
 * and report through showDialog. The wait flag is set by showProgressbar and cleared by
 * hideprogressbar; it blocks back presses and tells onStop whether a request was still open.
 * isGoing makes onResume fetch the profile again.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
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

/**
 * Activity built on BaseActivity, whose showProgressDialog and hideProgressDialog back the
 * progress helpers at the end of this class.
 */
@Suppress("DEPRECATION")
class GroupLeaderActivity : BaseActivity() {
    /**
     * Read from preferences in onCreate with a default of 1, as is whichAdFirst.
     */
    internal var displayad: Int = 0
    internal var call: Call<String>? = null
    internal lateinit var sharedPreferences: SharedPreferences
    /**
     * Name of the preferences file, taken from Common and opened in private mode in onCreate.
     */
    internal var pref_name = Common.pref_name

    internal lateinit var activity: AppCompatActivity
    internal lateinit var cd: ConnectionDetector
    private var mAPIService: ApiInterface? = null
    internal lateinit var adContainer: LinearLayout
    private lateinit var bannerContainer: LinearLayout
    private lateinit var ImageOverlayadview: ImageView
    internal var whichAdFirst: Int = 0
    /**
     * Counts banner load failures; showHideG only rebuilds the banner while this is at most 2.
     */
    private var appFailed: Int = 0
    private lateinit var changeCountry: MyGameFontSpin
    private lateinit var change_mobile: MyGameFontSpin
    private lateinit var userImag: ImageView
    private lateinit var userName: MyGameFontSpin
    private lateinit var userEmail: MyGameFontSpin
    private lateinit var userMobile: MyGameFontSpin
    private lateinit var leaderaccountLayout: RelativeLayout
    private lateinit var leaderImag: ImageView
    private lateinit var leaderName: MyGameFontSpin
    private lateinit var leaderEmail: MyGameFontSpin
    private lateinit var leaderMobile: MyGameFontSpin
    private lateinit var descriptionLayout: LinearLayout
    private lateinit var descriptionText: TextView
    private lateinit var submitButton: Button
    private lateinit var userCountry: MyGameFontSpin
    internal lateinit var sqlitehelper: SQLitehalper
    /**
     * When true, onResume calls setDetails; setDetails resets it to false first, so each trip
     * causes a single reload unless it is set again.
     */
    private var isGoing: Boolean = false
    internal lateinit var mAdView: AdView
    private lateinit var addReferral: MyGameFontSpin
    private lateinit var groupLeaderdes: TextView
    /**
     * Nullable, but only ever assigned true or false here; it starts false and is true between
     * showProgressbar and hideprogressbar, and onBackPressed dereferences it with !!.
     */
    internal var wait: Boolean? = false
    private lateinit var c2: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_leader)
        activity = this
        sqlitehelper = SQLitehalper(activity)
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        // sharedPreferences, cd and mAPIService must all be set before initView, because initView
        // reads language_index and calls setDetails, which uses all three.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        initView()
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        // The ad views are bound after initView, so the profile request is already enqueued before
        // the banner is set up.
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // A tap on the overlay image only plays the click sound; its visibility is managed by
        // checkDisplayOverlayBannerG and onAdLeftApplication.
        ImageOverlayadview.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
            }
        })
        showHideG()
    }

    /**
     * Decides whether to build a banner. While appFailed is at most 2 and Utils(activity).bId() is
     * non-null, addBannerLoding creates a fresh AdView, adContainer is shown and bannerContainer
     * hidden; a null id hides both containers. onAdFailedToLoad also calls this method. Starting
     * from appFailed 0, loads are tried at 0, 1 and 2, so three failures raise the count to 3 and
     * end the retries. The container visibility then stays as it was last set.
     */
    internal fun showHideG()
    {
        if (appFailed <= 2) {
            if (Utils(activity).bId()!=null) {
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
     * Hides the overlay when Utils(activity).checkTimeB() returns true and shows it otherwise;
     * here only onAdLeftApplication calls setLastTimeB.
     */
    internal fun checkDisplayOverlayBannerG()
    {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview.setVisibility(View.GONE)
        } else {
            ImageOverlayadview.setVisibility(View.VISIBLE)
        }
    }

    /**
     * Replaces any previous banner. A child in adContainer is taken to mean mAdView already holds
     * an AdView, which is destroyed before the views are removed. The new AdView uses the BANNER
     * size and the id from bId(), and the request registers two test devices.
     */
    fun addBannerLoding()
    {
        if (adContainer.getChildCount() > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.setAdUnitId(Utils(activity).bId())
        adContainer.addView(mAdView)

        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
            .build()

        mAdView.loadAd(adRequest)
        // A failure increments appFailed and goes back through showHideG, which rebuilds the
        // banner until the limit there is passed.
        mAdView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                appFailed++
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // When the user leaves the app through the ad, the overlay is shown and setLastTimeB
            // is called, so checkDisplayOverlayBannerG's next check depends on this call.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview.setVisibility(View.VISIBLE)
                Utils(activity).setLastTimeB()
            }

        })
    }

    /**
     * Binds the views, applies localized labels, wires the click handlers, then calls setDetails.
     * It relies on sharedPreferences, cd and mAPIService having been set by onCreate.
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
        groupLeaderdes = findViewById(R.id.groupLeaderdes)
        c2 = findViewById(R.id.c2)
        // A language_index of 2 selects the H-prefixed string resources; 1, the default when
        // unset, and any other value use the plain resources. For example, a stored 3 falls to the
        // else branch and shows the same labels as 1.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            change_mobile.setText(getString(R.string.changeno))
            changeCountry.setText(getString(R.string.change_country))
            addReferral.setText(getString(R.string.add_referal))
            groupLeaderdes.setText(getString(R.string.group_leader_dec))
            (findViewById<View>(R.id.user_nametitle) as MyGameFontSpin).setText(getString(R.string.name))
            (findViewById<View>(R.id.email) as MyGameFontSpin).setText(getString(R.string.email))
            (findViewById<View>(R.id.mobile) as MyGameFontSpin).setText(getString(R.string.mobile_no))
            (findViewById<View>(R.id.country) as MyGameFontSpin).setText(getString(R.string.country))
            (findViewById<View>(R.id.leader_nametitle) as MyGameFontSpin).setText(getString(R.string.name))
            (findViewById<View>(R.id.leaderemail) as MyGameFontSpin).setText(getString(R.string.email))
            (findViewById<View>(R.id.add_referral) as MyGameFontSpin).setText(getString(R.string.add_referal))
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            change_mobile.setText(getString(R.string.Hchangeno))
            changeCountry.setText(getString(R.string.Hchange_country))
            addReferral.setText(getString(R.string.Hadd_referal))
            groupLeaderdes.setText(getString(R.string.Hgroup_leader_dec))
            (findViewById<View>(R.id.user_nametitle) as MyGameFontSpin).setText(getString(R.string.Hname))
            (findViewById<View>(R.id.email) as MyGameFontSpin).setText(getString(R.string.Hemail))
            (findViewById<View>(R.id.mobile) as MyGameFontSpin).setText(getString(R.string.Hmobile_no))
            (findViewById<View>(R.id.country) as MyGameFontSpin).setText(getString(R.string.Hcountry))
            (findViewById<View>(R.id.leader_nametitle) as MyGameFontSpin).setText(getString(R.string.Hname))
            (findViewById<View>(R.id.leaderemail) as MyGameFontSpin).setText(getString(R.string.Hemail))
            (findViewById<View>(R.id.add_referral) as MyGameFontSpin).setText(getString(R.string.Hadd_referal))

        } else {
            change_mobile.setText(getString(R.string.changeno))
            changeCountry.setText(getString(R.string.change_country))
            addReferral.setText(getString(R.string.add_referal))
            groupLeaderdes.setText(getString(R.string.group_leader_dec))
            (findViewById<View>(R.id.user_nametitle) as MyGameFontSpin).setText(getString(R.string.name))
            (findViewById<View>(R.id.email) as MyGameFontSpin).setText(getString(R.string.email))
            (findViewById<View>(R.id.mobile) as MyGameFontSpin).setText(getString(R.string.mobile_no))
            (findViewById<View>(R.id.country) as MyGameFontSpin).setText(getString(R.string.country))
            (findViewById<View>(R.id.leader_nametitle) as MyGameFontSpin).setText(getString(R.string.name))
            (findViewById<View>(R.id.leaderemail) as MyGameFontSpin).setText(getString(R.string.email))
            (findViewById<View>(R.id.add_referral) as MyGameFontSpin).setText(getString(R.string.add_referal))
        }

        // Only the two change links are underlined; the tap handlers are attached to userMobile
        // and userCountry, not to these labels.
        changeCountry.setPaintFlags(changeCountry.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        change_mobile.setPaintFlags(change_mobile.getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
                submit()
            }
        })
        // This handler does not set isGoing, so after ChangeNumberActivity returns, the profile is
        // reloaded only if onStop found a request still open.
        userMobile.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()
                val intent = Intent(activity, ChangeNumberActivity::class.java)
                intent.putExtra("kk", 1)
                startActivity(intent)
            }
        })
        // As with the mobile number, isGoing is not set here, so returning from
        // ChangeCountryActivity does not refresh the shown country by itself.
        userCountry.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()
                val intent = Intent(activity, ChangeCountryActivity::class.java)
                startActivity(intent)
            }
        })

        addReferral.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()
                // This route and a request interrupted in onStop mark a return trip. The profile
                // is reloaded in onResume once the referral screen closes.
                isGoing = true
                val intent = Intent(activity, Add_referral_activity::class.java)
                startActivity(intent)
            }
        })

        // Each onCreate fetches the profile once here; later reloads go through onResume.
        setDetails()
    }

    /**
     * Sends the account-change request. The body holds regId and uniqueId from preferences, with
     * Common.regId and Common.unique as fallbacks, and is encrypted by Crypto into a text/plain
     * UTF-8 body. The progress dialog goes up first, and every branch below, including the offline
     * one, hides it again.
     */
    private fun submit() {
        showProgressbar()
        if (cd.isConnectingToInternet) {

            //JSONObject
            val jsonObject = JSONObject()
            try {
                jsonObject.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jsonObject.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            //encrypt
            var jaysonValue: RequestBody? = null
            try {
                jaysonValue = Crypto.Encrypt(jsonObject.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            // change returns a Call<String> that replaces any earlier value of call; enqueue runs
            // it in the background and Retrofit delivers the callbacks on the main thread on
            // Android.
            call = mAPIService!!.change(jaysonValue!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String?>) {
                    // There are three outcomes. The SUCCESS code means an encrypted body that must
                    // be decrypted before parsing. The SERVER_404 code shows the generic error.
                    // Any other code is read as plain JSON from errorBody and its message field is
                    // shown.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {    //  Server Response

                        val responseResult = response.body()
                        // A body that fails to decrypt, or lacks status, accountType or the
                        // message key, lands in one of the catches below and shows common_error
                        // instead.
                        try {
                            val decryptedResult =
                                Crypto.Decrypt(responseResult, activity)
                            val jsonObject = JSONObject(decryptedResult)
                            // Both outcomes show the server's message; only a true status also
                            // stores accountType. The key is messageHindi when language_index is 2
                            // and message otherwise.
                            if (jsonObject.getBoolean("status")) {
                                val editor = sharedPreferences.edit()
                                editor.putInt("accountType", jsonObject.getInt("accountType"))
                                // commit writes synchronously, so accountType is stored before the
                                // dialog appears.
                                editor.commit()
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    val message = jsonObject.getString("message")
                                    showDialog(message)
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    val message = jsonObject.getString("messageHindi")
                                    showDialog(message)
                                } else {
                                    val message = jsonObject.getString("message")
                                    showDialog(message)
                                }
                            } else {
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    val message = jsonObject.getString("message")
                                    showDialog(message)
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    val message = jsonObject.getString("messageHindi")
                                    showDialog(message)
                                } else {
                                    val message = jsonObject.getString("message")
                                    showDialog(message)
                                }
                            }
                        } catch (e: JSONException) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }
                        // Runs after the try and its catches, so wait is cleared whether or not
                        // parsing succeeded.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        val message = getString(R.string.common_error)
                        showDialog(message)
                    } else {
                        hideprogressbar()
                        try {
                            // A body that is not JSON, or a JSON body without message, is caught
                            // and replaced by common_error.
                            val jObjError =
                                JSONObject(response.errorBody()!!.string())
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

                // Network errors and cancellation by onStop both arrive here, and both show
                // common_error after wait is cleared.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    val message = getString(R.string.common_error)
                    showDialog(message)
                }
            })
        } else {
            // When ConnectionDetector reports no connection, no request is made and internet_error
            // is shown.
            hideprogressbar()
            val message = getString(R.string.internet_error)
            showDialog(message)
        }
    }

    /**
     * Fetches the profile with the same encrypted regId and uniqueId body as submit, sent through
     * profile, and passes the nested profile object to updateUI when status is true. isGoing is
     * cleared before anything else, so a reload started from onResume runs once unless onStop sets
     * the flag again.
     */
    private fun setDetails() {
        isGoing = false
        showProgressbar()
        if (cd.isConnectingToInternet) {

            //JSONObject
            val jsonObject = JSONObject()
            try {
                jsonObject.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jsonObject.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            //encrypt
            var jaysonValue: RequestBody? = null
            try {
                jaysonValue = Crypto.Encrypt(jsonObject.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            call = mAPIService!!.profile(jaysonValue!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String?>) {
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {    //  Server Response
                        val responseResult = response.body()
                        try {
                            val decryptedResult =
                                Crypto.Decrypt(responseResult, activity)
                            val jsonObject = JSONObject(decryptedResult)
                            // A missing profile object throws JSONException and shows
                            // common_error. updateUI catches its own JSON errors, so a partly
                            // valid profile fills in what it can without showing a dialog.
                            if (jsonObject.getBoolean("status")) {
                                val jsonObject1 = jsonObject.getJSONObject("profile")
                                updateUI(jsonObject1)
                            } else {
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    val message = jsonObject.getString("message")
                                    showDialog(message)
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    val message = jsonObject.getString("messageHindi")
                                    showDialog(message)
                                } else {
                                    val message = jsonObject.getString("message")
                                    showDialog(message)
                                }
                            }
                        } catch (e: JSONException) {
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            val message = getString(R.string.common_error)
                            showDialog(message)
                        }
                        // Placed after the catches, like in submit, so the progress dialog closes
                        // on every outcome of a SUCCESS response.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        val message = getString(R.string.common_error)
                        showDialog(message)
                    } else {
                        hideprogressbar()
                        try {
                            val jObjError =
                                JSONObject(response.errorBody()!!.string())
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

                // onStop cancels open calls, and Retrofit reports that here. The isCanceled check
                // keeps the error dialog from appearing for that case, and onResume then reloads
                // because onStop set isGoing.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    if (!call.isCanceled) {
                        val message = getString(R.string.common_error)
                        showDialog(message)
                    }
                }
            })
        } else {
            hideprogressbar()
            val message = getString(R.string.internet_error)
            showDialog(message)
        }
    }

    /**
     * Fills the user section, saves mobileNumber and country to preferences, then picks one of two
     * layouts based on parentNumber. Any missing key throws JSONException, which is only printed.
     * Fields set before that point keep their new values and the rest keep their old ones.
     */
    private fun updateUI(jsonObject1: JSONObject) {
        try {
            GlideApp.with(activity)
                .load(jsonObject1.getString("photoUrl"))
                .placeholder(R.drawable.ic_profile)
                .into(userImag)
            userName.setText(": " + jsonObject1.getString("name"))
            userEmail.setText(": " + jsonObject1.getString("email"))
            userMobile.setText(": " + jsonObject1.getString("mobileNumber"))
            userCountry.setText(": " + jsonObject1.getString("country"))
            val edi = sharedPreferences.edit()
            edi.putString("mobileNumber", jsonObject1.getString("mobileNumber"))
            edi.putString("country", jsonObject1.getString("country"))
            edi.commit()
            val mnu = jsonObject1.getString("parentNumber")
            // An empty parentNumber means no leader is linked. The add-referral link and its
            // description are shown, and c2 and the leader image are hidden. Any non-empty value,
            // even one character, takes the leader branch instead.
            if (mnu.length == 0) {
                leaderaccountLayout.setVisibility(View.VISIBLE)
                addReferral.setVisibility(View.VISIBLE)
                groupLeaderdes.setVisibility(View.VISIBLE)
                c2.setVisibility(View.GONE)
                leaderImag.setVisibility(View.GONE)

            } else {
                // Only this branch writes parentName and parentNumber, so an empty parentNumber
                // leaves any values stored earlier in place.
                val editor = sharedPreferences.edit()
                editor.putString("parentName", jsonObject1.getString("parentName"))
                editor.putString("parentNumber", jsonObject1.getString("parentNumber"))
                editor.commit()
                c2.setVisibility(View.VISIBLE)
                leaderImag.setVisibility(View.VISIBLE)
                addReferral.setVisibility(View.GONE)
                groupLeaderdes.setVisibility(View.GONE)
                // The leader photo loads like the user's, with ic_profile as the placeholder while
                // it loads.
                GlideApp.with(activity)
                    .load(jsonObject1.getString("parentPhotoUrl"))
                    .placeholder(R.drawable.ic_profile)
                    .into(leaderImag)
                leaderName.setText(": " + jsonObject1.getString("parentName"))
                leaderEmail.setText(": " + jsonObject1.getString("parentEmail"))
                leaderMobile.setVisibility(View.GONE)
                leaderMobile.setText(": " + jsonObject1.getString("parentNumber"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Only the latest request is held in call. A cancelled Retrofit call is delivered to
     * onFailure, which clears wait; an unfinished request marks isGoing so onResume reloads.
     */
    override fun onStop() {
        super.onStop()
        if (call != null) {
            if (call!!.isExecuted) {
                // wait is true only while a request has not yet reached hideprogressbar, so a call
                // that already finished leaves isGoing unchanged.
                if (wait == true) {
                    isGoing = true
                }
                call!!.cancel()
            }
        }
    }

    /**
     * This also runs right after onCreate. isGoing is false then because setDetails cleared it, so
     * the first resume does not fetch the profile a second time.
     */
    override fun onResume() {
        super.onResume()
        if (isGoing) {
            setDetails()
        }

    }

    override fun onDestroy() {
        // mAdView is assigned only when showHideG reached addBannerLoding, so the isInitialized
        // check keeps an unset lateinit from throwing here.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Back presses are ignored while wait is true, so the screen stays open until a callback or
     * the offline branch calls hideprogressbar.
     */
    override fun onBackPressed() {
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    /**
     * Every request path calls this before checking the connection, so wait is true from the start
     * of submit or setDetails.
     */
    fun showProgressbar() {
        wait = true
        showProgressDialog()
    }

    /**
     * This is the only place wait becomes false; onStop and onBackPressed read it.
     */
    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }

    /**
     * Builds a full-width dialog from dialogpic with a transparent background and no title. It
     * cannot be dismissed by tapping outside or by pressing back, so the OK button is the only way
     * to close it. It is shown only if the activity is not finishing.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val layoutParams = WindowManager.LayoutParams()
        // The window's existing attributes are copied first, so only the width, height and gravity
        // change when they are assigned back.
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
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        // The message goes into txt; title and txt_cancle are looked up but left as the layout
        // defines them.
        txt.text = message

        txt_okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
                dialog.dismiss()
            }
        })
    }
}
