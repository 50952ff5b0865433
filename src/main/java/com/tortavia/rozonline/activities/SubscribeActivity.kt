/*
 * Shows a screen that, depending on an integer "key" extra, sends the user to an external link and
 * lets them pick a gallery image, then posts an encrypted request to the server and reports its
 * answer. onCreate loads preferences, the API service and the connection checker before initView
 * binds views, chooses texts and the request type, and wires three buttons. Browsing goes through
 * a storage-permission check into pickImage, and the result in onActivityResult previews the
 * bitmap and reveals the release button, which calls uploadImage. The wait flag blocks back
 * presses while a request runs, and the response and failure paths end in showDialog, whose OK
 * button returns to MainActivity.
 */
package com.tortavia.rozonline.activities

import android.annotation.TargetApi
import android.app.Dialog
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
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

/**
 * Screen state lives in instance fields; the views are nullable and are filled once by initView,
 * so they must not be touched before onCreate has run it.
 */
class SubscribeActivity : BaseActivity() {

    /**
     * Holds this activity and serves as the Context for the API service, the connection checker,
     * click sounds, dialogs and encryption.
     */
    internal lateinit var activity: AppCompatActivity

    /**
     * Assigned in onCreate and dereferenced with !! in uploadImage, so an upload must not start
     * before onCreate.
     */
    private var mAPIService: ApiInterface? = null
    /**
     * Its isConnectingToInternet is checked before each upload so that no request is built while
     * offline.
     */
    internal lateinit var cd: ConnectionDetector

    internal lateinit var sharedPreferences: SharedPreferences

    /**
     * The most recently enqueued request, kept so that onStop can cancel it if the user leaves
     * mid-upload.
     */
    internal var call: Call<String>? = null
    internal var button_layout: RelativeLayout? = null

    /**
     * Request code passed to startActivityForResult in pickImage and matched again in
     * onActivityResult.
     */
    internal var SELECT_PICTURE = 2535
    /**
     * Sent as the "type" field of the upload; initView maps key 1 to 4, key 2 to 3 and key 3 to 2,
     * and any other key leaves it at 0.
     */
    internal var type = 0

    private var scrollView: ScrollView? = null
    private var cardViewDiscriptonRate: LinearLayout? = null
    private var rateDescreption: TextView? = null
    private var subBtn: TextViewOutline? = null
    private var cardViewDiscripton: LinearLayout? = null
    private var descreption: TextView? = null
    private var buttonLayoutMain: RelativeLayout? = null
    private var buttonLayout: RelativeLayout? = null
    private var browseButton: TextViewOutline? = null
    private var releaseButton: TextViewOutline? = null
    private var imageLayout: RelativeLayout? = null
    private var image: ImageView? = null


    internal var pref_name = Common.pref_name
    /**
     * Permissions this screen wants; initView adds the single storage-read permission before
     * computing which are still ungranted.
     */
    private val permissions: ArrayList<String> = ArrayList()
    /**
     * Computed once in initView, so it does not change when the user grants or denies later;
     * browse clicks recheck the live state through checkPermission.
     */
    private var permissionsToRequest: ArrayList<String>? = null
    /**
     * Collects permissions still denied after a request result, and its first entry decides
     * whether a rationale is shown before asking again.
     */
    private val permissionsRejected = ArrayList<String>()
    /**
     * True from showProgressbar until hideprogressbar, and onBackPressed ignores the back key
     * while it is set.
     */
    internal var wait: Boolean? = false

