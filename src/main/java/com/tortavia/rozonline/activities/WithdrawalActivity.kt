/*
 * Shows one of four payout sections (petm, paypal, recharge, bnk), picked by the "type" intent
 * extra, and opens the next screen for the tile the user taps, sometimes after a Unity
 * interstitial. Each tile click stores a type code and an amount in whichActivitytoStart and
 * whichActivityAmount, then calls showInterstitial. The screen switch happens later in
 * replaceScreen, either at once or from the Unity finish callback, so those two fields carry the
 * choice from the click to the redirect. A Google banner is built in showHideG and rebuilt after
 * load failures, counted in appFailed. onCreate must load shared preferences before initView,
 * because initView reads them.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.ActiveTask
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView

import retrofit2.Call

class WithdrawalActivity : BaseUPActivity() {
    internal lateinit var activity: AppCompatActivity
    private lateinit var mAPIService: ApiInterface
    internal lateinit var cd: ConnectionDetector
    internal lateinit var mAdView: AdView
    /**
     * Request handle that onStop cancels once it has been executed; null means there is nothing to
     * cancel.
     */
    internal var call: Call<String>? = null
    /**
     * Type code read by replaceScreen to pick the next screen: 1 petm, 2 paypal, 66 recharge, 77
     * bank details. Each tile sets it before the ad step.
     */
    internal var whichActivitytoStart = 0
    /**
     * Sent as the "rs" extra for types 1 and 77; the recharge tile sets 0, which reDirect never
     * reads for type 66.
     */
    internal var whichActivityAmount = 0
    var topBannerView: BannerView? = null
    private var bannerAdViewListener: BannerView.IListener? = null
    internal lateinit var adContainer: LinearLayout
    private var bannerContainer: LinearLayout? = null
    private var ImageOverlayadview: ImageView? = null
    internal var displayad = 0
    private var interstitial: InterstitialAd? = null
    private var unityGameID: String? = null
    /**
     * True from a tile click in showInterstitial until the next reDirect. onUnityAdsFinish
     * navigates only while it is true, so a finish event after navigation has already run opens no
     * second screen.
     */
    var stopUglyUnityInterRedirection = false
    /**
     * Counts banner load failures; showHideG stops rebuilding the banner once this passes 2, and
     * the Google interstitial retry checks the same counter.
     */
    private var appFailed = 0
    private var petmSectionLayout: LinearLayout? = null
    private var petmTextOne: LinearLayout? = null
    private var petmTextTwo: LinearLayout? = null
    private var petmTextThree: LinearLayout? = null
    private var petmTextFour: LinearLayout? = null
    private var petmTextFive: LinearLayout? = null
    private var petmTextSix: LinearLayout? = null
    private var paypalSectionLayout: LinearLayout? = null
    private var paypalTextOne: LinearLayout? = null
    private var paypalTextTwo: LinearLayout? = null
    private var paypalTextThree: LinearLayout? = null
    private var paypalTextFour: LinearLayout? = null
    private var paypalTextFive: LinearLayout? = null
    private var paypalTextSix: LinearLayout? = null
    private var bnkTextOne: LinearLayout? = null
    private var bnkTextTwo: LinearLayout? = null
    private var bnkTextThree: LinearLayout? = null
    private var rechargeSectionLayout: LinearLayout? = null
    private var rechargeTextOne: LinearLayout? = null
    private var bnkSectionLayout: LinearLayout? = null
    /**
     * Ribbon image whose background is swapped only for types 1 and 4.
     */
    internal lateinit var rebon: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal)
        activity = this
        // Non-null asserted, so a null service from ApiUtils throws here during creation.
        mAPIService = ApiUtils.getAPIService(activity)!!
        cd = ConnectionDetector(activity)
        // Must be assigned before initView, which reads displayad and whichAdFirst from these
        // preferences.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        initView()
    }

    private fun initView() {
        petmSectionLayout = findViewById(R.id.petm_section_layout)
        petmTextOne = findViewById(R.id.petm_text_one)
        petmTextTwo = findViewById(R.id.petm_text_two)
        petmTextThree = findViewById(R.id.petm_text_three)
        petmTextFour = findViewById(R.id.petm_text_four)
        petmTextFive = findViewById(R.id.petm_text_five)
        petmTextSix = findViewById(R.id.petm_text_six)
        paypalSectionLayout = findViewById(R.id.paypal_section_layout)
        paypalTextOne = findViewById(R.id.paypal_text_one)
        paypalTextTwo = findViewById(R.id.paypal_text_two)
        paypalTextThree = findViewById(R.id.paypal_text_three)
        paypalTextFour = findViewById(R.id.paypal_text_four)
        paypalTextFive = findViewById(R.id.paypal_text_five)
        paypalTextSix = findViewById(R.id.paypal_text_six)
        bnkTextOne = findViewById(R.id.bnk_text_one)
        bnkTextTwo = findViewById(R.id.bnk_text_two)
        bnkTextThree = findViewById(R.id.bnk_text_three)
        rechargeSectionLayout = findViewById(R.id.recharge_section_layout)
        rechargeTextOne = findViewById(R.id.recharge_text_one)
        bnkSectionLayout = findViewById(R.id.bnk_section_layout)
        rebon = findViewById(R.id.rebon)
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // Tapping the overlay only plays a click sound. Its visibility is set by
        // checkDisplayOverlayBannerG and by the banner's leave-app callback.
        ImageOverlayadview!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
        }
        // Runs after adContainer, bannerContainer and the overlay are looked up, because showHideG
        // and addBannerLoding dereference them.
        showHideG()
        unityGameID = Utils(activity).uvId()
        // Unity is initialized only when a game id exists. Otherwise showInterstitial finds no
        // ready placement and each tile goes straight to replaceScreen.
        if (unityGameID != null) {
            loadAndDisplayInterstial()
        }
        val intent = intent
        // A missing extra (0) or any value outside 1 to 4 changes no visibility, so the sections
        // keep the layout's defaults.
        when (intent.getIntExtra("type", 0)) {
            1 -> {
                rebon.background = resources.getDrawable(R.drawable.abc_petm_ribbon)
                petmSectionLayout!!.visibility = View.VISIBLE
                paypalSectionLayout!!.visibility = View.GONE
                rechargeSectionLayout!!.visibility = View.GONE
                bnkSectionLayout!!.visibility = View.GONE
            }
            2 -> {
                petmSectionLayout!!.visibility = View.GONE
                paypalSectionLayout!!.visibility = View.VISIBLE
                rechargeSectionLayout!!.visibility = View.GONE
                bnkSectionLayout!!.visibility = View.GONE
            }
            3 -> {
                petmSectionLayout!!.visibility = View.GONE
                paypalSectionLayout!!.visibility = View.GONE
                rechargeSectionLayout!!.visibility = View.VISIBLE
                bnkSectionLayout!!.visibility = View.GONE
            }
            4 -> {
                rebon.background = resources.getDrawable(R.drawable.bnk_transfer_reb)
                petmSectionLayout!!.visibility = View.GONE
                paypalSectionLayout!!.visibility = View.GONE
                rechargeSectionLayout!!.visibility = View.GONE
                bnkSectionLayout!!.visibility = View.VISIBLE
            }
        }
        // Listeners are attached last, after every tile view has been found, because setData
        // non-null asserts each one.
        setData()
    }

    private fun setData() {
        // Each tile plays the click sound, stores its type and amount, and hands off to
        // showInterstitial, which decides whether an ad plays first.
        petmTextOne!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 1
            showInterstitial()
        }
        petmTextTwo!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 5
            showInterstitial()
        }
        // Example: type 1 with amount 10 ends in reDirect(10, 1), which opens PetmActivity with
        // extra rs = 10.
        petmTextThree!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 10
            showInterstitial()
        }
        petmTextFour!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 50
            showInterstitial()
        }
        petmTextFive!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 100
            showInterstitial()
        }
        petmTextSix!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 500
            showInterstitial()
        }
        paypalTextOne!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 1
            showInterstitial()
        }
        paypalTextTwo!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 5
            showInterstitial()
        }
        paypalTextThree!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 10
            showInterstitial()
        }
        paypalTextFour!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 25
            showInterstitial()
        }
        paypalTextFive!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 50
            showInterstitial()
        }
        paypalTextSix!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 100
            showInterstitial()
        }
        // Bank tiles use code 77 with larger amounts, which BnkDetailsActivity receives as rs.
        bnkTextOne!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 77
            whichActivityAmount = 1000
            showInterstitial()
        }
        bnkTextTwo!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 77
            whichActivityAmount = 2500
            showInterstitial()
        }
        bnkTextThree!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 77
            whichActivityAmount = 5000
            showInterstitial()
        }
        // The whole recharge section is the click target; amount 0 is never read for type 66.
        rechargeSectionLayout!!.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            whichActivitytoStart = 66
            whichActivityAmount = 0
            showInterstitial()
        }
    }

    // type: 1 = Paytm, 66 = recharge, 77 = bank transfer, 88 = active tasks
    private fun reDirect(amount: Int, type: Int) {
        // Clearing the flag first means a later Unity finish event, with no new click, cannot
        // navigate a second time.
        stopUglyUnityInterRedirection = false
        // A code with no branch below starts no screen and leaves the user here.
        when (type) {
            1 -> {
                val i = Intent(activity, PetmActivity::class.java)
                i.putExtra("rs", amount)
                startActivity(i)
            }
            // Recharge opens only when the isRecharge preference is true (default false).
            // Otherwise a dismiss-only dialog keeps the user on this screen.
            66 -> if (sharedPreferences.getBoolean("isRecharge", false)) {
                val i = Intent(activity, RechargeActivity::class.java)
                startActivity(i)
            } else {
                showDialogF("Recharge option is unavailable for few days. Please wait for new version of application.")
            }
            77 -> {
                val i1 = Intent(activity, BnkDetailsActivity::class.java)
                i1.putExtra("rs", amount)
                startActivity(i1)
            }
            88 -> {
                val i2 = Intent(activity, ActiveTask::class.java)
                startActivity(i2)
            }
        }
    }

    private fun replaceScreen() {
        // Reads the fields when it is called, so navigation from an ad callback uses the tile
        // tapped last.
        reDirect(whichActivityAmount, whichActivitytoStart)
    }

    /**
     * Google interstitial path: the ad is shown only when it is loaded and the random check
     * matches. Every other branch navigates at once; after a shown ad, onAdClosed navigates.
     */
    fun showInterstitialG() {
        if (interstitial != null) {
            if (interstitial!!.isLoaded) {
                val randomNum = Utils(activity).randomNum
                // Compares the randomNum property with a fresh randomNum() call; the ad shows only
                // when they are equal.
                if (randomNum == Utils(activity).randomNum()) {
                    interstitial!!.show()
                } else {
                    replaceScreen()
                }
            } else {
                replaceScreen()
            }
        } else {
            replaceScreen()
        }
    }

    fun showInterstitial() {
        // Set before any branch so that, if the Unity ad is shown, its finish callback may
        // navigate.
        stopUglyUnityInterRedirection = true
        // Navigates at once when the UINId placement is not ready or the random check fails. When
        // the ad does show, navigation waits for onUnityAdsFinish.
        if (UnityAds.isReady(Utils(activity).UINId())) {
            val randomNum = Utils(activity).randomNum
            if (randomNum == Utils(activity).randomNum()) {
                UnityAds.show(activity, Utils(activity).UINId())
            } else {
                replaceScreen()
            }
        } else {
            replaceScreen()
        }
    }

    private fun loadAndDisplayInterstial() {
        // A new UnityAdsListener routes finish events back into this activity; test mode comes
        // from Common.unityTestMode.
        UnityAds.initialize(activity, unityGameID, UnityAdsListener(), Common.unityTestMode)
    }

    internal fun showHideG() {
        // Trace: failures 1 and 2 each rebuild the banner. The third failure makes appFailed 3,
        // after which this method does nothing, so there are at most three load attempts and
        // container visibility stays as last set.
        if (appFailed <= 2) {
            val bannerId = Utils(activity).bId()
            // With no banner id, both ad containers are hidden and no AdView is created.
            if (bannerId != null) {
                addBannerLoding()
                bannerContainer!!.visibility = View.GONE
                adContainer.visibility = View.VISIBLE
                checkDisplayOverlayBannerG()
            } else {
                adContainer.visibility = View.GONE
                bannerContainer!!.visibility = View.GONE
            }
        }
    }

    internal fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    /**
     * Same rule as checkDisplayOverlayBannerG, but decided by Utils.checkTimeBf.
     */
    internal fun checkDisplayOverlayBannerFB() {
        if (Utils(activity).checkTimeBf()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    fun addBannerLoding() {
        // A non-empty container means an earlier call added mAdView, so that view is destroyed
        // before it is replaced. On the first call this check keeps the lateinit mAdView from
        // being read before it is assigned, as long as the container starts empty.
        if (adContainer
                .getChildCount() > 0
        ) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)
        // The listed test devices are sent with the request so those devices get test ads.
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)
        // A failure increments appFailed and re-enters showHideG, which builds a new AdView in
        // place of this one.
        mAdView.adListener = object : AdListener() {
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                appFailed = appFailed + 1
                showHideG()
            }

            // A click that leaves the app shows the overlay again and records a time through
            // setLastTimeB.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        }
    }

    private fun loadAndDisplayInterstialG() {
        interstitial = InterstitialAd(activity)
        interstitial!!.adUnitId = Utils(activity).fId()
        val adRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        interstitial!!.loadAd(adRequest)
        interstitial!!.adListener = object : AdListener() {
            // Reloads at once while appFailed is at most 2. This listener never increments
            // appFailed, so only banner failures end these retries.
            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                if (appFailed <= 2) {
                    loadAndDisplayInterstialG()
                }
            }

            // Navigates to the chosen screen once the ad is dismissed, then loads a new
            // interstitial if an id is available.
            override fun onAdClosed() {
                super.onAdClosed()
                replaceScreen()
                val interstitialId = Utils(activity).fId()
                if (interstitialId != null) {
                    loadAndDisplayInterstialG()
                }
            }

            override fun onAdLeftApplication() {
                Utils(activity).setLastTime()
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Only an executed call is cancelled; a null call or one not yet executed is left alone.
        if (call != null) {
            if (call!!.isExecuted) {
                call!!.cancel()
            }
        }
    }

    override fun onDestroy() {
        // mAdView is assigned only when a banner id existed, so this check avoids an uninitialized
        // lateinit access when no banner was built.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    inner class UnityAdsListener : IUnityAdsListener {
        override fun onUnityAdsStart(zoneId: String) {}
        override fun onUnityAdsReady(zoneId: String) {}
        override fun onUnityAdsError(
            error: UnityAds.UnityAdsError,
            message: String
        ) {
        }

        /**
         * Navigates for every finish state (completed, skipped or error) while the click flag is
         * set. It then reinitializes Unity with unityGameID when UINId returns a placement id.
         */
        override fun onUnityAdsFinish(
            zoneId: String,
            result: UnityAds.FinishState
        ) {
            if (stopUglyUnityInterRedirection) {
                replaceScreen()
                val unityPlacementId = Utils(activity).UINId()
                if (unityPlacementId != null) {
                    loadAndDisplayInterstial()
                }
            }
        }
    }

    override fun onBackPressed() {
        // Back is ignored while wait is true. Because wait is a nullable Boolean, a null value
        // would throw here.
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    fun showProgressbar() {
        // Must be paired with hideprogressbar, or back stays disabled.
        wait = true
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }

    /**
     * Uses the shared dialogpic layout. OK dismisses the dialog and also finishes this activity,
     * unlike showDialogF.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        // Show is skipped while the activity is finishing, but the text and the OK listener are
        // still set on the dialog.
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val yes = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        yes.text = getString(R.string.ok)
        txt.text = message
        yes.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * reDirect uses this for the recharge message. OK only dismisses, so the user stays on this
     * screen.
     */
    fun showDialogF(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val yes = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        yes.text = getString(R.string.ok)
        txt.text = message
        yes.setOnClickListener {
            ClickSound(this@WithdrawalActivity.activity)
                .playSound()
            dialog.dismiss()
        }
    }

    companion object {
        private const val TAG = "FBDEMO"
    }

    /**
     * Name of the preference file, taken from Common; onCreate opens it in private mode.
     */
    internal var pref_name = Common.pref_name
    /**
     * Assigned in onCreate before initView; any earlier read throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var sharedPreferences: SharedPreferences
    internal var whichAdFirst = 0
    internal var isComeBackToBrowser: Boolean? = false
    /**
     * Back-press gate that showProgressbar and hideprogressbar toggle.
     */
    internal var wait: Boolean? = false
}
