/*
 * Closes the dialog it is attached to, whichever button was pressed.
 */
package com.tortavia.rozonline.activities

import android.content.DialogInterface

object RedemDialogClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
