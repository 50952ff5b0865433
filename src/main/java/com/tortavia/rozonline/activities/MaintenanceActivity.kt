/*
 * Shows a maintenance notice whose HTML text comes from the launching intent's "maintainceMessage"
 * extra, and its button simply closes the screen.
 */
package com.tortavia.rozonline.activities

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.tortavia.rozonline.R

class MaintenanceActivity : AppCompatActivity() {

    private var scrollView: ScrollView? = null
    private var cardViewDiscripton: LinearLayout? = null
    private var maintenanceDescription: TextView? = null
    private var btnContact: Button? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_maintenance)
        initView()
    }

    private fun initView() {

        scrollView = findViewById(R.id.scrollView)
        cardViewDiscripton = findViewById(R.id.card_view_discripton)
        maintenanceDescription = findViewById(R.id.maintenance_description)
        btnContact = findViewById(R.id.btn_contact)

        // On API 24 and above fromHtml needs an explicit mode flag, and LEGACY parses as the older
        // one-argument overload does below that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            maintenanceDescription!!.text = Html.fromHtml(
                intent.getStringExtra("maintainceMessage"),
                Html.FROM_HTML_MODE_LEGACY
            )
        } else {
            maintenanceDescription!!.text =
                Html.fromHtml(intent.getStringExtra("maintainceMessage"))
        }

        // The contact button only finishes this activity and starts nothing else.
        btnContact!!.setOnClickListener {

            this.finish()
        }


    }

}
