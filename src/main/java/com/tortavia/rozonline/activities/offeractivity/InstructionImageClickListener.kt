/*
 * Tap handler for the instruction card that starts ViewImageActivity with the image bytes under
 * the "bitmapbytes" extra, launched through the owning action's activity.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.content.Intent
import android.view.View
import com.tortavia.rozonline.utils.ViewImageActivity

internal class InstructionImageClickListener(
    private val owner: InstructionCardAction,
    private val bytes: ByteArray?
) : View.OnClickListener {

    override fun onClick(v: View) {
        // If the bytes are null, the tap does nothing.
        if (bytes != null) {
            val intent = Intent(owner.activity.activity, ViewImageActivity::class.java)
            intent.putExtra("bitmapbytes", bytes)
            owner.activity.startActivity(intent)
        }
    }
}
