/*
 * Runs the sign-in screen. On creation it first sends the server an encrypted bundle of device
 * identifiers to ask whether this device already has an account. If it does, the returned profile
 * is copied into shared preferences, the local word database is seeded on a background task, and
 * control moves to the main or OTP screen. If the server reports no account, the progress bar is
 * hidden and the Google and Facebook buttons become usable; both end in a Firebase credential
 * sign-in whose completion calls updateUI, which saves the profile and opens RegisterActivity.
 * Shared preferences named by Common.pref_name carry all state between these paths and the
 * following screens.
 */
package com.tortavia.rozonline.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.d.guessword.DatabaseHandler
import com.tortavia.rozonline.d.guessword.Logo
import com.tortavia.rozonline.database.SQLitehalper
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.Utils
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthCredential
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GoogleAuthProvider

import java.util.Arrays

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Activity that owns both the device lookup and the two social sign-in flows; every success path
 * finishes it and starts another screen.
 */
class SocialLogin : BaseActivity() {

    internal lateinit var mAuth: FirebaseAuth
    internal lateinit var callbackManager: CallbackManager
    internal lateinit var loginButton: LoginButton
    internal lateinit var mGoogleSignInClient: GoogleSignInClient
    /**
     * Preference file name shared with the other screens; every read and write here goes through
     * sharedPreferences opened with this name.
     */
    internal var pref_name = Common.pref_name
    internal lateinit var sharedPreferences: SharedPreferences
    internal lateinit var cd: ConnectionDetector
    internal lateinit var activity: AppCompatActivity
    internal lateinit var sqlitehelper: SQLitehalper
    /**
     * Holds the device lookup request created in findTheUser, so it is only initialised once that
     * method runs with a network connection.
     */
    internal lateinit var call: Call<String>
    /**
     * Nullable, but assigned in onCreate before findTheUser dereferences it with !!.
     */
    private var mAPIService: ApiInterface? = null
    private var pbar: ProgressBar? = null
    /**
     * Facebook permission name, used both to request the email permission and to detect that the
     * user refused it.
     */
    private val EMAIL = "email"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gmail_login)
        activity = this@SocialLogin
        // Preferences must be opened before findTheUser and the callbacks, which all write through
        // this object.
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        sqlitehelper = SQLitehalper(activity)
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)

        mAuth = FirebaseAuth.getInstance()

        // Requesting an ID token with the web client id is what lets firebaseAuthWithGoogle build
        // a GoogleAuthProvider credential; without it acct.idToken would have nothing to pass.
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)

        // The Google button plays a click sound and then launches the Google account picker, whose
        // result returns through onActivityResult with RC_SIGN_IN.
        findViewById<View>(R.id.sign_in_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity).playSound()
                signIn()
            }
        })

        val tvDesc = findViewById<TextView>(R.id.gmail_description)
        val txt = getString(R.string.terms_privacy_text_with_url)
        // The terms text is HTML, so it is rendered as spans and given LinkMovementMethod so its
        // links respond to taps.
        tvDesc.text = Html.fromHtml(txt)
        tvDesc.isClickable = true
        tvDesc.movementMethod = LinkMovementMethod.getInstance()

        //----------------------------------- Facebook login section...

        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create()

        // The login button sends its result through LoginManager, so the callback registered below
        // receives the outcome once onActivityResult forwards it to callbackManager.
        loginButton = findViewById(R.id.login_button)
        // Only the email permission is requested, because the Firebase profile saved in updateUI
        // relies on an email address.
        loginButton.setReadPermissions(Arrays.asList(EMAIL))

        // Callback registration
        LoginManager.getInstance().registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {

                    // A result without a token gives no credential to exchange, so nothing happens
                    // in that case.
                    if (loginResult.accessToken != null) {
                        // If the user granted login but refused email, the login is requested
                        // again with the email permission instead of signing in without it.
                        if (loginResult.recentlyDeniedPermissions.contains(EMAIL)) {
                            LoginManager.getInstance().logInWithReadPermissions(
                                this@SocialLogin,
                                Arrays.asList(EMAIL)
                            )
                        } else {
                            handleFacebookAccessToken(loginResult.accessToken!!)
                        }
                    }

                }

                // Cancel and error both call updateUI(null), which does nothing, so the screen
                // simply stays on the login buttons.
                override fun onCancel() {
                    updateUI(null)
                }

                override fun onError(error: FacebookException) {
                    updateUI(null)
                }
            }
        )

