/*
 * Returns the stored regId to the launching activity as "RegisterId" with RESULT_OK, and shows no
 * layout; 0 is sent if none was saved.
 */
package com.tortavia.rozonline.activities

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle

import com.tortavia.rozonline.utils.Common

class GetIdActivity : Activity() {
    internal lateinit var sharedPreferences: SharedPreferences

    internal var pref_name = Common.pref_name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        // The incoming intent is reused as the result, so its extras come back too.
        val in1 = intent
        in1.putExtra("RegisterId", sharedPreferences!!.getInt("regId", 0))

        setResult(Activity.RESULT_OK, in1)
        finish()

    }
}
