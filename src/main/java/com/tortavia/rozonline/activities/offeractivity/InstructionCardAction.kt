/*
 * RxJava Action that reveals the instruction card on TodayTaskActivity and makes tapping it open
 * the bitmap from the shared Ref, passed on as bytes.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.graphics.Bitmap
import android.view.View
import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.Common
import com.google.android.material.card.MaterialCardView
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class InstructionCardAction(
    val activity: TodayTaskActivity,
    private val bitmapInstruction: Ref.ObjectRef<Bitmap?>
) : Action {

    override fun run() {
        activity.findViewById<MaterialCardView>(R.id.cardInstruction).visibility = View.VISIBLE
        // The Ref must hold a bitmap before run() is called; a null element throws here, so no
        // listener gets set.
        val bytes = Common.getBytArray(bitmapInstruction.element!!)
        activity.findViewById<MaterialCardView>(R.id.cardInstruction).setOnClickListener(
            InstructionImageClickListener(
                this,
                bytes
            )
        )
    }
}