//----------------------------------- Facebook login section...
        pbar = findViewById(R.id.pbar)
        findTheUser()
    }


    /**
     * Single entry point for both providers' results: Facebook's callbackManager gets every result
     * first, then only the RC_SIGN_IN code is treated as a Google sign-in.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            // The task is built straight from the returned intent; getResult throws ApiException
            // when the sign-in was cancelled or failed, which the catch reports as a toast.
            val task: Task<GoogleSignInAccount> = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                firebaseAuthWithGoogle(account!!)
            } catch (e: ApiException) {
                Log.e("ERRR-->", e.message)
                Log.e("ERRR-->", e.cause.toString())
                Log.e("ERRR-->", e.statusCode.toString())
                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
            }

        }

    }

    /**
     * Exchanges the Google ID token for a Firebase credential; the progress dialog stays up until
     * Firebase completes, on success or failure.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount) {
        showProgressDialog()

        val credential: AuthCredential = GoogleAuthProvider.getCredential(acct.idToken, null)
        // The listener is tied to this activity, so Play services drops it if the activity stops
        // before sign-in completes.
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this@SocialLogin,
                object : OnCompleteListener<AuthResult> {
                    override fun onComplete(task: Task<AuthResult>) {
                        // On success the Firebase user, not the Google account, is passed on, so
                        // the saved name, email and photo come from Firebase.
                        if (task.isSuccessful) {
                            val user = mAuth.currentUser
                            updateUI(user)
                        } else {
                            Toast.makeText(
                                activity,
                                getString(R.string.authentication_failed) + task.exception!!,
                                Toast.LENGTH_SHORT
                            ).show()
                            updateUI(null)
                        }

                        hideProgressDialog()
                    }
                })

    }


    /**
     * Starts the Google account picker; the outcome arrives in onActivityResult under RC_SIGN_IN.
     */
    private fun signIn() {
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, RC_SIGN_IN)
    }

    /**
     * Same flow as firebaseAuthWithGoogle, but the credential is built from the Facebook access
     * token string.
     */
    private fun handleFacebookAccessToken(token: AccessToken) {
        showProgressDialog()

        val credential = FacebookAuthProvider.getCredential(token.token)
        mAuth.signInWithCredential(credential)
            .addOnCompleteListener(this@SocialLogin, object : OnCompleteListener<AuthResult> {
                override fun onComplete(task: Task<AuthResult>) {
                    if (task.isSuccessful) {
                        val user = mAuth.currentUser
                        updateUI(user)
                    } else {
                        Toast.makeText(
                            activity,
                            getString(R.string.authentication_failed) + task.exception!!,
                            Toast.LENGTH_SHORT
                        ).show()
                        updateUI(null)
                    }

                    hideProgressDialog()
                }
            })
    }

    /**
     * A null user leaves the screen unchanged; a signed-in user has their profile saved and is
     * sent to registration.
     */
    private fun updateUI(user: FirebaseUser?) {

        if (user != null) {

            val editor = sharedPreferences.edit()
            // Concatenating with an empty string converts the photo Uri to text, since preferences
            // store strings.
            editor.putString("image_url", "" + user.photoUrl)
            editor.putString("name", user.displayName)
            editor.putString("email", user.email)
            // gmailDone marks that social sign-in finished; findTheUser sets the same flag for
            // accounts restored from the server.
            editor.putBoolean("gmailDone", true)
            // commit writes synchronously, so the values are on disk before RegisterActivity
            // starts.
            editor.commit()

            // finish only marks the activity as finishing, so the startActivity call that follows
            // still runs.
            finish()
            startActivity(Intent(activity, RegisterActivity::class.java))
            // The Facebook session is ended once its profile has been copied, so the app keeps
            // only the Firebase-derived values.
            LoginManager.getInstance().logOut()

        }

    }

    companion object {
        private val TAG = "☻Ω☻♥♠○◘"
        /**
         * Request code for the Google picker; any value works as long as signIn and
         * onActivityResult use the same one.
         */
        private val RC_SIGN_IN = 234
    }

    //--------------------------------------------------FOR ONLY NEW GMAIL USER SECTION START-----------------

    private fun findTheUser() {
        // The login layout is hidden while the lookup runs, so the user cannot start a social
        // sign-in until the server has answered.
        showProgressbar()

        if (cd.isConnectingToInternet) {
            // The request is a JSON object with three keys, deviceKey, simSerialKey and
            // androidKey, encrypted as a whole before sending.
            val jRequest = JSONObject()
            val androidKey = androidId()
            val device_id = deviceId()
            val simSerialKey = simSerialNO()

            try {
                jRequest.put("deviceKey", device_id)
                jRequest.put("simSerialKey", simSerialKey)
                jRequest.put("androidKey", androidKey)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var locarray: RequestBody? = null

            try {
                // The encrypted string is sent as a plain-text body; the response body is likewise
                // an encrypted string, decrypted in onResponse.
                locarray = Crypto.Encrypt(
                    jRequest.toString(),
                    activity
                ).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            call = mAPIService!!.device(locarray!!)
            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {

                    // A success code alone does not mean the device is known; the decrypted status
                    // field decides that.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val resp = response.body()
                        try {
                            val decrypted = Crypto.Decrypt(resp, activity)
                            val responseObject = JSONObject(decrypted)

                            // status true means an existing account: every profile field the
                            // server returns is copied into preferences, and any missing key
                            // throws JSONException and only hides the progress bar.
                            if (responseObject.getBoolean("status")) {
                                val editor3 = sharedPreferences.edit()
                                editor3.putInt("regId", responseObject.getInt("regId"))
                                editor3.putString("uniqueId", responseObject.getString("uniqueId"))
                                editor3.putString(
                                    "mobileNumber",
                                    responseObject.getString("mobileNumber")
                                )
                                editor3.putString("name", responseObject.getString("name"))
                                editor3.putString("email", responseObject.getString("email"))
                                editor3.putString(
                                    "referralCode",
                                    responseObject.getString("referralCode")
                                )
                                editor3.putString(
                                    "parentName",
                                    responseObject.getString("parentName")
                                )
                                editor3.putString(
                                    "parentNumber",
                                    responseObject.getString("parentNumber")
                                )
                                editor3.putString("country", responseObject.getString("country"))
                                editor3.putBoolean("IsVerify", responseObject.getBoolean("isVerify"))
                                // Restored accounts always get language index 1 and are marked as
                                // logged in, whatever was stored before.
                                editor3.putInt("language_index", 1)
                                editor3.putBoolean("Login", true)
                                editor3.putBoolean("gmailDone", true)
                                editor3.commit()
                                // Database seeding and the next-screen decision are handed to
                                // CreateDBTask, so the progress bar stays visible instead of being
                                // hidden here.
                                val sql = CreateDBTask()
                                sql.execute()
                            } else {
                                Log.i("Response", "" + responseObject.getBoolean("status"))
                                hideprogressbar()
                            }
                        } catch (e: JSONException) {
                            hideprogressbar()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            hideprogressbar()
                        }

                    } else if (response.code() == resources.getInteger(R.integer.SERVER_400)) {
                        hideprogressbar()
                        showDialogf(getString(R.string.common_error) + " 400")
                        val editor3 = sharedPreferences.edit()
                        editor3.putString("temp_details", "E400")
                        editor3.commit()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialogf(getString(R.string.common_error) + " 404")
                        val editor3 = sharedPreferences.edit()
                        editor3.putString("temp_details", "E404")
                        editor3.commit()
                    } else {
                        hideprogressbar()
                        try {
                            // For other codes the error body is expected to be JSON with a message
                            // field; if parsing fails, the EE1 or EE2 branch runs instead.
                            val responseObject = JSONObject(response.errorBody()!!.string())
                            showDialogf(responseObject.getString("message") + " EE")
                            val editor3 = sharedPreferences.edit()
                            editor3.putString("temp_details", "EE")
                            editor3.commit()
                        } catch (e: JSONException) {
                            showDialogf(getString(R.string.common_error) + " EE1")
                            val editor3 = sharedPreferences.edit()
                            editor3.putString("temp_details", "EE1")
                            editor3.commit()
                        } catch (e: Exception) {
                            showDialogf(getString(R.string.common_error) + " EE2")
                            val editor3 = sharedPreferences.edit()
                            editor3.putString("temp_details", "EE2")
                            editor3.commit()
                        }

                    }
                }

                // Network failures and conversion errors land here, never in onResponse.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    showDialogf(getString(R.string.common_error) + " RE")
                    val editor3 = sharedPreferences.edit()
                    editor3.putString("temp_details", "RE")
                    editor3.commit()
                }
            })
        } else {
            // Without a connection no request is sent and the plain dialog, without a contact
            // option, is shown.
            hideprogressbar()
            showDialog(getString(R.string.internet_error))
        }

    }

    /**
     * One-button message dialog; it cannot be dismissed by tapping outside or by back, only with
     * OK.
     */
    fun showDialog(msg: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val mLayoutParams = WindowManager.LayoutParams()
        // Existing window attributes are copied first, so only width, height and gravity change.
        mLayoutParams.copyFrom(dialog.window!!.attributes)
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        mLayoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = mLayoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Callbacks can arrive after the activity has begun finishing, so the dialog is only shown
        // while it is still alive.
        if (!(activity as Activity).isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)

        txt_okay.text = getString(R.string.ok)

        txt.text = msg

        txt_okay.setOnClickListener({
            ClickSound(activity).playSound()
            dialog.dismiss()
        })
    }

    /**
     * Same dialog as showDialog, plus a second button relabelled as contact that opens
     * ContactusSignup; used for server errors.
     */
    fun showDialogf(msg: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)

        val mLayoutParams = WindowManager.LayoutParams()
        mLayoutParams.copyFrom(dialog.window!!.attributes)
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        mLayoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = mLayoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (!(activity as Activity).isFinishing) {
            dialog.show()
        }

        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)

        txt_okay.text = getString(R.string.ok)

        txt.text = msg

        txt_okay.setOnClickListener({
            ClickSound(activity).playSound()
            dialog.dismiss()
        })

        txt_cancle.text = "CONTACT US"
        txt_cancle.visibility = View.VISIBLE

        txt_cancle.setOnClickListener({
            ClickSound(activity).playSound()
            dialog.dismiss()
            val a = Intent(activity, ContactusSignup::class.java)
            startActivity(a)
        })
    }

    /**
     * Below Android Q the call goes through deviceIdNew, which also sets the ISaNDkEY flag; both
     * branches end by returning the Secure ANDROID_ID.
     */
    private fun androidId(): String {
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.Q -> deviceIdNew()
            else -> androidIdNew()
        }
    }

    @SuppressLint("HardwareIds")
    private fun androidIdNew(): String {
        val android_id = Settings.Secure.getString(
            contentResolver,
            Settings.Secure.ANDROID_ID
        )
        // A null or empty system value is reported as an empty string, so callers always get
        // non-null text.
        return if (android_id == null || android_id.isEmpty()) {
            ""
        } else {
            android_id
        }
    }

    @SuppressLint("HardwareIds")
    private fun deviceIdNew(): String {
        val tMgrNew = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1
            )
        }

        val editor = sharedPreferences.edit()
        editor.putBoolean("ISaNDkEY", true)
        editor.commit()
        return androidIdNew()
    }


    @SuppressLint("HardwareIds")
    private fun deviceId(): String {
        val tMgr = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1
            )
        }

        val IMEI: String = "defualtvalueDevice"
        return IMEI
    }


    @SuppressLint("HardwareIds")
    private fun simSerialNO(): String {
        val tMgr = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1
            )
        }

        val IMSI: String = "defualtvaluesim"
        return IMSI
    }

    /**
     * INVISIBLE keeps the login layout's space, so the screen does not reflow when it reappears.
     */
    fun showProgressbar() {
        pbar!!.visibility = View.VISIBLE
        val loginlayout: LinearLayout = findViewById(R.id.login_layout)
        loginlayout.visibility = View.INVISIBLE
    }

    fun hideprogressbar() {
        pbar!!.visibility = View.GONE
        val loginlayout: LinearLayout = findViewById(R.id.login_layout)
        loginlayout.visibility = View.VISIBLE
    }

    /**
     * Runs after a restored login: it seeds the local database off the main thread, then picks the
     * next screen.
     */
    inner class CreateDBTask : AsyncTask<Void, Void, String>() {

        override fun onPreExecute() {

            // findTheUser normally leaves the bar visible, so it is shown again only if something
            // hid it.
            if (pbar!!.isShown) {
                Log.i("androidId", "error1")
            } else {
                Log.i("androidId", "error2")
                showProgressbar()
            }
            super.onPreExecute()
        }

        /**
         * Adds the user row and four starter logos, numbered 1 to 4; the returned string is not
         * used by onPostExecute.
         */
        override fun doInBackground(vararg params: Void?): String {

            val db = DatabaseHandler(activity)
            db.addUser()
            db.addLogoEN(Logo("hornplease", "HORNPLEASE", 1))
            db.addLogoEN(Logo("rosegold", "ROSEGOLD", 2))
            db.addLogoEN(Logo("spiderman", "SPIDERMAN", 3))
            db.addLogoEN(Logo("sunlight", "SUNLIGHT", 4))

            return "pubg"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)

            // After a 400 ms delay, IsVerify decides the route: verified accounts go on,
            // unverified ones go to OtpActivity.
            Handler().postDelayed({

                if (sharedPreferences.getBoolean("IsVerify", false)) {
                    // Final Intent
                    val loginFrom: Int? = Utils(activity).getLoginFrom()
                    // When getLoginFrom returns 1 the activity only finishes, returning to
                    // whatever screen opened it, instead of starting MainActivity.
                    if (loginFrom != null && loginFrom == 1) {
                        finish()
                    } else {
                        val intent = Intent(activity, MainActivity::class.java)
                        startActivity(intent)
                        finish()
                    }

                } else {
                    Log.i("androidId", "error")
                    val intent = Intent(activity, OtpActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }, 400)
        }

    }

    //--------------------------------------------------FOR ONLY NEW GMAIL USER SECTION END-----------------

}
