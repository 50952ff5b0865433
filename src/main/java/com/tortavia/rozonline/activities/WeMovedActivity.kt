/*
 * Shows a notice whose text and button target both come from the launching intent's extras,
 * "movedDescription" and "movedURL". The description is passed through Common.getFinalString and
 * then linkified, so web addresses, emails and phone numbers inside it become tappable. The button
 * opens "movedURL" with a view intent and falls back to a chooser if that fails.
 */
package com.tortavia.rozonline.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.ClickSound
import com.tortavia.rozonline.utils.Common

class WeMovedActivity : AppCompatActivity() {
    private var scrollView: ScrollView? = null
    private var cardViewDiscripton: LinearLayout? = null
    private var movedDescription: TextView? = null
    private var btnMoved: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_we_moved)
        initView()
    }

    private fun initView() {
        scrollView = findViewById(R.id.scrollView)
        cardViewDiscripton = findViewById(R.id.card_view_discripton)
        movedDescription = findViewById(R.id.moved_description)
        btnMoved = findViewById(R.id.btn_moved)
        movedDescription!!.text = Common.getFinalString(intent.getStringExtra("movedDescription"))
        // Linkify only adds link spans to the text that was just set, so it must run after the
        // text is assigned.
        Linkify.addLinks(movedDescription!!,Linkify.ALL);
        // Without LinkMovementMethod, the spans added by Linkify would display but taps on them
        // would not open anything.
        movedDescription!!.setMovementMethod(LinkMovementMethod.getInstance());

        btnMoved!!.setOnClickListener {
            ClickSound(this).playSound()
            // Here intent is still the activity's launching intent. The local intent declared on
            // the next line only shadows it inside the try block.
            val url = intent.getStringExtra("movedURL")
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW, Uri.parse(url)), null))
            }

        }
    }
}
