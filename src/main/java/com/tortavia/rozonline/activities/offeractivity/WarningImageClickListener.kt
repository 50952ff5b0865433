/*
 * Tap handler for the warning card that starts ViewImageActivity with the stored bytes in the
 * "bitmapbytes" extra, using the owning action's activity.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.content.Intent
import android.view.View
import com.tortavia.rozonline.utils.ViewImageActivity

internal class WarningImageClickListener(
    private val owner: WarningCardAction,
    private val bytes: ByteArray?
) : View.OnClickListener {

    override fun onClick(v: View) {
        // If the bytes are null, the tap is ignored.
        if (bytes != null) {
            val intent = Intent(owner.activity.activity, ViewImageActivity::class.java)
            intent.putExtra("bitmapbytes", bytes)
            owner.activity.startActivity(intent)
        }
    }
}