    /**
     * The preferences and the activity reference must be assigned before initView, because
     * initView reads the language and the click handlers use activity.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscribe)

        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        activity = this
        mAPIService = ApiUtils.getAPIService(activity)
        cd = ConnectionDetector(activity)
        initView()

    }

    /**
     * Binds views, selects localized texts and the request type from the language preference and
     * the "key" extra, then attaches the browse, release and subscribe handlers.
     */
    private fun initView() {

        scrollView = findViewById(R.id.scrollView) as ScrollView
        cardViewDiscriptonRate = findViewById(R.id.card_view_discripton_rate) as LinearLayout
        rateDescreption = findViewById(R.id.rate_descreption) as TextView
        subBtn = findViewById(R.id.sub_btn) as TextViewOutline
        cardViewDiscripton = findViewById(R.id.card_view_discripton) as LinearLayout
        descreption = findViewById(R.id.descreption) as TextView
        buttonLayoutMain = findViewById(R.id.button_layout_main) as RelativeLayout
        buttonLayout = findViewById(R.id.button_layout) as RelativeLayout
        browseButton = findViewById(R.id.browse_button) as TextViewOutline
        releaseButton = findViewById(R.id.release_button) as TextViewOutline
        imageLayout = findViewById(R.id.image_layout) as RelativeLayout
        image = findViewById(R.id.image) as ImageView
        // Release stays hidden until onActivityResult has received a picked image, so an upload
        // cannot be sent from a fresh screen.
        releaseButton!!.setVisibility(View.GONE)

        permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        // Below API 23 hasPermission always answers true, so the list is empty there and browse
        // goes straight to the picker.
        permissionsToRequest = findUnAskedPermissions(permissions)

        // A missing "language_index" counts as 1; the value 2 selects the H-prefixed string
        // resources, and any other value falls through to the same texts as 1.
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            // A missing "key" extra defaults to 1, which gives type 4; the same extra later picks
            // the subscribe link.
            when (intent.getIntExtra("key", 1)) {
                1 -> {
                    type = 4
                    descreption!!.setText(getString(R.string.insta_upload_des))
                    rateDescreption!!.setText(getString(R.string.insta_upload_des))
                }
                2 -> {
                    type = 3
                    descreption!!.setText(getString(R.string.youtube_upload_des))
                    rateDescreption!!.setText(getString(R.string.youtube_upload_des))
                }
                3 -> {
                    type = 2
                    descreption!!.setText(getString(R.string.telegram_upload_des))
                    rateDescreption!!.setText(getString(R.string.telegram_upload_des))
                }
            }

            subBtn!!.setText(getString(R.string.sub_now))
            // The collectcoins resource is used as a format string with 100 substituted into it.
            releaseButton!!.setText(String.format(getString(R.string.collectcoins), 100))

            browseButton!!.setText(getString(R.string.browse))
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            when (intent.getIntExtra("key", 1)) {
                1 -> {
                    type = 4
                    descreption!!.setText(getString(R.string.Hinsta_upload_des))
                    rateDescreption!!.setText(getString(R.string.Hinsta_upload_des))
                }
                2 -> {
                    type = 3
                    descreption!!.setText(getString(R.string.Hyoutube_upload_des))
                    rateDescreption!!.setText(getString(R.string.Hyoutube_upload_des))
                }
                3 -> {
                    type = 2
                    descreption!!.setText(getString(R.string.Htelegram_upload_des))
                    rateDescreption!!.setText(getString(R.string.Htelegram_upload_des))
                }
            }

            subBtn!!.setText(getString(R.string.Hsub_now))
            releaseButton!!.setText(String.format(getString(R.string.Hcollectcoins), 100))

            browseButton!!.setText(getString(R.string.Hbrowse))
        } else {
            when (intent.getIntExtra("key", 1)) {
                1 -> {
                    type = 4
                    descreption!!.setText(getString(R.string.insta_upload_des))
                    rateDescreption!!.setText(getString(R.string.insta_upload_des))
                }
                2 -> {
                    type = 3
                    descreption!!.setText(getString(R.string.youtube_upload_des))
                    rateDescreption!!.setText(getString(R.string.youtube_upload_des))
                }
                3 -> {
                    type = 2
                    descreption!!.setText(getString(R.string.telegram_upload_des))
                    rateDescreption!!.setText(getString(R.string.telegram_upload_des))
                }
            }

            subBtn!!.setText(getString(R.string.sub_now))
            releaseButton!!.setText(String.format(getString(R.string.collectcoins), 100))

            browseButton!!.setText(getString(R.string.browse))
        }

        // On API 23 and above with storage-read still ungranted, this requests the permission and
        // the picker opens from onRequestPermissionsResult; in every other case the picker opens
        // at once.
        browseButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
                if (Build.VERSION.SDK_INT >= 23) {
                    if (permissionsToRequest!!.size > 0) {
                        // Rechecks the live grant, because permissionsToRequest may be stale: if
                        // the user granted storage access after initView, the picker opens without
                        // asking again.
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

        })

