/*
 * Runs the one-time-code check for a device change: on opening, it asks the server to send a code
 * to the mobile number stored in shared preferences, then lets the user type the code and submit
 * it. Each request is a JSON object encrypted with Crypto.Encrypt and sent as plain text through
 * ApiInterface. Each SUCCESS reply is decrypted with Crypto.Decrypt and parsed as JSON. The
 * sessionId returned by the send call is saved in preferences and read back by the verify call, so
 * a send must succeed before verification can match. A CountDownView controls when the resend
 * option appears, through the TimerListener callback, and three dialog helpers report messages;
 * one of them closes the screen.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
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

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements TimerListener so that the countdown can call timerElapsed on this activity, which
 * swaps the running timer for the resend option.
 */
class OtpDeviceActivity : AppCompatActivity(), TimerListener {

    internal lateinit var resend_otp: TextView
    internal lateinit var resend_layout: LinearLayout
    internal lateinit var mainLayout: LinearLayout
    internal lateinit var timer_layout: LinearLayout
    internal lateinit var mobile_number_layout: LinearLayout
    internal lateinit var otp_layout: LinearLayout
    internal lateinit var desc_otp: TextView
    internal lateinit var desc_resend: TextView
    internal lateinit var resend_otp_d: TextView
    internal lateinit var desc_changeno: TextView
    /**
     * Wall-clock milliseconds captured in onCreate; onBackPressed measures the back-press lock
     * from this value.
     */
    internal var time: Long = 0
    internal lateinit var phone: EditText
    internal lateinit var enter_otp: EditText
    internal lateinit var send_otp: Button
    internal lateinit var scrollView: ScrollView
    /**
     * Preferences named by Common.pref_name. This screen reads temp_mobile, sessionId,
     * temp_androidKey, ISaNDkEY, language_index and whatsappNumber from them, and writes
     * sessionId.
     */
    internal lateinit var myPr: SharedPreferences
    internal lateinit var mAct: AppCompatActivity
    internal lateinit var verify: TextViewOutline
    internal lateinit var pbar: ProgressBar
    /**
     * Assigned once in onCreate; the !! in sendOTP and verify rely on onCreate having run first.
     */
    private var mAPIService: ApiInterface? = null

    /**
     * Countdown shown after a successful send; it calls back into timerElapsed when it runs out.
     */
    internal lateinit var cdv: CountDownView

