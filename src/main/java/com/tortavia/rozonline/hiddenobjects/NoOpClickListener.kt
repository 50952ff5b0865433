/*
 * Shared click listener that consumes clicks without doing anything.
 */
package com.tortavia.rozonline.hiddenobjects

import android.view.View

object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // no action
    }
}
