/*
 * Shows an install offer for an app not yet on the device and sends the user to its store page.
 * The icon URL, the coins message (s1), the instruction and the package name arrive as intent
 * extras, and Glide loads the icon. The button's text follows the chosen language, and a click
 * builds the store link from the stored appUrl prefix and the package name.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BaseActivity
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.GlideApp

/**
 * An install offer whose app is not on the device yet: its icon, the coins message (s1) and the
 * app's instruction, and a button that opens the app's store page.
 */
class InstallTaskActivity : BaseActivity() {
    internal lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install_task)
        sharedPreferences = getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
        // The package name is appended to the store link on each click.
        val packageName = intent.getStringExtra("packageName")

        GlideApp.with(this).load(intent.getStringExtra("imageUrl")).into(findViewById<ImageView>(R.id.install_icon))
        findViewById<TextView>(R.id.install_message).text = intent.getStringExtra("s1")
        findViewById<TextView>(R.id.install_instruction).text = intent.getStringExtra("AppInstruction")
        val install = findViewById<Button>(R.id.install_now)
        // language_index 2 picks the Hindi button text, anything else the English one.
        if (sharedPreferences.getInt("language_index", 1) == 2) {
            install.text = getString(R.string.Hdownloa_now)
        } else {
            install.text = getString(R.string.downloa_now)
        }
        install.setOnClickListener {
            ClickSound(this).playSound()
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            sharedPreferences.getString(
                                "appUrl",
                                "https://play.google.com/store/apps/details?id="
                            ) + packageName
                        )
                    )
                )
            } catch (e: Exception) {
            }
        }
    }
}
