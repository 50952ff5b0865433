/*
 * Runs one puzzle round on a bundled image picked by the "curentlv" extra, then reports the score
 * to the server and moves on to the next round. onCreate sets up preferences, sizes the board from
 * the display, loads the bitmap and queues initGame, which builds a fresh PuzzleView that reports
 * completion through mpuzzleCallback. On completion, loadJSON sends an encrypted score. On success
 * it opens ResultDialogActivity, whose result code decides in onActivityResult whether to finish,
 * replay or advance to the next image. Hints are free once per round through the static
 * hintsCount; after that the hint button offers a rewarded video, and a completed video, or no
 * ready Unity ad, shows the original image overlay. The companion fields imageNum and hintsCount,
 * together with myLevel and puzzleBitmap, are the state these paths share.
 */
package com.tortavia.rozonline.bp

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import android.view.Display
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BaseActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.bp.structure.PuzzleView
import com.tortavia.rozonline.bp.structure.TileView
import com.tortavia.rozonline.bp.utilities.Constant
import com.tortavia.rozonline.bp.utilities.ImageDecode
import com.tortavia.rozonline.bp.utilities.MusicPlayer
import com.tortavia.rozonline.bp.utilities.ResultCalculator
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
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

import java.lang.ref.WeakReference

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles its own hint and restart button clicks through View.OnClickListener; initGame registers
 * this activity as the listener each time it runs.
 */
class JigSawActivity : BaseActivity(), View.OnClickListener {
    /**
     * Compared against requestCode in onActivityResult; a RESULT_OK here stores the returned
     * intent so onResume can decode the picked image.
     */
    var REQUEST_CODE_CHOOSE_IMAGE = 110
    var REQUEST_CODE_SETTING = 111
    /**
     * Cleared when a rewarded video starts and set when it completes, so the close and finish
     * callbacks can tell a fully watched video from an early exit.
     */
    var aBoolean: Boolean = false
    private var myMovesView: TextView? = null
    private var myPuzzleLayout: LinearLayout? = null
    var puzzle_status: LinearLayout? = null
    private var myTimerView: TextView? = null
    /**
     * Created with the activity, so its delayed runnables run on the main thread; gameOverCallBack
     * uses it to wait 1000 ms before loadJSON.
     */
    private val animHandler = Handler()
    private var btnRestart: Button? = null
    private var myImageLayout: RelativeLayout? = null
    var cd: ConnectionDetector? = null
    /**
     * Filesystem path resolved from a picked image URI in onResume; only a non-empty path triggers
     * decoding.
     */
    private var mPath: String = ""
    private var puzzleBitmap: Bitmap? = null
    private var myIntent: Intent? = null
    /**
     * Board size handed to PuzzleView.init and ImageDecode.decodeFile; onCreate fills both from
     * the display and then trims 220 px from the width.
     */
    private var mGameViewHeight: Int = 0
    private var mGameViewWidth: Int = 0
    /**
     * Set by onActivityResult and cleared at the end of every onResume, so a picked image is
     * applied exactly once.
     */
    private var isNewImageGet: Boolean = false
    /**
     * Difficulty read from the default preferences key "prefer_level"; passed to PuzzleView.init
     * and ResultCalculator.
     */
    private var myLevel = 1
    private var btnHint: Button? = null
    /**
     * True while the hint overlay is attached to rlayout; showHint and onKeyUp use it to avoid
     * adding or removing the overlay twice.
     */
    private var isOrigImageShow: Boolean = false
    private var rlayout: RelativeLayout? = null
    private var myPuzzleView: PuzzleView? = null

    /**
     * Holds the most recent score submission started by loadJSON.
     */
    var call: Call<String>? = null
    var sharedPreferences: SharedPreferences? = null
    var pref_name: String = Common.pref_name
    /**
     * Single callback instance given to every new PuzzleView, so completion of any round reaches
     * gameOverCallBack.
     */
    private val puzzleCallback = mpuzzleCallback()
    /**
     * Handles TIMER_MESSAGE by writing the play time and PuzzleView.mMoves into the labels.
     */
    private val mHandler = mtimerHandler()
    private lateinit var mAPIService: ApiInterface
    var progress: ProgressBar? = null
    @JvmField
    var stepMoved = 0

