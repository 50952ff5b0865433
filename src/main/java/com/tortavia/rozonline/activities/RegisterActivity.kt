/*
 * Runs the sign-up screen. It fills profile fields from shared preferences, attests the device
 * with SafetyNet as soon as the Play services client connects, then asks the backend whether this
 * device already has an account, and otherwise lets the user submit mobile, email and referral
 * details. Control runs initView, getData, initClient, onConnected, startVerification,
 * verifyOnline, decodeJWS, displayResults and findTheUser. Rejected signatures and attestation
 * failures also end in displayResults(false, false), so the device lookup runs either way. Both
 * backend calls send a Crypto-encrypted JSON body and decrypt the reply, and a true status writes
 * the profile to preferences and starts CreateDBTask.
 */
package com.tortavia.rozonline.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentSender
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.d.guessword.DatabaseHandler
import com.tortavia.rozonline.d.guessword.Logo
import com.tortavia.rozonline.database.SQLitehalper
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.safetynet.JWS
import com.tortavia.rozonline.safetynet.JWSRequest
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp
import com.tortavia.rozonline.utils.TextViewOutline
import com.tortavia.rozonline.utils.Utils
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.safetynet.SafetyNet
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.hbb20.CountryCodePicker
import com.scottyab.rootbeer.RootBeer

import de.hdodenhof.circleimageview.CircleImageView

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.security.SecureRandom

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Implements ConnectionCallbacks so that the SafetyNet GoogleApiClient built in initClient can
 * start attestation from onConnected. The view fields are nullable and dereferenced with !!, so
 * initView must bind them before any handler or dialog helper runs.
 */
class RegisterActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks {
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var profileImage: CircleImageView? = null
    private var userMobile: EditText? = null
    private var userName: EditText? = null
    private var useEmail: EditText? = null
    private var user_referral: EditText? = null
    private var signupButton: TextViewOutline? = null
    internal lateinit var activity: AppCompatActivity
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name = Common.pref_name
    /**
     * Filled from the form by the sign-up click handler. mainsignup reads these activity fields
     * when it builds the request body.
     */
    internal lateinit var mobile_number: String
    internal lateinit var name: String
    internal lateinit var referral_code: String
    internal var email: String? = null
    private var countryPicker: CountryCodePicker? = null
    /**
     * Sent as the city of the sign-up request. It starts as N/A and nothing in this class assigns
     * it again.
     */
    internal var city = "N/A"
    /**
     * ISO country code from the picker. It is read once in initView, refreshed by the picker's
     * change listener and sent with sign-up.
     */
    internal var country = "N/A"
    private var pbar: ProgressBar? = null
    internal var lat: Double = 0.toDouble()
    internal var lon: Double = 0.toDouble()
    internal var lac: Int = 0
    internal var cid: Int = 0
    internal var mcc: Int = 0
    internal var mnc: Int = 0
    internal lateinit var token: String
    internal lateinit var radio: String
    internal lateinit var telephonyManager: TelephonyManager
    internal lateinit var referralLayout: LinearLayout

    internal lateinit var networkMccMnc: Array<String>
    /**
     * Request code that ties the phone-number hint picker result back to onActivityResult.
     */
    private val RC_HINT = 1000
    internal lateinit var sqlitehelper: SQLitehalper
    private var mAPIService: ApiInterface? = null
    internal lateinit var cd: ConnectionDetector
    private var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Set by onConnected and cleared by onConnectionSuspended. The internet retry dialog reads it
     * to choose between retrying attestation and going straight to the device lookup.
     */
    private var isConnected: Boolean = false
    /**
     * Holds the most recent backend call; findTheUser and mainsignup both overwrite it.
     */
    internal lateinit var call: Call<String>
    internal lateinit var callLoc: Call<JsonObject>

    /**
     * Attestation outcome. Only displayResults writes these, and deviceObject sends them as
     * safetynetIntegrity and safetynetCts. Both stay false until attestation completes or fails.
     */
    private var main_integrity: Boolean = false
    private var main_cts: Boolean = false
    /**
     * Built in initView and used only to create the hint picker intent in showHint. It is separate
     * from mGoogleApiClient, which carries SafetyNet.
     */
    private var mCredentialsApiClient: GoogleApiClient? = null
    private var mainLl: LinearLayout? = null

