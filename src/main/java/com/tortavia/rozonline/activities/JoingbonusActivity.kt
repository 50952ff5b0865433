/*
 * Shows how many members joined the user's team and the joining bonus coins, fetched once per
 * visit from an encrypted server request. onCreate binds the views and services, then getJoining
 * sends the user's regId and uniqueId as an encrypted text body through the joining call. The
 * callback decrypts the reply and either fills the two figures or, through showMessage, swaps the
 * panel for a message. The call is kept in a field so that onStop can cancel it and onRestart can
 * start a new one when the figures never arrived.
 */
package com.tortavia.rozonline.activities

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.TextViewOutline

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The joining bonus of the user, opened from the invite screen: how many members joined the
 * user's team with the user's code, and the coins the user got for new members joining. The
 * figures come from one encrypted joining request started in onCreate.
 */
class JoingbonusActivity : BaseActivity() {

    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name = Common.pref_name
    /**
     * Retrofit service built from ApiUtils in onCreate; getJoining relies on it being set before
     * it runs.
     */
    private var mAPIService: ApiInterface? = null
    internal lateinit var cd: ConnectionDetector
    internal lateinit var activity: AppCompatActivity
    /**
     * Shared by getJoining, onStop and onRestart: onStop cancels it, and onRestart reads its
     * cancelled state to decide whether to ask again.
     */
    internal var call: Call<String>? = null

    private lateinit var llJoining: LinearLayout
    private lateinit var joiningCount: TextViewOutline
    private lateinit var joiningCoins: TextViewOutline
    private lateinit var nodata: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_joining_bonus)
        activity = this
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)

        llJoining = findViewById(R.id.ll_joining)
        joiningCount = findViewById(R.id.joining_count)
        joiningCoins = findViewById(R.id.joining_coins)
        nodata = findViewById(R.id.nodata)

        // The only request made on creation; later requests come from onRestart alone.
        getJoining()
    }

    private fun getJoining() {
        // Shown before the connection check, so the offline branch below has to hide it as well.
        showProgressDialog()
        if (cd.isConnectingToInternet) {
            val jsonObject = JSONObject()
            try {
                // Falls back to Common.regId and Common.unique when the keys were never stored.
                jsonObject.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jsonObject.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            // The JSON text is encrypted and sent as a plain UTF-8 text body, the form the joining
            // endpoint is called with.
            try {
                body = Crypto.Encrypt(jsonObject.toString(), activity)!!
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            call = mAPIService!!.joining(body!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    hideProgressDialog()
                    // Only the status code held in the SUCCESS integer resource counts as a reply
                    // to decrypt; any other code goes to the error body.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        try {
                            val jObj = JSONObject(Crypto.Decrypt(response.body(), activity))
                            // A false status shows the server's message: language_index 2 picks
                            // messageHindi, and any other value, or the default 1 when unset,
                            // picks message.
                            if (jObj.getBoolean("status")) {
                                joiningCount.text = jObj.getInt("totalJoining").toString()
                                joiningCoins.text = jObj.getInt("joiningBonus").toString()
                                llJoining.visibility = View.VISIBLE
                                nodata.visibility = View.GONE
                            } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                showMessage(jObj.getString("messageHindi"))
                            } else {
                                showMessage(jObj.getString("message"))
                            }
                        } catch (e: Exception) {
                            showMessage(getString(R.string.common_error))
                        }
                    } else {
                        try {
                            // Error bodies are plain JSON with a "message".
                            showMessage(JSONObject(response.errorBody()!!.string()).getString("message"))
                        } catch (e: Exception) {
                            showMessage(getString(R.string.common_error))
                        }
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideProgressDialog()
                    // onStop cancels the call and a cancelled call reports here; returning keeps
                    // the panel as it was, so onRestart can retry instead of the screen showing an
                    // error.
                    if (call.isCanceled) return
                    showMessage(getString(R.string.common_error))
                }
            })
        } else {
            hideProgressDialog()
            showMessage(getString(R.string.internet_error))
        }
    }

    /**
     * Hides the figures panel and puts the text in its place; used for every error and for a false
     * status.
     */
    private fun showMessage(message: String) {
        llJoining.visibility = View.GONE
        nodata.visibility = View.VISIBLE
        nodata.text = message
    }

    override fun onRestart() {
        super.onRestart()
        // Asks again only for a cancelled call whose figures are not showing: leaving mid-load
        // makes onStop cancel, onFailure returns, and coming back lands here with the panel
        // hidden, so getJoining runs again.
        if (call != null && call!!.isCanceled && llJoining.visibility != View.VISIBLE) {
            getJoining()
        }
    }

    override fun onStop() {
        super.onStop()
        // isExecuted is true once the call has been enqueued, so a call never started is left
        // alone.
        if (call != null && call!!.isExecuted) {
            call!!.cancel()
        }
    }
}
