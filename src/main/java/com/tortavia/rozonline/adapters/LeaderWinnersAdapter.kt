/*
 * Binds each entry of the model's winnerDates list to a row that shows that entry's date,
 * reformatted for display. Tapping a row opens LeaderWinnerListActivity and passes that date's
 * winners as an intent extra. Both getItemCount and onBindViewHolder dereference winnerDates with
 * !!, so it must be non-null before the RecyclerView asks for items.
 */
package com.tortavia.rozonline.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.tortavia.rozonline.R
import com.tortavia.rozonline.activities.LeaderWinnerListActivity
import com.tortavia.rozonline.model.WinnerListModel
import com.tortavia.rozonline.utils.TextViewOutline

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class LeaderWinnersAdapter(internal var context: Context,
                           private val  winners: WinnerListModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        val inflater = LayoutInflater.from(viewGroup.context)
        // Every view type inflates the same raw_winner_first row, so all rows share one layout.
        val v1 = inflater.inflate(R.layout.raw_winner_first, viewGroup, false)
        holder = ViewHolder(v1)
        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ViewHolder
        val pos = holder.adapterPosition
        val leaderboard: WinnerListModel.WinnerDate = winners.winnerDates!![position]


        // The pattern has no zone field, so the timestamp is read in the device's default zone,
        // with the US locale controlling parsing.
        val simpleDateFormats = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

        try {

            // A null winDate throws here instead of reaching the catch, which handles only
            // ParseException; trim lets padded strings still parse.
            val date= simpleDateFormats.parse(leaderboard.winDate!!.trim())

            // The output is the abbreviated weekday, the day without padding, the abbreviated
            // month and the year, in the device's default locale.
            holder. text_date.text = SimpleDateFormat("EEE, d MMM yyyy").format(date)

        } catch (e: ParseException) {
            e.printStackTrace()
            // The fallback label uses the zero-based position, so the third row shows "winner- 2".
            holder. text_date.text="winner- $position"

        }

        // The lambda captures this row's leaderboard, so a tap always sends the winners of the
        // date bound here.
        holder.layout_winner.setOnClickListener {
            val intent = Intent(context, LeaderWinnerListActivity::class.java)
            intent.putExtra("winersData", leaderboard.winners)
            context.startActivity(intent)
        }



    }

    override fun getItemCount(): Int {
        return winners.winnerDates!!.size
    }

    override fun getItemViewType(position: Int): Int {

        return MENU_ITEM_VIEW_TYPE

    }


    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        val layout_winner: LinearLayout = v.findViewById(R.id.layout_winner)
        val text_date: TextViewOutline = v.findViewById(R.id.text_date)

    }

    companion object {

        private val MENU_ITEM_VIEW_TYPE = 0
    }


}
