/*
 * Shows a first-run instruction image and finishes on a signup tap. Taps on the English and Hindi
 * views swap that image between two drawables. The signup tap saves "FirstDone" in shared
 * preferences, then opens SocialLogin or Marshmallow_permission. On API 23 and above,
 * checkPermission picks which of the two opens.
 */
package com.tortavia.rozonline.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.Marshmallow_permission

class FirstTimeActivity : AppCompatActivity() {
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name = Common.pref_name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_firsttime)
        // The lateinit activity must be set here, before any click, because the signup handler
        // builds its intents from it.
        activity = this

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        findViewById<ImageView>(R.id.lg_english).setOnClickListener(View.OnClickListener {
            findViewById<ImageView>(R.id.instruction).setImageResource(R.drawable.img_eng)
        })
        findViewById<ImageView>(R.id.lg_hindi).setOnClickListener(View.OnClickListener {
            findViewById<ImageView>(R.id.instruction).setImageResource(R.drawable.img_hindi)
        })


        findViewById<TextView>(R.id.signupTextView).setOnClickListener(View.OnClickListener {
            // "FirstDone" is written before branching, so it is saved whichever screen opens next;
            // apply writes in the background.
            val editor = sharedPreferences!!.edit()
            editor.putBoolean("FirstDone", true)
            editor.apply()
            // Runtime permission checks exist only from API 23 (M), so older devices go straight
            // to login.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only 0, meaning all three permissions are granted, opens login; any other value
                // opens the permission screen.
                if (checkPermission() == 0) {
                    val intent = Intent(activity, SocialLogin::class.java)
                    startActivity(intent)
                    // Each branch calls finish, so Back from the next screen does not return here.
                    finish()
                } else {
                    val ppp = Intent(activity, Marshmallow_permission::class.java)
                    startActivity(ppp)
                    finish()
                }
            } else {
                val intent = Intent(activity, SocialLogin::class.java)
                startActivity(intent)
                finish()
            }
        })
    }

    /**
     * Returns 0 only when READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE are
     * all granted, and 3 if any one is missing.
     */
    private fun checkPermission(): Int {
        val phoneperpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
        val writeperpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readperpermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        return if (phoneperpermission == PackageManager.PERMISSION_GRANTED &&
            writeperpermission == PackageManager.PERMISSION_GRANTED &&
            readperpermission == PackageManager.PERMISSION_GRANTED
        ) {
            0
        } else {
            3
        }
    }

    internal lateinit var activity: AppCompatActivity
}
