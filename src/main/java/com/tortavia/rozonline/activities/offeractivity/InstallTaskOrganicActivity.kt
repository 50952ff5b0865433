/*
 * Shows an organic install offer, where the user finds the app by its name in the store rather
 * than through a direct link. The app name, icon URL and instruction come from intent extras, and
 * Glide loads the icon. The message fills the name into a search text in the chosen language, and
 * the button opens a store search for that name, showing the same message as a toast when no store
 * can take the search.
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
import android.widget.Toast

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BaseActivity
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.GlideApp

/**
 * An organic install offer: the user finds the app by its name in the store, so this screen shows
 * the app's icon, name and instruction, and its button searches the store for that name.
 */
class InstallTaskOrganicActivity : BaseActivity() {
    internal lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_install_task)
        sharedPreferences = getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
        // Used both in the message text and as the store search query.
        val appname = intent.getStringExtra("appname")

        GlideApp.with(this).load(intent.getStringExtra("imageUrl")).into(findViewById<ImageView>(R.id.install_icon))
        val message = findViewById<TextView>(R.id.install_message)
        val install = findViewById<Button>(R.id.install_now)
        if (sharedPreferences.getInt("language_index", 1) == 2) {
            // The string resource is a format that takes the app name; the finished text is reused
            // later for the toast.
            message.text = String.format(getString(R.string.offers1_Hsearch_app), appname)
            install.text = getString(R.string.Hdownloa_now)
        } else {
            message.text = String.format(getString(R.string.offers1_search_app), appname)
            install.text = getString(R.string.downloa_now)
        }
        findViewById<TextView>(R.id.install_instruction).text = intent.getStringExtra("AppInstruction")
        install.setOnClickListener {
            ClickSound(this).playSound()
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(appname) + "&c=apps")))
            } catch (e: Exception) {
                // Without a store app, startActivity throws, and the toast repeats the message so
                // the user can search by hand.
                Toast.makeText(this, message.text, Toast.LENGTH_LONG).show()
            }
        }
    }
}
