/*
 * Shows the user which tracked app installs are still on the device, plus an optional instruction
 * image and a banner ad. onCreate wires the views and starts an RxJava job that fetches the
 * instruction image on an IO thread. It then sets up the banner and, only when a connection
 * exists, calls loadJSON. loadJSON sends an encrypted request through Retrofit and decrypts the
 * reply. It keeps only the entries whose package can be launched here, sorts them by completion
 * state and hands them to InstallAdapter. The wait flag blocks the back button during the request,
 * and onDestroy releases the ad view and the image job.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BaseActivity
import com.tortavia.rozonline.adapters.InstallAdapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Installhistorymodel
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.showmoretextview.SaveState
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp
import com.tortavia.rozonline.utils.Utils
import com.tortavia.rozonline.utils.ViewImageActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.card.MaterialCardView
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.Collections

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActiveTask : BaseActivity() {
    internal lateinit var rebon: ImageView
    /**
     * Collects rows from both server arrays; nothing here clears it, so each loadJSON call appends
     * to what is already there.
     */
    var credit: ArrayList<Installhistorymodel> = ArrayList()
    private var recyclerView: RecyclerView? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var llNodata: LinearLayoutCompat? = null
    private var llListview: LinearLayoutCompat? = null
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name: String = Common.pref_name

    private var nodata: TextView? = null
    private var mAPIService: ApiInterface? = null

    /**
     * Nullable, but only ever assigned true or false here; onBackPressed unwraps it with !!.
     */
    internal var wait: Boolean? = false

    internal lateinit var activity: AppCompatActivity

    internal var isInternetPresent = false
    internal lateinit var cd: ConnectionDetector
    internal var displayad = 0
    internal lateinit var adContainer: LinearLayout
    private var ImageOverlayadview: ImageView? = null
    private var bannerContainer: LinearLayout? = null
    internal lateinit var mAdView: AdView
    /**
     * Counts banner load failures; showHideG stops rebuilding the banner once this exceeds 2.
     */
    private var appFailed = 0
    internal var whichAdFirst = 0
    /**
     * Holds the Retrofit call created by loadJSON.
     */
    internal lateinit var call: Call<String>
    /**
     * Collects RxJava subscriptions so onDestroy can dispose them; it must be created before the
     * image job is added to it.
     */
    lateinit var compositeDisposable: CompositeDisposable
    /**
     * Order matters: sharedPreferences and activity are set first because almost every later step
     * reads them, and adContainer and bannerContainer must be found before showHideG runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_install_history)

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        activity = this
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById<View>(R.id.adView) as LinearLayout
        SaveState.setCollapse(true)
        compositeDisposable = CompositeDisposable()
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // The overlay only plays a click sound when tapped; its visibility is driven by
        // checkDisplayOverlayBannerG and onAdLeftApplication, so it covers the banner while shown.
        ImageOverlayadview!!.setOnClickListener { ClickSound(activity).playSound() }
        llNodata = findViewById(R.id.ll_nodata)
        nodata = findViewById(R.id.txt_nodata)
        llListview = findViewById(R.id.ll_listview)
        // language_index 2 picks the H-prefixed string, while 1, a missing key (default 1) or any
        // other value falls back to the plain string.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            val instructionName = findViewById<TextView>(R.id.InstructionName)
            instructionName.text = activity.getString(R.string.instruction)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            val instructionName = findViewById<TextView>(R.id.InstructionName)
            instructionName.text = activity.getString(R.string.Hinstruction)
        } else {
            val instructionName = findViewById<TextView>(R.id.InstructionName)
            instructionName.text = activity.getString(R.string.instruction)
        }
        // The instruction card is loaded only when Utils returns a non-empty URL; otherwise the
        // else branch hides it at once.
        if (!Utils(activity).getInstructionUrlActiveTask().isNullOrEmpty()) {
            var bitmapInstruction: Bitmap? = null
            // fromCallable runs the blocking Glide fetch on Schedulers.io() and delivers on the
            // main thread, so getBitmapProfilePic never blocks the UI.
            val disposable1 = Observable.fromCallable {
                getBitmapProfilePic(Utils(activity).getInstructionUrlActiveTask())
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        val CardInstruction = findViewById<MaterialCardView>(R.id.cardInstruction)
                        CardInstruction.visibility = View.VISIBLE
                        val bytArray = Common.getBytArray(bitmapInstruction!!)
                        // A tap opens ViewImageActivity with the bytes under the "bitmapbytes"
                        // extra; nothing happens if getBytArray gave null.
                        findViewById<MaterialCardView>(R.id.cardInstruction).setOnClickListener {
                            if (bytArray != null) {
                                val intent = Intent(activity, ViewImageActivity::class.java)
                                intent.putExtra("bitmapbytes", bytArray)
                                startActivity(intent)
                            }
                        }
                    }.doOnError {
                        try {
                            Logger.e("err-->>")
                            val CardInstruction = findViewById<MaterialCardView>(R.id.cardInstruction)
                            CardInstruction.visibility = View.GONE
                            it.stackTrace
                        } catch (e: java.lang.Exception) {
                        }
                    }
                    .subscribe({
                        // The bitmap is kept only while the activity is alive, so a result
                        // arriving after finish is dropped.
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            bitmapInstruction = it

                        }
                    }, {
                        if (!isFinishing && !isDestroyed) {
                            try {
                                val CardInstruction = findViewById<MaterialCardView>(R.id.cardInstruction)
                                CardInstruction.visibility = View.GONE
                                Logger.e("err-->>")
                                it.stackTrace
                            } catch (exception: Exception) {
                                val CardInstruction = findViewById<MaterialCardView>(R.id.cardInstruction)
                                CardInstruction.visibility = View.GONE
                            }
                        }
                    })
            // Registering the subscription lets onDestroy clear it if the screen closes
            // mid-download.
            compositeDisposable.add(disposable1)

        } else {
            val CardInstruction = findViewById<MaterialCardView>(R.id.cardInstruction)
            CardInstruction.visibility = View.GONE
        }
        // Banner setup runs before the list request, whether or not a connection exists.
        showHideG()
        recyclerView = findViewById<View>(R.id.rv_credit) as RecyclerView
        layoutManager = LinearLayoutManager(this)
        recyclerView!!.layoutManager = layoutManager
        // Nested scrolling is turned off so the list defers scroll gestures to its enclosing
        // scrolling parent.
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.isNestedScrollingEnabled = false
        cd = ConnectionDetector(applicationContext)
        isInternetPresent = cd.isConnectingToInternet()
        // The API service is created only on this branch, and loadJSON unwraps it with !!, so
        // loadJSON must not be reached on the offline path.
        if (isInternetPresent) {
            mAPIService = ApiUtils.getAPIService(this)
            loadJSON()
        } else {
            // The offline dialog's OK button finishes the activity, so the screen closes without
            // loading anything.
            showDialog("Please check your Internet connection")
        }
    }

    /**
     * Blocks on submit().get() until Glide returns the bitmap, so it must run off the main thread,
     * as the caller does with Schedulers.io(). An exception during the fetch returns the bundled
     * img_hindi drawable instead of throwing, so most fetch failures still end with a visible card
     * showing that image.
     */
    fun getBitmapProfilePic(urll: String): Bitmap {
        return try {
            // DiskCacheStrategy.ALL caches both the source and the decoded image, so later visits
            // can load from disk.
            val options = RequestOptions().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            GlideApp.with(activity).asBitmap().load(urll).apply(options).submit().get()
        } catch (e: Exception) {
            e.printStackTrace()
            BitmapFactory.decodeResource(activity.resources, R.drawable.img_hindi)
        }
    }

    /**
     * Builds a fresh banner while failures stay at or below 2 and Utils supplies a banner id; with
     * no id both containers are hidden. Worked through: failures 1 and 2 each re-enter here and
     * rebuild, while the third leaves appFailed at 3 and does nothing. That gives three load
     * attempts in all, and the last failed AdView stays in the container.
     */
    internal fun showHideG() {
        if (appFailed <= 2) {
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                // Ads go into adContainer; bannerContainer stays hidden on both branches.
                bannerContainer!!.visibility = View.GONE
                adContainer.visibility = View.VISIBLE
                checkDisplayOverlayBannerG()
            } else {
                adContainer.visibility = View.GONE
                bannerContainer!!.visibility = View.GONE
            }
        }
    }

    /**
     * The overlay is hidden when Utils.checkTimeB() returns true and shown otherwise.
     */
    internal fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    /**
     * Destroys any previous AdView and empties the container before adding a new one, so retries
     * from onAdFailedToLoad never stack views or keep the old ad alive.
     */
    fun addBannerLoding() {
        if (::mAdView.isInitialized) mAdView.destroy()
        if (adContainer.childCount > 0) {
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)
        // The request flags two fixed device ids as test devices.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                // Each failure bumps the counter and re-enters showHideG, which calls back into
                // this method until the limit is reached.
                appFailed += 1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // When an ad click takes the user out of the app, the overlay goes up and Utils
            // records the time, which checkDisplayOverlayBannerG later consults through
            // checkTimeB.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        }
    }

    /**
     * Sends regId and uniqueId, read from preferences with Common defaults as fallback, to
     * getInstall. Progress is shown first and hidden on every exit of both callbacks, which also
     * releases the back-button lock.
     */
    private fun loadJSON() {
        showProgressbar()
        val jsonObject1 = JSONObject()
        try {
            jsonObject1.put("regId", sharedPreferences.getInt("regId", Common.regId))
            jsonObject1.put("uniqueId", sharedPreferences.getString("uniqueId",
                    Common.unique))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        var RequestBody: RequestBody? = null
        try {
            // The JSON string is encrypted whole and sent as a text/plain body, not as a JSON
            // media type.
            RequestBody = Crypto.Encrypt(jsonObject1.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        } catch (e: java.lang.Exception) {
        }
        call = mAPIService!!.getInstall(RequestBody!!)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Only the HTTP code equal to R.integer.SUCCESS is parsed; any other code shows
                // the something_wrong message.
                if (response.code() == (activity.resources.getInteger(R.integer.SUCCESS))) {
                    val s = response.body()
                    try {
                        // The body is decrypted back into a JSON string before parsing; any
                        // exception from decryption or parsing falls to the catch blocks below,
                        // which show something_wrong.
                        val jsonObject = JSONObject(Crypto.Decrypt(s, activity))
                        // A false status is shown the same way as an empty list, with the task
                        // error text.
                        if (jsonObject.getBoolean("status")) {
                            val appsInstaller =
                                jsonObject.getJSONArray("installApplications")
                            // In these entries every key except KeepInstallDays is read with a
                            // throwing getter, so one missing key raises JSONException and
                            // discards the whole list.
                            for (i in 0 until appsInstaller.length()) {

                                val JsonObject = appsInstaller.getJSONObject(i)
                                val pName = JsonObject.getString("packageName")
                                val isCompleted = JsonObject.getInt("isCompleted")
                                // Entries whose package has no launchable activity on this device
                                // are skipped, so uninstalled apps never appear.
                                if (isPackageInstalled(activity, pName)) {
                                    val obj = Installhistorymodel()
                                    obj.settitle(JsonObject.getString("title"))
                                    obj.setKeepCoins(JsonObject.getInt("keepCoins"))
                                    obj.setpackageName(
                                        JsonObject.getString("packageName")
                                    )
                                    obj.seticon(JsonObject.getString("icon"))
                                    obj.setinstallDate(
                                        JsonObject.getString("installDate")
                                    )
                                    if (JsonObject.has("KeepInstallDays")) {
                                        obj.setKeepInstallDays(JsonObject.getInt("KeepInstallDays"))
                                    }
                                    obj.setVerify(JsonObject.getBoolean("isVerify"))
                                    obj.setBonus(JsonObject.getBoolean("isBonus"))
                                    obj.setIsCompleted(isCompleted)
                                    obj.setOfferId(JsonObject.getInt("offerId"))
                                    obj.setReviewGiven(JsonObject.getBoolean("reviewGiven"))
                                    obj.setOther(false)
                                    // Maps isCompleted to display order: 1→1, 0→2, 2→3, 3→4. For
                                    // example, an item with isCompleted 0 lists after one with 1
                                    // but before one with 2. Any other value gets no
                                    // setSorting_int call.
                                    when (isCompleted) {
                                        1 -> {
                                            obj.setSorting_int(1)
                                        }
                                        2 -> {
                                            obj.setSorting_int(3)
                                        }
                                        0 -> {
                                            obj.setSorting_int(2)
                                        }
                                        3 -> {
                                            obj.setSorting_int(4)
                                        }
                                    }
                                    credit.add(obj)
                                }
                            }
                            // Entries from installOtherApplications take their title from the
                            // device's app label rather than the server; no icon or offerId is set
                            // for them.
                            val appsInstallerOther =
                                jsonObject.getJSONArray("installOtherApplications")
                            for (i in 0 until appsInstallerOther.length()) {

                                val JsonObject = appsInstallerOther.getJSONObject(i)
                                val obj = Installhistorymodel()
                                val pName = JsonObject.getString("packageName")
                                val isCompleted = JsonObject.getInt("isCompleted")
                                if (isPackageInstalled(activity, pName)) {

                                    obj.settitle(
                                        getAppNameFromPkgName(activity,
                                            pName)
                                    )
                                    obj.setpackageName(pName)
                                    obj.setKeepCoins(JsonObject.getInt("keepCoins"))
                                    obj.setinstallDate(
                                        JsonObject.getString("installDate")
                                    )
                                    obj.setBonus(JsonObject.getBoolean("isBonus"))
                                    obj.setVerify(JsonObject.getBoolean("isVerify"))
                                    obj.setIsCompleted(isCompleted)
                                    obj.setReviewGiven(JsonObject.getBoolean("reviewGiven"))
                                    // setOther(true) distinguishes these rows from the first
                                    // array's rows, which get setOther(false).
                                    obj.setOther(true)
                                    if (JsonObject.has("KeepInstallDays")) {
                                        obj.setKeepInstallDays(JsonObject.getInt("KeepInstallDays"))
                                    }
                                    when (isCompleted) {
                                        1 -> {
                                            obj.setSorting_int(1)
                                        }
                                        2 -> {
                                            obj.setSorting_int(3)
                                        }
                                        0 -> {
                                            obj.setSorting_int(2)
                                        }
                                        3 -> {
                                            obj.setSorting_int(4)
                                        }
                                    }
                                    credit.add(obj)
                                }
                            }

                            if (credit.size > 0) {
                                // Ascending by sorting value; with values 1 to 4 the subtraction
                                // cannot overflow. Collections.sort is stable, so equal values
                                // keep server order, first array then second. A second-array row
                                // with isCompleted 1 still lists before a first-array row with
                                // isCompleted 0.
                                Collections.sort(credit) { lhs, rhs -> lhs.getSorting_int() - rhs.getSorting_int() }
                                llNodata!!.visibility = View.GONE
                                recyclerView!!.visibility = View.VISIBLE
                                // The adapter receives the same credit list this activity keeps
                                // filling.
                                mAdapter = InstallAdapter(activity, credit)
                                recyclerView!!.adapter = mAdapter
                            } else {
                                // An empty result after filtering shows the same localized text as
                                // a false status.
                                recyclerView!!.visibility = View.GONE
                                llNodata!!.visibility = View.VISIBLE
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    nodata!!.text = getString(R.string.activity_task_error)
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    nodata!!.text = getString(R.string.Hactivity_task_error)
                                } else {
                                    nodata!!.text = getString(R.string.activity_task_error)
                                }
                            }


                        } else {
                            recyclerView!!.visibility = View.GONE
                            llNodata!!.visibility = View.VISIBLE
                            if (sharedPreferences.getInt("language_index", 1) == 1) {
                                nodata!!.text = getString(R.string.activity_task_error)
                            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                nodata!!.text = getString(R.string.Hactivity_task_error)
                            } else {
                                nodata!!.text = getString(R.string.activity_task_error)
                            }
                        }

                    } catch (ex: JSONException) {
                        hideprogressbar()
                        recyclerView!!.visibility = View.GONE
                        llNodata!!.visibility = View.VISIBLE
                        nodata!!.text = getString(R.string.something_wrong)
                    } catch (ex: java.lang.Exception) {
                        ex.printStackTrace()
                        recyclerView!!.visibility = View.GONE
                        llNodata!!.visibility = View.VISIBLE
                        nodata!!.text = getString(R.string.something_wrong)
                    }
                    hideprogressbar()

                } else {
                    hideprogressbar()
                    recyclerView!!.visibility = View.GONE
                    llNodata!!.visibility = View.VISIBLE
                    nodata!!.text = getString(R.string.something_wrong)
                }
            }

            // A network failure shows the same message as a non-success HTTP code.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                recyclerView!!.visibility = View.GONE
                llNodata!!.visibility = View.VISIBLE
                nodata!!.text = getString(R.string.something_wrong)
            }
        })
    }

    //Dialog
    fun showDialog(message: String) {
        // The dialog cannot be cancelled by back or an outside touch, so OK is its only exit, and
        // OK also finishes the activity. It is shown only if the activity is not finishing, but
        // its views are filled in either way.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val layoutParams = WindowManager.LayoutParams()
        // Copies the current window attributes, then overrides size and gravity so the dialog
        // spans the width and sits centred.
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // A transparent window background lets the dialogpic layout's own shape show without the
        // default frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val textmessage = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val textokay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        textokay.text = getString(R.string.ok)
        textmessage.text = message
        textokay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    // Blocks back navigation while an API call is running
    override fun onBackPressed() {
        // Back presses are dropped while wait is true; only hideprogressbar clears it.
        if (!wait!!) {
            super.onBackPressed()
        }

    }

    /**
     * Pairs with hideprogressbar: the flag and the progress dialog from BaseActivity change
     * together, so back is locked exactly while the dialog is up.
     */
    fun showProgressbar() {
        wait = true
        this.showProgressDialog()

    }

    fun hideprogressbar() {
        wait = false
        this.hideProgressDialog()
    }

    override fun onDestroy() {
        // The AdView is destroyed only if addBannerLoding ever created one, and the pending image
        // job is disposed after super.onDestroy.
        if (::mAdView.isInitialized) mAdView.destroy()
        super.onDestroy()
        compositeDisposable.clear()
    }

    companion object {
        /**
         * Returns false when the package has no launch intent, so an installed app without a
         * launcher entry counts as not installed. Otherwise it confirms that at least one activity
         * resolves with MATCH_DEFAULT_ONLY.
         */
        fun isPackageInstalled(context: Context, packageName: String): Boolean {
            val packageManager = context.packageManager
            val intent = packageManager.getLaunchIntentForPackage(packageName)
                    ?: return false
            val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
            return list.size > 0
        }

        /**
         * Returns the app's user-visible label; an unknown package yields the literal "App Name"
         * instead of throwing.
         */
        fun getAppNameFromPkgName(context: Context, Packagename: String): String {
            return try {
                val packageManager = context.packageManager
                val info = packageManager.getApplicationInfo(Packagename, PackageManager.GET_META_DATA)
                packageManager.getApplicationLabel(info).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                "App Name"
            }
        }
    }
}
