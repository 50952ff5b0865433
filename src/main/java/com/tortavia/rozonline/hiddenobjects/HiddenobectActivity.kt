/*
 * Runs a timed hidden-object round. For each question, 20 image slots get distinct random pictures
 * from the "hidden" assets, and two of those same pictures are shown tinted white as the targets
 * to find. Tapping a slot whose picture index equals a pending target clears it; once both are
 * found, setValueObject deals the next question, and the 20-second MyCountDownTimer also deals one
 * when it runs out. After `level` questions a result dialog shows rightAnsCount, and loadJSON
 * posts it encrypted. The hint button pauses the timer and goes through a rewarded video or a
 * prompt dialog; a granted hint calls heighlightAns to blink one pending target's slot. All paths
 * share positinN, finalObjectPosition1/2, count, userCountRech and the single timer field.
 */
package com.tortavia.rozonline.hiddenobjects

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BaseActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.help.AppController
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.MyGameFontSpin
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.reward.RewardItem
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener
import com.unity3d.ads.UnityAds
import com.unity3d.services.UnityServices
import com.unity3d.services.banners.BannerView
import com.unity3d.services.monetization.IUnityMonetizationListener
import com.unity3d.services.monetization.UnityMonetization
import com.unity3d.services.monetization.placementcontent.ads.IShowAdListener
import com.unity3d.services.monetization.placementcontent.ads.ShowAdPlacementContent
import com.unity3d.services.monetization.placementcontent.core.PlacementContent

import java.io.IOException
import java.util.ArrayList
import java.util.Random

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own Google rewarded-video listener, so a rewarded instance registered
 * through fillVideoAdgoogle reports its callbacks here. Those callbacks grant hints and resume the
 * paused countdown. Every view field below is found in onCreate and dereferenced with !!, so no
 * method that touches views may run before onCreate has assigned them.
 */
public class HiddenobectActivity : BaseActivity(), RewardedVideoAdListener {
    /**
     * Holds this same activity instance. It is used as the Context for Utils, ClickSound and ad
     * objects, and its isFinishing flag is checked before timers and dialogs are started.
     */
    var activity: AppCompatActivity? = null
    var cd: ConnectionDetector? = null
    /**
     * Number of the current question. setValueObject raises it from 0 to 1 when it deals the first
     * question, and the game ends once it reaches level. A granted hint copies it into queston.
     */
    var userCountRech = 0
    /**
     * One Drawable per file listed under assets/hidden, in listing order. A slot shows
     * drawables[positinN], so the stored index, the asset order and the target index must all
     * refer to the same list.
     */
    lateinit var drawables: Array<Drawable?>
    /**
     * A second, separately created Drawable for each of the same files. The target views then hold
     * their own instances, and a Drawable object shown in two views at once would share state such
     * as the color filter applied to the targets.
     */
    lateinit var drawables1: Array<Drawable?>
    var textViewTime: MyGameFontSpin? = null
    var txtOutOf: MyGameFontSpin? = null
    /**
     * Asset index of the first pending target, or -1 once it is found. The second target uses -2,
     * so the two sentinels differ from each other and from any dealt index, which is always 1 or
     * more. A cleared target can therefore never match a slot again.
     */
    var finalObjectPosition1 = -1
    var finalObjectPosition2 = -2
    /**
     * Asset index currently shown in slot 1, with positin2..positin20 doing the same for slots
     * 2..20. The -1 start value equals finalObjectPosition1's sentinel, but setValueObject
     * overwrites every slot in onCreate before any click listener is attached.
     */
    var positin1 = -1
    var positin2 = -1
    var positin3 = -1
    var positin4 = -1
    var positin5 = -1
    var positin6 = -1
    var positin7 = -1
    var positin8 = -1
    var positin9 = -1
    var positin10 = -1
    var positin11 = -1
    var positin12 = -1
    var positin13 = -1
    var positin14 = -1
    var positin15 = -1
    var positin16 = -1
    var positin17 = -1
    var positin18 = -1
    var positin19 = -1
    var positin20 = -1
    /**
     * Set to userCountRech whenever a hint is granted, whether through a finished video, a reward
     * callback or the not-ready fallback.
     */
    var queston = -1
    /**
     * Targets found in the current question, from 0 to 2. asignValue resets it, and reaching 2 in
     * any onclickImageN call deals the next question.
     */
    var count = 0
    private var bannerContainer: LinearLayout? = null
    var layoutObect: RelativeLayout? = null
    private var mAPIService: ApiInterface? = null
    /**
     * Kept as a field so onDestroy can cancel a score upload that is still pending.
     */
    var call: Call<String>? = null
    var sharedPreferences: SharedPreferences? = null
    private var ImageOverlayadview: ImageView? = null
    var adContainer: LinearLayout? = null
    var pref_name: String = Common.pref_name

    // RewardedVideoAd
    private var mRewardedVideoAd: RewardedVideoAd? = null

    /**
     * A single failure counter shared by the banner, the rewarded video and the Unity
     * initialization. Banner reloads stop after it exceeds 2, rewarded loads stop after it exceeds
     * 2, and Unity initialization retries stop after it exceeds 5. A failure in one ad type
     * therefore uses up retries for the others.
     */
    private var appFailed = 0
    /**
     * Targets found by tapping, summed over all questions. It is never reset inside the activity,
     * and a hint does not raise it; only a matching tap in onclickImageN does. The result dialog
     * shows this number and loadJSON submits it as the score.
     */
    var rightAnsCount = 0
    /**
     * Questions per game. With 5, setValueObject deals questions 1 through 5, and the next call,
     * made when userCountRech is already 5, shows the result screen instead.
     */
    var level = 5
    var txtHintCount: MyGameFontSpin? = null
    /**
     * The 20 slot views. Slot imagN always pairs with positinN in onclickImageN,
     * drawboarder1Circle and drawboarder2Circle.
     */
    var imag1: ImageView? = null
    var imag2: ImageView? = null
    var imag3: ImageView? = null
    var imag4: ImageView? = null
    var imag5: ImageView? = null
    var imag6: ImageView? = null
    var imag7: ImageView? = null
    var imag8: ImageView? = null
    var imag9: ImageView? = null
    var imag10: ImageView? = null
    var imag11: ImageView? = null
    var imag12: ImageView? = null
    var imag13: ImageView? = null
    var imag14: ImageView? = null
    var imag15: ImageView? = null
    var imag16: ImageView? = null
    var imag17: ImageView? = null
    var imag18: ImageView? = null
    var imag19: ImageView? = null
    var imag20: ImageView? = null
    /**
     * These views show the two targets as white silhouettes. The matching onclickImageN call
     * clears each one when its target is found.
     */
    var imgObject1: ImageView? = null
    var imgObject2: ImageView? = null