    /**
     * Copies stepMoved into the moves label, so stepMoved must already be updated when this is
     * called; loadJSON later parses that label.
     */
    fun updatePanelStatus() {
        myMovesView!!.text = stepMoved.toString()
        Log.e("stepMoved", stepMoved.toString())
    }

    /**
     * Builds the score from the moves label and myLevel, then posts it encrypted. The label must
     * hold a plain integer, because toInt() throws NumberFormatException on anything else. Success
     * opens the result screen, and every other outcome ends in showDialog, whose OK button
     * finishes the activity.
     */
    internal fun loadJSON() {
        val calculator = ResultCalculator(myMovesView!!.text.toString().toInt(), myLevel)
        showProgressbar()
        // Offline goes straight to the internet error dialog without building a request.
        if (cd!!.isConnectingToInternet) {
            val jRequest = JSONObject()
            try {
                // "count" carries the calculated score, while "level" carries the image number
                // imageNum, not the difficulty myLevel.
                jRequest.put("count", calculator.calcScores())
                jRequest.put("level", imageNum)
                // Both identity values fall back to Common defaults when the preference store has
                // no entry yet.
                jRequest.put("regId", sharedPreferences!!.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences!!.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            try {
                // The encrypted text becomes a text/plain UTF-8 request body.
                body = Crypto.Encrypt(jRequest.toString(), this@JigSawActivity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            call = mAPIService.addCoinsjoinParts(body!!)
            // Retrofit's enqueue runs the call off the main thread and delivers these callbacks on
            // the Android main thread, so the dialog and progress calls below touch views
            // directly.
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // The status code is compared with integer resources rather than literal
                    // numbers.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {

                        var strResponse = response.body()
                        try {
                            // The response is decrypted before parsing; a decryption or JSON
                            // failure falls through to the common error dialog.
                            strResponse = Crypto.Decrypt(strResponse, this@JigSawActivity)
                            val jResponse = JSONObject(strResponse)
                            // A true "status" opens the result screen with request code 101; the
                            // button chosen there comes back as resultCode 102, 103 or 104 in
                            // onActivityResult.
                            if (jResponse.getBoolean("status")) {
                                val intent = Intent(applicationContext, ResultDialogActivity::class.java)
                                intent.putExtra("mylevel", myLevel)
                                intent.putExtra("mymoves", myMovesView!!.text.toString().toInt())
                                startActivityForResult(intent, 101)
                            } else {
                                // language_index 2 selects the "messageHindi" field; 1, any other
                                // value, or a missing key (default 1) selects "message".
                                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                                    showDialog(jResponse.getString("message"))
                                } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                                    showDialog(jResponse.getString("messageHindi"))
                                } else {
                                    showDialog(jResponse.getString("message"))
                                }
                            }
                        } catch (jObjError: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }

                        // Runs after both the success and failure paths of a 2xx-style response,
                        // so the progress dialog is hidden either way.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            // errorBody() may be null or not JSON; both cases land in the catches
                            // and show the common error.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            showDialog(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }

                }

                // A transport failure also uses showDialog, so acknowledging it closes the puzzle
                // screen.
                override fun onFailure(call: Call<String>, t: Throwable) {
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
     * Thin wrappers around the progress dialog that BaseActivity provides.
     */
    fun showProgressbar() {
        showProgressDialog()
    }

    fun hideprogressbar() {
        hideProgressDialog()
    }

    /**
     * Same dialog layout as showDialog, but OK only dismisses, so the player stays in the round.
     * The OK label follows language_index.
     */
    fun showDialogV(message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Showing a dialog on a finishing activity throws a BadTokenException, so show() is
        // skipped then; the views below are still looked up from the inflated content.
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txt_title = dialog.findViewById(R.id.title) as AppCompatTextView
        val txt_cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val txt_ok = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            txt_ok.text = getString(R.string.ok)
        } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
            txt_ok.text = getString(R.string.Hok)
        } else {
            txt_ok.text = getString(R.string.ok)
        }
        txt.text = message

        txt_ok.setOnClickListener {
            ClickSound(this).playSound()
            dialog.dismiss()
        }
    }

    /**
     * Non-cancelable message dialog whose OK both dismisses it and finishes the activity, so every
     * server or network message ends the screen.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val txt_ok = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        txt_ok.text = getString(R.string.ok)
        txt.text = message

        txt_ok.setOnClickListener {
            ClickSound(this).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Order matters: the API service, preferences and ConnectionDetector must exist before
     * loadJSON can run, and myLevel, the board size and puzzleBitmap must be set before the queued
     * initGame builds the PuzzleView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_jigsaw)
        mAPIService = ApiUtils.getAPIService(this)!!
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        cd = ConnectionDetector(this)
        // A 1-based image index; extras!! throws if the activity was started without extras. For
        // example, curentlv 3 makes setMyBitmap use Constant.gameIcon[2].
        imageNum = intent.extras!!.getInt("curentlv")
        // The rewarded ad is created and its first load requested here, before any hint dialog can
        // ask for it.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this)
        loadRewardedVideoAd()
        progress = findViewById<View>(R.id.progress) as ProgressBar
        myPuzzleLayout = findViewById<View>(R.id.puzzle_view) as LinearLayout
        puzzle_status = findViewById<View>(R.id.puzzle_status) as LinearLayout
        myTimerView = findViewById<View>(R.id.lbl_timer) as TextView
        myMovesView = findViewById<View>(R.id.lbl_moves) as TextView
        initStateFromPreferencesSetting()

        val disPlay = windowManager.defaultDisplay
        var size = Point()
        size = getDisplaySize(disPlay)
        mGameViewHeight = size.y
        mGameViewWidth = size.x

        // Example: a 1080x2160 display gives a 860x2160 board area.
        mGameViewWidth = size.x - 220
        setMyBitmap(imageNum)
        unityGameID = Utils(this).uvId()
        // Unity monetization is initialized only when Utils returns a game ID.
        if (unityGameID != null)  fillunityVideo()

       // Its background step only posts initGame to the UI thread; that runnable is queued before
       // the task's completion callback, which then shows the board and hides the progress bar.
       GetCategories().execute()

        // Sounds are loaded only when MusicPlayer reports event_btn_ok missing, so recreating the
        // activity does not load them again.
        if (!MusicPlayer.soundList(R.raw.event_btn_ok)) {
            MusicPlayer.initSounds(applicationContext, R.raw.event_btn_cancel, R.raw.event_btn_ok, R.raw.event_btn_play, R.raw.event_clock_tick, R.raw.event_dialog_quite, R.raw.event_drop_element, R.raw.event_move_failure, R.raw.event_move_start, R.raw.event_move_success, R.raw.event_restart, R.raw.event_scroll_gallery, R.raw.event_star_glow, R.raw.event_start, R.raw.event_zoom_in, R.raw.event_zoom_out, R.raw.music_claps, R.raw.voice_excellent, R.raw.voice_good_job, R.raw.voice_try_again)
        }

        MusicPlayer.play(R.raw.event_start)
    }

    /**
     * Display.getSize is missing on very old API levels, where it raises NoSuchMethodError; the
     * deprecated width and height then fill the point instead.
     */
    private fun getDisplaySize(display: Display): android.graphics.Point {
        val size = android.graphics.Point()
        try {
            display.getSize(size)
        } catch (e: NoSuchMethodError) {
            size.x = display.width
            size.y = display.height
        }
        return size
    }

    /**
     * Starts a round from scratch. It is called at launch, on restart, after a settings change,
     * and for result codes 103 and 104. Each call builds a new PuzzleView that replaces the old
     * one, shuffles it, and resets the hint count and the static move counter.
     */
    private fun initGame() {
        val bounceInAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_in)
        val bounceOutAnimation = AnimationUtils.loadAnimation(this, R.anim.bounce_out_wide)

        initView(myLevel)
        myPuzzleView!!.randomJagup()
        // Resetting to 0 gives each round one free hint, since onClick allows a hint only while
        // hintsCount < 1.
        hintsCount = 0
        PuzzleView.mMoves = 0

        btnHint = findViewById<View>(R.id.btn_hint) as Button
        btnHint!!.setOnClickListener(this)

        btnRestart = findViewById<View>(R.id.btn_restart) as Button
        btnRestart!!.setOnClickListener(this)

        myPuzzleLayout!!.startAnimation(bounceInAnimation)
        myTimerView!!.startAnimation(bounceOutAnimation)
        myMovesView!!.startAnimation(bounceOutAnimation)
    }

    /**
     * The level lives in the default SharedPreferences as a string, default "1", separate from the
     * pref_name store; a non-numeric value throws in toInt().
     */
    private fun initStateFromPreferencesSetting() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(baseContext)
        myLevel = preferences.getString("prefer_level", "1")!!.toInt()
    }

