/*
 * Shows a two-column grid of four levels for a pipe puzzle, together with a banner ad, a
 * promotional banner image and an optional instruction image. The level progress comes from an
 * encrypted server response. onCreate reads preferences, sets up the ad through showHideG, then
 * calls initView, which wires the grid and posts the first getLevels call; pulling to refresh
 * calls getLevels again. getLevels decrypts the reply, derives each level's status from
 * currentLevel, fills the shared levelList that the adapter reads, and scrolls to the current
 * level's row. Every failure path ends in showDialog, whose OK button finishes the activity, while
 * onResume relies on the intent action set in onCreate to tell a first resume from a later one.
 */
package com.tortavia.rozonline.coloredpipes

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
import com.google.android.material.card.MaterialCardView
import com.orhanobut.logger.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LevelsColoredActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * The same list instance is handed to the adapter in initView, so getLevels changes it in
     * place and then notifies the adapter instead of replacing it.
     */
    var levelList = ArrayList<Any>()
    var adapter: Coloredpipest_adapter? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var llListview: LinearLayoutCompat? = null
    private var llNodata: LinearLayoutCompat? = null
    private var recyclerView: RecyclerView? = null
    private var nodata: TextView? = null
    var wait: Boolean = false
    private var mAPIService: ApiInterface? = null
    var call: Call<String>? = null
    var activity: AppCompatActivity? = null
    /**
     * Starts at 0 and grows by one per failed banner load; loads happen with the counter at 0, 1
     * and 2, so there are three attempts in total before showHideG stops.
     */
    private var appFailed: Int = 0 //If our app failed to load any ad,try again a max of 2 more times.
    var mAdView: AdView? = null
    var sharedPreferences: SharedPreferences? = null
    var adContainer: LinearLayout? = null
    var manager: GridLayoutManager? = null
    var smoothScroller: RecyclerView.SmoothScroller? = null
    var cd: ConnectionDetector? = null

    /**
     * Name of the SharedPreferences file that every preference read and write in this activity
     * uses.
     */
    var pref_name = Common.pref_name
    private var ImageOverlayadview: ImageView? = null
    var displayad = 1

    var whichAdFirst = 1

    private var bannerContainer: LinearLayout? = null
    /**
     * Assigned in onCreate before initView subscribes anything, and cleared in onDestroy so
     * pending image loads stop delivering.
     */
    lateinit var compositeDisposable:CompositeDisposable
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.levels_coloredpipes)
        getScreenDimen()
        activity = this
        val calledIntent = intent
        // Marks this intent so that the onResume right after creation is recognised as the first
        // one; onResume clears the mark again.
        calledIntent.action = "Already created"
        mAPIService = ApiUtils.getAPIService(activity!!)
        cd = ConnectionDetector(activity)
        compositeDisposable=CompositeDisposable()
        SaveState.collapse = true


        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // Both displayad and whichAdFirst fall back to 1 when the preference is absent.
        displayad = sharedPreferences!!.getInt("displayad", 1)
        whichAdFirst = sharedPreferences!!.getInt("whichAdFirst", 1)
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)

        // Setting a listener, even an empty one, makes the overlay clickable, so taps on it are
        // consumed instead of reaching views beneath it.
        ImageOverlayadview!!.setOnClickListener {
        }
        Utils(activity).setFirstTimejoinPoint()

        // Ad setup has to come after the containers above are found, since showHideG and
        // addBannerLoding dereference them with !!.
        showHideG()
        initView()
    }



    /**
     * Loads the image at urll through Glide and blocks on submit().get() until it is decoded, so
     * it must run off the main thread; initView calls it on the io scheduler. Any exception, such
     * as a failed download, falls back to decoding the bundled img_hindi drawable.
     */
    fun getBitmapProfilePic(urll: String): Bitmap {
        var theBitmap: Bitmap? = null
        try {
            val getOptiondesc = RequestOptions().priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            theBitmap = GlideApp.with(activity!!).asBitmap()
                .load(urll).apply(getOptiondesc).submit().get()
        } catch (e: Exception) {
            e.printStackTrace()
            theBitmap = BitmapFactory.decodeResource(
                activity!!.resources,
                R.drawable.img_hindi
            );
        }
        return theBitmap!!
    }
    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the instruction image subscription, so its callbacks do not touch
        // views after the activity is gone.
        compositeDisposable.clear()
        mAdView?.destroy()
    }
    private fun getScreenDimen() {
        val dm = resources.displayMetrics
        // Stores the screen width and height in pixels in DataHandler's shared fields.
        DataHandler.device_width = dm.widthPixels
        DataHandler.device_height = dm.heightPixels
    }

    /**
     * Loads a banner and shows its container when Utils(activity).bId() is non-null, and otherwise
     * hides both ad containers. Once appFailed passes 2 it does nothing, which leaves the
     * containers as they were.
     */
    fun showHideG() {
        if (appFailed <= 2) { //If our app failed to load any ad,try again a max of 2 more times.
            if (Utils(
                    activity
                ).bId() != null
            ) {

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
     * Shows the overlay image unless Utils(activity).checkTimeB() returns true;
     * onAdLeftApplication shows it and records the time with setLastTimeB.
     */
    fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB())
            ImageOverlayadview!!.visibility = View.GONE
        else
            ImageOverlayadview!!.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the banner from scratch on each call: the old AdView is destroyed and the container
     * emptied first, so a retry never stacks a second banner in the container.
     */
    fun addBannerLoding() {
        mAdView?.destroy()
        if (adContainer!!.childCount > 0) {
            adContainer!!.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView!!.setAdSize(AdSize.BANNER)
        mAdView!!.adUnitId = Utils(activity).bId()
        adContainer!!.addView(mAdView)
        val deviceId = "B3EEABB8EE11C2BE770B684D95219ECB"
        val deviceId2 = "6EE36877D3E7CA526E12D0D16E87D51D"
        // Requests built this way mark the two listed devices as test devices, so those devices
        // receive test ads.
        val adRequest = AdRequest.Builder()
            .addTestDevice(deviceId)
            .addTestDevice(deviceId2)
            .build()
        mAdView!!.loadAd(adRequest)
        // A failed load counts one failure and re-enters showHideG, which builds a fresh AdView;
        // once appFailed reaches 3 the retries stop.
        mAdView!!.adListener = object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                appFailed++
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                // When a tap on the ad takes the user out of the app, the overlay is shown and the
                // time is stored for the later checkTimeB comparison in
                // checkDisplayOverlayBannerG.
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()


            }


        }

    }

    private fun initView() {
        val pref = sharedPreferences
        // A language_index of 2 selects the Hindi-named banner and instruction string; 1 and any
        // other value fall through to the English ones.
        if (pref!!.getInt("language_index", 1) == 1) {

            findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.connecting_dots_eng)

            findViewById<TextView>(R.id.InstructionName).text = activity!!.getString(R.string.instruction)

        } else if (pref!!.getInt("language_index", 1) == 2) {
            findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.connecting_dots_hindi)
            findViewById<TextView>(R.id.InstructionName).text = activity!!.getString(R.string.Hinstruction)

        } else {
            findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.connecting_dots_eng)

            findViewById<TextView>(R.id.InstructionName).text = activity!!.getString(R.string.instruction)

        }

        // SNAP_TO_START makes the scroll bring the row holding the target position to the top of
        // the list, not just into view.
        smoothScroller = object : LinearSmoothScroller(activity) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        llListview = findViewById(R.id.ll_listview)
        recyclerView = findViewById(R.id.recycler_view)
        llNodata = findViewById(R.id.ll_nodata)
        nodata = findViewById(R.id.nodata)

        adapter = Coloredpipest_adapter(activity, levelList)
        // With two columns, positions 0 and 1 share the first row and positions 2 and 3 share the
        // second.
        manager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = manager
        recyclerView!!.adapter = adapter
        swipeRefreshLayout!!.setOnRefreshListener(this)
        /**
         * Showing Swipe Refresh animation on activity create
         */
        swipeRefreshLayout!!.post {
            swipeRefreshLayout!!.isRefreshing = true
            getLevels()
        }





        findViewById<ImageView>(R.id.banner).setOnClickListener {
            // The package to promote comes from the connectingDots preference, with "d" used when
            // it is unset.
            var packageName = sharedPreferences!!.getString("connectingDots", "d")
            if (!appInstalledOrNot(packageName!!)) {
                // When the package is not installed, its store details page is opened; any
                // exception, such as no app able to handle the view intent, is ignored and nothing
                // happens.
                try {
                    activity!!.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                } catch (e: Exception) {
                }

            } else {
                // When the package is installed, it is launched in a new task through its launcher
                // intent.
                val launchIntent =
                    packageManager.getLaunchIntentForPackage(packageName)!!
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(launchIntent)
            }

        }
        // With no instruction image URL configured, the instruction card is hidden and no download
        // starts.
        if(Utils(activity).getInstructionUrlColoredPipes().isNullOrEmpty()){
            findViewById<MaterialCardView>(R.id.cardInstruction).visibility=View.GONE
        }
        else{
            var bitmapInstruction: Bitmap?=null
            // Downloads the instruction image on the io scheduler and delivers it on the main
            // thread; fromCallable emits one bitmap and then completes.
            val disposable1= Observable.fromCallable(object : Callable<Bitmap> {
                @Throws(Exception::class)
                override fun call(): Bitmap? {
                    return getBitmapProfilePic(Utils(activity).getInstructionUrlColoredPipes())
                }
            })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(object : Action {
                    @Throws(Exception::class)
                    override fun run() {
                        findViewById<MaterialCardView>(R.id.cardInstruction).visibility=View.VISIBLE
                        var instructionBytes = Common.getBytArray(bitmapInstruction!!)
                        findViewById<MaterialCardView>(R.id.cardInstruction).setOnClickListener(object :View.OnClickListener{
                            override fun onClick(p0: View?) {
                                if(instructionBytes!=null){
                                    val ints = Intent(activity, ViewImageActivity::class.java)
                                        ints.putExtra("bitmapbytes", instructionBytes)
                                        startActivity(ints)
                                }
                            }
                        })

                    }
                })
                .doOnError(object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable?) {
                        try {
                            Logger.e("err-->>")
                            findViewById<MaterialCardView>(R.id.cardInstruction).visibility=View.GONE
                            t!!.stackTrace
                        } catch (e: java.lang.Exception) {
                        }

                    }

                })
                .subscribe(object : Consumer<Bitmap> {
                    @Throws(Exception::class)
                    override fun accept(t: Bitmap) {
                        // The bitmap is kept only while the activity is neither finishing nor
                        // destroyed.
                        if (!activity!!.isFinishing && !activity!!.isDestroyed) {
                            bitmapInstruction = t

                        }
                    }
                }, object : Consumer<Throwable> {
                    @Throws(Exception::class)
                    override fun accept(t: Throwable?) {
                        // The error consumer hides the card again, but only while the activity is
                        // still alive.
                        if (!this@LevelsColoredActivity.isFinishing && !this@LevelsColoredActivity.isDestroyed) {
                            try {
                                findViewById<MaterialCardView>(R.id.cardInstruction).visibility=View.GONE
                                Logger.e("err-->>")
                                t!!.stackTrace
                            } catch (e: java.lang.Exception) {
                                findViewById<MaterialCardView>(R.id.cardInstruction).visibility=View.GONE
                            }
                        }
                    }

                })


            // Registered here so that onDestroy can dispose it.
            compositeDisposable.add(disposable1)
        }



    }

    /**
     * Reports whether the package named by uri is installed by asking PackageManager for its info;
     * a NameNotFoundException means the package is absent.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = activity!!.packageManager
        var app_installed: Boolean
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }


    /**
     * Reloads the level list from the server and empties the list before sending the request. It
     * refills the list with four levels only when the HTTP code equals R.integer.SUCCESS and the
     * decrypted JSON has status true. A status of false shows the server's message in the chosen
     * language. A bad code, a network failure, a JSON error or any other exception shows the
     * generic something_wrong message, and every branch stops the spinner.
     */
    private fun getLevels() {

        showProgressbar()
        val editor = sharedPreferences!!.edit()
        // Sets the animationOn preference to true before each load.
        editor.putBoolean("animationOn", true)
        editor.apply()
        levelList.clear()
        // Sends the stored regId, or Common.regId when none is saved.
        call = mAPIService!!.getjoinPointsList(sharedPreferences!!.getInt("regId", Common.regId))
        call!!.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val response1 = response.body()
                    try {
                        // The body arrives encrypted, and Crypto.Decrypt turns it into the JSON
                        // text parsed here.
                        val baseJson = JSONObject(Crypto.Decrypt(response1, activity))
                        if (baseJson.getBoolean("status")) {
                            val currentLevel = baseJson.getInt("currentLevel")
                            // Each level's status comes from comparing i with currentLevel: with
                            // currentLevel 3, levels 1 and 2 get 2, level 3 gets 1 and level 4
                            // gets 0.
                            for (i in 1..4) {
                                val level = Level()
                                level.level = i
                                level.currentLevel = currentLevel
                                if (i < currentLevel) {
                                    level.statusValue = 2//complete

                                } else if (i > currentLevel) {
                                    level.statusValue = 0 //lock

                                } else {
                                    level.statusValue = 1 //in progress
                                }
                                levelList.add(level)
                            }

                            if (levelList.size > 0) {
                                llListview!!.visibility = View.VISIBLE
                                recyclerView!!.visibility = View.VISIBLE
                                llNodata!!.visibility = View.GONE

                                recyclerView!!.recycledViewPool.clear()

                                // Level i sits at position i-1, so the target is always a position
                                // in the current level's row. For example, currentLevel 3 targets
                                // position 3, which shares a row with position 2; currentLevel 4
                                // targets position 3 itself; currentLevel 1 targets position 1 in
                                // the first row.
                                if (currentLevel % 2 == 0)
                                    smoothScroller!!.targetPosition = currentLevel-1
                                else
                                    smoothScroller!!.targetPosition = currentLevel
                                manager!!.startSmoothScroll(smoothScroller)

                                adapter!!.notifyDataSetChanged()
                                adapter!!.notifyItemRangeInserted(0, levelList.size)

                                hideprogressbar()
                            } else {
                                llListview!!.visibility = View.GONE
                                llNodata!!.visibility = View.VISIBLE
                                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                    nodata!!.text = baseJson.getString("message")
                                } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                    nodata!!.text = baseJson.getString("messageHindi")
                                } else {
                                    nodata!!.text = baseJson.getString("message")
                                }
                                hideprogressbar()

                            }
                        } else {
                            hideprogressbar()
                            if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                showDialog(baseJson.getString("message"))
                            } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                showDialog(baseJson.getString("messageHindi"))
                            } else {
                                showDialog(baseJson.getString("message"))
                            }

                        }
                    } catch (j: JSONException) {
                        hideprogressbar()
                        showDialog(getString(R.string.something_wrong))
                    } catch (s: Exception) {
                        s.printStackTrace()
                        hideprogressbar()
                        showDialog(getString(R.string.something_wrong))
                    }

                } else {
                    hideprogressbar()
                    showDialog(getString(R.string.something_wrong))


                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                showDialog(getString(R.string.something_wrong))

            }
        })
    }

    /**
     * Shows a centred, full-width dialog with a transparent background and the given message, but
     * only while the activity is not finishing. The OK button plays a click sound, dismisses the
     * dialog and finishes the activity, so every message shown here closes the screen.
     */
    fun showDialog(message: String) {

        val context = activity
        val dialog = Dialog(context!!)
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
        if (!isFinishing)
            dialog.show()


        val txt = dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val txtCancel = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val txtOkay = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView
        txtOkay.text = getString(R.string.ok)
        txt.text = message
        txtOkay.setOnClickListener { view ->
            ClickSound(activity!!).playSound()
            dialog.dismiss()
            finish()
        }


    }

    /**
     * Pull-to-refresh runs the same load as the first one.
     */
    override fun onRefresh() {
        getLevels()
    }

    /**
     * While loading, the spinner runs and the grid is hidden; hideprogressbar reverses both
     * changes.
     */
    fun showProgressbar() {
        swipeRefreshLayout!!.isRefreshing = true
        recyclerView!!.visibility=View.GONE
    }

    fun hideprogressbar() {
        recyclerView!!.visibility=View.VISIBLE
        swipeRefreshLayout!!.isRefreshing = false


    }

    /**
     * The first resume after onCreate finds the "Already created" action and clears it. Any later
     * resume finds no action, so it replaces this activity with a new instance without a
     * transition animation, which runs onCreate and the level load again.
     */
    override fun onResume() {
        val previouslyStarted = intent.action
        if (previouslyStarted != null && previouslyStarted == "Already created") {
            val calledIntent = intent
            calledIntent.action = null
        } else {
            startActivity(Intent(this, LevelsColoredActivity::class.java))
            this@LevelsColoredActivity.overridePendingTransition(0, 0)
            finish()
        }
        super.onResume()
    }

    companion object {
        var packName = "5x5"
    }
}