    // 24 random bytes followed by the current time in milliseconds
    private fun getRequestNonce(): ByteArray? {
        // The timestamp is appended as decimal text, so a 13-digit millisecond value gives 24 + 13
        // = 37 bytes. The random prefix makes two nonces created in the same millisecond differ.
        val data = System.currentTimeMillis().toString()
        val byteStream = ByteArrayOutputStream()
        val bytes = ByteArray(24)
        SecureRandom().nextBytes(bytes)
        try {
            byteStream.write(bytes)
            byteStream.write(data.toByteArray())
        } catch (e: IOException) {
            return null
        }

        return byteStream.toByteArray()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)
        // The activity alias, preferences, database helper, API service and connection detector
        // must exist before initView, because getData reads preferences and the SafetyNet
        // callbacks use cd.
        activity = this
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        sqlitehelper = SQLitehalper(activity)
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        // phoneFocus must be set before initView, since the mobile field's click listener and
        // onActivityResult both use it.
        phoneFocus = FocusControl(this)
        initView()
    }

    override fun onDestroy() {
        // Unregistering before disconnecting keeps onConnected and onConnectionSuspended from
        // reaching an activity that is being destroyed.
        mGoogleApiClient?.unregisterConnectionCallbacks(this)
        mGoogleApiClient?.disconnect()
        super.onDestroy()
    }

    private fun initView() {
        profileImage = findViewById(R.id.profile_image)
        mainLl = findViewById(R.id.main_ll)
        userMobile = findViewById(R.id.user_mobile)
        userName = findViewById(R.id.user_name)
        useEmail = findViewById(R.id.use_email)
        user_referral = findViewById(R.id.user_referral)
        signupButton = findViewById(R.id.signup_button)
        pbar = findViewById(R.id.pbar)
        referralLayout = findViewById(R.id.referralLayout)
        countryPicker = findViewById(R.id.country_picker)
        // Reads the picker's initial country, so the field holds a code even if the user never
        // changes it.
        country = countryPicker!!.selectedCountryNameCode
        var logintypeCheck = Utils(activity).loginFrom
        // A loginFrom of 1 hides the referral entry; null or any other value shows it.
        if (logintypeCheck != null) {
            if (logintypeCheck == 1) {
                referralLayout.visibility = View.GONE
            } else {
                referralLayout.visibility = View.VISIBLE
            }
        } else {
            referralLayout.visibility = View.VISIBLE
        }


        countryPicker!!.setOnCountryChangeListener { country = countryPicker!!.selectedCountryNameCode }
        // This client is built here but not connected.
        mCredentialsApiClient = GoogleApiClient.Builder(this)
            .addApi(Auth.CREDENTIALS_API)
            .build()
        // getData ends by calling initClient, so attestation starts only after the form and its
        // listeners are wired.
        getData()
    }

    private fun getData() {
        // Shows user_img as the placeholder while the stored image URL loads.
        GlideApp.with(activity).load(sharedPreferences.getString("image_url", "f")).placeholder(R.drawable.user_img).into(profileImage!!)
        // The name comes from preferences and is locked. hideprogressbar never re-enables it.
        userName!!.setText(sharedPreferences.getString("name", "Enter your name"))
        userName!!.isEnabled = false
        // Email is locked only when one is already stored. Otherwise the user must type it, since
        // the sign-up check rejects an empty email.
        if (sharedPreferences.getString("email", null) != null) {
            useEmail!!.setText(sharedPreferences.getString("email", "Enter your email"))
            useEmail!!.isEnabled = false
        } else {
            useEmail!!.isEnabled = true
        }
        // Fills in any referral code stored under rearral_done, or leaves the field blank.
        user_referral!!.setText(sharedPreferences.getString("rearral_done", ""))

        userMobile!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                userMobile!!.isEnabled = true
                // The hint picker opens only while the field is empty, so tapping a filled number
                // lets the user edit it instead.
                if (TextUtils.isEmpty(userMobile!!.text.trim())) {
                    showHint(userMobile!!)
                }
            }
        })
        signupButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val click = ClickSound(activity)
                click.playSound()

                mobile_number = userMobile!!.text.toString().trim()
                // trim with it <= ' ' also strips control characters, unlike the plain trim used
                // for the mobile number.
                name = userName!!.text.toString().trim { it <= ' ' }
                referral_code = user_referral!!.text.toString().trim { it <= ' ' }
                email = useEmail!!.text.toString().trim { it <= ' ' }
                val isNetConnected = cd.isConnectingToInternet()
                val checkDigits = TextUtils.isDigitsOnly(mobile_number)

                // Checks run in this order and stop at the first failure: empty mobile, empty
                // email, non-digit mobile, then connectivity. For example, 12345 67890 passes the
                // first two checks but fails the digit check because of the space.
                if (mobile_number == "") {
                    val developalert = "" + resources.getString(R.string.empty_mobileNumber)
                    showDialog(developalert)
                } else if (email == null || email!!.length == 0) {
                    val developalert = "" + resources.getString(R.string.empty_email)
                    showDialog(developalert)
                } else if (!checkDigits) {
                    val developalert = "" + resources.getString(R.string.error_digit)
                    showDialog(developalert)
                } else if (isNetConnected) {
                    signup(mobile_number, name, referral_code, email as String)
                } else {
                    val developalert = "" + resources.getString(R.string.internet_error)
                    showDialog(developalert)
                }
            }
        })
        initClient()
    }

    lateinit var phoneFocus: FocusControl
    /**
     * Hides the keyboard, then launches the credential picker under RC_HINT. The number the user
     * picks comes back in onActivityResult.
     */
    fun showHint(view: View) {
        phoneFocus.hideKeyboard(view)
        val hintRequest = HintRequest.Builder()
            .setHintPickerConfig(CredentialPickerConfig.Builder().setShowCancelButton(true).build())
            .setPhoneNumberIdentifierSupported(true)
            .build()
        val intent = Auth.CredentialsApi.getHintPickerIntent(mCredentialsApiClient, hintRequest)
        try {
            startIntentSenderForResult(intent.intentSender, RC_HINT, null, 0, 0, 0)
        } catch (e: IntentSender.SendIntentException) {
            Log.e("errrrrrr", "Could not start hint picker Intent", e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) { //      It will populate our phone number edit text with the phone number of the device which has been selected by the user from the Credential selector window.
        super.onActivityResult(requestCode, resultCode, data)

        // Only RC_HINT results are handled here; any other request code goes only to the
        // superclass.
        if (requestCode == RC_HINT) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK reply is expected to carry the Credential, whose id is the chosen
                // phone number.
                val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)!!
                // Ids longer than 10 characters keep only their last 10, e.g. +911234567890
                // becomes 1234567890. Shorter ids are used as they are.
                if (credential.id.length > 10) {
                    val phNo = credential.id.takeLast(10) // Keeps the last 10 digits, dropping the country code
                    userMobile!!.setText(phNo)
                    userMobile!!.isFocusableInTouchMode = true
                    userMobile!!.isFocusable = true
                    userMobile!!.requestFocus()
                } else {
                    userMobile!!.setText(credential.id)
                    userMobile!!.isFocusableInTouchMode = true
                    userMobile!!.isFocusable = true
                    userMobile!!.requestFocus()
                }
            } else {
                // On cancel the field takes focus, and FocusControl opens the keyboard after its
                // 250 ms delay so the number can be typed by hand.
                userMobile!!.isFocusableInTouchMode = true
                userMobile!!.isFocusable = true
                userMobile!!.requestFocus()
                phoneFocus.showKeyboard(userMobile!!)
            }
        }
    }

    /**
     * Looks up an account for this device. It posts the encrypted device keys to the device
     * endpoint; if the decrypted reply has status true, it stores the returned profile and
     * continues through CreateDBTask. It is reached through displayResults once attestation
     * finishes or fails.
     */
    private fun findTheUser() {
        showProgressbar()
        if (cd.isConnectingToInternet()) {
            val jRequest = JSONObject()
            var AndroidId = ""
            var deviceId = ""
            var sim = ""

            // The three keys come from androidId, deviceId and simSerialNO. Each of these also
            // requests READ_PHONE_STATE when it is missing.
            AndroidId = androidId()
            deviceId = deviceId()
            sim = simSerialNO()
            try {
                jRequest.put("deviceKey", deviceId)
                jRequest.put("simSerialKey", sim)
                jRequest.put("androidKey", AndroidId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: okhttp3.RequestBody? = null
            // The JSON is encrypted with Crypto and sent as a text/plain body. The reply is
            // decrypted with Crypto below.
            try {
                val payloadData = jRequest.toString()
                val encrptedKey = Crypto.Encrypt(payloadData, activity)
                body = encrptedKey.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
            }

            call = mAPIService!!.device(body!!)

            call.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // Status codes are compared with integer resources, not literals, so changing
                    // SUCCESS, SERVER_400 or SERVER_404 in resources changes which branch runs.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val payLoad = response.body()

                        try {
                            val json = Crypto.Decrypt(payLoad, activity)
                            val jResponse = JSONObject(json)
                            val isStatus = jResponse.getBoolean("status")
                            // On status false only the spinner is hidden, and the user stays on
                            // the form to sign up.
                            if (isStatus == true) {

                                //-----------------Seting Data Shared Prefrence------------//
                                val editor = sharedPreferences.edit()
                                editor.putInt("regId", jResponse.getInt("regId"))
                                editor.putString("uniqueId", jResponse.getString("uniqueId"))
                                editor.putString("mobileNumber", jResponse.getString("mobileNumber"))
                                editor.putString("name", jResponse.getString("name"))
                                editor.putString("email", jResponse.getString("email"))
                                editor.putString("referralCode", jResponse.getString("referralCode"))
                                editor.putString("parentName", jResponse.getString("parentName"))
                                editor.putString("parentNumber", jResponse.getString("parentNumber"))
                                editor.putString("country", jResponse.getString("country"))
                                editor.putBoolean("IsVerify", jResponse.getBoolean("isVerify"))
                                // Unlike mainsignup, this path also sets language_index to 1, so
                                // later message lookups use the message field.
                                editor.putInt("language_index", 1)
                                editor.putBoolean("Login", true)
                                // commit writes synchronously, so the profile is stored before
                                // CreateDBTask starts.
                                editor.commit()
                                CreateDBTask().execute()
                            } else {
                                hideprogressbar()
                            }

                        } catch (e1: JSONException) {
                            hideprogressbar()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            hideprogressbar()
                        }
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_400)) {
                        hideprogressbar()
                        showDialogf(getString(R.string.common_error) + " 400")
                        val editor = sharedPreferences.edit()
                        editor.putString("temp_details", "E400")
                        editor.commit()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialogf(getString(R.string.common_error) + " 404")
                        val editor = sharedPreferences.edit()
                        editor.putString("temp_details", "E404")
                        editor.commit()
                    } else {
                        hideprogressbar()
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            showDialogf(jObjError.getString("message") + " EE")
                            val editor = sharedPreferences.edit()
                            editor.putString("temp_details", "EE")
                            editor.commit()
                        } catch (e: JSONException) {
                            showDialogf(getString(R.string.common_error) + " EE1")
                            val editor = sharedPreferences.edit()
                            editor.putString("temp_details", "EE1")
                            editor.commit()
                        } catch (e: Exception) {
                            showDialogf(getString(R.string.common_error) + " EE2")
                            val editor = sharedPreferences.edit()
                            editor.putString("temp_details", "EE2")
                            editor.commit()
                        }
                    }
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    showDialogf(getString(R.string.common_error) + " RE")
                    val editor = sharedPreferences.edit()
                    editor.putString("temp_details", "RE")
                    editor.commit()
                }

            })
        } else {
            hideprogressbar()
            val developalert = "" + getString(R.string.internet_error)
            showDialog(developalert)
        }
    }


    /**
     * Shows the spinner, rechecks connectivity and runs mainsignup on FindLocation's background
     * thread. mainsignup takes its values from the activity fields that the click handler set.
     */
    private fun signup(mobile_number: String, name: String, referral_code: String, email: String) {
        showProgressbar()
        if (cd.isConnectingToInternet()) {
            FindLocation().execute()
        } else {
            hideprogressbar()
            val developalert = "" + getString(R.string.internet_error)
            showDialog(developalert)
        }
    }

    /**
     * Builds the sign-up JSON from the form fields, city, country, device info and stored photo
     * URL, then encrypts it and enqueues the signUp call. On status true it stores the profile and
     * starts CreateDBTask. On status false it shows the server message, offering a device change
     * when isChangeDevice is set.
     */
    fun mainsignup() {
        val jRequest = JSONObject()
        try {
            // Spaces are removed before sending, e.g. 12345 67890 is sent as 1234567890, while
            // temp_mobileNumber keeps the typed form.
            if (mobile_number.contains(" ")) {
                val newMobile = mobile_number.replace(" ", "")
                jRequest.put("mobileNumber", newMobile)
            } else {
                jRequest.put("mobileNumber", mobile_number)
            }
            jRequest.put("email", email)
            jRequest.put("name", name)
            jRequest.put("referralCode", referral_code)
            jRequest.put("city", city)
            jRequest.put("country", country)
            // deviceObject also saves the device keys under temp_ names in preferences.
            jRequest.put("deviceInfo", deviceObject())
            jRequest.put("photoUrl", sharedPreferences.getString("image_url", "f"))
            val editor = sharedPreferences.edit()
            editor.putString("temp_mobileNumber", mobile_number)
            editor.putString("temp_email", email)
            editor.commit()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        var body: okhttp3.RequestBody? = null
        try {
            val payloadData = jRequest.toString()
            val encrptedKey = Crypto.Encrypt(payloadData, activity)
            body = encrptedKey.toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
        } catch (e: Exception) {
        }
        call = mAPIService!!.signUp(body!!)
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {

                if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                    val payLoad = response.body()
                    try {
                        val json = Crypto.Decrypt(payLoad, activity)
                        val jResponse = JSONObject(json)
                        val isStatus = jResponse.getBoolean("status")
                        if (isStatus == true) {
                            //-----------------Seting Data Shared Prefrence------------//
                            val editor = sharedPreferences.edit()
                            editor.putInt("regId", jResponse.getInt("regId"))
                            editor.putString("uniqueId", jResponse.getString("uniqueId"))
                            editor.putString("mobileNumber", jResponse.getString("mobileNumber"))
                            editor.putString("name", jResponse.getString("name"))
                            editor.putString("email", jResponse.getString("email"))
                            editor.putString("referralCode", jResponse.getString("referralCode"))
                            editor.putString("parentName", jResponse.getString("parentName"))
                            editor.putString("parentNumber", jResponse.getString("parentNumber"))
                            editor.putString("country", jResponse.getString("country"))
                            editor.putBoolean("IsVerify", jResponse.getBoolean("isVerify"))
                            editor.putBoolean("Login", true)
                            editor.commit()
                            CreateDBTask().execute()
                        } else {

                            if (jResponse.getBoolean("isChangeDevice")) {
                                val oldEditor = sharedPreferences.edit()
                                // The typed number is kept in temp_mobile for the device-change
                                // flow that showDialogChange can open.
                                oldEditor.putString("temp_mobile", mobile_number)
                                oldEditor.commit()
                                // A language_index of 2 selects messageHindi. A value of 1, a
                                // missing value (default 1) or any other value selects message.
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showDialogChange(jResponse.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showDialogChange(jResponse.getString("messageHindi"))
                                } else {
                                    showDialogChange(jResponse.getString("message"))
                                }
                            } else {
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showDialogf(jResponse.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showDialogf(jResponse.getString("messageHindi"))
                                } else {
                                    showDialogf(jResponse.getString("message"))
                                }
                            }
                        }

                    } catch (e1: JSONException) {
                        showDialogf(getString(R.string.common_error))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showDialogf(getString(R.string.common_error))
                    }
                    // This runs after the whole try block, so the spinner is hidden whatever the
                    // status or parse outcome was.
                    hideprogressbar()
                } else if (response.code() == resources.getInteger(R.integer.SERVER_400)) {
                    hideprogressbar()
                    showDialogf(getString(R.string.common_error) + " 400")
                    val editor = sharedPreferences.edit()
                    editor.putString("temp_details", "E400")
                    editor.commit()
                } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                    hideprogressbar()
                    showDialogf(getString(R.string.common_error) + " 404")
                    val editor = sharedPreferences.edit()
                    editor.putString("temp_details", "E404")
                    editor.commit()
                } else {
                    hideprogressbar()
                    try {
                        val jObjError = JSONObject(response.errorBody()!!.string())
                        showDialogf(jObjError.getString("message") + " EE")
                        val editor = sharedPreferences.edit()
                        editor.putString("temp_details", "EE")
                        editor.commit()
                    } catch (e: JSONException) {
                        showDialogf(getString(R.string.common_error) + " EE1")
                        val editor = sharedPreferences.edit()
                        editor.putString("temp_details", "EE1")
                        editor.commit()
                    } catch (e: Exception) {
                        showDialogf(getString(R.string.common_error) + " EE2")
                        val editor = sharedPreferences.edit()
                        editor.putString("temp_details", "EE2")
                        editor.commit()
                    }
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideprogressbar()
                showDialogf(getString(R.string.common_error) + " RE")
                val editor = sharedPreferences.edit()
                editor.putString("temp_details", "RE")
                editor.commit()

            }

        })
    }

    /**
     * Gathers identifiers, build properties, the non-system package list, the FCM token and the
     * attestation flags into the deviceInfo object of the sign-up request. Exceptions while
     * filling it are swallowed, so a partly filled object can be returned.
     */
    private fun deviceObject(): JSONObject {
        var sim = ""
        var AndroidId = ""
        var deviceId = ""
        AndroidId = androidId()
        deviceId = deviceId()
        sim = simSerialNO()
        // The three keys are saved under temp_ names before they are sent.
        val editor = sharedPreferences.edit()
        editor.putString("temp_deviceKey", deviceId)
        editor.putString("temp_simSerialKey", sim)
        editor.putString("temp_androidKey", AndroidId)
        editor.commit()
        val manufacturer = Build.MANUFACTURER
        val brand = Build.BRAND
        val product = Build.PRODUCT
        val model = Build.MODEL

        val device = Build.DEVICE

        val androidOs = Build.VERSION.RELEASE
        val apiLevel = Build.VERSION.SDK_INT.toString()

        val versionRelease = Build.VERSION.RELEASE


        // Comma-separated list of installed non-system packages
        var applist: String? = null
        val packages = packageManager.getInstalledPackages(0)
        if (packages.size > 0) {
            var appQuery = "null"
            val size = packages.size
            for (i in 0 until size) {
                val packageInfo = packages[i]

                // FLAG_SYSTEM is the lowest flag bit, so the masked value is 0 or 1 and only
                // non-system apps pass. For example, a user app a.b and a system app give null,a.b
                // at this point.
                if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 1) {
                    appQuery = appQuery + "," + packageInfo.packageName

                }

            }
            // Removing the null, seed turns null,a.b,c.d into a.b,c.d. With no non-system app the
            // string stays null, and with no packages at all applist is null, which org.json's put
            // removes from the object.
            applist = appQuery.replace("null,", "")
        }



        val jDevice = JSONObject()
        try {
            val pref = this.getSharedPreferences(Common.pref_name, Context.MODE_PRIVATE)
            RootBeer(activity)
            jDevice.put("deviceKey", deviceId)
            jDevice.put("simSerialKey", sim)
            jDevice.put("androidKey", AndroidId)
            jDevice.put("appList", applist)
            // versionName and isRoot are constants in this object. fcmToken is empty when no token
            // is stored.
            jDevice.put("versionName", "1.0")
            jDevice.put("fcmToken", pref.getString("fcm_token", ""))

            jDevice.put("manufacturer", manufacturer)
            jDevice.put("brand", brand)
            jDevice.put("product", product)
            jDevice.put("model", model)
            jDevice.put("device", device)
            jDevice.put("androidOs", androidOs)
            jDevice.put("apiLevel", apiLevel)
            jDevice.put("versionRelease", versionRelease)
            // These stay false unless displayResults ran with a verified attestation before the
            // user tapped sign-up.
            jDevice.put("safetynetIntegrity", main_integrity)
            jDevice.put("safetynetCts", main_cts)
            // isAndroidKey is true once deviceIdNew has set ISaNDkEY, which androidId does only
            // below Android 10. The flag persists in preferences after that.
            val ismement = sharedPreferences.getBoolean("ISaNDkEY", false)
            if (ismement) {
                jDevice.put("isAndroidKey", true)
            } else {
                jDevice.put("isAndroidKey", false)
            }

            jDevice.put("isRoot", 0)

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
        }

        return jDevice
    }

    /**
     * Builds the SafetyNet client with this activity as the connection callback and connects at
     * once. onConnected then drives attestation, and onDestroy releases the client.
     */
    private fun initClient() {
        mGoogleApiClient = GoogleApiClient.Builder(this)
            .addApi(SafetyNet.API)
            .addConnectionCallbacks(this)
            .build()
        mGoogleApiClient!!.connect()
    }

    /**
     * Attestation starts only when there is internet. Otherwise the retry dialog chooses between
     * trying again and skipping to the device lookup.
     */
    override fun onConnected(bundle: Bundle?) {
        isConnected = true
        if (cd.isConnectingToInternet()) {
            showProgressbar()
            startVerification()
        } else {
            val developalert = "" + resources.getString(R.string.internet_error)
            dialogInternetS(developalert)
        }
    }

    override fun onConnectionSuspended(cause: Int) {
        isConnected = false
        // A suspended connection skips attestation and reports both checks as failed, which still
        // leads into findTheUser.
        displayResults(false, false)
    }

    private fun startVerification() {
        // Each attestation gets a new nonce. The API key comes from string resources, and the JWS
        // result goes to verifyOnline for a signature check.
        val nonce = getRequestNonce()
        SafetyNet.getClient(this).attest(nonce!!, getString(R.string.api_key)).addOnSuccessListener(this) { response ->
            val result = response.jwsResult
            verifyOnline(result)
        }.addOnFailureListener(this) { e ->
            if (e is ApiException) {
                displayResults(false, false);
                hideprogressbar()
            } else {
                displayResults(false, false);
                hideprogressbar()
            }
        }
    }

    private fun verifyOnline(jws: String) {
        // Uses its own Retrofit instance with Gson against GOOGLE_API_VERIFY_URL, separate from
        // mAPIService, to have the attestation signature checked.
        val retrofit = Retrofit.Builder()
            .baseUrl(GOOGLE_API_VERIFY_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        val api = retrofit.create(ApiInterface::class.java)
        val jws_request = JWSRequest()
        jws_request.signedAttestation = jws
        api.getResult(jws_request, getString(R.string.api_key)).enqueue(object : Callback<com.tortavia.rozonline.safetynet.Response> {
            override fun onResponse(call: Call<com.tortavia.rozonline.safetynet.Response>, response: Response<com.tortavia.rozonline.safetynet.Response>) {
                val result = response.body()
                // Only a non-null body with isValidSignature true lets the payload be read. An
                // HTTP error gives a null body from Retrofit and counts as a failure.
                if (result != null && result.isValidSignature) {
                    decodeJWS(jws)
                } else {
                    displayResults(false, false)
                    hideprogressbar()
                }
            }

            override fun onFailure(call: Call<com.tortavia.rozonline.safetynet.Response>, t: Throwable) {
                hideprogressbar()
                displayResults(false, false)
            }
        })
    }

    private fun decodeJWS(jws: String) {
        // A JWS is header.payload.signature, so index 1 is the payload; e.g. aaa.bbb.ccc gives
        // bbb. dropLastWhile removes empty trailing pieces left by a trailing dot.
        val list = jws.split("[.]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val JwsBody = list[1]
        // The payload is URL-safe Base64 JSON. It is decoded as UTF-8 and mapped onto JWS to read
        // the basic integrity and CTS profile verdicts.
        val body = String(Base64.decode(JwsBody, Base64.URL_SAFE), Charset.forName("UTF-8"))
        val gson = Gson()
        val jws1 = gson.fromJson(body, JWS::class.java)

        displayResults(jws1.isBasicIntegrity, jws1.isCtsProfileMatch)
        hideprogressbar()
    }

    /**
     * This is the only place main_integrity and main_cts are set. Every attestation outcome that
     * reaches here also starts findTheUser.
     */
    private fun displayResults(basicIntegrity: Boolean, ctsProfileMatch: Boolean) {
        main_integrity = basicIntegrity
        main_cts = ctsProfileMatch
        findTheUser()
    }

    private fun dialogInternetS(developalert: String) {
        DilogSInternetConnection(developalert)
    }

    /**
     * While the SafetyNet client is connected and the network is back, OK retries attestation. If
     * still offline, the dialog shows itself again. If the client is no longer connected, it
     * records failed checks and goes on to the device lookup.
     */
    fun DilogSInternetConnection(message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(message)
        builder.setPositiveButton(getString(R.string.ok), DialogInterface.OnClickListener { di: DialogInterface, _: Int ->
            di.dismiss()
            if (isConnected) {

                if (cd.isConnectingToInternet()) {
                    showProgressbar()
                    startVerification()
                } else {
                    val developalert = "" + resources.getString(R.string.internet_error)
                    dialogInternetS(developalert)
                }
            } else {
                displayResults(false, false)
            }
        })

        if (!isFinishing) {
            builder.show()
        }
    }

    /**
     * Below Android 10 the value goes through deviceIdNew, which also asks for READ_PHONE_STATE
     * and sets ISaNDkEY. From Android 10 on it reads ANDROID_ID directly and leaves that flag
     * alone. Either way the value returned is ANDROID_ID.
     */
    private fun androidId(): String {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            deviceIdNew()
        } else
            androidIdNew()
    }

    @SuppressLint("HardwareIds")
    private fun androidIdNew(): String {
        val androidId: String? = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // A null or empty ANDROID_ID comes back as an empty string, so callers always get a
        // non-null String.
        return if ((androidId == null) || (androidId.length == 0)) "" else androidId
    }

    private fun deviceIdNew(): String {

        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // The permission request is asynchronous and is not waited for here; ANDROID_ID is read
        // whether or not the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1)
        }
        val editor = sharedPreferences.edit()
        editor.putBoolean("ISaNDkEY", true)
        editor.commit()
        return androidIdNew()

    }

    /**
     * Asks for READ_PHONE_STATE when it is missing, but the returned value is a constant that
     * depends on neither the permission nor telephonyManager.
     */
    private fun deviceId(): String {

        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1)
        }
        return "defualtvalueDevice"

    }


    /**
     * Same pattern as deviceId: it may request READ_PHONE_STATE, then returns a constant string.
     */
    private fun simSerialNO(): String {

        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_PHONE_STATE), 1)
        }
        return "defualtvaluesim"

    }

    /* --------------------------Runs the sign-up request on a background thread--------------------*/
    private inner class FindLocation : AsyncTask<Void, Void, String>() {
        override fun onPreExecute() {
            super.onPreExecute()
        }

        /**
         * mainsignup only builds the request and enqueues it, so this step returns quickly. On
         * Android, Retrofit delivers the callbacks on the main thread, where the views are
         * touched. The ok result is not read.
         */
        override fun doInBackground(vararg params: Void): String {
            mainsignup()
            return "ok"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
        }
    }


    /**
     * Hides the button and locks every field while a request is running.
     */
    fun showProgressbar() {
        signupButton!!.visibility = View.GONE
        pbar!!.visibility = View.VISIBLE
        userMobile!!.isEnabled = false
        userName!!.isEnabled = false
        user_referral!!.isEnabled = false
        useEmail!!.isEnabled = false
    }

    /**
     * Brings back the button and unlocks the mobile and referral fields. Email is unlocked only
     * when no email is stored, and the name stays locked as getData left it.
     */
    fun hideprogressbar() {
        pbar!!.visibility = View.GONE
        signupButton!!.visibility = View.VISIBLE
        userMobile!!.isEnabled = true
        user_referral!!.isEnabled = true
        useEmail!!.isEnabled = sharedPreferences.getString("email", null) == null
    }

    /**
     * Plain message dialog with only an OK button. It cannot be dismissed by back or by an outside
     * tap, and the cancel view is left as the layout defines it.
     */
    fun showDialog(message: String) {
        val mDialog = Dialog(activity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialogpic)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setCancelable(false)
        var lp = WindowManager.LayoutParams()
        lp.copyFrom(mDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        mDialog.window!!.attributes = lp
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // When the activity is finishing the dialog is not shown, but its views are still filled
        // in below.
        if (!isFinishing()) {
            mDialog.show()
        }

        val txt_title = mDialog.findViewById<View>(R.id.txt) as androidx.appcompat.widget.AppCompatTextView
        val txt_cancel = mDialog.findViewById<View>(R.id.txt_cancle) as androidx.appcompat.widget.AppCompatTextView
        val txt_ok = mDialog.findViewById<View>(R.id.txt_okay) as androidx.appcompat.widget.AppCompatTextView
        txt_ok.setText(getString(R.string.ok))
        txt_title.setText(message)


        txt_ok.setOnClickListener(object : View.OnClickListener {

            override fun onClick(item: View?) {
                val click = ClickSound(activity)
                click.playSound()

                mDialog.dismiss()
            }

        })
    }

    /**
     * Error dialog built like showDialog, plus a CONTACT US button that opens ContactusSignup.
     */
    fun showDialogf(message: String) {
        val mDialog = Dialog(activity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialogpic)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setCancelable(false)
        var lp = WindowManager.LayoutParams()
        lp.copyFrom(mDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        mDialog.window!!.attributes = lp
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing()) {
            mDialog.show()
        }

        val txt_title = mDialog.findViewById<View>(R.id.txt) as androidx.appcompat.widget.AppCompatTextView
        val txt_cancel = mDialog.findViewById<View>(R.id.txt_cancle) as androidx.appcompat.widget.AppCompatTextView
        val txt_ok = mDialog.findViewById<View>(R.id.txt_okay) as androidx.appcompat.widget.AppCompatTextView
        txt_ok.setText(getString(R.string.ok))
        txt_title.setText(message)


        txt_ok.setOnClickListener(object : View.OnClickListener {

            override fun onClick(item: View?) {
                val click = ClickSound(activity)
                click.playSound()

                mDialog.dismiss()
            }

        })
        txt_cancel.text = "CONTACT US"
        txt_cancel.visibility = View.VISIBLE
        txt_cancel.setOnClickListener(object : View.OnClickListener {

            override fun onClick(item: View?) {
                val click = ClickSound(activity)
                click.playSound()
                mDialog.dismiss()
                val intent = Intent(activity, ContactusSignup::class.java)
                startActivity(intent)
            }

        })
    }

    /**
     * Shown when the server reports isChangeDevice. Its second button opens OtpDeviceActivity and
     * finishes this activity, so back does not return to the form.
     */
    fun showDialogChange(message: String) {
        val mDialog = Dialog(activity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialogpic)
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.setCancelable(false)
        var lp = WindowManager.LayoutParams()
        lp.copyFrom(mDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        mDialog.window!!.attributes = lp
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing()) {
            mDialog.show()
        }

        val txt_title = mDialog.findViewById<View>(R.id.txt) as androidx.appcompat.widget.AppCompatTextView
        val txt_cancel = mDialog.findViewById<View>(R.id.txt_cancle) as androidx.appcompat.widget.AppCompatTextView
        val txt_ok = mDialog.findViewById<View>(R.id.txt_okay) as androidx.appcompat.widget.AppCompatTextView
        txt_ok.setText(getString(R.string.ok))
        txt_title.setText(message)


        txt_ok.setOnClickListener(object : View.OnClickListener {

            override fun onClick(item: View?) {
                val click = ClickSound(activity)
                click.playSound()
                mDialog.dismiss()
            }

        })
        txt_cancel.text = "Change Device"
        txt_cancel.visibility = View.VISIBLE
        txt_cancel.setOnClickListener(object : View.OnClickListener {

            override fun onClick(item: View?) {
                val click = ClickSound(activity)
                click.playSound()
                mDialog.dismiss()
                val intent = Intent(activity, OtpDeviceActivity::class.java)
                startActivity(intent)
                finish()
            }

        })
    }

    /**
     * OTP confirmation dialog. Unlike the others it can be cancelled by back or an outside tap,
     * and its send button calls signup with the passed mobile, name, referral and email.
     */
    fun showDialogOTP(message: String, mobile_number: String, name: String, referral_code: String, email: String, s: String, referralCode: String, email1: String) {
        val mDialog = Dialog(activity)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(R.layout.dialogpic)
        var lp = WindowManager.LayoutParams()
        lp.copyFrom(mDialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        mDialog.window!!.attributes = lp
        mDialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        mDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing()) {
            mDialog.show()
        }

        val txt_title = mDialog.findViewById<View>(R.id.txt) as androidx.appcompat.widget.AppCompatTextView
        val txt_cancel = mDialog.findViewById<View>(R.id.txt_cancle) as androidx.appcompat.widget.AppCompatTextView
        val txt_ok = mDialog.findViewById<View>(R.id.txt_okay) as androidx.appcompat.widget.AppCompatTextView
        txt_ok.setText(getString(R.string.send_otp))
        txt_title.setText(message)
        txt_cancel.text = "CANCEL"
        txt_cancel.visibility = View.VISIBLE
        txt_cancel.setOnClickListener(object : View.OnClickListener {

            override fun onClick(item: View?) {
                val click = ClickSound(activity)
                click.playSound()
                mDialog.dismiss()
            }

        })

        txt_ok.setOnClickListener(object : View.OnClickListener {

            override fun onClick(item: View?) {
                val click = ClickSound(activity)
                click.playSound()
                mDialog.dismiss()
                signup(mobile_number, name, referral_code, email)
            }

        })
    }

    /**
     * Shows or hides the soft keyboard for a view. The no-argument Handler binds to the looper of
     * the thread that creates it, which is the main thread, since onCreate creates it.
     */
    class FocusControl(val conteext: Context) {
        private val handler: Handler
        private val manager: InputMethodManager

        init {
            handler = Handler()
            manager = conteext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        }

        /**
         * showSoftInput with SHOW_IMPLICIT is only a request to the input method, and it runs
         * POST_DELAY milliseconds after this call.
         */
        fun showKeyboard(focus: View) {
            handler.postDelayed(object : Runnable {
                override fun run() {     // put the focus and show the keyboard after POST_DELAY
                    focus.requestFocus()
                    manager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT)
                }
            }, POST_DELAY.toLong())
        }

        /**
         * Uses the view's window token, so it has an effect only while the view is attached to a
         * window.
         */
        fun hideKeyboard(focus: View) {
            manager.hideSoftInputFromWindow(focus.windowToken, 0)
        }

        companion object {
            const val POST_DELAY = 250
        }
    }


    /**
     * Runs after a successful login or sign-up. It seeds the local DatabaseHandler with the user
     * row and four logos off the main thread, then posts CreateDBTaskPostExecute with a 500 ms
     * delay.
     */
    inner class CreateDBTask : AsyncTask<Void, Void, String>() {
        val registerActivity: RegisterActivity get() = this@RegisterActivity

        override fun onPreExecute() {
            showProgressbar()
            super.onPreExecute()
        }

        override fun doInBackground(vararg voids: Void): String {
            // Each Logo gets a fixed id from 1 to 4, in insertion order.
            val db = DatabaseHandler(activity)
            db.addUser()
            db.addLogoEN(Logo("hornplease", "HORNPLEASE", 1))
            db.addLogoEN(Logo("rosegold", "ROSEGOLD", 2))
            db.addLogoEN(Logo("spiderman", "SPIDERMAN", 3))
            db.addLogoEN(Logo("sunlight", "SUNLIGHT", 4))
            // The returned string is only passed on to super.onPostExecute.
            return "pubg"
        }

        override fun onPostExecute(result: String) {
            super.onPostExecute(result)
            // The Handler is created on the main thread in onPostExecute, so
            // CreateDBTaskPostExecute runs there 500 ms later, after hideprogressbar below has
            // already restored the form.
            Handler().postDelayed(CreateDBTaskPostExecute(this), 500)
            hideprogressbar()
        }
    }

    companion object {
        /**
         * Base URL for the separate Retrofit client in verifyOnline. Retrofit requires a base URL
         * to end with a slash, as this one does.
         */
        val GOOGLE_API_VERIFY_URL = "https://www.googleapis.com/androidcheck/v1/attestations/"
    }
}
