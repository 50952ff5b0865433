/*
 * Runs one stage of a spot-the-difference game. A stage list parsed from an XML asset supplies two
 * asset images and their difference points, and touches on either image are mapped from displayed
 * to bitmap coordinates and tested against those points. A hit records the point id in hitPoints
 * and draws a marker circle on both layouts; a miss spends one allowed error and plays a rotating
 * error animation whose end opens LosePuzzle once no errors remain. onCreate and onRestart run
 * initData, allSharePrefData, findId, allClickListener and setGameImages in that order, because
 * each later step reads fields the earlier ones fill. When the final difference's hit animation
 * ends, the score is encrypted and posted, and the server's reply decides between a result dialog
 * and a message dialog, while tapping the timer offers a Unity Monetization rewarded video that
 * grants a hint revealing one undetected point.
 */
package com.tortavia.rozonline.d.finddiff

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.MyGameFontSpin
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.ads.AdRequest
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
import java.util.concurrent.TimeUnit

import javax.xml.parsers.SAXParserFactory

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject
import org.xml.sax.InputSource

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements RewardedVideoAdListener so a Mobile Ads rewarded video can call back into the
 * activity; onRewarded and onRewardedVideoAdClosed cooperate through aBoolean.
 */
class FindDiffActivity : AppCompatActivity(), RewardedVideoAdListener {

    /**
     * Callbacks that play no part in granting hints are left empty.
     */
    override fun onRewardedVideoAdLeftApplication() {}
    override fun onRewardedVideoAdLoaded() {}
    override fun onRewardedVideoAdOpened() {}
    override fun onRewardedVideoCompleted() {}
    /**
     * Clears aBoolean at the start of each video, so onRewardedVideoAdClosed can tell whether
     * onRewarded fired for this video before it closed.
     */
    override fun onRewardedVideoStarted() {
        aBoolean = false
    }

    private var mAPIService: ApiInterface? = null
    private var mRewardedVideoAd: RewardedVideoAd? = null
    /**
     * Set by onRewarded and cleared by onRewardedVideoStarted; read on close to decide whether to
     * warn that the video was not watched to the end.
     */
    internal var aBoolean: Boolean = false
    /**
     * Set by onPause and after a finished stage, cleared by initData and by the LosePuzzle result
     * in onActivityResult.
     */
    private var pauseFlag: Boolean = false

