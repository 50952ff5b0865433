/*
 * Returns login data to the launching activity and shows no layout. When the "Login" flag is true,
 * it adds regId and uniqueId and sets RESULT_OK. Otherwise it sets RESULT_CANCELED and adds no
 * extras.
 */
package com.tortavia.rozonline.activities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import com.tortavia.rozonline.utils.Common

class GetIdGameActivity : Activity() {
    internal lateinit var sharedPreferences: SharedPreferences

    internal var pref_name = Common.pref_name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        if (sharedPreferences!!.getBoolean("Login", false)) {

            val in1 = intent
            // Missing keys fall back to Common.regId and Common.unique, so a logged-in result may
            // carry those defaults.
            in1.putExtra("regId", sharedPreferences!!.getInt("regId", Common.regId))
            in1.putExtra("uniqueId", sharedPreferences!!.getString("uniqueId", Common.unique))

            setResult(Activity.RESULT_OK, in1)
            finish()
        } else {
            val in1 = intent
            setResult(Activity.RESULT_CANCELED, in1)
            finish()
        }

    }
}
