/*
 * Shared helpers for the game tests: one waits until a game's level list has laid out its first
 * four cards and returns their inner layouts, and the other reads each card's title text.
 */
package com.tortavia.rozonline.games2

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.AppTest
import com.tortavia.rozonline.R

/** The four level cards of a game's level list once they are shown. */
fun AppTest.levelCards(list: Activity): List<View> {
    val recycler = list.findViewById<RecyclerView>(R.id.recycler_view)
    // View holders exist only after the recycler has laid out. The helper waits for visibility and
    // for all four positions, so the non-null assertions below cannot fail on a list that is still
    // loading.
    waitFor { recycler.visibility == View.VISIBLE && (0..3).all { recycler.findViewHolderForAdapterPosition(it) != null } }
    return (0..3).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.mainLinear) }
}

fun titles(cards: List<View>) = cards.map { it.findViewById<TextView>(R.id.level_title).text.toString() }
