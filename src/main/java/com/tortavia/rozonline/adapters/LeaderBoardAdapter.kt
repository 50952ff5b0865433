/*
 * Fills RecyclerView rows with leaderboard entries showing rank, a rounded profile picture, name,
 * a formatted balance and a label for today's joining count. The list is typed Any, but each bind
 * casts its element to LeaderBoardList and reads the language index from shared preferences to
 * pick the label template.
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
import com.tortavia.rozonline.utils.Common
import com.tortavia.rozonline.utils.MyGameFontSpin
import com.tortavia.rozonline.utils.TextViewOutline

class LeaderBoardAdapter(
    context: Context,
    private val leaderboard: ArrayList<Any>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    internal var pref_name:String = Common.pref_name
    internal var context: Context
    internal var sharedPreferences: SharedPreferences

    companion object {
        private val MENU_ITEM_VIEW_TYPE = 0
    }

    init {
        this.context = context
        // The preferences handle is fetched once here and reused by every bind.
        sharedPreferences = this.context.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val number: MyGameFontSpin = view.findViewById(R.id.no)
        val profile: ImageView = view.findViewById(R.id.profile) as ImageView
        val name: MyGameFontSpin = view.findViewById(R.id.name)
        val tv_score: MyGameFontSpin = view.findViewById(R.id.tv_score)
        val text_todaysjoining: TextViewOutline = view.findViewById(R.id.text_todaysjoining)

        private var coinIcon: ImageView? = null

    }
    /**
     * Every row inflates leaderboard_item, since getItemViewType returns a single type.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView =
            LayoutInflater.from(viewGroup.context).inflate(R.layout.leaderboard_item, viewGroup, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates this inner ViewHolder.
        val holder = viewHolder as ViewHolder
        val index: Int = holder.adapterPosition

        // An element that is not a LeaderBoardList throws ClassCastException here.
        val score = leaderboard[position] as LeaderBoardList

        // The rank comes from the entry's own index field, not from the row position.
        holder.number.text = score.index.toString()
        //Load fix size photo
            if (score.photoUrl.isEmpty()){
                // With an empty photo URL the bundled profile drawable is loaded instead; both
                // branches round the image with a 100-pixel corner radius.
                Glide.with(context)
                    .load(R.drawable.ic_profile)
                    .transform(RoundedCorners(100))
                    .into(holder.profile)

            } else {
                Glide.with(context)
                    .load(score.photoUrl)
                    .transform(RoundedCorners(100))
                    .into(holder.profile)

            }
        holder.name.text = score.name
        // balance is forced non-null, so a null balance throws here, then widened to Long for
        // Common.numberCalculation.
        holder.tv_score.text = Common.numberCalculation(score.balance!!.toLong())
        // The label is only made visible when the count is non-zero, and is hidden otherwise.
        if (score.todaysJoining != 0) {
            holder.text_todaysjoining.visibility = View.VISIBLE
        } else {
            holder.text_todaysjoining.visibility = View.GONE
        }
        // Index 2 selects the Htoday_joining template; 1, a missing key (defaulting to 1) or any
        // other value uses today_joining, so the first and last branches give the same text.
        if (sharedPreferences.getInt("language_index", 1) == 1){
            holder.text_todaysjoining.text = String.format(context.getString(R.string.today_joining), score.todaysJoining)

        }else if (sharedPreferences.getInt("language_index", 1) == 2){
            holder.text_todaysjoining.text = String.format(context.getString(R.string.Htoday_joining), score.todaysJoining)
        }else{
            holder.text_todaysjoining.text = String.format(context.getString(R.string.today_joining), score.todaysJoining)

        }
    }

    /**
     * Gives the digit count of a positive value, e.g. 12345 has log10 about 4.09, plus 1 is 5.09,
     * truncated to 5; zero yields negative infinity, which converts to Int.MIN_VALUE.
     */
    private fun length(bal: Int): Int {
        return (Math.log10(bal.toDouble()) + 1).toInt()
    }

    /**
     * Truncates by integer division, e.g. 12345 becomes 12k.
     */
    private fun bal(bal: Int): String {
        return (bal / 1000).toString() + "k"
    }


    override fun getItemCount(): Int {
        return leaderboard.size
    }


    /**
     * Both branches return 0, so all rows share one view type.
     */
    override fun getItemViewType(position: Int): Int {
        val `object` = leaderboard[position]
        if (`object` is LeaderBoardList) {
            return MENU_ITEM_VIEW_TYPE
        }
        return MENU_ITEM_VIEW_TYPE

    }


}
