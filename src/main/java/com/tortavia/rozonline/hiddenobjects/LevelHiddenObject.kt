/*
 * Shows a two-column grid of four hidden-object levels fetched from the server, along with a
 * banner ad, a tappable promo banner and an optional instruction image. onCreate reads
 * preferences, starts the ad path (showHideG calls addBannerLoding, whose failure listener calls
 * showHideG again) and then calls initView. initView wires the list and posts the first getLevels.
 * getLevels sends the stored "regId", decrypts and parses the reply, builds Level items around the
 * returned current level and scrolls to it; every failure path ends in showDialog, whose OK button
 * closes the screen. The Retrofit call, the Rx image load and the AdView are released in
 * onDestroy, and onResume relaunches the activity on every resume after the first.
 */
package com.tortavia.rozonline.hiddenobjects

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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tortavia.rozonline.R
import com.tortavia.rozonline.adapters.Level_hidden_object_adapter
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
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

 class LevelHiddenObject : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {

    lateinit var activity: AppCompatActivity
    private lateinit var mAPIService: ApiInterface
    /**
     * Holds the latest level request so onDestroy can cancel it; it is only initialized once
     * getLevels has run.
     */
    lateinit var call: Call<String>
    /**
     * Holds Level items and is the list handed to the adapter at construction, so getLevels fills
     * it in place rather than replacing it.
     */
    var levelList = ArrayList<Any>()
    /**
     * Counts failed banner loads; showHideG stops retrying once this passes 2.
     */
    private var appFailed: Int = 0
    lateinit var cd: ConnectionDetector

    lateinit var sharedPreferences: SharedPreferences
    var pref_name: String = Common.pref_name
    lateinit var compositeDisposable: CompositeDisposable
    var wait = false
    var displayad: Int = 1

    lateinit var adContainer: LinearLayout
    private lateinit var bannerContainer: LinearLayout
    private lateinit var ImageOverlayadview: ImageView
    lateinit var mAdView: AdView
    var whichAdFirst: Int = 1
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var llListview: LinearLayoutCompat
    private lateinit var recyclerView: RecyclerView
    private lateinit var llNodata: LinearLayoutCompat
    lateinit var smoothScroller: RecyclerView.SmoothScroller
    private lateinit var nodata: TextView
    lateinit var adapter: Level_hidden_object_adapter
    lateinit var manager: GridLayoutManager


    /**
     * Sets a marker action on the intent before anything else, so the first onResume can tell it
     * follows onCreate. Preferences are loaded before showHideG and initView because both read
     * from them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.level_hidden_object_activity)
        activity = this

        // onResume clears this marker on the first resume and restarts the activity when it is
        // absent.
        intent.action = "Already created"
        mAPIService = ApiUtils.getAPIService(activity)!!
        cd = ConnectionDetector(activity)
        compositeDisposable = CompositeDisposable()
        SaveState.setCollapse(true)

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        displayad = sharedPreferences.getInt("displayad", 1)

        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)



        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)

        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        ImageOverlayadview.setOnClickListener {

        }

        // Records the first visit to this screen through Utils before the ad and list setup.
        Utils(activity).setFirstTimeFindObject()

        showHideG()

        initView()
    }

    /**
     * Loads a banner when Utils provides a banner id, otherwise hides both ad containers. The
     * guard allows at most three load attempts: with appFailed at 0, 1 and 2 a load is tried, and
     * after the third failure it reaches 3 and nothing more happens. The containers then keep
     * their last visibility.
     */
    fun showHideG() {

        if (appFailed <= 2) {
            if (Utils(activity).bId() != null) {
                addBannerLoding()
                bannerContainer.visibility = View.GONE
                adContainer.visibility = View.VISIBLE

                checkDisplayOverlayBannerG()

            } else {
                adContainer.visibility = View.GONE
                bannerContainer.visibility = View.GONE
            }


        }


    }

    /**
     * Hides the overlay image when Utils.checkTimeB returns true and shows it otherwise.
     * onAdLeftApplication shows the overlay and records the time with setLastTimeB, which
     * checkTimeB is later compared against.
     */
    fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview.visibility = View.GONE
        } else {
            ImageOverlayadview.visibility = View.VISIBLE
        }
    }


    /**
     * Runs on every retry from showHideG, so it first destroys any previous AdView and empties the
     * container. Without this step, repeated failures would stack several banners in the
     * container.
     */
    fun addBannerLoding() {

        if (adContainer.childCount > 0) {
            if (::mAdView.isInitialized) {
                mAdView.destroy()
            }
            adContainer.removeAllViews()
        }

        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)

        val request = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
            .build()
        mAdView.loadAd(request)
        // The listener is attached right after loadAd; a failure bumps appFailed and re-enters
        // showHideG, which decides whether another attempt is made.
        mAdView.adListener = object : AdListener() {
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
                ImageOverlayadview.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()

            }
        }
    }

    /**
     * Language index 2 selects the Hindi banner and instruction text. Index 1 and every other
     * value use the English resources.
     */
    private fun initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        llListview = findViewById(R.id.ll_listview)
        recyclerView = findViewById(R.id.recycler_view)
        llNodata = findViewById(R.id.ll_nodata)
        nodata = findViewById(R.id.nodata)


        if (sharedPreferences.getInt("language_index", 1) == 1) {
            findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.findd_banner_eng)
            findViewById<TextView>(R.id.InstructionName).text = activity.getString(R.string.instruction)
        }else{
            if (sharedPreferences.getInt("language_index", 1) == 2) {
                findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.findd_banner_hindi)
                findViewById<TextView>(R.id.InstructionName).text = activity.getString(R.string.Hinstruction)
            }else{
                findViewById<TextView>(R.id.InstructionName).text = activity.getString(R.string.instruction)
                findViewById<ImageView>(R.id.banner).setImageResource(R.drawable.findd_banner_eng)
            }
        }

        // Snaps the target row to the top of the list instead of scrolling only until it becomes
        // visible.
        smoothScroller = object : LinearSmoothScroller(activity) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }

        adapter = Level_hidden_object_adapter(activity, levelList)
        // Two columns, so the four levels fill rows 0 and 1, with level i at adapter position i -
        // 1.
        manager = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        swipeRefreshLayout.setOnRefreshListener(this)
        // Posted so the refresh indicator is set and the first load starts only after the layout
        // is attached to its window.
        swipeRefreshLayout.post {
            swipeRefreshLayout.isRefreshing = true
            getLevels()
        }



        // Opens the package named by the "findObject" preference when it is installed, and
        // otherwise opens its store details page. Any exception from starting the store intent is
        // caught and ignored.
        findViewById<ImageView>(R.id.banner).setOnClickListener {

            val findObject = sharedPreferences.getString("findObject", "d")!!

            if (appInstalledOrNot(findObject)) {

                val launchIntent: Intent =
                    packageManager.getLaunchIntentForPackage(findObject)!!
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(launchIntent)

            } else {
                try {
                    activity.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$findObject")
                        )
                    )

                } catch (e: Exception) {
                }

            }

        }


        val instructionString = Utils(activity).instructionUrlHiddenObj

        // The instruction card is hidden when no instruction URL is configured. Otherwise it is
        // shown only after the image has finished loading.
        if (instructionString.isNullOrEmpty()) {
            findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.GONE


        } else {

            var bitmapInstruction: Bitmap? = null
            // getBitmapProfilePic blocks on Glide, so it runs on the io scheduler while the
            // results are handled on the main thread.
            val bitmapInstructions = Observable.fromCallable {
                getBitmapProfilePic(Utils(activity).instructionUrlHiddenObj)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {

                    findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.VISIBLE

                    val imgBytes = Common.getBytArray(bitmapInstruction!!)
                    findViewById<MaterialCardView>(R.id.cardInstruction).setOnClickListener {
                        if (imgBytes != null) {
                            val intent = Intent(activity, ViewImageActivity::class.java)
                            intent.putExtra("bitmapbytes", imgBytes)
                            startActivity(intent)
                        }
                    }

                }
                .doOnError { throwable ->
                    try {
                        Logger.e("err-->>")
                        findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.GONE

                        throwable.stackTrace
                    } catch (e: Exception) {

                    }
                }
                .subscribe(
                    { s: Bitmap ->
                        if (!activity.isFinishing && !activity.isDestroyed) {
                            bitmapInstruction = s
                        }
                    }
                ) { throwable: Throwable ->
                    if (!isFinishing && !isDestroyed) {
                        try {

                            findViewById<MaterialCardView>(R.id.cardInstruction).visibility =
                                View.GONE
                            Logger.e("err-->>")
                            throwable.stackTrace
                        } catch (e: Exception) {
                            findViewById<MaterialCardView>(R.id.cardInstruction).visibility =
                                View.GONE
                        }
                    }
                }

            // Registered so that onDestroy can dispose the load together with any other Rx work.
            compositeDisposable.add(bitmapInstructions)

        }


    }


    /**
     * Blocks the calling thread until Glide delivers the bitmap, using memory and disk caching.
     * Any exception returns a bundled drawable instead, so a failed download still produces an
     * image rather than an Rx error.
     */
    fun getBitmapProfilePic(urll: String): Bitmap {
        return try {
            val options = RequestOptions()
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
            GlideApp.with(activity)
                .asBitmap()
                .load(urll)
                .apply(options)
                .submit()
                .get()
        } catch (e: Exception) {
            e.printStackTrace()
            BitmapFactory.decodeResource(activity.resources, R.drawable.img_hindi)
        }

    }

    /**
     * Clears Rx work, cancels the pending level call and destroys the banner. Each lateinit field
     * is checked first because the call or the AdView may never have been created.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        if (::call.isInitialized) {
            call.cancel()
        }
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }

    }

    //Check any application is install or not
    private fun appInstalledOrNot(url: String): Boolean {
        val pm = activity.packageManager
        return try {
            pm.getPackageInfo(url, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


    /**
     * Shared by the first load and by pull-to-refresh. The list is cleared before the request, so
     * a failed refresh leaves the grid empty behind the error dialog.
     */
    private fun getLevels() {
        showProgressbar()
        val editor = sharedPreferences.edit()
        // Sets "animationOn" to true in preferences on every load, using an asynchronous apply.
        editor.putBoolean("animationOn", true)
        editor.apply()
        levelList.clear()
        // Uses the stored "regId", falling back to Common.regId when none has been saved.
        call = mAPIService.getFindObjectList(
            sharedPreferences.getInt(
                "regId",
                Common.regId
            )
        )
        // Callbacks arrive on the main thread; each one first returns early if the activity is
        // finishing or destroyed, so no view is touched after close.
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (isFinishing || isDestroyed) {
                    return
                }
                // Only the status code equal to R.integer.SUCCESS is parsed; any other code shows
                // the generic error dialog.
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val data = response.body()
                    try {
                        val jsonObject =
                            JSONObject(Crypto.Decrypt(data, activity))
                        if (jsonObject.getBoolean("status")) {
                            val currentLevel = jsonObject.getInt("currentLevel")
                            // Builds four levels with a status that depends on the current level:
                            // 2 before it, 1 at it and 0 after it. For example, currentLevel 3
                            // gives statuses 2, 2, 1, 0.
                            for (i in 1..4) {
                                val level = Level()
                                level.level = i
                                level.currentLevel = currentLevel
                                when {
                                    i < currentLevel -> {
                                        level.statusValue = 2
                                    }
                                    i > currentLevel -> {
                                        level.statusValue = 0
                                    }
                                    else -> {
                                        level.statusValue = 1
                                    }
                                }
                                levelList.add(level)
                            }
                            if (levelList.size > 0) {
                                llListview.visibility = View.VISIBLE
                                recyclerView.visibility = View.VISIBLE
                                llNodata.visibility = View.GONE
                                // Clears cached item views so that rows rebind with the new
                                // statuses instead of reusing views built for the old data.
                                recyclerView.recycledViewPool.clear()
                                // Targets the second cell of the row that holds the current level.
                                // currentLevel 3 sits at position 2, and the target is 3 in the
                                // same row. currentLevel 4 sits at position 3, and the target is 3
                                // (4 - 1). Level 1 and level 2 both target position 1.
                                if (currentLevel % 2 == 0) {
                                    smoothScroller.targetPosition = currentLevel - 1
                                } else {
                                    smoothScroller.targetPosition = currentLevel
                                }
                                manager.startSmoothScroll(smoothScroller)
                                adapter.notifyDataSetChanged()
                                adapter.notifyItemRangeInserted(0, levelList.size)
                                hideprogressbar()
                            } else {
                                // Shows the server's message in the no-data view, choosing
                                // "messageHindi" for language index 2 and "message" otherwise.
                                llListview.visibility = View.GONE
                                llNodata.visibility = View.VISIBLE
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    nodata.text = jsonObject.getString("message")
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    nodata.text = jsonObject.getString("messageHindi")
                                } else {
                                    nodata.text = jsonObject.getString("message")
                                }
                                hideprogressbar()
                            }
                        } else {
                            // A false "status" is reported through the dialog in the user's
                            // language. Because the dialog's OK button finishes the activity, this
                            // ends the screen.
                            hideprogressbar()
                            if (sharedPreferences.getInt("language_index", 1) == 1) {
                                showDialog(jsonObject.getString("message"))
                            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                showDialog(jsonObject.getString("messageHindi"))
                            } else {
                                showDialog(jsonObject.getString("message"))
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

            override fun onFailure(call: Call<String>, t: Throwable) {
                // A cancel from onDestroy also arrives here, and the isCanceled check keeps it
                // from opening a dialog.
                if (call.isCanceled || isFinishing || isDestroyed) {
                    return
                }
                hideprogressbar()
                showDialog(getString(R.string.something_wrong))
            }
        })
    }

    /**
     * Shows a full-width, centered dialog with a transparent background and the given message.
     * Pressing OK plays the click sound, dismisses the dialog and finishes this activity.
     */
    fun showDialog(message: String?) {
        val context: Context = activity
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        // Changes the animation style on the attributes object the window now holds, after the new
        // attributes have been applied.
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        val txt =
            dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val title =
            dialog.findViewById<View>(R.id.title) as AppCompatTextView
        val close =
            dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val okay =
            dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView
        okay.text = getString(R.string.ok)
        txt.text = message
        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Called by the swipe layout on a pull-down and simply reloads the levels.
     */
    public override fun onRefresh() {
        getLevels()
    }


    /**
     * Hides the grid while a request is running so the cleared list does not flash empty.
     */
    fun showProgressbar() {
        swipeRefreshLayout.isRefreshing = true
        recyclerView.visibility = View.GONE
    }

    fun hideprogressbar() {
        recyclerView.visibility = View.VISIBLE
        swipeRefreshLayout.isRefreshing = false
    }

    /**
     * On the resume that follows onCreate, the marker action is cleared and the screen stays as it
     * is. On any later resume, for example after returning from another app, a fresh copy starts
     * with no transition and this one finishes, so levels and ads load again.
     */
    override fun onResume() {
        if (intent.action != null && intent.action == "Already created") {
            intent.action = null
        } else {
            val intent = Intent(this, LevelHiddenObject::class.java)
            startActivity(intent)
            overridePendingTransition(0, 0)
            finish()
        }
        super.onResume()
    }


}
