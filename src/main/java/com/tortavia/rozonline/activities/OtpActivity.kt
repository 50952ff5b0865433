/*
 * Runs a phone-number check by one-time code. When the screen is created it asks the server to
 * send a code to the stored mobile number, then sends the code the user types back to be checked.
 * Both requests build a JSON object from SharedPreferences values, encrypt it with Crypto.Encrypt
 * into a text body, and decrypt a successful reply with Crypto.Decrypt. The send reply's sessionId
 * is saved to preferences and read back by the verify request, so the two calls share state
 * through preferences. A CountDownView started after each good send calls timerElapsed when it
 * runs out, which swaps the timer for the resend option; of the three message dialogs, only
 * dialogError closes the screen.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.countdownview.core.TimerListener
import com.tortavia.rozonline.countdownview.widget.CountDownView
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity is its own TimerListener, so the countdown view reports expiry straight into
 * timerElapsed once onCreate registers it.
 */
class OtpActivity : AppCompatActivity(), TimerListener {

    /**
     * Holds this same activity and is used as the context for click sounds, one dialog and
     * navigation intents.
     */
    internal lateinit var mAct: AppCompatActivity
    /**
     * Opened with Common.pref_name; request fields are read from it, and sessionId and IsVerify
     * are written to it.
     */
    internal lateinit var myPr: SharedPreferences
    /**
     * Assigned in onCreate and dereferenced with !! by both requests, so neither request may run
     * before onCreate has set it.
     */
    private var mAPIService: ApiInterface? = null
    /**
     * Creation time in milliseconds; onBackPressed measures its 30 second lock from this value,
     * and a resend does not reset it.
     */
    internal var time: Long = 0

    internal lateinit var phone: EditText
    internal lateinit var enter_otp: EditText
    internal lateinit var send_otp: Button
    internal lateinit var verify: TextViewOutline
    internal lateinit var mobile_number_layout: LinearLayout
    internal lateinit var otp_layout: LinearLayout
    internal lateinit var timer_layout: LinearLayout
    internal lateinit var resend_layout: LinearLayout
    internal lateinit var mainLayout: LinearLayout
    internal lateinit var desc_otp: TextView
    internal lateinit var desc_resend: TextView
    internal lateinit var resend_otp_d: TextView
    internal lateinit var resend_otp: TextView
    internal lateinit var desc_changeno: TextView
    internal lateinit var change_mobile: TextView
    internal lateinit var cdv: CountDownView
    internal lateinit var scrollView: ScrollView
    internal lateinit var pbar: ProgressBar

    private lateinit var whatsapp: ImageView