    /**
     * The only countdown in the activity. Restarts either cancel it or replace it, and
     * restartTimer, onRewardedVideoAdClosed and the "no" button only rebuild it when it is already
     * non-null.
     */
    var myCountDownTimer: MyCountDownTimer? = null


    var mAdView: AdView? = null

    // adview banner
    var bannerAdViewListener: BannerView.IListener? = null
    /**
     * Both values are read from preferences in onCreate and default to 1 when the keys are absent.
     */
    var displayad = 1
    var whichAdFirst = 1
    var topBannerView: BannerView? = null
    /**
     * Comes from Utils.uvId in onCreate. When it is null, fillunityVideo is never called.
     */
    var unityGameID: String? = null

    /**
     * The order of setup matters. Preferences and containers must exist before showHideG, the
     * views must be found before updateHint and setValueObject, and the drawables must be loaded
     * before setValueObject deals the first question and starts the first 20-second timer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hidden_object_activity)
        activity = this@HiddenobectActivity

        mAPIService = ApiUtils.getAPIService(this@HiddenobectActivity)
        // The same preferences hold the ad switches, showvideoagain, language_index, regId and
        // uniqueId that later methods read.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        cd = ConnectionDetector(this@HiddenobectActivity)
        displayad = sharedPreferences!!.getInt("displayad", 1)
        whichAdFirst = sharedPreferences!!.getInt("whichAdFirst", 1)

        adContainer = findViewById<LinearLayout>(R.id.adView)
        bannerContainer = findViewById<LinearLayout>(R.id.banner_container)
        ImageOverlayadview = findViewById<ImageView>(R.id.Image_overlayadview)
        // taps on the overlay are consumed
        ImageOverlayadview!!.setOnClickListener { }

        // Must come after adContainer, bannerContainer and ImageOverlayadview are found, because
        // showHideG and checkDisplayOverlayBannerG dereference them with !!.
        showHideG()
        unityGameID = Utils(activity).uvId()
        if (unityGameID != null) {
            fillunityVideo()
        }
        textViewTime = findViewById<MyGameFontSpin>(R.id.textViewTime)
        // Each slot view is cast from its layout id; a missing id or a view of another type throws
        // here during onCreate.
        imag1 = findViewById<View>(R.id.imag1) as ImageView
        imag2 = findViewById<View>(R.id.imag2) as ImageView
        imag3 = findViewById<View>(R.id.imag3) as ImageView
        imag4 = findViewById<View>(R.id.imag4) as ImageView
        imag5 = findViewById<View>(R.id.imag5) as ImageView
        imag6 = findViewById<View>(R.id.imag6) as ImageView
        imag7 = findViewById<View>(R.id.imag7) as ImageView
        imag8 = findViewById<View>(R.id.imag8) as ImageView
        imag9 = findViewById<View>(R.id.imag9) as ImageView
        imag10 = findViewById<View>(R.id.imag10) as ImageView
        imag11 = findViewById<View>(R.id.imag11) as ImageView
        imag12 = findViewById<View>(R.id.imag12) as ImageView
        imag13 = findViewById<View>(R.id.imag13) as ImageView
        imag14 = findViewById<View>(R.id.imag14) as ImageView
        imag15 = findViewById<View>(R.id.imag15) as ImageView
        imag16 = findViewById<View>(R.id.imag16) as ImageView
        imag17 = findViewById<View>(R.id.imag17) as ImageView
        imag18 = findViewById<View>(R.id.imag18) as ImageView
        imag19 = findViewById<View>(R.id.imag19) as ImageView
        imag20 = findViewById<View>(R.id.imag20) as ImageView
        imgObject1 = findViewById<View>(R.id.imgObject1) as ImageView
        imgObject2 = findViewById<View>(R.id.imgObject2) as ImageView
        layoutObect = findViewById<View>(R.id.layoutObect) as RelativeLayout
        txtHintCount = findViewById<MyGameFontSpin>(R.id.txtHintCount)
        txtOutOf = findViewById<MyGameFontSpin>(R.id.txtOutOf)
        // Shows the remaining hint count on the button before the first question is dealt.
        updateHint()
        // Both listings read the same "hidden" folder, so ss and ss1 have equal lengths. If
        // listing throws an IOException, that array stays empty and neither loop loads anything.
        try {
            val am = assets
            var ss = arrayOf<String>()
            try {
                ss = am.list("hidden")!!
            } catch (e: IOException) {
                e.printStackTrace()
            }
            var ss1 = arrayOf<String>()
            try {
                ss1 = am.list("hidden")!!
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // Arrays are sized to the listing before loading. If a file fails to open partway
            // through, the later entries keep their null.
            drawables = arrayOfNulls(ss.size)
            drawables1 = arrayOfNulls(ss1.size)
            for (i in ss.indices) {
                // load image as Drawable
                drawables[i] = assets.open("hidden/" + ss[i]).use { Drawable.createFromStream(it, null) }
            }
            // Loops over ss.indices to fill drawables1. This is in range because drawables1 was
            // sized from ss1, which comes from the same listing.
            for (i in ss.indices) {
                // load image as Drawable
                drawables1[i] = assets.open("hidden/" + ss[i]).use { Drawable.createFromStream(it, null) }
            }
        } catch (ex: IOException) {
            // drawables that failed to load stay null
        }

        // Deals question 1, which starts the countdown. It also leaves userCountRech at 1 and
        // txtOutOf showing "1/level".
        setValueObject()
        // The timer is cancelled before any dialog or video appears, so time does not run while a
        // hint is pending. The seconds still shown in textViewTime are what restartTimer and the
        // reward callbacks resume from.
        txtHintCount!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()

                if (myCountDownTimer != null) {
                    myCountDownTimer!!.cancel()
                }

                // Once showvideoagain is set, the prompt dialog from watchVideo is skipped and the
                // video is offered straight away.
                if (sharedPreferences!!.getBoolean("showvideoagain", false)) {
                    videoAdShow()
                } else {
                    watchVideo()
                }
            }
        })
        // Each slot listener plays the click sound and forwards to the onclickImageN with the same
        // number; all matching happens there.
        imag1!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage1()
            }
        })
        imag2!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage2()
            }
        })
        imag3!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage3()
            }
        })
        imag4!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage4()
            }
        })
        imag5!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage5()
            }
        })
        imag6!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage6()
            }
        })
        imag7!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage7()
            }
        })
        imag8!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage8()
            }
        })
        imag9!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage9()
            }
        })
        imag10!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage10()
            }
        })
        imag11!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage11()
            }
        })
        imag12!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage12()
            }
        })
        imag13!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage13()
            }
        })
        imag14!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage14()
            }
        })
        imag15!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage15()
            }
        })
        imag16!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage16()
            }
        })
        imag17!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage17()
            }
        })
        imag18!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage18()
            }
        })
        imag19!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage19()
            }
        })
        imag20!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity!!).playSound()
                onclickImage20()
            }
        })
    }

    /**
     * The banner is only built while appFailed is at most 2. Each failed load raises appFailed and
     * calls back into this method, so a slot that keeps failing is rebuilt twice more. When
     * appFailed is 3, the method does nothing and the containers keep their last visibility.
     */
    fun showHideG() {
        if (appFailed <= 2) {
            // check here if google banner id available or not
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
     * The overlay ImageView sits over the banner and its empty click listener absorbs taps. It is
     * hidden only while Utils.checkTimeB returns true, and onAdLeftApplication shows it again and
     * records the time with setLastTimeB.
     */
    fun checkDisplayOverlayBannerG() {
        if (Utils(activity).checkTimeB()) {
            ImageOverlayadview!!.visibility = View.GONE
        } else {
            ImageOverlayadview!!.visibility = View.VISIBLE
        }
    }

    /**
     * Destroys and removes any earlier AdView first, so retries from onAdFailedToLoad replace the
     * banner instead of stacking new ones inside adContainer.
     */
    fun addBannerLoding() {
        if (adContainer!!.childCount > 0) {
            mAdView?.destroy()
            adContainer!!.removeAllViews()
        }
        mAdView = AdView(activity)
        mAdView!!.adSize = AdSize.BANNER
        mAdView!!.adUnitId = Utils(activity).bId()
        adContainer!!.addView(mAdView)
        // The request registers two test device ids, so those devices receive test ads instead of
        // live ones.
        val adRequest: AdRequest = AdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
            .addTestDevice("6EF35CDBBC3D216D8E230519141ED25A")
            .build()
        mAdView!!.loadAd(adRequest)
        mAdView!!.setAdListener(object : AdListener() {
            // Raises the shared failure count and retries through showHideG, which stops
            // rebuilding once appFailed exceeds 2.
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

            // A banner click that leaves the app puts the overlay back over the banner and stores
            // the time that checkDisplayOverlayBannerG later checks through checkTimeB.
            override fun onAdLeftApplication() {
                super.onAdLeftApplication()
                ImageOverlayadview!!.visibility = View.VISIBLE
                Utils(activity).setLastTimeB()
            }
        })
    }

    /**
     * Initializes Unity monetization with the game id and Common.unityTestMode. On a services
     * error the listener raises appFailed and calls this method again, so initialization is
     * retried until appFailed exceeds 5.
     */
    fun fillunityVideo() {
        if (appFailed > 5) {
            return
        }
        val gameId = unityGameID
        val unityMonetizationw: UnityMonetizationw = UnityMonetizationw()
        UnityMonetization.initialize(activity, gameId, unityMonetizationw, Common.unityTestMode)
    }

    /**
     * Only the error callback acts. Placement readiness is not tracked here; videoAdShow asks
     * UnityMonetization.isReady at the moment the hint is used.
     */
    private inner class UnityMonetizationw : IUnityMonetizationListener {
        override fun onUnityServicesError(
            unityServicesError: UnityServices.UnityServicesError,
            s: String
        ) {
            appFailed++
            fillunityVideo()
        }

        /**
         * State changes are ignored, because videoAdShow polls isReady itself.
         */
        override fun onPlacementContentStateChange(
            s: String,
            placementContent: PlacementContent,
            placementContentState: UnityMonetization.PlacementContentState,
            placementContentState1: UnityMonetization.PlacementContentState
        ) {
        }

        /**
         * Nothing is cached when a placement becomes ready; videoAdShow fetches the placement
         * content when it needs it.
         */
        override fun onPlacementContentReady(
            s: String,
            placementContent: PlacementContent
        ) {
        }
    }

    /**
     * Registers this activity as the listener before the first load, so load, reward and close
     * callbacks reach the methods below. Those callbacks dereference mRewardedVideoAd with !!, so
     * they depend on it having been set here.
     */
    private fun fillVideoAdgoogle() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd!!.setRewardedVideoAdListener(this)
        loadRewardedVideoAd()
    }

    /**
     * Stops loading once appFailed exceeds 2. The failure, close and reward callbacks all come
     * back here to keep a video loaded for the next hint.
     */
    private fun loadRewardedVideoAd() {
        if (appFailed > 2) {
            return
        }
        mRewardedVideoAd!!.loadAd(Utils(this).rId(), AdRequest.Builder().build())
    }

    /**
     * There are three outcomes. If the placement is ready and is of type SHOW_AD, it is played;
     * the hint is granted only for a COMPLETED finish, and the timer resumes either way. If it is
     * ready but of another type, the timer resumes with no hint. If it is not ready, the hint is
     * granted anyway, a "video loading" message is shown, and the timer resumes.
     */
    fun videoAdShow() {
        if (UnityMonetization.isReady(Utils(activity).rewardedPlacementId())) {
            val myPlacement: PlacementContent =
                UnityMonetization.getPlacementContent(Utils(activity).rewardedPlacementId())
            if (myPlacement.type.equals("SHOW_AD", ignoreCase = true)) {
                (myPlacement as ShowAdPlacementContent).show(
                    activity, object :
                        IShowAdListener {
                        override fun onAdStarted(placementId: String) {}

                        override fun onAdFinished(
                            placementId: String,
                            withState: UnityAds.FinishState
                        ) {
                            // A skipped or errored finish gives no hint, but the countdown still
                            // resumes below.
                            if (withState == UnityAds.FinishState.COMPLETED) {
                                queston = userCountRech
                                heighlightAns("Free")
                            }
                            restartTimer()
                        }
                    }
                )
            } else {
                restartTimer()
            }
        } else {
            // With no ready video the hint is still granted, so the player is never left stuck
            // waiting for an ad.
            queston = userCountRech
            heighlightAns("Free")
            showDialogV(getString(R.string.video_loading))
            restartTimer()
        }
    }

    /**
     * Resumes from the whole seconds shown in textViewTime. If the label reads "13", the new timer
     * runs 13 × 1000 = 13000 ms. Because onTick floors the value, 12.9 s left shows "12" and
     * restarts at 12000 ms. Nothing happens when no timer exists yet, and the new timer is not
     * started while the activity is finishing.
     */
    private fun restartTimer() {
        val totalTime = textViewTime!!.text.toString().toInt()
        if (myCountDownTimer != null) {
            myCountDownTimer!!.cancel()
            myCountDownTimer = MyCountDownTimer((totalTime * 1000).toLong(), 10)
            if (activity!!.isFinishing == false) {
                myCountDownTimer!!.start()
            }
        }
    }


    /**
     * Clears the reward flag at the start of each video. onRewarded sets it back to true, and
     * onRewardedVideoAdClosed reads it to tell a full watch from an early close.
     */
    override fun onRewardedVideoStarted() {
        aBoolean = false
    }

    override fun onRewardedVideoAdLoaded() {
    }

    /**
     * Runs on the UI thread because it touches dialogs and views. When the video closes without a
     * reward, it asks the player to watch the full video, picking the H string for language_index
     * 2 and the default string for any other value.
     */
    override fun onRewardedVideoAdClosed() {
        runOnUiThread(object : Runnable {
            public override fun run() {
                if (!aBoolean) {
                    if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                        showDialogV(
                            getString(R.string.watch_full_vdo)
                        )
                    } else if (sharedPreferences!!.getInt(
                            "language_index",
                            1
                        ) == 2
                    ) {
                        showDialogV(
                            getString(R.string.Hwatch_full_vdo)
                        )
                    } else {
                        showDialogV(
                            getString(R.string.watch_full_vdo)
                        )
                    }
                }
                // Rebuilds the countdown from the displayed seconds, as restartTimer does but
                // without cancelling first. The hint button already cancelled the old timer before
                // the video started.
                val totalTime =
                    textViewTime!!.text.toString().toInt()
                if (myCountDownTimer != null) {
                    myCountDownTimer = MyCountDownTimer((totalTime * 1000).toLong(), 10)
                    if (activity!!.isFinishing == false) {
                        myCountDownTimer!!.start()
                    }
                }
                // Loads the next rewarded video so a later hint has one ready, unless one is
                // already loaded.
                if (!mRewardedVideoAd!!.isLoaded) {
                    loadRewardedVideoAd()
                }
            }
        })
    }

