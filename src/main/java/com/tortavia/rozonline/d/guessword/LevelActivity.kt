/*
 * Shows a two-column grid of four guess-word levels whose states come from the server, plus a
 * banner ad and an optional instruction image. onCreate reads preferences, sets up the banner
 * through showHideG, and then calls initView. initView builds the grid and starts getLevels once
 * the layout is ready. getLevels fills levelList, which LevelAdapter shares by reference and draws
 * as locked, active or completed cards. The instruction bitmap loads on an RxJava io thread, and
 * compositeDisposable is cleared in onDestroy. The intent action set in onCreate lets onResume
 * tell a fresh start from a return to the screen.
 */
package com.tortavia.rozonline.d.guessword

import android.app.Dialog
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Level
import com.tortavia.rozonline.model.Notificationm
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.showmoretextview.SaveState
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp
import com.tortavia.rozonline.utils.Utils
import com.tortavia.rozonline.utils.ViewImageActivity
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.card.MaterialCardView
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Screen listing the levels and acting as the swipe-to-refresh listener that reloads them through
 * getLevels.
 */
class LevelActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    var activity: AppCompatActivity? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var llListview: LinearLayoutCompat? = null
    private var llNodata: LinearLayoutCompat? = null
    var adContainer: LinearLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: LevelAdapter? = null
    var manager: GridLayoutManager? = null
    var smoothScroller: RecyclerView.SmoothScroller? = null
    private var nodata: TextView? = null

    var sharedPreferences: SharedPreferences? = null
    var db: DatabaseHandler? = null
    var cd: ConnectionDetector? = null
    private var mAPIService: ApiInterface? = null
    var call: Call<String>? = null
    /**
     * The same list object is handed to LevelAdapter, so getLevels refills it in place and then
     * notifies the adapter instead of passing a new list.
     */
    var levelList = ArrayList<Any>()
    /**
     * Read by no method shown here.
     */
    var wait = false
    private var bannerContainer: LinearLayout? = null
    var mAdView: AdView? = null
    private var ImageOverlayadview: ImageView? = null
    var pref_name = Common.pref_name
    var displayad = 1
    var whichAdFirst = 1
    /**
     * Banner load failures counted by the ad listener; showHideG stops reloading once this passes
     * 2. For example, failures push it 0→1→2→3, which allows the first load plus two retries
     * before giving up.
     */
    private var appFailed = 0
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lavel)
        val ints = intent
        // Marker that tells the first onResume after creation not to restart the screen; onResume
        // clears it, so any later resume takes the restart path.
        ints.action = "Already created"
        activity = this
        mAPIService = ApiUtils.getAPIService(activity!!)
        cd = ConnectionDetector(activity)
        // Must be assigned before initView, which adds the instruction-image subscription; the
        // field is lateinit and would throw if read first.
        compositeDisposable = CompositeDisposable()
        SaveState.collapse = true
        sharedPreferences = getSharedPreferences(pref_name, 0)
        displayad = sharedPreferences!!.getInt("displayad", 1)
        whichAdFirst = sharedPreferences!!.getInt("whichAdFirst", 1)

        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // Swallows clicks so they do not reach the banner below the overlay
        ImageOverlayadview!!.setOnClickListener { }

        Utils(activity).setFirstTimeGuessWord()
        // Banner setup runs before the list view exists and depends only on the ad views found
        // above.
        showHideG()

        initView()
    }

    private fun initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        llListview = findViewById(R.id.ll_listview)
        recyclerView = findViewById(R.id.rv_days)
        llNodata = findViewById(R.id.ll_nodata)
        nodata = findViewById(R.id.nodata)
        adapter = LevelAdapter(activity, levelList)
        // Snapping to start puts the row holding the target item at the top of the list, rather
        // than scrolling only until it is visible.
        smoothScroller = object : LinearSmoothScroller(activity) {
            override fun getVerticalSnapPreference(): Int {
                return SNAP_TO_START
            }
        }
        // Two columns, so levels 1 and 2 share row 0 and levels 3 and 4 share row 1.
        manager = GridLayoutManager(this, 2, LinearLayoutManager.VERTICAL, false)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = manager
        recyclerView!!.adapter = adapter
        // A language_index of 2 picks the Hindi-named instruction text and banner; 1 or any other
        // value falls back to the default ones.
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            findViewById<TextView>(R.id.InstructionName).text =
                activity!!.getString(R.string.instruction)
            val imagebanner = findViewById<ImageView>(R.id.banner)
            imagebanner.setImageResource(R.drawable.guess_word_eng)
        } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
            findViewById<TextView>(R.id.InstructionName).text =
                activity!!.getString(R.string.Hinstruction)
            val imagebanner = findViewById<ImageView>(R.id.banner)
            imagebanner.setImageResource(R.drawable.guess_word_hindi)
        } else {
            findViewById<TextView>(R.id.InstructionName).text =
                activity!!.getString(R.string.instruction)
            val imagebanner = findViewById<ImageView>(R.id.banner)
            imagebanner.setImageResource(R.drawable.guess_word_eng)
        }
        swipeRefreshLayout!!.setOnRefreshListener(this)
        // Posting defers the first load until the layout is attached, so the refresh spinner is
        // visible while the request runs.
        swipeRefreshLayout!!.post {
            swipeRefreshLayout!!.isRefreshing = true
            getLevels()
        }
        val imagebanner = findViewById<ImageView>(R.id.banner)
        imagebanner.setOnClickListener {
            // The target package name comes from the "guessWord" preference, with a default of
            // "d". If that package is not installed, its store page is opened and any launch error
            // is ignored; otherwise its launcher intent is started in a new task.
            val name = sharedPreferences!!.getString("guessWord", "d")
            val result = !appInstalledOrNot(name!!)
            if (result) {
                try {
                    activity!!.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$name")
                        )
                    )
                } catch (anfe: Exception) {
                }
            } else {
                val launchIntent = packageManager.getLaunchIntentForPackage(name)
                launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(launchIntent)
            }
        }

        // The instruction card is shown only when Utils holds a non-empty image URL; with null or
        // empty, the card is hidden at once.
        val instructionUrlHidden: String? = Utils(activity).instructionUrlHiddenObj
        val isNul: Boolean = instructionUrlHidden.isNullOrEmpty()

        if (isNul == false) {
            var bitmapInstruction: Bitmap? = null
            // fromCallable runs the blocking Glide load on the io scheduler. The subscriber stores
            // the bitmap in onNext, and doOnComplete then runs on the main thread, so the bitmap
            // is set before the card shows and converts it to bytes.
            val disposable: Disposable =
                Observable.fromCallable { getBitmapProfilePic(Utils(activity).instructionUrlHiddenObj) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete {
                        findViewById<MaterialCardView>(R.id.cardInstruction).visibility =
                            View.VISIBLE
                        // The byte array, not the Bitmap, is put in the intent under "bitmapbytes"
                        // for ViewImageActivity; the click does nothing if the conversion returned
                        // null.
                        val bytearray: ByteArray? = Common.getBytArray(bitmapInstruction!!)
                        findViewById<MaterialCardView>(R.id.cardInstruction).setOnClickListener {
                            if (bytearray != null) {
                                val intent = Intent(activity, ViewImageActivity::class.java)
                                intent.putExtra("bitmapbytes", bytearray)
                                startActivity(intent)
                            }
                        }
                    }
                    .doOnError(Consumer { throwable: Throwable ->
                        try {
                            Logger.e("err-->>")
                            findViewById<MaterialCardView>(R.id.cardInstruction).visibility =
                                View.GONE
                            throwable.stackTrace
                        } catch (e: Exception) {
                        }
                    })
                    .subscribe(Consumer<Bitmap> {
                        // The bitmap is kept only while the activity is neither finishing nor
                        // destroyed.
                        if (!activity!!.isFinishing) {
                            if (!activity!!.isDestroyed) {
                                bitmapInstruction = it
                            }
                        }
                    }, Consumer { throwable: Throwable? ->
                        if (!isFinishing && !isDestroyed) {
                            try {
                                findViewById<MaterialCardView>(R.id.cardInstruction).visibility =
                                    View.GONE
                                Logger.e("err-->>")
                                throwable!!.stackTrace
                            } catch (e: Exception) {
                                findViewById<MaterialCardView>(R.id.cardInstruction).visibility =
                                    View.GONE
                            }
                        }
                    })
            compositeDisposable.add(disposable)
        } else {
            findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.GONE
        }
    }

    /**
     * Blocks on Glide's future through submit().get(), so it must run off the main thread, as it
     * does under Schedulers.io in initView. Any exception is swapped for the bundled img_hindi
     * drawable, so a failed download reaches the stream as a bitmap rather than as an error.
     */
    fun getBitmapProfilePic(urll: String): Bitmap {
        try {
            val options: RequestOptions =
                RequestOptions().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)
            return GlideApp.with(activity!!).asBitmap()
                .load(urll)
                .apply(options)
                .submit()
                .get()
        } catch (e: Exception) {
            e.printStackTrace()
            return BitmapFactory.decodeResource(activity!!.resources, R.drawable.img_hindi)
        }
    }

    /**
     * Assigned in onCreate and cleared in onDestroy; holds the instruction-image subscription.
     */
    lateinit var compositeDisposable: CompositeDisposable
    /**
     * Clearing the disposables stops the instruction load from touching views after destruction;
     * the banner AdView is released too.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear();
        mAdView?.destroy()
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false; any other exception is not caught here.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = activity!!.packageManager
        var app_installed: Boolean
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return app_installed
    }

    /**
     * Shared by the first load and every swipe refresh. The spinner starts and the list is cleared
     * before the request, so the grid stays empty until a response rebuilds it.
     */
    private fun getLevels() {
        db = DatabaseHandler(applicationContext)
        showProgressbar()
        levelList.clear()
        // The request is keyed by the stored "regId", or Common.regId when none is saved.
        call =
            mAPIService!!.getGuessCelebList(
                sharedPreferences!!.getInt(
                    "regId",
                    Common.regId
                )
            )
        call!!.enqueue(object : Callback<String?> {
            override fun onResponse(call: Call<String?>, response: Response<String?>) {
                // Success is judged by comparing the HTTP code with the SUCCESS integer resource;
                // any other code shows the generic error dialog.
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val resource = response.body()
                    try {
                        // The body is decrypted with Crypto.Decrypt before JSON parsing. A
                        // "status" of false shows the server's localized "message" or
                        // "messageHindi" in a dialog instead of the list.
                        val jsonObj = JSONObject(Crypto.Decrypt(resource, activity))
                        val gameStatus = jsonObj.getBoolean("status")
                        if (gameStatus) {
                            val currentLevel = jsonObj.getInt("currentLevel")

                            // Always builds exactly four levels, graded against currentLevel. For
                            // example, currentLevel 3 gives levels 1–2 status 2 (completed), level
                            // 3 status 1 (active) and level 4 status 0 (locked); a value above 4
                            // marks all as completed.
                            for (i in 1..4) {
                                val object4 = Level()
                                object4.level = i
                                object4.currentLevel = currentLevel
                                if (i < currentLevel) {
                                    object4.statusValue = 2
                                } else if (i > currentLevel) {
                                    object4.statusValue = 0
                                } else {
                                    object4.statusValue = 1
                                }
                                levelList.add(object4)
                            }
                            if (levelList.size > 0) {
                                hideprogressbar()
                                llListview!!.visibility = View.VISIBLE
                                recyclerView!!.visibility = View.VISIBLE
                                llNodata!!.visibility = View.GONE
                                recyclerView!!.recycledViewPool.clear()
                                // Picks an item in the same grid row as the current level, whose
                                // zero-based index is currentLevel−1. For example, currentLevel 2
                                // targets index 1 (row 0), and currentLevel 3 targets index 3, the
                                // level-4 cell beside level 3 in row 1.
                                if (currentLevel % 2 == 0) {
                                    smoothScroller!!.targetPosition = currentLevel - 1
                                } else {
                                    smoothScroller!!.targetPosition = currentLevel
                                }
                                manager!!.startSmoothScroll(smoothScroller)
                                adapter!!.notifyDataSetChanged()
                                adapter!!.notifyItemRangeInserted(
                                    0,
                                    levelList.size
                                )
                                hideprogressbar()
                            } else {
                                llListview!!.visibility = View.GONE
                                llNodata!!.visibility = View.VISIBLE
                                // The no-data text uses the same language choice as elsewhere,
                                // read from the decrypted response.
                                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                    nodata!!.text = jsonObj.getString("message")
                                } else {
                                    if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                        nodata!!.text = jsonObj.getString("messageHindi")
                                    } else {
                                        nodata!!.text = jsonObj.getString("message")
                                    }
                                }
                                hideprogressbar()
                            }
                        } else {
                            hideprogressbar()
                            if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                showDialog(jsonObj.getString("message"))
                            } else {
                                if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                    showDialog(jsonObj.getString("messageHindi"))
                                } else {
                                    showDialog(jsonObj.getString("message"))
                                }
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

            // Network or conversion failures end the spinner and show the generic error dialog;
            // levelList stays empty.
            override fun onFailure(call: Call<String?>, t: Throwable) {
                hideprogressbar()
                showDialog(getString(R.string.something_wrong))
            }
        })
    }

    /**
     * Runs once from onCreate and again after each failed banner load, until appFailed exceeds 2.
     * A non-null ad unit id from Utils builds a new banner; otherwise both ad containers are
     * hidden. bannerContainer is hidden in both cases.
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
     * The overlay is shown or hidden according to Utils.checkTimeB; while visible, its empty click
     * listener keeps taps off the banner.
     */
    fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    /**
     * Destroys any previous AdView and empties the container first, so a retry from
     * onAdFailedToLoad replaces the banner instead of stacking a second one.
     */
    fun addBannerLoding() {
        mAdView?.destroy()
        if (adContainer!!.childCount > 0) {
            adContainer!!.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView!!.adSize = AdSize.BANNER
        mAdView!!.adUnitId = Utils(activity).bId()
        adContainer!!.addView(mAdView)
        val adRequest = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
            .build()
        mAdView!!.loadAd(adRequest)
        mAdView!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // Retries loading until the failure limit in showHideG is reached
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                appFailed += 1
                showHideG()
            }

            // Covers the banner after a click and records the time of it
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }
        }
    }


    /**
     * Swipe-to-refresh triggers the same full reload used on the first open.
     */
    override fun onRefresh() {
        getLevels()
    }

    /**
     * The grid is hidden while loading; hideprogressbar shows it again on success and on every
     * error path.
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
     * Blocking, non-cancelable message dialog that closes only through its OK button. show is
     * skipped while the activity is finishing, but the texts are still filled in. The OK label
     * follows language_index as the other screens' texts do.
     */
    fun showDialog(message: String?) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.window!!.attributes = params
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            txt_okay.text = activity!!.getString(R.string.ok)
        } else {
            if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                txt_okay.text = activity!!.getString(R.string.Hok)
            } else {
                txt_okay.text = activity!!.getString(R.string.ok)
            }
        }
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity!!).playSound()
            dialog.dismiss()
        }
    }

    /**
     * Same dialog as showDialog, except the OK label is always the default string, whatever the
     * language setting.
     */
    fun showDialogM(message: String?) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val params = WindowManager.LayoutParams()
        params.copyFrom(dialog.window!!.attributes)
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.gravity = Gravity.CENTER
        dialog.window!!.attributes = params
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = activity!!.getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity!!).playSound()
            dialog.dismiss()
        }
    }

    /**
     * On the first resume after onCreate, only the marker action is cleared. Any later resume,
     * such as returning from GameActivity, relaunches this screen without animation and finishes
     * this instance, so the level states are fetched again.
     */
    public override fun onResume() {
        val intent = intent
        val action = intent.action
        if (action != null && action == "Already created") {
            getIntent().action = null
        } else {
            // Restart the screen so the level list is loaded fresh
            startActivity(Intent(this, LevelActivity::class.java))
            overridePendingTransition(0, 0)
            finish()
        }

        super.onResume()
    }

    /**
     * Inner class so that its click handler can use the activity's sharedPreferences and
     * showDialog; data is the same list as levelList.
     */
    inner class LevelAdapter(
        val activity: AppCompatActivity?,
        private val data: ArrayList<Any>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var lastItemPosition = -1
        var scrolldone = false
        override fun onCreateViewHolder(
            viewGroup: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val v = LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.level_item, viewGroup, false)
            return ViewHolder(v)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            getItemViewType(position)
            val holder = viewHolder as ViewHolder
            // The item is read by adapterPosition, and each element must be a Level for the cast
            // to succeed.
            val adapterPosition = holder.adapterPosition
            val level = data[adapterPosition] as Level
            // statusValue 0 draws a locked card, 1 an active card that shakes for 1000 ms, and any
            // other value a completed card; each branch sets both status icons so that recycled
            // holders carry nothing over.
            if (level.statusValue == 0) {
                holder.cardView.setCardBackgroundColor(activity!!.resources.getColor(R.color.level_locked))
                holder.levelTitle.text =
                    level.level.toString() + "\n" + activity.getString(R.string.level_locked)
                holder.text_status_locked.visibility = View.VISIBLE
                holder.textStatus.visibility = View.GONE
            } else if (level.statusValue == 1) {
                holder.cardView.setCardBackgroundColor(activity!!.resources.getColor(R.color.level_active))
                ViewAnimator.animate(holder.cardView).duration(1000)
                    .shake().interpolator(LinearInterpolator()).start()
                holder.levelTitle.text =
                    level.level.toString() + "\n" + activity.getString(R.string.level_active)
                holder.text_status_locked.visibility = View.GONE
                holder.textStatus.visibility = View.VISIBLE
            } else {
                holder.cardView.setCardBackgroundColor(activity!!.resources.getColor(R.color.level_complete))
                holder.levelTitle.text =
                    level.level.toString() + "\n" + activity.getString(R.string.level_completed)
                holder.text_status_locked.visibility = View.GONE
                holder.textStatus.visibility = View.GONE
            }
            // Only the active level opens GameActivity. Locked and completed cards show a dialog
            // in the chosen language instead.
            holder.cardView.setOnClickListener {
                ClickSound(activity).playSound()
                if (level.statusValue == 1) {
                    val intent = Intent(this@LevelActivity, GameActivity::class.java)
                    val sharedPreferencess =
                        sharedPreferences!!.edit()
                    // position+1 equals the level number, because level i sits at index i−1;
                    // commit writes it synchronously before GameActivity starts.
                    sharedPreferencess.putInt("levelNo", position + 1)
                    sharedPreferencess.commit()
                    // The extra key is spelled "curentlv" and carries the server's currentLevel,
                    // not the tapped position.
                    intent.putExtra("curentlv", level.currentLevel)
                    startActivity(intent)
                } else if (level.statusValue == 0) {
                    if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                        showDialog(activity.getString(R.string.complete_previous_level))
                    } else {
                        if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                            showDialog(activity.getString(R.string.Hcomplete_previous_level))
                        } else {
                            showDialog(activity.getString(R.string.complete_previous_level))
                        }
                    }
                } else {
                    if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                        showDialog(activity.getString(R.string.level_completeed))
                    } else {
                        if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                            showDialog(activity.getString(R.string.Hlevel_completeed))
                        } else {
                            showDialog(activity.getString(R.string.level_completeed))
                        }
                    }
                }
            }
        }

        override fun getItemCount(): Int {
            return data.size
        }

        /**
         * Returns MENU_ITEM_VIEW_TYPE only for Notificationm items, and −1 for Level items.
         * onCreateViewHolder ignores the type and always inflates level_item.
         */
        override fun getItemViewType(position: Int): Int {
            val `object` = data[position]
            return if (`object` is Notificationm) {
                MENU_ITEM_VIEW_TYPE
            } else {
                -1
            }
        }

        /**
         * Stops the card's animation when its view leaves the window, so a shake does not run on
         * when the holder is reused.
         */
        override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
            (holder as ViewHolder).clearAnimation()
        }

        /**
         * Looks up its card, title and both status icons once in init, so each bind only updates
         * them.
         */
        inner class ViewHolder constructor(viewHolder: View) : RecyclerView.ViewHolder(
            viewHolder
        ) {
            val cardView: CardView
            private val relativeLayout: RelativeLayout
            val levelTitle: TextView
            val textStatus: ImageView
            val text_status_locked: ImageView

            fun clearAnimation() {
                cardView.clearAnimation()
            }

            init {
                cardView = viewHolder.findViewById<View>(R.id.mainLinear) as CardView
                relativeLayout = viewHolder.findViewById(R.id.relativeLayout)
                levelTitle = viewHolder.findViewById<View>(R.id.level_title) as TextView
                textStatus = viewHolder.findViewById<View>(R.id.text_status) as ImageView
                text_status_locked = viewHolder.findViewById<View>(R.id.text_status_locked) as ImageView
            }
        }
    }

    companion object {
        /**
         * View type that getItemViewType returns for Notificationm entries.
         */
        private const val MENU_ITEM_VIEW_TYPE = 0
    }
}