        releaseButton!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
                uploadImage()
            }

        })

        // Each key reads its own URL from preferences, falling back to an empty string when that
        // preference is absent, and opens it with ACTION_VIEW.
        subBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                ClickSound(activity).playSound()
                when (intent.getIntExtra("key", 1)) {
                    1 -> {
                        val url = sharedPreferences.getString("instagramUrl", "")
                        // When the named package is installed the intent is pinned to it;
                        // otherwise the system chooses any handler for the URL.
                        if (appInstalledOrNot("com.instagram.android")) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            intent.setPackage("com.instagram.android")
                            startActivity(intent)
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                        }
                    }
                    2 -> {
                        val url = sharedPreferences.getString("helpVideoUrl", "")
                        val intent = Intent(Intent.ACTION_VIEW)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                    }
                    3 -> {
                        val url = sharedPreferences.getString("telegramUrl", "")
                        // Two packages are tried in order, and the first one installed receives
                        // the link; if neither is present the system picks a handler.
                        if (appInstalledOrNot("org.thunderdog.challegram")) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            intent.setPackage("org.thunderdog.challegram")
                            startActivity(intent)
                        } else if (appInstalledOrNot("org.telegram.messenger")) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            intent.setPackage("org.telegram.messenger")
                            startActivity(intent)
                        } else {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse(url)
                            startActivity(intent)
                        }
                    }
                }
            }

        })

    }

    /**
     * Returns 0 when storage-read is granted and 1 otherwise; callers treat any nonzero value as a
     * reason to request it.
     */
    private fun checkPermission(): Int {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return 0
        }
        return 1
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so the
     * exception itself is the "not installed" answer.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = activity.getPackageManager()
        var app_installed: Boolean
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    /**
     * Builds a JSON request from stored ids and the type, encrypts it, posts it, and shows the
     * decrypted server message in a dialog.
     */
    private fun uploadImage() {
        // The progress dialog appears before the connectivity check, so the offline branch must
        // hide it too, as it does below.
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jRequest = JSONObject()
            try {
                // Falls back to the Common defaults when the ids were never stored in preferences.
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
                jRequest.put("uniqueId", sharedPreferences.getString("uniqueId", Common.unique))
                jRequest.put("type", type)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            var body: RequestBody? = null
            try {
                // The JSON text is encrypted with Crypto.Encrypt and sent as a text/plain UTF-8
                // body instead of as raw JSON.
                body = Crypto.Encrypt(jRequest.toString(), activity).toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())

            } catch (ex: Exception) {
            }

            call = mAPIService!!.rateUs(body!!)

            call!!.enqueue(object : Callback<String> {
                override fun onResponse(call: Call<String>, response: Response<String>) {

                    // Status codes are compared against integer resources: the success code leads
                    // to decryption, the 404 code leads to a generic error, and any other code
                    // reads the error body.
                    if (response.code() == resources.getInteger(R.integer.SUCCESS)) {
                        val encryptedResponse = response.body()
                        try {
                            // A successful body is itself encrypted, so it is decrypted before
                            // being parsed; a parse or decrypt failure shows the common error
                            // message.
                            val responseString = Crypto.Decrypt(encryptedResponse, activity)
                            val responseObject = JSONObject(responseString)

                            // True and false statuses are handled the same way, and only the
                            // language index chooses between the "message" and "messageHindi"
                            // fields.
                            if (responseObject.getBoolean("status")) {
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showDialog(responseObject.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showDialog(responseObject.getString("messageHindi"))
                                } else {
                                    showDialog(responseObject.getString("message"))
                                }
                            } else {
                                if (sharedPreferences.getInt("language_index", 1) == 1) {
                                    showDialog(responseObject.getString("message"))
                                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                                    showDialog(responseObject.getString("messageHindi"))
                                } else {
                                    showDialog(responseObject.getString("message"))
                                }
                            }
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            e.printStackTrace()
                            showDialog(getString(R.string.common_error))
                        }

                        // The progress dialog is hidden only after one of the dialogs above has
                        // been shown, so the wait flag stays set through parsing.
                        hideprogressbar()

                    } else if (response.code() == resources.getInteger(R.integer.SERVER_404)) {
                        hideprogressbar()
                        showDialog(getString(R.string.common_error))
                    } else {
                        // error case
                        hideprogressbar()
                        try {
                            // Unlike the success body, the error body is parsed as plain JSON
                            // without decryption, and its "message" field is shown.
                            val jObjError = JSONObject(response.errorBody()!!.string())
                            showDialog(jObjError.getString("message"))
                        } catch (e: JSONException) {
                            showDialog(getString(R.string.common_error))
                        } catch (e: Exception) {
                            showDialog(getString(R.string.common_error))
                        }

                    }
                }

                // Runs for network errors and also for a call cancelled in onStop; both cases show
                // the common error dialog.
                override fun onFailure(call: Call<String>, t: Throwable) {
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
     * Cancels an in-flight request when the screen stops, so its callback reports a failure
     * instead of a late success.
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
     * While wait is true the back key is swallowed, so the user cannot leave during an upload.
     */
    override fun onBackPressed() {
        if (!wait!!) {
            super.onBackPressed()
        }
    }


    /**
     * Sets wait before showing the progress dialog so that back presses are blocked for the whole
     * request.
     */
    fun showProgressbar() {
        wait = true
        showProgressDialog()
    }

    /**
     * Clears wait together with the progress dialog so that back navigation works again.
     */
    fun hideprogressbar() {
        wait = false
        hideProgressDialog()
    }


    /**
     * Builds a full-width, untitled, non-cancelable dialog with a transparent background, so its
     * OK button is the only way to close it.
     */
    fun showDialog(message: String) {
        val dialog = Dialog(activity)
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog!!.setContentView(R.layout.dialogpic)
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog!!.getWindow()!!.getAttributes())
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog!!.getWindow()!!.setAttributes(lp)
        dialog!!.getWindow()!!.getAttributes().windowAnimations = R.style.DialogAnimation
        dialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Shows the dialog only while the activity is not finishing, though its views are still
        // looked up and bound afterwards.
        if (!isFinishing) {
            dialog!!.show()
        }

        val txt = dialog!!.findViewById(R.id.txt) as AppCompatTextView
        val title = dialog!!.findViewById(R.id.title) as AppCompatTextView?
        val cancle = dialog!!.findViewById(R.id.txt_cancle) as AppCompatTextView?
        val okay = dialog!!.findViewById(R.id.txt_okay) as AppCompatTextView

        okay.text = getString(R.string.ok)

        txt.text = message

        okay.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                ClickSound(activity!!).playSound()
                dialog!!.dismiss()
                val intent = Intent(activity, MainActivity::class.java)
                // With CLEAR_TOP, an existing MainActivity in the task has the activities above it
                // removed, and finish then closes this screen too.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
                finish()
            }
        })


    }


    /**
     * Opens the gallery through a chooser; the picked image comes back in onActivityResult under
     * SELECT_PICTURE.
     */
    fun pickImage() {
        // Defining Implicit Intent to mobile gallery
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        )

        startActivityForResult(
            Intent.createChooser(
                intent,
                "Select Picture"
            ),
            SELECT_PICTURE
        )
    }

    /**
     * Handles only an OK result carrying data for SELECT_PICTURE; cancelled picks and other
     * request codes leave the screen unchanged.
     */
    protected override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) {

            // Compare the resultCode with the
            // SELECT_PICTURE constant
            if (requestCode == SELECT_PICTURE && data != null) {
                // Get the url of the image from data
                val selectedImageUri = data.data
                // Update the preview image in the layout
                try {
                    releaseButton!!.setVisibility(View.VISIBLE)
                    // Decodes the full-size image through the content resolver; an IOException
                    // shows a short toast, and the release button has already been made visible by
                    // then.
                    val bitmap = MediaStore.Images.Media.getBitmap(
                        contentResolver, selectedImageUri
                    )

                    image!!.setImageBitmap(bitmap)

                } catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(activity, "Failed!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Keeps, in their original order, only the permissions that hasPermission reports as not
     * granted.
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
     * Below API 23 this returns true without checking, because runtime permission checks only
     * apply from that level.
     */
    private fun hasPermission(permission: String): Boolean {
        if (canMakeSmores()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
            }
        }
        return true
    }

    private fun showMessageOKCancel(message: String, okListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok), okListener)
            .setNegativeButton(getString(R.string.cancel), null)
            .create()
            .show()
    }

    /**
     * True on API 23 and above, since LOLLIPOP_MR1 is level 22.
     */
    private fun canMakeSmores(): Boolean {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1
    }


    /**
     * For each requested permission this rechecks the live grant instead of reading grantResults:
     * granted ones open the picker, and denied ones are added to permissionsRejected.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {

            ALL_PERMISSIONS_RESULT -> {
                for (perm in permissionsToRequest!!) {
                    if (hasPermission(perm)) {
                        pickImage()
                    } else {
                        permissionsRejected.add(perm)
                    }
                }

                if (permissionsRejected.size > 0) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The rationale dialog appears only when the system allows it; if the user
                        // chose not to be asked again, nothing more happens.
                        if (shouldShowRequestPermissionRationale(permissionsRejected[0])) {
                            showMessageOKCancel(
                                getString(R.string.storage_permision_des),
                                object : DialogInterface.OnClickListener {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    override fun onClick(
                                        dialog: DialogInterface, which: Int
                                    ) {
                                        // Tapping OK in the rationale dialog asks again for every
                                        // rejected permission under the same request code, which
                                        // brings control back to this method.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(
                                                permissionsRejected.toTypedArray(), ALL_PERMISSIONS_RESULT
                                            )
                                        }
                                    }
                                }
                            )
                        }
                    }
                }

            }
        }

    }

    companion object {
        /**
         * Request code shared by requestPermissions and onRequestPermissionsResult to recognize
         * this screen's permission prompt.
         */
        private val ALL_PERMISSIONS_RESULT = 107
    }
}
