/*
 * Shows a two-column, pull-to-refresh grid of offers, two background-loaded image cards
 * (instruction and warning), and a daily bonus the user can claim. onCreate may start
 * InstallService and writes several preference flags with commit. It then calls initView, which
 * sets the texts and starts the image loads, and setData, which attaches the adapter and starts
 * the first getOfferes. getOfferes turns local install records into a JSON request, passes it
 * through Crypto.Encrypt, enqueues it, and leaves the response to OffersCallback. giveWiner sends
 * the bonus request through Rx, and redirectWin decodes the reply and shows it through
 * showDialogP. compositeDisposable collects the Rx subscriptions so onDestroy can dispose them
 * together.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.app.ActivityManager
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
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
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.SplashActivity
import com.tortavia.rozonline.adapters.Offers_adapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.database.SQLitehalper
import com.tortavia.rozonline.model.CModel
import com.tortavia.rozonline.model.Offers
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.retrofit.CustomObserver
import com.tortavia.rozonline.service.InstallService
import com.tortavia.rozonline.showmoretextview.SaveState
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlin.jvm.internal.Ref

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so the pull gesture lands in onRefresh, which is
 * registered in setData.
 */
class TodayTaskActivity : AppCompatActivity(), SwipeRefreshLayout.OnRefreshListener {
    private var llListview: LinearLayoutCompat? = null
    internal var nodata: TextView? = null
    internal var sqlitehelper: SQLitehalper? = null
    internal var recyclerView: RecyclerView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    internal lateinit var cd: ConnectionDetector
    internal var llNodata: LinearLayoutCompat? = null
    internal lateinit var fab: FloatingActionButton
    internal lateinit var sharedPreferences: SharedPreferences
    lateinit var compositeDisposable: CompositeDisposable
    internal var pref_name = Common.pref_name
    /**
     * Nothing shown here reassigns it, so onCreate stores its initial false under the
     * "digloagText" preference.
     */
    var digloagText = false
    internal lateinit var activity: AppCompatActivity
    internal var mAdView: AdView? = null
    private var mAPIService: ApiInterface? = null
    private var installedText: TextView? = null
    private var newAppsText: TextView? = null
    /**
     * Assigned only on the connected path of getOfferes, so reading it before the first online
     * fetch throws UninitializedPropertyAccessException.
     */
    internal lateinit var call: Call<String>

