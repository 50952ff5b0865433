package com.tortavia.rozonline.activities.offeractivity

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BaseActivity
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common

/**
 * How install offers pay: what the today-task list's install and open offers ask and pay.
 */
class LearnMoreActivity : BaseActivity() {
    internal lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_help)
        sharedPreferences = getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
        val title = findViewById<TextView>(R.id.help_title)
        val text = findViewById<TextView>(R.id.help_text)
        val close = findViewById<Button>(R.id.help_close)
        if (sharedPreferences.getInt("language_index", 1) == 2) {
            title.text = getString(R.string.offers1_Hlearn_more_title)
            text.text = getString(R.string.offers1_Hlearn_more_text)
            close.text = getString(R.string.Hok)
        } else {
            title.text = getString(R.string.offers1_learn_more_title)
            text.text = getString(R.string.offers1_learn_more_text)
            close.text = getString(R.string.ok)
        }
        close.setOnClickListener {
            ClickSound(this).playSound()
            finish()
        }
    }
}
