/*
 * Shows the user's coin wallet. It reads balance counters from a private SharedPreferences file,
 * sums them into a net total, and fills labelled views whose titles and coin word depend on a
 * stored language index. Redemption tiles go through showInterstitial, which may play a Unity
 * interstitial and then, when the ad finishes or is skipped, calls reDirect to open
 * WithdrawalActivity or RechargeActivity for the code held in whichActivitytoStart. A Google
 * banner is loaded into adContainer and retried after failures, which are counted in appFailed. An
 * overlay image sits with the banner, and its visibility depends on a check in Utils. onCreate
 * must set sharedPreferences before initView, which binds the views, then sets up ads, and then
 * runs setLanguage and setData in that order.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.unity3d.ads.IUnityAdsListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.banners.BannerView

class DashboardActivity : AppCompatActivity() {
    private var ImageOverlayadview: ImageView? = null
    internal lateinit var activity:AppCompatActivity
    internal lateinit var adContainer: LinearLayout

    /**
     * Set to true just before an interstitial may be shown, and reset by reDirect.
     * onUnityAdsFinish navigates only while it is true, so a Unity finish event that did not
     * follow showInterstitial opens no screen.
     */
    var stopUglyUnityInterRedirection = false
    private var interstitial: InterstitialAd? = null
    /**
     * Destination code for after the ad. The redemption tiles set values 14 to 17, and reDirect
     * decodes them.
     */
    internal var whichActivitytoStart = 0

    var  topBannerView: BannerView? = null // banner view
    private var bannerAdViewListener: BannerView.IListener? = null
    private var  unityGameID:String? = null

    internal lateinit var coins : String
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name:String = Common.pref_name
    var sCurrency = "Rs"

    internal lateinit var mAdView: AdView
    /**
     * Counts banner load failures. showHideG loads a banner only while this is at most 2, so one
     * activity instance requests the banner at most three times.
     */
    private var appFailed = 0
    internal var displayad=0
    internal var whichAdFirst: Int=0
    private var bannerContainer: LinearLayout? = null

    companion object {
        private val TAG = "FBDEMO"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        activity = this
        // Must be assigned before initView, because every preference read below goes through it.
        sharedPreferences = getSharedPreferences(pref_name,Context.MODE_PRIVATE)


        initView()
    }

    // initView
    private fun initView() {

        // Binds the view fields declared near the end of the class. setLanguage and setData
        // dereference these with !!, so binding must happen first.
        mainLinear = findViewById(R.id.mainLinear)
        mybalanceTitle = findViewById(R.id.mybalance_title)
        dash = findViewById(R.id.dash)
        mybalance = findViewById(R.id.mybalance)
        incomeJunction = findViewById(R.id.income_junction)
        linearRaw1 = findViewById(R.id.linear_raw1)
        selfLayout = findViewById(R.id.self_layout)
        selfTitle = findViewById(R.id.self_title)
        selfBalance = findViewById(R.id.self_balance)
        referralLayout = findViewById(R.id.referral_layout)
        referralTitle = findViewById(R.id.referral_title)
        referralBalance = findViewById(R.id.referral_balance)
        linearRaw2 = findViewById(R.id.linear_raw2)
        bonusLayout = findViewById(R.id.bonus_layout)
        bonusTitle = findViewById(R.id.bonus_title)
        bonusBalance = findViewById(R.id.bonus_balance)
        withdrawLayout = findViewById(R.id.withdraw_layout)
        withdrawTitle = findViewById(R.id.withdraw_title)
        withdrawBalance = findViewById(R.id.withdraw_balance)


        displayad = sharedPreferences.getInt("displayad", 1)
       this.whichAdFirst=sharedPreferences.getInt("whichAdFirst",1)
        adContainer = findViewById(R.id.adView)
        this.bannerContainer = findViewById(R.id.banner_container)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)
        // The overlay's listener only plays the click sound. Its visibility is set by
        // checkDisplayOverlayBannerG and by the banner's onAdLeftApplication.
        ImageOverlayadview!!.setOnClickListener {
            ClickSound(activity).playSound()
        }

         layoutRedemPetm = findViewById(R.id.layout_ridem_petm)
         titleRedemPetm = findViewById(R.id.title_ridem_petm)
         layoutRedemPaypal = findViewById(R.id.layout_ridem_paypal)
         titleRedemPaypal = findViewById(R.id.title_ridem_paypal)
         layoutRedemMobile = findViewById(R.id.layout_ridem_mobile)
         titleRedemMobile = findViewById(R.id.title_ridem_mobile)
         layoutRedemBnk = findViewById(R.id.layout_ridem_bnk)
         titleRedemBnk = findViewById(R.id.title_ridem_bnk)


        // A missing country falls back to "IN". Each branch shows exactly one of the two
        // redemption rows and sets sCurrency. The rate label reads currencyCoins (default 0), so a
        // stored 1000 gives "1000 coins = 1 " followed by the currency string.
        val country= sharedPreferences.getString("country", "IN").toString()
        if(country=="IN"){
            val ci_ridem_raw2:LinearLayout= findViewById(R.id.ci_ridem_raw2)
            ci_ridem_raw2.visibility= View.GONE
            val ci_ridem_raw1:LinearLayout= findViewById(R.id.ci_ridem_raw1)
            ci_ridem_raw1.visibility= View.VISIBLE

            sCurrency = resources.getString(R.string.Rs)

            val coins = findViewById<TextViewOutline>(R.id.text_coinsss)
            coins.setText(sharedPreferences.getInt("currencyCoins", 0).toString() + " coins = 1 " + sCurrency)

        }else{
            val ci_ridem_raw1:LinearLayout= findViewById(R.id.ci_ridem_raw1)
            ci_ridem_raw1.visibility= View.GONE
            val ci_ridem_raw2:LinearLayout= findViewById(R.id.ci_ridem_raw2)
            ci_ridem_raw2.visibility= View.VISIBLE
            sCurrency = resources.getString(R.string.us)
            val coins = findViewById<TextViewOutline>(R.id.text_coinsss)
            coins.setText(sharedPreferences.getInt("currencyCoins", 0).toString() + " coins = 1 " + sCurrency)
        }
        // The Unity SDK is initialized only when Utils returns a game id.
        unityGameID = Utils(activity).uvId()
        if (unityGameID != null) {
            loadAndDisplayInterstial()
        }
        // setLanguage must run before setData. It assigns the lateinit coins string, which setData
        // and finalString append, and reading coins before that throws
        // UninitializedPropertyAccessException.
        showHideG()
        setLanguage()
        setData()
    }

    // setData
    private fun setData() {

        val balance: Int = sharedPreferences.getInt("balance", 123)
        val referral: Int = sharedPreferences.getInt("referral",  123)
        val bonus: Int = sharedPreferences.getInt("bonus",  123)
        val redeem: Int = sharedPreferences.getInt("redeem",  123)
        val isBalance: Int = sharedPreferences.getInt("invalidBalance",  123)
        val QuizEntryFee: Int = sharedPreferences.getInt("QuizEntryFee",  123)
        // Net balance is credits minus debits. Example: balance 500, bonus 50, referral 100,
        // invalidBalance 0, redeem 200 and QuizEntryFee 30 give 650 - 230 = 420.
        val Totalbalance: Int = (balance + bonus + referral) - (isBalance + redeem+ QuizEntryFee)

        val totalBalance:String=Totalbalance.toString()+" "+coins
        val length = totalBalance.length
        // Shrinks the last six characters to 60% size. That covers the space and the coin word
        // when the word has five letters: "420 coins" has 9 characters, so the span runs from
        // index 3 to 9. start must not be negative, so the text needs at least six characters.
        val start = length - 6
        val end = totalBalance.length
        val spannable = SpannableStringBuilder(totalBalance)
        spannable.setSpan(RelativeSizeSpan(0.6f), start, end, 0)
        mybalance!!.setText(spannable)

        // Each sub-balance gets the same small-suffix formatting through finalString.
        selfBalance!!.setText(finalString(balance))
        referralBalance!!.setText(finalString(referral))
        bonusBalance!!.setText(finalString(bonus))
        withdrawBalance!!.setText(finalString(redeem))



        // The redemption tiles only record a destination code and hand off to showInterstitial.
        // reDirect opens the actual screen, either at once or after the ad finishes.
        layoutRedemPetm!!.setOnClickListener {
            ClickSound(activity).playSound()

            whichActivitytoStart = 14
            showInterstitial();

        }
        layoutRedemPaypal!!.setOnClickListener {
            ClickSound(activity).playSound()

            whichActivitytoStart = 15
            showInterstitial();

        }
        layoutRedemMobile!!.setOnClickListener {
            ClickSound(activity).playSound()

            whichActivitytoStart = 16
            showInterstitial();

        }
        layoutRedemBnk!!.setOnClickListener {
            ClickSound(activity).playSound()

            whichActivitytoStart = 17
            showInterstitial();

        }

        // This view has the same id as layoutRedemPaypal, and setOnClickListener replaces the
        // listener set above. A PayPal tap therefore opens WithdrawalOtherActivity with type 1
        // directly, with no ad step.
        val layout_ridem_paypal : LinearLayout= findViewById(R.id.layout_ridem_paypal)
        layout_ridem_paypal.setOnClickListener {
            val intent = Intent(activity, WithdrawalOtherActivity::class.java)
            intent.putExtra("type", 1)
            startActivity(intent)
        }

        // The gift card and GPay tiles also skip the ad flow, passing types 2 and 3 to
        // WithdrawalOtherActivity.
        val layout_ridem_gftcard : LinearLayout= findViewById(R.id.layout_ridem_gftcard)
        layout_ridem_gftcard.setOnClickListener {
            val intent = Intent(activity, WithdrawalOtherActivity::class.java)
            intent.putExtra("type", 2)
            startActivity(intent)
        }

        val layout_ridem_gpay : LinearLayout= findViewById(R.id.layout_ridem_gpay)
        layout_ridem_gpay.setOnClickListener {
            val intent = Intent(activity, WithdrawalOtherActivity::class.java)
            intent.putExtra("type", 3)
            startActivity(intent)
        }
    }

    //setLanguage
    // this method is set language
    private fun setLanguage() {
        // Index 1 uses the default strings and index 2 the H-prefixed set. Any other value keeps
        // the default titles but takes the coin word from R.string.Hcoins. Every branch assigns
        // coins, which setData depends on.
        val language_index: Int = sharedPreferences.getInt("language_index", 1)
        if (language_index == 1) {
            coins = resources.getString(R.string.coins)
            mybalanceTitle!!.setText(resources.getString(R.string.mybalanced))
            selfTitle!!.setText(resources.getString(R.string.self))
            referralTitle!!.setText(resources.getString(R.string.referrall))
            bonusTitle!!.setText(resources.getString(R.string.Bonus_))
            withdrawTitle!!.setText(resources.getString(R.string.withdraw))
            titleRedemPetm!!.setText(resources.getString(R.string.petm))
            titleRedemMobile!!.setText(resources.getString(R.string.mobile_rec))
            titleRedemBnk!!.setText(resources.getString(R.string.bnk))
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            mybalanceTitle!!.setText(resources.getString(R.string.Hmybalanced))
            selfTitle!!.setText(resources.getString(R.string.Hself))
            referralTitle!!.setText(resources.getString(R.string.Hreferrall))
            bonusTitle!!.setText(resources.getString(R.string.HBonus_))
            withdrawTitle!!.setText(resources.getString(R.string.Hwithdraw))
            coins = resources.getString(R.string.Hcoins)
            titleRedemPetm!!.setText(resources.getString(R.string.Hpetm))
            titleRedemMobile!!.setText(resources.getString(R.string.Hmobile_rec))
            titleRedemBnk!!.setText(resources.getString(R.string.Hbnk))
        } else {
            coins = resources.getString(R.string.Hcoins)
            mybalanceTitle!!.setText(resources.getString(R.string.mybalanced))
            selfTitle!!.setText(resources.getString(R.string.self))
            referralTitle!!.setText(resources.getString(R.string.referrall))
            bonusTitle!!.setText(resources.getString(R.string.Bonus_))
            withdrawTitle!!.setText(resources.getString(R.string.withdraw))
            titleRedemPetm!!.setText(resources.getString(R.string.petm))
            titleRedemMobile!!.setText(resources.getString(R.string.mobile_rec))
            titleRedemBnk!!.setText(resources.getString(R.string.bnk))
        }
    }


    // this method is return
    // spannableStringBuilder
    fun finalString(balance: Int): SpannableStringBuilder {
        // Uses the same layout as the total. With a five-letter coin word, 75 becomes "75 coins"
        // (8 characters), so the span covers indices 2 to 8. The text must be at least six
        // characters long so that start is not negative.
        val spString = balance.toString() + " " + coins;
        val spannable = SpannableStringBuilder(spString)
        val start = spString.length - 6
        val end = spString.length
        spannable.setSpan(RelativeSizeSpan(0.6f), start, end, 0)
        return spannable
    }


    // This method is write for replace your current screen
    // to another screen it call when add show your any ad
    private fun replaceScreen() {
        // Reads the destination stored by the tile click, so it must run after
        // whichActivitytoStart has been set.
        reDirect(this.whichActivitytoStart)
    }
    // this is redirect method which activit will open on ad closed
    private fun reDirect(whichActivitytoStart: Int) {
        // Clearing the flag means a later onUnityAdsFinish without a new showInterstitial opens
        // nothing.
        stopUglyUnityInterRedirection = false
        val intent = Intent(activity, WithdrawalActivity::class.java)
        // Codes 14, 15 and 17 open WithdrawalActivity with types 1, 2 and 4. Code 16 opens
        // RechargeActivity only when isRecharge is true (default false), and otherwise shows a
        // notice dialog. Any other code opens nothing.
        when (whichActivitytoStart) {
            14 -> {
                intent.putExtra("type", 1)
                startActivity(intent)
            }
            15 -> {
                intent.putExtra("type", 2)
                startActivity(intent)
            }
            16 -> {

                if (sharedPreferences.getBoolean("isRecharge",false))
                    startActivity(Intent(activity, RechargeActivity::class.java))
                else
                    showDialogF("Recharge option is unavailable for few days. Please wait for new version of application.")
            }
            17 -> {
                intent.putExtra("type", 4)
                startActivity(intent)
            }
        }
    }


    //Show Dialogue
    fun showDialogF(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)

        val lp = WindowManager.LayoutParams()
        // Starts from the dialog window's current attributes, so only width, height and gravity
        // change.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp

        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is not shown on a finishing activity, since adding a window to one can fail.
        // The message text is still filled in afterwards.
        if (!activity.isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text=getString(R.string.ok)
        txt.text = message
        // The OK button's listener plays the click sound and dismisses the dialog.
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }

    }

    /**
     * HElPERS For ADS
     */
    fun showInterstitial() {
        // Set before any branch, so that if the ad is shown, onUnityAdsFinish knows to navigate.
        stopUglyUnityInterRedirection = true
        // The ad plays only when the Unity placement from UINId is ready and the randomNum value
        // in Utils equals a fresh randomNum() result. In every other case replaceScreen opens the
        // destination at once.
        if (UnityAds.isReady(Utils(activity).UINId())) {
            if (Utils(activity).randomNum == Utils(activity).randomNum()) UnityAds.show(
                activity,
                Utils(activity).UINId()
            ) else replaceScreen()
        } else {
            replaceScreen()
        }
    }

    private fun loadAndDisplayInterstial() {
        // Passes Common.unityTestMode as the SDK's test-mode flag. SDK events arrive at
        // UnityAdsListener.
        UnityAds.initialize(
            activity, unityGameID, UnityAdsListener(), Common.unityTestMode
        )
    }

    // unity interstitial
    inner class UnityAdsListener : IUnityAdsListener {
        override fun onUnityAdsReady(zoneId: String) {}
        override fun onUnityAdsStart(zoneId: String) {}
        /**
         * Runs for every finish state, including skipped or errored playback, so navigation does
         * not depend on the user watching the whole ad. After redirecting, it initializes Unity
         * again when UINId is non-null.
         */
        override fun onUnityAdsFinish(zoneId: String, result: UnityAds.FinishState) {
            if (stopUglyUnityInterRedirection) {
                replaceScreen()
                if (Utils(activity).UINId() != null) loadAndDisplayInterstial()
            }
        }

        override fun onUnityAdsError(error: UnityAds.UnityAdsError, message: String) {}
    }


    // ######################### Google Interstitial Ad
    // ####################
   fun showInterstitialG() {
        if (interstitial != null && interstitial!!.isLoaded) {
            if (Utils(activity).randomNum == Utils(activity).randomNum()) interstitial!!.show() else replaceScreen()
        } else {
            replaceScreen()
        }
    }

    private fun loadAndDisplayInterstialG() {
        interstitial = InterstitialAd(activity)
        interstitial!!.adUnitId = Utils(activity).fId()
        val adRequest = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        interstitial!!.loadAd(adRequest)
        interstitial!!.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                appFailed++
                if (appFailed <= 2) {
                    loadAndDisplayInterstialG()
                }
            }

            override fun onAdClosed() {
                super.onAdClosed()
                replaceScreen()
                if (Utils(activity).fId() != null) loadAndDisplayInterstialG()
            }

            override fun onAdLeftApplication() {
                Utils(activity).setLastTime()
            }
        }
    }

    /**
     * These stay null until initView binds them.
     */
    private var dash: TextView? = null
    private var mybalance: TextViewOutline? = null
    private var mybalanceTitle: TextView? = null
    private var mainLinear: LinearLayout? = null
    private var incomeJunction: LinearLayout? = null
    private var linearRaw1: LinearLayout? = null
    private var selfLayout: LinearLayout? = null
    private var selfTitle: TextViewOutline? = null
    private var referralTitle: TextViewOutline? = null
    private var selfBalance: TextViewOutline? = null
    private var referralLayout: LinearLayout? = null
    private var referralBalance: TextViewOutline? = null
    private var linearRaw2: LinearLayout? = null
    private var bonusLayout: LinearLayout? = null
    private var bonusTitle: TextViewOutline? = null
    private var bonusBalance: TextViewOutline? = null
    private var withdrawLayout: LinearLayout? = null
    private var withdrawTitle: TextViewOutline? = null
    private var withdrawBalance: TextViewOutline? = null

    private var layoutRedemPetm: LinearLayout? = null
    private var titleRedemPetm: TextViewOutline? = null
    private var layoutRedemPaypal: LinearLayout? = null
    private var titleRedemPaypal: TextViewOutline? = null
    private var layoutRedemMobile: LinearLayout? = null
    private var titleRedemMobile: TextViewOutline? = null
    private var layoutRedemBnk: LinearLayout? = null
    private var titleRedemBnk: TextViewOutline? = null



    internal fun showHideG() {
        // Stops endless retries. The banner listener increments appFailed and calls back here, so
        // loading stops once appFailed reaches 3 after the third failure.
        if (appFailed <= 2) {
            // With a banner unit id, adContainer is shown and bannerContainer hidden. Without one,
            // both containers are hidden.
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


    internal fun checkDisplayOverlayBannerG() {
        // The overlay is hidden when Utils.checkTimeB() returns true, and shown otherwise.
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }


    fun addBannerLoding() {
        // A child exists only if an earlier call added mAdView, so that banner is destroyed before
        // its view is removed and a fresh one is built.
        if (adContainer.getChildCount() > 0) {
            mAdView.destroy()
            adContainer.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView.setAdSize(AdSize.BANNER)
        mAdView.setAdUnitId(Utils(activity).bId())
        adContainer.addView(mAdView)
        val adRequest = AdRequest.Builder()
            .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A").build()
        mAdView.loadAd(adRequest)
        mAdView.adListener = object : AdListener() {

            // Each failure counts toward appFailed and re-enters showHideG, which builds a fresh
            // AdView until the limit is passed.
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                appFailed++
                showHideG()
            }

            override fun onAdClosed() {
                super.onAdClosed()

            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            // When a banner click leaves the app, the overlay becomes visible and
            // Utils.setLastTimeB is called.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        }
    }

    override fun onDestroy() {
        // mAdView is lateinit and is set only when a banner unit id existed, so the check prevents
        // UninitializedPropertyAccessException on screens that never loaded a banner.
        if (::mAdView.isInitialized) {
            mAdView.destroy()
        }
        super.onDestroy()
    }


}