    /**
     * Created lazily by showProgressDialog and reused afterwards, so every show and hide acts on
     * the same dialog instance.
     */
    var mProgressDialog: ProgressDialog? = null
    /**
     * The dialog is not cancelable by back or outside touch. It closes only through
     * hideProgressDialog, which is called from the OK button of showDialogP, from onStop, and from
     * the error branches of giveWiner and redirectWin.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.loading))
                isIndeterminate = true
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
        mProgressDialog!!.show()
    }


    /**
     * Does nothing when the dialog was never created or is already hidden, so onStop can call it
     * unconditionally.
     */
    fun hideProgressDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog!!.isShowing) {
                mProgressDialog!!.dismiss()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_install)
        activity = this
        sqlitehelper = SQLitehalper(activity)
        mAPIService = ApiUtils.getAPIService(activity)

        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        compositeDisposable = CompositeDisposable()
        SaveState.setCollapse(true)
        // The service is started only on API 26 and above, and only when isMyServiceRunning does
        // not already list it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!isMyServiceRunning(InstallService::class.java)) {
                val intent = Intent(activity, InstallService::class.java)
                startService(intent)
            }
        }

        // commit writes synchronously, so these values are stored before initView and the first
        // fetch read preferences. isRefreshOnResume set to true is what lets onResume refetch once
        // offers exist.
        val editor = sharedPreferences.edit()
        editor.putBoolean("isRedirectv", true)
        editor.putBoolean("isRefreshOnResume", true)
        editor.putBoolean("digloagText", digloagText)
        editor.putBoolean("isComeBackToBrowser", false)
        editor.putString("last_interstial_timing", "0")
        editor.commit()

        initView()
    }

    /**
     * Matches by fully qualified class name. On API 26+ getRunningServices returns only the
     * calling app's own services, which is enough to find InstallService.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }

    private fun initView() {
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        llListview = findViewById(R.id.ll_listview)
        recyclerView = findViewById(R.id.recycler_view)
        llNodata = findViewById(R.id.ll_nodata)
        nodata = findViewById<TextView>(R.id.txt_nodata)
        newAppsText = findViewById(R.id.new_apps_text)
        installedText = findViewById(R.id.installed_text)
        fab = findViewById(R.id.fab)

        // language_index defaults to 1; the value 2 selects the H-prefixed strings, and every
        // other value falls back to the same strings as 1.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            val InstructionName = findViewById<TextView>(R.id.InstructionName)
            InstructionName.text = activity.getString(R.string.instruction)
            val WarningName = findViewById<TextView>(R.id.WarningName)
            WarningName.text = activity.getString(R.string.strict_warning)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            val InstructionName = findViewById<TextView>(R.id.InstructionName)
            InstructionName.text = activity.getString(R.string.Hinstruction)
            val WarningName = findViewById<TextView>(R.id.WarningName)
            WarningName.text = activity.getString(R.string.Hstrict_warning)
        } else {
            val InstructionName = findViewById<TextView>(R.id.InstructionName)
            InstructionName.text = activity.getString(R.string.instruction)
            val WarningName = findViewById<TextView>(R.id.WarningName)
            WarningName.text = activity.getString(R.string.strict_warning)
        }
        // shared holders, filled by the subscribers and read by the completion actions
        val bitmapInstruction = Ref.ObjectRef<Bitmap?>()
        val bitmapWidra = Ref.ObjectRef<Bitmap?>()
        // fromCallable emits one bitmap and then completes. getBitmapProfilePic blocks, so the
        // work runs on Schedulers.io, and results come back on the main thread. onNext stores the
        // bitmap before the doOnComplete action runs. If the activity is finishing or destroyed,
        // the element stays null for InstructionCardAction.
        val disposble1: Disposable = Observable.fromCallable{
            val urll = Utils(activity).getInstructionUrl()
            getBitmapProfilePic(urll)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(InstructionCardAction(this,bitmapInstruction))
            .doOnError {
                // Both doOnError and the subscriber's error callback run on a failure. Each hides
                // the instruction card, and the try blocks keep a missing view from throwing
                // again.
                try {
                    Logger.e("err-->>")
                    findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.GONE
                    it.stackTrace
                }catch(e:Exception){}
            }
            .subscribe({ result ->
                if (!activity.isFinishing)
                    if (!activity.isDestroyed)
                        bitmapInstruction.element = result
            },
                { error ->
                    if (!isFinishing)
                        if (!isDestroyed)
                            try {
                                findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.GONE
                                Logger.e("err-->>")
                                error.stackTrace
                            }catch(e:Exception){
                                findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.GONE
                            }
                })
        // Same pipeline as the instruction card, but it uses the warning URL and fills
        // bitmapWidra, which WarningCardAction reads on completion.
        val disposble2: Disposable = Observable.fromCallable{
            val urll = Utils(activity).getWarnUrl()
            getBitmapProfilePic(urll)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(WarningCardAction(this,bitmapWidra))
            .doOnError {
                try {
                    Logger.e("err-->>")
                    findViewById<MaterialCardView>(R.id.cardWarning).visibility = View.GONE
                    it.stackTrace
                }catch(e:Exception){}
            }
            .subscribe({ result ->
                if (!activity.isFinishing)
                    if (!activity.isDestroyed)
                        bitmapWidra.element = result
            },
                { error ->
                    if (!isFinishing)
                        if (!isDestroyed)
                            try {
                                findViewById<MaterialCardView>(R.id.cardWarning).visibility = View.GONE
                                Logger.e("err-->>")
                                error.stackTrace
                            }catch(e:Exception){
                                findViewById<MaterialCardView>(R.id.cardWarning).visibility = View.GONE
                            }
                })
        // Adding both to compositeDisposable lets onDestroy dispose image loads that are still
        // pending.
        compositeDisposable.add(disposble1)
        compositeDisposable.add(disposble2)

        setLanguage()
        setData()
    }
    /**
     * submit().get() blocks until Glide finishes, and Glide rejects this call on the main thread,
     * which is why it only runs inside the io-scheduled callables. Any exception, such as a bad
     * URL or a network failure, returns the bundled img_hindi drawable instead.
     */
    fun getBitmapProfilePic(urll :String) : Bitmap {
        try {
            return GlideApp.with(activity)
                .asBitmap()
                .load(urll)
                .apply(
                    RequestOptions()
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                ).submit().get()
        }catch (e:Exception){
            e.printStackTrace()
            return BitmapFactory.decodeResource(activity.resources, R.drawable.img_hindi)
        }
    }
    private fun setLanguage() {
        // country defaults to "IN". For any other country, language_index is ignored: only the bag
        // icon and the bonus text change, and the new and installed labels keep their layout text.
        if (sharedPreferences.getString("country", "IN") == "IN") {
            findViewById<ImageView>(R.id.bag).setImageResource(R.drawable.ic_moy_bag)

            if (sharedPreferences.getInt("language_index", 1) == 1) {
                newAppsText!!.text = resources.getString(R.string.newapps)
                installedText!!.text = resources.getString(R.string.installedapps)
                findViewById<TextViewOutline>(R.id.text_winner).text = resources.getString(R.string.get_bonus)
            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                newAppsText!!.text = resources.getString(R.string.Hnewapps)
                installedText!!.text = resources.getString(R.string.Hinstalledapps)
                findViewById<TextViewOutline>(R.id.text_winner).text = resources.getString(R.string.Hget_bonus)
            } else {
                newAppsText!!.text = resources.getString(R.string.newapps)
                installedText!!.text = resources.getString(R.string.installedapps)
                findViewById<TextViewOutline>(R.id.text_winner).text = resources.getString(R.string.get_bonus)
            }
        } else {
            findViewById<ImageView>(R.id.bag).setImageResource(R.drawable.ic_dollar_moy_bag)
            findViewById<TextViewOutline>(R.id.text_winner).text = resources.getString(R.string.get_bonusUS)
        }
    }
    internal var offersArrayList = ArrayList<Offers>()
    internal lateinit var adapter: Offers_adapter
    /**
     * Sets a vertical grid with 2 columns. post defers the first fetch until the swipe layout is
     * attached, so the refresh spinner set here is visible while getOfferes runs.
     */
    private fun setData() {
        adapter = Offers_adapter(
            activity,
            offersArrayList,
            Visit_offers_id_arrayList,
            share_offers_id_arrayList
        )
        val manager = GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false)
        recyclerView!!.setHasFixedSize(true)
        recyclerView!!.layoutManager = manager
        recyclerView!!.adapter = adapter
        swipeRefreshLayout!!.setOnRefreshListener(this)
        swipeRefreshLayout!!.post {
            ClickSound(activity).playSound()
            swipeRefreshLayout!!.isRefreshing = true
            getOfferes()
        }

        // The installed label opens ActiveTask with no transition animation; this activity stays
        // on the back stack.
        installedText!!.setOnClickListener {
            ClickSound(activity).playSound()
            val intent = Intent(activity, ActiveTask::class.java)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    internal var Visit_offers_id_arrayList = ArrayList<Int>()
    internal var share_offers_id_arrayList = ArrayList<Int>()

    /**
     * showProgressbar hides the list first. Without a connection the no-data panel replaces it and
     * no request is sent.
     */
    private fun getOfferes() {
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jRequest = JSONObject()
            // A null helper yields an empty list, so both JSON arrays are sent empty.
            val list = if (sqlitehelper != null) {
                sqlitehelper!!.getDataFromDB(Common.table_name)
            } else {
                emptyList()
            }
            val offerSet = JSONArray()
            val othersSet = JSONArray()
            // Only rows with isapi 1 are sent. Type 1 is keyed by offerId and type 3 by
            // packageName; any other type is dropped. For example, rows (isapi 1, type 1, offerId
            // 5, status 1), (isapi 1, type 3, "a.b", status 0) and (isapi 0, type 1) give
            // installUnInstall [{offerId:5, offerStatus:1}] and installUnInstallOther
            // [{packageName:"a.b", offerStatus:0}].
            for (databasehelp in list) {
                val offerId = databasehelp.offerId
                val installstatus = databasehelp.installstatus
                val type = databasehelp.type
                val isapi = databasehelp.isapi
                val packageName = databasehelp.packageName

                try {
                    if (isapi == 1 && type == 1) {
                        val offer = JSONObject()
                        offer.put("offerId", offerId)
                        offer.put("offerStatus", installstatus)
                        offerSet.put(offer)
                    } else if (isapi == 1 && type == 3) {
                        val otherApps = JSONObject()
                        otherApps.put("packageName", packageName)
                        otherApps.put("offerStatus", installstatus)
                        othersSet.put(otherApps)
                    }
                } catch (e: JSONException) {
                }

            }
            try {
                // If regId and uniqueId are missing from preferences, the request uses
                // Common.regId and Common.unique.
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
                jRequest.put("installUnInstall", offerSet)
                jRequest.put("installUnInstallOther", othersSet)
                jRequest.put("advertiseId", Utils(activity).newAdID)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // The body is sent as text/plain. If Crypto.Encrypt throws, body stays null, and the
            // body!! below throws NullPointerException.
            var body: RequestBody? = null
            try {
                body = Crypto.Encrypt(jRequest.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }
            // mAPIService is set in onCreate before initView, so it is non-null by the time
            // setData triggers this call.
            call = mAPIService!!.getOffers(body!!)
            // The call is kept in a field; the response is handled by OffersCallback.
            call.enqueue(OffersCallback(this))

        } else {
            // The offline branch also clears the spinner and puts the internet_error text in the
            // no-data panel.
            hideprogressbar()
            recyclerView!!.visibility = View.GONE
            llNodata!!.visibility = View.VISIBLE
            nodata!!.text = getString(R.string.internet_error)
        }
    }

    // returns true only if every offer in the list has type 2
    fun findWhichtext(offersArrayList: ArrayList<Offers>): Boolean {
        // An empty list returns true, because the loop never runs.
        for (i in offersArrayList.indices) {
            if (offersArrayList[i].type != 2) {
                return false
            }
        }
        return true
    }

    /**
     * Called by the swipe gesture. getOfferes sets isRefreshing itself, so nothing else is needed
     * here.
     */
    override fun onRefresh() {
        getOfferes()
    }


    /**
     * Shows the blocking progress dialog, then posts the encrypted regId as application/json. The
     * request runs on io and its callbacks run on the main thread. Success goes to redirectWin,
     * and every error hook shows its message through showDialogP, whose OK button closes the
     * progress dialog.
     */
    fun giveWiner() {
        showProgressDialog()
        val jRequest = JSONObject()
        try {
            jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
            // An exception from Crypto.Encrypt is only printed and leaves body null before the
            // body!! below.
            var body: RequestBody? = null
            try {
                body = Crypto.Encrypt(jRequest.toString(), activity)
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            compositeDisposable.add(mAPIService!!.todayTaskBonus(body!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(object : CustomObserver() {
                    override fun onNext(res: String) {
                        super.onNext(res)
                        redirectWin(res)
                    }

                    override fun onCommonError(e: String) {
                        showDialogP(e)
                    }

                    override fun onBadGateway(e: String) {
                        showDialogP(e)
                    }

                    override fun onBadRequest(e: String) {
                        showDialogP(e)
                    }
                }))
        } catch (e: JSONException) {
            hideProgressDialog()
            e.printStackTrace()
        }
    }

    /**
     * Decrypts the reply and parses it into CModel. A true status hides layout_winner, so the
     * bonus option disappears from this screen. A language_index of 2 picks getMessageHindi, and
     * any other value picks getMessage. The progress dialog stays up until the OK of showDialogP;
     * a parse or null failure hides it directly in the catch branches.
     */
    fun redirectWin(res: String?) {
        try {
            val gson = Gson()
            val modelClass = gson.fromJson(Crypto.Decrypt(res!!, activity), CModel::class.java)
            val status = modelClass.getStatus()!!
            if (status) {
                val layout = findViewById<LinearLayout>(R.id.layout_winner)
                layout.visibility = View.GONE
            }
            if (sharedPreferences.getInt("language_index", 1) != 2) {
                val message = modelClass.getMessage()!!
                showDialogP(message)
            } else {
                val message = modelClass.getMessageHindi()!!
                showDialogP(message)
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            hideProgressDialog()
        } catch (e: Exception) {
            e.printStackTrace()
            hideProgressDialog()
        }

    }

    /**
     * With offers already loaded and isRefreshOnResume true, this refetches and returns early, so
     * isResumeOnResetID is not checked on that resume. The flag is written back as true, so every
     * later resume refetches as well. With an empty list, only the one-shot isResumeOnResetID flag
     * can trigger a fetch, and it is cleared before fetching.
     */
    override fun onResume() {
        if (offersArrayList.isNotEmpty())
            if (sharedPreferences.getBoolean("isRefreshOnResume", false)) {
                val editor = sharedPreferences.edit()
                editor.putBoolean("isRefreshOnResume", true)
                editor.commit()
                getOfferes()
                super.onResume()
                return
            }
        if (sharedPreferences.getBoolean("isResumeOnResetID", false)) {
            val editor = sharedPreferences.edit()
            editor.putBoolean("isResumeOnResetID", false)
            editor.commit()
            getOfferes()
        }
        super.onResume()
    }

    /**
     * Hides the progress dialog so it does not stay attached while the activity is not visible.
     */
    override fun onStop() {
        super.onStop()
        hideProgressDialog()

    }

    /**
     * clear disposes every subscription added so far while keeping the container usable. The
     * enqueued Retrofit call is held in call and is not part of it.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /**
     * Paired with hideprogressbar: the grid is hidden while the swipe spinner shows, and shown
     * again when the spinner stops.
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
     * The argument is a package name. Returns true when PackageManager resolves it; on API 30+
     * package visibility rules can hide packages the manifest does not query, which reads as not
     * installed.
     */
    fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        return try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * The toolbar home arrow is routed through onBackPressed, so it follows the same from_where
     * rule.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When opened with a from_where extra, back restarts SplashActivity and finishes this screen
     * instead of popping to the previous one.
     */
    override fun onBackPressed() {
        if (intent.hasExtra("from_where")) {
            startActivity(Intent(activity, SplashActivity::class.java))
            finish()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The OK button dismisses the dialog and finishes the activity. The dialog is shown only if
     * the activity is not finishing, but its views are still bound either way.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val lp = WindowManager.LayoutParams()
        // copyFrom keeps the window's existing attributes, then the dialog is made full width,
        // wrap-height and centered.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing)
            dialog.show()
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        okay.text = getString(R.string.ok)
        txt.text = message
        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Same dialog as showDialog, but the message goes through Common.getFinalString and the
     * activity stays open. Its OK button also calls hideProgressDialog, which is how the giveWiner
     * progress dialog closes after any server reply or error.
     */
    fun showDialogP(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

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
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        okay.text = getString(R.string.ok)
        txt.text = Common.getFinalString(message)
        okay.setOnClickListener {
            hideProgressDialog()
            ClickSound(activity).playSound()
            dialog.dismiss()
        }
    }

    /**
     * Same layout again; OK dismisses the dialog and opens WatchVideoActivity on top of this
     * screen.
     */
    fun showDialogV(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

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
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        okay.text = getString(R.string.ok)
        txt.text = message
        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            startActivity(Intent(activity, WatchVideoActivity::class.java))
        }
    }

    companion object {

        /**
         * Returns the installed app's label, or the fixed text "App Name" when the package is not
         * found.
         */
        fun getAppNameFromPkgName(context: Context, Packagename: String): String {

            try {
                val packageManager = context.packageManager
                val info = packageManager.getApplicationInfo(Packagename, PackageManager.GET_META_DATA)
                return packageManager.getApplicationLabel(info).toString()
            } catch (e: PackageManager.NameNotFoundException) {
                return "App Name"
            }

        }
    }

}
