/*
 * Opens ViewImageActivity with the held image bytes passed under the "bitmapbytes" extra when the
 * view is clicked; if the byte array is null, the click does nothing.
 */
package com.tortavia.rozonline.activities.offeractivity

import android.content.Intent
import android.view.View

import com.tortavia.rozonline.utils.ViewImageActivity

internal class DisposableClickListener(
    private val holder: DisposableHolder,
    private val bytes: ByteArray?
) : View.OnClickListener {
    override fun onClick(view: View) {
        if (bytes != null) {
            val intent = Intent(holder.taskActivity.activity, ViewImageActivity::class.java)
            intent.putExtra("bitmapbytes", bytes)
            holder.taskActivity.startActivity(intent)
        }
    }
}
