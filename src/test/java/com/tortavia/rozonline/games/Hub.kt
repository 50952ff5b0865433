/*
 * Opens the main hub, clicks the menu button whose text matches the given string resource, and
 * returns the class of the activity that click starts.
 */
package com.tortavia.rozonline.games

import android.widget.Button
import android.widget.LinearLayout

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.MainActivity

/** Taps the hub's entry of that label; the screen it starts. */
fun AppTest.fromHub(label: Int): Class<*> {
    val hub = start(MainActivity::class.java)
    val menu = hub.findViewById<LinearLayout>(R.id.menu)
    val text = context.getString(label)
    (0 until menu.childCount).map { menu.getChildAt(it) as Button }.first { it.text.toString() == text }.performClick()
    // The started intent's class name is loaded, so callers can compare it by class.
    return Class.forName(nextStarted()!!.component!!.className)
}
