/*
 * Fetches the user's feedback history from the server and shows each entry's subject, message and
 * answer in a pull-to-refresh list, with native ads mixed in when a native ad id is set. onCreate
 * sets up the API service, connection detector and preferences, then initView wires the
 * RecyclerView and starts the first load. getNotification encrypts a JSON request built from
 * stored ids, sends it, then decrypts the reply and refills the shared notificationmArrayList that
 * the adapter reads. showProgressbar and hideprogressbar bracket each request, and every outcome
 * ends with either the list or the no-data panel and a message.
 */
package com.tortavia.rozonline.activities

import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tortavia.rozonline.R
import com.tortavia.rozonline.adapters.GGNativeAdAdapter
import com.tortavia.rozonline.adapters.Notification_adapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Notificationm
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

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
 * Implements OnRefreshListener so a pull gesture runs the same fetch path as the first automatic
 * load.
 */
class NotificationActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var llListview: LinearLayoutCompat
    internal lateinit var adapter: Notification_adapter
    internal lateinit var cd: ConnectionDetector
    internal lateinit var sharedPreferences: SharedPreferences
    internal lateinit var activity: AppCompatActivity
    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place and the
     * adapter is then notified, never replaced.
     */
    internal var notificationmArrayList: ArrayList<Any> = ArrayList()
    /**
     * Holds the most recent history request and is reassigned on every fetch.
     */
    internal lateinit var call: Call<String>
    private lateinit var llNodata: LinearLayoutCompat
    private lateinit var nodata: TextView
    private lateinit var mAPIService: ApiInterface
    internal var pref_name: String = Common.pref_name
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    internal var wait: Boolean? = false
    internal lateinit var adContainer: LinearLayout
    internal lateinit var mAdView: AdView
    /**
     * Assigned only when a native ad id is configured; being lateinit, reading it in the other
     * case throws.
     */
    internal lateinit var fbAdapter: GGNativeAdAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        // Ads are initialised with the app id resource before any AdView is created.
        MobileAds.initialize(this, getString(R.string.admob_app_id))
        activity = this
        mAPIService = ApiUtils.getAPIService(activity)!!
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, MODE_PRIVATE)
        adContainer = findViewById<View>(R.id.adView) as LinearLayout
        adContainer.setVisibility(View.GONE)
        // Must run last, because the first fetch it starts reads activity, cd and
        // sharedPreferences.
        initView()
    }

    /**
     * Builds a banner with the unit id from Utils.bId, adds it to adContainer and loads it; the
     * listener calls Utils.setLastTimeB whenever a tap on the ad takes the user out of the app.
     */
    fun addBannerLoding() {
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)

        mAdView.setAdUnitId(Utils(activity).bId())
        adContainer.addView(mAdView)
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("").build()
        mAdView.loadAd(adRequest)
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                Utils(activity).setLastTimeB()
            }
        })
    }

    private fun initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        llListview = findViewById(R.id.ll_listview)
        recyclerView = findViewById(R.id.recycler_view)
        llNodata = findViewById(R.id.ll_nodata)
        nodata = findViewById(R.id.nodata)
        // The list adapter always exists; with a native ad id it is wrapped and the wrapper is
        // what the RecyclerView shows, otherwise it is attached directly.
        adapter = Notification_adapter(activity, notificationmArrayList)
        // Wrap the list adapter with native ads when a native ad id is configured
        if (Utils(activity).nadId() != null) {
            fbAdapter = GGNativeAdAdapter.Builder
                    .with(Utils(this).nadId(), adapter)
                    .forceReloadAdOnBind(false)
                    .build()

            recyclerView.setHasFixedSize(true)
            recyclerView.setLayoutManager(LinearLayoutManager(activity))
            recyclerView.setAdapter(fbAdapter)
        } else {
            recyclerView.setHasFixedSize(true)
            recyclerView.setLayoutManager(LinearLayoutManager(activity))
            recyclerView.setAdapter(adapter)
        }
        swipeRefreshLayout.setOnRefreshListener(this)
        // Posting defers setRefreshing until the layout has been attached, since
        // SwipeRefreshLayout may not draw its spinner if the call is made during onCreate.
        swipeRefreshLayout.post(Runnable {
            swipeRefreshLayout.setRefreshing(true)
            getNotification()
        })
    }

    /**
     * Runs one request and sets the screen to one of three states: a filled list, the no-data
     * panel with a server message, or the panel with a generic or no-internet error.
     */
    private fun getNotification() {
        showProgressbar()
        if (cd.isConnectingToInternet()) {
            val requestObject = JSONObject()
            try {
                // When a key is missing from preferences, the Common defaults are sent instead.
                requestObject.put("regId", sharedPreferences.getInt("regId", Common.regId))
                requestObject.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Stays null if encryption throws, as the empty catch swallows the error.
            var body: RequestBody? = null
            try {
                // The request payload is sent encrypted as plain text
                body = Crypto.Encrypt(requestObject.toString(), activity)
                        .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }
            // The call returns a raw String because the response body is encrypted text that is
            // decrypted below.
            call = mAPIService.history(body!!)
            call.enqueue(object : Callback<String?> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    // Clearing first makes each response replace the earlier items, so a refresh
                    // never appends duplicates.
                    notificationmArrayList!!.clear()
                    // Status codes are compared against the integer resources SUCCESS and
                    // SERVER_404 rather than literals.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val s = response.body()
                        try {
                            var str = Crypto.Decrypt(s, activity)
                            val requestobject = JSONObject(str)
                            // A false "status" is handled like an empty result: the server's own
                            // message goes into the no-data panel.
                            if (requestobject.getBoolean("status")) {
                                val jsonArray = requestobject.getJSONArray("feedbacks")
                                // Every entry must carry subject, message and answer strings; if
                                // one is missing, getString throws a JSONException whose handler
                                // clears the whole list, so one bad entry hides every row.
                                for (i in 0 until jsonArray.length()) {
                                    val jsonObject = jsonArray.getJSONObject(i)
                                    val notificationm = Notificationm()
                                    notificationm.subject = (jsonObject.getString("subject"))
                                    notificationm.message = (jsonObject.getString("message"))
                                    notificationm.answer = (jsonObject.getString("answer"))
                                    notificationmArrayList!!.add(notificationm)
                                }
                                if (notificationmArrayList.size > 0) {
                                    hideprogressbar()
                                    llListview.setVisibility(View.VISIBLE)
                                    recyclerView.setVisibility(View.VISIBLE)
                                    llNodata.setVisibility(View.GONE)
                                    // The recycled view pool is emptied so rows built for the old
                                    // data are not reused for the new items.
                                    recyclerView.getRecycledViewPool().clear()
                                    adapter!!.notifyDataSetChanged()
                                    // The whole loaded range is announced as inserted, for example
                                    // three feedbacks give positions 0 to 2.
                                    adapter!!.notifyItemRangeInserted(0, notificationmArrayList!!.size)
                                } else {
                                    llListview.setVisibility(View.GONE)
                                    llNodata.setVisibility(View.VISIBLE)
                                    // language_index defaults to 1; 1 shows "message", 2 shows
                                    // "messageHindi" and any other value, for example 3, falls
                                    // back to "message".
                                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                                        nodata.setText(requestobject.getString("message"))
                                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                        nodata.setText(requestobject.getString("messageHindi"))
                                    } else {
                                        nodata.setText(requestobject.getString("message"))
                                    }
                                    hideprogressbar()
                                }
                            } else {
                                // The same language choice picks the server text when the server
                                // reports failure.
                                llListview.setVisibility(View.GONE)
                                llNodata.setVisibility(View.VISIBLE)
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    nodata.setText(requestobject.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    nodata.setText(requestobject.getString("messageHindi"))
                                } else {
                                    nodata.setText(requestobject.getString("message"))
                                }
                                hideprogressbar()
                            }
                        } catch (e: JSONException) {
                            // The list is emptied and the adapter notified so no partly parsed
                            // rows stay visible behind the error text.
                            notificationmArrayList.clear()
                            adapter.notifyDataSetChanged()
                            hideprogressbar()
                            llListview.setVisibility(View.GONE)
                            llNodata.setVisibility(View.VISIBLE)
                            nodata.setText(getString(R.string.common_error))
                        } catch (e: Exception) {
                            // Any other exception, such as a decryption failure, gives the same
                            // generic error state as a parse failure.
                            e.printStackTrace()
                            notificationmArrayList.clear()
                            adapter.notifyDataSetChanged()
                            hideprogressbar()
                            llListview.setVisibility(View.GONE)
                            llNodata.setVisibility(View.VISIBLE)
                            nodata.setText(getString(R.string.common_error))
                        }
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        llListview.setVisibility(View.GONE)
                        llNodata.setVisibility(View.VISIBLE)
                        nodata.setText(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            // For any other code the error body is read as plain JSON, not
                            // decrypted, and its "message" is shown; a null error body throws at
                            // the !! and ends in the generic Exception branch.
                            val jsonObject = JSONObject(response.errorBody()!!.string())
                            llListview.setVisibility(View.GONE)
                            llNodata.setVisibility(View.VISIBLE)
                            nodata.setText(jsonObject.getString("message"))
                        } catch (e: JSONException) {
                            llListview.setVisibility(View.GONE)
                            llNodata.setVisibility(View.VISIBLE)
                            nodata.setText(getString(R.string.common_error))
                        } catch (e: Exception) {
                            llListview.setVisibility(View.GONE)
                            llNodata.setVisibility(View.VISIBLE)
                            nodata.setText(getString(R.string.common_error))
                        }
                    }
                }

                // Transport failures such as timeouts or no route end here and show the generic
                // error.
                override fun onFailure(call: Call<String?>, t: Throwable) {
                    hideprogressbar()
                    llListview.setVisibility(View.GONE)
                    llNodata.setVisibility(View.VISIBLE)
                    nodata.setText(getString(R.string.common_error))
                }
            })
        } else {
            // With no connection, no request is sent and the internet error text is shown at once.
            hideprogressbar()
            llListview.setVisibility(View.GONE)
            llNodata.setVisibility(View.VISIBLE)
            nodata.setText(getString(R.string.internet_error))
        }
    }

    /**
     * A pull-to-refresh simply repeats the full fetch; the spinner is already showing when this
     * runs.
     */
    override fun onRefresh() {
        getNotification()
    }

    /**
     * The RecyclerView is hidden while a request is in flight so old rows are not shown during
     * loading.
     */
    fun showProgressbar() {
        swipeRefreshLayout!!.isRefreshing = true
        recyclerView!!.visibility = View.GONE
    }

    /**
     * The RecyclerView is made visible again even on error paths; whether anything shows depends
     * on llListview, which the callers set to GONE or VISIBLE separately.
     */
    fun hideprogressbar() {
        recyclerView!!.visibility = View.VISIBLE
        swipeRefreshLayout!!.isRefreshing = false
    }
}
