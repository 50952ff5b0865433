/*
 * Holds app-wide names, keys and helpers: preference, table and database names, work-type keys,
 * and functions that turn HTML into Spanned text, read file extensions from URLs, shorten large
 * counts, convert bitmaps to and from JPEG bytes, and map numeric codes to account and status
 * labels. The vars are mutable globals, so a write from anywhere changes the value for every
 * reader.
 */
package com.tortavia.rozonline.utils

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import java.io.ByteArrayOutputStream
import java.io.File

object Common {

    @JvmField
    var pref_name = "TORTAVIA"
    @JvmField
    var table_name = "TORTAVIA"
    @JvmField
    var db_name = "TortaVia.db"
    var unique = ""
    var visitOfer_pckg = "vc.info.clk.RupiaActivity"
    var visitOfer_pckg_FB = "vc.info.clk.RupiaActivityFB"
    var mainOpenActVdo = ".MainHashtagListActivity"
    var mainOpenActShareEa = ".MainHashtagListActivity"
    var video = "Video_FILT"
    var gif = "GIF"
    var image = "IMAGE"
    var refUrl = "http://downloads.example/downloadapp.html"

    const val TOPIC_GLOBAL = "tortavia"
    const val PAYPAL = 2
    const val AMAZON = 8
    const val GOGLE_PLY = 9
    const val GOGLE_PY = 10

    const val WORK_VISIT = "WORK_VISIT"
    const val WORK_WATCH_EA = "WORK_WATCH_EA"
    const val WORK_READ_EA = "WORK_READ_EA"


    val NEWserviceClass = ".service.NotifyService"
    val NEWscheduleService = ".service.ScheduleService"

    var regId = 0

    var unityTestMode = false

    fun getFinalString(strText: String?): Spanned {

        val htmlAsSpanned: Spanned
        // From API 24, fromHtml needs a mode, and FROM_HTML_MODE_LEGACY is passed. Older devices
        // take the one-argument form in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            htmlAsSpanned = Html.fromHtml(strText, Html.FROM_HTML_MODE_LEGACY)
        } else {
            htmlAsSpanned = Html.fromHtml(strText)
        }
        return htmlAsSpanned
    }


    fun getfileExtension(url: String?): String {
        val fileNameWithoutExt: File
        val uri = Uri.parse(url)

        fileNameWithoutExt = File(uri.path)
        val file_ext = "." + fileNameWithoutExt.extension
        // The extension comes from the URL path only. A path like .../a.gif gives ".gif", and a
        // path with no extension, like .../clip, falls back to ".mp4".
        return if (fileNameWithoutExt.extension.isEmpty()) ".mp4" else file_ext
    }

    /**
     * Returns true for any path extension other than mp4, including no extension. Any exception
     * while parsing returns false.
     */
    fun isNotmp4(url: String?): Boolean {
        try {
            val uri = Uri.parse(url)
            val type = "." + File(uri.path).extension
            return type != ".mp4"
        } catch (e: Exception) {
            return false
        }

    }

    fun isAlive(activity: Activity?): Boolean {
        return !(activity == null || activity.isFinishing)

    }


    fun numberCalculation(value: Long): String {
        try {
            if (value < 1000) return value.toString()
            // exp is the power of 1000 at or below value. For 1500 it is 1, and 1.5 formatted with
            // %.0f gives "2k". For 2,400,000 it is 2, giving "2M".
            val exp = (Math.log(value.toDouble()) / Math.log(1000.0)).toInt()
            return String.format("%.0f%c", value / Math.pow(1000.0, exp.toDouble()), "kMBTPE"[exp - 1])

        } catch (e: Exception) {
            return value.toString()
        }

    }

    val LASTUPLOADEDFILENAME = "lastUploadedFileName"
    val OCRSTRING = "OcrString"
    fun finishBackThings(activity: Activity) {
        activity.finish()
    }

    /**
     * Compresses in memory at JPEG quality 100. Any exception returns null instead of bytes.
     */
    fun getBytArray(bitmap: Bitmap): ByteArray? {
        try {
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            return baos.toByteArray()
        } catch (e: Exception) {
            return null
        }

    }

    fun getBitmapFromBytArray(bytArray: ByteArray): Bitmap {
        return BitmapFactory.decodeByteArray(bytArray, 0, bytArray.size)
    }

    /**
     * Codes outside 1 to 5 give "regular".
     */
    fun getAccountType(type: Int): String {
        when (type) {
            1 -> return "Excellent"

            2 -> return "Good"

            3 -> return "Regular"

            4 -> return "Poor"

            5 -> return "Close to inactive"

            else -> return "regular"
        }
    }


    /**
     * Codes outside 1 to 6, including 0 and negatives, give "process".
     */
    fun getStatus(type: Int): String {
        when (type) {
            1 -> return "pending"

            2 -> return "success"

            3 -> return "failed"

            4 -> return "cancel"

            5 -> return "hold"
            6 -> return "verifying account & tasks completed"
            else -> return "process"
        }
    }

}