    /**
     * Binds every view, wires the listeners and then calls sendOTP straight away. A code is
     * therefore requested on each creation of the activity, recreation included, because
     * savedInstanceState is never read.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otp_changed)
        mAct = this
        myPr = getSharedPreferences(Common.pref_name, 0)

        mAPIService = ApiUtils.getAPIService(mAct)
        // Recorded before any request, so the back-press window counts from the moment the screen
        // opened, not from when a reply arrived.
        time = System.currentTimeMillis()

        phone = this.findViewById<EditText>(R.id.phone)
        enter_otp = this.findViewById<EditText>(R.id.enter_otp)
        send_otp = this.findViewById<Button>(R.id.send_otp)
        verify = this.findViewById<TextViewOutline>(R.id.verify)
        mobile_number_layout = this.findViewById<LinearLayout>(R.id.mobile_number_layout)
        otp_layout = this.findViewById<LinearLayout>(R.id.otp_layout)
        timer_layout = this.findViewById<LinearLayout>(R.id.timer_layout)
        resend_layout = this.findViewById<LinearLayout>(R.id.resend_layout)
        mainLayout = this.findViewById<LinearLayout>(R.id.mainLayout)

        desc_otp = this.findViewById<TextView>(R.id.desc_otp)
        desc_resend = this.findViewById<TextView>(R.id.desc_resend)
        resend_otp_d = this.findViewById(R.id.resend_otp_d)
        resend_otp = this.findViewById(R.id.resend_otp)

        desc_changeno = this.findViewById(R.id.desc_changeno)
        scrollView = this.findViewById(R.id.scrollView)
        pbar = this.findViewById(R.id.pbar) as ProgressBar

        // Any exception while setting up this support link is caught and ignored, so the rest of
        // onCreate still runs.
        try {
            val whatsppus = findViewById<TextViewOutline>(R.id.whatsppus)
            // The label shows "+91 " followed by the stored whatsappNumber, or the default when
            // that key is absent.
            whatsppus.text = "+91 " + myPr.getString("whatsappNumber", "1234567890")
            whatsppus.setOnClickListener {
                // The message text is prefilled with the temp_mobile number, so the support chat
                // shows which number did not receive a code.
                val uri = Uri.parse("whatsapp://send?phone=+91" + myPr.getString("whatsappNumber", "1234567890")
                        + "&text=OTP not recieved for number " + myPr.getString("temp_mobile",
                        "1") + " for device change.")
                val sendIntent = Intent(Intent.ACTION_VIEW, uri)
                // Starting an ACTION_VIEW intent that no app can handle throws
                // ActivityNotFoundException. The query avoids that and shows a toast instead.
                if (packageManager.queryIntentActivities(sendIntent, 0).size > 0) {
                    startActivity(sendIntent)
                } else {
                    Toast.makeText(this, "Whatsapp not found", Toast.LENGTH_SHORT).show()
                }
            }
        }catch(x : Exception){

        }

            // The listener is registered before sendOTP runs, so the timer started in the reply
            // already reports back to this activity.
            cdv = this.findViewById(R.id.countdownview)
            cdv.setListener(this)


            verify.setOnClickListener {
                ClickSound(mAct).playSound()
                // trim { it <= ' ' } strips spaces and control characters from both ends, so "
                // 1234 " is sent as "1234". Input made only of whitespace counts as empty and
                // shows the otpSent dialog without contacting the server.
                if (enter_otp.text.toString().trim() { it <= ' ' }.length != 0) {
                    verify(enter_otp.text.toString().trim() { it <= ' ' })
                } else {
                    val msg = getString(R.string.otpSent)
                    dialogVr(msg)
                }
            }

            // Clicks only do something visible once timerElapsed has made this layout shown and
            // enabled; a successful send hides and disables it again.
            resend_layout.setOnClickListener {
                ClickSound(mAct).playSound()
                sendOTP()
            }

            // sendOTP only enqueues the call, so initView runs before any reply arrives.
            sendOTP()
            initView()
        }

        /**
         * Requests a new code for temp_mobile and, on success, starts the countdown and saves the
         * sessionId that verify needs.
         */
        private fun sendOTP() {
            showProgressbar()
            // The form stays hidden until a SUCCESS reply is handled. A reply that does not decrypt
            // or parse, an unreadable error body or a failed call shows it too, with the resend
            // option and the common error.
            mainLayout.visibility = View.GONE
            var `object` = JSONObject()

            try {
                // The literal default is used only when temp_mobile has never been saved.
                `object`.put("phoneNumber", myPr.getString("temp_mobile", "1231231232"))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            try {
                // The body is the encrypted JSON string sent as text/plain in UTF-8. The server
                // reply is decrypted the same way in onResponse.
                body = Crypto.Encrypt(`object`.toString(), this)
                        .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {

            }

            // On Android, Retrofit delivers these callbacks on the main thread, which is why they
            // change views directly.
            mAPIService!!.sendchangeDevice(body!!).enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // The HTTP code chooses among three branches: the SUCCESS resource, the
                    // SERVER_404 resource, and every other code.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val statusList = response.body()
                        try {
                            val js = JSONObject(Crypto.Decrypt(statusList, this@OtpDeviceActivity))
                            // Replaces the "bbb" marker in otpDesc with six asterisks and
                            // everything after the sixth character. For example, "9876543210"
                            // becomes "******3210". A stored number shorter than six characters
                            // throws here and falls into the catch below.
                            desc_otp.text = getString(R.string.otpDesc).replace("bbb", "******" +
                                    myPr.getString("temp_mobile", "1")!!.substring(6))
                            mainLayout.visibility = View.VISIBLE
                            // The countdown restarts from 100000 on every successful send,
                            // including sends made from the resend option.
                            cdv.setInitialTime(100000)
                            cdv.start()

                            val editor = myPr.edit()
                            // commit writes synchronously, so the sessionId is already stored when
                            // the user submits the code and verify reads it.
                            editor!!.putString("sessionId", js.getString("sessionId"))
                            editor!!.commit()

                            // While the timer runs, the resend views are hidden and disabled;
                            // timerElapsed reverses exactly these four changes.
                            resend_layout.visibility = View.GONE
                            timer_layout.visibility = View.VISIBLE
                            cdv.setVisibility(View.VISIBLE)
                            resend_layout.isEnabled = false
                            resend_otp_d.isEnabled = false
                            resend_otp.isEnabled = false
                            // A reply with status false has still started the timer and saved the
                            // sessionId. The message is chosen by language_index: 2 selects
                            // messageHindi, and any other value selects message.
                            if (!js.getBoolean("status")) {
                                if (myPr.getInt("language_index", 1) == 1) {
                                    dialog(js.getString("message"))
                                } else if (myPr.getInt("language_index", 1) == 2) {
                                    dialog(js.getString("messageHindi"))
                                } else {
                                    dialog(js.getString("message"))
                                }
                            }
                        } catch (e: Exception) {
                            // If the failure happens after cdv.start, timerElapsed stops the
                            // countdown and offers resend in its place.
                            mainLayout.visibility = View.VISIBLE
                            timerElapsed()
                            dialog(getString(R.string.common_error))
                        }
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        dialogError(getString(R.string.common_error), resources.getInteger(R.integer.SERVER_404).toString(), null)
                    } else {
                        hideprogressbar()
                        try {
                            // A parsed error message goes to dialogError, whose OK closes the
                            // screen. An unreadable error body shows the form with the resend option
                            // and falls back to the plain dialog, which only dismisses.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            dialogError(jObjError.getString("message"), response.code().toString(), null)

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

                // Runs for network or conversion failures with no HTTP reply. The form is shown
                // with the resend option so the user can try again.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    mainLayout.visibility = View.VISIBLE
                    timerElapsed()
                    dialog(getString(R.string.common_error))
                }
            })
        }

