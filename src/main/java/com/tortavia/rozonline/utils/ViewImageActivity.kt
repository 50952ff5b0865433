/*
 * Shows an image in a zoomable view by decoding the bitmap bytes passed in the launching Intent
 * under "bitmapbytes", with a close icon that finishes the activity.
 */
package com.tortavia.rozonline.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.jsibbold.zoomage.ZoomageView
import com.tortavia.rozonline.R

class ViewImageActivity : AppCompatActivity() {

    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name: String = Common.pref_name
    internal var activity: AppCompatActivity? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_mage)
        activity = this
        // Opens the private preferences file named by Common.pref_name.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // This must follow setContentView because setOnClicks looks up views by id.
        setOnClicks()
    }

    companion object {
        var mainImage: Bitmap? = null
    }

    private fun setOnClicks() {
        // getByteArrayExtra returns null when the launching Intent has no such extra.
        val bytearray = this.intent.getByteArrayExtra("bitmapbytes")

        val bitmap = Common.getBitmapFromBytArray(bytearray)
        val img_hide = findViewById<ZoomageView>(R.id.image)

        img_hide.setImageBitmap(bitmap)
        val close_activity = findViewById<ImageView>(R.id.close_activity)

        // Tapping the close icon ends the activity, just as the back button does.
        close_activity.setOnClickListener {
            finish()
        }
    }

    override fun onBackPressed() {

        super.onBackPressed()
    }
}
