/*
 * Shows the user's coin transaction history in a list fetched from the server with an encrypted
 * request. onCreate binds a CreditAdapter over the shared credit list, wrapping it in
 * GGNativeAdAdapter when Utils.nadId() is non-null, then checks connectivity and calls loadJSON.
 * loadJSON fills credit from the decrypted response and notifies the adapter. The wait flag, set
 * by showProgressbar and cleared by hideprogressbar, blocks the back button while a load is
 * running, and failures or empty results are reported through showDialog, whose OK button closes
 * the screen.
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
import com.tortavia.rozonline.adapters.CreditAdapter
import com.tortavia.rozonline.adapters.GGNativeAdAdapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.CreditList
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.formats.UnifiedNativeAd

import org.json.JSONException
import org.json.JSONObject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreditActivity : BaseActivity() {

    /**
     * The CreditAdapter bound to credit; loadJSON notifies this instance after filling the list,
     * so it must be the one created in onCreate.
     */
    private var mAdapter: RecyclerView.Adapter<*>? = null
    internal lateinit var fbAdapter: GGNativeAdAdapter

    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null

    /**
     * Holds CreditList rows and, after insertAdsInMenuItems, UnifiedNativeAd objects too, which is
     * why the element type is Any; every adapter built here receives this same list instance.
     */
    private val credit = ArrayList<Any>()

    private var adLoader: AdLoader? = null

    /**
     * True while a progress dialog is up; onBackPressed reads it with !!, so it must stay
     * non-null.
     */
    internal var wait: Boolean? = false

    internal lateinit var mAdView: AdView
    internal lateinit var adContainer: LinearLayout

    internal lateinit var cd: ConnectionDetector
    internal var isInternetPresent = false

    internal var pref_name = Common.pref_name
    internal lateinit var sharedPreferences: SharedPreferences

    private var mAPIService: ApiInterface? = null
    internal lateinit var call: Call<String>

    internal lateinit var activity: AppCompatActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit)
        MobileAds.initialize(this@CreditActivity, getString(R.string.admob_app_id))
        activity = this@CreditActivity

        recyclerView = findViewById<View>(R.id.rv_credit) as RecyclerView

        // Both branches use the same layout settings; the only difference is whether the
        // RecyclerView receives the CreditAdapter directly or wrapped in GGNativeAdAdapter.
        if (Utils(activity!!).nadId() != null) {
            mAdapter = CreditAdapter(this@CreditActivity, credit)
            // Wraps mAdapter rather than a fresh CreditAdapter, so the notify calls made on
            // mAdapter in loadJSON refer to the adapter this wrapper holds.
            val gGnativeAdAdapter: GGNativeAdAdapter = GGNativeAdAdapter.Builder.with(Utils(this@CreditActivity).nadId(), mAdapter!!)
                .forceReloadAdOnBind(false)
                .build()
            fbAdapter = gGnativeAdAdapter
            layoutManager = LinearLayoutManager(this@CreditActivity)
            recyclerView!!.setLayoutManager(layoutManager)
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.setNestedScrollingEnabled(false)
            recyclerView!!.setAdapter(fbAdapter)
        } else {
            mAdapter = CreditAdapter(this@CreditActivity, credit)
            layoutManager = LinearLayoutManager(this@CreditActivity)
            recyclerView!!.setLayoutManager(layoutManager)
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.setNestedScrollingEnabled(false)
            recyclerView!!.setAdapter(mAdapter)
        }

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        cd = ConnectionDetector(applicationContext)
        isInternetPresent = cd.isConnectingToInternet()

        // mAPIService is only created when online; loadJSON dereferences it with !!, so it must
        // not be called on the offline path.
        if (isInternetPresent) {
            mAPIService = ApiUtils.getAPIService(this@CreditActivity)
            loadJSON()
        } else showDialog("Please check your Internet connection")

        adContainer = findViewById(R.id.adView)
        // The banner container starts hidden no matter whether a banner is later added to it.
        adContainer.setVisibility(View.GONE)
    }

    private fun loadNativeAds() {
        showProgressbar()

        // With a native ad id, rows are rebuilt once the ad loader settles; without one, the plain
        // adapter is rebound straight away.
        if (Utils(activity!!).nadId() != null) {
            val builder: AdLoader.Builder = AdLoader.Builder(
                this@CreditActivity,
                Utils(activity!!).nadId()
            )
            // The unified-ad callback and onAdFailedToLoad both run once per requested ad;
            // whichever runs when isLoading() turns false triggers the single insertion pass.
            adLoader = builder.forUnifiedNativeAd { unifiedNativeAd ->

                // A native ad loaded successfully, check if the ad loader has finished loading
                // and if so, insert the ads into the list.
                mNativeAds.add(unifiedNativeAd)
                if (!(adLoader as AdLoader).isLoading()) {
                    insertAdsInMenuItems()
                }
            }.withAdListener(
                object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        // A native ad failed to load, check if the ad loader has finished loading
                        // and if so, insert the ads into the list.
                        if (!(adLoader as AdLoader).isLoading()) {

                            insertAdsInMenuItems()
                        }
                    }
                }).build()

            (adLoader as AdLoader).loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)
        }
        else
        {
            if(credit.size>0)
            {
                mAdapter = CreditAdapter(this@CreditActivity, credit)
                recyclerView!!.setAdapter(mAdapter)
            }
            else
            {
                showDialog("No record found..")
            }

            hideprogressbar()
        }

    }

    private fun insertAdsInMenuItems() {

        showProgressbar()

        // Guards the division below: with no ads, offset would divide by zero.
        if (mNativeAds.size <= 0) {
            return
        }

        // Spacing between ads, measured in the list as it grows. Example: 10 rows and 5 ads give
        // offset 10 / 5 + 1 = 3, so ads go in at indices 0, 3, 6, 9 and 12, each placed after the
        // earlier ones have already shifted the rows.
        val offset = credit.size / mNativeAds.size + 1
        var index = 0
        for (ad in mNativeAds) {
            credit.add(index, ad)
            index = index + offset
        }


        if (credit.size > 0) {
            // A new CreditAdapter over the mixed list replaces whatever adapter was bound,
            // including the GGNativeAdAdapter wrapper.
            mAdapter = CreditAdapter(this@CreditActivity, credit)
            recyclerView!!.setAdapter(mAdapter)
            hideprogressbar()
        }
        else
        {
            showDialog("No record found..")
            hideprogressbar()
        }
    }

    private val mNativeAds = ArrayList<UnifiedNativeAd>()

    fun addBannerLoding() {
        // Builds a banner AdView in code and places it in adContainer, using the unit id from
        // Utils.bId().
        mAdView = AdView(activity!!)
        mAdView!!.setAdSize(AdSize.BANNER)
        mAdView!!.setAdUnitId(Utils(activity!!).bId())
        adContainer!!.addView(mAdView)
        val adRequest = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("")
            .build()
        mAdView!!.loadAd(adRequest)
        // After a banner click takes the user out of the app, Utils.setLastTimeB() is called.
        mAdView!!.setAdListener(object : AdListener() {
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                Utils(activity!!).setLastTimeB()
            }
        })
    }

    companion object {
        /**
         * A mutable companion value, so a change here alters the batch size for every later
         * loadNativeAds call.
         */
        var NUMBER_OF_ADS = 5
    }

    private fun loadJSON() {

        showProgressbar()
        val jRequest = JSONObject()
        try {
            // Falls back to the Common defaults when the preferences hold no regId or uniqueId.
            jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
            jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var encBody: RequestBody? = null

        try {
            val body =
                "text/plain; charset=utf-8".toMediaTypeOrNull()

            // The JSON is sent as encrypted text with a plain-text media type; if Encrypt throws,
            // the exception is swallowed and encBody stays null.
            encBody = Crypto.Encrypt(
                jRequest.toString(),
                activity!!
            ).toRequestBody(body)
        } catch (e: Exception) {
        }


        // Cleared before the request so that reloading does not append a second copy of the
        // transactions.
        credit.clear()

        call = mAPIService!!.getCredit(encBody!!)
        call.enqueue(object : Callback<String> {
            override fun onResponse(callback: Call<String>, response: Response<String>) {
                // Success is judged by comparing the HTTP code with the R.integer.SUCCESS
                // resource; any other code shows the generic error message.
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {

                    val responceString = response.body()

                    try {

                        // The response body is itself encrypted and must be decrypted before JSON
                        // parsing; a decrypt or parse failure lands in the catch blocks below.
                        val jObject1 =
                            JSONObject(Crypto.Decrypt(responceString, activity!!))

                        // A false status means the server rejected the request, which is reported
                        // with the generic error instead of an empty list.
                        if (jObject1.getBoolean("status")) {

                            val trans = jObject1.getJSONArray("transactions")
                            // Each transaction becomes one CreditList carrying its coins,
                            // actionType and transactionDate; the id is read but not stored.
                            for (j in 0 until trans.length()) {
                                val jobjTran = trans.getJSONObject(j)
                                jobjTran.getInt("id")
                                val coins = jobjTran.getInt("coins")
                                val actionType = jobjTran.getInt("actionType")
                                val transactionDate = jobjTran.getString("transactionDate")
                                val contact = CreditList()
                                contact.coins = coins
                                contact.actionType = actionType
                                contact.transactionDate = transactionDate
                                credit.add(contact)
                            }

                            if (credit.size > 0) {
                                // Discards cached view holders before the full refresh, then
                                // notifies mAdapter, which reads the same credit list it was built
                                // with.
                                recyclerView!!.getRecycledViewPool().clear()
                                mAdapter!!.notifyDataSetChanged()
                                hideprogressbar()
                            } else {
                                hideprogressbar()
                                // An empty transactions array ends here, and the dialog's OK
                                // button then closes the screen.
                                showDialog("No record found..")
                            }

                        } else {
                            hideprogressbar()
                            showDialog(getString(R.string.something_wrong))
                        }

                    } catch (e: JSONException) {
                        hideprogressbar()
                        showDialog(getString(R.string.something_wrong))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        hideprogressbar()
                        showDialog(getString(R.string.something_wrong))
                    }

                } else {
                    hideprogressbar()
                    showDialog(getString(R.string.something_wrong))
                }
            }

            // Network or conversion failures get the same generic message as a bad status code.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                showDialog(getString(R.string.something_wrong))
            }
        })
    }

    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val lp = WindowManager.LayoutParams()
        val window = dialog.window!!
        lp.copyFrom(window.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        window.setAttributes(lp)
        window.getAttributes().windowAnimations = R.style.DialogAnimation
        window.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )

        // Skips show() once the activity is finishing, since a dialog shown then would have no
        // live window to attach to.
        if (!isFinishing) {
            dialog.show()
        }

        // The views are looked up after show(), so the message and OK label are set on the dialog
        // that is already visible.
        val text = dialog.findViewById(R.id.txt) as AppCompatTextView
        val cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView?
        val ok = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        ok.setText(getString(R.string.ok))

        text.setText(message)
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()
                dialog.dismiss()
                // Closing the dialog also finishes the activity, so every message shown here ends
                // the screen.
                finish()
            }

        })

    }

    override fun onBackPressed() {
        // Back is ignored while wait is true, which keeps the user from leaving in the middle of a
        // load or ad insertion.
        if (!wait!!) super.onBackPressed()
    }

    fun showProgressbar() {
        wait = true
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }
}
