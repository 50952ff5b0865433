/*
 * Shows a screen that asks the user to rate the app, lets them pick a gallery image, and then
 * reports a rating claim to the server for a coin reward. onCreate fills the labels according to
 * the stored language index and wires three buttons: browse asks for storage read permission if
 * needed and then opens the picker, release appears only after onActivityResult loads an image and
 * calls uploadImage, and rate opens the store page. uploadImage encrypts a small JSON request,
 * sends it with Retrofit, decrypts the reply and shows the server's message in a dialog whose OK
 * button closes the activity. The wait flag, set by showProgressbar and cleared by
 * hideprogressbar, blocks the back key while a request is pending, and onStop cancels the call.
 */
package com.tortavia.rozonline.activities

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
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
import androidx.core.content.ContextCompat

import com.tortavia.rozonline.R
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.TextViewOutline

import java.io.IOException

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RatenowActivity : BaseActivity() {
    /**
     * The pending rateUs request, kept so onStop can cancel it.
     */
    internal var call: Call<String>? = null
    internal lateinit var rate_descreption: TextView
    internal lateinit var descreption: TextView
    internal lateinit var activity: AppCompatActivity
    /**
     * Request code that onActivityResult matches against to recognise the picker's result.
     */
    internal var SELECT_PICTURE = 2535
    internal lateinit var browse_button: TextViewOutline
    internal lateinit var release_button: TextViewOutline
    internal lateinit var rate_button: TextViewOutline
    internal lateinit var image: ImageView

    private var mAPIService: ApiInterface? = null
    /**
     * True between showProgressbar and hideprogressbar; onBackPressed ignores the back key while
     * it is set.
     */
    internal var wait: Boolean? = false
    internal lateinit var cd: ConnectionDetector
    internal lateinit var button_layout: RelativeLayout
    /**
     * Permissions from the permissions list that were not granted when onCreate ran; both the
     * browse click and onRequestPermissionsResult read it.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    /**
     * Filled in onRequestPermissionsResult with permissions still denied; its first entry decides
     * whether a rationale dialog appears.
     */
    private val permissionsRejected: MutableList<String> = ArrayList()
    private val permissions: ArrayList<String> = ArrayList()

    internal var pref_name: String = Common.pref_name
    internal lateinit var sharedPreferences: SharedPreferences
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ratenow)
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        activity = this@RatenowActivity
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        button_layout = findViewById(R.id.button_layout)
        descreption = findViewById(R.id.descreption)
        rate_descreption = findViewById(R.id.rate_descreption)

        browse_button = findViewById(R.id.browse_button)
        release_button = findViewById(R.id.release_button)

        rate_button = findViewById(R.id.rate_button)

        image = findViewById(R.id.image)
        // Release stays hidden until onActivityResult shows a picked image, so the upload cannot
        // start from a fresh screen.
        release_button.visibility = View.GONE
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        // Computed only once here, so the browse click also runs checkPermission to catch a grant
        // made after this point.
        permissionsToRequest = findUnAskedPermissions(permissions)

        // language_index: 1 = English, 2 = Hindi
        if (sharedPreferences.getInt(
                "language_index",
                1
            ) == 1
        ) {
            descreption.text = activity.getString(R.string.rate_upload_des)
            rate_descreption.text = activity.getString(R.string.rate_upload_des)

            rate_button.text = activity.getString(R.string.rate_now)
            // Puts 1000 into the placeholder of the collect-coins string to build the release
            // button's label.
            val coinsamm = String.format(
                activity.getString(R.string.collectcoins),
                1000
            )
            release_button.text = coinsamm
            browse_button.text = activity.getString(R.string.browse)

        } else if (sharedPreferences.getInt(
                "language_index",
                1
            ) == 2
        ) {
            descreption.text = activity.getString(R.string.Hrate_upload_des)
            rate_descreption.text = activity.getString(R.string.Hrate_upload_des)

            rate_button.text = activity.getString(R.string.Hrate_now)
            val coinsamm = String.format(
                activity.getString(R.string.Hcollectcoins),
                1000
            )
            release_button.text = coinsamm
            browse_button.text = activity.getString(R.string.Hbrowse)

        } else {
            descreption.text = activity.getString(R.string.rate_upload_des)
            rate_descreption.text = activity.getString(R.string.rate_upload_des)

            rate_button.text = activity.getString(R.string.rate_now)
            val coinsamm = String.format(
                activity.getString(R.string.collectcoins),
                1000
            )
            release_button.text = coinsamm
            browse_button.text = activity.getString(R.string.browse)

        }
        browse_button.setOnClickListener {
            ClickSound(activity).playSound();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Requests permission only if something was ungranted at start and the live check
                // still reports it denied; otherwise the picker opens at once.
                if (permissionsToRequest!!.size > 0 && checkPermission() != 0) {
                    requestPermissions(permissionsToRequest!!.toTypedArray(), ALL_PERMISSIONS_RESULT)
                } else {
                    pickImage()
                }
            } else {
                // Below API 23 there are no runtime permissions, so the picker opens directly.
                pickImage()
            }

        }
        release_button.setOnClickListener {
            ClickSound(activity).playSound();
            uploadImage()
        }

        rate_button.setOnClickListener {
            ClickSound(activity).playSound();
            try {
                // Opens this package's details page through the market scheme; if no installed app
                // handles that scheme, a toast shows instead.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName())
                    )
                )
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    // 0 when storage read permission is granted, 1 otherwise
    private fun checkPermission(): Int {
        return if (ContextCompat.checkSelfPermission(
                this@RatenowActivity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )==PackageManager.PERMISSION_GRANTED
        ) 0 else 1
    }

    private fun uploadImage() {
        // The progress state is set before the connectivity check, so both branches below must
        // clear it.
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jRequest = JSONObject()
            try {
                // The request holds only the stored registration id, unique id and a type value,
                // each falling back to the Common defaults when missing from preferences.
                jRequest.put(
                    "regId",
                    sharedPreferences.getInt("regId", Common.regId)
                )

                jRequest.put(
                    "uniqueId",
                    sharedPreferences.getString("uniqueId", Common.unique)
                )
                jRequest.put("type", 1)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var body: RequestBody? =null
            try {
                // The whole JSON string is encrypted by Crypto and sent as a text/plain UTF-8
                // body, not as JSON.
                body = Crypto.Encrypt(jRequest.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {

            }
            call = mAPIService!!.rateUs(body!!)
            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {
                    // Only the SUCCESS resource code counts as a reply to decrypt; the body is
                    // encrypted text, so it goes through Crypto.Decrypt before JSON parsing.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val resultfrmserver = response.body()
                        try {
                            val result = Crypto.Decrypt(resultfrmserver, activity)
                            val jObj = JSONObject(result)
                            val status = jObj.getBoolean("status")
                            if (status) {
                                // A true status stores rate_done and rate_done_bonus as 1 with a
                                // synchronous commit before any dialog opens.
                                sharedPreferences.edit()?.apply {
                                 putInt("rate_done", 1)
                                    putInt("rate_done_bonus", 1)
                                }?.commit()

                                // The message key follows the language: messageHindi for index 2,
                                // message for every other index, and the same choice applies when
                                // status is false.
                                if (sharedPreferences.getInt(
                                        "language_index",
                                        1
                                    ) == 1
                                ) {
                                    showDialog(jObj.getString("message"))
                                } else if (sharedPreferences.getInt(
                                        "language_index",
                                        1
                                    ) == 2
                                ) {
                                    showDialog(jObj.getString("messageHindi"))
                                } else {
                                    showDialog(jObj.getString("message"))
                                }
                            } else if (sharedPreferences.getInt(
                                    "language_index",
                                    1
                                ) == 1
                            ) {
                                showDialog(jObj.getString("message"))
                            } else if (sharedPreferences.getInt(
                                    "language_index",
                                    1
                                ) == 2
                            ) {
                                showDialog(jObj.getString("messageHindi"))
                            } else {
                                showDialog(jObj.getString("message"))
                            }
                        } catch (e: JSONException) {
                            // A reply that decrypts but lacks status or the chosen message key
                            // ends here with the generic error.
                            showDialog(activity.getString(R.string.common_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showDialog(activity.getString(R.string.common_error))
                        }
                        // Runs after the dialog is shown, whichever parse path was taken, so the
                        // back key works again.
                        hideprogressbar()
                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(activity.getString(R.string.common_error))
                    } else {
                        hideprogressbar()
                        try {
                            // For other codes the error body is parsed as plain, unencrypted JSON;
                            // a missing body or non-JSON text falls back to common_error.
                            val jObjError = JSONObject(
                                response.errorBody()!!.string()
                            )
                            showDialog(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(activity.getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(activity.getString(R.string.common_error))
                        }
                    }
                }

                // Network errors end here, and so does a cancellation from onStop, since Retrofit
                // reports a cancelled call through onFailure.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideprogressbar()
                    showDialog(activity.getString(R.string.common_error))
                }
            })
        } else {
            hideprogressbar()
            showDialog(getString(R.string.internet_error))
        }
    }

    override fun onStop() {
        super.onStop()
        if (call != null) {
            // Only a call that has been enqueued is cancelled.
            if (call!!.isExecuted) call!!.cancel()
        }
    }

    override fun onBackPressed() {
        // While a request is pending, back does nothing, so the result dialog still has a live
        // activity to attach to.
        if (!wait!!)
            super.onBackPressed()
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
     * Builds a full-width, centred dialog that neither touch-outside nor back can dismiss; the
     * only way out is OK, which also finishes the activity, so every result of uploadImage closes
     * this screen.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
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
        // Skips showing when the activity is already finishing; the views are still looked up from
        // the dialog's content view either way.
        if (!isFinishing) dialog.show()
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txt_cancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val txt_okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        txt_okay.text = getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound();
            dialog.dismiss()
            finish()
        }
    }

    fun pickImage() {
        // ACTION_PICK on the external images collection, wrapped in a chooser titled for picking a
        // picture.
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )
        startActivityForResult(
            Intent.createChooser(intent, "Select Picture"),
            SELECT_PICTURE
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or any other request code leaves the screen unchanged.
        if (resultCode == AppCompatActivity.RESULT_OK && requestCode == SELECT_PICTURE) {
            if (data != null) {
                val uri = data.data
                try {
                    // The release button becomes visible before decoding, so it stays visible even
                    // when the decode fails and shows the toast.
                    release_button.visibility = View.VISIBLE
                    val fromFile = MediaStore.Images.Media.getBitmap(contentResolver, uri)
                    image.setImageBitmap(fromFile)
                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns the entries of wanted that are not granted, in their original order; below API 23
     * hasPermission is always true, so the result is empty.
     */
    private fun findUnAskedPermissions(wanted: ArrayList<String>): java.util.ArrayList<String> {
        val result = java.util.ArrayList<String>()
        for (perm in wanted) {
            if (!hasPermission(perm)) {
                result.add(perm)
            }
        }
        return result
    }

    private fun hasPermission(permission: String): Boolean {
        // Both checks mean API 23 or higher; below that, permissions are granted at install time,
        // so the answer is true.
        return if (canMakeSmores()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            }
            true
        } else true
    }

    private fun showMessageOKCancel(
        message: String,
        okListener: DialogInterface.OnClickListener
    ) {
        // The cancel button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(this@RatenowActivity)
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok), okListener)
            .setNegativeButton(getString(R.string.cancel), null)
            .create()
            .show()
    }

    private fun canMakeSmores(): Boolean {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
    }

    companion object {
        /**
         * Links the requestPermissions calls to the branch in onRequestPermissionsResult.
         */
        private const val ALL_PERMISSIONS_RESULT = 107
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Rechecks each requested permission's live state rather than reading grantResults.
            ALL_PERMISSIONS_RESULT -> {
                for (perm in permissionsToRequest!!) {
                    if (hasPermission(perm)) {
                        // Each permission found granted launches the picker; the list holds only
                        // the storage permission, so this happens at most once per result.
                        pickImage()
                    } else {
                        permissionsRejected.add(perm)
                    }
                }
                if (permissionsRejected.size > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The rationale dialog appears only when the system still allows asking;
                        // pressing OK requests the rejected permissions again, which brings
                        // control back into this method, while a denial the system no longer lets
                        // the app ask about leads to nothing.
                        if (shouldShowRequestPermissionRationale(permissionsRejected[0])) {
                            showMessageOKCancel(
                                getString(R.string.storage_permision_des)
                            ) { dialog, which ->
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    requestPermissions(
                                        permissionsRejected.toTypedArray(),
                                        ALL_PERMISSIONS_RESULT
                                    )
                                }
                            }
                            return
                        }
                    }
                }
            }
        }

    }



}
