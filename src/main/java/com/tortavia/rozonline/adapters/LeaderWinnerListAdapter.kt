/*
 * Fills RecyclerView rows with winners, showing 1-based rank, a rounded profile picture, name,
 * formatted coin balance and a winning-amount label. The list is typed Any, but each bind casts
 * its element to WinnerListModel.Winner; the label template is chosen per bind from the language
 * index in shared preferences opened at construction.
 */
package com.tortavia.rozonline.adapters

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.tortavia.rozonline.R
import com.tortavia.rozonline.model.LeaderBoardList
import com.tortavia.rozonline.model.WinnerListModel
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.TextViewOutline

class LeaderWinnerListAdapter(
    context: Context,
    private val winnerList: ArrayList<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var pref_name:String = Common.pref_name
    internal var context: Context
    internal var sharedPreferences: SharedPreferences

    companion object {
        private val MENU_ITEM_VIEW_TYPE = 0
    }

    init {
        this.context = context
        // One preferences handle serves all later binds.
        sharedPreferences = this.context.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val number: TextViewOutline = view.findViewById(R.id.no)
        val profile: ImageView = view.findViewById(R.id.profile) as ImageView
        val name: TextViewOutline = view.findViewById(R.id.name)
        val tv_score: TextViewOutline = view.findViewById(R.id.tv_score)
        val text_collect: TextViewOutline = view.findViewById(R.id.text_collect)

        private var coinIcon: ImageView? = null

    }
    /**
     * Every row inflates raw_winnerlist regardless of viewType.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.raw_winnerlist, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates this inner ViewHolder.
        val holder = viewHolder as ViewHolder
        val index: Int = holder.adapterPosition

        // An element of any other type throws ClassCastException here.
        val score = winnerList[position] as WinnerListModel.Winner

        // Rank is the row position plus one, so position 0 shows 1.
        holder.number.text = (position+1).toString()
        // Load fix size photo
        if (score!!.profileUrl==null || score.profileUrl.isEmpty()){
            // Null is checked before isEmpty, so an absent or empty profileUrl falls back to the
            // bundled profile drawable; both paths use a 100-pixel corner radius.
            Glide.with(context)
                .load(R.drawable.ic_profile)
                .transform(RoundedCorners(100))
                .into(holder.profile)

        } else {
            Glide.with(context)
                .load(score.profileUrl)
                .transform(RoundedCorners(100))
                .into(holder.profile)

        }
        holder.name.text = score.name
        if (length(score.coin!!) >=5){
            bal(score.coin!!)
        }else{
            score.coin.toString()
        }
        // coin is forced non-null and widened to Long before Common.numberCalculation formats it.
        holder.tv_score.text = Common.numberCalculation(score.coin!!.toLong())
        // Index 2 picks Hwinnig_amount; 1, a missing key or any other value picks winnig_amount,
        // filled with score.amount.
        if (sharedPreferences.getInt("language_index", 1) == 1){
            holder.text_collect.text = String.format(context.getString(R.string.winnig_amount), score.amount)

        }else if (sharedPreferences.getInt("language_index", 1) == 2){
            holder.text_collect.text = String.format(context.getString(R.string.Hwinnig_amount), score.amount)
        }else{
            holder.text_collect.text = String.format(context.getString(R.string.winnig_amount), score.amount)

        }
    }

    /**
     * Counts digits of a positive value, e.g. 98765 gives 4.99 plus 1, truncated to 5.
     */
    private fun length(bal: Int): Int {
        return (Math.log10(bal.toDouble()) + 1).toInt()
    }

    /**
     * Integer division drops the remainder, e.g. 98765 becomes 98k.
     */
    private fun bal(bal: Int): String {
        return (bal / 1000).toString() + "k"
    }


    override fun getItemCount(): Int {
        return winnerList.size
    }


    /**
     * Both branches return 0, so the LeaderBoardList check never changes the view type.
     */
    override fun getItemViewType(position: Int): Int {
        val `object` = winnerList[position]
        if (`object` is LeaderBoardList) {
            return MENU_ITEM_VIEW_TYPE
        }
        return MENU_ITEM_VIEW_TYPE

    }


}