    /**
     * Binds every view and wires the listeners, then calls sendOTP, so each launch of this screen
     * asks for a fresh code without any user action.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp)

        mAct = this
        myPr = getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
        mAPIService = ApiUtils.getAPIService(mAct)
        time = System.currentTimeMillis()
        phone = findViewById(R.id.phone) as EditText
        enter_otp = findViewById(R.id.enter_otp) as EditText
        send_otp = findViewById(R.id.send_otp) as Button
        verify = findViewById(R.id.verify) as TextViewOutline
        mobile_number_layout = findViewById(R.id.mobile_number_layout) as LinearLayout
        otp_layout = findViewById(R.id.otp_layout) as LinearLayout
        timer_layout = findViewById(R.id.timer_layout) as LinearLayout
        resend_layout = findViewById(R.id.resend_layout) as LinearLayout
        mainLayout = findViewById(R.id.mainLayout) as LinearLayout
        desc_otp = findViewById(R.id.desc_otp) as TextView
        desc_resend = findViewById(R.id.desc_resend) as TextView
        resend_otp_d = findViewById(R.id.resend_otp_d) as TextView
        resend_otp = findViewById(R.id.resend_otp) as TextView
        desc_changeno = findViewById(R.id.desc_changeno) as TextView
        change_mobile = findViewById(R.id.change_mobile) as TextView
        scrollView = findViewById(R.id.scrollView) as ScrollView
        pbar = findViewById(R.id.pbar) as ProgressBar
        cdv = findViewById(R.id.countdownview) as CountDownView
        // Without this registration the countdown would run out silently and the resend option
        // would never appear after a good send.
        cdv.setListener(this)
        verify.setOnClickListener { view->
           ClickSound(mAct).playSound()
            // The trim predicate drops every character whose code is at or below a space, so input
            // of only blanks counts as empty and shows the otpSent text instead of sending a
            // request.
            if (enter_otp.text.toString().trim { it <= ' ' }.length == 0) {
                dialogVr(getString(R.string.otpSent))
            } else {
                verify(enter_otp.text.toString().trim { it <= ' ' })
            }
        }
        // Any exception while binding the support number is swallowed so the rest of onCreate
        // still runs; the click lambda runs later, outside this try.
        try {
            val whatsppus = findViewById<TextViewOutline>(R.id.whatsppus)
            // The second getString argument is only the fallback when the whatsappNumber key is
            // absent from preferences.
            whatsppus.setText("+91 " + myPr.getString("whatsappNumber", "1234567890"))
            whatsppus.setOnClickListener { view->

                val uri = Uri.parse("whatsapp://send?phone=+91" + myPr.getString("whatsappNumber", "1234567890") + "&text=" + "OTP not recieved for number " + myPr.getString("temp_mobile", "1"))

                val intent = Intent(Intent.ACTION_VIEW, uri)

                val pm = packageManager
                // With flags 0 this lists the activities able to open the link; when the list is
                // empty a toast is shown, because starting an intent nothing can handle would
                // throw ActivityNotFoundException.
                val activityList = pm.queryIntentActivities(intent, 0)
                if (activityList.size > 0) {
                    startActivity(intent)
                } else {
                    Toast.makeText(this@OtpActivity, "Whatsapp not found", Toast.LENGTH_SHORT).show()
                }
            }
        }catch (e: Exception){

        }
        // The success path of sendOTP hides and disables this layout and timerElapsed shows and
        // enables it, so a resend is only reachable once the countdown ends or a send has failed.
        resend_layout.setOnClickListener {view->
            ClickSound(mAct).playSound()
            sendOTP()
        }
        change_mobile.setOnClickListener { view->
            ClickSound(mAct).playSound()
            // Opens ChangeNumberActivity with the int extra kk set to 2 and leaves this screen on
            // the back stack.
            val intent = Intent(mAct, ChangeNumberActivity::class.java)
            intent.putExtra("kk", 2)
            startActivity(intent)
        }
        sendOTP()
        initView()
    }

    /**
     * Hides the form behind the progress bar and enqueues the send request; each branch of the
     * callback hides the progress bar again, and the paths differ in whether the form, timer or
     * resend option come back.
     */
    private fun sendOTP() {
        showProgressbar()
        // The main layout stays hidden until a response is handled. A server error with a message
        // shows a dialog that closes the screen; other failures show it with the resend option.
        mainLayout!!.visibility = View.GONE
        // Every field falls back to a Common value or a literal when its preference is missing; a
        // JSONException is only printed, leaving whatever fields were already put.
        val jRequest = JSONObject()
        try {
            jRequest.put("regId", myPr.getInt("regId", Common.regId))
            jRequest.put("uniqueId", myPr.getString("uniqueId", Common.unique))
            jRequest.put("phoneNumber", myPr.getString("mobileNumber", "1231231232"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var body: RequestBody? = null
        try {
            // The encrypted JSON string goes out as a text/plain UTF-8 body, not as a JSON body.
            body = Crypto.Encrypt(jRequest.toString(), this@OtpActivity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        } catch (e: Exception) {


        }

        mAPIService!!.send(body!!).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {

                // Status codes are compared against the integer resources SUCCESS and SERVER_404
                // rather than literals.
                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val responseValues = response.body()
                    try {
                        val jResponse = JSONObject(Crypto.Decrypt(responseValues, this@OtpActivity))
                        // Masks the number as six asterisks plus everything from index 6, so
                        // 0123456789 becomes ******6789 in place of bbb; a stored number shorter
                        // than six characters makes substring throw, which falls into the catch
                        // below.
                        desc_otp!!.text = getString(R.string.otpDesc).replace("bbb", "******" + myPr.getString("mobileNumber", "1")!!.substring(6), false)
                        mainLayout!!.visibility = View.VISIBLE
                        // Restarts the countdown from 100000 on every successful send, including
                        // resends.
                        cdv.initialTime = 100000
                        cdv.start()
                        val editor = myPr.edit()
                        // getString throws if sessionId is absent; because the timer has already
                        // started, the catch then calls timerElapsed, which stops it and brings
                        // back the resend option.
                        editor.putString("sessionId", jResponse.getString("sessionId"))
                        // commit writes synchronously, so the new sessionId is stored before the
                        // user can submit a code for verify to read.
                        editor.commit()
                        resend_layout.visibility = View.GONE
                        timer_layout.visibility = View.VISIBLE
                        cdv.visibility = View.VISIBLE
                        resend_layout.isEnabled = false
                        resend_otp_d.isEnabled = false
                        resend_otp.isEnabled = false

                        // A false status still leaves the timer running and the sessionId saved;
                        // language_index 2 picks messageHindi, while 1 or any other value picks
                        // message, and this dialog does not close the screen.
                        if (!jResponse.getBoolean("status")) {
                            if (myPr.getInt("language_index", 1) == 1) {
                                dialog(jResponse.getString("message"))
                            } else if (myPr.getInt("language_index", 1) == 2) {
                                dialog(jResponse.getString("messageHindi"))
                            } else {
                                dialog(jResponse.getString("message"))
                            }
                        }
                    } catch (ignored: Exception) {
                        // Decryption, parsing or a missing field all land here: the form is shown,
                        // the resend option replaces the timer, and a generic error appears.
                        mainLayout.visibility = View.VISIBLE
                        timerElapsed()
                        dialog(getString(R.string.common_error))
                    }

                    // Runs after both the try and the catch, so the spinner is always removed on
                    // the SUCCESS path.
                    hideprogressbar()
                } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                    hideprogressbar()
                    // The form stays hidden here, and dismissing dialogError finishes the
                    // activity, so a 404 ends this screen.
                    dialogError(getString(R.string.common_error), resources.getInteger(R.integer.SERVER_404).toString(), null)
                } else {
                    hideprogressbar()
                    try {
                        // Error bodies are expected to be JSON with a "message" field. Anything
                        // else shows the form with the resend option and the common error in a
                        // plain dialog that does not close the screen.
                        val jError = JSONObject(response.errorBody()!!.string())

                        dialogError(jError.getString("message"), response.code().toString(), null)

                    } catch (e: JSONException) {
                        mainLayout.visibility = View.VISIBLE
                        timerElapsed()
                        dialog(getString(R.string.common_error))
                    } catch (e: Exception) {
                        mainLayout.visibility = View.VISIBLE
                        timerElapsed()
                        dialog(getString(R.string.common_error))
                    }

                }


            }

            // Called for network failures and for errors converting the response; the user gets
            // the form back with resend enabled.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                mainLayout.visibility = View.VISIBLE
                timerElapsed()
                dialog(getString(R.string.common_error))
            }
        })


    }

    /**
     * Sends the typed code together with the sessionId saved by the last successful send; if no
     * session was saved yet, the literal fallback is sent instead.
     */
    private fun verify(otp: String) {
        showProgressbar()

        val jRequest = JSONObject()
        try {
            jRequest.put("regId", myPr.getInt("regId", Common.regId))
            jRequest.put("uniqueId", myPr.getString("uniqueId", Common.unique))
            jRequest.put("phoneNumber", myPr.getString("mobileNumber", "1231231232"))
            jRequest.put("OTP", otp)
            jRequest.put("sessionId", myPr.getString("sessionId", "1323gfd"))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var body: RequestBody? = null
        try {
            body = Crypto.Encrypt(jRequest.toString(), this@OtpActivity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        } catch (e: Exception) {


        }

        mAPIService!!.verify(body!!).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {

                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val responseValues = response.body()
                    try {
                        val jResponse = JSONObject(Crypto.Decrypt(responseValues, this@OtpActivity))


                        // A true status marks the account verified; Utils.getLoginFrom equal to 1
                        // only finishes, returning to whatever lies beneath, while any other
                        // value, null included, opens LanguageActivity first.
                        if (jResponse.getBoolean("status")) {


                            val editor = myPr.edit()
                            editor.putBoolean("IsVerify", true)
                            // commit stores IsVerify synchronously before the screen is finished.
                            editor.commit()
                            val utils = Utils(this@OtpActivity)
                            val loginFrom = utils.getLoginFrom()

                            if (loginFrom != null && loginFrom == 1) {
                                finish()
                            } else {
                                val intent = Intent(mAct, LanguageActivity::class.java)

                                startActivity(intent)
                                finish()
                            }
                        } else {
                            // Same language choice as in sendOTP, but through dialogVr, so the
                            // screen stays open for another try.
                            if (myPr.getInt("language_index", 1) == 1) {
                                dialogVr(jResponse.getString("message"))
                            } else if (myPr.getInt("language_index", 1) == 2) {
                                dialogVr(jResponse.getString("messageHindi"))
                            } else {
                                dialogVr(jResponse.getString("message"))
                            }
                        }
                    } catch (ignored: Exception) {
                        // Covers decryption, parse and missing-field failures with a generic
                        // message while keeping the form usable.
                        dialogVr(getString(R.string.common_error))
                    }

                    hideprogressbar()
                } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                    hideprogressbar()
                    // As in sendOTP, a 404 shows dialogError, whose OK button closes the screen.
                    dialogError(getString(R.string.common_error), resources.getInteger(R.integer.SERVER_404).toString(), null)
                } else {
                    hideprogressbar()
                    try {
                        val jError = JSONObject(response.errorBody()!!.string())
                        dialogError(jError.getString("message"), response.code().toString(), null)

                    } catch (e: JSONException) {
                        // Unlike sendOTP, these paths leave the form and timer untouched, since
                        // verify never hid the form.
                        dialog(getString(R.string.common_error))
                    } catch (e: Exception) {
                        dialog(getString(R.string.common_error))
                    }

                }


            }

            // A network or conversion failure only shows the generic error; the typed code stays
            // in the field for a retry.
            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                dialog(getString(R.string.common_error))
            }
        })


    }

    /**
     * INVISIBLE keeps the scroll view's space in the layout while the spinner shows;
     * hideprogressbar restores it, and each callback branch above calls that.
     */
    fun showProgressbar() {
        pbar!!.visibility = View.VISIBLE
        scrollView!!.visibility = View.INVISIBLE
    }

    fun hideprogressbar() {
        pbar!!.visibility = View.GONE
        scrollView!!.visibility = View.VISIBLE
    }

    /**
     * Builds a full-width, centred, transparent-backed dialog that neither the back key nor an
     * outside tap can cancel, so only OK dismisses it and the screen stays open.
     */
    private fun dialog(message: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // show is skipped once the activity is finishing, but the views below are still looked up
        // and filled in the dialog that is never displayed.
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txtCancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txtOkay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txtOkay.text = getString(R.string.ok)

        txt.text =message
        txtOkay.setOnClickListener { view->
            ClickSound(mAct).playSound()
            dialog.dismiss() }
    }

    /**
     * Matches dialog but uses mAct, which is this same activity, as its context; it is used for
     * feedback on code entry and verify replies.
     */
    private fun dialogVr(message: String) {
        val dialog = Dialog(this@OtpActivity.mAct)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txtCancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txtOkay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txtOkay.text = getString(R.string.ok)

        txt.text = message
        txtOkay.setOnClickListener { view->
            ClickSound(mAct).playSound()
            dialog.dismiss() }
    }

    /**
     * Uses the same layout as dialog, but OK both dismisses it and finishes the activity, which is
     * how the 404 and server-message error paths leave this screen.
     */
    private fun dialogError(message: String, code: String, title: String?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) {
            dialog.show()
        }
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txtCancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txtOkay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txtOkay.text = getString(R.string.ok)

        txt.text =message

        txtOkay.setOnClickListener { view->
            ClickSound(mAct).playSound()
            dialog.dismiss()
            finish()
        }

    }


    /**
     * Called by the countdown when it ends and directly by the error paths of sendOTP; stops the
     * countdown, hides the timer, and shows and enables the resend controls.
     */
    override fun timerElapsed() {
        cdv.stop()
        cdv.visibility = View.GONE
        timer_layout.visibility = View.GONE
        resend_layout.visibility = View.VISIBLE
        resend_layout.isEnabled = true
        resend_otp_d.isEnabled = true
        resend_otp.isEnabled = true
    }

    /**
     * Blocks leaving for 30000 ms after onCreate: a press at 12 seconds only shows the otpSent
     * toast, while one at 45 seconds runs the default back handling and finishes.
     */
    override fun onBackPressed() {
        if (System.currentTimeMillis() - time < 30000) {
            Toast.makeText(this, getString(R.string.otpSent), Toast.LENGTH_SHORT).show()
        } else {
            super.onBackPressed()
            finish()
        }
    }
    private lateinit var call:ImageView
    /**
     * Called at the end of onCreate to bind the call and whatsapp icons; the call icon only plays
     * the click sound.
     */
    private fun initView() {
        call = findViewById(R.id.call)
        whatsapp = findViewById(R.id.whatsapp)
        call.setOnClickListener{view->
            ClickSound(mAct).playSound()
        }
        whatsapp!!.setOnClickListener{view->
            ClickSound(mAct).playSound()

            // This icon uses a fixed number in its link instead of the whatsappNumber preference
            // used for the support number set up in onCreate.
            val uri = Uri.parse("whatsapp://send?phone=+910000000000")

            val intent = Intent(Intent.ACTION_VIEW, uri)

            val pm = packageManager
            // Same check as the support number: a toast replaces startActivity when no installed
            // activity can open the link.
            val activityList = pm.queryIntentActivities(intent, 0)
            if (activityList.size > 0) {
                startActivity(intent)
            } else {
                Toast.makeText(this@OtpActivity, "Whatsapp not found", Toast.LENGTH_SHORT).show()
            }
        }
    }

}
