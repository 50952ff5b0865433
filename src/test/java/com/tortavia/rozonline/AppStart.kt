package com.tortavia.rozonline

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

import java.io.File
import java.io.FileOutputStream

/**
 * The start (README): the stand-in backend on loopback (left off with -Dbackend=off; its settings
 * replaced by -Dbackend.settings=FILE), the manifest's content providers (AppTest), then the launcher activity
 * and each activity it starts, as Android would. Each screen's activity and visible texts are
 * printed and a PNG of it is saved in target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp")
class AppStart : AppTest() {

    @Test
    fun start() {
        if (System.getProperty("backend") != "off") {
            val settings = backend.settings
            System.getProperty("backend.settings")?.let { file ->
                val given = JSONObject(File(file).readText())
                for (key in given.keys()) settings.put(key, given.get(key))
            }
        }
        val pm = context.packageManager
        val dir = File("target/screens").apply { mkdirs() }
        var intent: Intent? = pm.getLaunchIntentForPackage(context.packageName)
        var screen = 0
        while (intent != null && screen < 12) {
            screen++
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            var next: Intent? = null
            val dialogs = ShadowDialog.getShownDialogs().size
            try {
                waitFor(12) {
                    next = nextStarted()
                    next != null || activity.isFinishing || ShadowDialog.getShownDialogs().size > dialogs
                }
            } catch (settled: AssertionError) {
                // the screen stays as it is: it is shown as such
            }
            println("== screen $screen: ${type.simpleName}${if (activity.isFinishing) " (finishing)" else ""}")
            println("   texts: ${texts(activity.window.decorView)}")
            save(activity.window.decorView, File(dir, "%02d-%s.png".format(screen, type.simpleName)))
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
                println("   dialog: ${texts(dialog.window!!.decorView)}")
                save(dialog.window!!.decorView, File(dir, "%02d-%s-dialog.png".format(screen, type.simpleName)))
            }
            intent = next
        }
        println("== ${screen} screen(s); pictures in ${dir.absolutePath}")
    }

    private fun save(view: View, file: File) {
        val width = view.width.takeIf { it > 0 } ?: 720
        val height = view.height.takeIf { it > 0 } ?: 1280
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        view.draw(canvas)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
