package com.tortavia.rozonline.games2

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R

/**
 * Retrofit hands replies to the main thread only on Android, which it tells by the VM name; under
 * Robolectric (a JVM) it would call back on OkHttp's threads, where the screens may not touch views.
 */
fun mainThreadReplies() {
    System.setProperty("java.vm.name", "Dalvik")
}

/** The four level cards of a game's level list once they are shown. */
fun AppTest.levelCards(list: Activity): List<View> {
    val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
    waitFor { recycler.visibility == View.VISIBLE && (0..3).all { recycler.findViewHolderForAdapterPosition(it) != null } }
    return (0..3).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.mainLinear) }
}

fun titles(cards: List<View>) = cards.map { it.findViewById<TextView>(R.id.level_title).text.toString() }
