/*
 * Shows a two-column grid of four levels for a puzzle game, with a banner ad above it, an optional
 * instruction image and a promo image that opens or installs another app. onCreate reads saved
 * preferences, sets up the banner through showHideG, and then calls initView, which wires the list
 * and starts getLevels. getLevels asks the server for the player's current level, decrypts and
 * parses the reply, rebuilds levelList, and scrolls to the current level; any failure shows a
 * dialog whose OK button closes the screen. Background image loads are held in compositeDisposable
 * and cleared in onDestroy, and onResume uses the intent action as a flag to restart the screen
 * when it is resumed a second time.
 */
package com.tortavia.rozonline.bp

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
import com.tortavia.rozonline.coloredpipes.DataHandler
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

import java.util.ArrayList
import java.util.concurrent.Callable

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LevelsJoinPartsActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set to this activity in onCreate and used as the Context for the helpers, dialogs and ads
     * below, so nothing may touch it before onCreate runs.
     */
    var activity: AppCompatActivity? = null
    private var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    var manager: GridLayoutManager? = null
    private var llListview: LinearLayoutCompat? = null
    private var llNodata: LinearLayoutCompat? = null
    private var nodata: TextView? = null
    /**
     * The same list object is passed to the adapter in initView; getLevels clears and refills it
     * in place and then notifies the adapter.
     */
    var levelList = ArrayList<Any>()


    /**
     * Built in initView to snap its target row to the top; getLevels sets the target position
     * before each scroll.
     */
    var smoothScroller: RecyclerView.SmoothScroller? = null
    var adapter: Joinparts_adapter? = null
    var wait = false
    var sharedPreferences: SharedPreferences? = null
    var pref_name: String = Common.pref_name
    var cd: ConnectionDetector? = null

    // Retrofit Api
    private var mAPIService: ApiInterface? = null
    /**
     * The latest level request, replaced on every getLevels call, including each pull-to-refresh.
     */
    var call: Call<String>? = null

    //Admob
    var mAdView: AdView? = null
    /**
     * Counts banner load failures; showHideG only reloads while it is 2 or less, which allows at
     * most three load attempts.
     */
    private var appFailed = 0
    var displayad = 1
    var whichAdFirst = 1
    var adContainer: LinearLayout? = null
    private var bannerContainer: LinearLayout? = null
    private var ImageOverlayadview: ImageView? = null
    /**
     * lateinit, so it must be created in onCreate before initView subscribes to it and before
     * onDestroy clears it.
     */
    lateinit var compositeDisposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.levels_coloredpipes)
        getScreenDimen()
        activity = this
        val intent = intent
        // Marks this intent as freshly created; onResume reads and clears this marker to tell a
        // first resume from a later one.
        intent.action = "Already created"
        mAPIService = ApiUtils.getAPIService(activity!!)
        cd = ConnectionDetector(activity)
        compositeDisposable = CompositeDisposable()
        SaveState.collapse = true
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        displayad = sharedPreferences!!.getInt("displayad", 1)
        whichAdFirst = sharedPreferences!!.getInt("whichAdFirst", 1)
        // These views must be found before showHideG runs, because it and addBannerLoding
        // dereference them with !!.
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        ImageOverlayadview!!.setOnClickListener {
            ClickSound(activity!!).playSound()
        }
        Utils(activity).setFirstTimeJoinParts()
        showHideG()
        initView()
    }

    /**
     * Stores the screen size in shared static fields on DataHandler for other code to read.
     */
    private fun getScreenDimen() {
        val dm = resources.displayMetrics
        DataHandler.device_width = dm.widthPixels
        DataHandler.device_height = dm.heightPixels
    }

    /**
     * Builds the banner when Utils supplies an ad unit id and hides both ad containers when it
     * does not. It is also called again from the ad's failure callback, so it works as a retry
     * loop: failures one and two trigger a reload, and on the third failure appFailed reaches 3
     * and nothing more happens.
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
     * Hides the overlay image when Utils(activity).checkTimeB() is true and shows it otherwise;
     * the overlay's click listener only plays a sound.
     */
    fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    /**
     * Replaces any earlier banner: it destroys the previous AdView, empties the container, then
     * creates, attaches and loads a new one.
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
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView!!.loadAd(adRequest)
        mAdView!!.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // Counting before calling showHideG is what eventually ends the retries.
                appFailed = appFailed + 1
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded()
            }

            // When an ad click leaves the app, the overlay is shown and the time is recorded
            // through Utils, which checkDisplayOverlayBannerG consults on the next banner build.
            override fun onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        }
    }

    /**
     * Finds the list views, localizes the header, starts the optional instruction image load, sets
     * up the grid, kicks off the first fetch and wires the promo banner click.
     */
    private fun initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        llListview = findViewById(R.id.ll_listview)
        recyclerView = findViewById(R.id.recycler_view)
        llNodata = findViewById(R.id.ll_nodata)
        nodata = findViewById(R.id.nodata)
        // A language_index of 2 selects the Hindi image and text; every other value, including the
        // default 1, falls back to English.
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            val Imagebanner = findViewById<ImageView>(R.id.banner)
            Imagebanner.setImageResource(R.drawable.jigsaw_puzzles_eng)
            val InstructionName = findViewById<TextView>(R.id.InstructionName)
            InstructionName.text = activity!!.getString(R.string.instruction)
        } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
            val Imagebanner = findViewById<ImageView>(R.id.banner)
            Imagebanner.setImageResource(R.drawable.jigsaw_puzzles_hindi)
            val InstructionName = findViewById<TextView>(R.id.InstructionName)
            InstructionName.text = activity!!.getString(R.string.Hinstruction)
        } else {
            val Imagebanner = findViewById<ImageView>(R.id.banner)
            Imagebanner.setImageResource(R.drawable.jigsaw_puzzles_eng)
            val InstructionName = findViewById<TextView>(R.id.InstructionName)
            InstructionName.text = activity!!.getString(R.string.instruction)
        }
        // The instruction card stays hidden unless Utils provides a non-empty URL.
        var instructionURL: String? = Utils(activity).instructionUrlJoinPart
        if (instructionURL != null && instructionURL.isNotEmpty()) {
            var bitmapInstruction: Bitmap? = null
            // Runs getBitmapProfilePic on an io thread, because its Glide call blocks, and
            // delivers the result on the main thread.
            compositeDisposable.add(Observable.fromCallable(Callable<Bitmap> {
                val instructionURL: String = Utils(activity).instructionUrlJoinPart
                getBitmapProfilePic(instructionURL)
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action {
                    findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.VISIBLE
                    // The bitmap is turned into bytes once and reused for every tap, which opens
                    // ViewImageActivity with them under the extra key bitmapbytes.
                    val bytArray = Common.getBytArray(bitmapInstruction!!)
                    findViewById<MaterialCardView>(R.id.cardInstruction).setOnClickListener {
                        if (bytArray != null) {
                            val intent = Intent(activity, ViewImageActivity::class.java)
                            intent.putExtra("bitmapbytes", bytArray)
                            startActivity(intent)

                        }
                    }
                })
                .doOnError(Consumer<Throwable> {
                    try {
                        Logger.e("err-->>")
                        findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.GONE
                        it!!.stackTrace
                    } catch (e: Exception) {
                    }
                })
                .subscribe(Consumer<Bitmap> { o: Bitmap? ->
                    if (!activity!!.isFinishing && !activity!!.isDestroyed) {
                        // The image is kept only while the activity is still alive; onNext reaches
                        // this subscriber before doOnComplete above runs.
                        bitmapInstruction = o
                    }
                }, io.reactivex.functions.Consumer<Throwable> { throwable: Throwable? ->
                    if (!this@LevelsJoinPartsActivity.isFinishing && !this@LevelsJoinPartsActivity.isDestroyed) {
                        try {
                            findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.GONE
                            Logger.e("err-->>")
                            throwable!!.stackTrace
                        } catch (e: Exception) {
                            findViewById<MaterialCardView>(R.id.cardInstruction).visibility =
                                View.GONE
                        }
                    }
                })
            )
        } else {
            findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.GONE
        }

        // SNAP_TO_START lines the target item up with the top edge of the list.
        smoothScroller = object : LinearSmoothScroller(activity) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        adapter = Joinparts_adapter(activity, levelList)
        // Two columns, so the four levels fill two rows: positions 0 and 1, then 2 and 3.
        manager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = manager
        recyclerView!!.adapter = adapter
        swipeRefreshLayout!!.setOnRefreshListener(this)
        // Posting defers this until the layout is attached, so the refresh spinner can show while
        // the first fetch runs.
        swipeRefreshLayout!!.post(Runnable {
            swipeRefreshLayout!!.isRefreshing = true
            getLevels()
        })

        val banner = findViewById<ImageView>(R.id.banner)
        banner.setOnClickListener(View.OnClickListener {
            // Reads a package name from preferences, with "d" as the default. If that app is not
            // installed it opens the store listing, and if it is installed it launches it in a new
            // task.
            val jigsawPuzzel = sharedPreferences!!.getString("jigsawPuzzel", "d")
            var status = jigsawPuzzel?.let { appInstalledOrNot(it) }
            if (!status!!) {
                try {
                    activity!!.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$jigsawPuzzel")
                        )
                    )
                } catch (e: Exception) {

                }
            } else {
                val packageManager = packageManager
                val intentCamera = packageManager.getLaunchIntentForPackage(jigsawPuzzel)
                intentCamera!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intentCamera)
            }
        })
    }

    /**
     * Blocks the calling thread until Glide returns the bitmap, so it must never run on the main
     * thread.
     */
    fun getBitmapProfilePic(urll: String): Bitmap {
        return try {
            val options = RequestOptions()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            GlideApp.with(activity!!)
                .asBitmap()
                .load(urll)
                .apply(options)
                .submit()
                .get()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any load failure returns a bundled drawable instead, so the instruction card is
            // still shown, with that fallback image.
            BitmapFactory.decodeResource(activity!!.getResources(), R.drawable.img_hindi)
        }
    }

    /**
     * Clearing the disposables stops a pending image load from calling back into this destroyed
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        mAdView?.destroy()
    }

    /**
     * Fetches the player's progress for the saved regId, falling back to Common.regId. The list is
     * cleared before the request goes out, so the grid is empty until a reply arrives.
     */
    private fun getLevels() {
        showProgressbar()
        val editor = sharedPreferences!!.edit()
        editor.putBoolean("animationOn", true)
        editor.apply()
        levelList.clear()
        call = mAPIService!!.getjoinPartsList(sharedPreferences!!.getInt("regId", Common.regId))
        call!!.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Only a response code equal to the SUCCESS integer resource is parsed; every
                // other code shows the generic error dialog.
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val responseString = response.body()
                    try {
                        val `object` =
                            JSONObject(Crypto.Decrypt(responseString, activity))
                        if (`object`.getBoolean("status")) {
                            val currentLevel = `object`.getInt("currentLevel")
                            // Always four levels, whatever the server sends; only their status
                            // depends on currentLevel.
                            for (i in 1..4) {
                                val level = Level()
                                level.level = i
                                level.currentLevel = currentLevel
                                // Levels below the current one get 2, the current level gets 1 and
                                // later levels get 0. For example, with currentLevel 3, levels 1
                                // and 2 are 2, level 3 is 1 and level 4 is 0.
                                if (i < currentLevel) {
                                    level.statusValue = 2
                                } else if (i > currentLevel) {
                                    level.statusValue = 0
                                } else {
                                    level.statusValue = 1
                                }
                                levelList.add(level)
                            }
                            if (levelList.size > 0) {
                                llListview!!.visibility = View.VISIBLE
                                recyclerView!!.visibility = View.VISIBLE
                                llNodata!!.visibility = View.GONE
                                recyclerView!!.getRecycledViewPool().clear()
                                // Level n sits at position n-1, and the target is the right-hand
                                // item of that level's row. For example, currentLevel 3 is at
                                // position 2 and odd, so the target is 3, in the same second row;
                                // currentLevel 2 is at position 1 and even, so the target is 1.
                                if (currentLevel % 2 == 0) {
                                    smoothScroller!!.targetPosition = currentLevel - 1
                                } else {
                                    smoothScroller!!.targetPosition = currentLevel
                                }
                                manager!!.startSmoothScroll(smoothScroller)
                                adapter!!.notifyDataSetChanged()
                                adapter!!.notifyItemRangeInserted(0, levelList.size)
                                hideprogressbar()
                            } else {
                                llListview!!.visibility = View.GONE
                                llNodata!!.visibility = View.VISIBLE
                                // The same language rule as the header applies: 2 means Hindi and
                                // anything else means English.
                                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                    nodata!!.text = `object`.getString("message")
                                } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                    nodata!!.text = `object`.getString("messageHindi")
                                } else {
                                    nodata!!.text = `object`.getString("message")
                                }
                                hideprogressbar()
                            }
                        } else {
                            hideprogressbar()
                            if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                showDialog(`object`.getString("message"))
                            } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                showDialog(`object`.getString("messageHindi"))
                            } else {
                                showDialog(`object`.getString("message"))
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

            // A network failure is treated the same way as a bad response.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                showDialog(getString(R.string.something_wrong))
            }
        })
    }

    /**
     * Returns true when PackageManager knows the package and false when it throws
     * NameNotFoundException.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val packageManager = activity!!.packageManager
        var app_installed: Boolean
        app_installed = try {
            packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return app_installed
    }

    /**
     * Shows a centered, untitled dialog with a transparent background and the given message.
     * Pressing OK dismisses it and also finishes the activity, so every error path in getLevels
     * ends this screen.
     */
    fun showDialog(message: String?) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Showing a dialog on a finishing activity is skipped; the buttons are still wired
        // afterwards.
        if (!isFinishing) {
            dialog.show()
        }
        val txt_msg: AppCompatTextView = dialog.findViewById(R.id.txt)
        val txtCancle: AppCompatTextView = dialog.findViewById(R.id.txt_cancle)
        val txtOkay: AppCompatTextView = dialog.findViewById(R.id.txt_okay)
        txtOkay.text = getString(R.string.ok)
        txt_msg.text = message
        txtOkay.setOnClickListener {
            ClickSound(activity!!).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * A swipe runs the same fetch as the first load, clearing and rebuilding the list.
     */
    override fun onRefresh() {
        getLevels()
    }

    /**
     * showProgressbar hides the grid while the spinner runs, and hideprogressbar reverses both;
     * each branch of getLevels calls hideprogressbar.
     */
    fun showProgressbar() {
        swipeRefreshLayout!!.isRefreshing = true
        recyclerView!!.visibility = View.GONE
    }

    fun hideprogressbar() {
        recyclerView!!.visibility = View.VISIBLE
        swipeRefreshLayout!!.isRefreshing = false
    }

    /**
     * On the first resume after onCreate, the marker is found and cleared. On any later resume the
     * marker is gone, so a new instance is started with no transition and this one finishes, which
     * reloads everything.
     */
    override fun onResume() {
        val intent = intent
        val action = intent.action
        if (action != null && action == "Already created") {
            intent.action = null //to prevent endless loop
        } else {
            startActivity(Intent(this, LevelsJoinPartsActivity::class.java))
            overridePendingTransition(0, 0)
            finish()
        }
        super.onResume()
    }
}
