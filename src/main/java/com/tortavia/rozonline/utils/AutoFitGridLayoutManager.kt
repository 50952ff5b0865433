package com.tortavia.rozonline.utils

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A grid whose number of columns follows the list's width: as many columns of columnWidth
 * pixels as fit, at least one.
 */
class AutoFitGridLayoutManager(context: Context, private val columnWidth: Int) : GridLayoutManager(context, 1) {

    private var lastWidth = 0

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        val space = if (orientation == VERTICAL) width - paddingRight - paddingLeft else height - paddingTop - paddingBottom
        if (columnWidth > 0 && space > 0 && space != lastWidth) {
            spanCount = Math.max(1, space / columnWidth)
            lastWidth = space
        }
        super.onLayoutChildren(recycler, state)
    }
}
