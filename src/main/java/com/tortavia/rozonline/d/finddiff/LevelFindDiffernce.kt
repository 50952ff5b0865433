/*
 * Shows a two-column grid of four find-the-difference levels built from an encrypted server reply,
 * with a retrying banner ad, a click-blocking overlay over that ad, a language-dependent promo
 * banner and an optional instruction image. onCreate reads preferences and sets up the ad through
 * showHideG, then initView wires the list and posts the first getLevels call. getLevels fills
 * levelList, which the adapter shares, scrolls to the row of the current level, and reports every
 * failure through showDialog, whose OK button closes the screen. A marker placed in the intent
 * action lets onResume tell the first resume from later ones, which relaunch the activity, and
 * onDestroy releases the Rx subscriptions and the AdView.
 */
package com.tortavia.rozonline.d.finddiff

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Level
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
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.level_hidden_object_activity.*

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LevelFindDiffernce : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var llListview: LinearLayoutCompat? = null
    private var recyclerView: RecyclerView? = null
    private var llNodata: LinearLayoutCompat? = null
    var cd: ConnectionDetector? = null
    var adapter: Level_find_diff_adapter? = null
    var activity : AppCompatActivity? = null

    var mAdView: AdView? = null
    var adContainer: LinearLayout? = null
    var smoothScroller: RecyclerView.SmoothScroller? = null
    var manager: GridLayoutManager? = null


    /**
     * The adapter is given this same list instance, so getLevels only clears and refills it and
     * then notifies the adapter; it is never reassigned.
     */
    var levelList = ArrayList<Any>()
    var call: Call<String>? = null

    var pref_name = Common.pref_name
    var sharedPreferences: SharedPreferences? = null
    private var nodata: TextView? = null
    private var mAPIService: ApiInterface? = null
    private var bannerContainer: LinearLayout? = null
    private var ImageOverlayadview: ImageView? = null
    /**
     * Counts banner load failures for this activity instance. showHideG stops building banners
     * once it passes 2, so starting from 0 there are at most three load attempts: the first, then
     * the retries after failures 1 and 2.
     */
    private var appFailed: Int = 0
    var displayad = 1
    var whichAdFirst = 1
    var wait = false
    lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.level_hidden_object_activity)
        activity = this

        // Marker read by onResume, which runs after onCreate; without it the very first resume
        // would relaunch the activity.
        intent.action = "Already created"

        // activity is set on the line above, so the !! assertions here and in later methods hold
        // for the activity's life.
        mAPIService = ApiUtils.getAPIService(activity!!)
        cd = ConnectionDetector(activity!!)
        compositeDisposable = CompositeDisposable()
        SaveState.collapse = true

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        displayad = sharedPreferences!!.getInt("displayad", 1)
        whichAdFirst = sharedPreferences!!.getInt("whichAdFirst", 1)

        adContainer = findViewById<LinearLayout>(R.id.adView)
        bannerContainer = findViewById<LinearLayout>(R.id.banner_container) as LinearLayout
        ImageOverlayadview = findViewById<ImageView>(R.id.Image_overlayadview)
        // Swallows clicks so they don't reach the banner underneath
        ImageOverlayadview!!.setOnClickListener {

        }
        Utils(activity).setFirstTimeFindDifference()
        showHideG()
        initView()
    }

    /**
     * Does nothing once appFailed exceeds 2. With a banner id it builds a fresh AdView in
     * adContainer, shows that container, hides bannerContainer and sets the overlay state; without
     * an id both containers are hidden. onAdFailedToLoad calls back into this method, which is
     * what makes failed loads retry.
     */
    fun showHideG() {
        if (appFailed <= 2) {
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                bannerContainer!!.visibility = View.GONE
                adContainer!!.visibility = View.VISIBLE
                checkDisplayOverlayBannerG()
            } else {
                adContainer!!.visibility = View.GONE
                bannerContainer!!.visibility = View.GONE
            }
        }
    }

    /**
     * The overlay sits over the banner and eats clicks. Its visibility follows Utils.checkTimeB: a
     * true result hides it and a false result shows it. That check is paired with setLastTimeB,
     * which is called when an ad click leaves the app.
     */
    fun checkDisplayOverlayBannerG() {

        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }


    fun addBannerLoding() {
        // Retries reach this method again, so the previous AdView is destroyed and removed before
        // a new one is added; otherwise several banners would pile up in the container.
        mAdView?.destroy()
        if (adContainer!!.childCount > 0) {
            adContainer!!.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView!!.setAdSize(AdSize.BANNER)
        mAdView!!.adUnitId = Utils(activity).bId()
        adContainer!!.addView(mAdView)
        // Builds the request with two device hashes registered as test devices.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView!!.loadAd(adRequest)
        mAdView!!.setAdListener(object : AdListener() {
            // Each failure raises the counter before retrying, so the retry chain ends after the
            // third failed load.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                appFailed += 1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()

            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // An ad click that leaves the app shows the overlay at once and records the time
            // through setLastTimeB, so later calls to checkTimeB decide when the overlay is hidden
            // again.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()

                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        })
    }

    private fun initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        llListview = findViewById(R.id.ll_listview) as LinearLayoutCompat
        recyclerView = findViewById(R.id.recycler_view) as RecyclerView
        llNodata = findViewById(R.id.ll_nodata)
        nodata = findViewById(R.id.no_data)


        // language_index 1 picks the English banner and instruction title, and 2 picks the Hindi
        // ones. Any other value, or a missing one (the default is 1), falls back to English.
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            banner.setImageResource(R.drawable.findd_banner_eng)
            InstructionName.text = activity!!.getString(R.string.instruction)
        } else  if (sharedPreferences!!.getInt("language_index", 1) == 2) {
            banner.setImageResource(R.drawable.findd_banner_hindi)
            InstructionName.text = activity!!.getString(R.string.Hinstruction)
        }else{
            InstructionName.text = activity!!.getString(R.string.instruction)
            banner.setImageResource(R.drawable.findd_banner_eng)
        }

        // The instruction card is loaded only when a non-empty URL is stored; a null or empty URL
        // just hides the card.
        val instruction = Utils(activity).getInstructionUrlFindDiff()
        if (instruction != null && instruction.length != 0) {
            var bitmapInstruction: Bitmap? = null
            // The callable runs getBitmapProfilePic on an io thread, because that method blocks
            // until Glide finishes. The result comes back on the main thread. fromCallable emits
            // one value and then completes, so the subscriber's onNext stores bitmapInstruction
            // before doOnComplete shows the card and turns the bitmap into bytes for
            // ViewImageActivity.
            val disposable = Observable.fromCallable {
                val instruction1 = Utils(activity).getInstructionUrlFindDiff()
                getBitmapProfilePic(instruction1)
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        cardInstruction.visibility = View.VISIBLE
                        val byteArray = Common.getBytArray(bitmapInstruction!!)
                        cardInstruction.setOnClickListener {
                            if (byteArray != null) {
                                val i = Intent(activity, ViewImageActivity::class.java)
                                i.putExtra("bitmapbytes", byteArray)
                                startActivity(i)
                            }
                        }
                    }
                    .doOnError {
                        try {
                            Logger.e("err-->>")
                            cardInstruction.visibility = View.GONE
                            it.stackTrace
                        } catch (e: Exception) {

                        }
                    }
                    .subscribe(Consumer { bitmap -> if (!activity!!.isFinishing && !activity!!.isDestroyed) bitmapInstruction = bitmap }, Consumer { throwable ->
                        if (!this@LevelFindDiffernce.isFinishing && !this@LevelFindDiffernce.isDestroyed) {
                            try {
                                cardInstruction.visibility = View.GONE
                                Logger.e("err-->>")
                                throwable.stackTrace
                            } catch (ex: Exception) {
                                cardInstruction.visibility = View.GONE
                            }
                        }
                    })
            // The subscription is added to compositeDisposable so that onDestroy can cancel a
            // download still in progress.
            compositeDisposable.add(disposable)
        }else{
           cardInstruction.visibility = View.GONE
        }

        // SNAP_TO_START makes the target item's row align with the top of the list rather than
        // just scroll into view.
        smoothScroller = object : LinearSmoothScroller(activity) {
            override fun getVerticalSnapPreference(): Int {
                return LinearSmoothScroller.SNAP_TO_START
            }
        }

        adapter = Level_find_diff_adapter(activity, levelList)
        // Two columns, so level n sits at adapter position n-1 and shares a row with its
        // neighbour: levels 1 and 2 form row 0, levels 3 and 4 form row 1.
        manager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = manager
        recyclerView!!.adapter = adapter
        swipeRefreshLayout!!.setOnRefreshListener(this)
        // Posted to the view so the refresh spinner is switched on after the layout is attached;
        // this also triggers the first getLevels call.
        swipeRefreshLayout!!.post(object : Runnable {
            override fun run() {
                swipeRefreshLayout!!.isRefreshing = true
                getLevels()
            }
        })

        // Opens the promoted app if installed, otherwise its Play Store page
        banner.setOnClickListener {
            // The promoted package name is read from preferences under the key findDifference. If
            // that package is not installed, the Play Store details page for it is opened, and any
            // failure to start that intent is ignored.
            val objectpackage = sharedPreferences!!.getString("findDifference", "d")

            if (!appInstalledOrNot(objectpackage!!)) {
                try {
                    activity!!.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$objectpackage")))
                } catch (e: Exception) {

                }
            } else {
                // This branch is reached only when appInstalledOrNot found the package; the launch
                // intent is then asserted to be non-null.
                val launchIntent = packageManager.getLaunchIntentForPackage(objectpackage)
                launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(launchIntent)

            }
        }

    }

    /**
     * Loads the image synchronously through Glide with submit().get(), blocking the calling
     * thread, so it is only called from the io scheduler. Any exception is caught and the bundled
     * drawable img_hindi is decoded and returned in its place, which means a failed download still
     * shows the instruction card.
     */
    fun getBitmapProfilePic(urll: String): Bitmap {

        try {
            val options: RequestOptions = RequestOptions()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
            return GlideApp.with(activity!!)
                    .asBitmap()
                    .load(urll)
                    .apply(options)
                    .submit()
                    .get()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return BitmapFactory.decodeResource(activity!!.resources, R.drawable.img_hindi)
    }

    /**
     * Clearing the disposables stops a pending instruction download, and destroying the AdView
     * releases the banner.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        mAdView?.destroy()
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed; that case
     * is the only path that returns false.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = activity!!.packageManager
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            return true
        } catch (e: PackageManager.NameNotFoundException) {
        }

        return false
    }

    /**
     * Shows the spinner, sets the animationOn preference to true and empties levelList before the
     * request starts, so the grid holds nothing until the reply is parsed. The registration id
     * comes from preferences, falling back to Common.regId. The body is decrypted with
     * Crypto.Decrypt before it is parsed as JSON.
     */
    private fun getLevels() {
        showProgressbar()
        sharedPreferences!!.edit().putBoolean("animationOn", true).apply()
        levelList.clear()
        call = mAPIService!!.getFindDiffList(sharedPreferences!!.getInt("regId", Common.regId))
        call!!.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Any HTTP code other than the SUCCESS resource value goes straight to the generic
                // error dialog.
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val jsonResponse = response.body()
                    try {
                        val jsonObj = JSONObject(Crypto.Decrypt(jsonResponse, activity))
                        if (jsonObj.getBoolean("status")) {

                            val currentLevel = jsonObj.getInt("currentLevel")
                            // Exactly four levels are always built. Levels before currentLevel get
                            // status 2, the current one gets 1 and later ones get 0. For example,
                            // currentLevel 3 gives statuses 2, 2, 1, 0 for levels 1 to 4.
                            for (i in 1..4) {

                                val level = Level()
                                level.level = i
                                level.currentLevel = currentLevel
                                if (i < currentLevel) {
                                    level.statusValue = 2
                                } else if (i > currentLevel) {
                                    level.statusValue = 0
                                } else {
                                    level.statusValue = 1
                                }
                                levelList.add(level)
                            }
                            if (levelList!!.size > 0) {
                                llListview!!.visibility = View.VISIBLE
                                recyclerView!!.visibility = View.VISIBLE
                                llNodata!!.visibility = View.GONE

                                // The recycled view pool is cleared so that cells bound with the
                                // old statuses are not reused.
                                recyclerView!!.recycledViewPool.clear()
                                // Both branches target the row that holds the current level. For
                                // currentLevel 2 the target is position 1, level 2 itself. For
                                // currentLevel 3 the target is position 3, which is level 4 in the
                                // same row as level 3 at position 2.
                                if (currentLevel% 2 == 0) {
                                    smoothScroller!!.targetPosition = currentLevel-1
                                }else{
                                    smoothScroller!!.targetPosition = currentLevel
                                }


                                manager!!.startSmoothScroll(smoothScroller)

                                adapter!!.notifyDataSetChanged()
                                // The adapter is notified twice: first with a full data change,
                                // then with an insert covering all positions from 0.
                                adapter!!.notifyItemRangeInserted(0, levelList!!.size)

                                hideprogressbar()
                            } else {
                                llListview!!.visibility = View.GONE
                                llNodata!!.visibility = View.VISIBLE
                                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                    nodata!!.text = jsonObj.getString("message")
                                } else
                                    if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                        nodata!!.text = jsonObj.getString("messageHindi")
                                    } else {
                                        nodata!!.text = jsonObj.getString("message")
                                    }
                                hideprogressbar()
                            }
                        } else {
                            // A false status shows the server message in the chosen language,
                            // using messageHindi for index 2 and message otherwise. Because of
                            // showDialog's OK handler, this also ends the activity.
                            hideprogressbar()
                            if (sharedPreferences!!.getInt("language_index", 1) == 1) {

                                showDialog(jsonObj.getString("message"))
                            } else
                                if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                    showDialog(jsonObj.getString("messageHindi"))
                                } else {
                                    showDialog(jsonObj.getString("message"))
                                }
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

            // Network or conversion failures hide the spinner and show the same generic dialog.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                showDialog(getString(R.string.something_wrong))

            }
        })
    }

    /**
     * Opens a full-width, centred dialog with a transparent background. It is shown only if the
     * activity is not finishing, and its views are filled in after show(). The OK handler plays a
     * click sound, dismisses the dialog and finishes the activity, so every error reported this
     * way closes the level screen.
     */
    fun showDialog(message: String) {
        // custom dialog
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val text = dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val text_title = dialog.findViewById<View>(R.id.title) as AppCompatTextView
        val text_cancle = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val text_ok = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView

        text_ok.text = getString(R.string.ok)

        text.text = message
        text_ok.setOnClickListener {
            ClickSound(activity!!).playSound()

            dialog.dismiss()
            finish()
        }
    }


    /**
     * Pull-to-refresh runs the full getLevels cycle again, which clears the list before reloading
     * it.
     */
    override fun onRefresh() {
        getLevels()
    }

    /**
     * The grid is hidden while loading, so the half-built list is never on screen.
     */
    fun showProgressbar() {
        swipeRefreshLayout!!.isRefreshing = true
        recyclerView!!.visibility = View.GONE
    }

    /**
     * The grid is made visible again on every outcome, including errors, where the list may still
     * be empty.
     */
    fun hideprogressbar() {
        recyclerView!!.visibility = View.VISIBLE
        swipeRefreshLayout!!.isRefreshing = false

    }

    override fun onResume() {
        // The marker action is only set by onCreate; any later resume restarts the screen to reload it
        val stt = intent.action
        if (stt != null && stt == "Already created") {
            // The marker is cleared after the first resume, so any later resume takes the else
            // branch.
            intent.action = null
        } else {
            // A fresh instance of this activity is started with no transition animation and this
            // one finishes. The new instance's onCreate sets the marker again, which is how a
            // later resume reloads the levels from the server.
            val intent = Intent(this, LevelFindDiffernce::class.java)
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        }
        super.onResume()
    }


}
