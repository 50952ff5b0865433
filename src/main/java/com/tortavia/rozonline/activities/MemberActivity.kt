/*
 * Shows a paged list of members for the stored regId and the "level" intent extra, fetched from an
 * encrypted API. onCreate sets up services and views, then setData turns the spinner on and calls
 * getMember for the first page. A swipe-to-refresh resets index to 1 and calls getMember again.
 * getMember replaces memberArrayList and installs a new MemberAdapter, wrapped in
 * GGNativeAdAdapter when nadId() is non-null. The adapter's load-more listener raises index and
 * calls loadMore, which appends the next page behind a placeholder row and hands any failure to
 * dropLoadRow to roll the page back.
 */
package com.tortavia.rozonline.activities

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.tortavia.rozonline.R
import com.tortavia.rozonline.adapters.GGNativeAdAdapter
import com.tortavia.rozonline.adapters.MemberAdapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Member
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.formats.UnifiedNativeAd
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnRefreshListener so the swipe layout calls onRefresh; setData registers this
 * activity as that listener.
 */
class MemberActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds this activity once onCreate has run; the API service, connection checks, Utils and
     * adapters are all built from it.
     */
    internal lateinit var activity: AppCompatActivity

    private var recyclerView: RecyclerView? = null
    internal lateinit var adapter: MemberAdapter
    /**
     * Typed Any because it holds Member rows, including the "load" placeholder, and
     * UnifiedNativeAd objects from the ad methods. Every MemberAdapter gets this same instance, so
     * changes made in place show up once the adapter is notified.
     */
    internal var memberArrayList: ArrayList<Any> = ArrayList()
    private var mAPIService: ApiInterface? = null
    private var llNodata: LinearLayoutCompat? = null
    private var llListview: LinearLayoutCompat? = null
    private var nodata: TextView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    internal lateinit var cd: ConnectionDetector
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name: String = Common.pref_name
    /**
     * Latest members request. getMember and loadMore both overwrite it, and loadMore's callbacks
     * compare their own call against it to drop answers from a call that has been replaced since.
     */
    internal lateinit var call: Call<String>
    /**
     * Page number last requested. It starts at 1, is reset to 1 by onRefresh, is raised before
     * each loadMore and is stepped back by dropLoadRow. So if page 3 fails it becomes 2, and the
     * next load-more asks for 3 again.
     */
    internal var index = 1
    internal lateinit var layoutManager: LinearLayoutManager
    internal lateinit var mAdView: com.google.android.gms.ads.AdView
    internal lateinit var adContainer: LinearLayout

    /**
     * Position at which insertAdsInMenuItems puts its next ad. getMember sets it back to 0 on
     * every response.
     */
    internal var indexad = 0
    private var adLoader: AdLoader? = null
    /**
     * Collects ads delivered by the AdLoader until they are spread into the list. Every response
     * handler clears it first.
     */
    private val mNativeAds = ArrayList<UnifiedNativeAd>()
    internal lateinit var fbAdapter: GGNativeAdAdapter

    companion object {
        /**
         * Number of ads loadNativeAds asks for in one loadAds call. It lives in the companion, so
         * all instances share it.
         */
        var NUMBER_OF_ADS = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member)
        activity = this@MemberActivity
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        // This private preferences file supplies regId for requests and language_index for
        // choosing the error message text.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        adContainer = findViewById(R.id.adView)
        // The banner container starts hidden. Only addBannerLoding puts a view into it, and
        // nothing in this class makes it visible again.
        adContainer.setVisibility(View.GONE)

        // Must run after activity, cd and sharedPreferences are set, because it leads straight to
        // getMember, which uses all three.
        initView()

    }

    /**
     * Builds a banner ad with the unit id from Utils.bId(), adds it to adContainer and starts
     * loading it. It shows nothing while adContainer stays GONE.
     */
    fun addBannerLoding() {
        mAdView = com.google.android.gms.ads.AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.setAdUnitId(Utils(activity).bId())


        adContainer.addView(mAdView)

        val tdevices = ""
        // Both values are registered as test devices on the request before the banner loads.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice(tdevices).build()
        mAdView.loadAd(adRequest)

    }

    private fun initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        llListview = findViewById(R.id.ll_listview)
        recyclerView = findViewById(R.id.recycler_view)
        llNodata = findViewById(R.id.ll_nodata)
        nodata = findViewById(R.id.nodata)
        // Every view above has to be found first, since setData and getMember dereference them
        // with !!.
        setData()
    }

    private fun setData() {
        layoutManager = LinearLayoutManager(activity)
        // Gives the lateinit adapter a value before any callback can touch it. This instance is
        // never attached to the RecyclerView, because getMember attaches its own.
        adapter = MemberAdapter(
            activity,
            memberArrayList,
            intent.getIntExtra("level", 1)
        )
        swipeRefreshLayout!!.setOnRefreshListener(this)
        // Posted to the view's queue so the spinner is switched on and the first page requested
        // once the layout is in place, not during onCreate itself.
        swipeRefreshLayout!!.post(Runnable {
            swipeRefreshLayout!!.setRefreshing(true)
            getMember()
        })


    }

    /**
     * Spreads the collected ads evenly through memberArrayList, then builds a fresh adapter and
     * attaches it. If no ads were collected it does nothing after showing the spinner.
     */
    private fun insertAdsInMenuItems() {
        showProgressbar()
        if (mNativeAds.size > 0) {
            // Gap between ads. With 20 members and 2 ads, offset = 20/2 + 1 = 11, so the ads go to
            // positions 0 and 11, and indexad ends at 22.
            val offset = memberArrayList.size / mNativeAds.size + 1
            for (ad in mNativeAds) {
                memberArrayList.add(indexad,
                    ad
                )
                // indexad keeps its value across calls until getMember resets it, so a second call
                // continues from where the first one stopped.
                indexad = indexad+offset
            }
            if(memberArrayList.size>0){
                llListview!!.setVisibility(View.VISIBLE)
                recyclerView!!.setVisibility(View.VISIBLE)
                llNodata!!.setVisibility(View.GONE)
                adapter = MemberAdapter(
                    activity,
                    memberArrayList,
                    intent.getIntExtra("level", 1)
                )

                // Posted to the RecyclerView so that index changes, and loadMore's
                // notifyItemInserted runs, after the adapter's current bind or layout pass rather
                // than inside it.
                adapter.setLoadMoreListener(object : MemberAdapter.OnLoadMoreListener {
                    override fun onLoadMore() {
                        recyclerView!!.post(Runnable {
                            ++index
                            loadMore(index)
                        })
                    }
                })

                recyclerView!!.setHasFixedSize(true)
                recyclerView!!.setLayoutManager(layoutManager)
                recyclerView!!.setAdapter(adapter)

                // Emptied so view holders bound by the previous adapter are not reused under the
                // new one.
                recyclerView!!.getRecycledViewPool().clear()
                adapter.notifyDataChanged()
                hideprogressbar()
            }else{
                hideprogressbar()
            }

        }
    }

    /**
     * When nadId() is non-null, asks for NUMBER_OF_ADS native ads and inserts them once loading
     * settles. Otherwise it shows the current rows without ads.
     */
    private fun loadNativeAds() {
        showProgressbar()
        if(Utils(activity).nadId()!=null){
            val builder =
                AdLoader.Builder(this,Utils(activity).nadId())
            adLoader = builder.forUnifiedNativeAd { ad ->
                mNativeAds.add(ad)
                // Insertion runs only once the loader reports nothing pending, so ads from one
                // request are placed in a single pass.
                if (!adLoader!!.isLoading()) {
                    insertAdsInMenuItems()
                }
            }.withAdListener(
                object : AdListener() {
                    // A failed load also ends loading. Insertion runs with whatever arrived, and
                    // with no ads at all it leaves the list unchanged.
                    override fun onAdFailedToLoad(errorCode: Int) {
                        if (!adLoader!!.isLoading()) {
                            insertAdsInMenuItems()
                        }
                    }
                }).build()

            adLoader!!.loadAds(AdRequest.Builder().build(), NUMBER_OF_ADS)
        }else{
            if(memberArrayList.size>0){
                llListview!!.setVisibility(View.VISIBLE)
                recyclerView!!.setVisibility(View.VISIBLE)
                llNodata!!.setVisibility(View.GONE)
                adapter = MemberAdapter(
                    activity,
                    memberArrayList,
                    intent.getIntExtra("level", 1)
                )

                adapter.setLoadMoreListener(object : MemberAdapter.OnLoadMoreListener {
                    override fun onLoadMore() {
                        recyclerView!!.post(Runnable {
                            ++index
                            loadMore(index)
                        })
                    }
                })

                recyclerView!!.setHasFixedSize(true)
                recyclerView!!.setLayoutManager(layoutManager)
                recyclerView!!.setAdapter(adapter)

                recyclerView!!.getRecycledViewPool().clear()
                adapter.notifyDataChanged()
                hideprogressbar()
            }
            // The spinner is hidden whether or not there were rows to show.
            hideprogressbar()
        }

    }


    /**
     * Requests page index and replaces the whole list with the result. Every outcome, including an
     * empty page, an error code, a network failure or no connection, ends with the spinner hidden
     * and either the list or a no-data message shown.
     */
    private fun getMember() {
        showProgressbar()
        if (cd.isConnectingToInternet()) {

            // regId falls back to Common.regId when it is not stored, and level falls back to 1
            // when the intent lacks it.
            var jRequest = JSONObject()
            try {
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("level", intent.getIntExtra("level", 1))
                jRequest.put("pageIndex", index)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var request: RequestBody? = null
            try {
                // The JSON text is encrypted with Crypto.Encrypt and sent as a text/plain UTF-8
                // body.
                request = Crypto.Encrypt(jRequest.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (ex: Exception) {
            }

            call = mAPIService!!.members(request!!)

            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // Runs before the status is checked, so any response, even an error, wipes the
                    // previous rows and queued ads and moves ad placement back to the top.
                    mNativeAds.clear()
                    memberArrayList.clear()
                    indexad = 0
                    // SUCCESS and SERVER_404 are integer resources compared against the HTTP
                    // status code.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {

                        val resp = response.body()
                        try {

                            // The body is decrypted before parsing. A status of false goes to the
                            // message branch below instead of being read as members.
                            val jObject = JSONObject(Crypto.Decrypt(resp, activity))
                            if (jObject.getBoolean("status")) {

                                val jArray = jObject.getJSONArray("members")

                                for (j in 0 until jArray.length()) {
                                    val jmember = jArray.getJSONObject(j)

                                    // Each entry must have coins, name, phoneNumber and lastOpen.
                                    // A missing key throws JSONException, which the handler below
                                    // turns into the generic error text.
                                    val member = Member("member")
                                    member.setCoins(jmember.getInt("coins"))
                                    member.setName(jmember.getString("name"))
                                    member.setPhoneNumber(jmember.getString("phoneNumber"))
                                    member.lastOpen = jmember.getString("lastOpen")
                                    memberArrayList.add(member)

                                }
                                // With status true but an empty members array, the no-data view
                                // shows the server's message.
                                if(memberArrayList.size>0){
                                    llListview!!.setVisibility(View.VISIBLE)
                                    recyclerView!!.setVisibility(View.VISIBLE)
                                    llNodata!!.setVisibility(View.GONE)
                                    adapter = MemberAdapter(
                                        activity,
                                        memberArrayList,
                                        intent.getIntExtra("level", 1)
                                    )

                                    // With a native ad id, the RecyclerView shows
                                    // GGNativeAdAdapter wrapped around the member adapter. The
                                    // load-more listener and data notifications still go through
                                    // the inner adapter.
                                    if(Utils(activity).nadId()!=null){
                                        fbAdapter = GGNativeAdAdapter.Builder.with(
                                            Utils(activity).nadId(),adapter
                                        )
                                            .forceReloadAdOnBind(false)
                                            .build()
                                        adapter.setLoadMoreListener(object : MemberAdapter.OnLoadMoreListener {
                                            override fun onLoadMore() {
                                                recyclerView!!.post(Runnable {
                                                    ++index
                                                    loadMore(index)
                                                })
                                            }
                                        })

                                        recyclerView!!.setHasFixedSize(true)
                                        recyclerView!!.setLayoutManager(layoutManager)
                                        recyclerView!!.setAdapter(fbAdapter)

                                        recyclerView!!.getRecycledViewPool().clear()
                                        adapter.notifyDataChanged()
                                    }else{
                                        adapter.setLoadMoreListener(object : MemberAdapter.OnLoadMoreListener {
                                            override fun onLoadMore() {
                                                recyclerView!!.post(Runnable {
                                                    ++index
                                                    loadMore(index)
                                                })
                                            }
                                        })

                                        recyclerView!!.setHasFixedSize(true)
                                        recyclerView!!.setLayoutManager(layoutManager)
                                        recyclerView!!.setAdapter(adapter)

                                        recyclerView!!.getRecycledViewPool().clear()
                                        adapter.notifyDataChanged()
                                    }
                                    hideprogressbar()
                                }
                                else{
                                    llListview!!.setVisibility(View.GONE)
                                    llNodata!!.setVisibility(View.VISIBLE)
                                    // A language_index of 2 selects messageHindi. Any other value,
                                    // including the default 1, uses message.
                                    if (sharedPreferences.getInt("language_index",1) == 1) {
                                        nodata!!.setText(jObject.getString("message"))
                                    } else if (sharedPreferences.getInt("language_index",1) == 2) {
                                        nodata!!.setText(jObject.getString("messageHindi"))
                                    }  else {
                                        nodata!!.setText(jObject.getString("message"))
                                    }
                                    hideprogressbar()
                                }

                            } else {
                                llListview!!.setVisibility(View.GONE)
                                llNodata!!.setVisibility(View.VISIBLE)
                                if (sharedPreferences.getInt("language_index",1) == 1) {
                                    nodata!!.setText(jObject.getString("message"))
                                } else if (sharedPreferences.getInt("language_index",1) == 2) {
                                    nodata!!.setText(jObject.getString("messageHindi"))
                                }  else {
                                    nodata!!.setText(jObject.getString("message"))
                                }
                                hideprogressbar()
                            }

                        } catch (e: JSONException) {
                            // Reached when the body cannot be decrypted or parsed, or a key is
                            // missing.
                            hideprogressbar()
                            llListview!!.setVisibility(View.GONE)
                            llNodata!!.setVisibility(View.VISIBLE)
                            nodata!!.setText(getString(R.string.common_error))
                        }catch (ex: Exception) {
                            ex.printStackTrace()
                            hideprogressbar()
                            llListview!!.setVisibility(View.GONE)
                            llNodata!!.setVisibility(View.VISIBLE)
                            nodata!!.setText(getString(R.string.common_error))
                        }
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {

                        // A 404 shows the generic error without reading the body.
                        hideprogressbar()
                        llListview!!.setVisibility(View.GONE)
                        llNodata!!.setVisibility(View.VISIBLE)
                        nodata!!.setText(getString(R.string.common_error))
                    } else {

                        hideprogressbar()

                        try {
                            // For other codes the error body is parsed as plain JSON, without
                            // decrypting, to get its message. A null body or bad JSON falls back
                            // to common_error.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            llListview!!.setVisibility(View.GONE)
                            llNodata!!.setVisibility(View.VISIBLE)
                            nodata!!.setText(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            llListview!!.setVisibility(View.GONE)
                            llNodata!!.setVisibility(View.VISIBLE)
                            nodata!!.setText(getString(R.string.common_error))
                        } catch (ex: Exception) {
                            llListview!!.setVisibility(View.GONE)
                            llNodata!!.setVisibility(View.VISIBLE)
                            nodata!!.setText(getString(R.string.common_error))
                        }

                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    // Transport failure: no response arrived, so the generic error is shown.
                    hideprogressbar()
                    llListview!!.setVisibility(View.GONE)
                    llNodata!!.setVisibility(View.VISIBLE)
                    nodata!!.setText(getString(R.string.common_error))
                }
            })
        } else {
            // Offline: no request is sent, and the internet error text is shown instead.
            hideprogressbar()
            llListview!!.setVisibility(View.GONE)
            llNodata!!.setVisibility(View.VISIBLE)
            nodata!!.setText(getString(R.string.internet_error))
        }
    }

    /**
     * Inserts collected ads for an appended page without rebuilding the adapter. With 21 rows and
     * 1 ad, offset = 21/1 - 1 = 20, so the ad lands at position 20. The local index shadows the
     * page field, which stays unchanged.
     */
    private fun insertAdsInMenuItemsLOAD() {
        if (mNativeAds.size <= 0) {
            return
        }

        val offset = memberArrayList.size / (mNativeAds.size) -1
        var index = offset
        for (ad in mNativeAds) {
            memberArrayList.add(index,
                ad
            )

        }
        if(memberArrayList.size>0){
            adapter.notifyDataChanged()
        }

    }

    /**
     * Same flow as loadNativeAds, but asks for one ad and only notifies the existing adapter
     * instead of attaching a new one.
     */
    private fun loadNativeAdsLOAD() {

        if(Utils(activity).nadId()!=null){
            val builder =
                AdLoader.Builder(this,Utils(activity).nadId())
            adLoader = builder.forUnifiedNativeAd { ad ->
                mNativeAds.add(ad)
                if (!adLoader!!.isLoading()) {
                    insertAdsInMenuItemsLOAD()
                }
            }.withAdListener(
                object : AdListener() {
                    override fun onAdFailedToLoad(errorCode: Int) {
                        if (!adLoader!!.isLoading()) {
                            insertAdsInMenuItemsLOAD()
                        }
                    }
                }).build()

            adLoader!!.loadAds(AdRequest.Builder().build(), 1)
        }else{
            if(memberArrayList.size>0){
                adapter.notifyDataChanged()
            }
        }

    }

    /**
     * Fetches page indexx and appends it after the current rows. While it waits, a placeholder
     * Member built with "load" sits at the end of the list.
     */
    fun loadMore(indexx:Int) {
        memberArrayList.add(Member("load"))
        // The adapter is told about the single inserted row so it can draw the placeholder at the
        // bottom.
        adapter.notifyItemInserted(memberArrayList.size - 1)

        if (cd.isConnectingToInternet()) {

            var jRequest = JSONObject()
            try {
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("level", intent.getIntExtra("level", 1))
                jRequest.put("pageIndex", indexx)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var request: RequestBody? = null
            try {
                request = Crypto.Encrypt(jRequest.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (ex: Exception) {
            }

            call = mAPIService!!.members(request!!)

            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // Compared by identity: if a refresh or a newer page request has replaced
                    // call, this answer is dropped and leaves the rebuilt list alone.
                    if (call !== this@MemberActivity.call) return
                    mNativeAds.clear()
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {

                        val resp = response.body()
                        try {

                            // drop the "load" placeholder row
                            if (memberArrayList.size > 0) {
                                memberArrayList.removeAt(memberArrayList.size - 1)

                            }
                            // The placeholder is removed before decrypting. So if parsing fails
                            // below, dropLoadRow finds a member row last, removes nothing, and
                            // only steps index back.
                            val jObject = JSONObject(Crypto.Decrypt(resp, activity))

                            val jArray = jObject.getJSONArray("members")
                            // An empty page tells the adapter there is no more data, so reaching
                            // the end of the list stops requesting pages.
                            if (jArray.length() > 0) {
                                for (j in 0 until jArray.length()) {
                                    val jmember = jArray.getJSONObject(j)

                                    val member = Member("member")
                                    member.setCoins(jmember.getInt("coins"))
                                    member.setName(jmember.getString("name"))
                                    member.setPhoneNumber(jmember.getString("phoneNumber"))
                                    member.lastOpen = jmember.getString("lastOpen")
                                    memberArrayList.add(member)

                                }

                            } else {
                                adapter.setMoreDataAvailable(false)
                            }
                            // A full refresh through MemberAdapter's notifyDataChanged, because
                            // the placeholder removal and the new rows change several positions.
                            adapter.notifyDataChanged()


                        } catch (e: JSONException) {
                            dropLoadRow(indexx)
                            Toast.makeText(activity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                        }catch (ex: Exception) {
                            ex.printStackTrace()
                            dropLoadRow(indexx)
                            Toast.makeText(activity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        // A non-success code gets no message parsing, only the toast, with the
                        // page rolled back.
                        dropLoadRow(indexx)
                        Toast.makeText(activity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    // The same stale-call check as in onResponse, so a failure from a replaced
                    // request does not roll back the current index.
                    if (call !== this@MemberActivity.call) return
                    dropLoadRow(indexx)
                    Toast.makeText(activity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Offline: the placeholder is removed and the page rolled back, but no toast is shown.
            dropLoadRow(indexx)
        }
    }

    /**
     * After a failed page: drops the "load" row if it is still last and steps the page back.
     * notifyDataSetChanged keeps isLoading set, so the end of the list does not ask again at once;
     * a refresh builds a new adapter and pages anew.
     */
    private fun dropLoadRow(indexx: Int) {
        // The last row is checked by type, not removed blindly, because the success path may
        // already have taken the placeholder out.
        if ((memberArrayList.lastOrNull() as? Member)?.type == "load") {
            memberArrayList.removeAt(memberArrayList.size - 1)
        }
        adapter.notifyDataSetChanged()
        // Set from indexx, not decremented, so repeated calls give the same result. For example, a
        // failed page 4 leaves index at 3.
        index = indexx - 1
    }

    /**
     * Setting the page back to 1 first makes getMember request the first page. Because getMember
     * replaces call, any loadMore still in flight is ignored when it returns.
     */
    override fun onRefresh() {
        index = 1
        getMember()
    }


    override fun onResume() {
        super.onResume()
    }

    fun showProgressbar() {

        // show the refresh indicator and hide the list
        swipeRefreshLayout!!.setRefreshing(true)

        recyclerView!!.setVisibility(View.GONE)
    }

    /**
     * Makes only the RecyclerView visible, not llListview. Error paths therefore hide llListview
     * themselves around this call.
     */
    fun hideprogressbar() {
        //  If at this point we don't need progressbar anymore then hide that
        recyclerView!!.setVisibility(View.VISIBLE)
        swipeRefreshLayout!!.setRefreshing(false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up button behaves like the back key.
            android.R.id.home -> {
                onBackPressed()
                return true
            }

            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Defers to the default back handling, which finishes this activity.
     */
    override fun onBackPressed() {

        super.onBackPressed()
    }


}