    /**
     * imageNumb is 1-based, so 1 maps to gameIcon[0]; the drawable must be a BitmapDrawable or the
     * cast throws.
     */
    private fun setMyBitmap(imageNumb: Int) {
        val resources = resources
        dbmp = resources.getDrawable(Constant.gameIcon[imageNumb - 1])
        val bitmapDrawabl = dbmp as BitmapDrawable
        puzzleBitmap = bitmapDrawabl.bitmap
    }

    /**
     * Builds and wires a PuzzleView for the given level. If init returns false, a toast is shown
     * and the layout keeps whatever view it already held. runOnUiThread runs at once when already
     * on the UI thread.
     */
    private fun initView(level: Int) {
        myPuzzleView = PuzzleView(this)
        myPuzzleView!!.jigSawActivity = this
        myPuzzleView!!.setPuzzleCallBack(puzzleCallback)
        if (myPuzzleView!!.init(level, mGameViewWidth, mGameViewHeight, puzzleBitmap)) {
            myPuzzleLayout = findViewById<View>(R.id.puzzle_view) as LinearLayout
            myTimerView = findViewById<View>(R.id.lbl_timer) as TextView
            myMovesView = findViewById<View>(R.id.lbl_moves) as TextView

            runOnUiThread { myPuzzleLayout!!.removeAllViews(); myPuzzleLayout!!.addView(myPuzzleView) }
        } else {
            runOnUiThread { Toast.makeText(this@JigSawActivity, "The image is too small!", Toast.LENGTH_SHORT).show() }
        }
    }