    /**
     * Set to true only by onRewarded and reset by onRewardedVideoStarted, so after a close it
     * tells whether the last video paid out.
     */
    var aBoolean = false
    /**
     * Grants the hint on the UI thread, because heighlightAns changes backgrounds and starts
     * animations. The countdown itself is resumed later, in onRewardedVideoAdClosed.
     */
    override fun onRewarded(rewardItem: RewardItem) {
        runOnUiThread(object : Runnable {
            public override fun run() {
                aBoolean = true
                queston = userCountRech
                heighlightAns("Free")
                if (!mRewardedVideoAd!!.isLoaded) {
                    loadRewardedVideoAd()
                }
            }
        })
    }

    override fun onRewardedVideoAdLeftApplication() {}
    /**
     * Each failed load raises the shared count and retries. The guard in loadRewardedVideoAd ends
     * the retries once appFailed passes 2, which is at most three attempts starting from 0 if
     * nothing else has failed.
     */
    override fun onRewardedVideoAdFailedToLoad(i: Int) {
        appFailed++
        runOnUiThread(object : Runnable {
            public override fun run() {
                if (!mRewardedVideoAd!!.isLoaded) {
                    loadRewardedVideoAd()
                }
            }
        })
    }

    override fun onRewardedVideoAdOpened() {}
    override fun onRewardedVideoCompleted() {}
    /**
     * Checks the first target before the second, and a tap on a slot that is not a target does
     * nothing. On a match it resets that target to its sentinel, clears the slot picture, the hint
     * ring and the target view, then counts the find. Example: if positin1 is 57 and
     * finalObjectPosition2 is 57, the else branch clears imgObject2. A second tap cannot count
     * twice, because the sentinel no longer equals positin1.
     */
    fun onclickImage1() {
        if (finalObjectPosition1 == positin1) {
            finalObjectPosition1 = -1
            imag1!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            imag1!!.background = null
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin1) {
            finalObjectPosition2 = -2
            imag1!!.background = null
            imag1!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    /**
     * onclickImage2 through onclickImage20 repeat onclickImage1's logic for their own slot view
     * and positinN, so any change to the matching rules has to be made in all twenty methods.
     */
    fun onclickImage2() {
        if (finalObjectPosition1 == positin2) {
            imag2!!.background = null
            finalObjectPosition1 = -1
            imag2!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin2) {
            imag2!!.background = null
            finalObjectPosition2 = -2
            imag2!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage3() {
        if (finalObjectPosition1 == positin3) {
            imag3!!.background = null
            finalObjectPosition1 = -1
            imag3!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin3) {
            imag3!!.background = null
            finalObjectPosition2 = -2
            imag3!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage4() {
        if (finalObjectPosition1 == positin4) {
            imag4!!.background = null
            finalObjectPosition1 = -1
            imag4!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin4) {
            imag4!!.background = null
            finalObjectPosition2 = -2
            imag4!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage5() {
        if (finalObjectPosition1 == positin5) {
            imag5!!.background = null
            finalObjectPosition1 = -1
            imag5!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin5) {
            imag5!!.background = null
            finalObjectPosition2 = -2
            imag5!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage6() {
        if (finalObjectPosition1 == positin6) {
            imag6!!.background = null
            finalObjectPosition1 = -1
            imag6!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin6) {
            imag6!!.background = null
            finalObjectPosition2 = -2
            imag6!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage7() {
        if (finalObjectPosition1 == positin7) {
            imag7!!.background = null
            finalObjectPosition1 = -1
            imag7!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin7) {
            imag7!!.background = null
            finalObjectPosition2 = -2
            imag7!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage8() {
        if (finalObjectPosition1 == positin8) {
            imag8!!.background = null
            finalObjectPosition1 = -1
            imag8!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin8) {
            imag8!!.background = null
            finalObjectPosition2 = -2
            imag8!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage9() {
        if (finalObjectPosition1 == positin9) {
            imag9!!.background = null
            finalObjectPosition1 = -1
            imag9!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin9) {
            imag9!!.background = null
            finalObjectPosition2 = -2
            imag9!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage10() {
        if (finalObjectPosition1 == positin10) {
            imag10!!.background = null
            finalObjectPosition1 = -1
            imag10!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin10) {
            imag10!!.background = null
            finalObjectPosition2 = -2
            imag10!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage11() {
        if (finalObjectPosition1 == positin11) {
            imag11!!.background = null
            finalObjectPosition1 = -1
            imag11!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin11) {
            imag11!!.background = null
            finalObjectPosition2 = -2
            imag11!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage12() {
        if (finalObjectPosition1 == positin12) {
            imag12!!.background = null
            finalObjectPosition1 = -1
            imag12!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin12) {
            imag12!!.background = null
            finalObjectPosition2 = -2
            imag12!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage13() {
        if (finalObjectPosition1 == positin13) {
            imag13!!.background = null
            finalObjectPosition1 = -1
            imag13!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin13) {
            imag13!!.background = null
            finalObjectPosition2 = -2
            imag13!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage14() {
        if (finalObjectPosition1 == positin14) {
            imag14!!.background = null
            finalObjectPosition1 = -1
            imag14!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin14) {
            imag14!!.background = null
            finalObjectPosition2 = -2
            imag14!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage15() {
        if (finalObjectPosition1 == positin15) {
            imag15!!.background = null
            finalObjectPosition1 = -1
            imag15!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin15) {
            imag15!!.background = null
            finalObjectPosition2 = -2
            imag15!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage16() {
        if (finalObjectPosition1 == positin16) {
            imag16!!.background = null
            finalObjectPosition1 = -1
            imag16!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin16) {
            imag16!!.background = null
            finalObjectPosition2 = -2
            imag16!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage17() {
        if (finalObjectPosition1 == positin17) {
            imag17!!.background = null
            finalObjectPosition1 = -1
            imag17!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin17) {
            imag17!!.background = null
            finalObjectPosition2 = -2
            imag17!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage18() {
        if (finalObjectPosition1 == positin18) {


            imag18!!.background = null
            finalObjectPosition1 = -1
            imag18!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin18) {
            imag18!!.background = null
            finalObjectPosition2 = -2
            imag18!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage19() {
        if (finalObjectPosition1 == positin19) {
            imag19!!.background = null
            finalObjectPosition1 = -1
            imag19!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin19) {
            imag19!!.background = null
            finalObjectPosition2 = -2
            imag19!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    fun onclickImage20() {
        if (finalObjectPosition1 == positin20) {
            imag20!!.background = null
            finalObjectPosition1 = -1
            imag20!!.setImageDrawable(null)
            imgObject1!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        } else if (finalObjectPosition2 == positin20) {
            imag20!!.background = null
            finalObjectPosition2 = -2
            imag20!!.setImageDrawable(null)
            imgObject2!!.setImageDrawable(null)
            count++
            rightAnsCount++
            if (count == 2) {
                setValueObject()
            }
        }
    }

    /**
     * Pauses the countdown and asks for confirmation in a dialog that cannot be cancelled. OK
     * takes the same video or prompt path as the hint button. No rebuilds the timer from the
     * displayed seconds, but only when a timer already exists.
     */
    private fun displayFreeAns() {
        if (myCountDownTimer != null) {
            myCountDownTimer!!.cancel()
        }
        val dialog = Dialog(
            this@HiddenobectActivity
        )
        dialog.setContentView(R.layout.hidden_object_layout_dialog)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val Ansspace1: AppCompatTextView =
            dialog.findViewById<View>(R.id.taxtMessage) as AppCompatTextView
        Ansspace1.text = getString(R.string.r_u_sure)

        dialog.show()
        val ok: TextViewOutline =
            dialog.findViewById<View>(R.id.txtOk) as TextViewOutline
        val no: TextViewOutline =
            dialog.findViewById<View>(R.id.txtNo) as TextViewOutline
        no.visibility = View.VISIBLE
        ok.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                ClickSound(activity!!).playSound()

                // The same showvideoagain switch as the hint button decides between playing the
                // video directly and showing the watchVideo prompt.
                if (sharedPreferences!!.getBoolean("showvideoagain", false)) {
                    videoAdShow()
                } else {
                    watchVideo()
                }
                dialog.dismiss()
            }
        })
        no.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                ClickSound(activity!!).playSound()

                // The timer was cancelled on entry, so a fresh timer is built from the seconds
                // still displayed, for example "7" gives 7000 ms.
                val totalTime =
                    textViewTime!!.text.toString().toInt()
                if (myCountDownTimer != null) {
                    myCountDownTimer = MyCountDownTimer((totalTime * 1000).toLong(), 10)
                    myCountDownTimer!!.start()
                }
                dialog.dismiss()
            }
        })
    }

    /**
     * The prompt cannot be cancelled by back or an outside touch, so one of its two buttons must
     * be pressed. Either the countdown is resumed through restartTimer, or videoAdShow runs, and
     * every branch of videoAdShow resumes it.
     */
    fun watchVideo() {
        val dialog = Dialog(
            this@HiddenobectActivity
        )
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_video)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val Ansspace1: AppCompatTextView =
            dialog.findViewById<View>(R.id.dont) as AppCompatTextView
        val Ansspace2: AppCompatTextView =
            dialog.findViewById<View>(R.id.ok) as AppCompatTextView
        val hintTxt1: AppCompatTextView =
            dialog.findViewById<View>(R.id.hint1_txt) as AppCompatTextView

        // Hint text follows language_index: 2 picks the H string and every other value uses the
        // default string.
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            hintTxt1.text = getString(R.string.pls_watch_vdo_to_hint)
        } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
            hintTxt1.text = getString(R.string.Hpls_watch_vdo_to_hint)
        } else {
            hintTxt1.text = getString(R.string.pls_watch_vdo_to_hint)
        }
        dialog.show()
        Ansspace1.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                ClickSound(activity!!).playSound()

                restartTimer()
                dialog.dismiss()
            }
        })
        Ansspace2.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(v: View?) {
                ClickSound(activity!!).playSound()

                videoAdShow()
                dialog.dismiss()
            }
        })
    }

    /**
     * Deals a question. It picks a random board background, then either ends the game when
     * userCountRech has reached level or advances the counter and starts a fresh 20000 ms timer
     * that ticks every 10 ms. Both branches cancel the old timer first, so only one countdown
     * runs. The board below is reset and re-dealt in both branches, including when the result
     * screen was just opened.
     */
    private fun setValueObject() {
        val questionNum = userCountRech
        val mRandom: Random = Random()
        // nextInt(3) returns 0, 1 or 2, so exactly one of the three backgrounds is always applied.
        val index: Int = mRandom.nextInt(3)
        if (index == 0) {
            layoutObect!!.background = resources.getDrawable(R.drawable.a1)
        } else if (index == 1) {
            layoutObect!!.background = resources.getDrawable(R.drawable.a2)
        } else if (index == 2) {
            layoutObect!!.background = resources.getDrawable(R.drawable.a3)
        }
        if (userCountRech >= level) {
            if (myCountDownTimer != null) {
                myCountDownTimer!!.cancel()
            }
            showResultScreen()
        } else {
            if (myCountDownTimer != null) {
                myCountDownTimer!!.cancel()
            }
            userCountRech++
            txtOutOf!!.text = "$userCountRech/$level"
            myCountDownTimer = MyCountDownTimer(20000, 10)
            myCountDownTimer!!.start()
        }
        // Must run before the deal, so count is 0, the ring backgrounds are gone and both targets
        // hold their sentinels while the new values are written.
        asignValue()
        // a random order of all values 1..199
        val randomList: MutableList<Int> = ArrayList<Int>()
        // This local count shadows the field of the same name; the field was already reset by
        // asignValue.
        var count = 0
        // Rejection sampling keeps drawing until all 199 values have appeared, so the last few
        // values need many draws. On average this takes about 199 × 5.87 ≈ 1168 draws, each
        // followed by a linear contains check, although only the first 20 values are used below.
        while (count < 199) {
            // Math.random() × 199 lies in [0, 199); truncation gives 0..198, and adding 1 gives
            // 1..199. Index 0 is never dealt, and drawables must hold at least 200 entries for
            // every drawn index to be valid.
            val randomObject = (Math.random() * 199).toInt() + 1
            if (!randomList.contains(randomObject)) {
                randomList.add(randomObject)
                count++
            }
        }
        // Slot k+1 receives randomList[k]. Because the list values are distinct, the 20 slots
        // always show 20 different pictures.
        for (k in 0..19) {
            val i1: Int = randomList[k]
            if (k == 0) {
                positin1 = i1
                imag1!!.setImageDrawable(drawables[i1])
            } else if (k == 1) {
                positin2 = i1
                imag2!!.setImageDrawable(drawables[i1])
            } else if (k == 2) {
                positin3 = i1
                imag3!!.setImageDrawable(drawables[i1])
            } else if (k == 3) {
                positin4 = i1
                imag4!!.setImageDrawable(drawables[i1])
            } else if (k == 4) {
                positin5 = i1
                imag5!!.setImageDrawable(drawables[i1])
            } else if (k == 5) {
                positin6 = i1
                imag6!!.setImageDrawable(drawables[i1])
            } else if (k == 6) {
                positin7 = i1
                imag7!!.setImageDrawable(drawables[i1])
            } else if (k == 7) {
                positin8 = i1
                imag8!!.setImageDrawable(drawables[i1])
            } else if (k == 8) {
                positin9 = i1
                imag9!!.setImageDrawable(drawables[i1])
            } else if (k == 9) {
                positin10 = i1
                imag10!!.setImageDrawable(drawables[i1])
            } else if (k == 10) {
                positin11 = i1
                imag11!!.setImageDrawable(drawables[i1])
            } else if (k == 11) {
                positin12 = i1
                imag12!!.setImageDrawable(drawables[i1])
            } else if (k == 12) {
                positin13 = i1
                imag13!!.setImageDrawable(drawables[i1])
            } else if (k == 13) {
                positin14 = i1
                imag14!!.setImageDrawable(drawables[i1])
            } else if (k == 14) {
                positin15 = i1
                imag15!!.setImageDrawable(drawables[i1])
            } else if (k == 15) {
                positin16 = i1
                imag16!!.setImageDrawable(drawables[i1])
            } else if (k == 16) {
                positin17 = i1
                imag17!!.setImageDrawable(drawables[i1])
            } else if (k == 17) {
                positin18 = i1
                imag18!!.setImageDrawable(drawables[i1])
            } else if (k == 18) {
                positin19 = i1
                imag19!!.setImageDrawable(drawables[i1])
            } else if (k == 19) {
                positin20 = i1
                imag20!!.setImageDrawable(drawables[i1])
            }
        }
        // index1 is in 0..9 and index2 is in 10..19, so the first target is one of slots 1–10 and
        // the second one of slots 11–20. They are always different pictures. Example: index1 = 3
        // picks randomList[3], which is positin4.
        val mRandom2: Random = Random()
        val index1: Int = mRandom2.nextInt(10) + 0
        val index2: Int = mRandom2.nextInt(10) + 10
        finalObjectPosition1 = randomList[index1]
        finalObjectPosition2 = randomList[index2]
        // Each target uses the same index into drawables1, so the target view shows the same
        // picture as its slot.
        imgObject1!!.setImageDrawable(drawables1[finalObjectPosition1])
        imgObject2!!.setImageDrawable(drawables1[finalObjectPosition2])
        // SRC_IN with white keeps only the picture's alpha, so each target appears as a white
        // silhouette of the object's shape.
        imgObject1!!.setColorFilter(
            resources.getColor(R.color.white),
            PorterDuff.Mode.SRC_IN
        )
        imgObject2!!.setColorFilter(
            resources.getColor(R.color.white),
            PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * Shows the progress dialog, builds a JSON body with count, the intent's curentlv level (0 if
     * absent), regId and uniqueId, encrypts it with Crypto.Encrypt and sends it as text/plain. On
     * a successful status the activity finishes. Every other outcome goes through showDialog,
     * whose OK button also finishes the activity.
     */
    private fun loadJSON(score: Int) {
        showProgressbar()
        if (cd!!.isConnectingToInternet()) {
            val jsonObject: JSONObject = JSONObject()
            try {
                jsonObject.put("count", score)
                jsonObject.put(
                    "level",
                    getIntent().getIntExtra("curentlv", 0)
                )
                jsonObject.put(
                    "regId",
                    sharedPreferences!!.getInt("regId", Common.regId)
                )
                jsonObject.put(
                    "uniqueId",
                    sharedPreferences!!.getString(
                        "uniqueId",
                        Common.unique
                    )
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (je: Exception) {
                je.printStackTrace()
            }
            var requestBody: RequestBody? = null
            try {
                requestBody = Crypto.Encrypt(jsonObject.toString(), this).toRequestBody(
                    "text/plain; charset=utf-8".toMediaTypeOrNull()
                )
            } catch (e: Exception) {
            }
            call = mAPIService!!.addCoinsFindObject(requestBody!!)
            call!!.enqueue(object : Callback<String> {
                public override fun onResponse(
                    call: Call<String>,
                    response: Response<String>
                ) {
                    // Only the status code equal to the SUCCESS integer resource has an encrypted
                    // body, which is decrypted and parsed. A 404 and any other code are handled as
                    // errors below.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val responseStr: String? = response.body()
                        try {
                            val responseStrDec: String =
                                Crypto.Decrypt(responseStr, this@HiddenobectActivity)

                            val rootObject: JSONObject = JSONObject(responseStrDec)
                            val responseStatus: Boolean = rootObject.getBoolean("status")
                            // A true status cancels the timer before finishing, so no onFinish
                            // callback runs on the closing activity. A false status shows the
                            // server's message instead.
                            if (responseStatus) {
                                if (myCountDownTimer != null) {
                                    myCountDownTimer!!.cancel()
                                }
                                finish()
                            } else {
                                showDialog(rootObject.getString("message"))
                            }
                        } catch (ex: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        // Error bodies are parsed as plain JSON, without decryption, to read their
                        // "message". A missing or unparsable body falls back to the common error
                        // text.
                        try {
                            val jObjError: JSONObject =
                                JSONObject(response.errorBody()!!.string())
                            showDialog(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }
                    }
                }

                public override fun onFailure(call: Call<String>, t: Throwable) {
                    // onDestroy cancels the call, so a cancelled request returns here without
                    // touching the progress dialog or opening a dialog on a closing activity.
                    if (call.isCanceled) return
                    hideprogressbar()
                    showDialog(getString(R.string.common_error))
                }
            })
        } else {
            hideprogressbar()
            showDialog(getString(R.string.internet_error))
        }
    }

    /**
     * Shows a message that cannot be cancelled. Its OK button dismisses the dialog and finishes
     * the activity, which is why every upload result goes through here.
     */
    fun showDialog(message: String?) {
        val dialog1 = Dialog(
            this@HiddenobectActivity
        )
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog1.setContentView(R.layout.dialogpic)
        dialog1.setCanceledOnTouchOutside(false)
        dialog1.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog1.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog1.window!!.attributes = lp
        dialog1.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog1.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val Ansspace1 =
            dialog1.findViewById<View>(R.id.txt) as AppCompatTextView
        val Ansspace2 =
            dialog1.findViewById<View>(R.id.title) as AppCompatTextView
        val Ansspace3 =
            dialog1.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val Ansspace4 =
            dialog1.findViewById<View>(R.id.txt_okay) as AppCompatTextView

        Ansspace4.text = resources.getString(R.string.ok)
        Ansspace1.text = message

        dialog1.show()
        Ansspace4.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                ClickSound(activity!!).playSound()

                dialog1.dismiss()
                finish()
            }
        })
    }

    /**
     * Uses the same layout as showDialog, but OK only dismisses the dialog, so the game continues.
     * It is used for video-related messages shown during play.
     */
    fun showDialogV(message: String?) {
        val dialog1 = Dialog(
            this@HiddenobectActivity
        )
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog1.setContentView(R.layout.dialogpic)
        dialog1.setCanceledOnTouchOutside(false)
        dialog1.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog1.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog1.window!!.attributes = lp
        dialog1.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog1.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val Ansspace1 =
            dialog1.findViewById<View>(R.id.txt) as AppCompatTextView
        val Ansspace2 =
            dialog1.findViewById<View>(R.id.title) as AppCompatTextView
        val Ansspace3 =
            dialog1.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val Ansspace4 =
            dialog1.findViewById<View>(R.id.txt_okay) as AppCompatTextView

        Ansspace4.text = resources.getString(R.string.ok)
        Ansspace1.text = message

        dialog1.show()
        Ansspace4.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                ClickSound(activity!!).playSound()

                dialog1.dismiss()
            }
        })
    }

    /**
     * Reads rightAnsCount into finalPoint when the dialog is built, and the OK button submits that
     * value. The message string follows language_index in the same way as the other dialogs. The
     * dialog is not shown while the activity is finishing, and because it cannot be cancelled, OK
     * is the only way on to loadJSON.
     */
    private fun showResultScreen() {
        val finalPoint = rightAnsCount
        val welDialog = Dialog(
            this@HiddenobectActivity
        )
        welDialog.setContentView(R.layout.hidden_object_layout_dialog_puzzel)
        welDialog.setCanceledOnTouchOutside(false)
        welDialog.setCancelable(false)
        val lp: WindowManager.LayoutParams = WindowManager.LayoutParams()
        lp.copyFrom(welDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        welDialog.window!!.attributes = lp
        welDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        welDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val taxtTotalQuestion: MyGameFontSpin =
            welDialog.findViewById<View>(R.id.taxtTotalQuestion) as MyGameFontSpin
        val stringBuilder: StringBuilder = StringBuilder()
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            stringBuilder.append(
                getString(
                    R.string.you_found_total_ob,
                    "" + rightAnsCount
                )
            )
        } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
            stringBuilder.append(
                getString(
                    R.string.Hyou_found_total_ob,
                    "" + rightAnsCount
                )
            )
        } else {
            stringBuilder.append(
                getString(
                    R.string.you_found_total_ob,
                    "" + rightAnsCount
                )
            )
        }
        taxtTotalQuestion.setText(stringBuilder.toString())
        if (activity!!.isFinishing == false) {
            welDialog.show()
        }

        val ok: ImageView = welDialog.findViewById<View>(R.id.txtOk) as ImageView
        ok.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                ClickSound(activity!!).playSound()

                welDialog.dismiss()
                loadJSON(finalPoint)
            }
        })
    }

    /**
     * Delegates to BaseActivity's progress dialog, which loadJSON shows before checking the
     * connection.
     */
    fun showProgressbar() {
        showProgressDialog()
    }

    /**
     * Every branch of loadJSON calls this before a message appears, except a cancelled call, which
     * returns early.
     */
    fun hideprogressbar() {
        hideProgressDialog()
    }

    /**
     * Resets per-question state. count goes to 0, and every slot goes to -8, which can never equal
     * a target because targets are either their sentinels -1 and -2 or a dealt value from 1 to
     * 199. The targets return to those sentinels, and the white hint rings from the previous
     * question are cleared.
     */
    private fun asignValue() {
        count = 0
        positin1 = -8
        positin2 = -8
        positin3 = -8
        positin4 = -8
        positin5 = -8
        positin6 = -8
        positin7 = -8
        positin8 = -8
        positin9 = -8
        positin10 = -8
        positin11 = -8
        positin12 = -8
        positin13 = -8
        positin14 = -8
        positin15 = -8
        positin16 = -8
        positin17 = -8
        positin18 = -8
        positin19 = -8
        positin20 = -8
        finalObjectPosition1 = -1
        finalObjectPosition2 = -2
        imag1!!.setBackgroundDrawable(null)
        imag2!!.setBackgroundDrawable(null)
        imag3!!.setBackgroundDrawable(null)
        imag4!!.setBackgroundDrawable(null)
        imag5!!.setBackgroundDrawable(null)
        imag6!!.setBackgroundDrawable(null)
        imag7!!.setBackgroundDrawable(null)
        imag8!!.setBackgroundDrawable(null)
        imag9!!.setBackgroundDrawable(null)
        imag10!!.setBackgroundDrawable(null)
        imag11!!.setBackgroundDrawable(null)
        imag12!!.setBackgroundDrawable(null)
        imag13!!.setBackgroundDrawable(null)
        imag14!!.setBackgroundDrawable(null)
        imag15!!.setBackgroundDrawable(null)
        imag16!!.setBackgroundDrawable(null)
        imag17!!.setBackgroundDrawable(null)
        imag18!!.setBackgroundDrawable(null)
        imag19!!.setBackgroundDrawable(null)
        imag20!!.setBackgroundDrawable(null)
    }

    /**
     * Hints left = hidden_object_hint − tempHiddenObjectHint; for example, 5 granted and 3 used
     * shows "2". When the result is 0, or the used count is larger, the label is left unchanged
     * and keeps its previous text.
     */
    private fun updateHint() {
        if (AppController.preferences.gethidden_object_hint() >= AppController.preferences.gettempHiddenObjectHint()) {
            val hints: Int =
                AppController.preferences.gethidden_object_hint() - AppController.preferences.gettempHiddenObjectHint()
            if (hints == 0) {
                return
            } else {
                txtHintCount!!.text = "" + hints
            }
        }
    }

    /**
     * "Free" records one more used hint. Any other argument instead cancels the countdown. It then
     * marks the first pending target: target 1 while it is unfound, otherwise target 2. For
     * example, if finalObjectPosition1 is already -1, drawboarder2Circle runs. When both targets
     * are found, no slot is marked.
     */
    fun heighlightAns(str: String?) {
        if (str.equals("Free", ignoreCase = true)) {
            AppController.preferences
                .settempHiddenObjectHint(AppController.preferences.gettempHiddenObjectHint() + 1)
        } else {
            if (myCountDownTimer != null) {
                myCountDownTimer!!.cancel()
            }
        }
        updateHint()
        if (finalObjectPosition1 != -1) {
            drawboarder1Circle()
        } else if (finalObjectPosition2 != -2) {
            drawboarder2Circle()
        }
    }

    /**
     * Finds the slot whose positin equals the first target, starts its blink and gives it the
     * white circle background. The ring stays until that slot is tapped or asignValue clears it.
     */
    private fun drawboarder1Circle() {
        if (finalObjectPosition1 == positin1) {
            anim(imag1)
            imag1!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin2) {
            anim(imag2)
            imag2!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin3) {
            anim(imag3)
            imag3!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin4) {
            anim(imag4)
            imag4!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin5) {
            anim(imag5)
            imag5!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin6) {
            anim(imag6)
            imag6!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin7) {
            anim(imag7)
            imag7!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin8) {
            anim(imag8)
            imag8!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin9) {
            anim(imag9)
            imag9!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin10) {
            anim(imag10)
            imag10!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin11) {
            anim(imag11)
            imag11!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin12) {
            anim(imag12)
            imag12!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin13) {
            anim(imag13)
            imag13!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin14) {
            anim(imag14)
            imag14!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin15) {
            anim(imag15)
            imag15!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin16) {
            anim(imag16)
            imag16!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin17) {
            anim(imag17)
            imag17!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin18) {
            anim(imag18)
            imag18!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin19) {
            anim(imag19)
            imag19!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition1 == positin20) {
            anim(imag20)
            imag20!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        }
    }

    /**
     * Waits 200 ms, then fades the view from full to zero alpha over 100 ms and reverses without
     * end. One blink cycle therefore lasts 200 ms, and it repeats until the view's animation is
     * replaced or cleared. The Handler takes the looper of the calling thread, which is the UI
     * thread in every shown call path.
     */
    private fun anim(v: View?) {
        val handler = Handler()

        // start blinking after a short delay
        handler.postDelayed(object : Runnable {
            public override fun run() {
                var anim2: Animation =
                    AlphaAnimation(1.0f, 0.0f)
                anim2.duration = 100L
                anim2.interpolator = LinearInterpolator()
                anim2.repeatCount = Animation.INFINITE
                anim2.repeatMode = Animation.REVERSE
                v!!.startAnimation(anim2)
            }
        }, 200)
    }

    /**
     * Mirrors drawboarder1Circle for the second target, checking slots 1 to 20 in order.
     */
    private fun drawboarder2Circle() {
        if (finalObjectPosition2 == positin1) {
            anim(imag1)
            imag1!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin2) {
            anim(imag2)
            imag2!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin3) {
            anim(imag3)
            imag3!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin4) {
            anim(imag4)
            imag4!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin5) {
            anim(imag5)
            imag5!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin6) {
            anim(imag6)
            imag6!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin7) {
            anim(imag7)
            imag7!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin8) {
            anim(imag8)
            imag8!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin9) {
            anim(imag9)
            imag9!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin10) {
            anim(imag10)
            imag10!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin11) {
            anim(imag11)
            imag11!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin12) {
            anim(imag12)
            imag12!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin13) {
            anim(imag13)
            imag13!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin14) {
            anim(imag14)
            imag14!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin15) {
            anim(imag15)
            imag15!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin16) {
            anim(imag16)
            imag16!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin17) {
            anim(imag17)
            imag17!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin18) {
            anim(imag18)
            imag18!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin19) {
            anim(imag19)
            imag19!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        } else if (finalObjectPosition2 == positin20) {
            anim(imag20)
            imag20!!.background = resources.getDrawable(R.drawable.circle_boarder_white)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Cancels the upload, so its callback returns early, and destroys the banner. It also stops
     * the countdown, so onFinish cannot deal a question or open the result dialog after the
     * activity is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        call?.cancel()
        mAdView?.destroy()
        if (myCountDownTimer != null) {
            myCountDownTimer!!.cancel()
        }
    }

    /**
     * An inner class, so every tick and finish writes straight into the activity's views and reads
     * userCountRech and level.
     */
    inner class MyCountDownTimer constructor(
        millisInFuture: Long,
        countDownInterval: Long
    ) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Runs about every 10 ms and shows whole seconds left, floored. For example, 19995 ms
         * shows "19". restartTimer and the dialog buttons parse this text to resume the countdown.
         */
        public override fun onTick(millisUntilFinished: Long) {
            textViewTime!!.text = ("" + millisUntilFinished / 1000).trim()
        }

        /**
         * Sets the label to "0", then either shows the result screen after the last question or
         * deals the next question. Running out of time skips the targets that are still pending
         * without counting them.
         */
        public override fun onFinish() {
            textViewTime!!.text = "0"
            if (userCountRech >= level) {
                showResultScreen()
            } else {
                setValueObject()
            }
        }

    }
}
