package com.tortavia.rozonline.activities

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.offeractivity.ShareWinActivity

/**
 * Full-screen activity that displays the shared bitmap.
 */
class FullscreenActivity : AppCompatActivity() {
    private var mVisible: Boolean = false
    private val mHidePart2Runnable = object : Runnable {
        @SuppressLint("InlinedApi")
        override fun run() {
            // Delayed removal of status and navigation bar
            val mContentView = findViewById<ImageView>(R.id.fullscreen_content)
            mContentView.systemUiVisibility = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }
    }
    private val mShowPart2Runnable = object : Runnable {
        override fun run() {
            // Delayed display of UI elements
            val mControlsView = findViewById<LinearLayout>(R.id.fullscreen_content_controls)
            mControlsView.visibility = View.VISIBLE
        }
    }
    private val mHideRunnable = object : Runnable {
        override fun run() {
            hide()
        }
    }
    /**
     * Touch listener to use for in-layout UI controls to delay hiding the
     * system UI. This is to prevent the jarring behavior of controls going away
     * while interacting with activity UI.
     */
    private val mDelayHideTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
            if (AUTO_HIDE) {
                delayedHide(AUTO_HIDE_DELAY_MILLIS)
            }
            return false
        }
    }
    private val mHideHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        }

        if (supportActionBar != null)
            supportActionBar!!.hide()

        mVisible = true

        if (ShareWinActivity.fullBitmap != null)
            findViewById<ImageView>(R.id.fullscreen_content).setImageBitmap(ShareWinActivity.fullBitmap)

        findViewById<Button>(R.id.dummy_button).setOnClickListener { view -> finish() }


    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Trigger the initial hide() shortly after the activity has been
        // created.
        delayedHide(100)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Respond to the action bar's Up/Home button
            android.R.id.home -> {
                NavUtils.navigateUpFromSameTask(this)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun toggle() {
        if (mVisible) {
            hide()
        } else {
            show()
        }
    }

    private fun hide() {}

    private fun show() {}

    /**
     * Schedules a call to hide() in [delayMillis] milliseconds, canceling any
     * previously scheduled calls.
     */
    private fun delayedHide(delayMillis: Int) {
        mHideHandler.removeCallbacks(mHideRunnable)
        mHideHandler.postDelayed(mHideRunnable, delayMillis.toLong())
    }

    companion object {
        /**
         * Whether or not the system UI should be auto-hidden after
         * [.AUTO_HIDE_DELAY_MILLIS] milliseconds.
         */
        private val AUTO_HIDE = true

        /**
         * If [.AUTO_HIDE] is set, the number of milliseconds to wait after
         * user interaction before hiding the system UI.
         */
        private val AUTO_HIDE_DELAY_MILLIS = 3000

        private val UI_ANIMATION_DELAY = 300
    }
}
