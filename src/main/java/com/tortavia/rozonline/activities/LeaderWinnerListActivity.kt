/*
 * Shows a list of winners that the starting intent passes in under the "winersData" extra, or a
 * "no record" message when that list is empty. A non-empty list goes straight to a
 * LeaderWinnerListAdapter inside a vertical RecyclerView. An empty list opens a dialog instead.
 * The dialog's text is chosen by the "language_index" preference: 2 picks the H-prefixed strings,
 * and any other value picks the default ones. The dialog can't be cancelled, so its OK button is
 * the only way out, and it also closes this activity.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.adapters.LeaderWinnerListAdapter
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.google.android.gms.ads.AdView

class LeaderWinnerListActivity : BaseActivity() {

    private var mAPIService: ApiInterface? = null
    private var recyclerView: RecyclerView? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var mAdapter: RecyclerView.Adapter<*>? = null
    internal lateinit var sharedPreferences: SharedPreferences
    var leaderWinnerList = ArrayList<Any>()
    internal var pref_name = Common.pref_name
    internal lateinit var activity: AppCompatActivity

    internal lateinit var adContainer: LinearLayout
    internal lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_leader_winners_list)
        activity = this
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        // The extra is read once here and the screen never reloads it, so the list shown stays
        // fixed while the activity is open.
        leaderWinnerList = intent.getSerializableExtra("winersData") as ArrayList<Any>

        if (leaderWinnerList.size > 0) {

            mAdapter = LeaderWinnerListAdapter(this, leaderWinnerList)
            recyclerView = findViewById<View>(R.id.rv_winnerslist) as RecyclerView
            layoutManager = LinearLayoutManager(this)
            recyclerView!!.layoutManager = layoutManager
            // Fixed size tells RecyclerView that adapter changes won't resize the view itself,
            // which lets it skip extra layout passes.
            recyclerView!!.setHasFixedSize(true)
            recyclerView!!.isNestedScrollingEnabled = false
            recyclerView!!.adapter = mAdapter
        } else {
            // A missing preference defaults to 1, which gives the default string, the same as any
            // value other than 2.
            if (sharedPreferences.getInt("language_index", 1) == 1) {
                showDialog(getString(R.string.No_record_found))

            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                showDialog(getString(R.string.HNo_record_found))
            } else {
                showDialog(getString(R.string.No_record_found))
            }
        }

    }

    /**
     * Builds a full-width, centred, borderless dialog whose OK button plays a click sound and then
     * finishes the activity, so showing the message also ends the screen.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val lWindowParams = WindowManager.LayoutParams()
        // The window's current attributes are copied first, so only width, height and gravity
        // change and its other settings stay as they were.
        lWindowParams.copyFrom(dialog.getWindow()!!.getAttributes())
        lWindowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        lWindowParams.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(lWindowParams)
        dialog.getWindow()!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Showing a dialog on a finishing activity can fail, so it is skipped then; the text views
        // below are still filled in.
        if (!this.isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
        val txth = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        val txtok = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            txtok.text = getString(R.string.ok)

        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            txtok.text = getString(R.string.Hok)
        } else {
            txtok.text = getString(R.string.ok)
        }
        txt.text = message
        txtok.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            // Finishing after dismissing returns the user to the previous screen.
            finish()
        }
    }

}
