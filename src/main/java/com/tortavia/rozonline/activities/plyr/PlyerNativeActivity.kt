/*
 * Plays one remote video on a TextureView through ExoPlayer, shows a native ad below it, and posts
 * a view count to the server when the video ends. onCreate and setDetails load the preview image,
 * wire the play/pause taps and the surface listener, size the video area and start the ad load.
 * The first playVideo call only builds the player; its READY state then reaches videoPrepared,
 * which seeks and starts playback. Each pause saves the position in mPositionAtPause and releases
 * the player, so the next play builds a new player and resumes at that position. On STATE_ENDED
 * the count is encrypted and sent through Retrofit and RxJava, and the decrypted reply picks the
 * dialog to show, while the wait flag makes Back ask for confirmation.
 */
package com.tortavia.rozonline.activities.plyr

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Point
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.help.AppController
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.retrofit.CustomObserver
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp
import com.tortavia.rozonline.utils.Utils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SeekParameters
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.trackselection.TrackSelector
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.orhanobut.logger.Logger
import com.simplemobiletools.commons.extensions.beGone
import com.simplemobiletools.commons.extensions.beGoneIf
import com.simplemobiletools.commons.extensions.beInvisible
import com.simplemobiletools.commons.extensions.beVisible
import com.simplemobiletools.commons.extensions.isGone
import com.simplemobiletools.commons.extensions.isVisible
import com.simplemobiletools.commons.extensions.onGlobalLayout
import com.simplemobiletools.commons.helpers.ensureBackgroundThread

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.activity_plyer_native.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements SurfaceTextureListener so the TextureView's surface can be handed to a player that
 * was built before the texture existed.
 */
class PlyerNativeActivity : AppCompatActivity(), TextureView.SurfaceTextureListener {

    /**
     * Self reference used as the Context and activity inside listeners, lambdas and member
     * extension functions; it is the same object as this.
     */
    val activity: PlyerNativeActivity = this@PlyerNativeActivity

    /**
     * Settings object assigned in onCreate and again in onResume; onCreate forces autoplay on and
     * looping off before any playback code reads them.
     */
    private lateinit var mConfig: Config
    private lateinit var mPlayPauseButton: ImageView
    private lateinit var mTextureView: TextureView


    /**
     * Position in whole seconds: saved to the instance state under PROGRESS, read back in
     * setDetails, set to the full duration on completion, and used by videoPrepared as the first
     * seek target.
     */
    private var mCurrTime = 0
    /**
     * Duration in whole seconds; zero means the first READY state has not been handled yet, which
     * is what lets videoPrepared run its one-time seek and autoplay. Releasing the player does not
     * reset it.
     */
    private var mDuration = 0
    /**
     * Null before the first play request and again after every pause, because pauseVideo releases
     * the player.
     */
    private var mExoPlayer: SimpleExoPlayer? = null
    /**
     * Surface wrapped around the TextureView's SurfaceTexture; an old surface is released whenever
     * a new one replaces it, and it is released together with the player.
     */
    private var mSurface: Surface? = null

    internal lateinit var sharedpreferences: SharedPreferences
    private var mAPIService: ApiInterface? = null

    /**
     * The mStored fields are snapshots of the config taken by storeStateVariables in setDetails,
     * onResume and onPause, so lifecycle code works from the last snapshot rather than the live
     * settings.
     */
    private var mStoredExtendedDetails = 0

    /**
     * Video width and height in pixels, starting at 1 by 1 so that setVideoSize, called before any
     * size is known, computes a proportion of 1 rather than 0 divided by 0.
     */
    private var mVideoSize = Point(1, 1)
    private var mTimeHolder: View? = null
    /**
     * Handler() binds to the looper of the constructing thread, which for an activity is the main
     * thread; setupTimer reposts its tick on it.
     */
    private var mTimerHandler = Handler()
    private var mMainHandler = Handler()
    /**
     * Position in milliseconds that the next player instance should resume from once READY;
     * written by pauseVideo, setPosition and restoreLastVideoSavedPosition, and reset to zero once
     * videoPrepared has applied it.
     */
    private var mPositionAtPause = 0L


    private var mIsDragged = false
    /**
     * Becomes true only when play is requested on a player that has reached READY; togglePlayPause
     * uses it to choose between pausing and playing.
     */
    private var mIsPlaying = false
    /**
     * Set by videoPrepared on READY and cleared by releaseExoPlayer, so it always describes the
     * current player instance.
     */
    private var mIsPlayerPrepared = false
    /**
     * Set whenever a new player is built so that its first READY state starts playback;
     * videoPrepared clears it at the end.
     */
    private var mPlayOnPrepared = false

    private var mWasVideoStarted = false
    private var mStoredHideExtendedDetails = false
    private var mStoredShowExtendedDetails = false
    private var mStoredBottomActions = true
    private var mStoredRememberLastVideoPosition = false


    /**
     * Bundle key for mCurrTime in the saved instance state.
     */
    private val PROGRESS = "progress"

    /**
     * When true, setDetails skips the video setup and initExoPlayer returns without building a
     * player.
     */
    private var mIsPanorama = false
    /**
     * True between onResume and onPause; gates autoplay in videoPrepared and the progress save in
     * onPause.
     */
    private var mIsFragmentVisible = false
    private var mWasPlayerInited = false
    private var mWasFragmentInit = false
    /**
     * Makes playVideo restore the remembered position at most once per activity instance.
     */
    private var mWasLastPositionRestored = false
    private var mIsFullscreen = false
    internal lateinit var cd: ConnectionDetector
    /**
     * Seconds to seek to on the first READY when non-zero; videoPrepared applies it once and
     * resets it to zero.
     */
    private var mPositionWhenInit = 0
    private lateinit var myCompositeDisposable: CompositeDisposable
    /**
     * While true, Back opens a confirmation dialog instead of leaving; videoPrepared and
     * showProgressbar set it, hideprogressbar clears it. It is only ever assigned true or false.
     */
    internal var wait: Boolean? = false
    var showIt = false
    val mypreference = Common.pref_name

