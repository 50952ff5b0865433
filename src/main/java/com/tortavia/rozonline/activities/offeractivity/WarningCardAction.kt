/*
 * RxJava Action that follows the instruction card flow for the warning card: it shows the card,
 * turns the Ref's bitmap into bytes and installs a WarningImageClickListener holding them.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.graphics.Bitmap
import android.view.View
import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.Common
import com.google.android.material.card.MaterialCardView
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class WarningCardAction(
    val activity: TodayTaskActivity,
    private val bitmapWidra: Ref.ObjectRef<Bitmap?>
) : Action {

    override fun run() {
        activity.findViewById<MaterialCardView>(R.id.cardWarning).visibility = View.VISIBLE
        // This throws if the Ref is still empty when run() executes.
        val bytes = Common.getBytArray(bitmapWidra.element!!)
        activity.findViewById<MaterialCardView>(R.id.cardWarning).setOnClickListener(WarningImageClickListener(this, bytes))
    }
}
