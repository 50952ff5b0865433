/*
 * Binds a ScreenShotModel's uploadScreenShots list to rows of one layout, and GlideApp fills each
 * row's ImageView from the screenshot's trimmed URL. The list is read on every count and bind, so
 * it must stay non-null while the adapter is in use, and the activity builds the adapter only
 * after checking that it is non-empty.
 */
package vc.info.clk

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.utils.GlideApp

class SSHistoryAdapter(
        internal var context: Context, private val screenshot: ScreenShotModel
        ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

     override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_history, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val rowViewHolder = viewHolder as ViewHolder
        val screenShot = screenshot.uploadScreenShots!![position]
        // The URL is trimmed of surrounding whitespace before loading, and a null URL throws here.
        GlideApp.with(context).load(screenShot.screenShotUrl!!.trim()).into(rowViewHolder.image_history)
    }

    override fun getItemCount(): Int {
        return screenshot.uploadScreenShots!!.size
    }

    override fun getItemViewType(position: Int): Int {
        // Every row uses the single view type 0.
        return MENU_ITEM_VIEW_TYPE
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image_history: ImageView = itemView.findViewById(R.id.image_history)
    }

    companion object {
        private val MENU_ITEM_VIEW_TYPE = 0
    }

}