        /**
         * Submits the typed code together with the stored phone number, sessionId, temp_androidKey
         * and ISaNDkEY flag. If a key is missing, its literal default is sent.
         */
        private fun verify(otp: String) {
            showProgressbar()
            var `object` = JSONObject()

            try {
                `object`.put("phoneNumber", myPr.getString("temp_mobile", "1231231232"))
                `object`.put("OTP", otp)
                `object`.put("sessionId", myPr.getString("sessionId", "1323gfd"))
                `object`.put("androidKey", myPr.getString("temp_androidKey", "1323gfd"))
                `object`.put("isAndroidKey", myPr.getBoolean("ISaNDkEY", false))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            try {
                body = Crypto.Encrypt(`object`.toString(), this)
                        .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {

            }

            mAPIService!!.changeDeviceVerify(body!!).enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val statusList = response.body()
                        try {
                            val js = JSONObject(Crypto.Decrypt(statusList, this@OtpDeviceActivity))
                            // A status of true means the server accepted the code; anything else
                            // keeps the user on this screen.
                            if (js.getBoolean("status")) {
                                // Device change confirmed: reset stored data and restart from the splash screen
                                myPr.edit().clear().commit()
                                // NEW_TASK together with CLEAR_TASK starts SplashActivity as the
                                // root of a fresh task and drops every activity behind it. finish
                                // then ends this instance.
                                val i = Intent(mAct, SplashActivity::class.java)
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                startActivity(i)
                                finish()
                            } else {
                                // A rejected code is shown with dialogVr, which only dismisses, so
                                // the user can correct the entry and submit again. The countdown
                                // is left as it is.
                                if (myPr.getInt("language_index", 1) == 1) {
                                    dialogVr(js.getString("message"))
                                } else if (myPr.getInt("language_index", 1) == 2) {
                                    dialogVr(js.getString("messageHindi"))
                                } else {
                                    dialogVr(js.getString("message"))
                                }
                            }
                        } catch (es: Exception) {
                            // A reply that fails to decrypt or lacks status keeps the screen open
                            // with the common error.
                            dialog(getString(R.string.common_error))
                        }

                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        dialogError(getString(R.string.common_error), resources.getInteger(R.integer.SERVER_404).toString(), null)
                    } else {
                        hideprogressbar()
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            dialogError(jObjError.getString("message"), response.code().toString(), null)

                        } catch (e: JSONException) {
                            dialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            dialog(getString(R.string.common_error))
                        }

                    }
                }

