/*
 * Lets the user pick a language index, stored under "language_index" in shared preferences.
 * initView binds the layout's views but gives listeners only to English (1) and Hindi (2). Each of
 * those taps plays a click sound and calls setLanguage. The other language and ad views are looked
 * up but get no listeners here. onCreate must set activity and sharedPreferences before initView,
 * because the listeners use both.
 */
package com.tortavia.rozonline.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common

class LanguageActivity : AppCompatActivity() {

    internal lateinit var sharedPreferences: SharedPreferences
    private lateinit var lgEnglish: ImageView
    private lateinit var lgHindi: ImageView
    private lateinit var lgGujarati: ImageView
    private lateinit var lgMarathi: ImageView
    private lateinit var lgTamil: ImageView
    private lateinit var lgPunjabi: ImageView
    private lateinit var rebon: ImageView
    private lateinit var adLAyout: RelativeLayout
    private lateinit var bannerContainer: LinearLayout
    private lateinit var adView: LinearLayout
    private lateinit var ImageOverlayadview: ImageView

    internal var pref_name = Common.pref_name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        activity=this
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        initView()

    }


    private fun initView() {
        lgEnglish = findViewById(R.id.lg_english)
        lgHindi = findViewById(R.id.lg_hindi)
        lgGujarati = findViewById(R.id.lg_gujarati)
        lgMarathi = findViewById(R.id.lg_marathi)
        lgTamil = findViewById(R.id.lg_tamil)
        lgPunjabi = findViewById(R.id.lg_punjabi)
        rebon = findViewById(R.id.rebon)

        adLAyout = findViewById(R.id.adLAyout)
        bannerContainer = findViewById(R.id.banner_container)
        adView = findViewById(R.id.adView)
        ImageOverlayadview = findViewById(R.id.Image_overlayadview)

        lgEnglish.setOnClickListener {
            ClickSound(activity).playSound()
            setLanguage(1)
        }

        lgHindi.setOnClickListener {
            ClickSound(activity).playSound()
            setLanguage(2)
        }

    }
    internal lateinit var activity: AppCompatActivity

    fun setLanguage(code: Int) {

        // The default 0 matches no button code, so the very first pick always restarts. For
        // example, with 2 stored, tapping English gives 1 ≠ 2, so 1 is saved and MainActivity
        // restarts. Tapping the current language only rewrites the same value.
        if (code ==sharedPreferences!!.getInt("language_index",0)) {
            val editor = sharedPreferences!!.edit()
            editor.putInt("language_index", code)
            // commit writes synchronously, so the value is stored before anything else runs.
            editor.commit()
        }else{
            val editor = sharedPreferences!!.edit()
            editor.putInt("language_index", code)
            editor.commit()

            val intent = Intent(activity, com.tortavia.rozonline.activities.MainActivity::class.java)
            // CLEAR_TASK together with NEW_TASK clears the current task, so MainActivity starts
            // alone and Back cannot reach the old screens.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            activity.finish()
        }

    }
}
