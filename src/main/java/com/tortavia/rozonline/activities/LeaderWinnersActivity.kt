/*
 * Loads a winner list from the server, decrypts and parses it, and shows it in a RecyclerView
 * through LeaderWinnersAdapter. onCreate checks connectivity and calls loadJSON, which shows the
 * progress indicator and subscribes to leaderWinnerList. The network call runs on the IO scheduler
 * and results arrive on the main thread, where either redirect or handleError handles them.
 * Errors, empty lists and failed statuses end in a non-cancelable dialog whose OK button closes
 * the activity. While a request is pending, the wait flag blocks the back button, and onDestroy
 * clears the stored subscription.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.adapters.LeaderWinnersAdapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.WinnerListModel
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.retrofit.CustomObserver
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONException

import retrofit2.Call

class LeaderWinnersActivity : BaseActivity() {

    private var recyclerView: RecyclerView? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var mAPIService: ApiInterface? = null
    internal lateinit var cd: ConnectionDetector
    internal lateinit var sharedPreferences: SharedPreferences
    lateinit var compositeDisposable: CompositeDisposable
    internal lateinit var call: Call<String>
    internal var isInternetPresent: Boolean = false
    /**
     * Set to true by showProgressbar and back to false by hideprogressbar, and onBackPressed reads
     * it to ignore Back while a request is running.
     */
    internal var wait: Boolean? = false
    internal var pref_name = Common.pref_name
    internal lateinit var adContainer: LinearLayout

    internal lateinit var mAdView: AdView
    internal lateinit var activity: AppCompatActivity

    /**
     * sharedPreferences and compositeDisposable must be set before loadJSON runs, since redirect
     * and showDialog read the preferences and loadJSON adds to the composite; mAPIService exists
     * only on the online path, which is the only path that calls loadJSON.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leader_winners)
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        activity = this

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        compositeDisposable = CompositeDisposable()
        cd = ConnectionDetector(applicationContext)
        isInternetPresent = cd.isConnectingToInternet
        if (isInternetPresent) {
            mAPIService = ApiUtils.getAPIService(this)
            loadJSON()
        } else {
            val error = getString(R.string.internet_error)
            showDialog(error)
        }

        // The banner container stays hidden here, and addBannerLoding, which adds an AdView into
        // it, needs this lateinit to be set first.
        adContainer = findViewById(R.id.adView)
        adContainer.visibility = View.GONE

    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the pending request so its callbacks do not touch views of a destroyed
        // activity.
        compositeDisposable.clear()
    }

    //Banner ads show
    fun addBannerLoding() {
        mAdView = AdView(activity)
        mAdView!!.adSize = AdSize.BANNER
        mAdView!!.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)

        val deviceId = "YOUR_TEST_DEVICE_ID"
        val adRequest = AdRequest.Builder().addTestDevice(deviceId).addTestDevice("")
            .build()
        mAdView!!.loadAd(adRequest)
        // On leaving the app from an ad click, the time is recorded through Utils.setLastTimeB.
        mAdView!!.adListener = object : AdListener() {
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()

                Utils(activity).setLastTimeB()

            }
        }


    }

    private fun loadJSON() {

        // The progress indicator is shown before the connectivity check so that the offline
        // branch's handleError has something to hide.
        showProgressbar()

        if (cd.isConnectingToInternet) {
            // onNext passes the raw encrypted body to redirect after the base class handles it,
            // and the three error callbacks all route their message to handleError.
            val d = object : CustomObserver(), Disposable {
                override fun onNext(res: String) {

                    super.onNext(res)
                    redirect(res)
                }

                override fun onCommonError(e: String) {
                    handleError(e)
                }

                override fun onBadGateway(e: String) {
                    handleError(e)
                }

                override fun onBadRequest(e: String) {
                    handleError(e)
                }

            }
            // subscribeOn puts the request on an IO thread and observeOn delivers results on the
            // main thread, so redirect and handleError may touch views directly.
            compositeDisposable.add(
                mAPIService!!.leaderWinnerList().observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribeWith(d)
            )
        } else {
            val error = getString(R.string.internet_error)
            handleError(error)
        }
    }

    /**
     * The response is decrypted, parsed into WinnerListModel, and then bound to the list only when
     * status is true and winnerDates is non-empty; otherwise the server message is shown. Any
     * exception, including a NullPointerException from a null winnerDates or message, falls into
     * the catch blocks and shows the generic error dialog.
     */
    fun redirect(res: String) {

        try {
            val gson = Gson()
            val response = Crypto.Decrypt(res,activity)
            val jsonResponse = gson.fromJson(response, WinnerListModel::class.java)

            if (jsonResponse.status) {

                if (jsonResponse.winnerDates!!.size > 0) {

                    mAdapter = LeaderWinnersAdapter(this, jsonResponse)
                    recyclerView = findViewById<View>(R.id.rv_leaderboard_winner_date) as RecyclerView
                    layoutManager = LinearLayoutManager(this)
                    recyclerView!!.layoutManager = layoutManager
                    recyclerView!!.setHasFixedSize(true)
                    recyclerView!!.isNestedScrollingEnabled = false
                    recyclerView!!.adapter = mAdapter
                } else {

                    hideprogressbar()
                    // language_index defaults to 1; a value of 2 picks messageHindi, and 1 or any
                    // other value, for example 3, picks message.
                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                        showDialog(jsonResponse.message!!)
                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                        showDialog(jsonResponse.messageHindi!!)
                    } else {
                        showDialog(jsonResponse.message!!)
                    }

                }

            } else {

                if (sharedPreferences.getInt("language_index", 1) == 1) {
                    showDialog(jsonResponse.message!!)
                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                    showDialog(jsonResponse.messageHindi!!)
                } else {
                    showDialog(jsonResponse.message!!)
                }
            }

        } catch (e: JSONException) {

            val error = getString(R.string.something_wrong)
            showDialog(error)


        } catch (e: Exception) {
            e.printStackTrace()
            val error = getString(R.string.something_wrong)
            showDialog(error)
        }

        // This runs after every branch, so the progress indicator is hidden and Back is re-enabled
        // whether the list loaded or a dialog was shown.
        hideprogressbar()
    }

    private fun handleError(message: String) {
        hideprogressbar()
        showDialog(message)
    }

    //Show dialog when an error occurred
    fun showDialog(message: String) {
        // Builds a full-width, centered, untitled dialog that cannot be dismissed by Back or an
        // outside tap, so the OK button is its only way out.
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val params = WindowManager.LayoutParams()
        // Copies the window's current attributes before overriding size and gravity, so all other
        // window settings are kept.
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.window!!.attributes = params
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Showing a dialog on a finishing activity can fail with a window error, so it is shown
        // only while the activity is alive; the views below are still looked up either way.
        if (!isFinishing)
            dialog.show()

        val messagetext = dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val txt_can = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val txt_ok = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView
        // The OK label follows the same language_index rule as redirect: 2 gives the Hindi label,
        // anything else the default.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            txt_ok.text = getString(R.string.ok)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            txt_ok.text = getString(R.string.Hok)
        } else {
            txt_ok.text = getString(R.string.ok)
        }
        messagetext.text = message
        // Tapping OK plays the click sound, dismisses the dialog and finishes the activity, so
        // every message shown here closes this screen.
        txt_ok.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    override fun onBackPressed() {

        // While a request is in flight Back does nothing; afterwards it behaves normally.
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

    companion object {

        var NUMBER_OF_ADS = 5
    }
}
