/*
 * Collects a phone, dish or landline recharge request, checks it in the button's click handler,
 * then sends it as encrypted JSON through the Retrofit API and shows the decrypted reply in a
 * custom dialog. onCreate finds the views, loads language-specific strings and spinner adapters
 * through setDetails, and then starts the banner ad through showHideG. Selection state lives in
 * pos_main, pos1 and pos3; Redem uses these to pick an operator-code array and a redeemType. The
 * exit flag and call together decide whether onBackPressed is honoured while a request is in
 * flight.
 */
package com.tortavia.rozonline.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSpinner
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

class RechargeActivity : BaseActivity() {
    /**
     * Assigned in onCreate and dereferenced with !! in Redem, so Redem may only run after
     * onCreate.
     */
    private var mAPIService: ApiInterface? = null
    internal lateinit var spinner: AppCompatSpinner
    internal lateinit var e_number: EditText
    internal lateinit var e_amount: EditText
    internal lateinit var e_stdcode: EditText
    internal lateinit var e_custNo_ll: EditText
    internal lateinit var rechage_button: Button
    internal lateinit var cd: ConnectionDetector
    /**
     * True from showProgressbar until the response or failure callback, or hideprogressbar, resets
     * it; onBackPressed swallows the back press while it is true and call has executed.
     */
    internal var exit: Boolean = false
    internal lateinit var mAct: AppCompatActivity
    /**
     * Holds the most recent enqueued request; it stays null until the first Redem, so back
     * navigation works normally before any request.
     */
    internal var call: Call<String>? = null

    private lateinit var select_device: Array<String>

    internal lateinit var myPr: SharedPreferences

    /**
     * Index into the operator-code array chosen by pos_main and pos3; 0 is the placeholder entry,
     * which the click handler rejects with d1, and every code array starts with "0" so index 0
     * lines up with it.
     */
    internal var pos1: Int = 0

    /**
     * Only consulted when pos_main is 0: 0 picks mobile_prepaid with redeemType "4", any other
     * value picks mobile_postpaid with "5".
     */
    internal var pos3: Int = 0

    internal lateinit var description: TextView

    internal lateinit var sp: AppCompatSpinner
    internal lateinit var prepost_array: Array<String>
    internal lateinit var prepost: AppCompatSpinner

    /**
     * 0 selects the mobile arrays, 1 dthcode with redeemType "6", 2 landline with "7"; only 2 also
     * requires and sends the STD code and customer number.
     */
    internal var pos_main: Int = 0


    /**
     * Operator codes sent as operatorId, indexed by pos1; the leading "0" is never sent because
     * pos1 0 is rejected before Redem.
     */
    private val dthcode = arrayOf("0", "AD", "SD", "TS", "DT", "BT", "VT")

    private val mobile_prepaid = arrayOf("0", "JO", "AT", "BS", "BSS", "IDX", "VF", "TD", "TDS", "MTD", "MTDS", "MTM", "MTMS")

    private val mobile_postpaid = arrayOf("0", "JPOS", "APOS", "BPOS", "IPOS", "VPOS", "DGPOS")

    private val landline = arrayOf("0", "ATL", "BSL", "TIL", "MTDL", "MTML")

    internal var whichAdFirst: Int = 0
    /**
     * Counts banner load failures; showHideG stops retrying once it exceeds 2.
     */
    private var appFailed: Int = 0
    internal var displayad: Int = 0

    /**
     * When true, the amount must also reach ristrictionDTH_PostPaid, and redemDialog uses s1
     * instead of s2.
     */
    internal var isDTH_PostPaid = false

    /**
     * Confirmation and error texts; s1 and s2 contain a "bbb" placeholder that redemDialog
     * replaces with the coin count.
     */
    internal lateinit var s1: String
    internal lateinit var s2: String
    internal lateinit var s3: String