    /**
     * The timer runs only while the window has focus, so dialogs and other windows pause it.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus)
            switchTimerState(true)
        else
            switchTimerState(false)
    }

    /**
     * Request codes: 110 stores a picked image for onResume, 111 re-reads the level after
     * settings, 100 finishes on RESULT_OK. For 101, the result dialog's 102 finishes, 103 replays
     * the same image and 104 advances.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_CHOOSE_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                isNewImageGet = true
                myIntent = data
            } else {
                isNewImageGet = false
                return
            }
        } else if (requestCode == REQUEST_CODE_SETTING) {
            if (data != null) {
                // The round is rebuilt only when settings report a level change; extras!! requires
                // the returned intent to carry a bundle.
                val bResetLevelAndMove = data.extras!!.getBoolean("preferences_level_setting_modified")
                if (bResetLevelAndMove) {
                    initStateFromPreferencesSetting()
                    initGame()
                }
            }
        } else if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                finish()
            }
        } else if (requestCode == 101) {
            if (resultCode == 102) {
                finish()
            } else if (resultCode == 103) {
                initGame()
                MusicPlayer.play(R.raw.event_restart)
            } else if (resultCode == 104) {
                // image numbers are 1-based, so wrapping around goes back to the first image
                if (imageNum < Constant.gameIcon.size) {
                    if (imageNum <= 47) {
                        imageNum++
                    } else {
                        imageNum = 1
                    }

                    // The bitmap must be replaced before initGame, because initView hands
                    // puzzleBitmap to the new PuzzleView. Example: imageNum 5 becomes 6, so
                    // gameIcon[5] is loaded.
                    setMyBitmap(imageNum)
                    initGame()

                    MusicPlayer.play(R.raw.event_start)
                } else {
                    imageNum = 1
                    setMyBitmap(imageNum)
                    initGame()

                    MusicPlayer.play(R.raw.event_start)
                }
            }
        }
    }

    /**
     * Every call increments hintsCount, including hide calls from onResume and onKeyUp, so any
     * call counts toward the one free hint.
     */
    internal fun showHint(show: Boolean) {
        hintsCount++

        if (myImageLayout == null) {
            myImageLayout = layoutInflater.inflate(R.layout.view_hint, null) as RelativeLayout
            val origImageView = myImageLayout!!.findViewById<View>(R.id.hint_image) as ImageView
            origImageView.setImageBitmap(puzzleBitmap)

            val btn = myImageLayout!!.findViewById<View>(R.id.close_image) as ImageView
            btn.setOnClickListener {
                ClickSound(this).playSound()
                isOrigImageShow = false
                MusicPlayer.play(R.raw.event_zoom_out)
                rlayout!!.removeView(myImageLayout)
                myImageLayout = null
                switchTimerState(true)
            }
        }
        // The container is looked up on every call, so rlayout is valid before any add or remove
        // below.
        rlayout = findViewById<View>(R.id.puzzle_container_view) as RelativeLayout
        val myAnimationIn = AnimationUtils.loadAnimation(this, R.anim.zoom_in)
        val myAnimationOut = AnimationUtils.loadAnimation(this, R.anim.zoom_out)
        val fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        if (show) {
            // Adding a view that already has a parent throws IllegalStateException, so the flag
            // keeps the overlay from being added twice.
            if (!isOrigImageShow) {
                isOrigImageShow = true
                rlayout!!.addView(myImageLayout)
                switchTimerState(false)

                MusicPlayer.play(R.raw.event_zoom_out)

                val myView = findViewById<View>(R.id.hint_view_container)
                val origImageView = findViewById<View>(R.id.hint_image)
                val btn = findViewById<View>(R.id.close_image)
                myView.startAnimation(myAnimationIn)
                origImageView.startAnimation(myAnimationIn)
                btn.startAnimation(myAnimationIn)

                myImageLayout!!.startAnimation(fadeInAnimation)
            }
        } else {
            // Hiding is a no-op unless the overlay is currently shown.
            if (isOrigImageShow) {
                isOrigImageShow = false

                MusicPlayer.play(R.raw.event_zoom_out)

                val myView = findViewById<View>(R.id.hint_view_container)
                val origImageView = findViewById<View>(R.id.hint_image)
                val btn = findViewById<View>(R.id.close_image)

                myView.startAnimation(myAnimationOut)
                origImageView.startAnimation(myAnimationOut)
                btn.startAnimation(myAnimationOut)

                myImageLayout!!.startAnimation(fadeOutAnimation)

                rlayout!!.removeView(myImageLayout)
                // Nulling the reference forces a fresh inflate the next time a hint is shown.
                myImageLayout = null
                switchTimerState(true)
            }
        }

        // Requests a redraw of the container after the overlay was added or removed.
        rlayout!!.postInvalidate()
    }

