/*
 * Lets the user pick a reward type and an amount, opens the matching screen, and may put a
 * full-screen ad in between. The "type" extra decides which reward sections are visible. Each tile
 * stores a target and an amount in shared fields and then calls showInterstitial. That method
 * either redirects at once or leaves it to the Unity Ads listener, which redirects when the ad
 * finishes. A separate banner ad loads into adContainer and retries after load failures, tracked
 * by the appFailed counter.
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

class WithdrawalOtherActivity : BaseUPActivity() {
    internal lateinit var activity: AppCompatActivity
    internal lateinit var adContainer: LinearLayout
    internal lateinit var mAdView: AdView
    /**
     * Banner load failure count. showHideG and the interstitial retry stop once it exceeds 2.
     */
    private var appFailed: Int = 0
    private var bannerContainer: LinearLayout? = null
    private var ImageOverlayadview: ImageView? = null
    internal lateinit var sharedPreferences: SharedPreferences
    private var paypalSectionLayout : LinearLayout? = null

    private var paypalTextOne : LinearLayout? = null
    private var paypalTextTwo : LinearLayout? = null
    private var paypalTextThree : LinearLayout? = null
    private var paypalTextFour : LinearLayout? = null
    private var paypalTextFive : LinearLayout? = null
    private var paypalTextSix: LinearLayout? = null

    internal lateinit var rebon : ImageView

    /**
     * Both are read from the preference file in initView, with 1 as the default when the key is
     * absent.
     */
    internal var displayad = 0
    internal var whichAdFirst = 0
    internal lateinit var cd: ConnectionDetector
    private var interstitial: InterstitialAd? = null

    internal var pref_name = Common.pref_name
    private var mAPIService: ApiInterface? = null
    internal var call: Call<String>? = null
    internal var isComeBackToBrowser: Boolean? = false
    /**
     * True while the progress dialog is shown, and onBackPressed ignores back presses while it is
     * true. It is read with !!, so it must never be set to null.
     */
    internal var wait: Boolean? = false
    private var unityGameID: String? = null
    /**
     * Target screen chosen by the last tile tapped: 1 to 4, read by reDirect. The default 0
     * matches no branch there, so nothing starts.
     */
    internal var whichActivitytoStart : Int = 0
    /**
     * Amount chosen by the last tile tapped. It is passed to the target screen as the Int extra
     * "rs".
     */
    internal var whichActivityAmount : Int = 0

    /**
     * activity, mAPIService, cd and sharedPreferences must be assigned before initView, because
     * initView reads preferences and passes activity to Utils and ClickSound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawal_other)

        activity = this@WithdrawalOtherActivity
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        initView()
    }

    private fun initView() {
        paypalSectionLayout = findViewById(R.id.paypal_section_layout)

        paypalTextOne = findViewById(R.id.paypal_text_one)
        paypalTextTwo = findViewById(R.id.paypal_text_two)
        paypalTextThree = findViewById(R.id.paypal_text_three)
        paypalTextFour = findViewById(R.id.paypal_text_four)
        paypalTextFive = findViewById(R.id.paypal_text_five)
        paypalTextSix = findViewById(R.id.paypal_text_six)

        rebon = findViewById(R.id.rebon)
        displayad = sharedPreferences.getInt("displayad", 1)
        whichAdFirst = sharedPreferences.getInt("whichAdFirst", 1)
        adContainer = findViewById(R.id.adView)
        bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // Tapping the overlay only plays the click sound. Whether it is visible is decided by the
        // checkDisplayOverlayBanner methods and the banner listener.
        ImageOverlayadview!!.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
        })
        // Runs after adContainer, bannerContainer and the overlay are bound above, because
        // showHideG and the banner listener use all three.
        showHideG()

        // Unity Ads is initialized only when uvId returns a value.
        unityGameID = Utils(activity).uvId()
        if (unityGameID != null) {
            loadAndDisplayInterstial()
        }

        val intentFrom = intent
        // A missing extra gives 0, which matches no branch, so every section keeps the visibility
        // set in the layout.
        val whichActivity = intentFrom.getIntExtra("type", 0)

        when (whichActivity) {
            1 -> {
                rebon.setBackground(resources.getDrawable(R.drawable.ic_paypal_reb))
                paypalSectionLayout!!.visibility = View.VISIBLE
                val amazoneSectionLayout : LinearLayout = findViewById(R.id.amazone_section_layout)
                amazoneSectionLayout.visibility = View.GONE
                val gplaySectionLayout : LinearLayout = findViewById(R.id.gplay_section_layout)
                gplaySectionLayout.visibility = View.GONE
                val gpaySectionLayout : LinearLayout = findViewById(R.id.gpay_section_layout)
                gpaySectionLayout.visibility = View.GONE
            }


            // Type 2 shows two sections together, the amazone and gplay tiles, and hides the
            // others.
            2 -> {
                rebon.setBackground(resources.getDrawable(R.drawable.ic_gift_card_reb))
                paypalSectionLayout!!.visibility = View.GONE
                val amazoneSectionLayout : LinearLayout = findViewById(R.id.amazone_section_layout)
                amazoneSectionLayout.visibility = View.VISIBLE
                val gplaySectionLayout : LinearLayout = findViewById(R.id.gplay_section_layout)
                gplaySectionLayout.visibility = View.VISIBLE
                val gpaySectionLayout : LinearLayout = findViewById(R.id.gpay_section_layout)
                gpaySectionLayout.visibility = View.GONE
            }


            // Type 3 reveals the gpay section, and setData gives its tiles target 4, not 3.
            3 -> {
                rebon.setBackground(resources.getDrawable(R.drawable.ic_google_pay_reb))
                paypalSectionLayout!!.visibility = View.GONE
                val amazoneSectionLayout : LinearLayout = findViewById(R.id.amazone_section_layout)
                amazoneSectionLayout.visibility = View.GONE
                val gplaySectionLayout : LinearLayout = findViewById(R.id.gplay_section_layout)
                gplaySectionLayout.visibility = View.GONE
                val gpaySectionLayout : LinearLayout = findViewById(R.id.gpay_section_layout)
                gpaySectionLayout.visibility = View.VISIBLE
            }
        }

        // setData looks up and wires every tile of every section, hidden or not. Because of that,
        // all of these view ids must exist in the layout whatever the type is.
        setData()
    }

    /* setData */
    private fun setData() {

        /* paypal */
        paypalTextOne!!.setOnClickListener(View.OnClickListener {
            // Each tile listener does the same three things: play the click sound, record target
            // and amount in the shared fields, then call showInterstitial. For example, tapping
            // paypal_text_three sets target 1 and amount 100, which ends in PayPalActivity with
            // rs=100.
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 25
            showInterstitial()
        })

        paypalTextTwo!!.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 50
            showInterstitial()
        })

        paypalTextThree!!.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 100
            showInterstitial()
        })

        paypalTextFour!!.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 250
            showInterstitial()
        })

        paypalTextFive!!.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 500
            showInterstitial()
        })

        paypalTextSix!!.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 1
            whichActivityAmount = 1000
            showInterstitial()
        })

        /* AmazoneGiftCard */
        val amazoneTextOne : LinearLayout = findViewById(R.id.amazone_text_one)
        // Amazone tiles use target 2, with amounts 1, 5, 10, 25, 50 and 100 across the six rows.
        amazoneTextOne.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 1
            showInterstitial()
        })

        val amazoneTextTwo : LinearLayout = findViewById(R.id.amazone_text_two)
        amazoneTextTwo.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 5
            showInterstitial()
        })

        val amazoneTextThree : LinearLayout = findViewById(R.id.amazone_text_three)
        amazoneTextThree.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 10
            showInterstitial()
        })

        val amazoneTextFour : LinearLayout = findViewById(R.id.amazone_text_four)
        amazoneTextFour.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 25
            showInterstitial()
        })

        val amazoneTextFive : LinearLayout = findViewById(R.id.amazone_text_five)
        amazoneTextFive.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 50
            showInterstitial()
        })

        val amazoneTextSix : LinearLayout = findViewById(R.id.amazone_text_six)
        amazoneTextSix.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 2
            whichActivityAmount = 100
            showInterstitial()
        })

        /* GooglePlayGiftCard */
        val googlePlayTextOne : LinearLayout = findViewById(R.id.gplay_text_one)
        // Google Play tiles use target 3, which reDirect maps to GoglePlyActivity.
        googlePlayTextOne.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 3
            whichActivityAmount = 1
            showInterstitial()
        })

        val googlePlayTextTwo : LinearLayout = findViewById(R.id.gplay_text_two)
        googlePlayTextTwo.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 3
            whichActivityAmount = 5
            showInterstitial()
        })

        val googlePlayTextThree : LinearLayout = findViewById(R.id.gplay_text_three)
        googlePlayTextThree.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 3
            whichActivityAmount = 10
            showInterstitial()
        })

        val googlePlayTextFour : LinearLayout = findViewById(R.id.gplay_text_four)
        googlePlayTextFour.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 3
            whichActivityAmount = 25
            showInterstitial()
        })

        val googlePlayTextFive : LinearLayout = findViewById(R.id.gplay_text_five)
        googlePlayTextFive.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 3
            whichActivityAmount = 50
            showInterstitial()
        })

        val googlePlayTextSix : LinearLayout = findViewById(R.id.gplay_text_six)
        googlePlayTextSix.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 3
            whichActivityAmount = 100
            showInterstitial()
        })


        /* GooglePayGiftCard */
        val googlePayTextOne : LinearLayout = findViewById(R.id.gpay_text_one)
        // These tiles use target 4, which reDirect maps to GoglePyActivity.
        googlePayTextOne.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 4
            whichActivityAmount = 1
            showInterstitial()
        })

        val googlePayTextTwo : LinearLayout = findViewById(R.id.gpay_text_two)
        googlePayTextTwo.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 4
            whichActivityAmount = 5
            showInterstitial()
        })

        val googlePayTextThree : LinearLayout = findViewById(R.id.gpay_text_three)
        googlePayTextThree.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 4
            whichActivityAmount = 10
            showInterstitial()
        })

        val googlePayTextFour : LinearLayout = findViewById(R.id.gpay_text_four)
        googlePayTextFour.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 4
            whichActivityAmount = 25
            showInterstitial()
        })

        val googlePayTextFive : LinearLayout = findViewById(R.id.gpay_text_five)
        googlePayTextFive.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 4
            whichActivityAmount = 50
            showInterstitial()
        })

        val googlePayTextSix : LinearLayout = findViewById(R.id.gpay_text_six)
        googlePayTextSix.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            whichActivitytoStart = 4
            whichActivityAmount = 100
            showInterstitial()
        })



    }

    private fun reDirect(whichActivityAmount: Int, whichActivityToStart : Int) {
        // The flag is cleared before starting the screen. A later onUnityAdsFinish for the same
        // tap then skips replaceScreen, so the screen does not open a second time.
        stopUglyUnityInterRedirection = false
        when (whichActivityToStart) {
            1 -> {
                val intent = Intent(activity, PayPalActivity::class.java)
                intent.putExtra("rs", whichActivityAmount)
                startActivity(intent)
            }

            2 -> {
                val intent = Intent(activity, AmazonActivity::class.java)
                intent.putExtra("rs", whichActivityAmount)
                startActivity(intent)
            }

            3 -> {
                val intent = Intent(activity, GoglePlyActivity::class.java)
                intent.putExtra("rs", whichActivityAmount)
                startActivity(intent)
            }

            4 -> {
                val intent = Intent(activity, GoglePyActivity::class.java)
                intent.putExtra("rs", whichActivityAmount)
                startActivity(intent)
            }
        }
    }

    private fun replaceScreen() {
        // Reads the fields when it is called, not when the ad started. A callback that arrives
        // late therefore uses whichever tile was tapped most recently.
        reDirect(whichActivityAmount, whichActivitytoStart)
    }

    /* ShowInitialG */
    fun showInterstitialG() {
        // An InterstitialAd is shown only when it is loaded and the randomNum check passes. In
        // that case the redirect happens later, in its onAdClosed. Every other path redirects
        // immediately.
        if (interstitial != null && interstitial!!.isLoaded()) {

            if (Utils(activity).randomNum == Utils(activity).randomNum()) {
                interstitial!!.show()
            } else {
                replaceScreen()
            }
        } else {
            replaceScreen()
        }
    }

    /* ShowInterstial */
    fun showInterstitial() {
        // The flag is set first so that onUnityAdsFinish knows a redirect is still pending. On the
        // immediate branches below, reDirect sets it back to false.
        stopUglyUnityInterRedirection = true

        if (UnityAds.isReady(Utils(activity).UINId())) {

            // Even when the placement is ready, the ad is shown only when randomNum equals
            // randomNum(). Otherwise the target screen opens without an ad.
            if (Utils(activity).randomNum == Utils(activity).randomNum()) {
                UnityAds.show(activity, Utils(activity).UINId())
            } else {
                replaceScreen()
            }
        } else {
            replaceScreen()
        }
    }

    /* load And Display Intersial */
    private fun loadAndDisplayInterstial() {
        // Registers UnityAdsListener, so its finish callback drives the redirect after a Unity ad.
        // The test-mode flag comes from Common.
        UnityAds.initialize(activity, unityGameID, UnityAdsListener(), Common.unityTestMode)
    }

    /**
     * True only between showInterstitial and the next reDirect. onUnityAdsFinish redirects only
     * while it is true.
     */
    var stopUglyUnityInterRedirection = false

    /* show Hide G */
    internal fun showHideG() {
        // The banner load is retried from onAdFailedToLoad while appFailed is at most 2. Trace:
        // the first load fails and the count becomes 1, so it reloads; it fails again and becomes
        // 2, so it reloads; the third failure makes it 3, and nothing more happens. That is three
        // attempts in all.
        if (appFailed <= 2) {
            if (Utils(activity).bId() != null) {

                addBannerLoding()
                // bannerContainer is hidden on both branches, and only adContainer holds the
                // banner.
                bannerContainer!!.visibility = View.GONE
                adContainer.visibility = View.VISIBLE
                checkDisplayOverlayBannerG()
            } else {
                adContainer.visibility = View.GONE
                bannerContainer!!.visibility = View.GONE
            }
        }
    }

    /* unity Ad Listener */
    inner class UnityAdsListener : IUnityAdsListener {
        override fun onUnityAdsReady(zoneId: String) {

        }

        override fun onUnityAdsStart(zoneId: String) {

        }

        /**
         * Called for any finish state, with no check of the result. It redirects only if the flag
         * is still set, and replaceScreen clears it, so a repeated callback does nothing. Unity
         * Ads is then initialized again when UINId returns a value.
         */
        override fun onUnityAdsFinish(zoneId: String, result: UnityAds.FinishState) {
            if(stopUglyUnityInterRedirection)
            {
                replaceScreen()
                if (Utils(activity).UINId() != null) {
                    loadAndDisplayInterstial()
                }
            }
        }

        /**
         * Errors are ignored. The flag set by showInterstitial stays true until the next reDirect.
         */
        override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {
        }
    }

    var topBannerView: BannerView? = null

    internal fun checkDisplayOverlayBannerG() {
        // The overlay is hidden when checkTimeB returns true and shown otherwise.
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    /* check Display Overlay Banner FB */
    internal fun checkDisplayOverlayBannerFB() {
        if (Utils(activity).checkTimeBf()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }


    fun addBannerLoding() {
        // On a reload, the previous AdView is destroyed and removed, so the container holds only
        // the new banner.
        if (adContainer.childCount > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        // showHideG calls this method only after checking that bId returns a value.
        mAdView.adUnitId = Utils(activity).bId()
        adContainer.addView(mAdView)
        // Every banner request carries these two fixed test-device ids.
        val adRequest =
            AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
                .build()
        mAdView.loadAd(adRequest)
        mAdView.setAdListener(object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdClosed() {
                super.onAdClosed()
            }

            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)
                // Counts the failure and goes back through showHideG. That either reloads the
                // banner or, once the count passes 2, does nothing.
                appFailed++
                showHideG()
            }

            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                // When the user leaves the app through the banner, the overlay is shown and
                // setLastTimeB is called.
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        })
    }

    /* load And Display Intersial G */
    private fun loadAndDisplayInterstialG() {
        // Each call builds a new InterstitialAd and replaces the reference, so the ad checked by
        // showInterstitialG is always the latest one loaded.
        interstitial = InterstitialAd(activity)
        interstitial!!.adUnitId = Utils(activity).fId()

        val adRequest =
            AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
                .build()
        interstitial!!.loadAd(adRequest)
        interstitial!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdFailedToLoad(i: Int) {
                super.onAdFailedToLoad(i)

                // The retry limit reads the appFailed counter that the banner listener increments.
                // This listener does not change it.
                if (appFailed <= 2) {
                    loadAndDisplayInterstialG()
                }
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // Redirects to the screen recorded by the tile first, then loads a new ad for the
                // next tap when fId returns a value.
                replaceScreen()
                if (Utils(activity).fId() != null) {
                    loadAndDisplayInterstialG()
                }
            }

            override fun onAdLeftApplication() {
                // Leaving the app from the interstitial calls setLastTime.
                Utils(activity).setLastTime()
                if (interstitial != null) {
                }
            }
        }
    }

    /* onStop */
    override fun onStop() {
        super.onStop()
        if (call != null) {
            // The call is cancelled on stop only if it has already been executed.
            if (call!!.isExecuted) {
                call!!.cancel()
            }
        }
    }

    /* onDestroy */
    override fun onDestroy() {
        // mAdView is lateinit and is assigned only in addBannerLoding, which runs only when bId
        // returns a value. The check keeps destroy from touching it unassigned.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }

    /* onBackPressed */
    override fun onBackPressed() {
        // While a progress dialog is up (wait is true), back presses are swallowed.
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    /* showProgressbar */
    fun showProgressbar() {
        // Sets wait before showing the dialog, so back is blocked for as long as it is visible.
        // hideprogressbar must be called to release it.
        wait = true
        showProgressDialog()
    }

    /* hideprogressbar */
    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }

    /* showDialog */
    fun showDialog(message: String) {
        // Builds a dialog with no title from the dialogpic layout: full width, height wrapping its
        // content, centered, on a transparent background.
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Showing is skipped while the activity is finishing, but the view lookups and the
        // listener below still run.
        if (!isFinishing) dialog.show()
        val txtmsg = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancleclick = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okayclick = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        okayclick.setText(getString(R.string.ok))
        txtmsg.setText(message)
        okayclick.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            dialog.dismiss()
            // Pressing OK on this dialog dismisses it and also finishes the activity.
            finish()
        })
    }

    /* showDialogF */
    fun showDialogF(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) dialog.show()
        val txtmsg = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancleclick = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okayclick = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)


        okayclick.setText(getString(R.string.ok))
        txtmsg.setText(message)


        // Unlike showDialog, OK here only dismisses the dialog and the activity stays open.
        okayclick.setOnClickListener(View.OnClickListener {
            val s = ClickSound(activity!!)
            s.playSound()
            dialog.dismiss()
        })
    }

    companion object {
        private val TAG = "FBDEMO"
    }
}
