/*
 * Shows a share banner and lets the user share a message, an app link and the banner image to
 * three WhatsApp groups; once all three are marked done, it submits an encrypted registration id
 * to the server. onCreate loads the banner from the "shareImageUrl" extra on a background thread
 * and saves it as a PNG, or copies a bundled raw image if the load fails, and the resulting `file`
 * is attached by ShareOnWhatsapp. Each group card stores its name in strGrpName before launching
 * the share chooser. onActivityResult, or checkXiaomiPhones on the next resume, then reads that
 * name to set the matching done flag. The companion-held fullBitmap carries the loaded image to
 * FullscreenActivity and is recycled by clearRec.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.FullscreenActivity
import com.tortavia.rozonline.aes.Crypto
import com.tortavia.rozonline.model.Share
import com.tortavia.rozonline.retrofit.ApiInterface
import com.tortavia.rozonline.retrofit.ApiUtils
import com.tortavia.rozonline.retrofit.CustomObserver
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.ConnectionDetector
import com.tortavia.rozonline.utils.GlideApp
import com.google.gson.Gson
import com.orhanobut.logger.Logger

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream

import kotlinx.android.synthetic.main.activity_sharewin.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

class ShareWinActivity : AppCompatActivity() {


    internal lateinit var call: Call<String>
    lateinit var activity: AppCompatActivity
    internal lateinit var sharedPreferences: SharedPreferences
    internal var pref_name: String = Common.pref_name
    /**
     * Points at the saved share image, either the downloaded PNG or the raw-resource copy; while
     * null, shares carry text only.
     */
    private var file: File? = null
    private var strFName: String? = null
    private var mAPIService: ApiInterface? = null
    private var stred_number: String? = null
    private var stred_name: String? = null
    internal lateinit var cd: ConnectionDetector
    lateinit var compositeDisposable: CompositeDisposable
    /**
     * Set just before the share chooser starts and consumed by checkXiaomiPhones on the next
     * onResume.
     */
    var isCameFromWP: Boolean = false
    /**
     * Group whose share is pending; reset to "" once that group has been marked done.
     */
    private var strGrpName: String = ""
    /**
     * Done flags for groups 1 to 3; submit is allowed only when all three are true, and they live
     * only in this instance.
     */
    private var aGrp: Boolean = false
    private var bGrp: Boolean = false
    private var cGrp: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sharewin)
        activity = this
        sharedPreferences = getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        compositeDisposable = CompositeDisposable()
        mAPIService = ApiUtils.getAPIService(this)
        cd = ConnectionDetector(this)
        setLanguage()
        // The group name is recorded before sharing because the result callback only gets request
        // code 111 and cannot tell which card was tapped.
        cv_group1.setOnClickListener {
            strGrpName = "group1"
            ShareOnWhatsapp()
        }
        cv_group2.setOnClickListener {
            strGrpName = "group2"
            ShareOnWhatsapp()
        }
        cv_group3.setOnClickListener {
            strGrpName = "group3"
            ShareOnWhatsapp()
        }
        btnSubmit.setOnClickListener {
            if (aGrp && bGrp && cGrp) {
                submitShareList()
            } else {
                // language_index 2 selects the H-prefixed strings; 1, a missing key and any other
                // value all use the plain strings.
                if (sharedPreferences.getInt("language_index", 1) == 1) {
                    showAlert_DialogD(getString(R.string.share_to_three_whatsappgrp))
                } else if (sharedPreferences.getInt("language_index", 1) == 2) {
                    showAlert_DialogD(getString(R.string.Hshare_to_three_whatsappgrp))
                } else {
                    showAlert_DialogD(getString(R.string.share_to_three_whatsappgrp))
                }
            }
        }
        // returnBitmap blocks on Glide, so it runs on the io scheduler. A null result makes
        // Maybe.fromCallable complete empty, which fires doOnComplete (the fallback copy) instead
        // of the subscribe success lambda.
        compositeDisposable.add(
            Maybe.fromCallable { returnBitmap() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Only reached when no bitmap arrived, so the bundled raw image is used as the
                    // share attachment instead.
                    if (file == null) {
                        strFName = path + getString(R.string.share_lucky_winer)
                        file = File(strFName!!)
                        // An existing file of the same name is reused as is, including a PNG saved
                        // by an earlier successful download.
                        if (!file!!.exists()) {
                            val `in` = resources.openRawResource(R.raw.share_lucky_winer)
                            var out: FileOutputStream
                            try {
                                out = FileOutputStream(File(strFName!!))
                                val buff = ByteArray(1024)
                                var read = 0
                                // read starts at 0, so the first pass writes nothing before the
                                // first read; -1 ends the loop before it is written. A 2500-byte
                                // resource is read as 1024, 1024 and 452 bytes, then -1.
                                while (read != -1) {
                                    out.write(buff, 0, read)
                                    read = `in`.read(buff, 0, buff.size)
                                }
                                `in`.close()
                                out.close()
                            } catch (e: Throwable) {
                            }

                        }
                    }
                }
                .subscribe {
                    if (it != null) {
                        runOnUiThread {
                            // Images taller than 600 px are cropped from the top to 600 px and the
                            // tap-to-view bar is shown; a 1200 px image gets the cropped view and
                            // the bar, while a 400 px image is shown whole with FIT_START and no
                            // bar.
                            if (it.height > 600) {
                                iv_banner.setScaleType(ImageView.ScaleType.MATRIX)
                                iv_banner.redraw()
                                iv_banner.setCropYCenterOffsetPct(0.0F)
                                iv_banner.setMaxHeight(600)
                                mainBottomRelative.visibility = View.VISIBLE
                            } else {
                                iv_banner.setScaleType(ImageView.ScaleType.FIT_START)
                                iv_banner.redraw()
                                iv_banner.setMaxHeight(2000)
                                mainBottomRelative.visibility = View.GONE
                            }
                        }
                        // Saves the PNG under the same name the fallback uses, then repoints
                        // `file` so later shares attach this download.
                        write(getString(R.string.share_lucky_winer), it)
                        file = File(path + getString(R.string.share_lucky_winer))
                        iv_banner.setImageBitmap(it)
                        // The bitmap is handed over through the companion field only at tap time,
                        // just before FullscreenActivity starts.
                        mainBottomRelative.setOnClickListener { _ ->
                            fullBitmap = it
                            val intent = Intent(activity, FullscreenActivity::class.java)
                            startActivity(intent)
                        }
                    }
                })
    }

    /**
     * Title and description come from stored preferences and are blank when those keys are
     * missing.
     */
    private fun setLanguage() {
        desc_share.text = sharedPreferences.getString("shareDescr", "")
        title_share.text = sharedPreferences.getString("shareTitel", "")
        if (sharedPreferences.getInt("language_index", 1) == 1) {
            text_wg1.text = resources.getString(R.string.whatsapp_group_1)
            text_wg2.text = resources.getString(R.string.whatsapp_group_2)
            text_wg3.text = resources.getString(R.string.whatsapp_group_3)
            btnSubmit.text = resources.getString(R.string.submit)
        } else if (sharedPreferences.getInt("language_index", 1) == 2) {
            text_wg1.text = resources.getString(R.string.Hwhatsapp_group_1)
            text_wg2.text = resources.getString(R.string.Hwhatsapp_group_2)
            text_wg3.text = resources.getString(R.string.Hwhatsapp_group_3)
            btnSubmit.text = resources.getString(R.string.Hsubmit)
        } else {
            text_wg1.text = resources.getString(R.string.whatsapp_group_1)
            text_wg2.text = resources.getString(R.string.whatsapp_group_2)
            text_wg3.text = resources.getString(R.string.whatsapp_group_3)
            btnSubmit.text = resources.getString(R.string.submit)
        }
    }

    /**
     * Recycles any previous shared bitmap first. The Glide call blocks until the image is fetched,
     * so it must stay off the main thread. Any exception, such as a failed download, yields null,
     * which sends onCreate down the raw-resource fallback.
     */
    fun returnBitmap(): Bitmap? {
        clearRec()
        return try {
            GlideApp.with(activity)
                .asBitmap()
                .load(intent.getStringExtra("shareImageUrl"))
                .submit().get()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Writes the bitmap as PNG into the share directory; the quality value of 100 is ignored for
     * the lossless PNG format. Failures are only printed.
     */
    fun write(fileName: String, bitmap: Bitmap) {
        try {
            val out = FileOutputStream(File(path, fileName))
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Recomputed on every read: it creates the share subdirectory under filesDir if needed and
     * ends with a separator, so callers append file names directly.
     */
    val path: String
        get() {
            val mFilesDir = File(
                (filesDir.absolutePath + File.separator
                        + resources.getString(R.string.sharedir))
            )
            if (!mFilesDir.exists()) mFilesDir.mkdir()
            return mFilesDir.absolutePath + File.separator
        }

    /**
     * Hides the submit button behind the progress bar while the request runs. Only regId is sent,
     * taken from preferences with Common.regId as the default, and it is encrypted into a
     * plain-text body. With no connection, the internet error dialog is shown and the button comes
     * back.
     */
    fun submitShareList() {
        showProgressbar()
        if (cd.isConnectingToInternet) {
            val jRequest = JSONObject()
            try {
                jRequest.put("regId", sharedPreferences.getInt("regId", Common.regId))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            var body: RequestBody?
            try {
                // If encryption throws, the submit stops and the button comes back.
                body = Crypto.Encrypt(jRequest.toString(), activity)
                    .toRequestBody("text/plain; charset=utf-8".toMediaTypeOrNull())
            } catch (e: Exception) {
                body = null
                hideprogressbar()
                return
            }
            // Success goes to redirect, and all three error kinds go to handleError; both paths
            // end by restoring the submit button.
            class ShareListObserver : CustomObserver(), Disposable {
                override fun onNext(res: String) {
                    super.onNext(res)
                    redirect(res)
                }

                override fun onCommonError(e: String) {
                    handleError(e)
                }

                override fun onBadGateway(e: String) {
                    handleError(e)
                }

                override fun onBadRequest(e: String) {
                    handleError(e)
                }
            }

            // body cannot be null here, because the encryption failure branch returned. The
            // request runs on io and results arrive on the main thread; where subscribeOn sits in
            // the chain does not change that.
            compositeDisposable.add(mAPIService!!.share(body!!)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(ShareListObserver()))

        } else {
            handleError(getString(R.string.internet_error))
        }
    }

    /**
     * Decrypts the response and parses it as Share. A true status shows the dialog that closes the
     * activity on OK. A false status shows a dismiss-only dialog so the user can submit again.
     * Decrypt or parse failures show nothing, but the progress bar is still hidden.
     */
    fun redirect(res: String) {
        try {
            val kitty: Share = (Gson()).fromJson(Crypto.Decrypt(res, activity), Share::class.java)
            if (kitty.status) {
                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                    showAlert_Dialog(kitty.message)
                } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                    showAlert_Dialog(kitty.messageHindi)
                } else {
                    showAlert_Dialog(kitty.message)
                }
            } else {
                if (sharedPreferences!!.getInt("language_index", 1) == 1) {
                    showAlert_DialogD(kitty.message)
                } else if (sharedPreferences!!.getInt("language_index", 1) == 2) {
                    showAlert_DialogD(kitty.messageHindi)
                } else {
                    showAlert_DialogD(kitty.message)
                }
            }
        } catch (e: JSONException) {
        } catch (e: Exception) {
            e.printStackTrace()
        }
        hideprogressbar()
    }

    /**
     * Used for every network failure; the button is restored before the message so the user can
     * retry.
     */
    private fun handleError(message: String) {
        hideprogressbar()
        showAlert_DialogD(message)
    }

    fun showProgressbar() {
        pbar.visibility = View.VISIBLE
        btnSubmit.visibility = View.GONE
    }

    fun hideprogressbar() {
        btnSubmit.visibility = View.VISIBLE
        pbar.visibility = View.GONE
    }

    /**
     * Success dialog: it cannot be cancelled by back or an outside tap, so OK is the only exit and
     * it also finishes the activity. It is not shown if the activity is already finishing.
     */
    fun showAlert_Dialog(message: String) {
        val dialog: Dialog
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) dialog.show()
        val txt = dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val txt_okay = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView
        txt_okay.text = getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
            finish()
        }
    }

    /**
     * Same layout and settings as showAlert_Dialog, but OK only dismisses, leaving the user on
     * this screen.
     */
    fun showAlert_DialogD(message: String) {
        val dialog: Dialog
        dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val layoutParams = WindowManager.LayoutParams()
        layoutParams.copyFrom(dialog.window!!.attributes)
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.CENTER
        dialog.window!!.attributes = layoutParams
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (!isFinishing) dialog.show()
        val txt = dialog.findViewById<View>(R.id.txt) as AppCompatTextView
        val txt_cancle = dialog.findViewById<View>(R.id.txt_cancle) as AppCompatTextView
        val txt_okay = dialog.findViewById<View>(R.id.txt_okay) as AppCompatTextView
        txt_okay.text = getString(R.string.ok)
        txt.text = message
        txt_okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }
    }

    /**
     * The message is shareMessage, a blank line, then shareAppUrl. If that URL contains
     * Common.refUrl and the stored code is C, "&referrer=C" is appended, with C set to "NA" when
     * no code is stored. The shareAppUrl extra must be present, since contains is called on it
     * directly.
     */
    private fun ShareOnWhatsapp() {
        var strMsg = StringBuilder()
        strMsg.append(intent.getStringExtra("shareMessage"))
        strMsg.append("\n\n")
        var referralUrl = ""
        referralUrl = if (intent.getStringExtra("shareAppUrl").contains(Common.refUrl)) {
            intent.getStringExtra("shareAppUrl") + "&referrer=" + sharedPreferences.getString("referralCode", "NA")
        } else {
            intent.getStringExtra("shareAppUrl")
        }
        strMsg.append(referralUrl)
        // Both branches build the same intent, except that this one pins the WhatsApp package when
        // it is installed; otherwise the chooser lists every ACTION_SEND target.
        if (appInstalledOrNot("com.whatsapp")) {
            val whatsappIntent = Intent(Intent.ACTION_SEND)
            whatsappIntent.action = Intent.ACTION_SEND
            whatsappIntent.setPackage("com.whatsapp")
            if (file != null) {
                // getUriForFile throws IllegalArgumentException when the file lies outside the
                // paths configured for the "<package>.provider" authority.
                val uri = FileProvider.getUriForFile(
                    this,
                    "$packageName.provider", file!!
                )
                whatsappIntent.putExtra(
                    Intent.EXTRA_STREAM,
                    uri
                )
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, strMsg.toString())
                whatsappIntent.type = "*/*"
            } else {
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, strMsg.toString())
                whatsappIntent.type = "text/plain"
            }
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            // Set before launching so the resume after returning from the chooser knows a share
            // was attempted.
            isCameFromWP = true
            startActivityForResult(
                Intent.createChooser(whatsappIntent, resources.getString(R.string.app_name)),
                111
            )
        } else {
            val whatsappIntent = Intent(Intent.ACTION_SEND)
            whatsappIntent.action = Intent.ACTION_SEND
            if (file != null) {
                whatsappIntent.putExtra(
                    Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        this,
                        "$packageName.provider", file!!
                    )
                )
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, strMsg.toString())
                whatsappIntent.type = "*/*"
            } else {
                whatsappIntent.putExtra(Intent.EXTRA_TEXT, strMsg.toString())
                whatsappIntent.type = "text/plain"
            }
            whatsappIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
            isCameFromWP = true
            startActivityForResult(
                Intent.createChooser(whatsappIntent, resources.getString(R.string.app_name)),
                111
            )
        }
    }

    /**
     * A package counts as installed exactly when getPackageInfo finds it; NameNotFoundException
     * means false.
     */
    private fun appInstalledOrNot(uri: String): Boolean {
        val pm = packageManager
        return try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Only RESULT_OK marks a group done, and only then is strGrpName cleared; a cancelled share
     * leaves the group pending and its name still stored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            when (strGrpName) {
                "group1" -> {
                    iv_share_g1.visibility = View.GONE
                    iv_done_g1.visibility = View.VISIBLE
                    aGrp = true
                }
                "group2" -> {
                    iv_share_g2.visibility = View.GONE
                    iv_done_g2.visibility = View.VISIBLE
                    bGrp = true
                }
                "group3" -> {
                    iv_share_g3.visibility = View.GONE
                    iv_done_g3.visibility = View.VISIBLE
                    cGrp = true
                }
            }
            strGrpName = ""
        }
    }

    /**
     * Runs on every resume, including the first one after onCreate, when isCameFromWP is still
     * false.
     */
    override fun onResume() {
        super.onResume()
        checkXiaomiPhones()
    }

    /**
     * Clearing the disposables cancels any pending image load or submit before the shared bitmap
     * is recycled.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        clearRec()
    }

    /**
     * Recycles the companion bitmap only if it exists and is not already recycled, then nulls it
     * so a repeat call does nothing. It is also called from returnBitmap on the io thread.
     */
    fun clearRec() {
        try {
            if (fullBitmap != null && !(fullBitmap?.isRecycled!!)) {
                fullBitmap?.recycle()
                fullBitmap = null
                System.gc()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("error-->" + Unit)
        }
    }

    /**
     * On devices whose manufacturer equals "xiaomi" ignoring case, the pending group is marked
     * done on return, whatever the chooser result was. Android delivers onActivityResult before
     * onResume, so if RESULT_OK already marked the group, strGrpName is "" and nothing changes. On
     * other devices the flag is simply cleared.
     */
    private fun checkXiaomiPhones() {
        if (isCameFromWP) {
            val rt = "xiaomi".equals(Build.MANUFACTURER, true)
            if (rt) {
                isCameFromWP = false
                when (strGrpName) {
                    "group1" -> {
                        iv_share_g1.visibility = View.GONE
                        iv_done_g1.visibility = View.VISIBLE
                        aGrp = true
                    }
                    "group2" -> {
                        iv_share_g2.visibility = View.GONE
                        iv_done_g2.visibility = View.VISIBLE
                        bGrp = true
                    }
                    "group3" -> {
                        iv_share_g3.visibility = View.GONE
                        iv_done_g3.visibility = View.VISIBLE
                        cGrp = true
                    }
                }
                strGrpName = ""
            }
        } else {
            isCameFromWP = false
        }
    }

    /**
     * Process-wide holder that outlives this activity instance; set when the banner is tapped and
     * recycled by clearRec.
     */
    companion object {
        var fullBitmap: Bitmap? = null
    }
}