    /**
     * Higher minimum amount applied only when isDTH_PostPaid is true; the comparison is <=, so an
     * amount of exactly 100 passes.
     */
    internal var ristrictionDTH_PostPaid = 100

    /**
     * Minimum amount for every recharge; 10 passes, 9 is rejected with d4 showing "10" in place of
     * "bbb".
     */
    internal var ristriction = 10

    internal lateinit var adContainer: LinearLayout
    internal lateinit var mAdView: AdView
    private var bannerContainer: LinearLayout? = null
    private var ImageOverlayadview: ImageView? = null


    /* phrases*/
    internal lateinit var mobile: Array<String>
    /**
     * Validation messages chosen by setDetails: d1 no provider, d2 empty amount, d3 empty number,
     * d4 below minimum, d5 below the higher minimum, d6 missing STD code or customer number.
     */
    internal lateinit var d1: String
    internal lateinit var d2: String
    internal lateinit var d3: String
    internal lateinit var d4: String
    internal lateinit var d5: String
    internal lateinit var d6: String

    /**
     * Status, EPD and AT are language-specific labels set in setDetails and reloaded on every
     * successful Redem response.
     */
    internal lateinit var Status: String

    internal lateinit var EPD: String

    internal lateinit var AT: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)

        mAct = this
        cd = ConnectionDetector(mAct)
        myPr = getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
        mAPIService = ApiUtils.getAPIService(mAct)
        e_number = findViewById(R.id.e_number)
        e_amount = findViewById(R.id.e_amount)
        e_custNo_ll = findViewById(R.id.e_custNo_ll)
        e_stdcode = findViewById(R.id.e_stdcode)
        spinner = findViewById(R.id.spin_mobile)
        sp = findViewById(R.id.spin_select)
        prepost = findViewById(R.id.prepostselect)
        description = findViewById(R.id.description)
        rechage_button = findViewById(R.id.rechage_button)

        // setDetails writes text and hints into the views found above and installs the spinner
        // adapters, so it must run after every findViewById.
        setDetails()

        prepost.onItemSelectedListener = ProviderTypeListener(this)
        spinner.onItemSelectedListener = ServiceTypeListener(this)

        // Checks run in a fixed order, and the first one that fails shows its message: provider
        // (d1), amount (d2), number (d3), then for pos_main 2 the STD code and customer number
        // (d6), then the minimum (d4), then the higher minimum for isDTH_PostPaid (d5). Redem runs
        // only if a connection is present; otherwise the click does nothing more.
        rechage_button.setOnClickListener {
            ClickSound(mAct).playSound()
            if (pos1 != 0) {
                // trim { it <= ' ' } strips leading and trailing spaces and control characters, so
                // input made only of spaces counts as empty.
                if (e_amount.text.toString().trim { it <= ' ' } != "") {
                    if (e_number.text.toString().trim { it <= ' ' } != "") {
                        if (pos_main == 2) {
                            if (e_stdcode.text.toString().trim { it <= ' ' } != "") {
                                if (e_custNo_ll.text.toString().trim { it <= ' ' } != "") {
                                    // Example: amount "50" with isDTH_PostPaid true passes this
                                    // check (10 <= 50) but fails the next one (100 > 50) and shows
                                    // d5.
                                    if (ristriction <= Integer.parseInt(e_amount.text.toString().trim { it <= ' ' })) {
                                        if (isDTH_PostPaid) {
                                            if (ristrictionDTH_PostPaid <= Integer.parseInt(e_amount.text.toString().trim { it <= ' ' })) {
                                                if (cd.isConnectingToInternet) {
                                                    Redem()
                                                }
                                            } else {
                                                dialog(d5, 0)
                                            }
                                        } else {
                                            if (cd.isConnectingToInternet) {
                                                Redem()
                                            }
                                        }
                                    } else {
                                        // Replaces the "bbb" placeholder with the current minimum,
                                        // for example "10".
                                        dialog(d4.replace("bbb", ristriction.toString(), ignoreCase = false), 0)
                                        return@setOnClickListener
                                    }

                                } else {
                                    dialog(d6, 0)
                                }
                            } else {
                                dialog(d6, 0)
                            }
                        } else {
                            if (ristriction <= Integer.parseInt(e_amount.text.toString().trim { it <= ' ' })) {
                                if (isDTH_PostPaid) {
                                    if (ristrictionDTH_PostPaid <= Integer.parseInt(e_amount.text.toString().trim { it <= ' ' })) {
                                        if (cd.isConnectingToInternet) {
                                            Redem()
                                        }
                                    } else {
                                        dialog(d5, 0)
                                    }
                                } else {
                                    if (cd.isConnectingToInternet) {
                                        Redem()
                                    }
                                }
                            } else {
                                dialog(d4.replace("bbb", ristriction.toString(), ignoreCase = false), 0)
                                return@setOnClickListener
                            }
                        }
                    } else {
                        dialog(d3, 0)
                    }
                } else {
                    dialog(d2, 0)
                }
            } else {
                dialog(d1, 0)
            }
        }

        // Both values are read from the shared preferences with a default of 1.
        displayad = myPr!!.getInt("displayad", 1)
        whichAdFirst = myPr!!.getInt("whichAdFirst", 1)
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)

        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // Tapping the overlay image only plays the click sound; whether it is visible is decided
        // by checkDisplayOverlayBannerG and onAdLeftApplication.
        ImageOverlayadview!!.setOnClickListener {
            ClickSound(mAct).playSound()
        }

        // Starts the first banner load; later loads come only from onAdFailedToLoad.
        showHideG()

    }


    /*  admod */
    internal fun showHideG() {

        // appFailed starts at 0 and rises by one per failure, so loads happen at 0, 1 and 2
        // failures (three attempts) and the third failure leaves the views as they are.
        if (appFailed <= 2) {

            // A null unit id from Utils.bId hides both containers and loads no ad.
            if (Utils(mAct).bId() != null) {
                addBannerLoding()
                // bannerContainer is always hidden here; only adContainer ever shows the banner.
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

        // The overlay is hidden when checkTimeB returns true and shown otherwise; the time it
        // checks is recorded by setLastTimeB in onAdLeftApplication.
        if (Utils(mAct).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    fun addBannerLoding() {

        // mAdView is lateinit and only this method adds children to adContainer, so a non-empty
        // container means an earlier AdView exists and must be destroyed before a retry replaces
        // it.
        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }

        mAdView = AdView(mAct)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = Utils(mAct).bId()
        adContainer.addView(mAdView)
        // Requests from the two listed test devices receive test ads instead of live ones.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            // Each failure raises appFailed and calls showHideG again, which reloads the banner
            // until the failure limit is reached.
            override fun onAdFailedToLoad(errorCode: Int) {
                // Code to be executed when an ad request fails.
                super.onAdFailedToLoad(errorCode)
                appFailed = appFailed + 1
                showHideG()
            }

            override fun onAdClosed() {
                // Code to be executed when when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded()
            }

            // When the user leaves through the ad, the overlay is shown and the time is stored for
            // checkTimeB.
            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(mAct).setLastTimeB()
            }
        }
    }


    /*  admob  */


    private fun setDetails() {

        // language_index 2 selects the H-prefixed resources; 1 and every other value, including
        // the default 1, select the unprefixed ones.
        if (myPr!!.getInt("language_index", 1) == 1) {
            description.text = getString(R.string.recharge_description)
            rechage_button.text = getString(R.string.redem)
            e_amount.hint = getString(R.string.hint_recharg_amt)
            e_stdcode.hint = getString(R.string.hint_std_code)
            e_custNo_ll.hint = getString(R.string.hint_cust_number)

            s1 = getString(R.string.ridem_dialog_dth_pst)
            s2 = getString(R.string.ridem_dialog)
            s3 = getString(R.string.internet_error)
            d1 = getString(R.string.Hint_alert_choose_provider)
            d2 = getString(R.string.Hint_alert_balance)
            d3 = getString(R.string.Hint_alert_cust_ID)
            d4 = getString(R.string.Hint_alert_less)
            d5 = getString(R.string.alertDTHPOST)
            d6 = getString(R.string.fillall)

            Status = getString(R.string.Status)

            EPD = getString(R.string.EPD)

            AT = getString(R.string.AT)

        } else if (myPr!!.getInt("language_index", 1) == 2) {
            description.text = getString(R.string.Hrecharge_description)
            rechage_button.text = getString(R.string.Hredem)
            e_amount.hint = getString(R.string.Hhint_recharg_amt)
            e_stdcode.hint = getString(R.string.Hhint_std_code)
            e_custNo_ll.hint = getString(R.string.Hhint_cust_number)

            s1 = getString(R.string.Hridem_dialog_dth_pst)
            s2 = getString(R.string.Hridem_dialog)
            s3 = getString(R.string.Hinternet_error)
            d1 = getString(R.string.HHint_alert_choose_provider)
            d2 = getString(R.string.HHint_alert_balance)
            d3 = getString(R.string.HHint_alert_cust_ID)
            d4 = getString(R.string.HHint_alert_less)
            d5 = getString(R.string.HalertDTHPOST)
            d6 = getString(R.string.Hfillall)

            Status = getString(R.string.HStatus)

            EPD = getString(R.string.HEPD)

            AT = getString(R.string.HAT)

        } else {
            description.text = getString(R.string.recharge_description)
            rechage_button.text = getString(R.string.redem)
            e_amount.hint = getString(R.string.hint_recharg_amt)
            e_stdcode.hint = getString(R.string.hint_std_code)
            e_custNo_ll.hint = getString(R.string.hint_cust_number)
            s1 = getString(R.string.ridem_dialog_dth_pst)
            s2 = getString(R.string.ridem_dialog)
            s3 = getString(R.string.internet_error)
            d1 = getString(R.string.Hint_alert_choose_provider)
            d2 = getString(R.string.Hint_alert_balance)
            d3 = getString(R.string.Hint_alert_cust_ID)
            d4 = getString(R.string.Hint_alert_less)
            d5 = getString(R.string.alertDTHPOST)
            d6 = getString(R.string.fillall)

            Status = getString(R.string.Status)

            EPD = getString(R.string.EPD)

            AT = getString(R.string.AT)

        }

        // The recharge_type array fills spinner and the prepost array fills prepost; the position
        // picked in each is what drives the selection fields.
        select_device = resources.getStringArray(R.array.recharge_type)
        mobile = resources.getStringArray(R.array.choose_your_provider_prepaid)
        prepost_array = resources.getStringArray(R.array.prepost)


        // Both spinners use MyArrayAdapter, so item positions are plain indexes into these arrays.
        val adapter = MyArrayAdapter(this, prepost_array)
        prepost.adapter = adapter

        val adapter1 = MyArrayAdapter(this, select_device)
        spinner.adapter = adapter1


    }

    /**
     * Converts the amount to coins at 1000 per unit, for example 25 gives 25000, and puts that
     * number in place of "bbb" in s2, or in s1 for isDTH_PostPaid.
     */
    private fun redemDialog() {

        val coins = Integer.parseInt(e_amount.text.toString().trim { it <= ' ' }) * 1000
        var message = s2.replace("bbb", coins.toString(), ignoreCase = false)
        if (isDTH_PostPaid) {
            message = s1.replace("bbb", coins.toString(), ignoreCase = false)
        }

        val builder = AlertDialog.Builder(mAct)
        builder.setCancelable(false)
        builder.setMessage(message)
        // YES sends the request only when a connection is present; otherwise it closes the dialog
        // and shows s3.
        builder.setPositiveButton("YES") { di, _ ->
            if (cd.isConnectingToInternet) {
                Redem()
                di.dismiss()
            } else {
                di.dismiss()
                dialog(s3, 0)
            }
        }
        builder.setNegativeButton("CANCEL", RedemDialogClickListener)
        if (!isFinishing) {
            builder.show()
        }
    }

    /**
     * Builds the request from the current selection fields, encrypts it, and enqueues it
     * asynchronously; the progress dialog shown first is closed in every branch of the callback.
     */
    private fun Redem() {
        showProgressbar()
        lateinit var redeemType: String
        var operatorId: String? = null
        // std and ca stay "0" unless pos_main is 2, so every other type still sends both keys.
        var std = "0"
        var ca = "0"


        // Example: pos_main 0, pos3 1 and pos1 2 send operatorId "APOS" with redeemType 5.
        if (pos_main == 0) {
            if (pos3 == 0) {
                operatorId = mobile_prepaid[pos1]
                redeemType = "4"
            } else {
                operatorId = mobile_postpaid[pos1]
                redeemType = "5"
            }
        } else if (pos_main == 1) {
            operatorId = dthcode[pos1]
            redeemType = "6"
        } else if (pos_main == 2) {
            operatorId = landline[pos1]
            redeemType = "7"
            std = e_stdcode.text.toString().trim { it <= ' ' }
            ca = e_custNo_ll.text.toString().trim { it <= ' ' }
        }


        // Sends price as the entered amount and coins as price times 1000, for example 20 and
        // 20000; regId and uniqueId come from the preferences, falling back to the Common values.
        val jRequest = JSONObject()
        try {
            val price = Integer.parseInt(e_amount.text.toString().trim { it <= ' ' })
            val coins = price * 1000
            jRequest.put("redeemType", Integer.parseInt(redeemType))
            jRequest.put("operatorId", operatorId)
            jRequest.put("service", e_number.text.toString().trim { it <= ' ' })
            jRequest.put("std", std)
            jRequest.put("ca", ca)
            jRequest.put("coins", coins)
            jRequest.put("price", price)
            jRequest.put("regId", myPr!!.getInt("regId", Common.regId))
            jRequest.put("uniqueId", myPr!!.getString("uniqueId", Common.unique))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var body: RequestBody? = null

        try {
            // The JSON text is encrypted with Crypto.Encrypt and sent as a text/plain UTF-8 body.
            body = Crypto.Encrypt(jRequest.toString(), mAct).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        } catch (e: Exception) {

        }

        call = mAPIService!!.jolo(body!!)
        exit = true
        call!!.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                exit = false
                // Success is decided by comparing the HTTP code with the SUCCESS integer resource;
                // the body is an encrypted string that has to be decrypted before parsing.
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val body = response.body()

                    try {
                        val jResponse = JSONObject(Crypto.Decrypt(body, mAct))

                        // status true means the recharge was accepted; a missing key makes the get
                        // call throw, the catch below swallows it, and no dialog is shown,
                        // although the progress dialog is still hidden after the try.
                        if (jResponse.getBoolean("status")) {
                            val estimatedDate = jResponse.getString("estimatedDate")
                            val redeemStatus = jResponse.getInt("redeemStatus")
                            val joloStatus = jResponse.getInt("joloStatus")
                            val account_type = jResponse.getInt("accountType")
                            val Act = Common.getAccountType(account_type)
                            val Sts: String
                            // A joloStatus of 2 takes precedence over redeemStatus when choosing
                            // the status text.
                            if (joloStatus == 2) {
                                Sts = Common.getStatus(joloStatus)
                            } else {
                                Sts = Common.getStatus(redeemStatus)
                            }
                            if (myPr!!.getInt("language_index", 1) == 1) {
                                Status = getString(R.string.Status)
                                EPD = getString(R.string.EPD)

                                AT = getString(R.string.AT)

                            } else if (myPr!!.getInt("language_index", 1) == 2) {
                                Status = getString(R.string.HStatus)
                                EPD = getString(R.string.HEPD)

                                AT = getString(R.string.HAT)

                            } else {
                                Status = getString(R.string.Status)
                                EPD = getString(R.string.EPD)

                                AT = getString(R.string.AT)

                            }
                            // language_index 2 reads messageHindi; every other value reads
                            // message, matching the choice made in setDetails.
                            var message = ""
                            if (myPr!!.getInt("language_index", 1) == 1) {
                                message = jResponse.getString("message")
                            } else if (myPr!!.getInt("language_index", 1) == 2) {
                                message = jResponse.getString("messageHindi")
                            } else {
                                message = jResponse.getString("message")
                            }

                            // showDilogs closes this activity when OK is tapped.
                            showDilogs(message)
                        } else {
                            // goToVisit true routes the message to showDialogV, whose OK opens
                            // TodayTaskActivity; otherwise showDialog only closes the dialog.
                            if (jResponse.getBoolean("goToVisit")) {
                                if (myPr!!.getInt("language_index", 1) == 1) {
                                    showDialogV(jResponse.getString("message"))
                                } else if (myPr!!.getInt("language_index", 1) == 2) {
                                    showDialogV(jResponse.getString("messageHindi"))
                                } else {
                                    showDialogV(jResponse.getString("message"))
                                }
                            } else {
                                if (myPr!!.getInt("language_index", 1) == 1) {
                                    showDialog(jResponse.getString("message"))
                                } else if (myPr!!.getInt("language_index", 1) == 2) {
                                    showDialog(jResponse.getString("messageHindi"))
                                } else {
                                    showDialog(jResponse.getString("message"))
                                }
                            }

                        }


                    } catch (e: Exception) {
                    }

                    hideprogressbar()
                } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                    hideprogressbar()
                    val message = getString(R.string.common_error)
                    dialogError(message, resources.getInteger(R.integer.SERVER_404).toString(), null)
                } else {
                    hideprogressbar()
                    try {
                        // Any other code expects a JSON error body with a message field; an
                        // unreadable or non-JSON body falls back to common_error.
                        val jError = JSONObject(response.errorBody()!!.string())
                        dialogError(jError.getString("message"), response.code().toString(), null)
                    } catch (e: JSONException) {
                        val message = getString(R.string.common_error)
                        dialog(message, 0)
                    } catch (e: Exception) {
                        val message = getString(R.string.common_error)
                        dialog(message, 0)
                    }

                }

            }

            // Network or conversion failures clear the progress state and show the generic error.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                exit = false
                val message = getString(R.string.common_error)
                dialog(message, 0)
            }
        })
    }

    /**
     * Sets exit and disables the button so a second tap cannot enqueue a duplicate request while
     * one is pending.
     */
    fun showProgressbar() {
        exit = true
        rechage_button.isEnabled = false
        showProgressDialog()
    }

    /**
     * Undoes showProgressbar; called on every response path and on failure.
     */
    fun hideprogressbar() {
        exit = false
        rechage_button.isEnabled = true
        hideProgressDialog()
    }

    /**
     * Recursively applies enabled to the view and, for a ViewGroup, to every descendant,
     * depth-first.
     */
    private fun enableDisableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {
            val group = view as ViewGroup
            val childCount = group.childCount
            for (i in 0 until childCount) {
                enableDisableView(group.getChildAt(i), enabled)
            }
        }
    }


    /**
     * Shows message as HTML through Html.fromHtml, so markup in the string resources is rendered;
     * OK only closes the dialog.
     */
    private fun dialog(message: String, finishflag: Int) {

        val customDialog = Dialog(mAct)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.dialogpic)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(customDialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        customDialog.window!!.attributes = params
        customDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        customDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // show is skipped while the activity is finishing, but the views are still looked up and
        // wired afterwards.
        if (!isFinishing) {
            customDialog.show()
        }
        val txt = customDialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = customDialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = customDialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = customDialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        txt.text = Html.fromHtml(message)

        txt_okay.setOnClickListener {
            ClickSound(mAct).playSound()
            customDialog.dismiss()
        }
    }

    /**
     * Same layout as dialog but sets the server message as plain text, so markup in it is shown
     * literally.
     */
    fun showDialog(message: String) {

        val customDialog = Dialog(mAct)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.dialogpic)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(customDialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        customDialog.window!!.attributes = params
        customDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        customDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            customDialog.show()
        }
        val txt = customDialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = customDialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = customDialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = customDialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        txt.text = message

        txt_okay.setOnClickListener {
            ClickSound(mAct).playSound()
            customDialog.dismiss()


        }
    }

    /**
     * OK opens TodayTaskActivity and then closes the dialog; this activity stays on the back
     * stack.
     */
    fun showDialogV(message: String) {

        val customDialog = Dialog(mAct)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.dialogpic)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(customDialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        customDialog.window!!.attributes = params
        customDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        customDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            customDialog.show()
        }
        val txt = customDialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = customDialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = customDialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = customDialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        txt.text = message

        txt_okay.setOnClickListener {
            ClickSound(mAct).playSound()
            val i = Intent(mAct, TodayTaskActivity::class.java)
            startActivity(i)
            customDialog.dismiss()


        }
    }

    /**
     * Used for a successful recharge: OK closes the dialog and finishes the activity.
     */
    private fun showDilogs(message: String) {


        val customDialog = Dialog(mAct)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.dialogpic)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(customDialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        customDialog.window!!.attributes = params
        customDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        customDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            customDialog.show()
        }
        val txt = customDialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = customDialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = customDialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = customDialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(mAct).playSound()
            customDialog.dismiss()
            finish()
        }
    }

    /**
     * Renders message as HTML like dialog; OK only closes the dialog.
     */
    private fun dialogError(message: String?, code: String, title: String?) {

        val customDialog = Dialog(mAct)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.dialogpic)
        customDialog.setCanceledOnTouchOutside(false)
        customDialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(customDialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        customDialog.window!!.attributes = params
        customDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        customDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            customDialog.show()
        }
        val txt = customDialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = customDialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = customDialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = customDialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        txt.text = Html.fromHtml(message)
        txt_okay.setOnClickListener {
            ClickSound(mAct).playSound()
            customDialog.dismiss()
        }
    }


    override fun onDestroy() {
        // mAdView is set only by addBannerLoding, which never runs when bId is null, so the
        // isInitialized check avoids touching an unset lateinit.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    /**
     * Back is ignored only when a request has been executed and exit is still true; with no
     * request yet, or after the callback resets exit, it behaves normally.
     */
    override fun onBackPressed() {
        if (call != null) {
            if (call!!.isExecuted) {
                if (!exit) {
                    super.onBackPressed()
                }
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Backs both spinners; each row shows array[position] in textView1 of my_spinner_style_signup.
     */
    inner class MyArrayAdapter(val con: Activity, private var array: Array<String>) : BaseAdapter() {

        override fun getCount(): Int {

            return array.size
        }

        /**
         * Returns the position rather than the string, so callers that use getItem receive an Int
         * index.
         */
        override fun getItem(position: Int): Any? {


            return position
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * BaseAdapter's dropdown rows also come from getView, so the closed spinner and its
         * dropdown look the same.
         */
        public override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getCustomView(position, convertView, parent)
        }

        /**
         * Inflates a new row on every call and ignores convertView, so rows are never recycled.
         */
        fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Inflated the layout
            val v = LayoutInflater.from(con).inflate(R.layout.my_spinner_style_signup, parent, false)

            // Initialized with View that LayoutInflater
            // object is holding
            val textView = v.findViewById<TextView>(R.id.textView1)

            textView.text = array[position]
            return v
        }


    }


}