                // The form was never hidden during verify, so only the spinner is cleared before
                // the error is shown.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    dialog(getString(R.string.common_error))
                }
            })
        }

        /**
         * INVISIBLE keeps the scroll view's layout space while the spinner shows. Every response
         * branch in sendOTP and verify calls hideprogressbar to bring the view back.
         */
        fun showProgressbar() {
            pbar.setVisibility(View.VISIBLE)
            scrollView.setVisibility(View.INVISIBLE)
        }

        fun hideprogressbar() {
            pbar.setVisibility(View.GONE)
            scrollView.setVisibility(View.VISIBLE)
        }

        /**
         * Shows a full-width, non-cancelable dialog with a transparent background whose OK only
         * dismisses it. show is skipped once the activity is finishing, so a late callback does
         * not open a window over a closing screen.
         */
        private fun dialog(msg: String) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialogpic)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            val lp = WindowManager.LayoutParams()
            val window = dialog.window
            lp.copyFrom(window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            window.attributes = lp
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!isFinishing) {
                dialog.show()
            }
            val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
            val title = dialog.findViewById(R.id.title) as AppCompatTextView
            val cancel = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
            val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
            okay.text = getString(R.string.ok)
            txt.text = msg
            okay.setOnClickListener {
                ClickSound(mAct).playSound()
                dialog.dismiss()
            }

        }

        /**
         * Builds the same layout and behaviour as dialog, using mAct as context. It reports
         * results of the code entry: an empty field or a rejected code.
         */
        private fun dialogVr(msg: String) {
            val dialog = Dialog(mAct)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialogpic)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            val lp = WindowManager.LayoutParams()
            val window = dialog.window
            lp.copyFrom(window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            window.attributes = lp
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!isFinishing) {
                dialog.show()
            }
            val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
            val title = dialog.findViewById(R.id.title) as AppCompatTextView

            val cancel = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
            val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
            okay.text = getString(R.string.ok)


            txt.text = msg
            okay.setOnClickListener {
                ClickSound(mAct).playSound()
                dialog.dismiss()
            }

        }

        /**
         * Built like dialog, but OK finishes the activity instead of dismissing. Because the
         * dialog is not cancelable, that OK is the only way out, so every call here ends the
         * screen.
         */
        private fun dialogError(msg: String, code: String, title: String?) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialogpic)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            val lp = WindowManager.LayoutParams()
            val window = dialog.window
            lp.copyFrom(window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            window.attributes = lp
            window.attributes.windowAnimations = R.style.DialogAnimation
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (!isFinishing) {
                dialog.show()
            }
            val txt = dialog.findViewById(R.id.txt) as AppCompatTextView
            val title1 = dialog.findViewById(R.id.title) as AppCompatTextView
            val cancel = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
            val okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
            okay.text = getString(R.string.ok)
            txt.text = msg
            // Closing an error dialog leaves the screen
            okay.setOnClickListener {
                ClickSound(mAct).playSound()
                finish()
            }

        }

        /**
         * Called by the countdown when it ends, and directly by the error paths in sendOTP. It
         * stops the timer and enables all three resend views so a click reaches resend_layout's
         * listener.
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

        // Back is blocked for the first 30 seconds after the screen opens
        override fun onBackPressed() {
            // Example: a press 12 s after opening gives 12000 < 30000 and shows the otpSent toast.
            // A press at 31 s goes back normally.
            if (System.currentTimeMillis() - time < 30000) {
                Toast.makeText(this, getString(R.string.otpSent), Toast.LENGTH_SHORT).show()
            } else {
                super.onBackPressed()
                finish()
            }
        }

        /**
         * Assigned in initView; the listeners there dereference them with !!.
         */
        private var call : ImageView? = null
        private var whatsapp : ImageView? = null

        /**
         * Binds the call and WhatsApp icons, which only exist as views after setContentView in
         * onCreate.
         */
        private fun initView() {
            call = findViewById(R.id.call);
            whatsapp = findViewById(R.id.whatsappOTP);

            call!!.setOnClickListener {
                ClickSound(mAct).playSound()
            }
            whatsapp!!.setOnClickListener {
                ClickSound(mAct).playSound()
                // Unlike the link set up in onCreate, this one uses a fixed number with no
                // prefilled message.
                val uri = Uri.parse("whatsapp://send?phone=+915550100000")
                val sendIntent = Intent(Intent.ACTION_VIEW, uri)
                // Same handler check as in onCreate: without an app that can open the link, a
                // toast is shown instead of starting the intent.
                if (packageManager.queryIntentActivities(sendIntent, 0).size > 0) {
                    startActivity(sendIntent)
                } else {
                    Toast.makeText(this, "Whatsapp not found", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