    /**
     * While the hint is visible, any key release hides it and is reported as handled. Otherwise
     * BACK finishes the activity and other keys go to the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        var superResult = true
        if (isOrigImageShow) {
            showHint(false)
            Log.e("-------------->",  "111")
        } else {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK -> finish()

                else -> superResult = super.onKeyUp(keyCode, event)
            }
        }
        return superResult

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * After an image pick, tries the picked file, falls back to the bundled image when decoding
     * yields nothing, then rebuilds and shuffles the board and hides any hint. Without a pick it
     * only resumes the timer.
     */
    override fun onResume() {
        super.onResume()
        if (isNewImageGet) {
            val uri = myIntent!!.data
            if (uri != null) {
                try {
                    // The activity is passed to ImageDecode through a WeakReference rather than
                    // held strongly.
                    mPath = ImageDecode.getRealPathFromURI(uri, WeakReference(this))
                    if (!TextUtils.isEmpty(mPath)) {
                        ImageDecode.Flush()
                        // Clearing the bitmap first means a failed decode leaves null, which
                        // selects the bundled image below.
                        puzzleBitmap = null
                        // The picked image is decoded to the board dimensions computed in
                        // onCreate.
                        puzzleBitmap = ImageDecode.decodeFile(mPath, mGameViewWidth, mGameViewHeight)
                    }
                } catch (e: Exception) {
                    ImageDecode.logE(TAG, "error:" + e.stackTrace)
                }

            }
            if (puzzleBitmap == null)
                setMyBitmap(imageNum)
            initView(myLevel)
            myPuzzleView!!.randomJagup()
            showHint(false)
            Log.e("-------------->",  "222")
        }
        isNewImageGet = false
        switchTimerState(true)
    }

    override fun onPause() {
        super.onPause()
        switchTimerState(false)
    }