    /**
     * Used as the player source, as the key for the remembered position, and as the input to the
     * isNotmp4 check.
     */
    var videoUrl =
        "https://media.example/videos/sample-video.mp4"
    /**
     * Image shown in video_preview until the first play request fades the preview out.
     */
    var videoThumb =
        "https://media.example/thumbs/sample-thumb.jpg"

    private lateinit var adChoicesContainer: LinearLayout
    /**
     * The ad currently bound to the ad view; the previous one is destroyed when a new ad arrives,
     * and the last one in onDestroy.
     */
    var currentNativeAd: UnifiedNativeAd? = null
    /**
     * One meter shared by every data source built with useBandwidthMeter true, so all their
     * transfers feed a single bandwidth estimate.
     */
    private val BANDWIDTH_METER: DefaultBandwidthMeter =
        DefaultBandwidthMeter()

    companion object {

        // Builds the HTTP user agent from the app's visible label, to which ExoPlayer's
        // Util.getUserAgent adds platform and library details; it looks up the app's own package,
        // so the package info is present.
        @JvmStatic
        fun getUserAgent(context: Context): String {
            val packageManager: PackageManager = context.getPackageManager()
            val info = packageManager.getPackageInfo(context.getPackageName(), 0)
            return Util.getUserAgent(
                context,
                info.applicationInfo.loadLabel(packageManager).toString()
            )
        }
    }


    /**
     * The layout must be set before setDetails touches the synthetic view references, and the
     * config, preferences, disposable container and API service must exist before any playback
     * event can lead to submitCount.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plyer_native)

        mConfig = config
        showIt = intent.getBooleanExtra("showit", false)
        // Forced for every launch, overriding the stored settings, before storeStateVariables or
        // videoPrepared read them.
        mConfig.autoplayVideos = true
        mConfig.loopVideos = false
        // Replaces the field's default Handler with one explicitly bound to the main looper.
        mMainHandler = Handler(Looper.getMainLooper())
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE)
        cd = ConnectionDetector(activity)
        myCompositeDisposable = CompositeDisposable()
        mAPIService = ApiUtils.getAPIService(activity)
        setDetails(savedInstanceState)
    }

    /**
     * Sets up the preview, tap handlers and surface listener. Unless panorama mode is on, it also
     * restores the saved time, sizes the view, starts the ad load and the loading animation, and
     * then either waits for layout or closes the activity if the URL fails the mp4 check.
     */
    private fun setDetails(savedInstanceState: Bundle?) {

        // Both callbacks return false, so Glide still puts the drawable or the error state on
        // video_preview as usual. DiskCacheStrategy.ALL keeps the original and transformed images
        // on disk for later opens of the same thumbnail.
        GlideApp.with(activity).load(videoThumb).listener(object : RequestListener<Drawable> {
            override fun onLoadFailed(
                e: GlideException?,
                model: Any?,
                target: Target<Drawable>?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }

            override fun onResourceReady(
                resource: Drawable?,
                model: Any?,
                target: Target<Drawable>?,
                dataSource: com.bumptech.glide.load.DataSource?,
                isFirstResource: Boolean
            ): Boolean {
                return false
            }
        })
            .priority(Priority.IMMEDIATE).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(video_preview)

        imgVideo.setOnClickListener {
            if (mConfig.openVideosOnSeparateScreen) {
                launchVideoPlayer()
            } else {
                togglePlayPause()
            }
        }
        mPlayPauseButton = findViewById(R.id.imgVideo)
        // setOnClickListener keeps only the newest listener on a view, so taps on this button call
        // togglePlayPause.
        mPlayPauseButton.setOnClickListener {
            togglePlayPause()
        }
        // Registering the activity as listener lets onSurfaceTextureAvailable attach the surface
        // when the texture appears after the player was built.
        mTextureView = video_surface
        mTextureView.surfaceTextureListener = activity

        // Touch listeners that return false consume nothing, so touches still reach the normal
        // click handling.
        if (mConfig.allowDownGesture) {
            video_preview.setOnTouchListener { _, _ -> false }
            video_surface_frame.setOnTouchListener { _, _ -> false }
        }
        // Snapshot taken here because the remember-position check at the end of this method reads
        // mStoredRememberLastVideoPosition.
        storeStateVariables()
        if (!mIsPanorama) {
            // A recreated activity gets back the seconds stored by onSaveInstanceState;
            // videoPrepared seeks there on the first READY.
            if (savedInstanceState != null) {
                mCurrTime = savedInstanceState.getInt(PROGRESS)
            }
            mWasFragmentInit = true
            setVideoSize()
            loadGoogleNative()
            playAnimation()
            // Playback is set up only when isNotmp4 returns false; otherwise an error toast
            // appears and the activity closes. The duration value 1 equals Toast.LENGTH_LONG.
            if (!Common.isNotmp4(videoUrl)) {
                // The callback runs after the surface has been laid out, and only then gives the
                // surface its tap-to-toggle handler.
                video_surface.onGlobalLayout(SetDetailsLayoutCallback(this@PlyerNativeActivity))
            } else {
                Toast.makeText(activity, "There is some technical error Please try again", 1)
                    .show()
                finish()
            }
        }
        if (mStoredRememberLastVideoPosition) {
            restoreLastVideoSavedPosition()
        }
    }


