/*
 * Shows one switch that turns the click sound on or off. Its label follows the stored
 * "language_index", and its state is read from and written back to the "clickSound" preference.
 * Changing the switch plays the click sound and then commits the new value at once.
 */
package com.tortavia.rozonline.activities

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Switch
import androidx.appcompat.app.AppCompatActivity
import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.TextViewOutline

class SettingActivity : AppCompatActivity() {

    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name = Common.pref_name
    internal lateinit var activity: AppCompatActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)

        activity = this

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        // Value 2 selects the H-prefixed string. Any other value, including the missing-key
        // default of 1, falls back to R.string.soundonoff, so the first and last branches give the
        // same result.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            val lblEnglish = findViewById<TextViewOutline>(R.id.dashboard_text_des)
            lblEnglish.text = getString(R.string.soundonoff)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            val lblHindi = findViewById<TextViewOutline>(R.id.dashboard_text_des)
            lblHindi.text = getString(R.string.Hsoundonoff)
        } else {
            val lblEnglish = findViewById<TextViewOutline>(R.id.dashboard_text_des)
            lblEnglish.text = getString(R.string.soundonoff)
        }

        val s = findViewById<Switch>(R.id.soundSw)
        // The switch state is set here, before any listener is attached, so loading the saved
        // value neither plays a sound nor writes the preference back. "clickSound" defaults to
        // true, so sound starts enabled.
        s.isChecked = sharedPreferences.getBoolean("clickSound", true)


        findViewById<Switch>(R.id.soundSw).setOnCheckedChangeListener { buttonView, isChecked ->

            ClickSound(activity).playSound()
            val editorLogin = sharedPreferences.edit()
            // Both branches store exactly isChecked, so the preference always mirrors the switch
            // after each change.
            if (isChecked) {
                editorLogin.putBoolean("clickSound", true)
                editorLogin.commit()
            }
            else{
                editorLogin.putBoolean("clickSound", false)
                editorLogin.commit()
            }
        }



    }
}