    /**
     * Example: right after initGame hintsCount is 0, so the first press shows the hint and raises
     * it to 1; any later press in that round opens the watch-video dialog instead.
     */
    override fun onClick(v: View) {
        if (v.id == R.id.btn_hint) {
            if (hintsCount < 1) {
                showHint(true)
                Log.e("-------------->",  "333")
            } else {
                // The dialog text follows language_index the same way as the server messages: 2
                // picks the H-prefixed strings.
                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                    showDialogVideo(getString(R.string.max_hint_used))
                } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                    showDialogVideo(getString(R.string.Hmax_hint_used))
                } else {
                    showDialogVideo(getString(R.string.max_hint_used))
                }

                MusicPlayer.play(R.raw.event_btn_cancel)
            }
        } else if (v.id == R.id.btn_restart) {
            initGame()
            MusicPlayer.play(R.raw.event_restart)
        }
    }

    /**
     * Offers a video in exchange for a hint: OK dismisses and calls showRewardedVideo, while the
     * cancel button, made visible only here, just dismisses.
     */
    fun showDialogVideo(message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)

        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        val window = dialog.window
        lp.copyFrom(window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val txt_ok = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        if (sharedPreferences!!.getInt("language_index", 1) == 1) {
            txt_ok.text = getString(R.string.watch_video)
            txt_cancle.text = getString(R.string.cancel)
        } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
            txt_ok.text = getString(R.string.Hwatch_video)
            txt_cancle.text = getString(R.string.Hcancel)
        } else {
            txt_ok.text = getString(R.string.watch_video)
            txt_cancle.text = getString(R.string.cancel)
        }

        txt.text = message

        txt_ok.setOnClickListener {
            ClickSound(this).playSound()
            dialog.dismiss()
            showRewardedVideo()
        }

        txt_cancle.visibility = View.VISIBLE
        txt_cancle.setOnClickListener {
            ClickSound(this).playSound()
            dialog.dismiss()
        }
    }

    /**
     * Google Mobile Ads rewarded video instance assigned in onCreate; loadRewardedVideoAd requires
     * it to be non-null.
     */
    private var rewardedVideoAd: RewardedVideoAd? = null

    /**
     * Requests an ad and attaches a listener. A video closed after completion shows the hint,
     * closing early shows the "watch full video" dialog, and a failed load shows the hint
     * directly.
     */
    private fun loadAds() {
        loadRewardedVideoAd()
        rewardedVideoAd!!.rewardedVideoAdListener = object : RewardedVideoAdListener {
            override fun onRewardedVideoAdLoaded() {
            }

            override fun onRewardedVideoAdOpened() {
            }

            override fun onRewardedVideoStarted() {
                aBoolean = false
            }

            override fun onRewardedVideoAdClosed() {
                // A new ad is requested on every close so the next request has one ready.
                loadRewardedVideoAd()
                if (!aBoolean) {
                    if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                        showDialogV(getString(R.string.watch_full_vdo))
                    } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                        showDialogV(getString(R.string.Hwatch_full_vdo))
                    } else {
                        showDialogV(getString(R.string.watch_full_vdo))
                    }

                } else {
                    showHint(true)
                    Log.e("-------------->",  "444")
                }
            }

            override fun onRewarded(rewardItem: RewardItem) {
            }

            override fun onRewardedVideoAdLeftApplication() {
            }

            // A failed ad load grants the hint instead of blocking the player.
            override fun onRewardedVideoAdFailedToLoad(i: Int) {
                showHint(true)
                Log.e("-------------->",  "555")
            }

            override fun onRewardedVideoCompleted() {
                aBoolean = true
            }
        }
    }

    /**
     * Loads only when no ad is already loaded and Utils supplies an ad unit ID.
     */
    private fun loadRewardedVideoAd() {
        if (!rewardedVideoAd!!.isLoaded) {
            if (Utils(this).rId() != null)
                rewardedVideoAd!!.loadAd(Utils(this).rId(), AdRequest.Builder().build())
        }
    }

    /**
     * Uses the Unity rewarded placement. If it is ready and holds SHOW_AD content, the hint is
     * granted only when that same placement finishes with COMPLETED; any other content type takes
     * no action. If the placement is not ready, the hint is shown at once.
     */
    private fun showRewardedVideo() {
        if (UnityMonetization.isReady(Utils(this).rewardedPlacementId())) {
            val placementContent = UnityMonetization.getPlacementContent(Utils(this)
                    .rewardedPlacementId())
            if (placementContent.type.equals("SHOW_AD", ignoreCase = true)) {
                (placementContent as ShowAdPlacementContent).show(this, object : IShowAdListener {
                    override fun onAdStarted(s: String) {
                        aBoolean = false
                    }

                    override fun onAdFinished(s: String, finishState: UnityAds.FinishState) {
                        if (finishState == UnityAds.FinishState.COMPLETED && s == Utils(this@JigSawActivity).rewardedPlacementId()) {
                            // showHint changes views, so it is posted to the UI thread.
                            // fillunityVideo then initializes Unity again for the next request.
                            runOnUiThread {
                                aBoolean = true
                                showHint(true)
                                fillunityVideo()
                            }

                        }
                    }
                })
            }
        } else {
            showHint(true)
            Log.e("-------------->",  "666")
        }
    }

    /**
     * Each Unity services error counts a failure and retries initialization; fillunityVideo stops
     * retrying once appFailed passes 5.
     */
    private inner class UnityMonetizationw : IUnityMonetizationListener {
        override fun onUnityServicesError(unityServicesError: UnityServices.UnityServicesError, s: String) {
            appFailed++
            fillunityVideo()
        }

        override fun onPlacementContentReady(s: String, placementContent: PlacementContent) {}

        override fun onPlacementContentStateChange(s: String, placementContent: PlacementContent,
                                                   placementContentState: UnityMonetization.PlacementContentState,
                                                   placementContentState1: UnityMonetization.PlacementContentState) {
        }
    }

    /**
     * Despite the name, it fetches nothing; it sequences board creation and then reveals the
     * puzzle and status areas.
     */
    inner class GetCategories : AsyncTask<String, Void, String>() {
        override fun onPreExecute() {}

        /**
         * Board creation touches views, so it is posted to the UI thread instead of running on the
         * worker thread.
         */
        override fun doInBackground(vararg params: String): String? {
            runOnUiThread { initGame() }
            return null
        }

        override fun onPostExecute(result: String?) {
            myPuzzleLayout!!.visibility = View.VISIBLE
            puzzle_status!!.visibility = View.VISIBLE
            progress!!.visibility = View.GONE
        }


    }

    var bannerAdViewListener: BannerView.IListener? = null
    var topBannerView: BannerView? = null
    /**
     * Game ID from Utils.uvId(); when it is null, onCreate skips Unity initialization.
     */
    var unityGameID: String? = null

    /**
     * Called with false when play should stop counting time (focus lost, pause, hint opened, game
     * over) and with true when it should resume.
     */
    private fun switchTimerState(turnOn: Boolean) {
    }

    /**
     * Example: if every initialization fails, errors raise this from 0 to 6, giving one initial
     * attempt plus five retries before fillunityVideo stops calling initialize.
     */
    private var appFailed = 0


    /**
     * Initializes Unity monetization with a fresh listener while appFailed is at most 5, using
     * Common.unityTestMode.
     */
    fun fillunityVideo() {
        if (appFailed <= 5) {
            val unityMonetizationw = UnityMonetizationw()
            UnityMonetization.initialize(this, unityGameID, unityMonetizationw, Common.unityTestMode)
        }
    }

    /**
     * Receives completion from the PuzzleView: pauses the timer, keeps the board visible, plays
     * applause and submits the score a second later.
     */
    inner class mpuzzleCallback : TileView.PuzzleCallBack {
        override fun gameOverCallBack() {
            switchTimerState(false)
            myPuzzleView!!.visibility = View.VISIBLE
            MusicPlayer.play(R.raw.music_claps)

            // loadJSON reads the moves label when it runs, 1000 ms after completion, not at the
            // moment of completion.
            animHandler.postDelayed({ loadJSON() }, 1000)
        }
    }

    /**
     * Runs on the thread that created it and updates the timer and moves labels for TIMER_MESSAGE;
     * other message codes are ignored.
     */
    inner class mtimerHandler : Handler() {

        override fun handleMessage(msg: Message) {

            when (msg.what) {

                TIMER_MESSAGE -> {
                    // "%1$2s" right-aligns the play time in two characters, so "7" becomes " 7 s"
                    // and "42" becomes "42 s".
                    val s = String.format("%1\$2s s", msg.data.getCharSequence("play_time"))
                    myTimerView!!.text = s
                    myMovesView!!.text = PuzzleView.mMoves.toString()
                }
            }
        }
    }

    /**
     * Companion values are shared by all instances and outlive a recreated activity in the same
     * process; imageNum is also what loadJSON sends as "level".
     */
    companion object {
        private const val TAG = "JigSawMain"

        var imageNum = 0

        private var hintsCount = 0

        private const val TIMER_MESSAGE = 1
        /**
         * Holds the last drawable loaded by setMyBitmap.
         */
        private var dbmp: Drawable? = null
    }
}
