/*
 * Shows an offer screen where the user opens a store listing to rate an app, picks a screenshot
 * from the gallery and uploads it to claim coins. onCreate sets the labels in one of two languages
 * from shared preferences, wires the three buttons and then asks the server for a review comment
 * the user can copy. The browse button checks the storage permission and opens the gallery picker.
 * onActivityResult turns the chosen image into a File, previews it and reveals the release button,
 * which sends the multipart upload. The wait flag set by showProgressbar and hideprogressbar
 * blocks Back while a request runs, and the OK button of every showDialog message finishes the
 * activity.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.BaseActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.TextViewOutline
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

import java.io.File
import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RateAndEaActivity : BaseActivity() {

    /**
     * True from showProgressbar until hideprogressbar; onBackPressed ignores Back while it is
     * true. It is nullable, but only true or false is ever assigned.
     */
    internal var wait: Boolean? = false
    internal lateinit var activity: AppCompatActivity
    internal var pref_name = Common.pref_name
    internal lateinit var sharedPreferences: SharedPreferences
    private var mAPIService: ApiInterface? = null
    internal lateinit var cd: ConnectionDetector

    internal lateinit var descreption: TextView
    internal lateinit var rate_descreption: TextView
    internal lateinit var browse_button: TextViewOutline
    internal lateinit var rate_button: TextViewOutline
    internal lateinit var release_button: TextViewOutline
    internal lateinit var button_layout: RelativeLayout
    internal lateinit var image: ImageView
    /**
     * Collects permissions denied in onRequestPermissionsResult; the first entry decides whether a
     * rationale dialog appears.
     */
    private val permissionsRejected = ArrayList<String>()
    /**
     * The wanted permissions. permissionsToRequest is the subset not yet granted, computed once in
     * onCreate.
     */
    private val permissions = ArrayList<String>()
    private var permissionsToRequest: ArrayList<String>? = null
    companion object {
        /**
         * Request code that onRequestPermissionsResult matches for the storage permission request.
         */
        private val ALL_PERMISSIONS_RESULT = 107
    }

    /**
     * Holds only the upload call, so onStop can cancel it; getDescription keeps its call in a
     * local and never cancels it.
     */
    internal var call: Call<JsonObject>? = null
    /**
     * Request code passed with the gallery chooser and checked again in onActivityResult.
     */
    internal var SELECT_PICTURE = 2535
    /**
     * Set in onActivityResult from the picked image's path. uploadImage runs only while it is
     * non-null.
     */
    var file: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rateandea)

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        activity = this
        mAPIService = ApiUtils.getAPIService(activity)

        cd = ConnectionDetector(activity)

        button_layout = findViewById(R.id.button_layout)
        descreption = findViewById(R.id.descreption)
        rate_descreption = findViewById(R.id.rate_descreption)
        browse_button = findViewById(R.id.browse_button)
        release_button = findViewById(R.id.release_button)
        rate_button = findViewById(R.id.rate_button)
        image = findViewById(com.hbb20.R.id.image)
        // Stays hidden until onActivityResult has set file, so the upload cannot be started before
        // a picture is chosen.
        release_button.visibility = View.GONE
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Computed once here. If the permission is granted later, it stays in this list, so the
        // click handler checks the live state through checkPermission.
        permissionsToRequest = findUnAskedPermissions(permissions)

        // A language_index of 2 selects the H-prefixed strings. Any other value, including the
        // default 1, uses the plain strings. The coin count is read from rate_app_coin, or 1000 if
        // it is missing; for example, a stored 500 is formatted into rate_upload_des and
        // collectcoins.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            descreption.text = String.format(getString(R.string.rate_upload_des), sharedPreferences.getInt("rate_app_coin", 1000))
            rate_descreption.text = String.format(getString(R.string.rate_upload_des), sharedPreferences.getInt("rate_app_coin", 1000))
            rate_button.text = getString(R.string.rate_now)
            release_button.text = String.format(getString(R.string.collectcoins), sharedPreferences.getInt("rate_app_coin", 1000))
            browse_button.text = getString(R.string.browse)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            descreption.text = String.format(getString(R.string.Hrate_upload_des), sharedPreferences.getInt("rate_app_coin", 1000))
            rate_descreption.text = String.format(getString(R.string.Hrate_upload_des), sharedPreferences.getInt("rate_app_coin", 1000))
            rate_button.text = getString(R.string.Hrate_now)
            release_button.text = String.format(getString(R.string.Hcollectcoins), sharedPreferences.getInt("rate_app_coin", 1000))
            browse_button.text = getString(R.string.Hbrowse)
        } else {
            descreption.text = String.format(getString(R.string.rate_upload_des), sharedPreferences.getInt("rate_app_coin", 1000))
            rate_descreption.text = String.format(getString(R.string.rate_upload_des), sharedPreferences.getInt("rate_app_coin", 1000))
            rate_button.text = getString(R.string.rate_now)
            release_button.text = String.format(getString(R.string.collectcoins), sharedPreferences.getInt("rate_app_coin", 1000))
            browse_button.text = getString(R.string.browse)
        }


        browse_button.setOnClickListener { view ->
            ClickSound(activity).playSound()
            // Below API 23 permissions are granted at install time, so the picker opens at once.
            // On 23+ a request is made only if the permission was missing at start and
            // checkPermission still reports it missing.
            if (Build.VERSION.SDK_INT >= 23) {
                if (permissionsToRequest!!.size > 0) {
                    if (checkPermission() != 0) {
                        requestPermissions(permissionsToRequest!!.toTypedArray(), ALL_PERMISSIONS_RESULT)
                    } else {
                        pickImage()
                    }
                } else {
                    pickImage()
                }
            } else {
                pickImage()
            }
        }

        release_button.setOnClickListener { view ->
            ClickSound(activity).playSound()
            // file is null until a gallery pick has resolved a path, so this toast appears before
            // any upload.
            if (file != null) {
                uploadImage()
            } else {
                Toast.makeText(activity, "Please select the screenshot first.", Toast.LENGTH_SHORT).show()
            }
        }

        rate_button.setOnClickListener { v ->
            ClickSound(activity).playSound()
            try {
                // Opens the store listing for the package name passed in the "packeg" extra. If no
                // app handles the market scheme, the ActivityNotFoundException is caught and
                // common_error is shown.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getStringExtra("packeg"))))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
            }
        }

        // Call async for the offer reviews
        getDescription()
    }

    // Get description
    private fun getDescription() {
        // Shown before the connection check, so every branch below must call hideprogressbar to
        // release the Back block.
        showProgressbar()
        if (cd!!.isConnectingToInternet) {
            // The request carries regId, uniqueId and offerId (sent as a string). The fallbacks
            // come from Common, and offerId becomes 0 when the extra is missing.
            val jRequest = JSONObject()
            try {
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
                jRequest.put("offerId", intent.getIntExtra("offerId", 0).toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var requestBody: RequestBody? = null
            try {
                // The JSON text is encrypted with Crypto.Encrypt and sent as a plain-text body.
                // The response is decrypted with Crypto.Decrypt.
                requestBody = Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {

            }

            val call = mAPIService!!.geteRview(requestBody!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // The success and not-found codes are read from integer resources rather than
                    // written as literals.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val result = response.body()
                        try {
                            val data = JSONObject(Crypto.Decrypt(result, activity))

                            // A true status reveals the second card with reviewComment and arms
                            // the copy icon. A false status shows the server message, and pressing
                            // OK on that message closes the screen.
                            if (data.getBoolean("status")) {
                                findViewById<CardView>(R.id.secondCard).visibility = View.VISIBLE
                                val jsonObject = data.getJSONObject("offerReviewComment")
                                findViewById<TextView>(R.id.rate_descreption_second).text = jsonObject.getString("reviewComment")

                                // The listener reads reviewComment from the captured jsonObject on
                                // each tap and puts it on the clipboard as plain text.
                                findViewById<ImageView>(R.id.tapCopy).setOnClickListener {
                                    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

                                    val clip = ClipData.newPlainText("Review text", jsonObject.getString("reviewComment"))
                                    clipboard.setPrimaryClip(clip)
                                    Toast.makeText(activity, "Copied success", Toast.LENGTH_LONG).show()
                                }

                            } else {
                                // A language_index of 2 picks messageHindi; every other value
                                // picks message.
                                if (sharedPreferences.getInt("language_index", 1) == 1)
                                    showDialog(data.getString("message"))
                                else if (sharedPreferences.getInt("language_index", 1) == 2)
                                    showDialog(data.getString("messageHindi"))
                                else
                                    showDialog(data.getString("message"))
                            }
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }

                        // Reached even when the body fails to parse. In that case the progress bar
                        // is hidden and common_error is shown.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            // For other status codes the error body is parsed as JSON and its
                            // message is shown. If the body is not JSON or has no message,
                            // common_error is shown instead.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            showDialog(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }
                }

                // Called on network failure or when the call is cancelled; it shows the generic
                // error, whose OK finishes the activity.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    showDialog(getString(R.string.common_error))
                }
            })
        } else {
            // No request is sent without a connection; the internet error dialog ends the screen
            // through its OK button.
            hideprogressbar()
            showDialog(getString(R.string.internet_error))
        }

    }

    /**
     * Returns 0 when the permission is granted (PERMISSION_GRANTED is 0) and 1 otherwise; the
     * browse handler compares the result with 0.
     */
    private fun checkPermission(): Int {
        return if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == 0) {
            0
        } else 1
    }

    /**
     * Sends three multipart parts: the file as image/jpg under ScreenShotUrl with its own file
     * name, and regId and offerId as text/plain.
     */
    private fun uploadImage() {
        showProgressbar()
        if (cd!!.isConnectingToInternet) {
            var part: MultipartBody.Part? = null
            var userreg: RequestBody? = null

            var offerId: RequestBody? = null
            try {
                var requestFile: RequestBody? = null
                if (file != null) {
                    requestFile = RequestBody.create("image/jpg".toMediaTypeOrNull(), file!!)
                }
                part = MultipartBody.Part.createFormData("ScreenShotUrl", file!!.name, requestFile!!)

                userreg = sharedPreferences.getInt("regId", Common.regId).toString().toRequestBody("text/plain".toMediaTypeOrNull())

                offerId = intent.getIntExtra("offerId", 0).toString().toRequestBody("text/plain".toMediaTypeOrNull())
            } catch (e: Exception) {

            }

            // Stored in the field rather than a local so that onStop can cancel an upload still in
            // flight.
            call = mAPIService!!.Upload(part!!, userreg!!, offerId!!)
            call!!.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val gson = Gson()
                        // Gson writes the JsonObject body back to text so that org.json can read
                        // status and the messages.
                        val result = gson.toJson(response.body()!!.asJsonObject)
                        try {
                            val data = JSONObject(result)
                            // Both status branches choose the message the same way; either way the
                            // dialog's OK finishes the activity.
                            if (data.getBoolean("status")) {
                                if (sharedPreferences.getInt("language_index", 1) == 1)
                                    showDialog(data.getString("message"))
                                else if (sharedPreferences.getInt("language_index", 1) == 2)
                                    showDialog(data.getString("messageHindi"))
                                else
                                    showDialog(data.getString("message"))
                            } else {
                                if (sharedPreferences.getInt("language_index", 1) == 1)
                                    showDialog(data.getString("message"))
                                else if (sharedPreferences.getInt("language_index", 1) == 2)
                                    showDialog(data.getString("messageHindi"))
                                else
                                    showDialog(data.getString("message"))
                            }
                        } catch (e: JSONException) {
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // If status or message is missing, the JSONException is swallowed and no
                        // dialog appears, but the progress bar is still hidden here.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            showDialog(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    hideprogressbar()
                    showDialog(getString(R.string.common_error))
                }
            })
        } else {
            hideprogressbar()
            showDialog(getString(R.string.internet_error))
        }
    }

    /**
     * isExecuted is true once the call has been enqueued, so leaving the screen cancels an upload
     * that has been started, and Retrofit then reports the cancellation through onFailure.
     */
    override fun onStop() {
        super.onStop()
        if (call != null) {
            if (call!!.isExecuted) {
                call!!.cancel()
            }
        }
    }

    /**
     * Back is swallowed while a request is running so that the progress dialog cannot be left
     * behind.
     */
    override fun onBackPressed() {
        if (!wait!!) {
            super.onBackPressed()
        }
    }

    fun showProgressbar() {
        wait = true
        showProgressDialog()
    }

    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }

    /**
     * Builds a full-width, centred, transparent-background dialog that neither outside taps nor
     * Back can dismiss. Only OK closes it, and it also finishes the activity, so every message
     * shown here ends the screen.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.getWindow()!!.setAttributes(lp)
        dialog.getWindow()!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.getWindow()!!.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        // Showing on a finishing activity is skipped; the views below are still looked up and
        // wired either way.
        if (!isFinishing) {
            dialog.show()
        }
        var error = dialog.findViewById(R.id.txt) as AppCompatTextView
        var headertxt = dialog.findViewById(R.id.title) as AppCompatTextView
        var cancle = dialog.findViewById(R.id.txt_cancle) as AppCompatTextView
        var okay = dialog.findViewById(R.id.txt_okay) as AppCompatTextView
        okay.text = getString(R.string.ok)

        error.text = message

        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }


    /**
     * Opens a chooser over ACTION_PICK on external images. The result comes back to
     * onActivityResult under SELECT_PICTURE.
     */
    fun pickImage() {
        val galleryIntent = Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), SELECT_PICTURE)
    }


    /**
     * Acts only on a successful pick with data. Cancelling the picker leaves file and the release
     * button as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                if (null != data) {
                    val uri = data.getData()
                    // If the path cannot be resolved, a toast is shown and the method returns,
                    // leaving any earlier file unchanged.
                    val path = try {
                        getRealPathFromURI(activity, uri)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                        return
                    }
                    file = File(path)

                    Logger.e("filepath->" + file)

                    try {
                        // The button is shown before the bitmap is decoded, so a decode
                        // IOException still leaves file set and the upload available.
                        release_button.visibility = View.VISIBLE
                        val bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri)
                        image.setImageBitmap(bitmap)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                    }

                }
            }
        }
    }

    /**
     * Queries the DATA column for the content URI and returns its value from the first row. A null
     * URI leaves cursor null, so the !! throws, and onActivityResult catches that as a failure.
     */
    fun getRealPathFromURI(context: Context, contentUri: Uri?): String {
        var cursor: Cursor? = null
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        if (contentUri != null) {
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null)
        }
        try {
            val column_index = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return cursor.getString(column_index)
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }


    /**
     * Keeps only the permissions hasPermission reports as missing; the result is empty when all
     * are granted.
     */
    private fun findUnAskedPermissions(wanted: ArrayList<String>): ArrayList<String> {
        val result = ArrayList<String>()

        for (perm in wanted) {
            if (!hasPermission(perm)) {
                result.add(perm)
            }
        }

        return result
    }

    /**
     * Runtime checks happen only when canMakeSmores is true, that is on API 23 and above. Older
     * versions report every permission as granted.
     */
    private fun hasPermission(permission: String): Boolean {
        return if (canMakeSmores()) {
            if (Build.VERSION.SDK_INT < 23) {
                true
            } else checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

        } else true
    }

    /**
     * The negative button has no listener, so it only closes the dialog.
     */
    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), null)
                .create()
                .show()
    }

    /**
     * LOLLIPOP_MR1 is API 22, so this is true from API 23, the level where runtime permissions
     * start.
     */
    private fun canMakeSmores(): Boolean {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
    }

    /**
     * Each permission is checked again with hasPermission rather than through grantResults. A
     * granted one opens the picker; a denied one is added to permissionsRejected.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {

        when (requestCode) {
            ALL_PERMISSIONS_RESULT -> {
                for (perms in permissionsToRequest!!) {
                    if (hasPermission(perms)) {
                        pickImage()
                    } else {
                        permissionsRejected.add(perms)
                    }
                }

                // If the system says a rationale should be shown for the first rejected
                // permission, an explanation is shown whose OK asks again. Otherwise nothing
                // further happens.
                if (permissionsRejected.size > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(permissionsRejected[0])) {
                            showMessageOKCancel(getString(R.string.storage_permision_des), DialogInterface.OnClickListener { dialog, which ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(permissionsRejected.toTypedArray(), ALL_PERMISSIONS_RESULT)
                                }
                            })
                            return
                        }
                    }

                }

            }
        }

    }


}