    /**
     * Listener for the rotating miss animation: its start plays the error sound and shows both
     * error markers, and its end redraws the three life icons from numOfErrors and, once no errors
     * remain, opens the lose screen.
     */
    inner class errorAnimation : Animation.AnimationListener {
        val activity get() = this@FindDiffActivity

        override fun onAnimationStart(animation: Animation) {
            if (playSound) {
                // Each miss creates its own MediaPlayer, and errorAnimationStartCompletion stops
                // and releases it when playback finishes.
                val mp = MediaPlayer.create(this@FindDiffActivity, R.raw.error)
                mp.setOnCompletionListener(errorAnimationStartCompletion(this))
                mp.start()
            }
            // Both error markers are visible only while the animation runs and are hidden again in
            // onAnimationEnd.
            imgError1!!.visibility = View.VISIBLE
            imgError2!!.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animation: Animation) {

            // updating error icons now
            if (numOfErrors == 2) {
                // Filled icons count the remaining errors: with 2 left the first two are filled,
                // with 1 left only the first, with 0 none. Any other value, such as a larger
                // errorsAllowed or a negative count, leaves the icons as they were.
                error1.setImageResource(R.drawable.fill)
                error2.setImageResource(R.drawable.fill)
                error3.setImageResource(R.drawable.unfilled)
            } else if (numOfErrors == 1) {
                error1.setImageResource(R.drawable.fill)
                error2.setImageResource(R.drawable.unfilled)
                error3.setImageResource(R.drawable.unfilled)
            } else if (numOfErrors == 0) {
                error1.setImageResource(R.drawable.unfilled)
                error2.setImageResource(R.drawable.unfilled)
                error3.setImageResource(R.drawable.unfilled)
            }
            imgError1!!.visibility = View.INVISIBLE
            imgError2!!.visibility = View.INVISIBLE

            // Below 1 the stage is lost: errorAnimationEndRunnable opens LosePuzzle with request
            // code 0, which onActivityResult handles, and a second runnable is posted after it.
            if (numOfErrors < 1) {
                runOnUiThread(errorAnimationEndRunnable(this))
                runOnUiThread(ErrorAnimationEndAction(this))
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }
    }

    internal lateinit var sharedPreferences: SharedPreferences
    /**
     * Starts from R.integer.errorsAllowed in initData but is then replaced by the stored value in
     * allSharePrefData; each miss decrements it before the error animation starts.
     */
    private var numOfErrors = 0 /// User can make this many errors
    /**
     * Keeps insertion order. Its size is both the found count shown on screen and the number of
     * marker views that setGameImages and freeHintAnimation remove from the end of each layout.
     */
    internal var hitPoints: ArrayList<Int>? = null /// Save the id of all detected points
    internal lateinit var sourceXML: String
    internal lateinit var timer: MyGameFontSpin
    internal var score: Int? = null

    private var tvHitCount: MyGameFontSpin? = null
    private var imgGamePhoto1: TouchImage? = null
    private var imgGamePhoto2: TouchImage? = null
    private var layMainPlay1: RelativeLayout? = null
    private var layMainPlay2: RelativeLayout? = null
    private var imgSound: ImageView? = null
    private var imgError1: ImageView? = null
    private var imgError2: ImageView? = null
    private var errorLParams: RelativeLayout.LayoutParams? = null
    private var animateHit: Animation? = null
    private var animateError: RotateAnimation? = null

    /**
     * Rotation range of the miss animation, from 0 degrees to R.integer.errorNumRotations full
     * turns; for example, 2 turns gives 720 degrees.
     */
    private var rotateFrom: Float = 0.toFloat()
    private var rotateTo: Float = 0.toFloat()
    /**
     * Marker size in pixels, converted from the R.integer.hitCircle dp value; half of it is
     * subtracted to center a marker on its difference point.
     */
    private var hitHeight: Int = 0
    private var hitWidth: Int = 0

    /**
     * Taken from the curentlv extra, defaulting to 1. Stages are 1-based, so stage n reads
     * differentList[n - 1].
     */
    private var currentStage: Int = 0 /// Save Current Stage
    private var playSound: Boolean = false
    private var differencesInfo: DifferencesInfo? = null
    private var differentList: ArrayList<DifferencesInfo>? = null
    private var differencePoint: DifferencePoint? = null

    // Detection Variables
    private var bitmapImage1: Bitmap? = null
    private var bitmapImage2: Bitmap? = null
    /**
     * Displayed size of the image drawable, filled by the pre-draw listener in setImageViewBitmap
     * and also restored from Prefs. Its ratio to the bitmap size converts between touch
     * coordinates and bitmap coordinates in both directions.
     */
    private var scaledHeight: Int = 0
    private var scaledWidth: Int = 0

    private var progressBarCircle: ProgressBar? = null
    /**
     * Two minutes in milliseconds; setProgressBarValues turns it into 120 for both the max and the
     * progress of the circle.
     */
    private val timeCountInMilliSeconds = (1000 * 120).toLong()
    internal var progressBar_cyclic: ProgressBar? = null
    /**
     * Count of differences in the current stage. It stays 1 until setGameImages reads it from the
     * stage's DifferencesInfo, and reaching it ends the stage.
     */
    private var numOfDifferencs = 1

    internal lateinit var activity: AppCompatActivity
    internal var pref_name: String = Common.pref_name
    /**
     * Failure counter shared by both ad paths: Mobile Ads loads stop once it exceeds 2, and Unity
     * initialization retries stop once it exceeds 5.
     */
    private var appFailed: Int = 0

    /**
     * Order matters here. allSharePrefData must follow initData to replace the default error
     * count, findId must parse the stage XML and bind views before listeners are attached, and
     * setGameImages needs both differentList and the layouts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_find_diff)

        activity = this

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        // Called before allSharePrefData, so the values read there come after this call.
        Prefs.clearPref(applicationContext)

        mAPIService = ApiUtils.getAPIService(this)
        // Unity Monetization is initialized only when Utils supplies a game id.
        unityGameID = Utils(activity).uvId()
        if (unityGameID != null) {
            fillunityVideo()
        }

        initData()
        allSharePrefData()
        findId()
        allClickListener()
        setGameImages(currentStage)
    }

    private fun initData() {
        pauseFlag = false

        // All Animations
        rotateFrom = 0.0f
        // Multiplying by 360.0 turns the configured number of turns into degrees for the
        // RotateAnimation built in allClickListener.
        rotateTo = (resources.getInteger(R.integer.errorNumRotations) * 360.0).toFloat()

        sourceXML = resources.getString(R.string.imageLocation)

        // Width and height use the same hitCircle dp value, so the marker is treated as a square;
        // at density 2.0, a value of 40 gives 80 pixels.
        hitHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                resources.getInteger(R.integer.hitCircle).toFloat(),
                resources.displayMetrics
        ).toInt()
        hitWidth = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                resources.getInteger(R.integer.hitCircle).toFloat(),
                resources.displayMetrics
        ).toInt()
        // This is only a default, because allSharePrefData, which runs next, replaces it with the
        // stored error count.
        numOfErrors = resources.getInteger(R.integer.errorsAllowed)
    }

    internal fun allSharePrefData() {
        // Initialization with saved values in Preferences

        currentStage = intent.getIntExtra("curentlv", 1)
        // All of these come from Prefs. hitPoints is the list that touches and hints append to,
        // and setGameImages redraws one marker for each id in it.
        hitPoints = Prefs.getPointsPref(applicationContext)
        playSound = Prefs.getSoundPref(applicationContext)
        numOfErrors = Prefs.getErrorsPref(applicationContext)
        scaledHeight = Prefs.getScaleHPref(applicationContext)
        scaledWidth = Prefs.getScaleWPref(applicationContext)
    }

    /**
     * Also parses the stage XML, so differentList is filled only after this has run.
     * SetGameStatusOnScreen at the end needs tvHitCount, hitPoints and imgSound already set.
     */
    private fun findId() {

        val XMlLocation = resources.getString(R.string.imageLocation)
        parseXML(XMlLocation)

        progressBar_cyclic = findViewById(R.id.progressBar_cyclic)

        layMainPlay1 = findViewById(R.id.layMainPlay1)
        layMainPlay2 = findViewById(R.id.layMainPlay2)

        imgSound = findViewById(R.id.imgSound)
        tvHitCount = findViewById(R.id.tvHitCount)

        imgError1 = findViewById(R.id.imgError1)
        imgError2 = findViewById(R.id.imgError2)
        // Kept as one shared layout params object that AnimateError moves and assigns to both
        // error markers.
        errorLParams = imgError1!!.layoutParams as RelativeLayout.LayoutParams

        imgGamePhoto1 = findViewById(R.id.imgGamePhoto1)
        imgGamePhoto2 = findViewById(R.id.imgGamePhoto2)

        timer = findViewById(R.id.timer)

        //lifeLine
        error1 = findViewById(R.id.error1)
        error2 = findViewById(R.id.error2)
        error3 = findViewById(R.id.error3)

        progressBarCircle = findViewById(R.id.progressBarCircle)

        SetGameStatusOnScreen()
    }

    /**
     * Builds the animations before the listeners that start them. onRestart calls this again,
     * which replaces the existing listeners and animation objects.
     */
    private fun allClickListener() {

        // All Animations Listeners
        animateError = RotateAnimation(rotateFrom, rotateTo, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
        animateError!!.duration = resources.getInteger(R.integer.errorDuration).toLong()
        animateError!!.repeatCount = 0
        animateError!!.setAnimationListener(errorAnimation())

        animateHit = AnimationUtils.loadAnimation(this@FindDiffActivity, R.anim.scale_down)
        // Only this shared animateHit instance carries freeHintAnimation. AnimateHit starts it
        // only for the final difference, so the end of this animation is what completes the stage.
        animateHit!!.setAnimationListener(freeHintAnimation())

        /// Image Listeners
        imgGamePhoto1!!.setOnTouchListener(object : View.OnTouchListener {
            // Only ACTION_DOWN is judged, and the touch is mapped using bitmapImage1's size.
            // Returning true consumes the whole gesture after the down event has also been
            // forwarded to the view.
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    // A found point is appended to hitPoints before AnimateHit so the size check
                    // inside AnimateHit counts it. A miss lowers numOfErrors before AnimateError
                    // so the animation's end sees the new count.
                    differencePoint = CheckForDetection(bitmapImage1!!, bitmapImage2, event.x.toInt(), event.y.toInt())
                    if (differencePoint != null) {
                        hitPoints!!.add(differencePoint!!.getID())
                        AnimateHit(differencePoint, true)
                    } else {
                        numOfErrors--
                        AnimateError(event.x.toInt(), event.y.toInt())
                    }
                    // Passes the event to the view's own handling after the game logic, even
                    // though the listener still returns true.
                    v.onTouchEvent(event)
                }
                return true
            }
        })

        // Handled the same way as the first image: touches on either view are mapped with the
        // first bitmap's dimensions.
        imgGamePhoto2!!.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_DOWN) {
                    differencePoint = CheckForDetection(bitmapImage1!!, bitmapImage2, event.x.toInt(), event.y.toInt())
                    if (differencePoint != null) {
                        hitPoints!!.add(differencePoint!!.getID())
                        AnimateHit(differencePoint, true)
                    } else {
                        numOfErrors--
                        AnimateError(event.x.toInt(), event.y.toInt())
                    }
                    v.onTouchEvent(event)
                }
                return true
            }
        })

        // Sound Button Listener
        imgSound!!.setOnClickListener {
            ClickSound(this@FindDiffActivity).playSound()
            // The new sound setting is written to Prefs at once, so it is kept even without a
            // pause.
            playSound = !playSound
            if (playSound) {
                imgSound!!.setImageResource(R.drawable.on)
            } else {
                imgSound!!.setImageResource(R.drawable.off)
            }
            Prefs.setSoundPref(applicationContext, playSound)
        }

        // Tapping the timer opens the rewarded-video hint offer.
        timer.setOnClickListener {
            watchVideo()
        }
    }

    /**
     * Reveals one undetected point. It is appended to hitPoints and saved before AnimateHit, so a
     * hint that reveals the last point also ends the stage. Any exception, such as the !! on a
     * null point when none is left, is caught and ignored.
     */
    internal fun HintMethod() {
        try {
            differencePoint = differencesInfo!!.getNonDetectedPoint(true)
            hitPoints!!.add(differencePoint!!.getID())
            SaveSharedPreferences()
            AnimateHit(differencePoint, true)
            SetGameStatusOnScreen()
        } catch (e: Exception) {
        }

    }

    /*
     * Convert Milliseconds to seconds.
     * */
    private fun hmsTimeFormatter(milliSeconds: Long): String {
        // Shows only whole seconds, padded to two digits: 120000 ms gives 120, and 5000 ms gives
        // 05.
        return String.format("%02d", TimeUnit.MILLISECONDS.toSeconds(milliSeconds))
    }

    /*
     *  Setting Up Game Images here
     * */
    private fun setGameImages(stage: Int) {
        // remove items from the view and then set new images

        layMainPlay1!!.removeViewsInLayout(layMainPlay1!!.childCount - hitPoints!!.size, hitPoints!!.size)
        // Together with the line above, this removes hitPoints.size child views from the end of
        // each layout, where AnimateHit appended the earlier markers; with an empty list nothing
        // is removed.
        layMainPlay2!!.removeViewsInLayout(layMainPlay2!!.childCount - hitPoints!!.size, hitPoints!!.size)

        // currentStage is 1-based and differentList is 0-based, so stage 1 reads index 0, and a
        // stage past the list size throws IndexOutOfBoundsException.
        differencesInfo = differentList!![stage - 1]
        numOfDifferencs = differencesInfo!!.getPointsCount()

        // An asset that cannot be opened falls back to the launcher icon in loadImageFromAsset.
        bitmapImage1 = loadImageFromAsset(this, differencesInfo!!.getImageLocation1()!!)
        bitmapImage2 = loadImageFromAsset(this, differencesInfo!!.getImageLocation2()!!)

        setImageViewBitmap(imgGamePhoto1!!, bitmapImage1)
        setImageViewBitmap(imgGamePhoto2!!, bitmapImage2)

        //add hit points to the corresponding images
        var id: Int
        // Redraws every stored hit without animation and marks each point detected in the stage
        // data, so restored progress shows up on both images.
        for (i in hitPoints!!.indices) {
            id = hitPoints!![i]
            differencePoint = differencesInfo!!.getPoint(id)
            differencesInfo!!.getPoint(id).setDetected(true)
            AnimateHit(differencePoint, false)
        }

        SetGameStatusOnScreen()

        setProgressBarValues()
    }

    /**
     * Progress is saved on every pause, so onRestart reads current values back through
     * allSharePrefData.
     */
    override fun onPause() {
        super.onPause()
        SaveSharedPreferences()

        if (!pauseFlag) {
            pauseFlag = !pauseFlag
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Repeats the setup from onCreate, but without the Prefs clearing and without ad
     * initialization, so the progress saved in onPause is read back and the markers are redrawn.
     */
    override fun onRestart() {
        super.onRestart()

        initData()
        allSharePrefData()
        findId()
        allClickListener()
        setGameImages(currentStage)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)

        when (requestCode) {
            // Request code 0 is the LosePuzzle screen. On return the stage is reloaded, which
            // removes the old markers and redraws those still in hitPoints.
            0 -> {
                setGameImages(currentStage)
                pauseFlag = false
            }
        }
    }

    private fun setProgressBarValues() {
        // Max and progress are both 120, so the circle starts full.
        progressBarCircle!!.max = (timeCountInMilliSeconds / 1000).toInt()
        progressBarCircle!!.setProgress((timeCountInMilliSeconds / 1000).toInt())
    }

    /*
     * Set Status of Game on Screen
     * */
    private fun SetGameStatusOnScreen() {
        // Shows found over total; with 3 of 7 found this reads as the localized label followed by
        // " : 3/7".
        tvHitCount!!.setText(resources.getString(R.string.found) + " : " + hitPoints!!.size.toString() + "/" + numOfDifferencs.toString())

        if (playSound) {
            imgSound!!.setImageResource(R.drawable.on)
        } else {
            imgSound!!.setImageResource(R.drawable.off)
        }
    }

    /*
    * Save all shared preferences
    * */
    private fun SaveSharedPreferences() {
        Prefs.setStagePref(applicationContext, currentStage)
        Prefs.setSoundPref(applicationContext, playSound)
        Prefs.setPointsPref(applicationContext, hitPoints)
        Prefs.setErrorsPref(applicationContext, numOfErrors)
        Prefs.setScaleHPref(applicationContext, scaledHeight)
        Prefs.setScaleWPref(applicationContext, scaledWidth)
    }

    /*
     * Method to Check if Found Point Detection Matched with any point or not
     * */
    private fun CheckForDetection(b1: Bitmap, b2: Bitmap?, x: Int, y: Int): DifferencePoint? {
        // Maps a touch from displayed to bitmap coordinates using the ratio of bitmap size to
        // displayed size; with a 1000 px wide bitmap shown 500 px wide, a touch at x=120 becomes
        // 240. If scaledWidth is still 0, the float ratio is infinite and toInt turns the product
        // into Int.MAX_VALUE.
        val relativeTouchX = (x * (b1.width.toFloat() / scaledWidth.toFloat())).toInt()
        val relativeTouchY = (y * (b1.height.toFloat() / scaledHeight.toFloat())).toInt()
        // A null result means no point matched the mapped touch, and the caller treats it as a
        // miss.
        return differencesInfo!!.isPointInRadius(relativeTouchX, relativeTouchY, true)
    }

    /*
     * Point Found Animation
     * */
    private fun AnimateHit(point: DifferencePoint?, animate: Boolean) {
        // Plays the hit sound whenever sound is on, including while setGameImages redraws restored
        // markers with animate set to false.
        if (playSound) {
            val mp = MediaPlayer.create(this@FindDiffActivity, R.raw.hit)
            mp.setOnCompletionListener(animateHitCompletion())
            mp.start()
        }

        SetGameStatusOnScreen()

        // The same bitmap coordinates are drawn on both layouts, each scaled by its own bitmap, so
        // a marker appears at the matching spot on each image.
        AnimateHit(layMainPlay1, bitmapImage1!!, point!!.getPosX(), point.getPosY(), animate)
        AnimateHit(layMainPlay2, bitmapImage2!!, point.getPosX(), point.getPosY(), animate)
    }

    private fun AnimateHit(rl: RelativeLayout?, bmp: Bitmap, x: Int, y: Int, animate: Boolean) {
        // This is the inverse of the scaling in CheckForDetection and turns bitmap coordinates
        // into displayed ones: with scaledWidth 500 and a 1000 px bitmap, x=240 becomes 120.
        val scaleX = scaledWidth.toFloat() / bmp.width.toFloat()
        val scaleY = scaledHeight.toFloat() / bmp.height.toFloat()
        val newX = (x * scaleX).toInt()
        val newY = (y * scaleY).toInt()

        val parent = this
        val circle = ImageView(parent)
        circle.setImageResource(R.drawable.hit)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE)
        // The left and top margins center the marker on the point: with newX 120 and hitWidth 80,
        // the left margin is 80. The right and bottom margins are the displayed size minus the
        // marker's right or bottom edge, which can go negative near the border.
        layoutParams.setMargins(newX - hitWidth / 2, newY - hitHeight / 2, (bmp.width * scaleX).toInt() - (hitWidth / 2 + newX), (bmp.height * scaleY).toInt() - (hitHeight / 2 + newY))

        circle.layoutParams = layoutParams
        if (animate) {
            // The marker that completes the stage gets the shared animateHit, whose
            // freeHintAnimation listener ends the stage; earlier markers get a fresh animation
            // with no listener.
            if (hitPoints!!.size >= numOfDifferencs) {
                circle.startAnimation(animateHit)
            } else {
                circle.startAnimation(AnimationUtils.loadAnimation(parent, R.anim.scale_down))
            }
        }

        // Added last, so setGameImages and freeHintAnimation can remove markers by counting back
        // from the end of the layout.
        rl!!.addView(circle)
    }

    /*
     * Wrong selection Animation
     * */
    private fun AnimateError(x: Int, y: Int) {
        // Centers the error marker on the touch using the first marker's measured size; both
        // markers then receive this same errorLParams object and therefore the same margins.
        errorLParams!!.leftMargin = x - imgError1!!.width / 2
        errorLParams!!.topMargin = y - imgError1!!.height / 2

        imgError1!!.layoutParams = errorLParams
        // Both markers run the same animateError instance, whose errorAnimation listener redraws
        // the life icons and checks for a loss.
        imgError1!!.startAnimation(animateError)

        imgError2!!.layoutParams = errorLParams
        imgError2!!.startAnimation(animateError)
    }

    /*
     * For Zoomable touch view set image height and width
     * */
    private fun setImageViewBitmap(touchView: TouchImage, bmp: Bitmap?) {
        // The displayed size is known only after layout, so a one-shot pre-draw listener reads the
        // drawable bounds into scaledHeight and scaledWidth and then removes itself. Touches
        // before that first draw use the earlier values.
        touchView.setImageBitmap(bmp)
        touchView.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {

            override fun onPreDraw(): Boolean {
                val drawable = touchView.drawable
                val imageBounds = drawable.bounds
                scaledHeight = imageBounds.height()
                scaledWidth = imageBounds.width()
                touchView.viewTreeObserver.removeOnPreDrawListener(this)
                // Returning true lets the current frame go ahead and draw.
                return true
            }
        })
    }

    /*
     * Read the list of stages and their differences from the XML asset
     * */
    private fun parseXML(xmlFile: String) {
        // Any exception, such as an asset that cannot be opened or malformed XML, is caught here,
        // and differentList then keeps its previous value.
        try {
            val inputStream = baseContext.assets.open(xmlFile)
            val saxParser = SAXParserFactory.newInstance().newSAXParser()
            val xr = saxParser.xmlReader
            val handler = DifferencesXMLHandler()
            xr.contentHandler = handler
            // DifferencesXMLHandler collects the stages as the SAX parser streams the file, and
            // diffList is read only after parse returns.
            xr.parse(InputSource(inputStream))
            differentList = handler.diffList
            inputStream.close()
        } catch (e: Exception) {
            e.stackTrace
        }
    }

    /**
     * Listener on the shared animateHit; it acts only once every difference has been found.
     */
    inner class freeHintAnimation : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {}

        override fun onAnimationEnd(animation: Animation) {

            if (hitPoints!!.size >= numOfDifferencs) {
                // Removes the markers for all found points from both layouts before hitPoints is
                // cleared, because the number of views to remove comes from its size.
                layMainPlay1!!.removeViewsInLayout(layMainPlay1!!.childCount - hitPoints!!.size, hitPoints!!.size)
                layMainPlay2!!.removeViewsInLayout(layMainPlay2!!.childCount - hitPoints!!.size, hitPoints!!.size)

                progressBar_cyclic!!.visibility = View.VISIBLE
                // The score is the number of points found, taken before hitPoints is cleared;
                // showResultScreen shows it later.
                score = hitPoints!!.size
                // loadJSON only enqueues the request, so the clearing and reset below run before
                // the server reply arrives.
                loadJSON(score)
                hitPoints!!.clear()
                Prefs.clearPref(applicationContext)
                // Reads Prefs again after the clear, resetting the error count, hit list and
                // scaled size.
                allSharePrefData()
                pauseFlag = true
            }
        }

        override fun onAnimationRepeat(animation: Animation) {}
    }

    fun videoAdShow() {
        // If no placement is ready, a hint is granted at once. If one is ready, only a COMPLETED
        // finish grants the hint, and a placement type other than SHOW_AD grants nothing.
        if (UnityMonetization.isReady(Utils(activity).rewardedPlacementId())) {
            val placementContent = UnityMonetization.getPlacementContent(Utils(activity).rewardedPlacementId())

            if (placementContent.type.equals("SHOW_AD", ignoreCase = true)) {
                val showAd = placementContent as ShowAdPlacementContent
                showAd.show(activity, object : IShowAdListener {
                    override fun onAdFinished(placementId: String?, withState: UnityAds.FinishState?) {
                        if (withState == UnityAds.FinishState.COMPLETED) {
                            HintMethod()
                        }
                    }

                    override fun onAdStarted(placementId: String?) {
                    }
                })
            }
        } else {
            HintMethod()
        }
    }

    override fun onRewardedVideoAdClosed() {
        runOnUiThread {
            // aBoolean is false here when onRewarded did not fire for this video, so the
            // watch-full-video dialog is shown. Language index 2 picks the H-prefixed strings, and
            // any other value picks the default ones.
            if (!aBoolean) {
                if (sharedPreferences.getInt("language_index", 1) == 1) {
                    showDialogV(resources.getString(R.string.watch_full_vdo)!!)
                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                    showDialogV(resources.getString(R.string.Hwatch_full_vdo)!!)

                } else {
                    showDialogV(resources.getString(R.string.watch_full_vdo)!!)
                }
            }
            // Loads the next video ahead of time; loadRewardedVideoAd skips loading after more
            // than two failures.
            if (!mRewardedVideoAd!!.isLoaded) {
                loadRewardedVideoAd()
            }
        }
    }

    override fun onRewarded(rewardItem: RewardItem) {
        runOnUiThread {
            // Set before the close callback runs, so onRewardedVideoAdClosed skips its warning.
            aBoolean = true

            HintMethod()

            if (!mRewardedVideoAd!!.isLoaded) {
                loadRewardedVideoAd()
            }
        }
    }

    override fun onRewardedVideoAdFailedToLoad(i: Int) {
        // Counts each failure, so loadRewardedVideoAd stops retrying once appFailed passes 2.
        appFailed++

        runOnUiThread {
            if (!mRewardedVideoAd!!.isLoaded) {
                loadRewardedVideoAd()
            }
        }
    }

    /**
     * Informational dialog whose OK only dismisses it, so unlike showDialog and showDialogyes it
     * leaves the activity open. Its views are looked up after the isFinishing check, so the text
     * is set even when the dialog is never shown.
     */
    fun showDialogV(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val textView = dialog.findViewById<AppCompatTextView>(R.id.txt)

        val header = dialog.findViewById<AppCompatTextView>(R.id.title)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)


        if(sharedPreferences.getInt("language_index", 1) == 1) {
            okay.text = getString(R.string.ok)
        }else if(sharedPreferences.getInt("language_index", 1) == 2) {
            okay.text=getString(R.string.Hok)
        }else{
            okay.text=getString(R.string.ok)
        }

        textView.text = message

        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }
    }

    private fun fillVideoAdgoogle() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        mRewardedVideoAd!!.rewardedVideoAdListener = this@FindDiffActivity
        loadRewardedVideoAd()
    }

    /**
     * Loads only while appFailed is at most 2 and Utils supplies an ad unit id; mRewardedVideoAd
     * must already exist from fillVideoAdgoogle.
     */
    private fun loadRewardedVideoAd() {
        if (appFailed <= 2) {
            if(Utils(activity).rId()!=null) {
                mRewardedVideoAd!!.loadAd(Utils(activity).rId(), AdRequest.Builder().build())
            }
        }
    }

    /**
     * Sends the stage score. It builds a JSON object with score, regId and uniqueId, encrypts its
     * text with Crypto.Encrypt, posts it as text/plain through getDiffInfo, and on reply decrypts
     * the body and reads a status flag.
     */
    internal fun loadJSON(score: Int?) {

        val jsonObject = JSONObject()
        try {

            jsonObject.put("score", score)
            // regId and uniqueId fall back to the Common defaults when they are absent from the
            // preferences.
            jsonObject.put("regId", sharedPreferences.getInt("regId", Common.regId))
            jsonObject.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        var requestBody: RequestBody? = null
        try {
            val response = Crypto.Encrypt(jsonObject.toString(), this)
            requestBody = response.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The call is kept in a field. With Retrofit on Android, enqueue runs the request in the
        // background and delivers the callbacks on the main thread, so the callbacks can touch
        // views directly.
        call = mAPIService!!.getDiffInfo(requestBody!!)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {

                // Only the HTTP code stored in R.integer.SUCCESS counts as success; any other code
                // hides the spinner and shows the generic error dialog, whose OK closes the
                // activity.
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val res = response.body()


                    try {
                        var jsonObject: JSONObject? = null
                        try {
                            // A failed decrypt or parse leaves jsonObject null, so the !! below
                            // throws and the outer catch shows the generic error dialog.
                            jsonObject = JSONObject(Crypto.Decrypt(res, this@FindDiffActivity))
                        } catch (e: Exception) {
                            jsonObject = null
                        }

                        progressBar_cyclic!!.visibility = View.GONE

                        // A true status leads to the result screen; a false status shows the
                        // server's message with a yes button that closes the activity.
                        if (jsonObject!!.getBoolean("status")) {
                            showResultScreen()
                        } else {
                            showDialogyes(jsonObject.getString("message"))
                        }


                    } catch (e: Exception) {
                        val allerragstr = getString(R.string.something_went_wrong)
                        showDialog(allerragstr)

                    }

                } else {
                    progressBar_cyclic!!.visibility = View.GONE
                    showDialog(getString(R.string.something_went_wrong))
                }


            }

            // A network failure shows the same generic dialog, and its OK finishes the activity.
            override fun onFailure(call: Call<String>, t: Throwable) {
                val allerragstr = getString(R.string.something_went_wrong)
                showDialog(allerragstr)
            }


        })
    }

    /**
     * Shows the score in the language chosen by language_index. OK stores the next stage unless
     * this was the last one in differentList, then finishes the activity; with 10 stages, stage 9
     * stores 10 and stage 10 stores 10 again.
     */
    private fun showResultScreen() {
        val dialog = Dialog(this)
        dialog.setContentView(R.layout.find_diff_dialog_puzzel)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp;
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        val you_found = dialog.findViewById<MyGameFontSpin>(R.id.taxtMessage)


        val builder = StringBuilder()
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            builder.append(getString(R.string.you_found_total,score.toString()))
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            builder.append(getString(R.string.Hyou_found_total,score.toString()))
        } else {
            builder.append(getString(R.string.you_found_total,score.toString()))
        }
        you_found.text = builder.toString()

        if (!isFinishing) {
            dialog.show()
        }

        val ok = dialog.findViewById<ImageView>(R.id.txtOk)

        ok.setOnClickListener {
            ClickSound(this@FindDiffActivity).playSound()


            if (currentStage < differentList!!.size) {
                currentStage = currentStage.plus(1)
                Prefs.setStagePref(applicationContext, currentStage)
            } else {
                Prefs.setStagePref(applicationContext, currentStage)
            }
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Error dialog whose OK finishes the activity; its button text is not chosen by language here.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val textView = dialog.findViewById<AppCompatTextView>(R.id.txt)

        val header = dialog.findViewById<AppCompatTextView>(R.id.title)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        okay.text = getString(R.string.ok)
        textView.text = message

        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Same as showDialog, except the button reads yes; it also finishes the activity on tap.
     */
    fun showDialogyes(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val textView = dialog.findViewById<AppCompatTextView>(R.id.txt)

        val header = dialog.findViewById<AppCompatTextView>(R.id.title)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        okay.text = getString(R.string.yes)
        textView.text = message

        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Only service errors are handled: each one raises appFailed and calls fillunityVideo again,
     * which stops retrying once appFailed exceeds 5.
     */
    private inner class UnityMonetizationw : IUnityMonetizationListener {
        override fun onPlacementContentReady(s: String, placementContent: PlacementContent) {

        }


        override fun onPlacementContentStateChange(s: String, placementContent: PlacementContent, placementContentState: UnityMonetization.PlacementContentState, placementContentState1: UnityMonetization.PlacementContentState) {

        }


        override fun onUnityServicesError(unityServicesError: UnityServices.UnityServicesError, s: String) {
            appFailed = appFailed + 1
            fillunityVideo()
        }


    }

    /**
     * Allows up to six initialization attempts when only Unity errors raise appFailed, since the
     * counter runs from 0 to 5 before the check fails.
     */
    internal fun fillunityVideo() {
        if (appFailed <= 5) {
            val unityMonetizationListener = UnityMonetizationw()
            UnityMonetization.initialize(activity, unityGameID, unityMonetizationListener, Common.unityTestMode)
        }
    }



    /**
     * Offer dialog for a hint video: OK calls videoAdShow before dismissing, while cancel only
     * dismisses. Labels follow language_index the same way as the other dialogs.
     */
    fun watchVideo() {


        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_video)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }

        val cancle = dialog.findViewById<AppCompatTextView>(R.id.dont)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.ok)

        val hint1_txt = dialog.findViewById<AppCompatTextView>(R.id.hint1_txt)

        if(sharedPreferences.getInt("language_index", 1) == 1) {
            okay.text = getString(R.string.ok)
            cancle.text = getString(R.string.cancel)
            hint1_txt.text=getString(R.string.video_dialog_des)

        }else if(sharedPreferences.getInt("language_index", 1) == 2) {
            okay.text=getString(R.string.Hok)
            cancle.text=getString(R.string.Hcancel)
            hint1_txt.text=getString(R.string.Hvideo_dialog_des)
        }else{
            okay.text=getString(R.string.ok)
            cancle.text=getString(R.string.cancel)
            hint1_txt.text=getString(R.string.video_dialog_des)
        }

        cancle.setOnClickListener({
            ClickSound(activity).playSound()
            dialog.dismiss()
        })

        okay.setOnClickListener({
            ClickSound(activity).playSound()
            videoAdShow()
            dialog.dismiss()
        })
    }






    /**
     * Stops and releases the miss sound's player once it finishes, so each player is freed after
     * its one use.
     */
    private inner class errorAnimationStartCompletion(private val parent: errorAnimation) : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mediaPlayer: MediaPlayer) {
            mediaPlayer.stop()
            mediaPlayer.release()
        }
    }

    /**
     * Stops and releases the hit sound's player once it finishes; AnimateHit creates a new one for
     * every hit.
     */
    private inner class animateHitCompletion : MediaPlayer.OnCompletionListener {
        override fun onCompletion(mediaPlayer: MediaPlayer) {
            mediaPlayer.stop()
            mediaPlayer.release()
        }
    }

    /**
     * Runs when no errors remain: it opens LosePuzzle with the current stage for request code 0
     * and then plays the lose sound if sound is on.
     */
    private inner class errorAnimationEndRunnable(private val parent: errorAnimation) : Runnable {
        override fun run() {

            val mIntent = Intent(this@FindDiffActivity, LosePuzzle::class.java)
            mIntent.putExtra("curentlv", currentStage)
            startActivityForResult(mIntent, 0)

            if (playSound) {
                val mp = MediaPlayer.create(this@FindDiffActivity, R.raw.lose)
                mp.setOnCompletionListener(errorAnimationCompletion(this))
                mp.start()
            }
        }

        private inner class errorAnimationCompletion(private val parent: errorAnimationEndRunnable) : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mediaPlayer: MediaPlayer) {
                mediaPlayer.stop()
                mediaPlayer.release()
            }
        }

    }

    companion object {

        /**
         * Decodes an asset image. An IOException from opening it yields the launcher icon instead,
         * and use closes the stream whether decoding succeeds or throws.
         */
        fun loadImageFromAsset(ctx: Context, image: String): Bitmap {
            return try {
                val assets = ctx.assets
                assets.open(image).use { BitmapFactory.decodeStream(it) }
            } catch (e: IOException) {
                BitmapFactory.decodeResource(ctx.resources, R.mipmap.ic_launcher)
            }

        }
    }

    /**
     * Set from Utils in onCreate; Unity Monetization is initialized only when it is non-null.
     */
    var unityGameID: String? = null
    var topBannerView: BannerView? = null
    var bannerAdViewListener: BannerView.IListener? = null
    /**
     * The three life icons, bound in findId and redrawn by errorAnimation from numOfErrors.
     */
    internal lateinit var error1: ImageView
    internal lateinit var error2: ImageView
    internal lateinit var error3: ImageView
    /**
     * Holds the last score request started by loadJSON.
     */
    internal lateinit var call: Call<String>




}
