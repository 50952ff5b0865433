package com.tortavia.rozonline.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.app.AppCompatActivity

import com.tortavia.rozonline.R

/**
 * The common base of the app's signed-in screens: the blocking progress dialog of their requests
 * and hiding the keyboard.
 */
abstract class BaseActivity : AppCompatActivity() {

    var mProgressDialog: ProgressDialog? = null

    /**
     * The dialog is created once and reused; the user cannot cancel it, only hideProgressDialog
     * closes it.
     */
    fun showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this).apply {
                setMessage(getString(R.string.loading))
                isIndeterminate = true
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
        if (!isFinishing) mProgressDialog!!.show()
    }

    fun hideProgressDialog() {
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog!!.dismiss()
        }
    }

    companion object {

        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            val view = activity.currentFocus ?: View(activity)
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
