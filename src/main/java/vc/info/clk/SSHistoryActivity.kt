/*
 * Shows a history list of screenshots for one registration. On create it checks connectivity,
 * posts the regId from the launching intent through Crypto.Encrypt, then runs the reply through
 * Crypto.Decrypt and Gson into a ScreenShotModel that SSHistoryAdapter shows in the RecyclerView.
 * A failure, an empty list or a false status ends in a one-button dialog whose OK closes the
 * screen. The wait flag is shared by the progress bar helpers and onBackPressed, so back is
 * ignored while a request is pending, and the request's subscription lives in compositeDisposable
 * until onDestroy.
 */
package vc.info.clk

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
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.retrofit.CustomObserver
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class SSHistoryActivity : AppCompatActivity() {
    internal lateinit  var sharedPreferences: SharedPreferences
    lateinit internal var cd: ConnectionDetector
    /**
     * Connectivity is read once here in onCreate, and loadJSON checks it again before sending.
     */
    internal var isInternetPresent = false
    internal lateinit var call: Call<String>
    /**
     * This is true from showProgressbar until hideprogressbar, and onBackPressed swallows back
     * while it is true.
     */
    internal var wait: Boolean? = false
    internal lateinit var activity: AppCompatActivity
    /**
     * This names the SharedPreferences file that redirect reads language_index from.
     */
    internal var pref_name = Common.pref_name
    lateinit var compositeDisposable: CompositeDisposable
    private var mAdapter: RecyclerView.Adapter<*>? = null
    private var layoutManager: RecyclerView.LayoutManager? = null
    private var recyclerView: RecyclerView? = null
    /**
     * This is set only when onCreate finds a connection, and loadJSON is called only after that,
     * so its !! depends on this order.
     */
    private var mAPIService: ApiInterface? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sshistory)
        activity = this
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        compositeDisposable = CompositeDisposable()
        cd = ConnectionDetector(applicationContext)
        isInternetPresent = cd.isConnectingToInternet
        if (isInternetPresent) {
            mAPIService = ApiUtils.getAPIService(this)
            loadJSON()
        } else {
            // When offline at start no request is made, and the dialog's OK finishes the activity.
            showDialog(getString(R.string.internet_error))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes the pending screenShot subscription, so its callbacks no longer reach
        // the views of a destroyed activity.
        compositeDisposable.clear()
    }
    private fun loadJSON() {
        // This sets wait to true, and each outcome below ends in hideprogressbar, either through
        // redirect or through handleError.
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jsonObject = JSONObject()
            // The regId comes from the launching intent, and a missing extra is sent as 0.
            jsonObject.put("regId", intent.getIntExtra("regId", 0))
            var body: RequestBody? = null
            try {
                // The JSON text goes through Crypto.Encrypt and is sent as the body with a JSON
                // media type.
                body = Crypto.Encrypt(jsonObject.toString(), activity).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // subscribeOn runs the request on the io scheduler, and observeOn delivers onNext and
            // the errors on the main thread, so redirect and handleError can update views.
            compositeDisposable.add(mAPIService!!.screenShot(body!!).
                    observeOn(AndroidSchedulers.mainThread()).
                    subscribeOn(Schedulers.io()).
                    subscribeWith(object : CustomObserver() {
                        override fun onNext(res: String) {
                            super.onNext(res)
                            redirect(res)
                        }
                        override fun onCommonError(error: String) {
                            // All three error callbacks share handleError, which shows the error
                            // text as given.
                            handleError(error)
                        }
                        override fun onBadGateway(error: String) {
                            handleError(error)
                        }
                        override fun onBadRequest(error: String) {
                            handleError(error)
                        }


                    })
            )

        } else {
            // This branch runs if the connection dropped between onCreate and this check.
            handleError(getString(R.string.internet_error))
        }
    }


    /**
     * Turns the raw reply into UI: it decrypts with the activity, parses into ScreenShotModel,
     * then either binds the list or shows the server message. A null reply or a missing field
     * reaching a !! throws into the catch blocks, which show something_wrong.
     */
    fun redirect(t: String?) {
        try {
            val gson = Gson()
            val screenShotModel = gson.fromJson(Crypto.Decrypt(t!!, activity), ScreenShotModel::class.java)
            if (screenShotModel.status) {
                // Only a non-empty list builds the adapter. An empty one shows the message
                // instead, and OK then finishes the screen.
                if (screenShotModel.uploadScreenShots!!.isNotEmpty()) {
                    mAdapter = SSHistoryAdapter(activity, screenShotModel)
                    recyclerView = findViewById<View>(R.id.rv_history) as RecyclerView
                    layoutManager = LinearLayoutManager(this)
                    recyclerView!!.layoutManager = layoutManager
                    recyclerView!!.setHasFixedSize(true)
                    recyclerView!!.isNestedScrollingEnabled = false
                    recyclerView!!.adapter = mAdapter
                } else {
                    hideprogressbar()
                    // language_index picks the text. With 1, or no value stored, it shows message;
                    // with 2 it shows messageHindi; any other value, such as 3, falls back to
                    // message.
                    if (sharedPreferences.getInt("language_index", 1) == 1) {
                        showDialog(screenShotModel.message!!)
                    } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                        showDialog(screenShotModel.messageHindi!!)
                    } else {
                        showDialog(screenShotModel.message!!)
                    }
                }

            } else {
                // The same language choice applies when status is false.
                if (sharedPreferences.getInt("language_index", 1) == 1) {
                    showDialog(screenShotModel.message!!)
                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                    showDialog(screenShotModel.messageHindi!!)
                } else {
                    showDialog(screenShotModel.message!!)
                }
            }


        } catch (e: JSONException) {
            showDialog(getString(R.string.something_wrong))
        } catch (e: Exception) {
            e.printStackTrace()
            showDialog(getString(R.string.something_wrong))

        }
        // This runs after every branch, so the bar is hidden and back works again whether the list
        // was bound or a dialog was shown.
        hideprogressbar()
    }
    private fun handleError(message:String){
        hideprogressbar()
        showDialog(message)
    }
    /**
     * Shows msg in the dialogpic layout as a full-width, centred dialog with no title. It can't be
     * cancelled by back or an outside touch, so OK is the only way out.
     */
    fun showDialog(msg: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        // Only the OK button stays visible, because the cancel view is hidden.
        cancle.visibility = View.GONE
        okay.text = getString(R.string.ok)

        txt.text = msg
        okay.setOnClickListener {
            dialog.dismiss()
            // Dismissing also finishes the activity, so every message shown here ends the screen.
            finish()
        }

    }

    override fun onBackPressed() {
        // While a request is pending, back is ignored.
        if (!wait!!)
            super.onBackPressed()
    }

    fun showProgressbar() {
        wait = true
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    fun hideprogressbar() {
        wait = false
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE
    }
}
