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
 * How install offers pay: what the today-task list's install and open offers ask and pay. The
 * list's other help screens show their own title and text the same way.
 */
open class LearnMoreActivity : BaseActivity() {
    internal lateinit var sharedPreferences: SharedPreferences

    /** Title and text in English, then in Hindi. */
    protected open val texts = intArrayOf(R.string.offers1_learn_more_title, R.string.offers1_learn_more_text,
        R.string.offers1_Hlearn_more_title, R.string.offers1_Hlearn_more_text)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offer_help)
        sharedPreferences = getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
        val title = findViewById<TextView>(R.id.help_title)
        val text = findViewById<TextView>(R.id.help_text)
        val close = findViewById<Button>(R.id.help_close)
        if (sharedPreferences.getInt("language_index", 1) == 2) {
            title.text = getString(texts[2])
            text.text = getString(texts[3])
            close.text = getString(R.string.Hok)
        } else {
            title.text = getString(texts[0])
            text.text = getString(texts[1])
            close.text = getString(R.string.ok)
        }
        close.setOnClickListener {
            ClickSound(this).playSound()
            finish()
        }
    }
}
