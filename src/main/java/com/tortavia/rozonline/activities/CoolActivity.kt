/*
 * Shows a two-column grid of offers loaded from the server, with the swipe-to-refresh spinner
 * doubling as the progress indicator and a fallback panel for empty or failed results. onCreate
 * builds the database helper, API service, connectivity checker and preferences, then initView
 * wires the views and setData attaches the adapter and starts the first load. getOffersThirty
 * encrypts a small JSON body holding the stored regId and uniqueId and enqueues it. Its callback
 * decrypts and parses the reply into offersArrayList, which the adapter holds by reference, then
 * either reveals the grid or fills the no-data panel with a localized or generic message. All
 * views and preferences must be set up before a load starts, because the callback touches them
 * directly.
 */
package com.tortavia.rozonline.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.tortavia.rozonline.R
import com.tortavia.rozonline.adapters.ThirtyDayInstallAdapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.database.SQLitehalper
import com.tortavia.rozonline.model.Installhistorymodel
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.AutoFitGridLayoutManager
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.google.android.material.floatingactionbutton.FloatingActionButton

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CoolActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    internal lateinit var activity: AppCompatActivity
    /**
     * The same list instance is handed to ThirtyDayInstallAdapter in setData, so loads clear and
     * refill it in place; assigning a new list here would leave the adapter showing the old one.
     */
    internal var offersArrayList = ArrayList<Installhistorymodel>()
    internal var Visit_offers_id_arrayList = ArrayList<Int>()
    internal lateinit var adapter: ThirtyDayInstallAdapter
    private lateinit var recyclerView: RecyclerView
    internal var pref_name = Common.pref_name
    private lateinit var mAPIService: ApiInterface
    internal lateinit var cd: ConnectionDetector
    /**
     * Holds the most recent request; each call to getOffersThirty overwrites it.
     */
    internal lateinit var call: Call<String>
    private lateinit var llNodata: LinearLayoutCompat
    private lateinit var llListview: androidx.appcompat.widget.LinearLayoutCompat
    private lateinit var nodata: TextView
    internal lateinit var sharedPreferences: SharedPreferences
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    internal lateinit var sqlitehelper: SQLitehalper
    private lateinit var fab: FloatingActionButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cool)
        // The up arrow enabled here is handled in onOptionsItemSelected through android.R.id.home.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        activity = this@CoolActivity
        sqlitehelper = SQLitehalper(activity)
        mAPIService = ApiUtils.getAPIService(activity)!!
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // initView must run after the fields above are set, since setData inside it starts a
        // request that uses mAPIService, cd and sharedPreferences.
        initView()

    }

    /**
     * Triggered by the swipe gesture; the layout already shows its spinner, and showProgressbar
     * sets it again and hides the grid.
     */
    override fun onRefresh() {
        getOffersThirty()
    }

    private fun initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        llListview = findViewById(R.id.ll_listview)
        recyclerView= findViewById(R.id.recycler_view)
        llNodata=findViewById(R.id.ll_nodata)
        nodata=findViewById(R.id.nodata)
        fab = findViewById(R.id.fab)
        fab.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ClickSound(activity).playSound()
                // The target address comes from preferences under this key, with a built-in
                // default used when the key has never been stored; ACTION_VIEW lets the system
                // choose the app that opens it.
                val url = sharedPreferences.getString("intallAndOpenOurAppEng", "http://helpdesk.example/Help")
                val i = Intent(Intent.ACTION_VIEW)
                i.setData(Uri.parse(url))
                startActivity(i)
            }
        })
        // Plays the Flash effect on the button with a 700 ms duration, repeated six times.
        YoYo.with(Techniques.Flash).duration(700).repeat(6).playOn(findViewById<View>(R.id.fab))

        setLanguage()
        setData()

    }

    private fun setData() {
        adapter = ThirtyDayInstallAdapter(activity, offersArrayList)
        recyclerView.setHasFixedSize(true)
        val mLayoutManager = AutoFitGridLayoutManager(this, 2)
        val mLayoutManagerej = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        // A vertical grid with two columns per row.
        recyclerView.layoutManager = mLayoutManagerej
        recyclerView.adapter = adapter
        swipeRefreshLayout.setOnRefreshListener(this)
        // Posting defers the spinner and the first load until the layout has been attached, so the
        // refreshing state set here is actually drawn.
        swipeRefreshLayout.post {
            swipeRefreshLayout.isRefreshing = true
            getOffersThirty()

        }
    }

    private fun getOffersThirty() {
        // Hides the grid while loading; each callback branch and the offline branch call
        // hideprogressbar to make it visible again.
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jRequest = JSONObject()
            try {
                // Falls back to the values in Common when no regId or uniqueId has been stored
                // yet.
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var jsonRequestString: RequestBody? = null
            try {
                // The encrypted JSON string is sent as a plain-text body rather than as JSON.
                jsonRequestString = Crypto.Encrypt(jRequest.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            call = mAPIService.getOffersThirty(
                jsonRequestString!!)
            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String?>, response: Response<String?>) {
                    // Clearing and notifying before checking the response means stale offers
                    // vanish whatever the outcome, so an error leaves an empty grid behind the
                    // no-data panel.
                    offersArrayList.clear()
                    adapter.notifyDataSetChanged()
                    // The success code is read from an integer resource rather than compared with
                    // a literal.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {

                        val res = response.body()

                        // Any failure to decrypt, or a JSONException from a missing key, is caught
                        // here. The no-data view then shows common_error, and the progress
                        // indicator is reset below.
                        try {
                            val myResponse = Crypto.Decrypt(res, activity)
                            val json = JSONObject(myResponse)
                            if (json.getBoolean("status")) {
                                val offersArray = json.getJSONArray("offers")
                                // Each entry must carry offerId, title, packageName and icon; a
                                // missing key in any entry jumps to the JSONException handler, so
                                // the panel shows common_error even if earlier entries parsed.
                                for (i in 0 until offersArray.length()) {
                                    val objOffer = offersArray.getJSONObject(i)
                                    val packagename = objOffer.getString("packageName")

                                    val offers = Installhistorymodel()
                                    offers.setOfferId(objOffer.getInt("offerId"))
                                    offers.settitle(objOffer.getString("title"))
                                    offers.setpackageName(packagename)
                                    offers.seticon(objOffer.getString("icon"))

                                    offersArrayList.add(offers)
                                }
                                // A reply with status true but an empty offers array still counts
                                // as no data and shows the server's message.
                                if (offersArrayList.size > 0) {
                                    llListview.visibility = View.VISIBLE
                                    recyclerView.visibility = View.VISIBLE
                                    llNodata.visibility = View.GONE
                                    // Dropping recycled view holders forces every cell to be
                                    // freshly created for the new list instead of reusing
                                    // previously bound views.
                                    recyclerView.recycledViewPool.clear()
                                    adapter.notifyDataSetChanged()

                                } else {
                                    llListview.visibility = View.GONE
                                    llNodata.visibility = View.VISIBLE
                                    // language_index defaults to 1 when unset; 1 shows "message",
                                    // 2 shows "messageHindi", and any other value also falls back
                                    // to "message". For example, a stored index of 2 puts
                                    // messageHindi in the panel.
                                    if (sharedPreferences.getInt(
                                            "language_index",
                                            1
                                        ) == 1) nodata.text = json.getString("message") else if (sharedPreferences.getInt(
                                            "language_index",
                                            1
                                        ) == 2
                                    ) nodata.text = json.getString("messageHindi") else nodata.text =
                                        json.getString("message")
                                }
                            } else {
                                // When status is false the server's explanation is shown with the
                                // same language choice as the empty-list case.
                                llListview.visibility = View.GONE
                                llNodata.visibility = View.VISIBLE
                                if (sharedPreferences.getInt(
                                        "language_index",
                                        1
                                    ) == 1
                                ) nodata.text = json.getString("message") else if (sharedPreferences.getInt(
                                        "language_index",
                                        1
                                    ) == 2
                                ) nodata.text = json.getString("messageHindi") else nodata.text =
                                    json.getString("message")

                            }

                        } catch (e: JSONException) {
                            llListview.visibility = View.GONE
                            llNodata.visibility = View.VISIBLE
                            nodata.text = getString(R.string.common_error)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            llListview.visibility = View.GONE
                            llNodata.visibility = View.VISIBLE
                            nodata.text = getString(R.string.common_error)
                        }
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {

                        hideprogressbar()

                        llListview.visibility = View.GONE
                        llNodata.visibility = View.VISIBLE
                        nodata.text = getString(R.string.common_error)
                    } else {
                        hideprogressbar()
                        // For any other code the error body is parsed as JSON and its "message" is
                        // shown without language selection.
                        var jObjError: JSONObject? = null
                        try {

                            // A missing error body, a non-JSON body or an absent "message" key all
                            // end in one of the catch blocks below and show common_error.
                            jObjError = JSONObject(response.errorBody()!!.string())


                            llListview.visibility = View.GONE
                            llNodata.visibility = View.VISIBLE
                            nodata.text = jObjError.getString("message")

                        } catch (e: JSONException) {
                            llListview.visibility = View.GONE
                            llNodata.visibility = View.VISIBLE
                            nodata.text = getString(R.string.common_error)
                        } catch (e: Exception) {
                            llListview.visibility = View.GONE
                            llNodata.visibility = View.VISIBLE
                            nodata.text = getString(R.string.common_error)
                        }

                    }
                }

                // Reached when the request could not complete or its result could not be
                // converted, so no server message is available.
                override fun onFailure(call: Call<String?>, t: Throwable) {
                    hideprogressbar()
                    llListview.visibility = View.GONE
                    llNodata.visibility = View.VISIBLE
                    nodata.text = getString(R.string.common_error)
                }
            })
        } else {
            // Offline: no request is made and the panel shows internet_error instead of the
            // generic error.
            hideprogressbar()
            llListview.visibility = View.GONE
            llNodata.visibility = View.VISIBLE
            nodata.text = getString(R.string.internet_error)
        }
    }

    override fun onResume() {
        // Reloads only when offers are already on screen. On the first resume the list is still
        // empty, so this does not duplicate the load started in setData. After a load that
        // returned nothing, resuming does not retry; only a swipe does.
        if (!offersArrayList.isEmpty()) {
            getOffersThirty()
        }
        super.onResume()
    }

    // Show Progressbar
    fun showProgressbar() {
        // Sets the spinner on even when called outside a swipe, for example from onResume.
        swipeRefreshLayout.isRefreshing = true
        recyclerView.visibility = View.GONE
    }

    // Hide Progressbar
    fun hideprogressbar() {
        // Restores the grid, whose contents may be empty; the caller decides whether the no-data
        // panel covers it.
        recyclerView.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * Checks installation by asking the package manager for the package's info: success means
     * installed, NameNotFoundException means not installed.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = packageManager
        var app_installed: Boolean
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return app_installed
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // android.R.id.home is the toolbar up arrow, routed to the same back handling as the
        // system back button.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed(){
        super.onBackPressed()
    }


    private fun setLanguage() {
    }

    companion object {
        /**
         * Returns the installed app's user-visible label for the given package name, or the
         * literal "App Name" when no package with that name is installed.
         */
        fun getAppNameFromPkgName(context: Context, Packagename: String): String {
            try {
                val packageManager = context.packageManager
                val info =
                    packageManager.getApplicationInfo(Packagename, PackageManager.GET_META_DATA)
                return packageManager.getApplicationLabel(info).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                return "App Name"
            }
        }
    }

}