    /**
     * Function object passed to onGlobalLayout; as an inner class it can reach the activity's
     * synthetic views, and it does not keep its constructor argument.
     */
    private inner class SetDetailsLayoutCallback constructor(playerNativeActivity: PlyerNativeActivity) :
        () -> Unit {
        override fun invoke() {
            video_surface.setOnClickListener { togglePlayPause() }


        }

    }

    /**
     * Only the whole-second position is saved; the player itself does not survive recreation.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        savedInstanceState.putInt(PROGRESS, mCurrTime)
    }

    /**
     * Copies config flags into the mStored fields so later checks use values fixed at this moment.
     */
    private fun storeStateVariables() {
        mConfig.apply {
            mStoredShowExtendedDetails = showExtendedDetails
            mStoredHideExtendedDetails = hideExtendedDetails
            mStoredExtendedDetails = extendedDetails
            mStoredBottomActions = bottomActions
            mStoredRememberLastVideoPosition = rememberLastVideoPosition
        }
    }

    /**
     * Stores the position in whole seconds under videoUrl, e.g. 83450 ms becomes 83. Nothing is
     * stored once the video has ended or when no player exists.
     */
    private fun saveVideoProgress() {
        if (!videoEnded() && mExoPlayer != null)
            mConfig.saveLastVideoPosition(
                videoUrl,
                mExoPlayer!!.currentPosition.toInt() / 1000
            )
    }

    /**
     * Reads the remembered seconds for this URL; zero or less means nothing is stored and nothing
     * changes. Example: a stored 75 first sets mPositionAtPause to 75000 and then passes 75 to
     * setPosition.
     */
    private fun restoreLastVideoSavedPosition() {
        val lastPosition = mConfig.getLastVideoPosition(videoUrl)
        if (lastPosition > 0) {
            mPositionAtPause = lastPosition * 1000L
            setPosition(lastPosition)
        }
    }


