/*
 * Displays the activity_hour_offers layout and nothing else; it holds no state and handles no
 * input.
 */
package com.tortavia.rozonline.activities

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.tortavia.rozonline.R

class HourOffers : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hour_offers)
    }
}
