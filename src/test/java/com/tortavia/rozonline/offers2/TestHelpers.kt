package com.tortavia.rozonline.offers2

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/** The gallery of the tests: answers a picked image's file path, as the media store does. */
class TestGallery : ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(path)) }
    override fun getType(uri: Uri): String = "image/png"
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        var path = ""

        /** The user allows reading the gallery and taps the screen's browse button. */
        fun browse(activity: Activity) {
            shadowOf(activity.application).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            activity.findViewById<android.view.View>(com.tortavia.rozonline.R.id.browse_button).performClick()
        }

        /** Answers the activity's pending gallery pick with a small screenshot file. */
        fun pick(activity: Activity): File {
            val file = File.createTempFile("review", ".png")
            FileOutputStream(file).use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            path = file.path
            Robolectric.setupContentProvider(TestGallery::class.java, "media")
            val uri = Uri.parse("content://media/external/images/media/1")
            shadowOf(activity.contentResolver).registerInputStream(uri, FileInputStream(file))
            val request = shadowOf(activity).nextStartedActivityForResult
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, android.content.Intent().setData(uri))
            return file
        }
    }
}

/** Whether a shown, still open dialog of the app says the message. */
fun dialogSays(message: String): Boolean {
    val open = org.robolectric.shadows.ShadowDialog.getShownDialogs().filter { it.isShowing }
        .map { com.tortavia.rozonline.AppTest.texts(it.window!!.decorView) }
    return open.any { message in it }
}