    /**
     * Fades the view to transparent over 500 ms and marks it GONE only when the animation ends, so
     * the layout does not jump mid-fade.
     */
    private fun viewGoneAnimator(view: View) {
        view.animate()
            .alpha(0f)
            .setDuration(500)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    view.beGone()
                }
            })
    }


    /**
     * Re-reads the config, since it may have changed while the screen was away, hides the surface
     * frame whenever the texture view is gone, and takes a new snapshot before marking the screen
     * visible.
     */
    override fun onResume() {
        super.onResume()
        mConfig = config
        if (mConfig.allowVideoGestures) {
        }
        if (mConfig.allowInstantChange) {
        }
        video_surface_frame.beGoneIf(mTextureView.isGone())
        initTimeHolder()
        storeStateVariables()
        mIsFragmentVisible = true
    }


    /**
     * The snapshot comes first so the save decision uses current settings, and progress is saved
     * before pauseVideo runs because pauseVideo releases the player whose position is read.
     */
    override fun onPause() {
        super.onPause()
        storeStateVariables()
        if (mStoredRememberLastVideoPosition && mIsFragmentVisible && mWasVideoStarted)
            saveVideoProgress()
        mIsFragmentVisible = false
        pauseVideo()
    }

    /**
     * During a configuration-driven recreation the cleanup call is skipped; onPause has already
     * released any player through pauseVideo. Pending requests are dropped and the bound ad
     * destroyed in every case.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (activity != null && !activity.isChangingConfigurations) {
            cleanup()
        }
        myCompositeDisposable.clear()
        if (currentNativeAd != null) {
            currentNativeAd!!.destroy()
        }
    }

    /**
     * Called when the activity handles a configuration change itself; the video area is resized to
     * the new screen metrics.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setVideoSize()
        initTimeHolder()
        video_surface_frame.onGlobalLayout(ConfigurationLayoutCallback())
    }

    private class ConfigurationLayoutCallback constructor() : () -> Unit {
        override fun invoke() {

        }
    }

    private fun setupTimeHolder() {
        if (!isFinishing) {
            setupTimer()
        }
    }

    /**
     * Posts a runnable that, while a player exists, is playing and is not being dragged, stores
     * the position in whole seconds, then reposts itself one second later each time it runs.
     */
    private fun setupTimer() {
        if (!isFinishing) {
            runOnUiThread(object : Runnable {
                override fun run() {
                    if (mExoPlayer != null && !mIsDragged && mIsPlaying) {
                        if (mExoPlayer != null)
                            mCurrTime = (mExoPlayer!!.currentPosition / 1000).toInt()
                    }
                    mTimerHandler.postDelayed(this, 1000)
                }
            })
        }
    }

    /** Function to load Url)   */
    private fun initExoPlayer() {
        // Builds a player only when none exists, and never when videos open on a separate screen
        // or in panorama mode. The new player gets music audio attributes, keyframe seeking, a
        // cached progressive source for videoUrl, the texture's surface if the texture already
        // exists, and listeners that route state and size changes to the handlers below.
        if (activity == null) {
            return
        }
        if (mConfig.openVideosOnSeparateScreen || mIsPanorama) {
            return
        }
        if (mExoPlayer == null) {
            val trackSelector: TrackSelector = DefaultTrackSelector()
            // EXTENSION_RENDERER_MODE_PREFER puts any bundled extension decoders ahead of the
            // platform decoders for the same format.
            val renderer = DefaultRenderersFactory(activity)
                .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            mExoPlayer = SimpleExoPlayer.Builder(activity, renderer).setLoadControl(
                ExoUtil.getLoadController()
            ).build()
            // CLOSEST_SYNC makes seeks land on the nearest keyframe, trading an exact position for
            // faster seeks; a seek to 75 s may start a little before or after it.
            mExoPlayer!!.setSeekParameters(SeekParameters.CLOSEST_SYNC)
            val uri = Uri.parse(videoUrl)
            // Set before preparation so that the first READY state starts playback through
            // videoPrepared.
            mPlayOnPrepared = true
            // The false argument leaves audio focus handling out of the player.
            mExoPlayer!!.setAudioAttributes(com.google.android.exoplayer2.audio.AudioAttributes.Builder().setUsage(Util.getAudioUsageForStreamType(C.STREAM_TYPE_MUSIC)).setContentType(Util.getAudioContentTypeForStreamType(C.STREAM_TYPE_MUSIC)).build(), false)
            // Passing AppController.simpleCache sends playVideoFromUri down its cache branch
            // whenever that cache is non-null.
            mExoPlayer!!.playVideoFromUrl(
                activity,
                videoUrl,
                AppController.simpleCache
            )
            // If the texture already exists, the surface is attached now, releasing any older one
            // first; otherwise onSurfaceTextureAvailable attaches it later.
            if (mTextureView.surfaceTexture != null) {
                mSurface?.release()
                mSurface =
                    Surface(mTextureView.surfaceTexture)
                mExoPlayer!!.setVideoSurface(mSurface)
            }
            mExoPlayer!!.addListener(object : Player.EventListener {
                // IDLE hides the loading animation, BUFFERING shows it, READY runs videoPrepared
                // and ENDED runs videoCompleted; playWhenReady is not consulted. READY comes again
                // after every rebuffer, which is why videoPrepared guards its one-time steps with
                // flags.
                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_IDLE -> {
                            pauseAnimation()
                        }
                        Player.STATE_BUFFERING -> {
                            videoBuffering()
                        }
                        Player.STATE_READY -> {
                            videoPrepared()
                        }
                        Player.STATE_ENDED -> {
                            videoCompleted()
                        }
                        else -> {
                        }
                    }
                }

                override fun onRepeatModeChanged(i: Int) {}
                override fun onShuffleModeEnabledChanged(b: Boolean) {}
                override fun onLoadingChanged(b: Boolean) {}
                override fun onPlayerError(exoPlaybackException: ExoPlaybackException) {}
                override fun onPositionDiscontinuity(i: Int) {}
                override fun onPlaybackParametersChanged(
                    playbackParameters: PlaybackParameters
                ) {
                }

                override fun onSeekProcessed() {}
                override fun onTracksChanged(
                    trackGroups: TrackGroupArray,
                    trackSelections: TrackSelectionArray
                ) {
                }

                override fun onTimelineChanged(
                    timeline: Timeline,
                    o: Any?,
                    i: Int
                ) {
                }
            })
            mExoPlayer!!.addVideoListener(object : com.google.android.exoplayer2.video.VideoListener {
                override fun onVideoSizeChanged(
                    width: Int,
                    height: Int,
                    unappliedRotationDegrees: Int,
                    pixelWidthHeightRatio: Float
                ) {
                    // The height is divided by the pixel aspect ratio before setVideoSize refits
                    // the view; with a ratio of 1.5, a 1080-pixel height becomes 720.
                    mVideoSize.x = width
                    mVideoSize.y = (height / pixelWidthHeightRatio).toInt()
                    setVideoSize()
                }

                override fun onRenderedFirstFrame() {}
            })
        }
    }

    /**
     * Chooses the source type from the file extension when one is given, otherwise from the URI.
     * DASH and SmoothStreaming read chunks through the metered factory and manifests through an
     * unmetered one, HLS uses a plain factory with the app's user agent, everything else is played
     * as a progressive file, and an unknown type throws IllegalStateException.
     */
    @Suppress("deprecation")
    private fun buildMediaSource(
        uri: Uri,
        fileExtension: String,
        context: Context
    ): MediaSource {
        val mediaDataSourceFactory: DataSource.Factory =
            buildDataSourceFactory(true, context)
        val type: Int
        // Example: extension "m3u8" is checked as ".m3u8" and gives TYPE_HLS; with no extension
        // the URI path is used, so an address ending in .mp4 gives TYPE_OTHER.
        type = if (TextUtils.isEmpty(fileExtension)) {
            Util.inferContentType(uri)
        } else {
            Util.inferContentType(".$fileExtension")
        }
        Logger.e("type->$type")
        return when (type) {
            C.TYPE_DASH -> DashMediaSource.Factory(
                DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                buildDataSourceFactory(false, context)
            ).createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(
                DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                buildDataSourceFactory(false, context)
            ).createMediaSource(uri)
            C.TYPE_HLS -> {
                val httpDataSourceFactory = DefaultDataSourceFactory(context, getUserAgent(context))
                HlsMediaSource.Factory(httpDataSourceFactory)
                    .createMediaSource(uri)
            }
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(
                mediaDataSourceFactory,
                DefaultExtractorsFactory()
            ).createMediaSource(uri)
            else -> {
                throw IllegalStateException("Unsupported type: $type")
            }
        }
    }

    /**
     * true attaches the shared BANDWIDTH_METER; false builds the factory without a meter.
     */
    private fun buildDataSourceFactory(
        useBandwidthMeter: Boolean,
        context: Context
    ): DataSource.Factory {
        return buildDataSourceFactory(if (useBandwidthMeter) BANDWIDTH_METER else null, context)
    }

    /**
     * DefaultDataSourceFactory serves local and asset URIs itself and delegates http and https to
     * the factory from buildHttpDataSourceFactory.
     */
    private fun buildDataSourceFactory(
        bandwidthMeter: DefaultBandwidthMeter?,
        context: Context
    ): DataSource.Factory {
        return DefaultDataSourceFactory(
            context, bandwidthMeter,
            buildHttpDataSourceFactory(bandwidthMeter, context)
        )
    }

    /**
     * Uses the library's default connect and read timeouts and allows redirects between http and
     * https, which the HTTP source refuses unless this flag is set.
     */
    private fun buildHttpDataSourceFactory(
        bandwidthMeter: DefaultBandwidthMeter?,
        context: Context
    ): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(
            getUserAgent(context),
            bandwidthMeter /* listener */,
            DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS,
            DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS,
            true /* allowCrossProtocolRedirects */
        )
    }


    /**
     * Declared as member extensions so they can use the activity's private factory builders while
     * acting on the player.
     */
    fun SimpleExoPlayer.playVideoFromUrl(
        context: Context,
        url: String,
        cache: Cache? = null
    ) {
        val uri = Uri.parse(url)
        playVideoFromUri(context, uri, cache)
    }

    /**
     * With a cache, the URI is always treated as a progressive file read through
     * CacheDataSourceFactory, so byte ranges already cached are read locally; without one,
     * buildMediaSource picks the format. prepare starts loading at once, but playback waits for
     * playWhenReady.
     */
    fun SimpleExoPlayer.playVideoFromUri(
        context: Context,
        uri: Uri,
        cache: Cache? = null
    ) {
        val mediaSource =
            if (cache != null) {
                ProgressiveMediaSource.Factory(
                    CacheDataSourceFactory(
                        cache,
                        buildDataSourceFactory(false, context)
                    )
                ).createMediaSource(uri)
            } else
                buildMediaSource(uri, "", context)
        prepare(mediaSource)
    }


    /**
     * Ignored while the activity is finishing; otherwise mIsPlaying decides, and because it turns
     * true only once the player is prepared, taps during the first load call playVideo again.
     */
    private fun togglePlayPause() {
        if (activity == null || isFinishing) {
            return
        }
        if (mIsPlaying) {
            pauseVideo()
        } else {
            playVideo()
        }
    }

    /**
     * True only when the position is non-zero and at or past the duration; with no player both
     * read as 0 and the zero check keeps the result false. Example: 120000 of 120000 ms counts as
     * ended.
     */
    private fun videoEnded(): Boolean {
        val currentPos = mExoPlayer?.currentPosition ?: 0L
        val duration = mExoPlayer?.duration ?: 0L
        return currentPos != 0L && currentPos >= duration
    }

    /**
     * Seeks to whole seconds, e.g. 42 becomes 42000 ms. While not playing, mPositionAtPause is
     * overwritten with the player's position, or 0 when no player exists.
     */
    private fun setPosition(seconds: Int) {
        mExoPlayer?.seekTo(seconds * 1000L)
        if (!mIsPlaying)
            mPositionAtPause = mExoPlayer?.currentPosition ?: 0L
    }

    private fun setupVideoDuration() {
        if (!isFinishing) {
            ensureBackgroundThread {
                videoUrl.getVideoDuration()
            }
        }
    }

    /**
     * Reads the duration metadata in milliseconds and rounds it to seconds, e.g. 90600 ms gives
     * 91; any failure, including missing metadata, returns 0. It does file or network I/O, so
     * setupVideoDuration runs it off the main thread.
     */
    fun String.getVideoDuration(): Int {
        return try {
            val metaRetriever = MediaMetadataRetriever()
            metaRetriever.setDataSource(this)
            val millis = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).toInt()
            Math.round(millis / 1000f)
        } catch (e: Exception) {
            0
        }
    }

    /**
     * Makes the play button transparent and shows the loading animation while the player fills its
     * buffer.
     */
    private fun videoBuffering() {
        mPlayPauseButton.alpha = 0f
        playAnimation()
    }


    /**
     * Runs on every READY state. The first READY seeks to mCurrTime and autoplays when visible and
     * enabled, a pending mPositionWhenInit is applied once, and a freshly built player has its
     * paused position restored before playing. At the end wait becomes true, so from then on Back
     * asks for confirmation.
     */
    private fun videoPrepared() {
        pauseAnimation()
        // mDuration doubles as the first-time flag; it is set from the player's millisecond
        // duration, e.g. 125400 ms gives 125.
        if (mDuration == 0) {
            mDuration = (mExoPlayer!!.duration / 1000).toInt()
            setPosition(mCurrTime)
            if (mIsFragmentVisible && mConfig.autoplayVideos)
                playVideo()
        }
        if (mPositionWhenInit != 0 && !mWasPlayerInited) {
            setPosition(mPositionWhenInit)
            mPositionWhenInit = 0
        }

        mIsPlayerPrepared = true
        if (mPlayOnPrepared && !mIsPlaying) {
            // The pause position is applied and reset to zero so that it is used for one resume
            // only.
            if (mPositionAtPause != 0L) {
                mExoPlayer?.seekTo(mPositionAtPause)
                mPositionAtPause = 0
            }
            playVideo()
        }
        mWasPlayerInited = true
        mPlayOnPrepared = false
        wait = true
    }

    /**
     * Marks one watched video in Utils(activity).videoCount, the value submitCount sends, and
     * records the duration as the current time. It then replays when looping is on, or submits the
     * count and pauses, which also releases the player.
     */
    private fun videoCompleted() {
        Utils(activity).videoCount = 1
        pauseAnimation()
        if (!isFinishing) {
            if (mExoPlayer != null) {
                mCurrTime = (mExoPlayer!!.duration / 1000).toInt()
                if (mConfig.loopVideos) {
                    playVideo()
                } else {
                    Logger.e("abee complete")
                    submitCount()
                    pauseVideo()
                }
            }
        }
    }

    private fun initTimeHolder() {
    }


    private fun launchVideoPlayer() {
    }

    /**
     * Shows the animation view; if that throws, the plain progressBar is shown instead.
     */
    fun playAnimation() {
        try {
            animationView.beVisible()
            animationView.playAnimation()
        } catch (e: Exception) {
            progressBar.beVisible()
        }
    }

    /**
     * Closes with an error toast when the URL fails the mp4 check. With no player the call only
     * builds one and returns, and playback then starts from videoPrepared. With a player it hides
     * the preview, rewinds an ended video to 0, applies the remembered position once, sets
     * playWhenReady and keeps the screen on.
     */
    fun playVideo() {
        if (Common.isNotmp4(videoUrl)) {
            Toast.makeText(activity, "There is some technical error Please try again", 1)
                .show()
            activity.finish()
        } else {

            if (mExoPlayer == null) {
                initExoPlayer()
                return
            }
            // The preview image fades out once playback is requested on an existing player.
            if (video_preview.isVisible()) {
                viewGoneAnimator(video_preview)
                initExoPlayer()
            }
            val didVideoEnd = videoEnded()
            if (didVideoEnd) {
                setPosition(0)
            }
            if (mStoredRememberLastVideoPosition && !mWasLastPositionRestored) {
                mWasLastPositionRestored = true
                restoreLastVideoSavedPosition()
            }
            if (didVideoEnd && mConfig.loopVideos) {
            }
            mPlayPauseButton.alpha = 0f
            // The first start also hides the loading animation.
            if (!mWasVideoStarted)
                pauseAnimation()
            mWasVideoStarted = true
            // Before READY, playWhenReady still queues playback, but mIsPlaying stays false, so a
            // tap during loading calls playVideo again instead of pauseVideo.
            if (mIsPlayerPrepared) {
                mIsPlaying = true
            }
            if (mExoPlayer != null) {
                mExoPlayer!!.playWhenReady = true
            }
            // FLAG_KEEP_SCREEN_ON stops the display from sleeping during playback; pauseVideo
            // clears it.
            activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    fun pauseAnimation() {
        try {
            animationView.beGone()
            animationView.pauseAnimation()
        } catch (e: Exception) {
            progressBar.beGone()
        }
    }

    /**
     * Does nothing without a player. Otherwise it stops playback, shows the play button at 45%
     * opacity, lets the screen sleep, records the millisecond position in mPositionAtPause and
     * releases the player, so the next play builds a new one that resumes there.
     */
    private fun pauseVideo() {
        if (mExoPlayer == null) {
            return
        }
        mIsPlaying = false
        // Only unfinished playback needs playWhenReady cleared.
        if (!videoEnded() && mExoPlayer != null) {
            mExoPlayer!!.playWhenReady = false
        }
        mPlayPauseButton.alpha = 0.45f
        mPlayPauseButton.beVisible()

        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        mPositionAtPause = mExoPlayer?.currentPosition ?: 0
        releaseExoPlayer()
    }

    /**
     * Releasing again after pauseVideo does no harm, because every step in releaseExoPlayer
     * accepts a null player and a null surface.
     */
    private fun cleanup() {
        pauseVideo()
        releaseExoPlayer()
    }

    /**
     * Clears the prepared flag, stops and releases the player, and only then releases the surface
     * it was drawing into; both references are nulled so the next play builds a new pair.
     */
    private fun releaseExoPlayer() {
        mIsPlayerPrepared = false
        mExoPlayer?.stop()
        mExoPlayer?.release()
        mExoPlayer = null
        mSurface?.release()
        mSurface = null
    }

    /**
     * A new surface is swapped in only while a player exists, and the player gets the new one
     * before the old one is released; without a player, initExoPlayer picks up the texture itself.
     */
    override fun onSurfaceTextureAvailable(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
        if (mExoPlayer != null) {
            val oldSurface = mSurface
            mSurface = Surface(mTextureView.surfaceTexture)
            mExoPlayer?.setVideoSurface(mSurface)
            oldSurface?.release()
        }
    }

    override fun onSurfaceTextureSizeChanged(
        surface: SurfaceTexture,
        width: Int,
        height: Int
    ) {
    }

    /**
     * Returning false keeps the SurfaceTexture alive after the view lets go of it; the listener
     * then owns its release.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}


    /**
     * Fits the video proportion into the full screen width and 67% of the real screen height,
     * leaving space on whichever side the video is relatively shorter.
     */
    private fun setVideoSize() {
        if (activity == null || mConfig.openVideosOnSeparateScreen) {
            return
        }
        val videoProportion = mVideoSize.x.toFloat() / mVideoSize.y.toFloat()
        val wm = activity.windowManager
        val display = wm.defaultDisplay
        val screen = DisplayMetrics()
        // getRealMetrics includes the system bar areas, giving the full physical display size.
        display.getRealMetrics(screen)

        // heightPixels / 100 is integer division, so the height is rounded down to whole hundreds
        // before the 67 is applied.
        val screenWidth = screen.widthPixels
        // the video area takes 67% of the screen height
        val displayHeight = screen.heightPixels / 100 * 67

        val screenProportion = screenWidth.toFloat() / displayHeight.toFloat()

        val lp = mTextureView.layoutParams
        // Example: a 1080x2340 screen gives a display height of 23 * 67 = 1541 and a screen
        // proportion of about 0.70; a 1920x1080 video has a proportion of about 1.78, so the view
        // becomes 1080 wide and 607 high.
        if (videoProportion > screenProportion) {
            lp.width = screenWidth
            lp.height = (screenWidth.toFloat() / videoProportion).toInt()
        } else {
            lp.width = (videoProportion * displayHeight.toFloat()).toInt()
            lp.height = displayHeight
        }
        mTextureView.layoutParams = lp
    }

    /**
     * Requests one unified native ad with its video starting muted, but only when
     * Utils(activity).nadId() returns an id. The ad view is inflated, filled and put into
     * native_ad_containerG, which onAdLoaded makes visible; failures are only logged.
     */
    fun loadGoogleNative() {
        if (Utils(activity).nadId() != null) {
            if (isFinishing) {
                return
            }
            val adLoader = AdLoader.Builder(activity, Utils(activity).nadId())
            adLoader.forUnifiedNativeAd { unifiedNativeAd: UnifiedNativeAd ->
                // Show the ad.
                if (isFinishing) {
                    // The ad can arrive after the user has left; a finishing activity does not
                    // inflate or attach it.
                    return@forUnifiedNativeAd
                }
                val adView = layoutInflater
                    .inflate(R.layout.native_single_gad_unified_video, null) as UnifiedNativeAdView
                populateUnifiedNativeAdView(unifiedNativeAd, adView)
                // Any earlier ad view is removed first so the container holds one ad at a time.
                findViewById<FrameLayout>(R.id.native_ad_containerG).removeAllViews()
                findViewById<FrameLayout>(R.id.native_ad_containerG).addView(adView)
                Logger.e("addView-->")
            }
            val videoOptions = VideoOptions.Builder()
                .setStartMuted(true)
                .build()
            val adOptions = NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build()
            adLoader.withNativeAdOptions(adOptions)
            val adListener: AdListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Logger.e("loaded-->")
                    findViewById<FrameLayout>(R.id.native_ad_containerG).beVisible()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    Logger.e("failed-->")
                }
            }
            val adLoaderG = adLoader.withAdListener(adListener).build()
            adLoaderG.loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * Destroys the previously bound ad before keeping the new one, registers each asset view on
     * the UnifiedNativeAdView, fills the assets that are present, and binds the ad last.
     */
    private fun populateUnifiedNativeAdView(
        nativeAd: UnifiedNativeAd,
        adView: UnifiedNativeAdView
    ) {
        if (currentNativeAd != null) {
            currentNativeAd!!.destroy()
        }
        currentNativeAd = nativeAd
        adView.mediaView = adView.findViewById(R.id.ad_media)
        adView.headlineView = adView.findViewById(R.id.ad_headline)
        adView.bodyView = adView.findViewById(R.id.ad_body)
        adView.callToActionView = adView.findViewById(R.id.ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.ad_app_icon)
        adView.priceView = adView.findViewById(R.id.ad_price)
        adView.starRatingView = adView.findViewById(R.id.ad_stars)
        adView.storeView = adView.findViewById(R.id.ad_store)
        adView.advertiserView = adView.findViewById(R.id.ad_advertiser)

        // Some assets are guaranteed to be in every UnifiedNativeAd.
        (adView.headlineView as TextView).text = nativeAd.headline
        // The media view plays the ad's image or video content inside the registered view.
        adView.mediaView.setMediaContent(nativeAd.mediaContent)

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.INVISIBLE
        } else {
            adView.bodyView.visibility = View.VISIBLE
            (adView.bodyView as TextView).text = nativeAd.body
        }
        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.INVISIBLE
        } else {
            adView.callToActionView.visibility = View.VISIBLE
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }
        // Unlike the other optional assets, which become INVISIBLE and keep their space, a missing
        // icon is GONE and gives up its layout space.
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(
                nativeAd.icon.drawable
            )
            adView.iconView.visibility = View.VISIBLE
        }
        if (nativeAd.price == null) {
            adView.priceView.visibility = View.INVISIBLE
        } else {
            adView.priceView.visibility = View.VISIBLE
            (adView.priceView as TextView).text = nativeAd.price
        }
        if (nativeAd.store == null) {
            adView.storeView.visibility = View.INVISIBLE
        } else {
            adView.storeView.visibility = View.VISIBLE
            (adView.storeView as TextView).text = nativeAd.store
        }
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.INVISIBLE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating
                .toFloat()
            adView.starRatingView.visibility = View.VISIBLE
        }
        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.INVISIBLE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
            adView.advertiserView.visibility = View.VISIBLE
        }
        // setNativeAd comes after every asset view has been registered and filled, so the SDK
        // tracks impressions and clicks on the complete view.
        adView.setNativeAd(nativeAd)
    }

    /**
     * Shows the blocking progress state; when online it builds a JSON body with the registration
     * id, package name and view count, encrypts it with Crypto.Encrypt and posts it through
     * addCount on an IO thread. Replies come back on the main thread to redirect or handleError.
     * When offline, the progress state is removed and an internet error dialog appears.
     */
    private fun submitCount() {
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jRequest = JSONObject()
            try {

                // The stored regId is used when present; otherwise Common.regId supplies the
                // value.
                jRequest.put(
                    "regId", sharedpreferences.getInt(
                        "regId",
                        Common.regId
                    )
                )
                jRequest.put("package", activity.packageName)
                jRequest.put("viewCount", Utils(activity).videoCount)
            } catch (e1: JSONException) {
                e1.printStackTrace()
            }
            // If Encrypt throws, body stays null and the body!! below throws a
            // NullPointerException.
            var body: RequestBody? = null
            try {
                body = Crypto.Encrypt(jRequest.toString(), activity)
                    .toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // Added to myCompositeDisposable so that clearing it in onDestroy drops the
            // subscription if the activity closes before the reply.
            myCompositeDisposable.add(
                mAPIService!!.addCount(body!!)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribeWith(object : CustomObserver() {
                        // Common errors show the generic message from resources; gateway and
                        // bad-request errors show the text passed in.
                        override fun onCommonError(e: String) {
                            handleError(getString(R.string.common_error))
                        }

                        override fun onBadGateway(e: String) {
                            handleError(e)
                        }

                        override fun onBadRequest(e: String) {
                            handleError(e)
                        }

                        override fun onNext(t: String) {
                            super.onNext(t)
                            redirect(t)
                        }

                    })
            )

        } else {
            hideprogressbar()
            handleError(getString(R.string.internet_error))
        }
    }

    private fun handleError(mesg: String) {
        hideprogressbar()
        showDialog(mesg)
    }

    /**
     * Decrypts and parses the reply, and only hides the progress state when that fails. status
     * true resets the stored count and shows the earn message for language index 1, or Hearn_mesg
     * for any other index. status false shows the server's message, through showDialogFinish when
     * isTime is true and showDialog otherwise; the OK button of both closes the activity.
     */
    fun redirect(response: String?) {
        try {
            var mainJsonobj: JSONObject? = null
            try {
                mainJsonobj = JSONObject(Crypto.Decrypt(response!!, activity))
            } catch (e: Exception) {
                hideprogressbar()
                return
            }
            if (mainJsonobj!!.getBoolean("status")) {

                Utils(activity).videoCount = 0
                hideprogressbar()
                val mesg: String
                // The format arguments are countLimit then intervalTime, with defaults of 0 and 1
                // when unset; countLimit 5 and intervalTime 30 fill the message with 5 and 30 in
                // that order.
                mesg =
                    if (sharedpreferences.getInt("language_index", 1) == 1
                    ) {
                        activity.resources.getString(R.string.earn_mesg)
                    } else {
                        activity.resources.getString(R.string.Hearn_mesg)
                    }
                showDialogFinish(
                    String.format(
                        mesg,
                        sharedpreferences.getInt("countLimit", 0),
                        sharedpreferences.getInt("intervalTime", 1)
                    )
                )
            } else {
                if (mainJsonobj.getBoolean("isTime")) {
                    val mesg = mainJsonobj.getString("message")
                    showDialogFinish(mesg)
                } else {
                    val mesg = mainJsonobj.getString("message")
                    showDialog(mesg)
                }
            }

        } catch (e: JSONException) {
            hideprogressbar()
        }
    }

    /**
     * Builds an untitled, non-cancellable, full-width dialog from dialogpic with the message,
     * shown only while Common.isAlive(activity) holds; OK dismisses it and finishes the activity.
     */
    fun showDialog(mesg: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window!!.attributes)
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wmlp.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
        wmlp.gravity = Gravity.CENTER
        dialog.window!!.attributes = wmlp
        dialog.window!!.attributes.windowAnimations =
            R.style.DialogAnimation
        dialog.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Common.isAlive(activity)) {
            dialog.show()
        }
        val cartGcm_txt: AppCompatTextView = dialog.findViewById(R.id.txt)
        val okButton: AppCompatTextView = dialog.findViewById(R.id.txt_cancle)
        val okButton1: AppCompatTextView = dialog.findViewById(R.id.txt_okay)
        okButton1.text = getString(R.string.ok)
        cartGcm_txt.text = mesg
        okButton1.setOnClickListener {
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Same layout and behaviour as showDialog: the message is shown and OK dismisses the dialog
     * and closes the activity.
     */
    fun showDialogFinish(mesg: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window!!.attributes)
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wmlp.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
        wmlp.gravity = Gravity.CENTER
        dialog.window!!.attributes = wmlp
        dialog.window!!.attributes.windowAnimations =
            R.style.DialogAnimation
        dialog.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Common.isAlive(activity)) {
            dialog.show()
        }
        val cartGcm_txt: AppCompatTextView = dialog.findViewById(R.id.txt)
        val okButton: AppCompatTextView = dialog.findViewById(R.id.txt_cancle)
        val okButton1: AppCompatTextView = dialog.findViewById(R.id.txt_okay)
        okButton1.text = getString(R.string.ok)
        cartGcm_txt.text = mesg
        okButton1.setOnClickListener {
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Shows the second button so the user can stay: txt_cancle only dismisses the dialog, while
     * txt_okay dismisses it and finishes the activity.
     */
    fun showDialogWait(mesg: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val wmlp = WindowManager.LayoutParams()
        wmlp.copyFrom(dialog.window!!.attributes)
        wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT
        wmlp.height =
            ViewGroup.LayoutParams.WRAP_CONTENT
        wmlp.gravity = Gravity.CENTER
        dialog.window!!.attributes = wmlp
        dialog.window!!.attributes.windowAnimations =
            R.style.DialogAnimation
        dialog.window!!
            .setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (Common.isAlive(activity)) {
            dialog.show()
        }
        val cartGcm_txt: AppCompatTextView = dialog.findViewById(R.id.txt)
        val okButton: AppCompatTextView = dialog.findViewById(R.id.txt_cancle)
        val okButton1: AppCompatTextView = dialog.findViewById(R.id.txt_okay)
        okButton1.text = getString(R.string.ok)
        okButton.beVisible()
        cartGcm_txt.text = mesg
        okButton1.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        okButton.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Hides the video area while keeping its space, shows the spinner, and sets wait so Back asks
     * for confirmation.
     */
    fun showProgressbar() {
        wait = true
        progressBarApi.beVisible()
        videoRelative.beInvisible()
    }

    /**
     * Restores the video area, hides the spinner and clears wait, so Back leaves directly again.
     */
    fun hideprogressbar() {
        wait = false
        videoRelative.beVisible()
        progressBarApi.beGone()
    }

    /**
     * While wait is true, Back opens the stay-or-leave dialog instead of closing the screen.
     */
    override fun onBackPressed() {
        if (wait!!) {
            val mesg: String =
                activity.resources.getString(R.string.waitorlose)
            showDialogWait(mesg)
        } else {
            super.onBackPressed()
        }
    }

}
