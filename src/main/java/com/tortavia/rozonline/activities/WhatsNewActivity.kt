/*
 * Shows three tappable rows, and each one opens the same styled dialog with HTML-formatted release
 * notes. onCreate must assign activity before initView runs, because the click handlers and
 * showDialogH build ClickSound and Dialog from it. initView must also run before setClicks, since
 * setClicks dereferences the row views with !!. The dialog comes from the dialogpic layout and has
 * title, body, cancel and okay views, but only okay gets a listener, which dismisses it.
 */
package com.tortavia.rozonline.activities

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.ClickSound

class WhatsNewActivity : AppCompatActivity() {


    /**
     * Holds this same activity, so the click handlers and showDialogH can pass it as a Context.
     */
    internal lateinit var activity: AppCompatActivity
    private var one: RelativeLayout? = null
    private var two: RelativeLayout? = null
    private var whatsanewwTwo: TextView? = null
    private var whatsanewwOne: TextView? = null
    private var three: RelativeLayout? = null
    private var whatsanewwThree: TextView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_whats_new)
        activity = this
        initView()
    }

    private fun initView() {
        one = findViewById(R.id.one);
        two = findViewById(R.id.two);
        whatsanewwTwo = findViewById(R.id.whatsaneww_two);
        whatsanewwOne = findViewById(R.id.whatsaneww_one);
        three = findViewById(R.id.three);
        whatsanewwThree = findViewById(R.id.whatsaneww_three);
        setClicks()
    }

    private fun setClicks() {

        one!!.setOnClickListener {
            ClickSound(activity).playSound()
            // Line breaks are written as <br/> because showDialogH renders the message with
            // Html.fromHtml, which would collapse plain newlines.
            showDialogH("1. Coins for \"Install & Open\", \"Watch Video\" offer is increased. <br/><br/>" +
                    "2. New withdraw option added.<br/><br/>" +
                    "3. Install time reduced to 2 days from 5 days. So now need to keep app installed only 2 days.<br/><br/>" +
                    "4. Offer unlock time reduced to 04:00 hours from 08:00 hours. (Install & Open)<br/><br/>" +
                    "5. Payment in 24 hours for Regular  account type.<br/><br/>" +
                    "6. Find difference task is unlocked now.<br/><br/>7. Refferal bonus is added. If your team member get 1000 coins, you will receive 2000 coins<br/><br/>" +
                    "8. Joining bonus policy change.")
        }

        two!!.setOnClickListener {
            ClickSound(activity).playSound()
            // Rows two and three show identical short text in the same dialog.
            showDialogH("baki")
        }
        three!!.setOnClickListener {
            ClickSound(activity).playSound()
            showDialogH("baki")
        }
    }

    fun showDialogH(message: String) {
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogpic)
        val lp = WindowManager.LayoutParams()
        // The window's current attributes are copied first, so that only width, height and gravity
        // change and every other attribute keeps its value.
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.CENTER
        dialog.window!!.attributes = lp
        dialog.window!!.attributes.windowAnimations = R.style.DialogAnimation
        // A transparent window background lets the dialogpic layout's own background show in place
        // of the default dialog frame.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dialog is skipped when the activity is finishing, since showing a window for a
        // closing activity can fail. In that case its views are still filled in below but never
        // appear.
        if (!isFinishing)
            dialog.show()

        // These lookups work on the dialog's content view whether or not show() ran, because
        // setContentView already inflated it. txtCancle is looked up but never given a listener.
        val txt = dialog.findViewById<AppCompatTextView>(R.id.txt)
        val title = dialog.findViewById<AppCompatTextView>(R.id.title)
        val txtCancle = dialog.findViewById<AppCompatTextView>(R.id.txt_cancle)
        val okay = dialog.findViewById<AppCompatTextView>(R.id.txt_okay)
        okay.text = getString(R.string.ok)
        title.text = Html.fromHtml("<b>What's New in this version: </b>")
        // The message is parsed as HTML, so tags such as <br/> and <b> inside it are rendered
        // rather than shown as text.
        txt.text = Html.fromHtml("$message")
        okay.setOnClickListener {
            ClickSound(activity).playSound()
            dialog.dismiss()
        }
    }
}
