/*
 * Lists the user's redemptions. onCreate ties a RecyclerView to a RedemAdapter over the list redem
 * and, when online, loadJSON asks getRedem with the encrypted regId and uniqueId. The reply is
 * decrypted, each object of its redeems array becomes a RedemList row in redem, and the adapter is
 * told to redraw. The offline start, every failed request, a false status and an empty list all
 * end in showDialog, whose OK button also closes this screen.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.adapters.RedemAdapter
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.RedemList
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The redeem history: the user's redemptions (getRedem), one RedemAdapter row each, where a wallet
 * transfer still pending can have its status checked.
 */
class RedeemHistoryActivity : BaseActivity() {

    /**
     * The same list object the adapter was given, so loadJSON refills it in place and only has to
     * notify the adapter.
     */
    private val redem = ArrayList<Any>()
    private lateinit var recyclerView: RecyclerView
    private lateinit var mAdapter: RedemAdapter
    internal lateinit var sharedPreferences: SharedPreferences
    private var mAPIService: ApiInterface? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_redeem_history)
        sharedPreferences = getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
        recyclerView = findViewById(R.id.rv_redeem)
        mAdapter = RedemAdapter(this, redem)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        if (ConnectionDetector(this).isConnectingToInternet()) {
            // Created only on this online branch, and loadJSON, which needs it, is called only
            // from here.
            mAPIService = ApiUtils.getAPIService(this)
            loadJSON()
        } else showDialog(getString(R.string.internet_error))
    }

    private fun loadJSON() {
        // Hidden again by both callbacks before anything else is done.
        showProgressDialog()
        val jRequest = JSONObject()
        jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
        jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
        val body = Crypto.Encrypt(jRequest.toString(), this).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        mAPIService!!.getRedem(body).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                hideProgressDialog()
                // Any code other than the SUCCESS resource is reported without reading the error
                // body.
                if (response.code() != resources.getInteger(R.integer.SUCCESS)) {
                    showDialog(getString(R.string.something_wrong))
                    return
                }
                try {
                    val json = JSONObject(Crypto.Decrypt(response.body(), this@RedeemHistoryActivity))
                    if (!json.getBoolean("status")) {
                        // language_index 2 picks the Hindi message; any other value picks the
                        // English one.
                        showDialog(json.getString(if (sharedPreferences.getInt("language_index", 1) == 2) "messageHindi" else "message"))
                        return
                    }
                    val redeems = json.getJSONArray("redeems")
                    // Cleared only after the status check, so a false status leaves the rows as
                    // they were.
                    redem.clear()
                    for (j in 0 until redeems.length()) {
                        // Server names map onto the row's fields: redeemType to redemType,
                        // paytmStatus to petm_status, redeemStatus to status. A missing field
                        // throws into the catch, and rows already added stay in redem without the
                        // adapter being notified.
                        val item = redeems.getJSONObject(j)
                        val row = RedemList()
                        row.id = item.getInt("id")
                        row.redemType = item.getInt("redeemType")
                        row.petm_status = item.getInt("paytmStatus")
                        row.currency = item.getInt("currency")
                        row.amount = item.getInt("amount")
                        row.coins = item.getInt("coins")
                        row.redemDate = item.getString("redeemDate")
                        row.transactionDate = item.getString("transactionDate")
                        row.status = item.getInt("redeemStatus")
                        redem.add(row)
                    }
                    mAdapter.notifyDataSetChanged()
                    // An empty array means no history, and the dialog's OK closes the screen.
                    if (redem.isEmpty()) showDialog("No record found..")
                } catch (e: Exception) {
                    showDialog(getString(R.string.something_wrong))
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideProgressDialog()
                showDialog(getString(R.string.something_wrong))
            }
        })
    }

    /**
     * The message dialog; OK closes it and this screen.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        // Not cancelable, so back and outside taps do nothing; OK is the only way out.
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        // Full width and wrapped height, centred on screen.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        // A transparent window background lets the dialogpic layout's own shape show.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The show is skipped while finishing, but the views are still filled, since the layout
        // was set above.
        if (!isFinishing) dialog.show()
        dialog.findViewById<AppCompatTextView>(R.id.txt).text = message
        val ok = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        ok.text = getString(R.string.ok)
        ok.setOnClickListener {
            ClickSound(this).playSound()
            dialog.dismiss()
            // Closing the screen as well means every message here, including the offline and empty
            // cases, ends the visit.
            finish()
        }
    }
}
