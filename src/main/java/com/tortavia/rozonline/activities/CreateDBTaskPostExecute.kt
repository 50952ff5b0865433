/*
 * Runs once a registration task has finished. It reads the "IsVerify" flag and "country" from the
 * register screen's shared preferences and picks the next screen. Every branch starts that screen
 * and then finishes the register activity, so back navigation does not return to registration.
 */
package com.tortavia.rozonline.activities

import android.content.Intent

// Sends the user on after registration: verified Indian users pick a language,
// other verified users go straight to the main screen, unverified users to OTP.
internal class CreateDBTaskPostExecute(private val task: RegisterActivity.CreateDBTask) :
    Runnable {

    override fun run() {
        if (task.registerActivity.sharedPreferences.getBoolean("IsVerify", false)) {
            // A missing "country" defaults to "IN", so a verified user with no stored country is
            // sent to language selection.
            val country = task.registerActivity.sharedPreferences.getString("country", "IN")
            if (country == "IN") {
                val intent =
                    Intent(task.registerActivity.activity, LanguageActivity::class.java)
                task.registerActivity.startActivity(intent)
                task.registerActivity.finish()
            } else {
                val editorLogin = task.registerActivity.sharedPreferences.edit()
                // Index 1 is the same default that SettingActivity uses when it reads
                // "language_index", so these users get the R.string.soundonoff label there.
                editorLogin.putInt("language_index", 1)
                // commit() writes synchronously, so the index is stored before MainActivity starts
                // and reads it.
                editorLogin.commit()
                val intent =
                    Intent(task.registerActivity.activity, MainActivity::class.java)
                // Combined with CLEAR_TASK and NEW_TASK, this empties the existing task so
                // MainActivity becomes its only screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                task.registerActivity.startActivity(intent)
                task.registerActivity.activity.finish()
            }
        } else {
            val intent =
                Intent(task.registerActivity.activity, OtpActivity::class.java)
            task.registerActivity.startActivity(intent)
            task.registerActivity.finish()
        }
    }
}
