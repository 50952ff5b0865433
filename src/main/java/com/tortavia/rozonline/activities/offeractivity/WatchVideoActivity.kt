/*
 * Shows a pull-to-refresh list of video offers fetched from an encrypted API, with an optional
 * instruction-image card above it. onCreate sets up the API service, the disposable container, the
 * connection checker and preferences, then setData wires the refresh listener, sets the
 * instruction label by stored language, and loads the instruction bitmap off the main thread.
 * getVideoList encrypts the user identifiers into a plain-text body, posts it, and hands the
 * response to redirect, which decrypts it, parses it into Fun and either binds VideoFunAdapter or
 * shows the no-data panel; failures go to handleError. showProgressbar and hideprogressbar toggle
 * recyclerView and the refresh spinner together, and every subscription shares
 * myCompositeDisposable, cleared in onDestroy.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tortavia.rozonline.R
import com.tortavia.rozonline.adapters.VideoFunAdapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Fun
import com.tortavia.rozonline.model.FunList
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.retrofit.CustomObserver
import com.tortavia.rozonline.showmoretextview.SaveState
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp
import com.tortavia.rozonline.utils.Utils
import com.tortavia.rozonline.utils.ViewImageActivity
import com.google.android.gms.ads.AdView
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_video_fun.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject

class WatchVideoActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Holds the offers from the latest response; redirect clears and refills it, and onResume uses
     * its emptiness to decide whether to reload.
     */
    internal var videoFunList: ArrayList<FunList> = ArrayList()
    internal var pref_name = Common.pref_name
    internal lateinit var adapter: VideoFunAdapter
    /**
     * Assigned in onCreate; getVideoList force-unwraps it, so no fetch may start before onCreate
     * has run.
     */
    private var mAPIService: ApiInterface? = null
    internal var mAdView: AdView? = null
    private lateinit var layoutManager: RecyclerView.LayoutManager
    /**
     * Collects the instruction-image load and every API subscription so onDestroy can cancel them
     * together.
     */
    private lateinit var myCompositeDisposable: CompositeDisposable
    internal lateinit var sharedPreferences: SharedPreferences
    internal lateinit var cd: ConnectionDetector
    /**
     * Set to this in onCreate and used as the Context for Utils, Glide, Crypto and intents.
     */
    internal lateinit var activity: AppCompatActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_fun)
        SaveState.setCollapse(true)
        activity = this

        mAPIService = ApiUtils.getAPIService(activity)
        myCompositeDisposable = CompositeDisposable()
        cd = ConnectionDetector(activity)


        // Must be loaded before setData, which reads language_index, and before getVideoList,
        // which reads regId and uniqueId.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        setData()

    }

    private fun setData() {
        swipeRefreshLayout!!.setOnRefreshListener(this)
        // Posting defers the spinner and the first fetch until the layout is attached, so the
        // spinner is visible on first open.
        swipeRefreshLayout.post { swipeRefreshLayout.isRefreshing = true
            getVideoList() }

        // A language_index of 2 selects the H-prefixed string; 1, any other value, or a missing
        // key (default 1) uses the default string.
        if(sharedPreferences.getInt("language_index", 1)==1){
            InstructionName.text = activity.getString(R.string.instruction)
        }else if(sharedPreferences.getInt("language_index", 1)==2){
            InstructionName.text = activity.getString(R.string.Hinstruction)
        }else{
            InstructionName.text = activity.getString(R.string.instruction)
        }

        //load instruction
        val url: String? = Utils(activity).instructionUrlWatchTask

        // A null or empty URL hides the card and starts no load.
        if (url != null && url.isNotEmpty()) {
            var bitmapInstruction: Bitmap? = null
            // getBitmapProfilePic blocks until the download finishes, so it runs on the io
            // scheduler and its result is delivered on the main thread.
            val observable = Observable.fromCallable { getBitmapProfilePic(Utils(activity).instructionUrlWatchTask) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // A fromCallable source emits its single item before completing, so by now the
                    // subscriber below has already stored the bitmap in bitmapInstruction.
                    cardInstruction.visibility = View.VISIBLE
                    // The bitmap is turned into bytes so it can travel to ViewImageActivity as an
                    // Intent extra.
                    val imagesBytes: ByteArray? = Common.getBytArray(bitmapInstruction!!)
                    cardInstruction.setOnClickListener(object : View.OnClickListener{
                        override fun onClick(view: View?) {
                            if (imagesBytes != null) {
                                val i = Intent(activity, ViewImageActivity::class.java)
                                i.putExtra("bitmapbytes", imagesBytes)
                                startActivity(i)
                            }
                        }
                    })
                }
                .doOnError {
                    try {
                        Logger.e("err-->>")
                        cardInstruction.visibility = View.GONE
                        it.stackTrace
                    } catch (e: Exception) {
                    }
                }
                .subscribe({
                    // The bitmap is kept only while the activity is still alive.
                    if (!activity.isFinishing && !activity.isDestroyed) {
                        bitmapInstruction = it
                    }
                }, {
                    if (!this@WatchVideoActivity.isFinishing && !this@WatchVideoActivity.isDestroyed) {
                        try {
                            cardInstruction.visibility = View.GONE
                            Logger.e("err-->>")
                            it.stackTrace
                        } catch (e: Exception) {
                            cardInstruction.visibility = View.GONE
                        }
                    }
                })
            myCompositeDisposable.add(observable)
        } else {
            cardInstruction.visibility = View.GONE
        }
    }


    //for decode image
    fun getBitmapProfilePic(urll: String): Bitmap {
        // submit().get() blocks the calling thread until Glide finishes, so callers must stay off
        // the main thread, as setData does.
        return try {
            val options: RequestOptions = RequestOptions().priority(Priority.HIGH).diskCacheStrategy(
                DiskCacheStrategy.ALL)
            GlideApp.with(activity)
                .asBitmap()
                .load(urll)
                .apply(options)
                .submit()
                .get()
        } catch (e: Exception) {
            e.printStackTrace()
            // On any failure the bundled img_hindi drawable is returned, so the caller always gets
            // a bitmap and the card is shown.
            BitmapFactory.
            decodeResource(
                activity.resources,
                R.drawable.img_hindi
            )
        }
    }

    private fun getVideoList() {
        // Hides the list and shows the spinner; each path out of here reaches hideprogressbar,
        // either through redirect or through handleError.
        showProgressbar()
        if (cd.isConnectingToInternet) {
            var body: RequestBody? = null
            val finalObject = JSONObject()
            try {
                // The request is {regId, uniqueId} taken from preferences, falling back to the
                // Common defaults.
                finalObject.put("regId", sharedPreferences.getInt("regId", Common.regId))
                finalObject.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            try {
                // The whole JSON string is encrypted and sent as text/plain rather than as JSON.
                val fincrypt = Crypto.Encrypt(finalObject.toString(), activity)
                body = fincrypt.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {

            }

            // Adding the request to the composite lets onDestroy cancel a request that is still
            // running.
            myCompositeDisposable.add(
                mAPIService!!.videoOffer(body!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : CustomObserver(), Disposable {
                        override fun onNext(res: String) {
                            super.onNext(res)
                            redirect(res)
                        }

                        // All three error kinds end in handleError, which shows the message text
                        // in the no-data panel.
                        override fun onCommonError(e: String) {
                            handleError(e)
                        }

                        override fun onBadGateway(e: String) {
                            handleError(e)
                        }

                        override fun onBadRequest(e: String) {
                            handleError(e)
                        }
                    })
            )
        } else {
            // When offline, no request is made and the internet error string is shown instead.
            handleError(getString(R.string.internet_error))
        }
    }

    fun redirect(res: String) {
        // This must come before the branches below hide recyclerView, because hideprogressbar
        // makes it visible again.
        hideprogressbar()
        try {
            // The list is cleared before parsing, so a failed parse leaves it empty and onResume
            // will then skip its reload.
            videoFunList.clear()
            val gson = Gson()
            val materialData: Fun
            // The response body is encrypted; only the decrypted text is parsed into Fun.
            val fromJson = Crypto.Decrypt(res, activity)
            materialData = gson.fromJson(fromJson, Fun::class.java)
            if (materialData.status) {
                for (i in 0 until materialData.videoOffers!!.size) {
                    videoFunList.add(materialData.videoOffers!![i])
                }
                if (videoFunList.size > 0) {
                    recyclerView.visibility = View.VISIBLE
                    llNodata.visibility = View.GONE
                    // The adapter and layout manager are rebuilt on every successful non-empty
                    // response, and the adapter also receives the whole parsed Fun.
                    adapter = VideoFunAdapter(activity, videoFunList, materialData)
                    layoutManager = LinearLayoutManager(activity)
                    recyclerView.setHasFixedSize(true)
                    recyclerView.layoutManager = layoutManager
                    recyclerView.adapter = adapter
                } else {
                    llNodata.visibility = View.VISIBLE
                    recyclerView.visibility = View.GONE
                    // Uses the same language rule as the instruction label: 2 selects the
                    // H-prefixed message, anything else the default.
                    if(sharedPreferences.getInt("language_index", 1)==1){
                        nodata!!.text = getString(R.string.share_fun_error)
                    }else if(sharedPreferences.getInt("language_index", 1)==2){
                        nodata!!.text = getString(R.string.Hshare_fun_error)
                    }else{
                        nodata!!.text = getString(R.string.share_fun_error)
                    }

                }
            } else {
                // A false status shows the same no-data message as an empty offer list.
                recyclerView.visibility = View.GONE
                llNodata.visibility = View.VISIBLE
                if(sharedPreferences.getInt("language_index", 1)==1){
                    nodata!!.text = getString(R.string.share_fun_error)
                }else if(sharedPreferences.getInt("language_index", 1)==2){
                    nodata!!.text = getString(R.string.Hshare_fun_error)
                }else{
                    nodata!!.text = getString(R.string.share_fun_error)
                }

            }
        } catch (e: JSONException) {
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun handleError(message: String) {
        // hideprogressbar makes recyclerView visible, so it is hidden again right after to show
        // only the error panel.
        hideprogressbar()
        recyclerView.visibility = View.GONE
        llNodata.visibility = View.VISIBLE
        nodata!!.text = message
    }

    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = activity.packageManager
        var app_installed: Boolean
        // Returns true when getPackageInfo finds the package name, and false when it throws
        // NameNotFoundException.
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        return app_installed
    }

    override fun onRefresh() {
        // A swipe gesture reruns the same fetch as the first load.
        getVideoList()
    }

    override fun onResume() {
        // On the first resume after onCreate the list is still empty, so the fetch posted in
        // setData is not duplicated; later resumes reload only after a list has loaded.
        if (videoFunList.isNotEmpty()) {
            getVideoList()
        }
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing cancels the pending image load and request, so their callbacks do not touch the
        // views of a destroyed activity.
        myCompositeDisposable.clear()
    }

    fun showProgressbar() {
        // Pairs with hideprogressbar: the list is hidden only while the spinner is showing.
        recyclerView.visibility = View.GONE
        swipeRefreshLayout!!.isRefreshing = true
    }

    fun hideprogressbar() {
        recyclerView.visibility = View.VISIBLE
        swipeRefreshLayout!!.isRefreshing = false
    }

}
